/*
 * Ant task that turns XML stored-procedure descriptors into Java source files. execute resolves
 * the input, which is either one file or the files a DirectoryScanner selects under a directory.
 * It then builds one StoredProcedureGeneratorUtil from the server name and the types file and
 * calls process for each descriptor. process parses the XML with the shared SAXBuilder, wraps the
 * root element in a StoredProcedure, derives the output path from its package and class name, and
 * has renderClass fill the storedProcedureClass.vm Velocity template through initContext. The
 * attribute setters must run before execute, because generatorUtil is only created there.
 */
package pt.opensoft.dmo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.velocity.anakia.AnakiaJDOMFactory;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXParseException;

import pt.opensoft.dbaccess.ParseDDL;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

public class StoredProcedureGenerator extends MatchingTask
{

    private File generateOutputDirectory = null;
    private File descriptorInput = null;
    private String server = null;
    private String typesFile = null;

    private static final String GENERATED_FILE_EXTENSION =  ".java";

    private static final String STOREDPROCEDURE_CLASS_TEMPLATE  = "storedProcedureClass.vm";

    /**
     * Built once in the constructor and reused for every descriptor, so the entity settings below
     * apply to all parsing done by this task.
     */
    private SAXBuilder saxbuilder;
    /**
     * Created at the start of each execute run; process, renderClass and initContext all read it,
     * so none of them can work before execute has set it.
     */
    private StoredProcedureGeneratorUtil generatorUtil;


    public StoredProcedureGenerator() throws Exception
    {
        super();

        this.saxbuilder = new SAXBuilder();
        this.saxbuilder.setFactory(new AnakiaJDOMFactory());
        // external entities are not resolved in the descriptors
        this.saxbuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        this.saxbuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // Velocity is initialised here once per task instance, before any VelocityRenderer is
        // built in renderClass.
        VelocityRenderer.initVelocityEngine(null, "file, classpath");
    }


    /**
     * Main Method. Processes the descriptor file, or every descriptor found in the descriptor directory.
     */
    public void execute() throws BuildException
    {
        if(this.descriptorInput == null)
        {
            // With no input set, the project base directory is used, which sends execution into
            // the directory branch below.
            this.setDescriptorInput(project.resolveFile("."));
        }
        if (generateOutputDirectory == null)
            throw new BuildException ("Directoria de output necessita de ser definida");
        // ParseDDL.readTypes loads the type table from typesFile; the util keeps it together with
        // server so getJDBCType can map database types while the template renders.
        generatorUtil = new StoredProcedureGeneratorUtil(server, ParseDDL.readTypes(typesFile));
        log("Transforming into: " + generateOutputDirectory.getAbsolutePath(), Project.MSG_INFO);

        if (this.descriptorInput.isFile())
        {
            process(descriptorInput,  generateOutputDirectory);
        }
        else if(this.descriptorInput.isDirectory())
        {
            // The MatchingTask include and exclude patterns decide which files are returned, as
            // paths relative to descriptorInput; process(File, String, File) joins each path back
            // onto that directory.
            DirectoryScanner directoryScanner = getDirectoryScanner(descriptorInput);
            String[] list = directoryScanner.getIncludedFiles();
            for (int i = 0; i < list.length; i++)
                process(descriptorInput,  list[i], generateOutputDirectory);
        }
        else
        {
            System.err.println(descriptorInput.toString());
            // Anything that is neither an existing file nor a directory, such as a missing path,
            // ends the build here.
            throw new BuildException("Input is not neither a directory or a file");
        }
    }

    /**
     * Sets the descriptor input. Can be the filename or the directory where the descriptors are located.
     * If null, then use the base directory
     * @param descriptorInput
     */
    public void setDescriptorInput(File descriptorInput)
    {
        this.descriptorInput = descriptorInput;
    }

    /**
     * Sets the location of output classes.
     * @param generateOutputDirectory location of output classes root.
     */
    public void setGenerateOutputDirectory(File generateOutputDirectory)
    {
        this.generateOutputDirectory = generateOutputDirectory;
    }

