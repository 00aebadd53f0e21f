package pt.opensoft.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

/**
 * Generic writer to write specific length strings to a Stream.
 */
public class VariableSizeWriter extends Writer {
  /**
   * PrintWriter print calls never throw IOException; write errors only show through checkError.
   */
  protected PrintWriter _writer = null;

  /**
   * Characters written to the current register; only writeln resets it to 0.
   */
  protected int _lineLength = 0;
  /**
   * Fixed register length that writeln pads up to.
   */
  protected int _registerSize = 0;

  /**
   * Creates a new VariableSizeWriter with a given size specification
   * @param writer Writer to write to
   * @param registerSize Size to clip or pad strings
   **/
  public VariableSizeWriter(Writer writer, Integer registerSize) {
    this(writer, registerSize.intValue());
  }

  /**
   * Creates a new VariableSizeWriter with a given size specification
   * @param writer Writer to write to
   * @param registerSize Size to clip or pad strings
   **/
  public VariableSizeWriter(Writer writer, int registerSize) {
    // An existing PrintWriter keeps its own autoflush setting. Autoflush here acts on println
    // only, so field writes stay buffered until writeln, writeLine or flush.
    if(writer instanceof PrintWriter) {
      _writer = (PrintWriter)writer;
    } else {
      _writer = new PrintWriter(writer, true); // on flush automatico
    }
    _registerSize = registerSize;
  }

  /**
   * Creates a new VariableSizeWriter with a given size specification
   * @param out OutputStream to write to
   * @param registerSize Size to clip or pad strings
   **/
  public VariableSizeWriter(OutputStream out, Integer registerSize) {
    this(out, registerSize.intValue());
  }

  /**
   * Creates a new VariableSizeWriter with a given size specification
   * @param out OutputStream to write to
   * @param registerSize Size to clip or pad strings
   **/
  public VariableSizeWriter(OutputStream out, int registerSize) {
    _writer = new PrintWriter(out, true); // on flush automatico
    _registerSize = registerSize;
  }

  /**
   * Returns the current line's length
   * @return The current line's length
   **/
  public int getLineLength() {
    return(_lineLength);
  }

  /**
   * Writes a String of a given size, clipping exceeding Strings and padding shorter ones
   * @param str The String to write
   * @param size The String final size
   * @throws IOException Forwarding any Exception fired by writer
   **/
  public void writeString(String str, int size) throws IOException {
    // Checks only the length before this field, so a field crossing the end is accepted: size 10
    // at 95 of 100 reaches 105, and only the next write fails.
    if(_lineLength >= _registerSize) { // testa se j excedeu o tamanho do reg
      throw new IOException("exceeded register size '" + _lineLength + "' >= '" + _registerSize + "'");
    }
    if(str == null) str = "";
    if(str.length() > size) {
      // Keeps the leading characters: "abcdef" at size 4 becomes "abcd".
      str = str.substring(0, size); // clip string
    }
    // imprime complementando com branco
    _writer.print(StringUtil.padChars(str, ' ', size, false)); // imprime, fica na memria at ser dado o flush...
    // Advances by size, not by str length, since the padded output is size characters.
    _lineLength += size; // incrementa o tamanho da linha
  }

  /**
   * Writes a String of a given size, clipping exceeding Strings and padding shorter ones.
   * This method is to be used for <b>numeric</b> Strings. Shorter Strings are left filled with 0.
   * @param num The String to write
   * @param size The String final size
   * @throws IOException Forwarding any Exception fired by writer
   **/
  public void writeNumeric(String num, int size) throws IOException {
    if(_lineLength >= _registerSize) { // testa se j excedeu o tamanho do reg
      throw new IOException("exceeded register size '" + _lineLength + "' >= '" + _registerSize + "'");
    }
    if(num == null) num = "";
    int len = num.length();
    if(len > size) {
      // Numbers also keep their leading digits: "12345" at size 3 becomes "123", not "345".
      num = num.substring(0, size); // clip string
    }
    // imprime complementando
    _writer.print(StringUtil.padChars(num, '0', size, true)); // imprime, fica na memria at ser dado o flush...
    _lineLength += size; // incrementa o tamanho da linha
  }

  /**
   * Writes an Integer of a given size, clipping exceeding Strings and padding shorter ones.
   * This method is to be used for <b>numeric</b> Integer. Shorter Strings are left filled with 0.
   * @param num The Integer to write
   * @param size The String final size
   * @throws IOException Forwarding any Exception fired by writer
   **/
  public void writeNumeric(Integer num, int size) throws IOException {
    // A null Integer throws NullPointerException; a null String writes an all-zero field instead.
    writeNumeric(num.toString(), size);
  }

