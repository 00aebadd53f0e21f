package pt.opensoft.swing;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import pt.opensoft.io.ProgressInputStream;
import pt.opensoft.io.ProgressObserver;

/**
 * Um <code>FileProgressBar</code> é uma barra de progresso específica
 * para a representação do progresso na leitura de ficheiros. 
 */

public class FileProgressBar extends JProgressBar implements ProgressObserver {
	/** Default size value when no value is supplied. */
	protected static final int DEFAULT_SIZE = 100;
	
	/** Reference to text label. */
	protected JLabel label = new JLabel("", JLabel.RIGHT);
	
	public FileProgressBar() {
		// DEFAULT_SIZE is only the maximum until monitor sets it to the file length.
		this(null, DEFAULT_SIZE);
	}
	
	public FileProgressBar(String label) {
		this(label, DEFAULT_SIZE);
	}
	
	public FileProgressBar(int size) {
		this(null, size);
	}
	
	public FileProgressBar(String label, int size) {
		// The range starts at 0, and the size given is the maximum.
		super(0, size);
		if (label != null) {
			this.label.setText(label);
			// The label is linked only when a text is given. It is never added to this bar, so
			// callers lay it out through getLabel.
			this.label.setLabelFor(this);
		}
		this.setStringPainted(true);
	}
	
	/**
	 * Obtém o componente do texto descritivo da barra de progresso.
	 */
	public Component getLabel() {
		return label;
	}
	
	/**
	 * Obtém o <code>InputStream</code> do ficheiro através do nome indicado.
	 * @param filename O nome do ficheiro a ler.
	 * @return O <code>InputStream</code> do ficheiro indicado.
	 * @throws IOException Caso ocorra alguma excepção de IO.
	 */
	public InputStream monitor(String filename) throws IOException {
		return monitor(new File(filename));
	}
	
	/**
	 * Obtém o <code>InputStream</code> do ficheiro indicado.
	 * @param file O ficheiro a ler.
	 * @return O <code>InputStream</code> do ficheiro indicado.
	 * @throws IOException Caso ocorra alguma excepção de IO.
	 */
	public InputStream monitor(File file) throws IOException {
		// The maximum is the file size in bytes, so progress values are byte counts.
		setMaximum((int) file.length());
		// This bar is passed as the observer of the returned stream.
		return new ProgressInputStream(file, this);
	}
	
	/**
	 * Coloca o progresso da barra no valor indicado.
	 * @param bytes O valor de progresso.
	 */
	public void setProgress(long bytes) {
		// Takes a byte count within 0..getMaximum().
		setValue((int) bytes);
	}
	
	/**
	 * Coloca o progresso da barra no valor mínimo.
	 */
	public void reset() {
		// Moves the bar back to the minimum, which is 0 unless it was changed.
		setProgress(getMinimum());
	}

}
