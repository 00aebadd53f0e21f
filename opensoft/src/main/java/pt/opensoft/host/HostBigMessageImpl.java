/*
 * Builds host messages whose header length field is six digits wide, replacing the base width
 * after the superclass constructor runs.
 */
package pt.opensoft.host;

public class HostBigMessageImpl extends HostMessageImpl {

 		 /**
	     * Comprimento do campo dados 
	     */
		public static final int BIG_DATA_LENGTH_LENGTH = 6;

       
    /**	     
     * Constroi mensagem BIG
     */
    public HostBigMessageImpl(String type, String id, int version, int length) {
			super(type, id, version, length);
			DATA_LENGTH_LENGTH = BIG_DATA_LENGTH_LENGTH;
    }
	
}