  /**
   * Writes an int of a given size, clipping exceeding Strings and padding shorter ones.
   * This method is to be used for <b>numeric</b> int. Shorter Strings are left filled with 0.
   * @param num The int to write
   * @param size The String final size
   * @throws IOException Forwarding any Exception fired by writer
   **/
  public void writeNumeric(int num, int size) throws IOException {
    writeNumeric(new Integer(num), size);
  }

  /**
   * Writes a long of a given size, clipping exceeding Strings and padding shorter ones.
   * This method is to be used for <b>numeric</b> long. Shorter Strings are left filled with 0.
   * @param num The long to write
   * @param size The String final size
   * @throws IOException Forwarding any Exception fired by writer
   **/
  public void writeNumeric(long num, int size) throws IOException {
    writeNumeric(String.valueOf(num), size);
  }

  /**
   * Writes a byte of a given size, clipping exceeding Strings and padding shorter ones.
   * This method is to be used for <b>numeric</b> byte. Shorter Strings are left filled with 0.
   * @param num The byte to write
   * @param size The String final size
   * @throws IOException Forwarding any Exception fired by writer
   **/
  public void writeNumeric(byte num, int size) throws IOException {
    writeNumeric(String.valueOf(num), size);
  }

  /**
   * Writes a short of a given size, clipping exceeding Strings and padding shorter ones.
   * This method is to be used for <b>numeric</b> short. Shorter Strings are left filled with 0.
   * @param num The short to write
   * @param size The String final size
   * @throws IOException Forwarding any Exception fired by writer
   **/
  public void writeNumeric(short num, int size) throws IOException{
    writeNumeric(String.valueOf(num), size);
  }

  /**
   * Writes a DateTime according to specified date format
   * @param date The Date to write
   * @param format The date format pattern
   * @throws IOException Forwarding any Exception fired by writer
   **/
  public void writeDate(DateTime date, String format) throws IOException {
    if(_lineLength >= _registerSize) { // testa se j excedeu o tamanho do reg
      throw new IOException("exceeded register size '" + _lineLength + "' >= '" + _registerSize + "'");
    }
    String str;
    if(date != null) {
      str = date.format(format);
    } else {
      // A null date writes the format with its y, m and d letters zeroed.
      str = getEmptyDate(format);
    }

    _writer.print(str); // imprime, fica na memria at ser dado o flush...
    // Advances by the formatted length, so registers only line up if the format always yields the
    // same width.
    _lineLength += str.length(); // incrementa o tamanho da linha
  }

  /**
   * Returns a empty date String according to a specified format pattern
   * @param format The pattern with wich the date should be formated<br/>e.g.:<br/>mm/dd/yyyy -> 00/00/0000<br/>yyyy-dd-mm -> 0000-00-00<br/>mm  -> 00
   * @return A String representing an empty date
   **/
  public static String getEmptyDate(String format) {
    // "dd-MM-yyyy" gives "00-00-0000". m is replaced ignoring case, so minutes are zeroed too.
    // Other letters stay: "HH:mm" gives "HH:00".
    String str = new String(format);
    str = StringUtil.replaceIgnoreCase(str,"y","0");
    str = StringUtil.replaceIgnoreCase(str,"m","0");
    str = StringUtil.replaceIgnoreCase(str,"d","0");
    return(str);
  }

  /**
   * Writes as many spaces as necessary to fulfill the register size (line length), and put a new line in the stream.
   * This allows building fixed size registers (lines) without knowing the number of spaces needed to complement the currently written line
   **/
  public void writeln() {
    // Fills from the current length to the register size: at 70 of 100 it writes 30 spaces, then
    // starts a new register.
    _writer.print(StringUtil.padChars(null, ' ', (_registerSize - _lineLength), false));
    _writer.println();
    _lineLength = 0;
  }

  /**
   * Writes a new line in the stream.
   * The line length is not set to 0 as it is in writeln()
   **/
  public void writeLine() {
    _writer.println();
    // Counts the separator as one character whatever line.separator is, and keeps the count
    // running.
    _lineLength ++;
  }

  /**
   * Writes a String to the stream
   * @param str The String to write
   **/
  public void writeAll(String str) {
  	// Bypasses the register count; _lineLength is unchanged.
  	_writer.print(str);
  }

  /**
   * Flushes this writer's stream
   * @throws IOException Forwarding any Exception fired by writer
   */
  public void flush() throws IOException {
    _writer.flush();
  }

  /**
   * Closes this writer's stream
   * @throws IOException Forwarding any Exception fired by writer
   */
  public void close() throws IOException {
    _writer.close();
  }

  public void write(char[]buffer, int off, int len)throws IOException{
    // Raw Writer calls do not count toward _lineLength either.
    _writer.write(buffer, off, len);
  }

}
