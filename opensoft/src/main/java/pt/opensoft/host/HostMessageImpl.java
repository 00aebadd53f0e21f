package pt.opensoft.host;

import java.io.Serializable;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.CharUtil;
import pt.opensoft.util.StringUtil;

/**
 * Header layout is id(4), version(2) and data length(DATA_LENGTH_LENGTH). For example, id "A200",
 * version 1 and length 25 serialize as "A200010025".
 */
public class HostMessageImpl implements HostMessage, Serializable {
			
	/**
	 * Comprimento do campo mensagem 
	 */
	public static final int ID_LENGTH = 4;

	/**
	 * Comprimento do campo versao 
	 */
	public static final int VERSION_LENGTH = 2;

	/**
	 * Comprimento do campo longitude.
	 * Protected para que as subclasses possam definir o campo dados com outro comprimento.
	 */
	protected int DATA_LENGTH_LENGTH = 4;

	/**
	 * Tipo de mensagem.
	 */
	protected String _type;

	/**
	 * Identificador do tipo do pedido.
	 */
	protected String _id = null;

	/**
	 * Versao dos dados.
	 */
	protected int _version = 1;

	/**
	 * Comprimento em bytes da mensagem
	 */
	protected int _length = 0;

	/**
	 * setType runs first so that an invalid type fails before any field is set. The id and version
	 * are not checked here; validate does that.
	 */
	protected HostMessageImpl(String type, String id, int version, int length) {
		setType(type);
		setId(id);
		setVersion(version);
		setLength(length);
	}

	/**
	 * coloca a direita ate fill para o tamanho data
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             tamanho excede data
	 */
	protected String padCharacters(String data, String name, int size) {
		// erro
		checkNull(data, name);

		// erro
		if (data.length() > size) {
			throw new IllegalArgumentException(_type + ": tamanho '" + name
					+ " (" + size + " < " + data.length() + ")");
		}

		// pad
		StringBuffer sb = new StringBuffer("");//$NON-NLS$
		// Right-pads with spaces, so "A2" of size 4 becomes "A2  ". Null, empty or too-long input
		// throws IllegalArgumentException.
		sb.append(StringUtil.padChars(data, ' ', size, false));
		return sb.toString();
	}

	/**
	 * coloca zeros a esquerda ate fill para o tamanho data
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             tamanho excede data
	 */
	protected String padZeros(String data, String name, int size) {
		// erro
		checkNull(data, name);

		// erro
		if (data.length() > size) {
			throw new IllegalArgumentException(_type + ": tamanho '" + name
					+ " (" + size + " < " + data.length() + ")");
		}

		// pad
		StringBuffer sb = new StringBuffer("");//$NON-NLS$
		// Left-pads with zeros, so 7 of size 2 becomes "07". A value with more digits than size,
		// such as 12345 for a 4-digit field, throws.
		sb.append(StringUtil.padChars(data, '0', size, true));
		String result = sb.toString();

		return result;
	}

	/**
	 * coloca zeros a esquerda ate fill para o tamanho data
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             tamanho excede data
	 */
	protected String padZeros(int data, String name, int size) {
		return padZeros("" + data, name, size);//$NON-NLS$ 
	}

	/**
	 * substring
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             validacao falhou
	 */
	protected String substring(String data, String name, int start, int size) {
		// erro
		checkNull(data, name);

		// obtem
		try {
			// An out-of-range slice is rethrown as IllegalArgumentException, so callers see one
			// exception type for short data.
			return data.substring(start, start + size);
		}
		// erro
		catch (StringIndexOutOfBoundsException exc) {
			throw new IllegalArgumentException(
					_type
							+ ": tamanho do campo a obter '" + name + "' excede tamanho dos dados (" + start + "+" + size + ">" + data.length() + ")");//$NON-NLS$            
		}
	}

