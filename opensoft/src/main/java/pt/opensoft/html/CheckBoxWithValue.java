/*
 * A checkbox that maps a string value to its state: setValue checks it only when the value equals
 * checkedValue, and getValue returns checkedValue or unCheckedValue.
 */
package pt.opensoft.html;

public class CheckBoxWithValue extends CheckBox {
	
	private String checkedValue;
	private String unCheckedValue;
	
	public CheckBoxWithValue(String name, String checkedValue, String unCheckedValue) {
		super(name, checkedValue);
		this.checkedValue = checkedValue;
		this.unCheckedValue = unCheckedValue;
	}

	public void setValue(String value){
		setChecked(value.equals(checkedValue));
	}

	public String getValue() {
		if (isChecked())
			return checkedValue;
		else
			return unCheckedValue;	
	}

	
}
