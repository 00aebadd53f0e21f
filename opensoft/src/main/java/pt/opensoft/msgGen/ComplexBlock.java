package pt.opensoft.msgGen;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Class representing one complex block described in the specification.
 * This complex block contains complex fields as well as collections of column names,
 * and optionally a line identified by its quadro and impresso.
 */
public class ComplexBlock extends Block {

    /** Contains all collections that EXISTs in this block. */
    protected Collection _columnNames;
 
    /**
     * Quadro of the line, taken from the line element.
     */    
    protected String _quadro;
    
    /**
     * Impresso of the line, taken from the line element.
     */
    protected String _impresso;

    /** Complex block name. */
    protected String _name;

    /**
     * Velocity template that produces the code putting a line into the declaration,
     * using the impresso and quadro of this block.
     */
    private static final String VTL_STRING_PUT_LINHA = "declaracao.put(\"" +
            "$impresso\"," +
            "\"$quadro\"," +
            "nomeColunas," +
            "line);";




    /**
     * Builds an instance of this class with the fields information contained in the specified root element.
     *
     * @param root Element containing the fields information.
     * @param className Name to apply to this class.
     * @throws org.jdom.DataConversionException If elements could not be converted to their correspondent field data type.
     */
    public ComplexBlock(Element root, String className) throws DataConversionException {
        // The super constructor calls the overridden parseFields. So _fields holds ComplexField
        // objects, which getFieldsList and hasStructure cast to.
        super(root, className);
        
        String name = root.getAttributeValue("name");
        if (name != null) {
            // Left null when the name attribute is missing.
            _name = (name);
        }

        _columnNames = parseColumnNames(root);
        
        // Attributes used to generate the code that writes the line.
        if (root.getChild("line") != null){
            _quadro = root.getChild("line").getAttributeValue("quadro");
            _impresso = root.getChild("line").getAttributeValue("impresso");
        }
    }



    /**
     * Parses the column names collections of this block, by fetching information from the specified root element.
     * @param root Element containing this block fields information.
     * @return Collection of <code>ColumnNames</code>.
     * @throws org.jdom.DataConversionException If elements could not be converted to their correspondent field data type.
     */
    protected Collection parseColumnNames(Element root) throws DataConversionException {
        Collection result = new ArrayList();

        // Each columnNames child becomes one ColumnNames. A child without items fails in that
        // constructor.
        Collection xmlFields = root.getChildren("columnNames");
        Iterator iterator = xmlFields.iterator();
        while (iterator.hasNext()) {
            Element xmlField = (Element) iterator.next();
            result.add(new ColumnNames(xmlField));
        }
        return result;
    }



    /**
     * Parses the complex fields of this block, by fetching information from the specified root element.
     * @param root Element containing this block fields information.
     * @return Collection of <code>ComplexField</code>s.
     * @throws org.jdom.DataConversionException If elements could not be converted to their correspondent field data type.
     */
    protected Collection parseFields(Element root) throws DataConversionException {
        // Runs from the Block constructor before this class's fields are assigned, so it must not
        // use them.
        Collection result = new ArrayList();

        Collection xmlFields = root.getChildren("field");
        Iterator iterator = xmlFields.iterator();
        while (iterator.hasNext()) {
            Element xmlField = (Element) iterator.next();
            result.add(new ComplexField(xmlField));
        }
        return result;
    }

    /**
     * @return List of this block field names, separated by comma.
     */
    public String getFieldsList() {
        StringBuffer result = new StringBuffer();
        Util util = new Util();

        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            ComplexField field = (ComplexField) iterator.next();
            // Constants and fields named exactly "filler" are left out. The type comes from
            // getObjectType, e.g. "Integer a, String b".
            if (field.getConstantValue() == null && !field.getName().toString().equals("filler")) {
                result.append(field.getObjectType()).append(" ");
                result.append(util.firstToLow(field.getName()));
                result.append(", ");
            }
        }
        String resultStr = result.toString();
        if (!resultStr.equals("")) {
            resultStr = resultStr.substring(0, resultStr.length() - 2);
        }
        return resultStr;
    }



    /**
     * @return List of this block ColumnNames names, separated by comma.
     */
    public String getColumnNamesList() {
        StringBuffer result = new StringBuffer();
        Util util = new Util();

        Iterator iterator = _columnNames.iterator();
        while (iterator.hasNext()) {
            ColumnNames columnNames = (ColumnNames) iterator.next();
            // Every collection is declared as ArrayList, whatever its contents.
            result.append("ArrayList").append(" ");
            result.append(util.firstToLow(columnNames.getName()));
            result.append(", ");
        }
        String resultStr = result.toString();
        if (!resultStr.equals("")) {
            resultStr = resultStr.substring(0, resultStr.length() - 2);
        }
        return resultStr;
    }



    /**
     * @return All collections objects that EXISTs in this complex block.
     */
    public Collection getColumnNames() {
        return _columnNames;
    }

    /**
     * @return <code>true</code> if any ComplexField from this block has to read a Structure;
     *     <code>false</code> otherwise.
     */
    public boolean hasStructure() {
        boolean result = false;

        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            ComplexField field = (ComplexField) iterator.next();
            // Every field is visited. The result is true when at least one has hasStructure set to
            // "true".
            result = field.hasStructureManager() || result;
        }
        return result;
    }

    public boolean hasLine(){
        // Only quadro is checked, so impresso may still be null.
        return (_quadro != null); 
    }
    
    public String getCodeImpl() throws Exception{
    	
    	Context context = new VelocityContext();
    	context.put("quadro", _quadro);
    	
    	context.put("impresso", _impresso);
    	
    	StringWriter writer = new StringWriter();

    	 try {
             // Velocity.init runs on every call, before evaluation.
             Velocity.init();
             // With impresso X and quadro Y, the output is
             // declaracao.put("X","Y",nomeColunas,line);
             Velocity.evaluate(context, writer, "StructureManager", VTL_STRING_PUT_LINHA);
    	 } catch (ParseErrorException e) {
             System.err.println("e->" + e);
         } catch (MethodInvocationException e) {
             System.err.println("e->" + e);
         } catch (ResourceNotFoundException e) {
            System.err.println("e->" + e);
         }
    	
    	// Template errors are only printed. Whatever was written so far is returned, possibly an
    	// empty string.
    	return writer.getBuffer().toString();
    }
}
