/*
 * Reads and writes the version field of the Modelo37 rosto record in a variable-size Opensoft
 * string. readFrom takes two characters from the reader and hands them to setVersao, which accepts
 * empty input or the fixed value "01" and throws otherwise. writeTo emits "01" in two characters.
 * Both wrap any exception in an InvalidMessageException that names the field counter reached.
 */
package pt.prirotia.taxClient.v2008.modelo37.opensoftreader;

import java.util.Map;

import pt.prirotia.taxClient.v2008.common.data.InvalidMessageException;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.opensoft.io.VariableSizeReader;
import pt.opensoft.io.VariableSizeWriter;
import pt.opensoft.util.StringUtil;

/*
 * Simple manipulation methods for Opensoft records
 */
public class Modelo37OpensoftRegisto_Rosto
{
	/**
	 * Width used for the version field on both read and write; it matches the two characters of
	 * "01".
	 */
	public static final int VERSAO_LENGTH = 2;

	public static final int DESIGNACAO_LENGTH = 64;

	public static final int NIF_LENGTH = 9;

	public static final int ANO_LENGTH = 4;

	public static final int LOCAL_LENGTH = 1;

	public static final int INDRETENCAO_LENGTH = 1;

	public static final int INDMOD3_LENGTH = 1;

	public static final int NOCORRENCIASQ6_LENGTH = 3;

	public static final int QUADROQ06_LENGTH = 0;

	protected String getVersao()
	{
		return "01";
	}

	/**
	 * Null or empty is accepted without error because the field is optional; any value other than
	 * "01", for example "02", throws.
	 */
	protected void setVersao(String valueArg)
	{
		String value = valueArg;
		if ((value == null) || (value.length() == 0))
		{
			// NOP not required field - don't report.
		}
		else
		{
			if ((value != null) && value.equals("01"))
				return;

			throw new InvalidMessageException("versao tem valor fixo = 01 diferente do que se tentou atribuir: "
					+ value);
		}
	}

	public void readFrom(VariableSizeReader reader, Rosto form)
	{
		readFrom(reader, form, null);
	}

	public void readFrom(VariableSizeReader reader, Rosto form,
			Map fileData)
	{
		int currentField = 0;
		try
		{
			// Q01 - versao
			currentField++;
			String buffer = reader.readString(VERSAO_LENGTH);

			if (!StringUtil.isEmpty(buffer))
				setVersao(buffer);
			else
				setVersao(null); // NOP
		} catch (Exception e)
		{
			// Falls back to toString when the exception has no message. Example: reading "02"
			// makes setVersao throw, and the caller gets "Error parsing field '1' in record ...:
			// versao tem valor fixo = 01 ..." with the original exception as cause.
			String msg = (e.getMessage() != null) ? e.getMessage() : e
					.toString();
			throw new InvalidMessageException("Error parsing field '"
					+ currentField
					+ "' in record 'RetIRSOpensoftRegisto_Rosto' : " + msg, e);
		}
		currentField++;
	}

	public void writeTo(VariableSizeWriter writer, Rosto form)
	{
		writeTo(writer, form, null);
	}

	public void writeTo(VariableSizeWriter writer, Rosto form,
			Map fileData)
	{
		int currentField = 0;
		try
		{
			// Q01 - versao
			currentField++;
			String buffer = getVersao();
			writer.writeString(buffer, VERSAO_LENGTH);

			currentField++;
		} catch (Exception e)
		{
			// Errors here are reported with the field counter in brackets, for example "[1]",
			// followed by the original exception's toString.
			throw new InvalidMessageException("Error constructing string ["
					+ currentField + "]: " + e.toString(), e);
		}
	}

}
