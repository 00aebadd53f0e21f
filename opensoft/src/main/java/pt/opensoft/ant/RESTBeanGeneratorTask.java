/*
 * Turns each complexType element of an XML descriptor into a Java source file by rendering a
 * Velocity template. execute checks the descriptorFile, beanPackage and srcDir attributes, then
 * resolves and creates the package directory that process and renderBean write into, so process
 * relies on execute having set packageDir first. process parses the descriptor with JDOM and hands
 * each type element to renderBean, which fills a renderer context through initContext and writes
 * the output. The inner Util object is placed in that context so the template can call its
 * name-casing and schema-to-Java type helpers.
 */
package pt.opensoft.ant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.velocity.anakia.AnakiaJDOMFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXParseException;

import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

/**
 * Generates bean classes from the complexType elements of
 * a descriptor file being the entry point for the generator
 *
 * Similar to xmlbeans
 */
public class RESTBeanGeneratorTask extends Task
{
    /**
     * Template name resolved by the engine the constructor configures; renderBean builds one
     * renderer per generated bean from it.
     */
    private static final String BEAN_TEMPLATE = "xmlBean.vsl";

    private File descriptorFile;
    /**
     * Derived in execute from srcDir plus beanPackage with dots turned into slashes; not an Ant
     * attribute, and null until execute runs.
     */
    private File packageDir;
    private String beanPackage;
    private File srcDir;

    private SAXBuilder builder = new SAXBuilder();

    /**
     * Constructor
     */
    public RESTBeanGeneratorTask() throws Exception
    {
        builder.setFactory(new AnakiaJDOMFactory());
        // The renderer engine is reset and re-initialized through static calls, so its template
        // directory and the loader list 'file, classpath' are set when the task is constructed and
        // are shared with other VelocityRenderer users, such as ValidatorGeneratorTask, which
        // resets it again.
        VelocityRenderer.resetVelocityEngine();
        VelocityRenderer.initVelocityEngine(new File("c:\\projects\\opensoft\\templates\\"),"file, classpath");
    }


    /**
     * @return descriptorFile
     */
    public File getDescriptorFile()
    {
        return descriptorFile;
    }


    /**
     * @param descriptorFile descriptorFile
     */
    public void setDescriptorFile(File descriptorFile)
    {
        this.descriptorFile = descriptorFile;
    }


    /**
     * @return beanPackage
     */
    public String getBeanPackage()
    {
        return beanPackage;
    }

    /**
     * @param beanPackage beanPackage
     */
    public void setBeanPackage(String beanPackage)
    {
        this.beanPackage = beanPackage;
    }


    /**
     * @return srcDir
     */
    public File getSrcDir()
    {
        return srcDir;
    }

    /**
     * @param srcDir srcDir
     */
    public void setSrcDir(File srcDir)
    {
        this.srcDir = srcDir;
    }

   /**
    * {@inheritDoc}
    */
    public void execute() throws BuildException
    {
        // check mandatory fields
        if(descriptorFile == null)
        {
            throw new BuildException("Attribute descriptorFile is mandatory.");
        }
        if(beanPackage == null)
        {
            throw new BuildException("Attribute beanPackage is mandatory.");
        }
        else if(!Pattern.matches("[A-Za-z\\.]+", beanPackage))
        {
            // Only letters and dots are accepted, so 'pt.opensoft.beans' passes while 'beans2' or
            // 'my_pkg' is rejected before any directory is touched.
            throw new BuildException("Attribute beanPackage is invalid.");
        }
        if(srcDir == null)
        {
            throw new BuildException("Attribute srcDir is mandatory.");
        }
        // For srcDir 'src' and beanPackage 'a.b', output goes to 'src/a/b'; this must be set
        // before process runs, since every destination file is built under it.
        packageDir = new File(srcDir, beanPackage.replace('.','/'));
        // An existing plain file at that path stops the task; a missing directory is created with
        // all its parents, and a failed creation also stops the task.
        if(packageDir.exists() && !packageDir.isDirectory())
        {
            throw new BuildException("beanPackage points to a path that does not resolve to a directory.");
        }
        else if(!packageDir.exists())
        {
          if(!packageDir.mkdirs())
          {
            throw new BuildException("Directory " + packageDir.getAbsolutePath() + " could not be created.");
          }
        }
        log("Starting...");

        // invoke generation logic
        {
            process();
        }
        // Written only after process returns, so this message appears once every bean has been
        // rendered.
        log("Generating beans to " + srcDir.getAbsolutePath() + "/" + beanPackage.replace('.','/') + "/");
    }

