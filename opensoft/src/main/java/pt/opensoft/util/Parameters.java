package pt.opensoft.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import pt.opensoft.field.NamedSetter;

/**
 * Conjunto de parametros com nome, guardados num {@link Properties}. Todas as leituras passam por getValue(String);
 * as leituras tipadas (getString, getInt, getIntValue, getBooleanValue...) vem de {@link NamedSetter}.
 */
public class Parameters extends NamedSetter {

	public static final String DEFAULT_SEPARATOR = ",";

	protected Properties values;

	public Parameters(String name, Properties values) {
		super(name);
		this.values = values;
	}

	public Object getValue(String key) {
		if (values == null) return null;
		Object value = values.get(key);
		return (value != null) ? value : values.getProperty(key);
	}

	public Object setValue(String key, Object value) {
		if (values == null) values = new Properties();
		return values.put(key, value);
	}

	public Object remove(String key) {
		return (values == null) ? null : values.remove(key);
	}

	/**
	 * Os nomes dos parametros.
	 */
	public List getNames() {
		return (values == null) ? new ArrayList() : Collections.list(values.propertyNames());
	}

	/**
	 * @param trim se o valor e devolvido sem os espacos das pontas.
	 */
	public String getString(String key, String defaultValue, boolean trim) {
		String value = getString(key);
		if (value == null) return defaultValue;
		return trim ? value.trim() : value;
	}

	public Vector getVector(String key) {
		return getVector(key, DEFAULT_SEPARATOR);
	}

	/**
	 * O valor dividido pelo separador, ou null se o parametro nao existir.
	 */
	public Vector getVector(String key, String separator) {
		String value = getString(key);
		return (value == null) ? null : new Vector(ListUtil.toList(value, separator));
	}

	/**
	 * Os nomes dos parametros que respeitam a expressao regular.
	 */
	public Vector getNamesVector(String regex) {
		Vector names = new Vector();
		if (values == null) return names;
		Pattern pattern = Pattern.compile(regex);
		for (Enumeration e = values.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (pattern.matcher(name).matches()) names.add(name);
		}
		return names;
	}

	/**
	 * A hora do dia (HH:mm:ss) do parametro, ou null se nao existir.
	 */
	public DateTime getTime(String key, boolean lenient) {
		String value = getString(key);
		if (value == null) return null;
		Time time = new Time();
		time.setLenient(lenient);
		time.setDateTime(value);
		return time;
	}

	/**
	 * Uma nova instancia da classe indicada no parametro, ou null se nao existir.
	 */
	public Object getInstance(String key) {
		String className = getString(key);
		return (className == null) ? null : ClassUtil.newInstance(className);
	}
}
