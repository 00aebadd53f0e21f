package pt.opensoft.ant;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FileSet;

import pt.opensoft.util.ListUtil;

/**
 * The FindDuplicateClassesTask is a task intended to find duplicate classes
 * of a set of JAR and ZIP files. It goes over all defined classes, and check for duplicates.
 * Classes whose names start with one of the excluded prefixes are skipped.
 */
public class FindDuplicateClassesTask extends MatchingTask
{
  /**
   * Holds every FileSet added through nested fileset elements, scanned in the order they were
   * added.
   */
  protected Vector filesets;
  private List exclude = null;
  private boolean failOnError = true;
  /**
   * Keyed by zip entry path such as "a/b/C.class" and shared across all filesets, so duplicates
   * are found between any two archives of one run.
   */
  private Map classesMap = null;

  public FindDuplicateClassesTask()
  {
    super();
    this.filesets = new Vector();
    this.classesMap = new HashMap();
  }

  public void addFileset(final FileSet set)
  {
    this.filesets.addElement(set);
  }

  /**
   * Set the exclude list
   * @param exclude Package name prefix
   */
  public void setExclude(final String exclude)
  {
    if (exclude != null)
      this.exclude = ListUtil.toList(exclude, ",");
  }

  /**
   * Define if the process is to fail on error
   * @param failOnError Boolean
   */
  public void setFailOnError(final boolean failOnError)
  {
    this.failOnError = failOnError;
  }

  /**
   * Validate the information received
   * @throws BuildException if an exception occurs
   */
  public void validate() throws BuildException
  {
    if (this.filesets.size() == 0)
    {
      throw (new BuildException("At least a fileset element is required!",
      this.location));
    }
  }


  /**
   * Execute the process
   * @throws BuildException on error
   */
  public void execute() throws BuildException
  {
    for (int i = 0; i < this.filesets.size(); i++)
    {
      FileSet fs = (FileSet) this.filesets.elementAt(i);
      DirectoryScanner ds = fs.getDirectoryScanner(this.project);
      String[] list = ds.getIncludedFiles();

      for (int j = 0; j < list.length; j++)
      {
        log("Processing " + list[j]);
        try
        {
          process(new File(ds.getBasedir(), list[j]));
        }
        catch (Exception e)
        {
          // Any other failure, including the size mismatch above, stops the whole run at the first
          // failing file.
          throw (new BuildException(e));
        }
      }
    }
  }

  /**
   * Process the ZIP (lib) file
   * @param lib Zip file
   */
  public void process(final File lib) throws Exception
  {
    try
    {
      ZipFile file = new ZipFile(lib);
      try
      {

      Enumeration en = file.entries();

      while (en.hasMoreElements())
      {
        ZipEntry entry = (ZipEntry) en.nextElement();

        if (!entry.getName().endsWith(".class")) continue;

        if (startsWith(this.exclude, entry.toString())) continue;

        // The first archive that defines a name owns the map entry; later archives are only
        // compared with it, so every report names that first archive.
        if (this.classesMap.get(entry.toString()) != null)
        {
          ClassInfo colision = (ClassInfo) this.classesMap.
          get(entry.toString());

          // Only the uncompressed sizes are compared, so copies of equal size with different bytes
          // still count as the same-size case and only warn.
          if (colision.classSize != entry.getSize())
          {
            if (failOnError)
            {
              throw (new BuildException("A classe " + entry.toString() +
              " está duplicada e tem tamanho diferente " +
              "[" + colision.jarName + "] [" + lib.getName() +
              "]"));
            }
            else
            {
              log(
              "***** ERRO ***** : A classe " +
          entry.toString() +
              " está duplicada e tem tamanho diferente " +
              "[" + colision.jarName + "] [" + lib.getName() +
              "]", Project.MSG_ERR);
              // Skips the equal-size warning below, so each mismatched duplicate is reported once.
              continue;
            }
          }

          log("AVISO: A classe " + entry.toString() + " está duplicada embora tenha tamanho igual " + "[" + colision.jarName + "] [" + lib.getName() + "]", Project.MSG_WARN);
        }
        else
        {
          this.classesMap.put(entry.toString(), new ClassInfo(lib.getName(),
          entry.getSize()));
        }
      }
      }
      finally
      {
        file.close();
      }
    }
    catch (IOException e)
    {
      // An unreadable or non-zip file is logged and skipped, even when failOnError is true.
      log("Error processing " + lib.getName() + ". Not a jar?",
      Project.MSG_ERR);
      e.printStackTrace();
    }
  }

  /**
   * Check if the className starts with one of the entries in the list. Dots in the entries are treated as '/'.
   * @param classNames List
   * @param className String
   * @return boolean
   */
  private boolean startsWith(final List classNames, final String className)
  {
    if (classNames == null)
    {
      return (false);
    }

    Iterator iterator = classNames.iterator();

    while (iterator.hasNext())
    {
      String classNameInList = (String) iterator.next();

      // This is a plain prefix match: "com.foo" also excludes "com/foobar/X.class".
      if (className.startsWith(classNameInList.replace('.', '/')))
      {
        return (true);
      }
    }

    return (false);
  }

  /**
   * Used to store information
   */
  static class ClassInfo
  {
    public String jarName = null;
    public long classSize = 0;

    public ClassInfo(final String jarName, final long classSize)
    {
      this.jarName = jarName;
      this.classSize = classSize;
    }
  }
}
