package pt.opensoft.util;

/**
 * Implementacao simples de um contador de tempos.
 *
 */
public class Timer {

	/**
	 * Long.MIN_VALUE means not set; hasStarted and isStopped test for it.
	 */
	protected long start = Long.MIN_VALUE;
	protected long stop  = Long.MIN_VALUE;

	/**
	 * Calcula o tempo ja decorrido desde o instante do start, caso nao exista stop! Se houver stop o tempo decorrido eh o tempo em stop menos o em start.
	 * @return tempo decorrido ( (stop ? stop : agora) - start )
	 * @throws IllegalStateException caso nao tenha sido dado start.
	 */
	public long ellapsed() {
		// Until stop is called this uses the current wall-clock time, so it keeps growing and
		// follows system clock changes.
		if(!hasStarted())
			throw new IllegalStateException("cannot measure ellapsed before starting");
		if(isStopped())
			return stop - start;
		return System.currentTimeMillis() - start;
	}

	/**
	 * Retorna o instante do inicio...
	 * @return start
	 */
	public long getStart() {
		return start;
	}

	/**
	 * Retorna o instante em que foi parado o contador (caso <u>tenha sido</u> parado).
	 * @return stop - ou Long.MIN_VALUE caso nao tenha sido parado.
	 */
	public long getStop() {
		return stop;
	}

	/**
	 * Se o contador ja foi iniciado ou nao.
	 * @return true caso tenha dado start, false caso nao...
	 */
	public boolean hasStarted() {
		return start != Long.MIN_VALUE;
	}

	/**
	 * Se o contador ja parou ou nao
	 * @return true caso ja tenha parado, false caso contrario.
	 */
	public boolean isStopped() {
		return stop != Long.MIN_VALUE;
	}

	/**
	 * Se o contador ja foi iniciado ou nao...
	 * @return true caso já tenha dado o start, false caso contrario.
	 */
	public boolean isStarted() {
		return start != Long.MIN_VALUE;
	}

	/**
	 * Faz reset dos contadores (start/stop).
	 */
	public void reset() {
		start = stop = Long.MIN_VALUE;
	}

	/**
	 * Inicia a contagem.
	 * @return valor do timer inicial em milisegundos.
	 */
	public long start() {
		// Clears any earlier stop so restarting measures afresh instead of returning the old
		// duration.
		reset();
		start = System.currentTimeMillis();
		return start;
	}

	/**
	 * Caso o contador ja tenha parado, retorna o valor do mesmo, caso contrario, faz stop agora e retorna o timer.
	 * @return valor do contador parado - em milisegundos
	 * @throws IllegalStateException caso nao tenha sido dado start.
	 */
	public long stop() {
		if(!hasStarted())
			throw new IllegalStateException("cannot stop before starting");
		// Repeated stops keep the first stop time.
		if(isStopped())
			return stop;
		stop = System.currentTimeMillis();
		return stop;
	}

	/**
	 * Retorna a duracao do timer em milisegundos.
	 * @return duracao (stop - start) ou 'ellapsed' (caso nao tenha stop) ou start (caso nao tenha stop nem ellapsed...).
	 */
	@Override
    public String toString() {
		if(isStopped())
			return String.valueOf(stop - start);
		if(hasStarted())
			return String.valueOf(ellapsed());
		// Never started: prints Long.MIN_VALUE, -9223372036854775808.
		return String.valueOf(start);
	}

}
