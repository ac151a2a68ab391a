package alnovo.state;

/**
 * Per-player trick outcome: passed, fell, or neither.
 */
public enum TrickResult {
	/**
	 * GameState stores the ordinal as a byte; keep the constant order.
	 */
	NONE,
	PASSED,
	FELL;

	/** The player fell (Pad). */
	public boolean isFell() {
		return this == FELL;
	}

	/** The player passed. */
	public boolean isPassed() {
		return this == PASSED;
	}
}
