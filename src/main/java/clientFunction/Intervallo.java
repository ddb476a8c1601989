package clientFunction;

/**
 * A closed interval with both ends inclusive. Nothing enforces min <= max.
 */
public class Intervallo {
	private int min;
	private int max;

	/*
	 * Costruttore di default
	 */
	public Intervallo() {
		min = 0;
		max = 0;
	}

	/*
	 * Costruttore per definire un intervallo
	 */
	public Intervallo(int min, int max) {
		this.min = min;
		this.max = max;
	}

	/*
	 * Modifica i valori di min e max
	 */
	public void setMinMax(int minimo, int massimo) {
		// There is no ordering check, so max may end up below min.
		max = massimo;
		min = minimo;
	}

	/*
	 * Ritorna il valore del limite inferiore
	 */
	public int getMin() {
		return min;
	}

	/*
	 * Ritorna il valore del limite superiore
	 */
	public int getMax() {
		return max;
	}

	/*
	 * True se l'intervallo passato è contenuto dall'oggetto su cui viene
	 * chiamata.
	 */
	public boolean contains(Intervallo i) {
		// Inclusive at both ends, so equal intervals contain each other.
		if (i.getMin() >= min && i.getMax() <= max)
			return true;
		return false;
	}

	/*
	 * True se il valore passato è contenuto nell'intervallo dell'oggetto.
	 */
	public boolean contiene(int i) {
		if (i >= min && i <= max)
			return true;
		return false;
	}

	/**
	 * Controlla se l'intervallo passato si sovrappone a questo uscendo da uno
	 * dei suoi estremi
	 * 
	 * @param i
	 *            Intervallo esterno
	 */
	public boolean Consecutivo(Intervallo i) {
		// i inizia prima di questo intervallo e termina al suo interno
		if (i.getMin() < min && i.getMax() <= getMax() && i.getMax() >= getMin())
			return true;

		// i inizia dentro questo intervallo e termina dopo
		if (i.getMin() >= min && i.getMax() > getMax() && i.getMin() <= getMax())
			return true;
		// With this = [5,10]: [3,7], [7,12] and [1,5] are true. [6,8], [3,12] and [11,15] are
		// false.
		return false;
	}

	/**
	 * Unisce 2 intervalli nel più piccolo intervallo che li contiene entrambi
	 */
	public static Intervallo unisci(Intervallo a, Intervallo b) {
		// Disjoint inputs still merge: [1,2] and [5,6] give [1,6], gap included. A new object is
		// returned and the inputs are unchanged.
		int min;
		int max;
		if (a.getMin() <= b.getMin()) {
			min = a.getMin();
		} else
			min = b.getMin();
		if (a.getMax() >= b.getMax()) {
			max = a.getMax();
		} else
			max = b.getMax();
		Intervallo nuovo = new Intervallo();
		nuovo.setMinMax(min, max);
		return nuovo;
	}

	public void stampa() {
		System.err.println("[" + min + "," + max + "]");
	}
}
