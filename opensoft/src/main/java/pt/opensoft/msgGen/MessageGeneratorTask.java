/*
 * Ant task that turns each XML descriptor matched under descriptorsDir into Java sources by
 * rendering Velocity templates. execute checks the directories and calls process for every matched
 * file; process parses the descriptor, maps its package attribute to a directory and renders
 * request, response, block and exception classes from whichever child elements exist. Every render
 * passes through initContext, so all templates see the same root, metadata, package names, date
 * and util objects. When enabled, each response also yields a sample data file written by
 * generateTestFile and writeFields.
 */
package pt.opensoft.msgGen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.velocity.anakia.AnakiaJDOMFactory;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXParseException;

import pt.opensoft.io.VariableSizeWriter;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.DateTime;

/**
 * Ant Task Creating the Java classes for Host Messages from XML descriptors.
 */
public class MessageGeneratorTask extends MatchingTask
{
  /**
   * Reused for every descriptor; the constructor sets Anakia's JDOM factory, so parsed documents
   * are built from that factory's element classes.
   */
  private SAXBuilder builder;

  private File generatedDir = null;
  private File descriptorsDir = null;
  /**
   * When true, a descriptor is regenerated only if it is newer than its request or response output
   * file.
   */
  private boolean lastModifiedCheck = true;
  private boolean generateTestFiles = false;
  private File generatedTestsDir = null;

  private final String EXTENSION = ".java";

  private final String MESSAGE_REQ_CLASS_TEMPLATE = "messageRequest.vsl";
  private final String MESSAGE_RESP_CLASS_TEMPLATE = "messageResponse.vsl";
  private final String MESSAGE_INNER_CLASS_TEMPLATE = "messageClass.vsl";
  private final String MESSAGE_BLOCK_CLASS_TEMPLATE = "messageBlock.vsl";
  private final String MESSAGE_COMPLEX_BLOCK_CLASS_TEMPLATE = "messageComplexBlock.vsl";
  private final String MESSAGE_GROUP_BLOCK_CLASS_TEMPLATE = "messageGroupBlock.vsl";
  private final String MESSAGE_EXCEPTION_CLASS_TEMPLATE = "messageException.vsl";

  private final String REQUEST_SUFFIX = "Request";
  private final String RESPONSE_SUFFIX = "Response";
  private final String EXCEPTION_PACKAGE = "exception";
  private final String INNER_PACKAGE = "inner";

  /**
   * Widths of the header values in the generated test file.
   */
  private static final int CODE_LENGTH = 4;
  private static final int VERSION_LENGTH = 2;
  private static final int RESPONSE_CODE_LENGTH = 3;
  private static final int DATA_LENGTH_LENGTH = 4;
  private static final int MORE_ENTRIES_FLAG_LENGTH = 1;

  public MessageGeneratorTask() throws Exception
  {
    this.builder = new SAXBuilder();
    this.builder.setFactory(new AnakiaJDOMFactory());
    // Initialises the Velocity engine once, before any VelocityRenderer is created in process.
    VelocityRenderer.initVelocityEngine(null, "file, classpath");
  }

  /**
   * Set the xml source directory.
   */
  public void setDescriptorsDir(File descriptorsDir)
  {
    this.descriptorsDir = descriptorsDir;
  }

  /**
   * Set the destination directory.
   */
  public void setGeneratedDir(File generatedDir)
  {
    this.generatedDir = generatedDir;
  }

  /**
   * Set the destination directory of the test files.
   */
  public void setGeneratedTestsDir(File generatedTestsDir)
  {
    this.generatedTestsDir = generatedTestsDir;
  }

  /**
   * Only "false", "no" or "off", in any case, turn the check off; any other value leaves the
   * current setting unchanged, so a false setting is never turned back on.
   */
  public void setLastModifiedCheck(String lastmod)
  {
    if (lastmod.equalsIgnoreCase("false") || lastmod.equalsIgnoreCase("no") || lastmod.equalsIgnoreCase("off"))
    {
      this.lastModifiedCheck = false;
    }
  }

  /**
   * Sets the boolean that indicates if a test file should be generated for every response
   * (in the folder set by generatedTestsDir).
   *
   * @param generateTestFiles
   */
  public void setGenerateTestFiles(boolean generateTestFiles)
  {
    this.generateTestFiles = generateTestFiles;
  }

  /**
   * Executes the task.
   *
   * @throws BuildException
   */
  public void execute() throws BuildException
  {
    if (descriptorsDir == null)
    {
      // resolveFile resolves "." against the project base directory, so descriptors default to
      // that directory.
      descriptorsDir = project.resolveFile(".");
    }
    // generatedDir is the only required directory; the build fails before any file is processed.
    if (generatedDir == null)
    {
      String msg = "destdir attribute must be set!";
      throw new BuildException(msg);
    }

    log("Transforming into: " + generatedDir.getAbsolutePath(), Project.MSG_INFO);

    // The MatchingTask include and exclude patterns select the descriptors; each returned path is
    // relative to descriptorsDir.
    DirectoryScanner scanner = getDirectoryScanner(descriptorsDir);
    String[] list = scanner.getIncludedFiles();
    for (int i = 0; i < list.length; i++)
    {
      process(descriptorsDir, list[i], generatedDir);
    }
  }

