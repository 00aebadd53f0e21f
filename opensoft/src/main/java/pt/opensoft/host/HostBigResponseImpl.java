/*
 * Response variant with a six-digit header length field, which moves the response code from offset
 * 10 to offset 12.
 */
package pt.opensoft.host;

public class HostBigResponseImpl extends HostResponseImpl {


	    /**
	     * Constroi mensagem resposta BIG
	     */
		public HostBigResponseImpl(String id, int version, int length) {
				 super(id, version, length);
	           DATA_LENGTH_LENGTH = HostBigMessageImpl.BIG_DATA_LENGTH_LENGTH;
		}
			
}
