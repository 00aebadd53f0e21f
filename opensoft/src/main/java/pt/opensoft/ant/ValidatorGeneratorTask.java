/*
 * Generates a validator source file for each Java source selected under srcDir by the task's
 * include and exclude patterns. execute scans srcDir and calls process per file; the first failure
 * stops the build wrapped in a BuildException. process parses the file with QDox, renders
 * validator.vsl with the first class found and writes the result into that class's package
 * directory.
 */
package pt.opensoft.ant;

import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaSource;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;

import pt.opensoft.text.VelocityRenderer;

/**
 * Process the infomation and creates a validator
 * for the first class of each included source file
 */
public class ValidatorGeneratorTask extends MatchingTask
{
  private File srcDir = null;

  /**
   * Set the source directory for the input files
   * @param srcDir File
   */
  public void setSrcDir(File srcDir)
  {
    this.srcDir = srcDir;
  }

  public void execute() throws BuildException
  {
    DirectoryScanner scanner = getDirectoryScanner(srcDir);
    String [] list = scanner.getIncludedFiles();

    for (int i = 0; i < list.length; i++)
    {
      System.out.println("file = " + list[i]);
      try
      {
        process(srcDir + "/" + list[i]);
      }
      catch (Exception e)
      {
        throw(new BuildException(e));
      }
    }
  }

  /**
   * Process the file
   * @param pathToSrcFile String
   */
  public void process(String pathToSrcFile) throws Exception
  {
    JavaDocBuilder builder = new JavaDocBuilder();
    builder.addSource(new FileReader(pathToSrcFile));
    // Only one source is added, so index 0 is this file, and its first declared class is the one
    // used.
    JavaSource source      = builder.getSources()[0];
    JavaClass clazz     = source.getClasses()[0];
    log("Generating validator for " + clazz.getFullyQualifiedName());

    // The shared engine is reset and re-initialized for every file with no template directory, so
    // validator.vsl comes from the listed loaders.
    VelocityRenderer.resetVelocityEngine();
    VelocityRenderer.initVelocityEngine(null, "file, classpath");
    VelocityRenderer renderer = new VelocityRenderer("validator.vsl");
    renderer.addToContext("class", clazz);
    // For class 'Order' in package 'a.b', output goes to srcDir/a/b/OrderValidator.java, replacing
    // any existing file there.
    String fileName = srcDir + "/" + clazz.getPackage().replace('.', '/') + "/" + clazz.getName() + "Validator.java";

    FileWriter writer = new FileWriter(fileName);
    try
    {
      renderer.renderToWriter(writer);
    }
    finally
    {
      writer.close();
    }
  }
}