  /**
   * Process one XML file.
   *
   * @param baseDir base directory where the xml files are located
   * @param xmlFile xml file path relative to baseDir
   * @param destDir destination directory where the java file is to be created
   */
  private void process(File baseDir, String xmlFile, File destDir) throws BuildException
  {
    File outFileReq = null;
    File outFileResp = null;
    File outFileBlock = null;
    File inFile = null;

    try
    {
      inFile = new File(baseDir, xmlFile);
      log("Input:  " + xmlFile, Project.MSG_INFO);
      
      Document root = builder.build(inFile);
      // The root name attribute, through firstToUp, is the base of every output name: Name +
      // "Request.java", Name + "Response.java", Name + ".java" and exception/Name +
      // "Exception.java".
      String outputClassName = new Util().firstToUp(root.getRootElement().
          getAttributeValue("name"));
      // Example: package "a.b.c" under destDir "gen" gives gen/a/b/c.
      File realDestDir = convertJavaPath2File(destDir, root.getRootElement().
          getAttributeValue("package"));
      realDestDir.mkdirs();
      
      // Request class
      outFileReq = new File(realDestDir, outputClassName + REQUEST_SUFFIX +
          EXTENSION);
      // Response class
      outFileResp = new File(realDestDir, outputClassName + RESPONSE_SUFFIX +
          EXTENSION);
      // Message Block Class
      outFileBlock = new File(realDestDir, outputClassName + EXTENSION);

      // File.lastModified returns 0 for a file that does not exist, so a missing request or
      // response output always triggers generation.
      if (!lastModifiedCheck ||
        (inFile.lastModified() > outFileReq.lastModified()) ||
        (inFile.lastModified() > outFileResp.lastModified()))
      {

        ensureDirectoryFor(outFileReq);

        Message message = new Message(root.getRootElement());
        // Set by any of the five sections, so the exception class is rendered only when at least
        // one other class was rendered.
        boolean generateException = false;

        // Rendering the request methods
        if (root.getRootElement().getChild("request") != null)
        {
          // The root name attribute is passed as the class name, not the request element's own
          // name.
          OneWayMessage request = new OneWayMessage(root.getRootElement().getChild("request"),
            root.getRootElement().getAttributeValue("name"));
          renderFile(root, message, request, MESSAGE_REQ_CLASS_TEMPLATE, outFileReq);

          // Group classes go in the "inner" subdirectory of the package directory.
          File innerDestDir = new File(realDestDir, INNER_PACKAGE);
          if (request.getGroupField() != null)
          {
            renderInner(innerDestDir, request, root, message);
          }

          generateException = true;
        }

        // Rendering the response methods
        if (root.getRootElement().getChild("response") != null)
        {
          OneWayMessage response = new OneWayMessage(root.getRootElement().getChild("response"),
            root.getRootElement().getAttributeValue("name"));
          renderFile(root, message, response, MESSAGE_RESP_CLASS_TEMPLATE, outFileResp);

          File innerDestDir = new File(realDestDir, INNER_PACKAGE);
          if (response.getGroupField() != null)
          {
            renderInner(innerDestDir, response, root, message);
          }

          // Test files are produced for responses only, never for requests.
          if (generateTestFiles)
          {
            generateTestFile(generatedTestsDir, response);
          }

          generateException = true;
        }

        // Rendering the blocks
        if (root.getRootElement().getChild("block") != null)
        {
          // block, complexBlock and groupBlock all write to outFileBlock, so when several are
          // present the one rendered last is the file left on disk.
          Block block = new Block(root.getRootElement().getChild("block"),
            root.getRootElement().getAttributeValue("name"));
          renderFile(root, message, block, MESSAGE_BLOCK_CLASS_TEMPLATE, outFileBlock);
          generateException = true;
        }

        if (root.getRootElement().getChild("complexBlock") != null)
        {
          ComplexBlock block = new ComplexBlock(root.getRootElement().getChild("complexBlock"),
            root.getRootElement().getAttributeValue("name"));
          renderFile(root, message, block, MESSAGE_COMPLEX_BLOCK_CLASS_TEMPLATE, outFileBlock);
          generateException = true;
        }

        if (root.getRootElement().getChild("groupBlock") != null)
        {
          GroupBlock block = new GroupBlock(root.getRootElement().getChild("groupBlock"),
            root.getRootElement().getAttributeValue("name"));
          renderFile(root, message, block, MESSAGE_GROUP_BLOCK_CLASS_TEMPLATE, outFileBlock);
          generateException = true;
        }

        if (generateException)
        {
          renderException(realDestDir, outputClassName, root, message);
        }
      }
    }
    catch (JDOMException error)
    {
      // For a SAXParseException cause the message is printed with its line and column; other
      // causes print a stack trace, and in every case the build fails.
      if (error.getCause() != null)
      {
        Throwable rootCause = error.getCause();

        if (rootCause instanceof SAXParseException)
        {
          System.out.println("");
          System.out.println("Error: " + rootCause.getMessage());
          System.out.println("       Line: " + ((SAXParseException) rootCause).getLineNumber() + " Column: " + ((SAXParseException) rootCause).getColumnNumber());
          System.out.println("");
        }
        else
        {
          rootCause.printStackTrace();
        }
      }
      else
      {
        error.printStackTrace();
      }
      throw new BuildException(error);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      throw new BuildException(e);
    }
  }

