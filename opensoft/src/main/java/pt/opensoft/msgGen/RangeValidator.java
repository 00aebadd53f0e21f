/*
 * Generates Java source text, through Apache Velocity, that checks a character field against a
 * fixed set of allowed values. The values come from the comma-separated range attribute of the
 * validator element and are kept in _range. The templates declare a HashSet named after the field,
 * fill it from the range, and throw HostInvalidMessageException when the field's value is not in
 * the set. The three pieces can be produced separately or joined into one block.
 */
package pt.opensoft.msgGen;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.jdom.Element;

public class RangeValidator extends Validator
{
    /**
     * Allowed values in attribute order; duplicates are kept as given.
     */
    protected Collection _range;

    private final static String VTL_STRING_DECLARACAO = "java.util.HashSet possibleValues_" + "${field.name}" +" = new java.util.HashSet();";
    private final static String VTL_STRING_LOAD = "#foreach ($elem in $range)" + "possibleValues_"+ "${field.name}" + ".add(\"$elem\"); \n#end";
    private final static String VTL_STRING_VALIDATION = "if (!possibleValues_" + "${field.name}" + ".contains("+ "_$util.firstToLow( $field.name ))) " +
            "  throw new HostInvalidMessageException(\"$field.name has not a valid value: \" + _$util.firstToLow( $field.name ));";
    private final static String VTL_STRING = VTL_STRING_DECLARACAO
            + "\n" + VTL_STRING_LOAD
            + "\n" + VTL_STRING_VALIDATION;


    /**
     * StringTokenizer skips empty tokens, so a range of "A,,B" yields the two values A and B;
     * spaces around values are not trimmed.
     */
    protected RangeValidator(Element baseElement, Field field)
    {
        super(field);

        String range = baseElement.getAttributeValue("range");
        StringTokenizer st = new StringTokenizer(range, ",");
        _range = new ArrayList();

        while(st.hasMoreTokens())
            _range.add(st.nextToken());
    }


    public String getValidationCodeImplDecl ( Context context ) throws Exception
    {
        return getValidationCodeImpl(context, VTL_STRING_DECLARACAO);
    }


    public String getValidationCodeImplLoad ( Context context ) throws Exception
    {
        return getValidationCodeImpl(context, VTL_STRING_LOAD);
    }


    public String getValidationCodeImplVal ( Context context ) throws Exception
    {
        return getValidationCodeImpl(context, VTL_STRING_VALIDATION);
    }

    public String getValidationCodeImpl ( Context context ) throws Exception
    {
        return getValidationCodeImpl(context, VTL_STRING );
    }

    /**
     * Numeric and date fields are refused before the context is touched. The range and a Util
     * helper are then written into the caller's context, replacing any entries with the same
     * names. Velocity parse, method and resource errors are only printed, so the caller may
     * receive partial or empty text.
     */
    public String getValidationCodeImpl(Context context, String vtlStr) throws Exception
    {
        if (_field.isNumeric()||_field.isDate())
            throw new IOException("RangeValidator only valid for 'char' fields: "+_field.getName());
        
        context.put("range", _range);
        context.put("util", new Util());

        StringWriter sw = new StringWriter();
        try
        {
            Velocity.init();
            Velocity.evaluate(context, sw, "RangeValidator", vtlStr);
        }
        catch( ParseErrorException e ) {
            System.err.println("e->"+e);
        }
        catch( MethodInvocationException e ) {
            System.err.println("e->"+e);
        }
        catch( ResourceNotFoundException e ) {
            System.err.println("e->"+e);
        }
        return sw.getBuffer().toString();
    }

    /**
     * Returns the first allowed value, or null when the range is empty.
     */
    public String generateTestField()
    {
        Iterator it = _range.iterator();
        while(it.hasNext()) {
            return (String)it.next();
        }

        return null;
    }
}
