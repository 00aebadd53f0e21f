/*
 * Turns Java source that builds an SQL string back into plain SQL. It offers two scanners and a
 * small Swing window to run them. One scanner reads a whole expression, keeping the text of string
 * literals and rewriting identifiers; the other reads only the arguments of each append( call.
 * Both write into the single sqlQuery field, which each public getter fills on its first call and
 * then returns, so one instance gives one result whichever getter runs first. The window builds a
 * new instance on every click, so results never carry over between clicks.
 */
package pt.opensoft.tools;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import pt.opensoft.util.StringUtil;

public class QueryTransformer {

	private final String javaQuery;
	/**
	 * Cached result shared by both getters; null until the first getter call succeeds.
	 */
	private String sqlQuery;
	
	public QueryTransformer(String query) {
		this.javaQuery = query;
	}
	
	/**
	 * Runs fromMessageFormat once and wraps any exception it throws, checked or not (such as the
	 * one an empty input causes), in a RuntimeException.
	 */
	public String getSqlQueryFromMessageFormat() {
		if (this.sqlQuery == null) {
			try {
				fromMessageFormat(this.javaQuery);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return this.sqlQuery;
	}
	
	Pattern litterals = Pattern.compile("\"[^\"\\+]+\"");
	/**
	 * Walks the input one char at a time as a small state machine. Line and block comments outside
	 * literals are dropped, text inside double quotes is copied, and runs of identifier chars and
	 * dots are collected and rewritten when the run ends. Chars outside literals that are not
	 * identifier chars, such as +, spaces and parentheses, only end a run and are never copied.
	 * The do-while reads index 0 before any length test, so the input must be non-empty.
	 */
	private void fromMessageFormat(String javaQueryStr) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {

		StringBuffer sb = new StringBuffer(javaQueryStr.length());
		
		int i = 0;
		boolean inLiteral = false;
		// Counts consecutive single quotes inside a literal; any other char resets it.
		byte singleQuoteCounter=0;
		StringBuffer identifier = null;
		char previousChar = '\0';
		boolean inBlockComment = false;
		boolean inLineComment = false;
		do {
			char c = javaQueryStr.charAt(i);
			if (inLineComment) {
				if (c == '\n')
					inLineComment = false;
			}
			else if (inBlockComment) {
				if (previousChar == '*' && c == '/')
					inBlockComment = false;
			}
			else if (!inLiteral && previousChar == '/' && c == '/') {
				// A comment opener needs the previous char to be a slash outside a literal, which
				// the catch-all branch already dropped, so no slash of a comment reaches the
				// output.
				inLineComment = true;
			}
			else if (!inLiteral && previousChar == '/' && c == '*') {
				inBlockComment = true;
			}
			
			else if (c == '"') {
				// Toggle literal
				inLiteral = !inLiteral;
				// The double quotes themselves are never copied.
				singleQuoteCounter = 0;
			}
			
			else if (inLiteral) {
				// Collapse repeated single quotes: '' -> '
				if (c == '\'') {
					// Only the first quote of a run is kept, so the literal text a''b yields a'b
					// and three quotes in a row still yield one.
					if (singleQuoteCounter == 0) {
						sb.append(c);
					}
					singleQuoteCounter++;
				}
				else {
					sb.append(c);
					singleQuoteCounter = 0;
				}
			}
			
			else if (Character.isJavaIdentifierStart(c) || 
					Character.isJavaIdentifierPart(c) || 
					c == '.' && !(c == '+')) {
				// An identifier!
				if (identifier == null)
					identifier = new StringBuffer();
				// Identifier chars and dots grow one run until a char of another kind ends it.
				identifier.append(c);
				singleQuoteCounter = 0;
			}
			
			else {
				// Something else! Copy over
				if (identifier != null) {
					// XptoDMO.TABLE_NAME --> Xpto, Xpto.Yyyy --> Yyyy
					if (identifier.toString().endsWith("DMO.TABLE_NAME")) {
						sb.append(identifier.substring(0, identifier.indexOf("DMO.TABLE_NAME")));
					}
					else if (identifier.toString().endsWith(".TABLE_NAME")) {
						// Any other table constant loses only its suffix, so Xpto.TABLE_NAME gives
						// Xpto.
						sb.append(identifier.substring(0, identifier.indexOf(".TABLE_NAME")));
					}
					else if (identifier.toString().endsWith("DMO")) {
						// A name ending in DMO is cut at the first DMO, so XptoDMO gives Xpto.
						sb.append(identifier.substring(0, identifier.indexOf("DMO")));
					}
					else if (identifier.indexOf(".") != -1) {
						// Only the part after the first dot is kept, so a.b.c gives b.c; a run
						// with no dot is copied unchanged.
						sb.append(identifier.substring(identifier.indexOf(".") + 1));
					}
					else {
						sb.append(identifier);
					}
					// Clearing the run lets the next identifier char start a fresh buffer.
					identifier = null;
				}
				singleQuoteCounter = 0;
			}

			previousChar = c;
			i++;
		} while (i < javaQueryStr.length() );
		
		// A run still open at the end of input is appended as collected, without the suffix
		// rewriting applied to runs ended by another char.
		this.sqlQuery = new StringBuffer()
				.append(sb.toString())
				.append(identifier != null
						? identifier.toString()
						: "")
				.toString();
	}

	
	
	/**
	 * Same caching as the MessageFormat getter, but filled by transform; whichever getter runs
	 * first on an instance fixes the cached result.
	 */
	public String getSqlQueryFromStringBuffer() {
		if (this.sqlQuery == null) {
			try {
				this.transform(this.javaQuery);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return this.sqlQuery;
	}
	
	/**
	 * Finds each append( in turn and scans its argument up to the matching close paren. Literal
	 * text is copied at once, while identifier chars from the whole argument go into one run that
	 * is rewritten and appended only after the call ends. So append("select * from " +
	 * XptoDMO.TABLE_NAME) yields select * from Xpto. Input with no append( gives an empty result.
	 */
	private void transform(String javaQueryStr) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {

		StringBuffer sb = new StringBuffer(javaQueryStr.length());
		// Procurar pelo YYY.append(
		int pos = 0;
		while ( (pos = javaQueryStr.indexOf("append(", pos) ) != -1) {
			// Starts at 1 for the paren already consumed by append(; the inner loop ends when it
			// falls back to 0 or the input runs out.
			int numberOfParenthesis = 1;
			
			int i = pos + 7; // Skip append(
			boolean inLiteral = false;
			StringBuffer identifier = null;
			do {
				char c = javaQueryStr.charAt(i);
				
				if (c == '"') {
					// A quote right after a copied backslash inside a literal is an escaped quote:
					// the backslash is overwritten with a double-quote char and the literal stays
					// open.
					if (inLiteral && sb.length() > 0 && sb.charAt(sb.length() - 1) == '\\') {
						sb.setCharAt(sb.length() - 1, c);
					}
					else {
						// Toggle literal
						inLiteral = !inLiteral;
					}
				}
				
				else if (inLiteral) {
					// Parens inside a literal land here first, so they are copied and never
					// counted.
					sb.append(c);
				}
				
				else if (c == '(') {
					numberOfParenthesis++;
				}
				
				else if (c == ')') {
					numberOfParenthesis--;
				}
				
				else if (Character.isJavaIdentifierStart(c) || 
						Character.isJavaIdentifierPart(c) || 
						c == '.') {
					// An identifier!
					if (identifier == null)
						identifier = new StringBuffer();
					identifier.append(c);
				}
				
				else if (c == '+' || c == ' ' || c == ',' || Character.isWhitespace(c)) {
					// Just skip it!
				}
				
				else {
					// Any other char outside a literal, such as ; or *, stops the whole transform;
					// the getter wraps this again in a RuntimeException.
					throw new RuntimeException("Não sei o que fazer com este caracter (" + c + ") aqui: " + sb + " - "+ identifier);
				}
			
				i++;
			} while (i < javaQueryStr.length() && numberOfParenthesis > 0);

			// The next search resumes after the closing paren, so an append( inside a literal
			// argument is not scanned again.
			pos = i;
			// Same suffix rules as in fromMessageFormat. The run can join several identifiers,
			// since + and spaces are skipped without ending it, so append(a + b) gives ab.
			if (identifier != null) {
				// XptoDMO.TABLE_NAME --> Xpto, Xpto.Yyyy --> Yyyy
				if (identifier.toString().endsWith("DMO.TABLE_NAME")) {
					sb.append(identifier.substring(0, identifier.indexOf("DMO.TABLE_NAME")));
				}
				else if (identifier.toString().endsWith(".TABLE_NAME")) {
					sb.append(identifier.substring(0, identifier.indexOf(".TABLE_NAME")));
				}
				else if (identifier.toString().endsWith("DMO")) {
					sb.append(identifier.substring(0, identifier.indexOf("DMO")));
				}
				else if (identifier.indexOf(".") != -1) {
					sb.append(identifier.substring(identifier.indexOf(".") + 1));
				}
				else {
					sb.append(identifier);
				}
			}
		}
		
		this.sqlQuery = sb.toString();
	}
	
	
/**
 * Swing window with a label, an input area, two buttons and an output area stacked top to bottom;
 * the frame itself listens to both buttons.
 */
private static class MainFrame extends JFrame implements ActionListener {
	
	private JTextArea _inputArea;
	private JTextArea _outputArea;
	
	public MainFrame() {
		super("Query Transformer");
		construct();
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	private void construct() {
		
		Label label1 = new Label("Insira a query em java:");
		
		_inputArea = new JTextArea(20, 80);
		
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The button label also serves as its action command, which actionPerformed compares
		// against, so label and comparison must change together.
		JButton fromMessageFormatBtn = new JButton("\\/ From MessageFormat \\/");
		fromMessageFormatBtn.addActionListener(this);
		JButton fromStringBufferBtn = new JButton("\\/ From StringBuffer \\/");
		fromStringBufferBtn.addActionListener(this);
		panel1.add(fromMessageFormatBtn);
		panel1.add(fromStringBufferBtn);
		
		
		_outputArea = new JTextArea(20, 80);
		
		
		this.getRootPane().getContentPane().setLayout(new BoxLayout(this.getRootPane().getContentPane(), BoxLayout.Y_AXIS));
		
		this.getRootPane().getContentPane().add(label1);
		this.getRootPane().getContentPane().add(_inputArea);
		this.getRootPane().getContentPane().add(panel1);
		this.getRootPane().getContentPane().add(_outputArea);
		
		this.pack();
	}

	public void actionPerformed(ActionEvent e) {
		
		// Input that StringUtil counts as empty is refused with a dialog before any transformer
		// runs, which also keeps fromMessageFormat from reading an empty string.
		if (StringUtil.isEmpty(_inputArea.getText())) {
			JOptionPane.showMessageDialog(this, "Por favor indique a query em java.", "Erro", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if (e.getActionCommand().equals("\\/ From MessageFormat \\/")) {
			// A fresh transformer per click keeps the cached result of an earlier click from being
			// reused.
			QueryTransformer transformer = new QueryTransformer(_inputArea.getText());
			_outputArea.setText(transformer.getSqlQueryFromMessageFormat());
		}
		else if (e.getActionCommand().equals("\\/ From StringBuffer \\/")) {
			QueryTransformer transformer = new QueryTransformer(_inputArea.getText());
			_outputArea.setText(transformer.getSqlQueryFromStringBuffer());
		}
		else {
			throw new RuntimeException("Unknown Action Command: " + e.getActionCommand());
		}
	}
}
	
	/**
	 * Opens the window; closing it exits the JVM.
	 */
	public static void main(String[] args) {
		new MainFrame().setVisible(true);
	}
	
}