    /**
      * Invokes the process used in generation.
      */
    private void process() throws BuildException
    {
        try
        {
            log("Reading " + descriptorFile);
            // Malformed XML surfaces as a JDOMException handled below; a missing or unreadable
            // file falls through to the generic Exception handler.
            Document document = builder.build(descriptorFile);
            Element root = document.getRootElement();

            // complexType children are looked up first with no namespace, then in the root's own
            // namespace, so types placed in the root's namespace are found too.
            List types = root.getChildren("complexType");
            if(types.isEmpty())
            {
                types = root.getChildren("complexType", root.getNamespace());
            }
            if(types.isEmpty())
            {
                // BuildException is itself an Exception, so this is caught by the generic handler
                // below and rethrown inside the 'Generation failed with exception' message.
                throw new BuildException("No Types where found in the file.");
            }
            Iterator i = types.iterator();
            while(i.hasNext())
            {
                Element typeElem = (Element)i.next();

                // Each type needs a name attribute: 'Order' gives 'Order.java' in packageDir,
                // overwriting any existing file; a missing name raises a NullPointerException that
                // the generic handler turns into a build failure.
                File destFile = new File(packageDir,
                    typeElem.getAttributeValue("name").concat(".java"));
                renderBean(typeElem, destFile);
            }
        }
        catch (JDOMException e)
        {
            // For XML syntax errors the wrapped SAXParseException is printed to standard output
            // with its line and column; other causes get a stack trace, and every case ends the
            // build.
            if(e.getCause()!=null)
            {
                Throwable rootCause = e.getCause();
                if(rootCause instanceof SAXParseException)
                {
                    System.out.println("");
                    System.out.println("Error: "+rootCause.getMessage());
                    System.out.println("       Line: "+((SAXParseException)rootCause).getLineNumber()+" Column: "+((SAXParseException)rootCause).getColumnNumber());
                    System.out.println("");
                }
                else
                {
                    rootCause.printStackTrace();
                }
            }
            else
            {
                e.printStackTrace();
            }
            throw new BuildException("Generation failed.");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new BuildException("Generation failed with exception " + e.getClass() + ": " + e.getLocalizedMessage() + ".");
        }

    }

    private void renderBean(Element root, File destFile) throws Exception
    {
        VelocityRenderer renderer = new VelocityRenderer(BEAN_TEMPLATE);
        initContext(renderer, root);

        try
        {
            // The writer is closed in the finally block even when rendering fails; a
            // FileNotFoundException is logged at error level before being rethrown, and process
            // wraps it like any other exception.
            FileWriter writer = new FileWriter(destFile);
            try
            {
                renderer.renderToWriter(writer);
                writer.flush();
            } finally
            {
                writer.close();
            }
            log("Done: " + destFile);
        } catch (FileNotFoundException fnfe)
        {
            log(fnfe.getMessage(), Project.MSG_ERR);
            throw fnfe;
        }
    }

    /**
     * Values the template can reference: the type element itself, its name as className, the
     * target package, the current DateTime and a Util instance.
     */
    private void initContext(VelocityRenderer renderer, Element root)
    {
        renderer.addToContext("root", root);
        renderer.addToContext("className", root.getAttributeValue("name"));
        renderer.addToContext("package", beanPackage);
        renderer.addToContext("now", new DateTime());
        renderer.addToContext("util", new Util());
    }


    /**
     * Non-static inner class, so each instance belongs to the task that created it in initContext.
     */
    public class Util
    {
        protected Util() { }

        /**
         * Upper-cases only the first character, e.g. 'orderId' becomes 'OrderId'; an empty string
         * throws StringIndexOutOfBoundsException from charAt.
         */
        public String firstToUp(String str)
        {
          return new StringBuffer().append("").append(str.charAt(0)).toString().toUpperCase() + str.substring(1);
        }

        public String allToUp(String str)
        {
          return str.toUpperCase();
        }