    /**
     * Sets the server getting processed (Ex: oracle)
     *
     * @param server
     * @see pt.opensoft.dbaccess.ParseDDL
     */
    public void setServer(String server)
    {
        // Null or empty values are rejected as soon as the attribute is set, so a misconfigured
        // task fails before execute runs.
        if (StringUtil.isEmpty(server))
            throw new NullPointerException("Definição server não está definida (Ex: oracle)");
        this.server = server;
    }

    /**
     * Sets the types properties file
     * @param typesFile file with the data base type definitions
     */
    public void setTypesFile(String typesFile)
    {
        if (StringUtil.isEmpty(typesFile))
            throw new NullPointerException("Definição do ficheiro de types de bd não está definida (Ex: build\types.prp)");
        this.typesFile = typesFile;
    }

    private void process(File in, String stringFile, File out)
    {
        File inFile = new File(in, stringFile);
        process(inFile, out);
    }

    /**
     * Errors for one descriptor are printed and not rethrown, so in directory mode the remaining
     * descriptors are still processed.
     */
    private void process(File inputFile,  File out) throws BuildException
    {
        try
        {
            log("Input File:  " + inputFile.getName(), Project.MSG_INFO);

            Document doc = saxbuilder.build(inputFile);
            if(doc == null || doc.getRootElement() == null)
                throw new NullPointerException("Root Element esta vazio! XML com formato inválido.");

            StoredProcedure storedProcedure = new StoredProcedure(doc.getRootElement());

            // The class name has its first letter upper-cased, so "myProc" becomes "MyProc" and is
            // written to MyProc.java.
            String outputClassName  = generatorUtil.firstToUp(storedProcedure.getClassName());

            // The package becomes nested directories under out, so "pt.opensoft.sp" gives
            // out/pt/opensoft/sp.
            File destinationDirectory = generatorUtil.convertJavaPath2File(out, storedProcedure.getClassPackage());
            destinationDirectory.mkdirs();

            File outputFile = new File(destinationDirectory, outputClassName + GENERATED_FILE_EXTENSION);
            ensureDirectoryTree(outputFile);
            renderClass(storedProcedure, STOREDPROCEDURE_CLASS_TEMPLATE, outputFile);
        }
        catch (JDOMException e)
        {
            // XML syntax errors arrive as a JDOMException wrapping a SAXParseException; only in
            // that case are the message, line and column printed instead of a stack trace.
            if(e.getCause() != null)
            {
                Throwable t = e.getCause();
                if(t instanceof SAXParseException)
                {
                    System.out.println(""); // Adding blank line for formating of errors
                    System.out.println("Error: " + t.getMessage() );
                    System.out.println("       Line: " + ((SAXParseException)t).getLineNumber() + " Column: " + ((SAXParseException)t).getColumnNumber() );
                    System.out.println(""); // Adding blank line for formating of errors
                }
                else
                {
                    t.printStackTrace();
                }
            }
            else
            {
                e.printStackTrace();
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }

    private void renderClass(StoredProcedure storedProcedure, String template, File outputFile) throws Exception
    {
        VelocityRenderer renderer   = new VelocityRenderer (template);
        initContext(renderer, storedProcedure);

        // The finally block closes the writer even when rendering throws; the exception still
        // propagates to the catch blocks in process.
        FileWriter writer               = new FileWriter(outputFile);
        try
        {
            renderer.renderToWriter(writer);
            writer.flush();
        }
        finally
        {
            writer.close();
        }

        log("Output: " + outputFile, Project.MSG_INFO);

    }

    private void initContext(VelocityRenderer renderer, StoredProcedure mobj)
    {
        // These three names are what the template reads: the parsed descriptor, the generation
        // time, and the helper for type mapping and comment formatting.
        renderer.addToContext ("metadata", mobj);
        renderer.addToContext ("date", new DateTime());
        renderer.addToContext ("util", generatorUtil);
    }

    private void ensureDirectoryTree(File targetFile) throws IOException
    {
        // Works on the parent of the target file and throws IOException when that directory is
        // absent and mkdirs fails.
        File directory = new File(targetFile.getParent ());
        if (!directory.exists () && !directory.mkdirs ())
            throw new IOException ("Unable to create directory: " + directory.getAbsolutePath ());
    }

}
