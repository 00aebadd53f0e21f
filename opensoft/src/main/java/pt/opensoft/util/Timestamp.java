package pt.opensoft.util;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Classe de datas com representacao ate ao nanosegundo.
 * Deve ser usada para facilitar a manipulacao da mesma.
 * </p>
 * 
 * <p>
 * As letras do formato sao "y" para ano, "M" para mes, "d" para dia, 
 * "H" para hora, "m" para minuto, "s" para segundo,
 * <b><i>"S" para a parte fraccionaria do segundo (ate 9 digitos)</i></b>, "a" para AM/PM e "z" para timezone.
 * </p>
 *
 * <p>
 * Por exemplo:<br>
 * yyyy-MM-dd-HH.mm.ss.SSSSSS<br>
 * ddMMyy<br>
 * yyyyMMdd<br>
 * </p>
 */
public class Timestamp extends DateTime {

	/**
	 * <p>Formato por omissao da parte fraccionaria do segundo, com 6 digitos.</p>
	 */
	public static final String NANOS_FORMAT = "SSSSSS";

	/**
	 * <p>Formato por omissao do timestamp.</p>
	 */
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd-HH.mm.ss.SSSSSS";
	
	/**
	 * Timestamp NULL 
	 */
	public static final Timestamp NULL_TIMESTAMP = new Timestamp("0001-01-01-00.00.00.000000",TIMESTAMP_FORMAT,false);

	private static final char NANO_PATTERN = 'S';
	/**
	 * Matches an optional run of separator characters (space . , : ; _ - / \) followed by the S
	 * run, e.g. ".SSSSSS" in the default format. Both constants are compile-time constants, so
	 * they are ready when NULL_TIMESTAMP above is built.
	 */
	private static final String NORMALIZATION_REGEX = "([ .,:;_\\-/\\\\]*)("+NANO_PATTERN+"+)";
	
	// Implementacao

	/**
	 * {@link DateTime} criado apenas para manter a compatibilidade com o formato dado como parametro.
	 */
	private DateTime datetime;

	/**
	 * Separador e formato da parte fraccionaria do segundo (no maximo 9 digitos).
	 */
	private String nanosSeparator = ".";
	/**
	 * Default only; every constructor overwrites it through setTimestampFormat.
	 */
	private String nanosFormat = NANOS_FORMAT;
	private long       nanos;
	
	/**
	 * <p>
	 * Constructor por omissao. Todos os campos ficam com a data/hora de hoje,
	 * <b>considerando a timezone default</b>  porque assim a funcionalidade
	 * fica equivalente a classe {@link java.sql.Timestamp}
	 * </p>
	 *
	 * @throws InvalidDate
	 */
	public Timestamp() {
		this (TIMESTAMP_FORMAT, false);
	}

	/**
	 * <p>
	 * Constructor por omissao. Todos os campos ficam com a data/hora de hoje,
	 * <b>considerando a timezone default</b>  porque assim a funcionalidade
	 * fica equivalente a classe {@link java.sql.Timestamp}
	 * </p>
	 *
	 * @throws InvalidDate
	 */
	public Timestamp (String aFormat) {
		this (aFormat, false);
	}

	/**
	 * <p>
	 * Constructor por omissao sem a data, permite ajustar o <i>modo de leniencia</i>.
	 * Todos os campos ficam com a data/hora de hoje,
	 * <b>considerando a timezone default</b>  porque assim a funcionalidade
	 * fica equivalente a classe {@link java.sql.Timestamp}
	 * </p>
	 *
	 * @throws InvalidDate
	 */
	public Timestamp (String aFormat, boolean isLeninent) {
		this (new java.util.Date(), aFormat, isLeninent);
	}

	/**
	 * <p>
	 * Constructor a partir de uma data em texto, permite ajustar o <i>modo de leniencia</i>.
	 * Todos os campos ficam com a data dada como parametro,
	 * <b>considerando a timezone default</b>  porque assim a funcionalidade
	 * fica equivalente a classe {@link java.sql.Timestamp}
	 * </p>
	 *
	 * @throws InvalidDate
	 */
	public Timestamp (String aDate, String aFormat, boolean isLeninent) {
		super(aDate, normalizeDateTimeFormat(aFormat), isLeninent);

		// The fraction is cut out of the format so datetime handles only whole seconds;
		// formatTimestamp appends the nanos itself.
		datetime = new DateTime(aDate, normalizeDateTimeFormat(aFormat), isLeninent);
		setTimestampFormat(aFormat);
		// Must follow setTimestampFormat, whose nanosFormat gives the scale parseNanos uses.
		setNanos(parseNanos(aDate,aFormat));
	}
	
	/**
	 * <p>
	 * Constructor por omissao para a classe de timestamps, criando a data a partir de uma data com
	 * milisegundos no formato padrao, mantendo o modo de leniencia.
	 * </p>
	 *
	 * @param aDate data que esta na forma de um {@link java.util.Date}
	 * @throws InvalidDate Caso ocorra algum problema na criacao da data, ou seja, quaisquer que sejam os erros nao relacionados com a leniencia.
	 */
	public Timestamp (java.util.Date aDate) {
		this (aDate, TIMESTAMP_FORMAT, false);
	}

