/*
 * Marker type for request messages; adds nothing to HostMessage.
 */
package pt.opensoft.host;

public interface HostRequest extends HostMessage {


}