	/**
	 * substring inteiro
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             validacao falhou
	 */
	protected int parseInt(String data, String name, int start, int size) {

		// substring
		String sub = substring(data, name, start, size);

		// converte
		try {
			// A field padded with spaces, such as " 1", is not a valid integer and is reported as
			// IllegalArgumentException.
			return Integer.parseInt(sub);
		} catch (NumberFormatException exc) {
			throw new IllegalArgumentException(_type + ": campo " + name
					+ " nao e inteiro '" + sub + "'");
		}

	}

	/**
	 * char alfanumerico
	 */
	public static boolean isAlphaNumeric(char c) {
		return CharUtil.isText(c);
	}

	/**
	 * String alfanumerica
	 */
	public static boolean isAlphaNumeric(String s) {
		return StringUtil.isText(s);
	}

	/**
	 * char numerica
	 */
	protected boolean isNumeric(char c) {
		return CharUtil.isNumeric(c);
	}

	/**
	 * String numerica
	 */
	protected boolean isNumeric(String s) {
		return StringUtil.isNumeric(s);
	}

	/**
	 * verifica se nulo(null ou vazio)
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             validacao falhou
	 */
	protected void checkNull(String data, String message) {
		// Both null and "" are rejected.
		if (data != null && data.length() != 0) {
			return;
		}
		throw new IllegalArgumentException(_type + ": " + message + " vazio");
	}

	/**
	 * verifica se o tamanho e o indicado
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             validacao falhou
	 */
	protected void checkLength(String data, String message, int size) {
		// The data must be non-null here; checkFormat calls checkNull first to guarantee that.
		if (data.length() != size) {
			throw new IllegalArgumentException(_type + ": " + message
					+ " tamanho(" + data + ") != " + size + "");
		}
	}

	/**
	 * verifica se alfa numerica, se nao gera excepcao IllegalArgumentException
	 * 
	 * @param str
	 *            String a testar
	 * @param strname
	 *            nome da string a testar
	 * @throws java.lang.IllegalArgumentException
	 *             caso a string nao seja alfa numerica.
	 */
	protected void checkAlphaNumeric(String str, String strname) {
		if (!isAlphaNumeric(str)) {
			throw new IllegalArgumentException(_type + ": " + strname + " = '"
					+ str + "' nao alfa numerico");
		}
	}

	/**
	 * verifica se numerica, se nao gera excepcao IllegalArgumentException
	 * 
	 * @param str
	 *            String a testar
	 * @param strname
	 *            nome da string a testar
	 * @throws java.lang.IllegalArgumentException
	 *             caso a string nao seja numerica.
	 */
	protected void checkNumeric(String str, String strname) {
		if (!isNumeric(str)) {
			throw new IllegalArgumentException(_type + ": " + strname + " = '"
					+ str + "' nao numerico");
		}
	}

	/**
	 * Valida se o digito e par
	 * 
	 * @param data
	 *            digito a testar
	 * @param message
	 *            nome do campo a testar
	 */
	protected void checkIsEven(char data, String message) {
		// Only the digits 0, 2, 4, 6 and 8 pass. Any other character throws.
		checkNumeric("" + data, message);

		switch (data) {
		case '0':
		case '2':
		case '4':
		case '6':
		case '8':
			return;// valido
		default:
			throw new IllegalArgumentException(data + " in " + message
					+ " = '" + message + "' nao par");
		}
	}

	/**
	 * Valida se o digito e impar
	 * 
	 * @param data
	 *            digito a testar
	 * @param message
	 *            nome do campo a testar
	 */
	protected void checkIsOdd(char data, String message) {
		checkNumeric("" + data, message);

		switch (data) {
		case '1':
		case '3':
		case '5':
		case '7':
		case '9':
			return;// valido
		default:
			throw new IllegalArgumentException(data + " in " + message
					+ " = '" + message + "' nao impar");
		}
	}

