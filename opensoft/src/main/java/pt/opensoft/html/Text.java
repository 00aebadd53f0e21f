package pt.opensoft.html;

/**
 * Um campo de texto "disabled hack" 
 * 
 */
public class Text extends HtmlObject {
  private String value;
  private int size;
  private int max;

  /**
   * Novo objecto Text
   * 
   * @param id
   * @param value
   * @param size
   * @param max
   */
  public Text(String id, String value, int size, int max) {
    super(id);                
    this.value = value;
    this.size = size;
    this.max = max;
  }

  /**
   * Render a HTML
   * Caso esteja desabilitado adiciona um 'hidden'
   */
  public String renderHtml() {
    // When disabled, the visible input is renamed with "m_" and a hidden input under the real name
    // carries the value, since disabled inputs are not submitted.
    HtmlRenderer html = new HtmlRenderer();
    if(this.isEnabled())
      html = html.input(getName(), value, size, max);
    else {
      html = html.input("m_"+getName(), value, size, max, !isEnabled());
      html = html.inputHidden(getName(),value);
    }
        
    return html.toString();
  }
}
