package pt.opensoft.util;

import java.util.Locale;

public class SystemParameters extends Parameters {
	
	/**
	 * Must stay the first static field: the initializers below read from it, and static fields
	 * initialize in textual order.
	 */
	public static final SystemParameters instance = new SystemParameters();
	
	public static final String LINE_SEPARATOR = instance.getString("line.separator");
	public static final int FILE_BLOCK_SIZE = instance.getIntValue("file.block.size", 8192);
	
	public static final int DEFAULT_STATS_INTERVAL = instance.getIntValue("default.stats.interval", 1000);             
	
	public static final String PT_LANGUAGE = "PT";
	public static final String PT_COUNTRY = "pt";
	
	public static final Locale PT_LOCALE = new Locale(PT_LANGUAGE, PT_COUNTRY);
	
	public static final String DEFAULT_LOCALE_LANGUAGE = instance.getString("default.locale.language", PT_LANGUAGE);
	public static final String DEFAULT_LOCALE_NAME = instance.getString("default.locale.country", PT_COUNTRY);
	public static final Locale DEFAULT_LOCALE = new Locale(DEFAULT_LOCALE_LANGUAGE, DEFAULT_LOCALE_NAME);
	
	static {
		// Runs at class initialization and changes the default locale for the whole JVM.
		Locale.setDefault(DEFAULT_LOCALE);
	}
	
	public static final String JAVA_VERSION = instance.getString("java.version");
	/**
	 * First three characters of the version (all of a shorter one, e.g. "21"), e.g. "1.4.2_05" gives "1.4"; the comparisons below
	 * are plain string comparisons on this.
	 */
	public static final String JAVA_MAJOR_VERSION = JAVA_VERSION.substring(0, Math.min(3, JAVA_VERSION.length()));
	public static final String DEFAULT_ENCODING = "ISO8859_1";
	public static final String OS_NAME = instance.getString("os.name");

	/**
	 * Verifica a versao da JVM corrente e retorna se e menor que a fornecida como parametro (considerando so as 2 primeiras casas).
	 * 
	 * <p>
	 * Por exemplo : isJavaVersionLessThan("1.3") retorna <code>true</code> se estiver a executar com java 1.2 mas retorna <code>false</code> se estiver a executar com java 1.3, 1.4 ou 1.5
	 * </p>
	 */
	public static boolean isJavaVersionLessThan(String aVersion){
		return JAVA_MAJOR_VERSION.compareTo(aVersion) < 0 ;
	}

	/**
	 * Verifica a versao da JVM corrente e retorna se e maior que a fornecida como parametro (considerando so as 2 primeiras casas).<br>
	 * 
	 * <p>Por exemplo : isJavaVersionGreaterThan("1.3") retorna <code>true</code> se estiver a executar com java 1.4 ou 1.5 mas retorna <code>false</code> se estiver a executar com java 1.2 ou 1.3</p>
	 */
	public static boolean isJavaVersionGreaterThan(String aVersion){
		return JAVA_MAJOR_VERSION.compareTo(aVersion) > 0 ;
	}

	public static boolean isWindows()
	{
		return OS_NAME.indexOf("Windows") != -1;
	}
	

	private SystemParameters () {
		super("SystemParameters", System.getProperties());
	}

	/**
	 * {@inheritDoc} 
	 */
	public Object getValue (String key) {
		// Reads straight from the wrapped system properties, so values are strings and a missing
		// key gives null.
		return (values == null) ? null : values.getProperty(key);
	}

	/**
	 * This operation is not allowed
	 * @throws UnsupportedOperationException
	 */
	@Override
    public Object remove(String key) {
		// System properties can't be changed through this instance; setValue throws the same way.
		throw new UnsupportedOperationException();
	}

	/**
	 * This operation is not allowed
	 * @throws UnsupportedOperationException
	 */
	@Override
    public Object setValue(String key, Object value) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getString(String key, String defaultValue) {
		return getString(key, defaultValue, false);
	}
	
}
