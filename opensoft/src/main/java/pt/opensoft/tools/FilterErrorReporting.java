/*
 * Filters a text log of error reports down to one application and version, and writes each
 * distinct error once with its occurrence count, most frequent first. parse repeatedly calls
 * readReport, which reads a header through processErrorHeader and then the body up to a line of
 * asterisks, and returns a grouping key or a marker for another application or version. Reports
 * with the same key share one Error whose count grows. The Errors are then sorted by
 * ErrorComparator and written to the output file, and both files are closed when parse ends.
 */
package pt.opensoft.tools;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import pt.opensoft.util.StringUtil;

public class FilterErrorReporting {

  /**
   * Marker keys that readReport returns for reports of another version or application; parse skips
   * them instead of counting them.
   */
  private static final String DIFF_VERSION = "version differ";

  private static final String DIFF_APP = "application differ";

  /**
   * Default input name, and with the application id and a dash in front, the default output name.
   */
  private static final String DEFAULT_FILENAME = "error-reporting.txt";

  /** Ficheiro com erros */
  private BufferedReader sourceFile;

  /** Ficheiro de output */
  private FileWriter targetFile;

  /**
   * Inicializa o parser
   */
  public FilterErrorReporting(String filename, String parsedFilename) throws FileNotFoundException, IOException {

    this(new FileReader(filename), parsedFilename);
  }
  
  /**
   * The output file is created or truncated here, before any parsing.
   */
  public FilterErrorReporting(Reader file, String parsedFilename) throws IOException {
    this.sourceFile = new BufferedReader(file);
    this.targetFile = new FileWriter(parsedFilename);
  }

  /**
   * Fills sysProperties with a report header: two lines in the older layout, or, when those
   * contain AppVersion, every non-empty line up to and including a dashed separator line. It stops
   * early at end of file.
   */
  private void processErrorHeader(BufferedReader br, StringBuffer sysProperties) throws IOException {
    String buffer = br.readLine();
    if (buffer == null) {
      return;
    }
    
    sysProperties.append(buffer).append(System.getProperty("line.separator"));
    buffer = br.readLine();
    if (buffer == null) {
      return;
    }
    sysProperties.append(buffer).append(System.getProperty("line.separator"));

    if (sysProperties.toString().indexOf("AppVersion") != -1) {
      do {
        buffer = br.readLine();
        if (!StringUtil.isEmpty(buffer)){
          sysProperties.append(buffer).append(System.getProperty("line.separator"));
        }
      } while (buffer != null && !buffer.equals("---------------------------------------------------------"));
    } else {
      //old format
    }
  }

  /**
   * Lê um erro do report de erros
   * @param br - ficheiro de erro
   * @param errorInfo - informação do erro
   * @param application- aplicação para filtrar
   * @param currentVersion- versão para filtrar
   * @return o erro ou uma string de diferenciação de versão
   * @throws IOException
   */
  private String readReport(BufferedReader br, StringBuffer errorInfo, StringBuffer sysProperties, String application, String currentVersion) throws IOException {

    this.processErrorHeader(br, sysProperties);

    String buffer;
    String errorMsg = "";
    
    do {
      // strip emtpy lines
      buffer = br.readLine();
      if (!StringUtil.isEmpty(buffer)) {
        errorInfo.append(buffer).append(System.getProperty("line.separator"));
        // The key is the concatenation of every ErrorMsg and AppVersion line of the body, so
        // reports that differ only in their other lines group together.
        if (buffer.indexOf("ErrorMsg") != -1) {
          errorMsg += buffer;
        } else if (buffer.indexOf("AppVersion") != -1) {
          // appid e version vêm no erro
          errorMsg += buffer;
        } 
      }

    } while (buffer != null && !buffer.equals("*********************************************************"));

    String sysProp = sysProperties.toString();

    // Both checks run only when the star line was reached, so a report ended by end of file skips
    // them; a header naming another application is reported as DIFF_APP before the version is
    // looked at.
    if (buffer != null && sysProp.indexOf("AppId=" + application) == -1) {
      return DIFF_APP;
    }

    if (buffer != null && sysProp.indexOf("AppVersion=" + currentVersion) == -1 ) {
      return DIFF_VERSION;
    }

    if (errorMsg.length() == 0) {
      errorMsg = errorInfo.toString();
    }

    // Without an ErrorMsg or AppVersion line the full error text is the key; empty only when
    // nothing was read, which parse treats as the end of input.
    return errorMsg;
  }

