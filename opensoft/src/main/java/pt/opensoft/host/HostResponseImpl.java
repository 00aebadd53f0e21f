package pt.opensoft.host;

import java.io.Serializable;

import pt.opensoft.logging.Logger;

/**
 * Response message. A 3-digit response code follows the header and counts toward the declared data
 * length.
 */
public class HostResponseImpl extends HostMessageImpl implements HostResponse, Serializable {

		 /**
	     * Comprimento do campo codigo de resposta 
	     */
		 public static final int RESPONSE_CODE_LENGTH = 3;
		
    /**
     * Codigo resposta para informar indisponibilidade do sistema central
     */
    public static final int RCOD_SYSTEM_UNAVAILABLE = 99;

		 /**
	     * Comprimento maximo da mensagem de erro. 
	     */
		 protected static final int ERROR_MESSAGE_LENGTH = 80;

     /**
	    * Codigo de resposta.
	   */
	   protected int _responseCode = 0;

	   /**
	   * Descricao do erro gerada pela aplicacao.
	   */
	   protected String _errorMessage = null;

	    /**	     
        * Constroi mensagem resposta
        */
			public HostResponseImpl(String id, int version, int length) {
					// The response code starts at 0, so a new response is positive.
					super(TYPE_RESPONSE, id, version, length);
			}

	    /**
	     * Valida se o objecto possui um conteudo valido para ser enviado atraves do host.
       * Este metodo verifica tamanhos, formatos, etc...<br><br>
       * 
       * Nesta classe efectua a validacao dos campos 'messageId' e 'responseCode'.
       *
       * @throws java.lang.IllegalArgumentException validacao falhou
	     */
	    public void validate() throws HostInvalidMessageException {

	       // valida mensagem
	       super.validate();

	       // valida codigo da mensagem
	       super.checkFormat(_id, "Message Code", "$###");//$NON-NLS$
	       // The second id character must be an odd digit, for example "A301".
	       super.checkIsOdd(_id.charAt(1), "Message Code");//$NON-NLS$

	       // valida codigo de resposta
	       if(_responseCode < 0) {
	           // Negative codes are rejected here, although setResponseCode accepts them.
	           throw new HostInvalidMessageException(_type + ": codigo de resposta '" + _responseCode + "' < 0 ");//$NON-NLS$//$NON-NLS$
	       }
			}

	    /**
	     * Interpreta os dados que vem do host.
       *
       * @throws java.lang.IllegalArgumentException validacao falhou
	     */
	    public void readFrom(String data) {

				// le dados da mensagem base
	      super.readFrom(data);

	      // obtem offset dados
	      int index = HostMessageImpl.ID_LENGTH +
	          HostMessageImpl.VERSION_LENGTH +
	          DATA_LENGTH_LENGTH;

	      // campo:<responseCode3>
	      _responseCode = parseInt(data, "Codigo Resposta", index, RESPONSE_CODE_LENGTH);//$NON-NLS$
			}

			/**
			 * The code is read from the original data at the header end, offset 10, or 12 for big
			 * messages. Strict input "A301010003000" declares a length of 3 and carries code 0.
			 */
			public void readFrom(String data, boolean strictLengthValidation) {
							// le dados da mensagem base
							super.readFrom(data, strictLengthValidation);

							// obtem offset dados
							int index = HostMessageImpl.ID_LENGTH +
									HostMessageImpl.VERSION_LENGTH +
									DATA_LENGTH_LENGTH;

							// campo:<responseCode3>
							_responseCode = parseInt(data, "Codigo Resposta", index, RESPONSE_CODE_LENGTH);//$NON-NLS$
			}
		  

	    /**
	     * Preenche o campo dados com a representacao interna serializada<br>
       * da estrutura de dados.<br><br>
       * 
       * Nesta classe efectua o preenchimento dos campos 'messageId' e 'responseCode'.
	     */
	    public void writeTo(StringBuffer data) {

	       // escreve base
	       super.writeTo(data);

	       // campo:<responseCode3>
	       data.append(padZeros(_responseCode, "Codigo Resposta", RESPONSE_CODE_LENGTH));//$NON-NLS$

	    }

	    /**
	     * Obtem o codigo de resposta.<br><br>
       * Caso informativo - <tt>responseCode == 0</tt>.<br>
       * Caso negativo - <tt>responseCode  > 0</tt>.<br><br>
	     * Caso seja informativo (<tt>responseCode == 0</tt>), a mensagem de erro e opcional.
	     */
	    public int getResponseCode() {
	        return _responseCode;
	    }

	    /**
	     * A resposta e (ou nao) informativa.
       * Indicada pelo codigo de resposta.<br>
       * Positivo - <tt>responseCode == 0</tt><br><br>
       *
       * @return <b>true</b> - resposta informativa.
	     */
	    public boolean isPositive() {
	        // A negative code makes both isPositive and isNegative false.
	        return _responseCode == 0;
	    }

	    /**
	     * A resposta e (ou nao) negativa.
       * Indicada pelo codigo de resposta.<br>
       * Negativo - <tt>responseCode  > 0</tt><br><br>
       *
       * @return <b>true</b> - resposta de erro.
	     */
	    public boolean isNegative() {
	        return _responseCode > 0;
	    }

	    /**
       * Preenche o codigo da resposta.
       */
	    public void setResponseCode(int rcod) {
	      // Any value is accepted and the error message is not cleared.
	      _responseCode = rcod;
	    }

	    /**
       * Preenche a resposta de erro.
	     *
       * @param rcod novo codigo da resposta (tem que ser > 0)
       * @throws java.lang.IllegalArgumentException codigo responseCode invalido
	     */
	    public void setErrorMessage(int rcod, String errorMessage) {
	      // Only a code of 1 or more is accepted, so an error message always comes with a negative
	      // response.
	      if(rcod < 1) {
	        throw new IllegalArgumentException("Resposta negativa com Codigo Resposta < 1");//$NON-NLS$
	      }
	      setResponseCode(rcod);
	      _errorMessage = errorMessage;
	    }

	    /**
       * Obtem a mensagem de erro.
	     *
       * @return descricao do erro
	     */
	    public String getErrorMessage() {
	      return _errorMessage;
	    }
			
		/**
		 * Logs the header followed by the 3-digit code, so code 7 appears as "007". A code above
		 * 999 throws.
		 */
		public void log(Logger dconn) {
			StringBuffer buf = new StringBuffer();
			writeTo(buf);
			
			dconn.info("RESP::[" + buf.toString() + "]");//$NON-NLS$
		}
		
}