	/**
	 * verifica formato de uma string alfa numerica
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             validacao falhou
	 * @param $ -
	 *            alfanumerico
	 * @param # -
	 *            numerico
	 */
	protected void checkFormat(String data, String message, String format) {
		// erro
		checkNull(data, message);
		// The data must have exactly the length of the format, so "A12" fails against "$###".
		checkLength(data, message, format.length());

		for (int i = 0; i < format.length(); i++) {
			char f = format.charAt(i);
			char d = data.charAt(i);

			// '#' requires a numeric char, '$' an alphanumeric char, and any other format char
			// must match literally. "$###" accepts "A123".
			if (!(f == '#' && isNumeric(d)) && !(f == '$' && isAlphaNumeric(d))
					&& !(f == d)) {
				throw new IllegalArgumentException(_type + ": " + message
						+ " '" + data + "' != '" + format + "')");
			}
		}
	}

	/**
	 * verifica comprimento. Lanca exceccao caso seja invalido.
	 * 
	 * @param id Id.
	 * @param strName nome.
	 * @param maxLength comprimento maximo.
	 * @throws HostInvalidMessageException comprimento invalido.
	 */
	protected void checkValidLength(String id, String strName, int maxLength) throws HostInvalidMessageException {
		// Unlike the other checks, this one throws HostInvalidMessageException and not
		// IllegalArgumentException.
		if (id == null || id.length() == 0) {
			throw new HostInvalidMessageException(_type + ": " + strName + " vazio");
		} 

		if (id.length() > maxLength) {
			throw new HostInvalidMessageException(_type + ": " + strName + " tem tamanho superior ao especificado: len(" + id + ") > " + maxLength);
		}
	}


	/**
	 * Obtem o tipo da mensagem. Deve ser um dos tipos definidos em HostMessage
	 * (TYPE_XXXXX)
	 */
	public String getType() {
		// _type carries the suffix that setType adds for the error messages.
		return _type.substring(0, _type.indexOf(' '));
	}

	/**
	 * Obtem o id da mensagem
	 */
	public String getId() {
		return _id;
	}

	/**
	 * Obtem o tamanho da mensagem
	 */
	public int getLength() {
		return _length;
	}

	/**
	 * Obtem a versao da mensagem
	 */
	public int getVersion() {
		return _version;
	}

	/**
	 * Coloca o tipo da mensagem
	 */
	public void setType(String type) {

		// Any other value throws, and null throws NullPointerException. The stored _type carries a
		// suffix because it is the prefix of every error message built in this class.
		if (type.equals(TYPE_REQUEST)) {
			_type = type + " INVALIDO";//$NON-NLS$
		} else if (type.equals(TYPE_RESPONSE)) {
			_type = type + " INVALIDA";//$NON-NLS$
		} else {
			throw new IllegalArgumentException("tipo invalido ('" + type + "')");//$NON-NLS$
		}
	}

	/**
	 * isto coloca o id da mensagem
	 */
	public void setId(String messageId) {
		_id = messageId;
	}

	/**
	 * Coloca o tamanho da mensagem
	 */
	public void setLength(int length) {
		_length = length;
	}

	/**
	 * Coloca a versao da mensagem
	 */
	public void setVersion(int version) {
		_version = version;
	}

	/**
	 * Valida se o objecto possui um conteudo valido para ser enviado atraves do
	 * host. Este metodo verifica tamanhos, formatos, etc...
	 * 
	 * Nesta classe efectua a validacao do campo 'messageId'.
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             validacao falhou
	 */
	public void validate() throws HostInvalidMessageException {
		// valida id
		checkFormat(_id, "Message Code", "$###");

		// valida versao
		if (_version < 1) {
			// A bad id surfaces as IllegalArgumentException from checkFormat. Only a version below
			// 1 raises HostInvalidMessageException.
			throw new HostInvalidMessageException(_type + ": versao '"
					+ _version + "' < 1");
		}
	}

