package pt.opensoft.util;

/**
 * Objecto com nome: base dos daemons, transaccoes, estatisticas, feriados e validadores.
 */
public abstract class NamedObject {

	protected String name;

	/**
	 * Se os nomes dos valores guardados distinguem maiusculas de minusculas.
	 */
	protected boolean caseSensitive = true;

	protected NamedObject() {
	}

	public NamedObject(String name) {
		this.name = name;
	}

	public NamedObject(String name, boolean caseSensitive) {
		this.name = name;
		this.caseSensitive = caseSensitive;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
