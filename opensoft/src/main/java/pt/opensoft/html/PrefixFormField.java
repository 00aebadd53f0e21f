package pt.opensoft.html;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;

/**
 * A FormField whose name and designation carry a prefix only while validating or generating
 * JavaScript. The stored values stay unprefixed between calls.
 */
public class PrefixFormField extends FormField {
  protected String _prefixName = null;
  protected String _prefixDesignation = null;

  public PrefixFormField() {
    super();
  }

  /**
   * Cria um FormField para validação
   * 
   * @param name
   *          Nome do campo
   * @param designation
   *          Nome a usar na generação da mensagem de erro
   * @param maxLength
   *          Tamanho máximo do campo
   *  
   */
  public PrefixFormField(String name, String designation, int maxLength) {
    super(name, designation, maxLength);
  }

  /**
   * Cria um FormField para validação
   * 
   * @param name
   *          Nome do campo
   * @param designation
   *          Nome a usar na generação da mensagem de erro
   * @param minLength
   *          Tamanho mínimo do campo
   * @param maxLength
   *          Tamanho máximo do campo
   */
  public PrefixFormField(
      String name,
      String designation,
      int minLength,
      int maxLength) {
    super(name, designation, minLength, maxLength);
  }

  /**
   * Cria um FormField para validação
   * 
   * @param name
   *          Nome do campo
   * @param designation
   *          Nome a usar na generação da mensagem de erro
   * @param minLength
   *          Tamanho mínimo do campo
   * @param maxLength
   *          Tamanho máximo do campo
   * @param mandatory
   *          Indicador de campo obrigatório
   */
  public PrefixFormField(
      String name,
      String designation,
      int minLength,
      int maxLength,
      boolean mandatory) {
    super(name, designation, minLength, maxLength, mandatory);
  }

  /**
   * Cria um FormField para validação
   * 
   * @param name
   *          Nome do campo
   * @param designation
   *          Nome a usar na generação da mensagem de erro
   * @param maxLength
   *          Tamanho máximo do campo
   * @param mandatory
   *          Indicador de campo obrigatório
   */
  public PrefixFormField(
      String name,
      String designation,
      int maxLength,
      boolean mandatory) {
    super(name, designation, maxLength, mandatory);
  }

  public void setPrefixName(String prefixName) {
    _prefixName = prefixName;
  }

  public void setPrefixDesignation(String prefixDesignation) {
    _prefixDesignation = prefixDesignation;
  }

  /**
   * Both prefixes must be set before this is called. String concatenation turns a null prefix into
   * the text "null" in front of the name.
   */
  public InvalidRequest validateRequest(Request request) {
    // aplica os prefixos apenas durante a validação e repõe os valores originais
    String localName = name;
    name = _prefixName + name;
    String localDesignation = designation;
    designation = _prefixDesignation + designation;

    InvalidRequest invalid = null;
    // The finally block restores the unprefixed values even if validation throws. Repeated calls
    // therefore never stack prefixes: prefix "a_" on "nif" stays "a_nif", never "a_a_nif".
    try {
      invalid = super.validateRequest(request);
    } finally {
      name = localName;
      designation = localDesignation;
    }
    return invalid;
  }

  public String getJSValidationCode(String formName) {
    return getJSValidationCode(formName, "string");
  }

  public String getJSValidationCode(String formName, String type) {
    // aplica os prefixos apenas durante a geração do código e repõe os valores originais
    String localName = name;
    name = _prefixName + name;
    String localDesignation = designation;
    designation = _prefixDesignation + designation;

    String js = "";
    // Same rule as in validateRequest: the original name and designation come back even when
    // generation throws.
    try {
      js = super.getJSValidationCode(formName, type);
    } finally {
      name = localName;
      designation = localDesignation;
    }
    return js;
  }

  /**
   * Copies the fields one by one rather than calling super.clone(), so both prefixes are carried
   * over. FormField fields not listed here keep their defaults in the copy.
   */
  public Object clone() throws CloneNotSupportedException {
    PrefixFormField obj = new PrefixFormField();
    obj.designation = this.designation;
    obj.name = this.name;
    obj.maxLength = this.maxLength;
    obj.minLength = this.minLength;
    obj.optional = this.optional;
    obj._prefixDesignation = _prefixDesignation;
    obj._prefixName = _prefixName;
    return obj;
  }
}
