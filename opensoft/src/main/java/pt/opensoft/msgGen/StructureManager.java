/*
 * Builds a one-line Java expression, through Apache Velocity, that reads or stores a field's value
 * in a declaracao object, or adds it to a line. The factory creates an instance only when the
 * element has a structureManager child, and that child's impresso, quadro, campo and isLine
 * attributes select the template. An isLine entry always yields line.add of the field. Otherwise
 * the get or put form depends on whether impresso is absent, equal to "Anexo R", or something
 * else; the "Anexo R" forms append _q4c1_2_3 to the impresso name.
 */
package pt.opensoft.msgGen;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.jdom.Element;

public class StructureManager{
	
	 protected String _quadro;
	 protected String _impresso;
	 protected String _campo;
	 protected boolean _isLine;
	 
	 protected Field _field;

	 private final static String VTL_STRING_DECLARACAO_GET =
	     "declaracao.get(\"$campo\")";
	 
	 private final static String VTL_STRING_DECLARACAO_PUT =
		 "declaracao.addCampo(\"$campo\",$field.name)";
	    
	 private final static String VTL_STRING_IMPRESSO_A_GET =
	     "declaracao.$action(\"$impresso\",\"$quadro\",\"$campo\")";
	 
	 private final static String VTL_STRING_IMPRESSO_R_GET =
	     "declaracao.$action(\"$impresso\"+_q4c1_2_3,\"$quadro\",\"$campo\")";
	 
	 private final static String VTL_STRING_IMPRESSO_A_PUT =
	     "declaracao.$action(\"$impresso\",\"$quadro\",\"$campo\",$field.name)";
	 
	 private final static String VTL_STRING_IMPRESSO_R_PUT =
	     "declaracao.$action(\"$impresso\"+_q4c1_2_3,\"$quadro\",\"$campo\",$field.name)";
	 
	 private final static String VTL_STRING_LINHA =
	     "line.add($field.name)";
	 
	 protected StructureManager( Element baseElement , Field field)
	 {
		 _field=field;
		 _impresso = baseElement.getAttributeValue("impresso");
		 _quadro = baseElement.getAttributeValue("quadro");
		 _campo = baseElement.getAttributeValue("campo");
		 // Only the exact text "true" sets the flag; an absent or different attribute leaves it
		 // false.
		 String structFlag = baseElement.getAttributeValue("isLine");
		 if (structFlag !=null){
			 _isLine = structFlag.equals("true");
		 }
	 }
	
	 
	 /**
	  * The argument is both the branch key and the method name written into the template through
	  * $action. For example, impresso "X", quadro "Q" and campo "C" with "get" give
	  * declaracao.get("X","Q","C"). Only "put" binds the field, which the put and line templates
	  * reference. Any other argument binds nothing and takes the put templates.
	  */
	 public String getStructureCodeImpl(String string) throws Exception
	 {	
		 StringWriter sw = new StringWriter();
		 VelocityContext vc = new VelocityContext();
		 
		 if(string.toString().equals("put")){
			 vc.put("quadro", _quadro);
			 vc.put("impresso", _impresso);
			 vc.put("field", _field);
			 vc.put("campo",_campo);
			 vc.put("action",string);
		 }
		 if(string.toString().equals("get")){
			 vc.put("quadro", _quadro);
			 vc.put("impresso", _impresso);
			 vc.put("campo",_campo);
			 vc.put("action",string);
		 }
		
		 
	        try
	        {
	            Velocity.init();
	            if (_isLine) {
	            	Velocity.evaluate(vc, sw, "StructureManager", VTL_STRING_LINHA);
	            }else if(string.toString().equals("get")){
	            	if (_impresso==null) {
	            		 Velocity.evaluate(vc, sw, "StructureManager", VTL_STRING_DECLARACAO_GET);
	            	}else if(_impresso.equals("Anexo R")){
	            		Velocity.evaluate(vc, sw, "StructureManager", VTL_STRING_IMPRESSO_R_GET);
	            	}else{
		            	Velocity.evaluate(vc, sw, "StructureManager", VTL_STRING_IMPRESSO_A_GET);
	            	}
	            }else{
	            	if (_impresso==null) { 
	            		 Velocity.evaluate(vc, sw, "StructureManager", VTL_STRING_DECLARACAO_PUT);
	            	}else if(_impresso.equals("Anexo R")) {
	            		Velocity.evaluate(vc, sw, "StructureManager", VTL_STRING_IMPRESSO_R_PUT);
	            	} else{ 
		            	Velocity.evaluate(vc, sw, "StructureManager", VTL_STRING_IMPRESSO_A_PUT);
	            	}
	            }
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
	  * Returns null when the element has no structureManager child.
	  */
	 public static StructureManager getStructureManager( Element baseElement, Field field){
		
		if (baseElement.getChild("structureManager")!=null){
			return new StructureManager(baseElement.getChild("structureManager"),field);
		}
		
		return null;
	 }
}
