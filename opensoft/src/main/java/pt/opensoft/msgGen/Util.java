/*
 * Changes the case of a string's first character, or of all of it.
 */
package pt.opensoft.msgGen;

public class Util
{

    protected Util()
    {
    }


    /**
     * Example: "nome" gives "Nome". An empty string throws from charAt(0), and the case change
     * uses the default locale.
     */
    public String firstToUp(String string) {
		StringBuffer sb = new StringBuffer(string);
		String first = new String(""+sb.charAt(0));
		String firstUpper =""+ first.toUpperCase();
		
		return firstUpper+string.substring(1);
	}
    
    public String allToUp(String string) {
		return string.toUpperCase();
	}
    public String firstToLow(String string) {
		StringBuffer sb = new StringBuffer(string);
		String first = new String(""+sb.charAt(0));
		String firstLower =""+ first.toLowerCase();
		
		return firstLower+string.substring(1);
	}
    

}
