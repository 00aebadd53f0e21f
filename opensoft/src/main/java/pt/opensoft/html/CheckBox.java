package pt.opensoft.html;

public class CheckBox extends HtmlObject {
	
	private boolean checked;
	private String checkedValue;
	
	public CheckBox(String id) {
		super(id);
	}	
	
	public CheckBox(String id, String checkedValue) {
		super(id);
		this.checkedValue = checkedValue;
	}	

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String renderHtml() {
		HtmlRenderer html = new HtmlRenderer();
		if (isEnabled())
			html.inputCheckBox(getName(), isChecked(), false, checkedValue);
		else {
			// Browsers do not submit disabled inputs. The visible box is therefore renamed with
			// "m_", and a hidden field under the real name carries the checked value (or "true") or "false".
			html.inputCheckBox("m_"+getName(), isChecked(), !isEnabled(), checkedValue);
			html.inputHidden (getName(), isChecked()?(checkedValue != null ? checkedValue : "true"):"false");
		}

		return html.toString();
	}
	
}
