package pt.opensoft.util;

/**
 * Dias da semana, numerados como {@link java.util.Calendar#DAY_OF_WEEK}: 1 = Domingo ... 7 = Sabado.
 */
public class Week {

	private static final String[] DAY_NAMES_PT = {"domingo", "segunda", "terca", "quarta", "quinta", "sexta", "sabado"};

	private Week() {
	}

	/**
	 * O numero do dia com o nome dado em portugues ("Segunda", "segunda-feira", "Sabado"), ou -1 se o nome nao for conhecido.
	 */
	public static int getWeekDay(String dayName) {
		if (dayName == null) return -1;
		String name = StringUtil.normalize(dayName.trim()).toLowerCase();
		if (name.endsWith("-feira")) name = name.substring(0, name.length() - "-feira".length());
		for (int i = 0; i < DAY_NAMES_PT.length; i++) {
			if (DAY_NAMES_PT[i].equals(name)) return i + 1;
		}
		return -1;
	}
}
