package pt.opensoft.util;

/**
 * Implementations define the mapping; nothing here constrains null input or output.
 */
public interface Transformer {

	/**
	 * Transforma um elemento...
	 * @param element original
	 * @return elemento transformado
	 */
	public Object transform(Object element);

}
