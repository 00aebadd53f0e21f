package pt.opensoft.msgGen;

public class Util
{

    protected Util()
    {
    }


    public String firstToUp(String string) {
		StringBuffer sb = new StringBuffer(string);
		String rr = new String(""+sb.charAt(0));
		String rrr =""+ rr.toUpperCase();
		
		return rrr+string.substring(1);
	}
    
    public String allToUp(String string) {
		return string.toUpperCase();
	}
    public String firstToLow(String string) {
		StringBuffer sb = new StringBuffer(string);
		String rr = new String(""+sb.charAt(0));
		String rrr =""+ rr.toLowerCase();
		
		return rrr+string.substring(1);
	}
    

}
