package pt.opensoft.ant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Increments a version number, where the global version format is: i1.i2.i3.... The separator can be customized as well as the maximum
 * of a single version before reset. For instance, 1.2.9 is reset to 1.3.0 with a maximum of 9.
 */
public class IncVersion extends Task
{
  private String separator = ".";
  private int supersticious = -1;
  private int max = 9;
  private File file;

  public IncVersion()
  {
  }

  public IncVersion(final int supersticious)
  {
    setSupersticious(supersticious);
  }

  public void setFile(File theFile)
  {
    this.file = theFile;
  }

  public void setMax(int max)
  {
    this.max = max;
  }

  public void setSupersticious(int supersticious)
  {
    this.supersticious = supersticious;
  }

  public void setSeparator(String separator)
  {
    this.separator = separator;
  }

  public void execute() throws BuildException
  {

    if (file == null)
    {
      String version = getProject().getProperty("version");
      if (version == null)
      {
        throw new BuildException(
            "A version property or a file attribute is required!");
      }
      getProject().setProperty("version", increment(version));
    }
    else
    {
      try
      {
        String newVersion = incFile(file);
        getProject().setProperty("version", newVersion);
      }
      catch (IOException e)
      {
        throw new BuildException(e);
      }

    }
  }

  /**
   * Increment the version on a <b>.properties</b> file. The file must define a version property.
   *
   * @param fileName File
   * @return String
   * @throws IOException if an I/O error occurs
   */
  public String incFile(File fileName) throws IOException
  {
    Properties props = new Properties();
    String incLine;

    FileInputStream fin = new FileInputStream(fileName);
    try
    {
      props.load(fin);
      String line = props.getProperty("version");
      if (line == null)
      {
        throw new BuildException(
            "The file must have a version property!");
      }
      incLine = increment(line);
      props.setProperty("version", incLine);
    }
    finally
    {
      fin.close();
    }

    // The file is rewritten only after the read stream is closed. Properties.store adds a
    // "Version" comment and a timestamp line and does not keep the original order or comments.
    FileOutputStream fos = new FileOutputStream(fileName);
    try
    {
      props.store(fos, "Version");
    }
    finally
    {
      fos.close();
    }
    return incLine;
  }

  /**
   * Increments a version
   * @param oldVersion String Old Version number
   * @return String with the new version
   */
  public String increment(String oldVersion)
  {
    oldVersion = oldVersion.trim();
    // Blank input is returned as an empty string unchanged.
    if (oldVersion.length() == 0)
      return oldVersion;

    // Look for the last separator
    int offsetToSeparator = oldVersion.lastIndexOf(separator);

    // Split the value in 3 parts (<headRevision>, <separator>, <currentRevision>)
    String head = oldVersion.substring(0, Math.max(offsetToSeparator, 0));
    // Skipping one character past the match assumes a single-character separator.
    String tail = oldVersion.substring(offsetToSeparator + 1);

    // Convert the <currentRevision> to integer
    int value = Integer.parseInt(tail);

    // Check if the value is greater than the maximum value allowed and at last try to find a separator
    if ( (offsetToSeparator != -1) && (value >= max))
    {
      // With max 9, "1.2.9" becomes increment("1.2") + ".0" = "1.3.0". The leftmost part has no
      // separator and is never reset: "9.9" becomes "10.0".
      return (increment(head) + separator + "0");
    }

    // Increment the value
    value++;

    // If we hit the supersticious number, skip it
    if ( (supersticious != -1) && (value == supersticious))
      value++;

    // Convert to String and append it to the head
    if (offsetToSeparator == -1)
    {
      return (String.valueOf(value));
    }
    else
    {
      String guessedVersion = head + separator + String.valueOf(value);
      return (guessedVersion);
    }
  }

}