  /**
   * Chosen by overload resolution when the argument is statically a OneWayMessage; it places the
   * object in the context as "message".
   */
  private void renderFile(Document root, Message message, OneWayMessage oneWayMessage, String template, File outFile) throws Exception
  {
    VelocityRenderer renderer = new VelocityRenderer(template);
    initContext(renderer, root, message);

    renderer.addToContext("message", oneWayMessage);

    FileWriter writer = new FileWriter(outFile);
    try
    {
      // The writer is flushed and then closed in the finally block, so the file handle is released
      // even when rendering throws.
      renderer.renderToWriter(writer);
      writer.flush();
    }
    finally
    {
      writer.close();
    }

    log("Output: " + outFile, Project.MSG_INFO);
  }

  /**
   * Used for Block, ComplexBlock, GroupBlock and GroupField objects; like the other overload, it
   * puts the object in the context under "message".
   */
  private void renderFile(Document root, Message message, Object block, String template, File outFile) throws Exception
  {
    VelocityRenderer renderer = new VelocityRenderer(template);
    initContext(renderer, root, message);

    renderer.addToContext("message", block);

    FileWriter writer = new FileWriter(outFile);
    try
    {
      renderer.renderToWriter(writer);
      writer.flush();
    }
    finally
    {
      writer.close();
    }

    log("Output: " + outFile, Project.MSG_INFO);
  }

  /**
   * Writes Name + "Exception.java" into the "exception" subdirectory; the template receives the
   * Message itself as "message" and the class name as "exception".
   */
  private void renderException(File realDestDir, String outputClassName, Document root, Message message) throws Exception
  {
    File exceptionDestDir = new File(realDestDir, EXCEPTION_PACKAGE);
    exceptionDestDir.mkdirs();
    File outFile = new File(exceptionDestDir, outputClassName + "Exception" +
      EXTENSION);

    VelocityRenderer renderer = new VelocityRenderer(MESSAGE_EXCEPTION_CLASS_TEMPLATE);
    initContext(renderer, root, message);

    renderer.addToContext("message", message);
    renderer.addToContext("exception", outputClassName + "Exception");

    FileWriter writer = new FileWriter(outFile);
    try
    {
      renderer.renderToWriter(writer);
      writer.flush();
    }
    finally
    {
      writer.close();
    }

    log("Output: " + outFile, Project.MSG_INFO);
  }

  /**
   * The group class file is named by GroupField.getClassName and rendered from the inner template,
   * with the GroupField as "message".
   */
  private void renderInner(File innerDestDir, OneWayMessage request, Document root, Message message) throws Exception
  {
    innerDestDir.mkdirs();
    File outFile = new File(innerDestDir, request.getGroupField().getClassName() + EXTENSION);
    renderFile(root, message, request.getGroupField(), new File(MESSAGE_INNER_CLASS_TEMPLATE).getPath(), outFile);
  }

  /**
   * Context keys common to every template; each caller adds "message", and renderException also
   * adds "exception", after this call.
   */
  private void initContext(VelocityRenderer renderer, Document root, Message message)
  {
    renderer.addToContext("root", root.getRootElement());
    renderer.addToContext("metadata", message);
    renderer.addToContext("exceptionsPackage", EXCEPTION_PACKAGE);
    renderer.addToContext("innerPackage", INNER_PACKAGE);
    renderer.addToContext("date", new Date());
    renderer.addToContext("util", new Util());
  }

  /**
   * Ensures the directory where the targetFile will go, exists.
   */
  private void ensureDirectoryFor(File targetFile) throws BuildException
  {
    // Throws BuildException only when the parent directory is missing and cannot be created.
    File directory = new File(targetFile.getParent());
    if (!directory.exists())
    {
      if (!directory.mkdirs())
      {
        throw new BuildException("Unable to create directory: " +
          directory.getAbsolutePath());
      }
    }
  }