  /**
   * Parses the error reporting file
   */
  @SuppressWarnings("unchecked")
  public void parse(final String application,final String current_version) {

    // Map of Error objects
    Map errorMap = new HashMap();

    try {
      String errorStr;
      // Stops at the first empty key, at end of file.
      do {
        // New buffers for each report, so each Error keeps only the text of its first occurrence.
        StringBuffer errorInfo = new StringBuffer();
        StringBuffer sysProperties = new StringBuffer();
        errorStr = this.readReport(this.sourceFile, errorInfo, sysProperties, application, current_version);
        if (!StringUtil.isEmpty(errorStr) && !DIFF_APP.equals(errorStr) && !DIFF_VERSION.equals(errorStr)) {
          Error error = (Error) errorMap.get(errorStr);
          if (error == null) {
            errorMap.put(errorStr, new Error(errorInfo.toString(),sysProperties.toString()));
          } else {
            // Repeats keep the text and header of the first report and only raise the count.
            error.count++;
          }
        }
      } while (!StringUtil.isEmpty(errorStr));
    } catch (IOException ioeReader) {
      // A read error ends reading, but the errors gathered so far are still sorted and written.
      System.err.println("Error parsing the source file\n");
      ioeReader.printStackTrace();
    } finally {
      try {
        this.sourceFile.close();
      } catch (IOException ioeReader) {
      }
    }

    SortedSet sortedSet = new TreeSet(new ErrorComparator());
    sortedSet.addAll(errorMap.values());

    try {
      Iterator i = sortedSet.iterator();
      while (i.hasNext()) {
        Error error = (Error) i.next();
        this.targetFile.write(error.toString());
      }
    } catch (IOException ioeWriter) {
      System.err.println("Error writing to file.");
      ioeWriter.printStackTrace();
    } finally {
      try {
        this.targetFile.close();
      } catch (IOException ioeWriter) {
      }
    }
    
  }

  class Error {

    int count;

    String sysString;
    
    String errorString;

    Error(String error) {
      this.count = 1;
      this.sysString = "";
      this.errorString = error;
    }
    
    Error(String error, String sysProp) {
      this.count = 1;
      this.sysString = sysProp;
      this.errorString = error;
    }

    /**
     * Output block: the count line, the header text, one more line separator, then the report body
     * lines.
     */
    public String toString() {
      return "----> Ocorrências: " + this.count + System.getProperty("line.separator") 
             + this.sysString + System.getProperty("line.separator")
             + this.errorString;
    }
  }

  class ErrorComparator implements Comparator {

    // equal counts never compare as 0, so distinct errors are all kept in the sorted set
    public int compare(Object obj1, Object obj2) {
      Error error1 = (Error) obj1;
      Error error2 = (Error) obj2;
      // Sorts by count descending: counts 5 and 2 give 2 - 5 = -3, so the error seen five times
      // comes first.
      return (error1.count == error2.count) ? -1 : (error2.count - error1.count);
    }

    public boolean equals(Object obj) {
      return false;
    }
  }

  /**
   * Inicializacao
   */
  public static void main(String[] args) {

    if (args.length < 2) {
      // Fewer than two arguments print the usage and exit with status 0.
      usage(null, 0);
    } else {

      String application = args[0];
      String currentVersion = args[1];
      // With only application APP and a version given, input is error-reporting.txt and output is
      // APP-error-reporting.txt; a third argument names the input and a fourth the output.
      String destinationFilename = args.length > 3?args[3]:application + "-" + DEFAULT_FILENAME;
      String originFilename = args.length > 2?args[2]:DEFAULT_FILENAME;
      
      try {
        FilterErrorReporting parser = new FilterErrorReporting(originFilename,destinationFilename);
        System.out.print("Starting parse... ");
        parser.parse(application, currentVersion);
        System.out.println("done.");
      } catch (IOException ioe) {
        System.err.println("\nError parseing the error reporting.");
        ioe.printStackTrace();
      }
    }
  }

  /**
   * Prints the usage, an optional error message, and exits with the given code
   */
  public static void usage(String msg, int exitCode) {
    System.out.println("Usage: FilterErrorReporting <application> <version> [origin_file] [destination_file]");
    System.out.println("   application      : application id");
    System.out.println("   version          : application version");
    System.out.println("   origin_file      : input error reporting filename");
    System.out.println("   destination_file : output error reporting filename");
    System.out.println();
    if (msg != null) {
      System.out.println("ERROR: " + msg);
      System.out.println();
    }
    // Exits the JVM in every case, with the given code.
    System.exit(exitCode);
  }

}
