package pt.opensoft.util;

/**
 * Simple log to write to System.out.
 * <p>
 * By default it's disabled. You must call {@link #setEnabled(boolean)}with <code>true</code>.
 * </p>
 */
public class SimpleLog {

	private static boolean enabled = false;

	public static void setEnabled(boolean aEnable) {
		enabled = aEnable;
	}
	
	/**
	 * Logs a message to System.out.
	 * @param message mensagem a escrever
	 */
	public static void log(String message) {
		// Checked first so nothing is formatted while disabled; output looks like "[19:33:00,123]
		// [main] - message".
		if(!enabled)
			return;
		System.out.println("[" + new DateTime().format("HH:mm:ss,SSS") + "] [" + Thread.currentThread().getName() + "] - " + message);
	}
	
}
