package pt.opensoft.field;

import pt.opensoft.util.StringUtil;

public class RegistoPrivativoCTTValidator {
	
	private static final int[] WEIGHT = { 7, 9, 5, 3, 2, 4, 6, 8 };
	private static final int NUMERIC_PART_LENGTH = 8;
	
	public static int calculateCheckDigit(long code) {
		return calculateCheckDigit(String.format("%0" + NUMERIC_PART_LENGTH + "d", code));
	} 	

	public static int calculateCheckDigit(String code) {

        if (code.length() != NUMERIC_PART_LENGTH)
		{
			throw new IllegalArgumentException("Invalid length: " + code);
		}

        if (!StringUtil.isNumeric(code))
		{
			throw new NumberFormatException("Invalid number: " + code);
		}
		
		int sum = 0;

		for (int i = 0; i< NUMERIC_PART_LENGTH ; i++)
        {
			int digit = code.charAt(NUMERIC_PART_LENGTH-i-1) - '0';
			sum += digit * WEIGHT[i];
        }
    
		int cd = sum % 11;
        if (cd == 0) return 5;
		if (cd == 1) return 0;
        return 11 - cd;
	}     
	 
	public static boolean validateCheckDigit(long code) {
		return validateCheckDigit(String.format("%0" + (NUMERIC_PART_LENGTH + 1) + "d", code));
	}

	/**
	 * Valida o check digit do número de registo privativo.
	 * Terá que ter obrigatoriamente 9 algarismos.
	 * O primeiro caracter tem que ser um algarismo e, por exemplo, não pode ser um 'B' ou 'S'.
	 */
	public static boolean validateCheckDigit(String code) {
		
        if (code.length() != (NUMERIC_PART_LENGTH + 1))
			return false;

        if (!StringUtil.isNumeric(code))
            return false;

		int cd = calculateCheckDigit(code.substring(0,NUMERIC_PART_LENGTH));
		
		int digit = code.charAt(NUMERIC_PART_LENGTH) - '0';  // check digit
		return (cd == digit);		
	}
}
