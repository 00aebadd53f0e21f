package pt.opensoft.dmo;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Reads one stored-procedure description from an XML element. The constants below are attribute
 * names, and SP_PARAMETERS names the child elements.
 */
public class StoredProcedure {
	
	/*XML entries*/
	public static final String SP_CLASSNAME = "name"; //$NON-NLS-1$
	public static final String SP_CLASSPACKAGE = "package"; //$NON-NLS-1$
	public static final String SP_CLASSCOMMENT = "description"; //$NON-NLS-1$
	public static final String SP_NAME = "procedureName"; //$NON-NLS-1$
	public static final String SP_PACKAGE = "procedurePackage"; //$NON-NLS-1$
	public static final String SP_PARAMETERS = "parameter"; //$NON-NLS-1$
	
	
	
	private String className; 
	private String classPackage; 
	private String classDescription; 
	private String procedureName; 
	private String procedurePackage; 
	private List parameters;
	
	
	public StoredProcedure(Element root) {
		
		// JDOM returns null for an absent attribute, so any of these fields can be null.
		setClassName(root.getAttributeValue(SP_CLASSNAME));
		setClassPackage(root.getAttributeValue(SP_CLASSPACKAGE));
		setClassDescription(root.getAttributeValue(SP_CLASSCOMMENT));
		setProcedureName(root.getAttributeValue(SP_NAME));
		setProcedurePackage(root.getAttributeValue(SP_PACKAGE));
		setParameters(root.getChildren(SP_PARAMETERS));
	}
	
	/**
	 * @return Returns the classDescription.
	 */
	public String getClassDescription() {
		return classDescription;
	}
	/**
	 * @return Returns the className.
	 */
	public String getClassName() {
		return className;
	}
	/**
	 * @return Returns the classPackage.
	 */
	public String getClassPackage() {
		return classPackage;
	}
	/**
	 * @return Returns the procedureName.
	 */
	public String getProcedureName() {
		return procedureName;
	}
	/**
	 * @return Returns the procedurePackage.
	 */
	public String getProcedurePackage() {
		return procedurePackage;
	}
	
	public String getCompleteProcedureName() {
		// A null package or name shows up as the text "null" in the concatenated result.
		return getProcedurePackage() + "." + getProcedureName(); //$NON-NLS-1$
	}
	
	
	/**
	 * @param classDescription The classDescription to set.
	 */
	private void setClassDescription(String classDescription) {
		this.classDescription = classDescription;
	}
	/**
	 * @param className The className to set.
	 */
	private void setClassName(String className) {
		this.className = className;
	}
	/**
	 * @param classPackage The classPackage to set.
	 */
	private void setClassPackage(String classPackage) {
		this.classPackage = classPackage;
	}
	/**
	 * @param procedureName The procedureName to set.
	 */
	private void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	/**
	 * @param procedurePackage The procedurePackage to set.
	 */
	private void setProcedurePackage(String procedurePackage) {
		this.procedurePackage = procedurePackage;
	}

	/**
	 * @return Returns the parameters.
	 */
	public List getParameters() {
		return parameters;
	}
	/**
	 * @param xmlElements The parameter elements to read.
	 */
	private void setParameters(List xmlElements) {
		// With no parameter elements, only a warning is printed and parameters stays null, so
		// getParameters returns null rather than an empty list.
		if (xmlElements == null || xmlElements.isEmpty()){
			System.err.println("Aviso: Lista de parâmetros vazia."); //$NON-NLS-1$
		}else{
			parameters = new ArrayList();
			for (int i = 0; i < xmlElements.size(); i++) {
				// Parameters are kept in document order.
				parameters.add(new StoredProcedureParameter((Element) xmlElements.get(i)));
			}			
		}
	}
}
