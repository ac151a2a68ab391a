/*
 * Base for 32-bit generators; both factories build a PcgRandom, seeded either from SecureRandom or
 * from the caller.
 */
package app.random;

import java.security.SecureRandom;

public abstract class RandomSource {
	private static SecureRandom seeder = new SecureRandom();

	public static RandomSource create() {
		return fromSeed(seeder.nextLong());
	}

	public static RandomSource fromSeed(long seed) {
		return new PcgRandom(seed);
	}

	public abstract int nextInt();

	public int nextBounded(int bound) {
		// Non-positive bounds return 0 without drawing a value.
		if (bound <= 0) return 0;
		// scale the unsigned 32-bit value into [0, bound)
		long r = nextInt() & 0xFFFF_FFFFL;
		r *= bound;
		// Example: bound 10 and r = 0x80000000 give (r * 10) >>> 32 = 5.
		r >>>= 32;
		return (int) r;
	}
}
