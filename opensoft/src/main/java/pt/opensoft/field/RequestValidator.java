/*
 * Validates named values of one Request: each check reads the value with getString and throws
 * ValidateException carrying the field name and a Portuguese message built from the description.
 * Every check except checkNull passes when the value is null, so a required field needs checkNull
 * as well as the other checks, and a sequence of checks stops at the first one that fails.
 */
package pt.opensoft.field;

import java.util.List;

import pt.opensoft.msg.Request;
import pt.opensoft.msg.ValidateException;
import pt.opensoft.util.ListUtil;
import pt.opensoft.util.StringUtil;

public class RequestValidator {

	protected Request _request;
	
	public RequestValidator(Request request)
	{
		_request = request;
	}
	
	public void checkNull(String fieldName, String fieldDescription) throws ValidateException
	{
		// Unlike the other checks, this one treats an empty string the same as null.
		if (_request.getString(fieldName)==null || _request.getString(fieldName).length()==0)
			throw new ValidateException(fieldName, "O campo "+fieldDescription+" tem que estar preenchido.");
	}
	
	public void checkMinLength(String fieldName, String fieldDescription, int size)
	{
		// An empty string is not null, so it is still checked: with size 3, both "" (length 0) and
		// "ab" (length 2) throw.
		if (_request.getString(fieldName)!=null && _request.getString(fieldName).length() < size)
			throw new ValidateException(fieldName, "O campo "+fieldDescription+" deve ter pelo menos "+size+" carateres.");
	}

	public void checkMaxLength(String fieldName, String fieldDescription, int size)
	{
		if (_request.getString(fieldName)!=null && _request.getString(fieldName).length() > size)
			throw new ValidateException(fieldName, "O campo "+fieldDescription+" não pode exceder "+size+" carateres.");
	}
	
	public void checkNumeric(String fieldName, String fieldDescription)
	{
		if (_request.getString(fieldName)!=null && ! StringUtil.isNumeric(_request.getString(fieldName)))
			throw new ValidateException(fieldName, "O campo "+fieldDescription+" tem que ser numérico.");
	}
	
	public void checkMinValue(String fieldName, String fieldDescription, int minValue)
	{
		// The value is compared as returned by getInt, and both bounds are inclusive: with
		// minValue 1, a value of 1 passes and 0 throws.
		if (_request.getString(fieldName)!=null && _request.getInt(fieldName) < minValue)
			throw new ValidateException(fieldName, "O campo "+fieldDescription+" deve ser maior ou igual a "+minValue+".");
	}
	
	public void checkMaxValue(String fieldName, String fieldDescription, int maxValue)
	{
		if (_request.getString(fieldName)!=null && _request.getInt(fieldName) > maxValue)
			throw new ValidateException(fieldName, "O campo "+fieldDescription+" deve ser menor ou igual a "+maxValue+".");
	}
	
	public void checkPossibleValues(String fieldName, String fieldDescription, String possibleValues)
	{
		// The allowed values are the pieces of possibleValues split on commas, and List.contains
		// compares with equals, so the match is exact and case-sensitive.
		List possibleValuesList = ListUtil.toList(possibleValues, ",");
		
		if (_request.getString(fieldName)!=null && ! possibleValuesList.contains(_request.getString(fieldName)))
			throw new ValidateException(fieldName, "O campo "+fieldDescription+" deve corresponder a um destes valores: "+possibleValues+".");
	}
	
	public void checkEuro(String fieldName, String fieldDescription)
	{
		if (_request.getString(fieldName)!=null && ! EuroField.isValid(_request.getString(fieldName)))
			throw new ValidateException(fieldName, "O campo "+fieldDescription+" deve conter um valor válido em euros.");
	}
	
}