	/**
	 * Interpreta os dados que vem do host.
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             validacao falhou
	 */
	public void readFrom(String data) {		
		// The default is strict, so a trailing newline or padding after the payload makes parsing
		// fail.
		readFrom(data, true);
	}

	
	/**
	 * Interpreta os dados que vem do host, com a opção de validação estrita do tamanho ou não.
	 * Quando a validação estrita não é ativada os caracteres de final de linha são ignorados
	 * e são aceites bytes para além do tamanho esperado desde que sejam brancos.
	 *  
	 * @param data A mensagem
	 * @param strict Se true, a validação estrita é feita
	 * @throws java.lang.IllegalArgumentException
	 *             validacao falhou
	 */
	public void readFrom(String data, boolean strict) {
		// Fields are assigned only after every check passes, so a failed parse leaves the previous
		// id, version and length untouched. The id is not format-checked here.
		int index = 0;
		String id;
		int version;
		int length;

			// obtem id
			id = substring(data, "Codigo Mensagem", index, ID_LENGTH);//$NON-NLS$
			index += ID_LENGTH;
		
			// obtem versao
			version = parseInt(data, "Versao", index, VERSION_LENGTH);//$NON-NLS$
			index += VERSION_LENGTH;

			// obtem tamanho
			length = parseInt(data, "Comprimento Dados", index, DATA_LENGTH_LENGTH);//$NON-NLS$
			index += DATA_LENGTH_LENGTH;

			// valida tamanho exacto
			if (strict && ((data.length() - index) != length)) {
				// In strict mode the declared length must equal everything after the header. With
				// a 10-character header and 25 trailing characters, the length must be 25.
				throw new HostInvalidLengthException(_type
						+ ": comprimento dos dados ('"
						+ (data.length() - index) + "' != '" + length + "')");//$NON-NLS$            
			}
		
			// Non-strict mode removes every CR and LF before counting. Fewer characters than
			// declared still fails, and extra characters pass only if they are all whitespace.
			if (!strict) {
				String clean = StringUtil.remove(data, "\r");
				clean = StringUtil.remove(clean, "\n");

				// Compares the same header offset against the text with CR and LF removed.
				if (clean.length() - index < length)
					throw new HostInvalidLengthException(_type
							+ ": comprimento dos dados ('"
							+ (clean.length() - index) + "' < '" + length + "')"); //$NON-NLS$
				else if (clean.length() - index > length) {
					// os bytes extra so sao aceites se forem brancos
					String dataOverLength = clean.substring(index + length);
					// Extra characters that contain anything other than whitespace are rejected.
					if (!dataOverLength.trim().equals(""))
						throw new HostInvalidLengthException(_type
								+ ": comprimento dos dados ('"
								+ (clean.length() - index) + "' > '" + length
								+ "') - existem dados que irão ser cortados"); //$NON-NLS$
				}
			}

			// coloca dados
			setId(id);
			// The type is not changed by parsing; it keeps the value given at construction.
			setVersion(version);
			setLength(length);
	}
	
	/**
	 * Writes only the header. Subclasses append their own fields after it. A null or empty id
	 * throws.
	 */
	public void writeTo(StringBuffer data) {
		// messageId
		data.append(padCharacters(_id, "Codigo Mensagem", ID_LENGTH));//$NON-NLS$

		// versao
		data.append(padZeros(_version, "Versao", VERSION_LENGTH));//$NON-NLS$

		// tamanho
		data.append(padZeros(_length, "Comprimento Dados", DATA_LENGTH_LENGTH));//$NON-NLS$
	}

	/**
	 * Logs the serialized header, so it can throw the same errors as writeTo.
	 */
	public void log(pt.opensoft.logging.Logger dconn) {
		StringBuffer buf = new StringBuffer();
		writeTo(buf);

		dconn.info("MSG::[" + buf.toString() + "]");//$NON-NLS$
	}

}
