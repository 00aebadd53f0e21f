/*
 * Holds a field's name, display designation, length limits and whether it may be omitted, and
 * checks one request value against them. validateRequest returns the first failing rule as an
 * InvalidRequest, or null when all rules pass. getJSValidationCode writes the same settings as a
 * define call for checks in the browser.
 */
package pt.opensoft.html;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;

/**
 * Describes a form field and validates its value in a request.
 */
public class FormField {
	public String name;
	public String designation;
	/**
	 * Fields are mandatory unless a constructor is given mandatory as false.
	 */
	public boolean optional = false;
	/**
	 * A limit of 0 turns that length check off.
	 */
	public int minLength = 0;
	public int maxLength = 0;

	public FormField() {
		
	}
	
	public FormField(String name, String designation,int maxLength) {
		this.name = name;
		this.designation = designation;
		this.maxLength = maxLength;
	}
	
	public FormField(String name, String designation,int minLength, int maxLength) {
		this.name = name;
		this.designation = designation;
		this.minLength = minLength;
		this.maxLength = maxLength;
	}
	
	public FormField(String name, String designation,int minLength, int maxLength, boolean mandatory) {
		this.name = name;
		this.designation = designation;
		this.minLength = minLength;
		this.maxLength = maxLength;
		optional = !mandatory;
	}

	public FormField(String name, String designation,int maxLength, boolean mandatory) {
		this.name = name;
		this.designation = designation;
		this.optional = !mandatory;
		this.maxLength = maxLength;
		}
	


	public InvalidRequest validateRequest(Request request) {
		String field = request.getString(name);

		// The checks run in order: absence, then emptiness for mandatory fields, then minimum and
		// maximum length. An empty optional value still fails when minLength is above 0.
		if(field == null) return optional ? null
			: new InvalidRequest(name, designation +
			" tem que estar preenchido");

		if(!optional && field.length() == 0)
			return new InvalidRequest(name, designation +
				" n\u00e3o pode ser vazio");

		if(minLength > 0 && field.length() < minLength)
			return new InvalidRequest(name, designation +
				" deve ter pelo menos "+minLength+" caracteres");

		if(maxLength > 0 && field.length() > maxLength)
			return new InvalidRequest(name, designation +
				" n\u00e3o pode exceder o tamanho "+maxLength);

		return null;
	}

	public String getJSValidationCode(String formName) {
		return getJSValidationCode(formName, "string");
	}

	public String getJSValidationCode(String formName, String type) {
		// Name, type, designation and both limits are written as quoted strings, and optional as a
		// bare true or false.
		String jsCode = "define('"+name+"','" + type + "','" +
			designation+"','"+minLength+"','"+maxLength+"',"+optional+");\n";
		return jsCode;
	}

	 public Object clone() throws CloneNotSupportedException {
		FormField obj = new FormField();
		obj.designation = this.designation;
		obj.name = this.name;
		obj.maxLength = this.maxLength;
		obj.minLength = this.minLength;
		obj.optional = this.optional;
	return obj;
	}	

}
