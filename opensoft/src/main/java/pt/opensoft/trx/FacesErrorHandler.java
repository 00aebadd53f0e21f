package pt.opensoft.trx;

/**
 * Traduz uma exceção num mensage de erro mais simpática para o user final.
 */
public interface FacesErrorHandler
{
  /**
   * Returns message text, not a Response as ErrorHandler does.
   */
  public String getErrorMsg(String application, Exception e);
}
