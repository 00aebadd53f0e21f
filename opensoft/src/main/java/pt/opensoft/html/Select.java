package pt.opensoft.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.field.Field;

/**
 * Classe que implementa uma lista de valores seleccion veis
 */
public class Select extends HtmlObject {
  private List options;
  /**
   * Starts at 0, so when no option is marked selected the first one is rendered as selected.
   */
  private int selectedIndex = 0;

  /**
   * Cria um novo objecto a partir do none
   * 
   * @param id
   *          Nome
   */
  public Select(String id) {
    super(id);
    options = new ArrayList(16); //ser‡ isto valor demais?
  }

  /**
   * Cria um novo objecto a partir do nome e dos atributos
   * 
   * @param id
   *          Nome
   * @param attributes
   *          Atributos JavaScript
   */
  public Select(String id, String attributes) {
    super(id, attributes);
    options = new ArrayList(16); //ser‡ isto valor demais?
  }

  /**
   * Cria um novo objecto a partir do nome, atributos java script e das op‡äes
   * 
   * @param id
   *          Nome
   * @param attributes
   *          String que contŽm os atributos JavaScript
   * @param options
   *          Lista que contŽm as op‡äes a incluir no select
   */
  public Select(String id, String attributes, List options) {
    super(id, attributes);
    // The given list is kept by reference, so later changes to it show up in this select.
    this.options = options;
  }

  /**
   * Seleciona o valor com o nome recebido como argumento
   */
  public void setSelected(String name) {
    int idx = 0;
    Iterator iterator = options.iterator();
    while (iterator.hasNext()) {
      Option option = (Option) iterator.next();

      if (option.getValue().equals(name))
        selectedIndex = idx;

      idx++;
    }
  }

  /**
   * adiciona um valor-descri‡Æo a lista de op‡äes. Execu‡Æo "adicionar selecao option value '1' name 'atÚ 100 ServiÁos'"
   * 
   * @param name
   *          Valor associado a op‡Æo
   * @param desc
   *          Descri‡Æo associada a op‡Æo
   * @param selected
   *          Indicador da op‡Æo por defeito
   */
  public void addOption(String name, String desc, boolean selected) {
    // The last option added as selected sets the index: marking the third of three gives index 2.
    options.add(new SelectOption(name, desc, selected));
    if (selected)
      selectedIndex = options.size() - 1;
  }

  /**
   * adiciona um valor-descri‡Æo a lista de op‡äes. Execu‡Æo "adicionar selecao option value '1' name 'atÚ 100 ServiÁos'"
   * 
   * @param name
   *          Valor associado a op‡Æo
   * @param desc
   *          Descri‡Æo associada a op‡Æo
   */
  public void addOption(String name, String desc) {
    options.add(new SelectOption(name, desc, false));
  }

  /**
   * Renderiza como HTML desabilitado caso seja o caso
   */
  public String renderHtml() {
    HtmlRenderer html = new HtmlRenderer();

    // A disabled control is not submitted with the form. The visible select therefore gets an "m_"
    // id, and a hidden input under the real id carries the value.
    if (isEnabled())
      html.select(getId(), getAttributes(), options, selectedIndex, false);
    else {
      html.select("m_" + getId(), "DISABLED", options, selectedIndex, false);
      html.inputHidden(getId(), getSelectedValue());
    }

    return html.toString();
  }

  /**
   * Deve devolver o valor seleccionado
   */
  public String getSelectedValue() {
    // The value of the option at selectedIndex (the one rendered as selected), or "" when none.
    if (selectedIndex < 0 || selectedIndex >= options.size())
      return "";
    return ((Option) options.get(selectedIndex)).getValue();
  }

  /**
   * Option que pode ser seleccionada
   */
  public class SelectOption implements Option {
    private Field field = null;
    private boolean selected;

    /**
     * cria uma option para incluir no select
     * 
     * @param name
     *          Nome da option
     * @param value
     *          Valor da option
     * @param selected
     *          Indicador de option por defeito
     */
    public SelectOption(String name, String value, boolean selected) {
      this.field = new Field(name, value);
      this.selected = selected;
    }

    /**
     * Devolve o valor desta option
     */
    public String getValue() {
      return this.field.getName();
    }

    /**
     * Devolve o nome desta option
     */
    public String getDescr() {
      return this.field.getString();
    }

    /**
     * Deve devolver se a option estÿ seleccionada
     */
    public boolean isSelected() {
      return this.selected;
    }
  }
}
