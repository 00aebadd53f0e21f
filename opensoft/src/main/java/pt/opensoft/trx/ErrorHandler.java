package pt.opensoft.trx;

import pt.opensoft.msg.Response;

/**
 * Traduz uma exceção num mensage de erro mais simpática para o user final.
 */
public interface ErrorHandler
{
  /**
   * The returned response is given back in place of the ResourceException.
   */
  public Response getErrorMsg(String application, Exception e)
    throws Exception;
}
