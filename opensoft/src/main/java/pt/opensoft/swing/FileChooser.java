package pt.opensoft.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import pt.opensoft.applet.FileLoadDialog;

/**
 * Um <code>FileChooser</code> é um selector estandardizado de ficheiros.<br>
 * Este é composto por um campo textual onde é colocado o caminho do ficheiro, e uma
 * delegação com <code>FileLoadDialog</code> em que o utilizador selecciona
 * o ficheiro por navegação.
 */
public class FileChooser extends JPanel implements ActionListener {
	/** Reference to parent frame. */
	protected Frame parent;
	/** Reference to text label. */
	protected JLabel label = new JLabel("", JLabel.RIGHT);
	/** Reference to text field. */
	protected JTextComponent filename;
	/** Reference to select button. */	
	protected JButton choose;
	/** Reference to selection box title. */
	protected String title;
	
	/**
 	 * Cria o selector de ficheiros.
	 * @param label - Título do selector.
	 * @param button - Texto do botão de delegação.
	 * @param title - Título da janela de delegação.
	 */
	public FileChooser(String label, String button, String title) {
		// A column count of -1 means the text field gets its default width. Any value of 0 or less
		// does the same.
		this(label, -1, button, null, title);
	};
	
	/**
 	 * Cria o selector de ficheiros.
	 * @param label - Título do selector.
	 * @param button - Texto do botão de delegação.
 	 * @param icon - Ícone do botão de delegação.
	 * @param title - Título da janela de delegação.
	 */
	public FileChooser(String label, String button, ImageIcon icon, String title) {
		this(label, -1, button, icon, title);
	};
	
	/**
 	 * Cria o selector de ficheiros.
	 * @param label - Título do selector.
 	 * @param columns - Tamanho do campo textual.
 	 * @param button - Texto do botão de delegação.
 	 * @param title - Título da janela de delegação.
	 */
	public FileChooser(String label, int columns, String button, String title) {
		this(label, columns, button, null, title);
	};
	
	/**
 	 * Cria o selector de ficheiros.
	 * @param label - Título do selector.
 	 * @param columns - Tamanho do campo textual.
 	 * @param button - Texto do botão de delegação.
 	 * @param icon - Ícone do botão de delegação.
 	 * @param title - Título da janela de delegação.
	 */
	public FileChooser(String label, int columns, String button, ImageIcon icon, String title) {
		// The label, text field and button are never added to this panel here. Callers place them
		// using the getters.
		super();
		this.label.setText(label);
		// Only a positive column count sets the field width.
		filename = (columns > 0) ? new JTextField(columns) : new JTextField();
		this.label.setLabelFor(filename);
		choose = (icon != null) ? new JButton(button, icon) : new JButton(button);
		// Puts the text to the right of the icon; this only applies when an icon is present.
		if (icon != null) choose.setHorizontalTextPosition(JButton.RIGHT);
		// Gives the button the same text color as the label.
		choose.setForeground(this.label.getForeground());
		// The panel itself handles clicks and opens the file dialog in actionPerformed.
		choose.addActionListener(this);
		this.title = title;
	}
	
	/**
	 * Obtém a etiqueta do selector de ficheiros.
	 */
	public Component getLabel() {
		return label;
	}
	
	/**
	 * Obtém o campo textual do selector de ficheiros.
	 */
	public Component getTextField() {
		return filename;
	}
	
	/**
	 * Obtém o botão de delegação do selector de ficheiros.
	 */
	public Component getButton() {
		return choose;
	}
	
	/**
	 * Obtém o ficheiro seleccionado.
	 */
	public File getFile() {
		String text = filename.getText();
		// Returns null for empty or whitespace-only text. Otherwise the text is used untrimmed, so
		// surrounding spaces stay part of the path.
		if (text == null || text.trim().length() == 0) return null;
		return new File(text);
	}
	
	/**
	 * Indica o ficheiro seleccionado.
	 * @param file
	 */
	public void setFile(String file) {
		filename.setText(file);
	}
	
	/**
	 * Verifica o ficheiro seleccionado.
	 */
	public boolean check() {
		// The checks run in order and stop at the first failure, which shows a single modal
		// warning anchored at the text field.
		File file = getFile();
		if (file == null) {
			new WarningDialog(filename, "Atenção!", "Por favor indique correctamente o ficheiro.");
			return false;
		} else if (!file.exists()) {
			new WarningDialog(filename, "Atenção!", "O ficheiro indicado não existe.");
			return false;
		} else if (!file.isFile()) {
			new WarningDialog(filename, "Atenção!", "O ficheiro indicado não é um ficheiro válido.");
			return false;
		} else if (!file.canRead()) {
			new WarningDialog(filename, "Atenção!", "O ficheiro indicado não tem permissão de leitura.");
			return false;
		};
		return true;
	}
	
	/**
	 * Indica a referência para a janela pai.
 	 * @param parent A referência para a janela pai.
	 */
	public void setParent(Frame parent) {
		this.parent = parent;
	}
	
	/**
	 * Apresenta a janela de delegação do ficheiro quando o botão for activado
	 * <code>actionPerformed</code> interface <code>ActionListener</code>.
	 * @see java.awt.event.ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
		// Without a parent frame, the dialog is built with no owner.
		FileLoadDialog dialog = (parent == null) ?
		 	new FileLoadDialog(title, filename.getText()) :
		 	new FileLoadDialog(parent, title, filename.getText());
		File f = dialog.getPath();
		// A null path leaves the current text unchanged.
		if (f == null) return;
		filename.setText(f.toString());
	}
	
	/**
	 * Habilita / desabilita o selector de ficheiros.
	 */
	public void setEnabled(boolean b) {
		// Enabling a panel does not reach its children, so the field and button are switched
		// explicitly. The label is left as it is.
		filename.setEnabled(b);
		choose.setEnabled(b);
		super.setEnabled(b);
	}
}
