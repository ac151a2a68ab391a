/*
 * Produces 32-bit values from a 64-bit linear congruential state, scrambling the previous state
 * with a xorshift and a rotation.
 */
package app.random;

public class PcgRandom extends RandomSource {
	private long state = 0;
	private long increment;

	public PcgRandom(long seed) {
		// Shifting left and setting bit 0 keeps the increment odd for any seed.
		increment = (seed << 1) | 1;
		nextInt();
		state += 0x853c49e6748fea9bL;
		nextInt();
	}

	@Override
	public int nextInt() {
		long oldState = state;
		state = oldState * 6364136223846793005L + increment;
		int xorShifted = (int) ((((oldState >>> 18) ^ oldState) >>> 27));
		int rot = (int) (oldState >>> 59);
		return (xorShifted >>> rot) | (xorShifted << ((-rot) & 31));
	}
}
