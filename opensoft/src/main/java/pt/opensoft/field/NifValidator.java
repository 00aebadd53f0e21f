package pt.opensoft.field;

/**
 * Valida o digito de controlo do numero de identificacao fiscal (NIF) portugues.
 */
public class NifValidator
{
	/**
	 * @return true se o NIF tem 9 digitos e o ultimo e o digito de controlo dos 8 primeiros.
	 */
	public static boolean validate(long nif)
	{
		if (nif < 100000000L || nif > 999999999L)
			return false;

		String digits = String.valueOf(nif);
		int sum = 0;
		for (int i = 0; i < 8; i++)
			sum += (digits.charAt(i) - '0') * (9 - i);

		int check = 11 - (sum % 11);
		if (check >= 10)
			check = 0;

		return check == digits.charAt(8) - '0';
	}
}
