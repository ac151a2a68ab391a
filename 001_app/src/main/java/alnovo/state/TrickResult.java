package alnovo.state;

/**
 * Per-player trick outcome: passed, fell, or neither.
 */
public enum TrickResult {
	NONE,
	PASSED,
	FELL;
}
