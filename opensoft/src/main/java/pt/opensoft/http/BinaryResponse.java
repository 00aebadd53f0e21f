package pt.opensoft.http;

import pt.opensoft.msg.Response;

/**
 * Mensagem genérica a ser devolvida ao cliente a partir de
 * qualquer responder.
 * Não processa a resposta no metodo toByteArray
 * 
 * 
 */
public class BinaryResponse extends Response {

  /**
   * Resposta a enviar para a stream de saida
   */
  protected byte[] value = null;

  /**
   * Cria novo objecto BinaryResponse
   * param response Informação a enviar
   */
  public BinaryResponse(byte[] response) {
    super();
    if(response==null)
      throw new NullPointerException("response cannot be null");
    
    // The array is kept by reference, so later changes by the caller show up in the response.
    value = response;
  }

  /**
   * param response Informação a enviar
   */
  public BinaryResponse(Object response){
    // Throws ClassCastException unless the object is a byte[]. A null passes the cast and is
    // rejected by the other constructor.
    this((byte[])response);
  }

  /**
   * Devolve o objecto recebido.
   * Não processa a informação
   */
  public byte[] toByteArray(){
    return value;
  }
}
