package pt.opensoft.util;

/**
 * Acumulador de tempos: soma os tempos decorridos que lhe sao dados.
 */
public class CumulativeTimer {

	protected long total = 0;

	public CumulativeTimer() {
	}

	public void add(long ellapsed) {
		total += ellapsed;
	}

	public String toString() {
		return String.valueOf(total);
	}
}
