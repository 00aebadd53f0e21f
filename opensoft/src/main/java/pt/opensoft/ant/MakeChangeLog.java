package pt.opensoft.ant;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import pt.opensoft.text.Regex;
import pt.opensoft.util.DateTime;

/**
 * Generates a change log based on a textual file being the last lines of the file structured in the following style:
 *
 * <pre>
 * [Versão 7.1.3 (2007-01-19)] Nome da versão
 *
 * Tópicos avulsos de mudança ou descrição da versão. Podem usar
 * várias linhas.
 * Mas podem também assinalar mudanças, apenas em parte do texto, para
 * assinalar pelo fornecedor (ou utilizar #GEEK: para o assinalar são
 * parte do ficheiro gerado pelo processo para não assinalar na lista
 * de erros ou alteração mas fazer parte da documentação da versão caso
 * seja considerado um patch ...
 *
 * #GEEK: Se estou a chamar a classe incorrecta vai dar problemas!
 *
 * Podem-se também fazer listas...
 * - Item da lista 1
 * - item da lista 2
 * </pre>
 */
public class MakeChangeLog
  extends Task
{
  /**
   * Matches heading lines made of a three-part version and a yyyy-mm-dd date in parentheses,
   * followed by any name.
   */
  private static final String VERSION_PATTERN = "\\[ *Versão [0-9]*\\.[0-9]*\\.[0-9]* \\([0-9][0-9][0-9][0-9]-[0-9][0-9]-[0-9][0-9]\\)\\ *].*";
  private static final String TECNICAL_PATTERN = "#GEEK:.*";

  private String inputFilePath = null;
  private String outputFilePath = null;
  private String lastVersion = null;
  private String currentVersion = null;

  public MakeChangeLog()
  {
    super();
  }

  public void setInputFilePath(String filePath)
  {
    this.inputFilePath = filePath;
  }

  public void setOutputFilePath(String filePath)
  {
    this.outputFilePath = filePath;
  }

  public void setLastVersion(String lastVersion)
  {
    this.lastVersion = lastVersion;
  }

  public void setCurrentVersion(String currentVersion)
  {
    this.currentVersion = currentVersion;
  }

  public void execute() throws BuildException
  {
    if (inputFilePath == null)
    {
      throw new BuildException("MUST DEFINE 'inputFilePath' ATTRIBUTE");
    }
    if (outputFilePath == null)
    {
      throw new BuildException("MUST DEFINE 'outputFilePath' ATTRIBUTE");
    }
    if (lastVersion == null)
    {
      throw new BuildException("MUST DEFINE 'lastVersion' ATTRIBUTE");
    }
    if (currentVersion == null)
    {
      throw new BuildException("MUST DEFINE 'currentVersion' ATTRIBUTE");
    }

    try
    {
      DateTime now = new DateTime();
      Regex version = new Regex(VERSION_PATTERN);
      Regex geek = new Regex(TECNICAL_PATTERN);

      // Both files use ISO-8859-1, so the accented heading text and the patterns match byte for
      // byte.
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFilePath), "ISO-8859-1"));
      PrintStream writer = new PrintStream(new FileOutputStream(outputFilePath), false, "ISO-8859-1");

      // Escrever para o novo ficheiro o número de versão
      writer.println("[Versão " + currentVersion + " (" + now.formatDate() + ")]");
      writer.println();

      // Auto-Include if it's the same version!
      boolean fullFile = lastVersion.equals(currentVersion);

      // Ir ao ficheiro de input, ignorar a informação de geek e escrever tudo no ficheiro de saída.
      String line = reader.readLine();
      while (line != null)
      {
        // Stop ONLY when we are with the last version and it's different than the current version
        if (!fullFile && version.matches(line) && line.indexOf(lastVersion) != -1)
        {
          break;
        }

        // If it's not a version nor a GEEK information, add to file
        if (!(version.matches(line) || geek.matches(line)))
        {
          writer.println(line);
        }

        line = reader.readLine();
      }

      reader.close();
      // The writer has no autoflush, so the explicit flush pushes out any buffered text before
      // closing.
      writer.flush();
      writer.close();
    }
    catch (FileNotFoundException e)
    {
      throw new BuildException(e);
    }
    catch (IOException e)
    {
      throw new BuildException(e);
    }
  }
}
