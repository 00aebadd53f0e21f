package pt.opensoft.util;

/**
 * <p>Classe que representa uma hora do dia.</p>
 */
public class Time extends DateTime {

	/**
	 * Representa zero horas.
	 */
	public static final DateTime ZERO_TIME = new Time("00:00:00");

	/**
	 * Instancia o objecto com a data/hora corrente em que essa foi criada.
	 */
	public Time(){
		// Every constructor chains here first, so strings are parsed and values formatted as
		// HH:mm:ss.
		setFormat("HH:mm:ss");
	}

	/**
	 * Instancia o objecto date com o valor da hora dado um certo formato.
	 */
	public Time (String aDate){
		this();
		setDateTime(aDate);
	}

	/**
	 * Instancia o objecto com o valor da hora da data dada.
	 */
	public Time (java.util.Date aDate){
		this();
		setDateTime(aDate);
	}

	/**
	 * Instancia o objecto com o valor em milisegundos determinado,
	 * subtraindo-lhe uma hora.
	 */
	public Time (long aTimeStamp){
		// The stored value is one hour before aTimeStamp: 3600000 ms gives the same time as 0 ms
		// would.
		this();
		setDateTime (aTimeStamp);
		addHours (-1);
	}

	/**
	 * Instancia o {@link Time} com valores indicados de hora, minutos e segundos.
	 * @param hour hora
	 * @param minutes minutos
	 * @param seconds segundos
	 */
	public Time (int hour, int minutes, int seconds){
		this();
		setTime (hour, minutes, seconds);
	}

	/**
	 * Instancia o {@link Time} com valores indicados de hora, minutos, segundos e milisegundos.
	 * @param hour hora
	 * @param minutes minutos
	 * @param seconds segundos
	 * @param millis milisegundos
	 */
	public Time (int hour, int minutes, int seconds, int millis){
		this();
		setTime (hour, minutes, seconds, millis);
	}

}
