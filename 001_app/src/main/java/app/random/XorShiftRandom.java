/*
 * Produces values by three xorshift steps on a 64-bit state, returning the upper half of a
 * multiplied copy.
 */
package app.random;

public class XorShiftRandom extends RandomSource {
	private long state;

	public XorShiftRandom(long seed) {
		// Setting bit 0 keeps the state nonzero, since zero would stay zero forever.
		this.state = seed | 1;
	}

	@Override
	public int nextInt() {
		return (int) (advance() >> 32);
	}

	private long advance() {
		long state = this.state;
		state ^= state >>> 12;
		state ^= state << 25;
		state ^= state >>> 27;
		// Only the unmultiplied value is stored; the product shapes output alone.
		this.state = state;
		return state * 2685821657736338717L;
	}
}
