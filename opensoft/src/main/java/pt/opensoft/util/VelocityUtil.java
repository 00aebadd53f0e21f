package pt.opensoft.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Utilitarios disponiveis nos templates Velocity com o nome "util".
 */
public class VelocityUtil {

	public VelocityUtil() {
	}

	public String escape(String text) {
		return StringEscapeUtils.escapeHtml(text);
	}
}
