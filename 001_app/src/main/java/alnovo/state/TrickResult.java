package alnovo.state;

/**
 * Per-player trick outcome: passed, fell, or neither.
 */
public enum TrickResult {
	NONE,
	PASSED,
	FELL;

	/** The player fell (Pad). */
	public boolean isPass() {
		return this == FELL;
	}

	/** The player passed. */
	public boolean isSuccessful() {
		return this == PASSED;
	}
}