	/**
	 * <p>
	 * Constructor por omissao para a classe de timestamps, criando a data a partir de uma data com
	 * milisegundos no formato fornecido.
	 * </p>
	 *
	 * @param aDate data que esta na forma de um {@link java.util.Date}
	 * @param aFormat formato padrao do timestamp
	 * @throws InvalidDate Caso ocorra algum problema na criacao da data, ou seja, quaisquer que sejam os erros nao relacionados com a leniencia.
	 */
	public Timestamp (java.util.Date aDate, String aFormat) {
		this (aDate, aFormat, false);
	}

	/**
	 * <p>
	 * Constructor por omissao para a classe de timestamps, criando a data a partir de uma data com
	 * milisegundos no formato fornecido.
	 * </p>
	 *
	 * @param aDate data que esta na forma de um {@link java.util.Date}
	 * @param aFormat formato padrao do timestamp
	 * @throws InvalidDate Caso ocorra algum problema na criacao da data, ou seja, quaisquer que sejam os erros nao relacionados com a leniencia.
	 */
	public Timestamp (java.util.Date aDate, String aFormat, boolean isLeninent) {
		super(aDate, aFormat, isLeninent);
		
		datetime = new DateTime(aDate, normalizeDateTimeFormat(aFormat), isLeninent);
		setTimestampFormat(aFormat);
		setNanos(aDate);
	}

	/**
	 * <p>
	 * Constructor por omissao para a classe de timestamps, criando a data a partir de uma data com
	 * milisegundos no formato padrao, mantendo o modo de leniencia.
	 * </p>
	 *
	 * @param aDate data que esta na forma de um {@link java.sql.Timestamp}
	 * @throws InvalidDate Caso ocorra algum problema na criacao da data, ou seja, quaisquer que sejam os erros nao relacionados com a leniencia.
	 */
	public Timestamp (java.sql.Timestamp aDate) {
		this (aDate, TIMESTAMP_FORMAT, false);
	}

	/**
	 * <p>
	 * Constructor por omissao para a classe de timestamps, criando a data a partir de um
	 * java sql Timestamp  no formato fornecido.
	 * </p>
	 *
	 * @param aDate data que esta na forma de um {@link java.sql.Timestamp}
	 * @param aFormat formato padrao do timestamp
	 * @throws InvalidDate Caso ocorra algum problema na criacao da data, ou seja, quaisquer que sejam os erros nao relacionados com a leniencia.
	 */
	public Timestamp (java.sql.Timestamp aDate, String aFormat) {
		this (aDate, aFormat, false);
	}

	/**
	 * <p>
	 * Constructor por omissao para a classe de timestamps, criando a data a partir de um
	 * java sql Timestamp  no formato fornecido.
	 * </p>
	 *
	 * @param aDate data que esta na forma de um {@link java.sql.Timestamp}
	 * @param aFormat formato padrao do timestamp
	 * @param isLeninent modo de leniencia usado na interpretacao da data.
	 * @throws InvalidDate Caso ocorra algum problema na criacao da data, ou seja, quaisquer que sejam os erros nao relacionados com a leniencia.
	 */
	public Timestamp (java.sql.Timestamp aDate, String aFormat, boolean isLeninent) {
		// The parent is built from the adjusted DateTime, while datetime below gets the plain
		// instant.
		super(buildDateTimeWithFunnyMillis(aDate,aFormat,isLeninent), aFormat, isLeninent);

		datetime = new DateTime(aDate, normalizeDateTimeFormat(aFormat), isLeninent);
		setTimestampFormat(aFormat);
		setNanos(aDate);
	}

	private static DateTime buildDateTimeWithFunnyMillis(java.sql.Timestamp aDate, String aFormat, boolean isLeninent){
		  DateTime theDate = new DateTime();
			theDate.setFormat(aFormat);
			theDate.setLenient(isLeninent);
		  theDate.setDateTime(aDate.getTime());
			int nanos = aDate.getNanos();
			// Only a fraction under one millisecond is moved into the millisecond field, as
			// microseconds: nanos 443146 gives millis 443. Larger fractions keep the millis from
			// getTime().
			if (nanos >= 1000 && nanos < 1000000) theDate.setMillis(nanos/1000);
			return theDate;
	}

		protected long parseNanos(String aDate, String aFormat) {
			// Reads the digits at the same positions the S run has in aFormat, so aDate must line
			// up character for character with aFormat.
			Matcher m = Pattern.compile(NANO_PATTERN+"+").matcher(aFormat);
			if (m.find()) {
				String nanoString = aDate.substring(m.start(),m.end());
				// Non-digits throw NumberFormatException; a date shorter than the format throws
				// StringIndexOutOfBoundsException.
				long nanoPart = Long.parseLong(nanoString);
				if (nanosFormat.length() == 9) return nanoPart;
				// Scales to nanoseconds by the digit count, e.g. "443146" with SSSSSS is
				// multiplied by 1000 to 443146000.
				long norm = new Double(Math.pow(10D,(9 - nanosFormat.length()))).longValue();
				return (nanoPart * norm);
			}
			return 0;
		}