        /**
         * 'OrderId' becomes 'orderId'; the same non-empty requirement applies.
         */
        public String firstToLow(String str)
        {
          return new StringBuffer().append("").append(str.charAt(0)).toString().toLowerCase() + str.substring(1);
        }

        /**
         * Any prefix up to the last colon is dropped first, so 'xs:decimal' becomes 'decimal' and
         * then 'float'; integer variants map to 'int' and Java primitive names pass through. Other
         * names are treated as generated beans: 'Address' with package 'a.b' gives 'a.b.Address',
         * and with an empty package just 'Address'. A null type returns null.
         */
        public String getType(String xsType, String packageName)
        {
          if (xsType == null)
          {
            return null;
          }
          if (xsType.indexOf(':') != -1)
          {
            xsType = xsType.substring(xsType.lastIndexOf(':') + 1);
          }
          if (xsType.equals("date"))
          {
            return "pt.opensoft.util.Date";
          }
          if (xsType.equals("dateTime"))
          {
            return "pt.opensoft.util.DateTime";
          }
          if (xsType.equals("decimal"))
          {
            return "float";
          }
          if (xsType.equals("integer"))
          {
            return "int";
          }
          if (xsType.equals("negativeInteger"))
          {
            return "int";
          }
          if (xsType.equals("nonNegativeInteger"))
          {
            return "int";
          }
          if (xsType.equals("nonPositiveInteger"))
          {
            return "int";
          }
          if (xsType.equals("normalizedString"))
          {
            return "java.lang.String";
          }
          if (xsType.equals("positiveInteger"))
          {
            return "int";
          }
          if (xsType.equals("string"))
          {
            return "java.lang.String";
          }
          if ((xsType.equals("byte")) || (xsType.equals("char")) || (xsType.equals("short")) || (xsType.equals("int")) || (xsType.equals("long")) || (xsType.equals("float")) || (xsType.equals("double")) || (xsType.equals("boolean")))
          {
            return xsType;
          }
          return (StringUtil.isEmpty(packageName)) ? xsType : new StringBuffer().append(packageName).append(".").append(xsType).toString();
        }

        /**
         * Builds Java source text converting the expression xsValue, e.g. ('s', 'xs:int') gives
         * 'Integer.parseInt(s)'. String types return the expression unchanged, char takes its
         * first character, and unknown names return null. Unlike getType there is no null check,
         * so xsType must not be null.
         */
        public String parseType(String xsValue, String xsType)
        {
          if (xsType.indexOf(':') != -1)
          {
            xsType = xsType.substring(xsType.lastIndexOf(':') + 1);
          }
          if (xsType.equals("date"))
          {
            return new StringBuffer().append("new pt.opensoft.util.Date(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("dateTime"))
          {
            return new StringBuffer().append("new pt.opensoft.util.DateTime(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("decimal"))
          {
            return new StringBuffer().append("Float.parseFloat(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("integer"))
          {
            return new StringBuffer().append("Integer.parseInt(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("negativeInteger"))
          {
            return new StringBuffer().append("Integer.parseInt(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("nonNegativeInteger"))
          {
            return new StringBuffer().append("Integer.parseInt(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("nonPositiveInteger"))
          {
            return new StringBuffer().append("Integer.parseInt(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("normalizedString"))
          {
            return xsValue;
          }
          if (xsType.equals("positiveInteger"))
          {
            return new StringBuffer().append("Integer.parseInt(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("string"))
          {
            return xsValue;
          }
          if (xsType.equals("byte"))
          {
            return new StringBuffer().append("Byte.parseByte(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("char"))
          {
            return new StringBuffer().append("String.valueOf(").append(xsValue).append(")").append(".charAt(0)").toString();
          }
          if (xsType.equals("short"))
          {
            return new StringBuffer().append("Short.parseShort(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("int"))
          {
            return new StringBuffer().append("Integer.parseInt(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("long"))
          {
            return new StringBuffer().append("Long.parseLong(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("float"))
          {
            return new StringBuffer().append("Float.parseFloat(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("double"))
          {
            return new StringBuffer().append("Double.parseDouble(").append(xsValue).append(")").toString();
          }
          if (xsType.equals("boolean"))
          {
            return new StringBuffer().append("Boolean.valueOf(").append(xsValue).append(")").toString();
          }
          return null;
        }
    }
}
