/*
 * Reads fixed-width text fields from a character stream: each call consumes exactly the given
 * number of characters and parses them as text, a hex or decimal number, a number with implied
 * decimals, or a date. readString is the core, and every typed reader calls it, so a stream that
 * ends early raises IOException instead of returning a short field.
 */
package pt.opensoft.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import pt.opensoft.util.DateTime;

/**
 * Generic reader to read specific length strings from a BufferedReader.
 */
public class VariableSizeReader extends BufferedReader{

  /**
   * Scratch buffers reused by every readString call; _sb is cleared at the start of each call.
   */
  protected char[] _buffer;
  protected StringBuffer _sb;
  protected int BUFFER_LEN = 256;

  public VariableSizeReader(String data) {    
    this(new StringReader(data));
  }

  public VariableSizeReader(InputStream in) {
    this(new InputStreamReader(in));
  }

  public VariableSizeReader(Reader reader) {
    super(reader);
    _buffer = new char[BUFFER_LEN];
    _sb = new StringBuffer();
  }

  public String readString(int len)throws IOException{
    if(len == 0) return "";
    _sb.setLength(0);

    // Short fields loop on read until exactly len chars arrive, since read may return fewer.
    // Example: len 10, the first read gives 4, so len becomes 6 and the next read asks for 6.
    if(len <= BUFFER_LEN){
      int read = 0;
      do{
        len -= read;
        read = read(_buffer, 0, len);
        if(read == -1) throw new IOException("Incomplete message. Expecting more data...");
        _sb.append(new String(_buffer, 0, read));

      }while(read<len);

      return _sb.toString();
    } else{
      // Longer fields are read in BUFFER_LEN chunks by recursive calls, gathered here because each
      // call resets _sb; 600 is read as 256, 256, then 88.
      StringBuffer newSb = new StringBuffer("");
      while(len > 0){
        if(len > BUFFER_LEN) {
          newSb.append(readString(BUFFER_LEN));
          len -= BUFFER_LEN;
        } else {
          newSb.append(readString(len));
          len = 0;
        }
      }

      return newSb.toString();
    }
  }

  public int readHex(int len)throws IOException{
    return Integer.parseInt(readString(len), 16);
  }

  public byte readByte(int len)throws IOException{
    return Byte.parseByte(readString(len));
  }

  public short readShort(int len)throws IOException{
    return Short.parseShort(readString(len));
  }

  public int readInt(int len)throws IOException{
    return Integer.parseInt(readString(len));
  }

  public long readLong(int len)throws IOException{
    return Long.parseLong(readString(len));
  }

  /**
   * The stream holds no decimal point: len 7 and decimalLen 2 read "00123" and "45", giving
   * 123.45.
   */
  public float readFloat(int len, int decimalLen)throws IOException{
    return Float.valueOf(readString(len - decimalLen) + "." + readString(decimalLen)).floatValue();
  }

  public double readDouble(int len, int decimalLen)throws IOException{
    return Double.valueOf(readString(len - decimalLen) + "." + readString(decimalLen)).doubleValue();
  }

  public DateTime readDate(String format)throws IOException{
    String date = readString(format.length());
    // An all-blank or all-zero field gives null, whatever the length of the format.
    if(date == null || date.trim().equals("") || date.matches("0+")) return null;
    return new DateTime(date, format);
  }

  public String readAll()throws IOException{
    StringBuffer result = new StringBuffer();
    char[] buffer = new char[BUFFER_LEN];
    int len;
    // Reads to the end of the stream, ignoring field widths.
    while((len = read(buffer)) != -1){
      result.append(new String(buffer, 0, len));
    }
    return result.toString();
  }
}
