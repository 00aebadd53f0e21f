package pt.opensoft.field;

public class CheckDigitISO6346 extends CheckDigit {
   /**
    * constructs a new check digit object
    * @param charPosition position of check digit
    */
 
   
   public CheckDigitISO6346(int charPosition) {
      // The check digit is one character, at charPosition.
      super(1, charPosition);
   }
   
   //array used to map char to a number base on ISO
   private final static int ISO_6346_MAP[]=   
   {0,1,2,3,4,5,6,7,8,9,10,12,13,14,15,16,17,18,19,20,21,23,24,25,26,27,28,29,30,31,32,34,35,36,37,38}; 
   

   
    /**
     * Digits index the table from 0 and letters from 10 ('A' is index 10). Any other character,
     * lower case included, returns -1.
     */
    private static int charToISO6346(char c) {

        if ((c >= '0') && (c <= '9'))
            return ISO_6346_MAP[c - '0'];

        if ((c >= 'A') && (c <= 'Z'))
            return ISO_6346_MAP[c - 'A' + 10];

        return -1;
    }   

   /**
    * calculates the check digit corresponding to the given number using the ISO 6346 algorithm
    * 
    *
    */ 
    public int calculate(String num) {
       return (int)calculateControlDigitBinary(num );
    }

    /**
     * Sum of value(c)·2^i with i = 0 at the first character, taken mod 11, and a result of 10
     * becomes 0. For "12": 1·1 + 2·2 = 5, so 5.
     */
    private static long calculateControlDigitBinary(String str) {

        if ((str == null) || (str.trim().length() == 0))
            throw new IllegalArgumentException("Empty Str");

        // Surrounding blanks are ignored. Inner blanks are rejected as unknown characters.
        str = str.trim();
        long controlDigit = 0;
        long powerOfTwo = 1;
        int strUpBase = 0;

        for (int i = 0; i < str.length(); i++) {
            strUpBase = charToISO6346(str.charAt(i));
            if (strUpBase == -1) {
                throw new IllegalArgumentException("Unknown Char [" + str.charAt(i) + "].");
            }
            controlDigit = controlDigit + powerOfTwo * strUpBase;

            powerOfTwo = powerOfTwo * 2;
        }

        controlDigit = controlDigit % 11;

        if (controlDigit == 10)
            return 0;
        else
            return controlDigit;
    }


}
