/*
 * A form field for decimal numbers whose name and designation carry a prefix. validateRequest runs
 * the superclass checks first and parses the prefixed request value only when they pass. Parsing
 * uses the default locale's number format, requires the whole string to be consumed and rejects
 * any dot. getJSValidationCode emits the client check as float or signedFloat, depending on
 * _signed.
 */
package pt.opensoft.html;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;

public class FloatPrefixFormField extends PrefixFormField {
	private boolean _signed;
	
	public FloatPrefixFormField() {
		super();
		this._signed = false;
	}
	
	public FloatPrefixFormField(String name, String designation,int maxLength) {
		super(name, designation ,maxLength);
		this._signed = false;
	}
	
	public FloatPrefixFormField(String name, String designation,int minLength,int maxLength) {
		super(name, designation ,minLength, maxLength);
		this._signed = false;
	}

	public FloatPrefixFormField(String name, String designation, int maxLength, boolean mandatory, boolean isSigned) {
		super(name, designation ,maxLength,mandatory);
		this._signed = isSigned;
	}

	/**
	 * _signed keeps its default of false in this constructor.
	 */
	public FloatPrefixFormField(String name, String designation,int minLength,int maxLength, boolean mandatory) {
		super(name, designation ,minLength, maxLength, mandatory);
	}
	
	public InvalidRequest validateRequest(Request request) {
		InvalidRequest invalid = super.validateRequest(request);
		String field = request.getString(_prefixName + name);
		
		if(invalid==null) {
			//optional means optional
			if ((field==null || (field.trim()).equals("")) && optional) return null;
			try {
				ParsePosition pos = new ParsePosition(0);
				NumberFormat.getNumberInstance().parse(field, pos);
				// Parsing stops at the first unusable character, so "12abc" leaves the index at 2
				// and is rejected.
				if (pos.getErrorIndex() != -1 || pos.getIndex() != field.length())
					throw new ParseException(field, pos.getIndex());
				// only a comma is accepted as decimal separator
				if (field.indexOf('.') != -1) 
					throw new java.text.ParseException("Encontrei um . num float",0);
			} catch (ParseException e) {
				// The message says the value must be numeric, with any decimal part separated by a
				// comma.
				return new InvalidRequest(_prefixName + name, _prefixDesignation + designation +" dever\u00e1 ser num\u00e9rico (eventualmente com parte decimal, separada por v\u00edrgula)");
			}
		}
		
		return invalid;
	}
	
	public String getJSValidationCode(String formName) {
		if (this._signed) {
			return super.getJSValidationCode(formName, "signedFloat");
		} else {
			return super.getJSValidationCode(formName, "float");
		} 
	}
	
	public Object clone() throws CloneNotSupportedException {
		// Every field, including _signed and both prefix fields, is copied by hand into a fresh
		// instance.
		FloatPrefixFormField obj = new FloatPrefixFormField();
		obj.designation = this.designation;
		obj.name = this.name;
		obj.maxLength = this.maxLength;
		obj.minLength = this.minLength;
		obj.optional = this.optional;
		obj._signed = this._signed;
		obj._prefixDesignation = this._prefixDesignation;
		obj._prefixName = this._prefixName;
	return obj;
	}	
}
