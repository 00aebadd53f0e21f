/*
 * Request variant whose header length field takes six digits, reusing HostBigMessageImpl's width
 * constant.
 */
package pt.opensoft.host;

public class HostBigRequestImpl extends HostRequestImpl  {

    /**
     * Constroi mensagem pedido BIG
     */
    public HostBigRequestImpl(String id, int version, int length) {
			super(id, version, length);
      DATA_LENGTH_LENGTH = HostBigMessageImpl.BIG_DATA_LENGTH_LENGTH;
    }
}