		private static String normalizeDateTimeFormat(String aFormat) {
			// e.g. "yyyy-MM-dd-HH.mm.ss.SSSSSS" becomes "yyyy-MM-dd-HH.mm.ss"; every
			// separator-and-S run is removed.
			return aFormat.replaceAll(NORMALIZATION_REGEX, "");
		}

		private void setTimestampFormat (String aFormat) {
			Matcher m = Pattern.compile(NORMALIZATION_REGEX).matcher(aFormat);
			// Only the first S run counts: group(1) is its separator run and the rest of the match
			// is the S letters, e.g. "." and "SSSSSS".
			if (m.find()) {
				nanosSeparator = m.group(1);
				nanosFormat = m.group(0).substring(nanosSeparator.length());
			}
			else {
				// No S run: formatTimestamp then appends nothing after the seconds.
				nanosSeparator = "";
				nanosFormat = "";
			}
			// More than nine S letters would ask for digits finer than a nanosecond.
			if (nanosFormat.length() > 9) {	throw new InvalidDate  ("Formato de timestamp inv\u00e1lido '"+ aFormat + "'."); }
		}

		/**
		 * <p>
		 * Preenche os nanos dado uma java sql timestamp.
		 * Zera os milisegundos para evitar o datetime ficar com um valor
		 * de milisegundos inconstente com o da timestamp.
		 * </p>
		 *
		 * @param aDate data com o vector do milisegundo.
		 */
		private void setNanos (java.sql.Timestamp aDate) {

			DateTime aux = new DateTime(aDate);
			// Zeroes the millisecond field of datetime; getNanos already holds the whole fraction,
			// milliseconds included.
			datetime.addMillis(-aux.get(Calendar.MILLISECOND));
			setNanos(aDate.getNanos());
		}

		/**
		 * <p>
		 * Preenche os nanos dado uma java.util.Date.
		 * Zera os milisegundos para evitar o datetime ficar com um valor
		 * de milisegundos inconstente com o da timestamp.
		 * </p>
		 *
		 * @param aDate data com o vector do milisegundo.
		 */
		private void setNanos (java.util.Date aDate) {
			setNanos(new DateTime(aDate));
		}

		/**
		 * <p>
		 * Preenche os nanos a partir dos milisegundos da data dada.
		 * Zera os milisegundos do datetime para evitar inconsistencias...
		 * </p>
		 *
		 * @param aDate data com os milisegundos a colocar no timestamp
		 */
		private void setNanos (DateTime aDate) {
			// e.g. 250 ms is removed from datetime and stored as 250000000 nanos.
			datetime.addMillis(- aDate.get(Calendar.MILLISECOND));
			setNanos(aDate.get(Calendar.MILLISECOND) * 1000000);
		}

		/**
		 * <p>
		 * Preenche os nanos do timestamp.
		 * Nao um valor de millisegundos, mas sim nanos...
		 * </p>
		 *
		 * @param nanos valor dos nanoseconds
		 */
		private void setNanos (long nanos) {
			this.nanos = nanos;
		}

		private String getFormatedNanos(String aFormat) {
			if (aFormat.length() == 0) return "";
			int significantNanos = aFormat.length();
			// Keeps as many leading characters of the nano string as the format has S letters;
			// extra digits are cut off, not rounded.
			return StringUtil.padZeros (nanos, 9).substring(0,significantNanos);
		}

		private String getFormatedNanos() {
			return getFormatedNanos (nanosFormat);
		}

		/**
		 * Formata e retorna a data com nanosegundos, ja configurada no constructor. Se nao foi dado nenhum formato
		 * os campos tem os default.
		 * @return data formatada.
		 */
		public synchronized String formatTimestamp() {

			// Whole seconds from datetime, then the separator and fraction, e.g.
			// "2005-07-22-19.33.00" + "." + "443146".
			StringBuffer buffer = new StringBuffer();
			buffer.append(datetime.format());
			buffer.append(nanosSeparator);
			buffer.append(getFormatedNanos());
			return buffer.toString();

		}

		public static void main (String[] args) {

			DateTime date = new DateTime("2005-07-22 19:33:00");
			java.sql.Timestamp sqltimestamp = new java.sql.Timestamp(date.getTime());
			sqltimestamp.setNanos(443146); 
			System.out.println("sqltimestamp = "+ sqltimestamp);
			Timestamp timestamp = new Timestamp (sqltimestamp,"yyyy-MM-dd-HH.mm.ss.SSSSSS");
			System.out.println("timestamp.format() = "+timestamp.formatTimestamp());

		}
		

	}
