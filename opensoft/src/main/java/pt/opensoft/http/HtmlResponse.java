package pt.opensoft.http;

import pt.opensoft.msg.Response;

/**
 * Mensagem generica a ser devolvida ao cliente a partir de
 * qualquer responder.
 */
public class HtmlResponse extends Response {
    
  /**
   * Resposta a enviar para a stream de saida
   */
  protected String value = null;
    
  /**
   * Cria novo objecto HtmlResponse
   * param response Informacao a enviar
   */
  public HtmlResponse(Object response){
    super();
    if(response==null)
      throw new NullPointerException("response cannot be null");
        
    // The text is taken once, at construction. Later changes to the object are not reflected, and
    // null is rejected up front.
    this.value = response.toString();
  }
    
  /**
   * Devolve a representacao String.
   */
  public String toString(){
    return value;
  }
}
