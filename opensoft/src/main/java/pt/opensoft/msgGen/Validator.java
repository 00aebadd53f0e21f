/*
 * Base for validators that emit Java validation source for one field. The static factory reads the
 * field's XML element and picks a concrete subclass. Each public getter binds the field as "field"
 * in a fresh Velocity context and passes it to the matching subclass hook, which renders the text.
 */
package pt.opensoft.msgGen;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;
import org.jdom.Element;

public abstract class Validator
{
    protected Field _field;


    /**
     * A range-validator child takes precedence over an optional-validator child; with neither,
     * null is returned.
     */
    public static Validator getValidator( Element baseElement, Field field )
    {
        if (baseElement.getChild("range-validator")!=null)
	    {
		    return new RangeValidator(baseElement.getChild("range-validator"), field);
	    }	
	    else
	        if (baseElement.getChild("optional-validator")!=null) 
	        {
	            return new OptionalValidator(baseElement.getChild("optional-validator"), field);
	        }
	    return null;
    }


    
    protected Validator(Field field)
    {
        _field=field;
    }
    

	/**
	 * A new context per call keeps entries added by one rendering out of the next.
	 */
	public String getValidationCode() throws Exception {
		Context vc = new VelocityContext(); 
		vc.put( "field", _field );         
		return getValidationCodeImpl ( vc );
	}


    
	public String getValidationCodeDecl() throws Exception {
		Context vc = new VelocityContext(); 
		vc.put( "field", _field );         
		return getValidationCodeImplDecl ( vc );
	}


	
	public String getValidationCodeLoad() throws Exception {
		Context vc = new VelocityContext(); 
		vc.put( "field", _field );         
		return getValidationCodeImplLoad ( vc );
	}


	public String getValidationCodeVal() throws Exception {
		Context vc = new VelocityContext(); 
		vc.put( "field", _field );         
		return getValidationCodeImplVal ( vc );
	}


    
    protected
    abstract
    String getValidationCodeImpl ( Context context ) throws Exception;


  
    public abstract String getValidationCodeImplDecl (Context context ) throws Exception;

	public abstract String getValidationCodeImplLoad (Context context ) throws Exception;

	public abstract String getValidationCodeImplVal (Context context ) throws Exception;

    /**
     * Returns a value for the field; RangeValidator gives its first allowed value.
     */
    public abstract String generateTestField();
}
