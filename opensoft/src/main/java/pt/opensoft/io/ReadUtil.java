package pt.opensoft.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

import pt.opensoft.text.StringAppender;

/**
 * Static Read utilities
 */
public class ReadUtil {
  
  public static final int DEFAULT_BUFFER_SIZE = pt.opensoft.io.FileUtil.DEFAULT_BUFFER_SIZE;

  private ReadUtil(){}  


  /**
   * Read a stream into a string
   *
   * @param in - stream to read
   * @return String read from stream
   */
  public static String read(InputStream in) throws IOException{
    StringAppender appender = new StringAppender();
    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    // Ends only on -1; a zero-byte read appends nothing and loops again.
    for(int read = in.read(buffer); read != -1 ; read = in.read(buffer))
      appender.append(buffer, 0, read);
    return appender.toString();
  }

  /**
	 * Process a buffered reader with a line processor
	 *
	 * @param reader    - buffered reader to read
	 * @param processor - line processor
	 * @return total number of chars processed
	 * @throws IOException - if an I/O error occurs
	 */
	public static long process(BufferedReader reader, LineProcessor processor) throws IOException {
		// Counts characters without line terminators, which readLine strips: "ab\r\n" adds 2.
		long read = 0;
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			processor.process(line);
			read += line.length();
		}
		return read;
	}

}
