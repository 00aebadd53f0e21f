/*
 * Decodes percent-escaped strings one byte per output char, and includes a command-line timing run
 * that checks a URLEncoder round trip. decode also turns '+' into a space, while unescape leaves
 * '+' unchanged; otherwise their loops are the same.
 */
package pt.opensoft.net;

import java.io.File;
import java.net.URLEncoder;

import pt.opensoft.io.FileResourceFactory;
import pt.opensoft.io.FileUtil;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.util.ByteUtil;
import pt.opensoft.util.Timer;

public class UrlUtil
{
    private static final int BASE = 16;
    
    public static String decode( String msg )
    {
        StringBuffer buffer = new StringBuffer( msg.length() );
        for( int i = 0; i < msg.length(); i++ ) {
            int ch = msg.charAt( i );
            // '+' is how form encoding writes a space, as URLEncoder produces it.
            if ( ch == '+' ) {
                ch = ' ';
            }
            else if ( ch == '%' ) { 
                // Reads exactly the two chars after '%' and moves i past them, so "%41" gives
                // 4*16+1 = 65. A char outside the hex ranges adds nothing, and a '%' within two
                // chars of the end makes charAt throw StringIndexOutOfBoundsException.
                int r = 0;
                for( int j = 0; j < 2; j++ ) {
                    i++;
                    ch = msg.charAt( i );
                    if ( '0' <= ch && ch < '@' ) {
                        r = r * BASE + ch - '0';                    
                    }
                    else if ( 'A' <= ch && ch < 'G' ) {
                        r = r * BASE + ch - 'A' + 10;
                    }
                    else if ( 'a' <= ch && ch < 'g' ) {
                        r = r * BASE + ch - 'a' + 10;
                    }
                } 
                ch = r;
            }
            // Plain chars are cast to byte too, so only their low 8 bits reach ByteUtil.toChar.
            buffer.append( ByteUtil.toChar( (byte) ch ) );
        }
        
        return buffer.toString();
    }

    public static String unescape( String msg )
    {
        StringBuffer buffer = new StringBuffer( msg.length() );
        for( int i = 0; i < msg.length(); i++ ) {
            int ch = msg.charAt( i );
            // Same two-digit escape handling as in decode.
            if ( ch == '%' ) { 
                int r = 0;
                for( int j = 0; j < 2; j++ ) {
                    i++;
                    ch = msg.charAt( i );
                    if ( '0' <= ch && ch < '@' ) {
                        r = r * BASE + ch - '0';                    
                    }
                    else if ( 'A' <= ch && ch < 'G' ) {
                        r = r * BASE + ch - 'A' + 10;
                    }
                    else if ( 'a' <= ch && ch < 'g' ) {
                        r = r * BASE + ch - 'a' + 10;
                    }
                } 
                ch = r;
            }
            buffer.append( ByteUtil.toChar( (byte) ch ) );
        }
        
        return buffer.toString();
    }

    
    /**
     * Reads a file, encodes it with URLEncoder in ISO-8859-1, decodes it with decode and prints
     * the time of each step. It prints "different" if the round trip changes the text.
     */
    public static void main( String[] args ) throws Exception
    {
        Timer t = new Timer();
        
        ResourceLoader.addResourceFactory( new FileResourceFactory() );
        
        File f = new File( "relatorio.pdf" );
        
        
        
        System.out.println( "reading file " + f + "..." );
        
        t.start();
        byte[] buffer = FileUtil.readBinaryFile( f );
        String msg1 = ByteUtil.toString( buffer );
        t.stop();
        
        System.out.println( "read file " + msg1.length() + " bytes in " + t.ellapsed() + " ms now encoding string..." );
        
        t.start();
        String msg2= URLEncoder.encode( msg1, "ISO-8859-1" );
        t.stop();
        
        
        System.out.println( "encoded string " + msg2.length() + " bytes in " + t.ellapsed() + " ms now decoding string..." );        
        
        t.start();
        String msg3 = decode( msg2 );
        t.stop();
        
        System.out.println( "decoded string " + msg3.length() + " in " + t.ellapsed() + " ms now comparing..." );

        
        
        t.start();
        if ( !msg1.equals( msg3 ) ) {
            System.err.println( "different" );
        }
        t.stop();

        System.out.println( "compared string in " + t.ellapsed() + "ms" );
        
    }
}
