/*
 * Response contract adding a code; HostResponseImpl treats zero as positive and greater as
 * negative.
 */
package pt.opensoft.host;

public interface HostResponse extends HostMessage {

	
	public int getResponseCode();
	public boolean isPositive();
	public boolean isNegative();
	
	public void setResponseCode(int rcod);
	public void setErrorMessage(int rcod, String errorMessage);

	public String getErrorMessage();
	
}
