/*
 * Reflection helpers: short class names from qualified ones, a lower-case-first variable name, and
 * creation through the no-argument constructor.
 */
package pt.opensoft.util;

public class ClassUtil {

	private ClassUtil() {
	}

	public static String getClassName(Class c) {
		return getClassName(c.getName());
	}

	public static String getClassName(String qualifiedName) {
		// With no dot, lastIndexOf gives -1 and +1 gives 0, so the whole name is kept; "a.b.C"
		// gives "C".
		return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
	}

	/**
	 * O nome com a primeira letra em minusculas, para usar como nome de variavel.
	 */
	public static String getVariableFormatClassName(String className) {
		if (className == null || className.length() == 0) return className;
		return Character.toLowerCase(className.charAt(0)) + className.substring(1);
	}

	public static Object newInstance(String className) {
		try {
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			// Any failure, such as an unknown class or no public no-argument constructor, comes
			// back unchecked.
			throw new WrappedRuntimeException(e);
		}
	}
}