  /**
   * Converts for example a.b.c to
   * rootDir/a/b/c.
   *
   * @param rootDir root of the dir (maybe relative or absolute)
   * @param str     string with "." chars (a JAVA package?)
   */
  private File convertJavaPath2File(File rootDir, String str)
  {
    // Each dot-separated token becomes one nested directory; a package string with no tokens
    // returns rootDir itself.
    File result = rootDir;
    StringTokenizer sTokenizer = new StringTokenizer(str, ".");
    while (sTokenizer.hasMoreTokens())
    {
      result = new File(result, sTokenizer.nextToken());
    }

    return result;
  }

  /**
   * Method that generates a test file.
   *
   * @param destDir destination folder where the test file is to be created
   * @param response Response to used to create the test file
   */
  private void generateTestFile(File destDir, OneWayMessage response)
  {
    destDir.mkdirs();
    // The name is the code followed by the version, e.g. code "AB12" and version "01" give
    // AB1201.txt.
    File testFile = new File(destDir, response.getCode() + response.getVersion()
        + ".txt");

    log("Test File: " + testFile, Project.MSG_INFO);
    
    try
    {
      String line_separator = System.getProperty("line.separator");

      // Writing the code on the file
      VariableSizeWriter writer = new VariableSizeWriter(new FileWriter(testFile), 1000);
      try
      {
      // Each value is written on its own line, terminated by the platform line separator.
      writer.writeString(response.getCode(), CODE_LENGTH);
      writer.writeString(line_separator, line_separator.length());
      
      // Writing the version on the file
      writer.writeNumeric(response.getVersion(), VERSION_LENGTH);
      writer.writeString(line_separator, line_separator.length());

      // Writing the data length on the file
      if (response.getGroupField() == null)
      {
        // Without a group, the data length is the 3-character response code plus the fields
        // length, e.g. 3 + 20 = 23.
        writer.writeNumeric(RESPONSE_CODE_LENGTH + response.getFieldsLength(),
            DATA_LENGTH_LENGTH);
      }
      else
      {
        // With a group, the data length adds the occurrence-count width, the optional flag and one
        // block, e.g. 3 + 20 + 2 + 1 + 8 = 34, which matches the single occurrence written below.
        int hasMoreEntriesSize = (response.getHasMoreEntriesFlag()) ? 1 : 0;
        writer.writeNumeric(RESPONSE_CODE_LENGTH + response.getFieldsLength() +
            String.valueOf(response.getGroupField().getMaxOccurs()).length() +
            hasMoreEntriesSize + response.getGroupField().getBlockLength(),
            DATA_LENGTH_LENGTH);
      }
      writer.writeString(line_separator, line_separator.length());
      
      // It must always be "000"
      writer.writeNumeric("0", RESPONSE_CODE_LENGTH);      
      writer.writeString(line_separator, line_separator.length());

      // Generating the response fields
      writeFields(writer, response.getFields());

      // Generating the group fields if they exist
      if (response.getGroupField() != null)
      {
        // The count "1" is written in as many digits as maxOccurs has, e.g. "01" for maxOccurs 10.
        writer.writeNumeric("1", String.valueOf(response.getGroupField().getMaxOccurs()).length());  
        writer.writeString(line_separator, line_separator.length());
        
        if (response.getGroupField().getHasMoreEntriesFlag())
        {
          // The flag is written as "N" for the single sample occurrence.
          writer.writeString("N", MORE_ENTRIES_FLAG_LENGTH);
          writer.writeString(line_separator, line_separator.length());
        }

        writeFields(writer, response.getGroupField().getFields());
      }
      }
      finally
      {
        writer.close();
      }
    }
    catch (IOException e)
    {
      System.out.println("Could not create test file: " + testFile + " (" +
          e + ")"); 
    }
  }

  /**
   * Method that generate the fields in the test files.
   * 
   * @param writer VariableSizeWriter used to write the fields
   * @param fields Collection containing all the fields
   * 
   * @throws java.io.IOException
   */
  private void writeFields(VariableSizeWriter writer, Collection fields) throws
      IOException
  {
    String line_separator = System.getProperty("line.separator");
    
    for (Iterator iterator = fields.iterator(); iterator.hasNext();)
    {
      Field field = (Field) iterator.next();

      // Generating the current field
      if (field.isNumeric() || field.isFloat())
      {
        writer.writeNumeric("0", field.getLength());
      }
      else if (field.isDate())
      {
        writer.writeDate(new DateTime(), field.getFormat());
      }
      else if (field.getValidator() == null)
      {
        writer.writeString(" ", field.getLength());
      }
      else
      {
        writer.writeString(field.getValidator().generateTestField(), field.getLength());
      }
      writer.writeString(line_separator, line_separator.length());
    }
  } 
}
