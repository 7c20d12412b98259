public final class Rc4Random {
	/** State of the generator. */
	private int [] state;
	
	/** Index registers. */
	private int ptrI, ptrJ;
	
	
	private void swap(int i, int j) {
		int tmp = state[i];
		state[i] = state[j];
		state[j] = tmp;
	}
	
	
	/**
	 * Initializes the generator with a secret key.
	 * 
	 * @param key
	 *            The key based on which the random sequence will be
	 *            generated.
	 */
	public Rc4Random (byte [] key) {
		state = new int [256];
		ptrI = ptrJ = 0;
		
		for (int i = 0; i < 256; ++i) {
			state [i] = i;
		}
		
		for (int i = 0, j = 0; i < 256; ++i) {
			j = ( j + state [i] + key [i % key.length] ) & 0xFF;
			swap (i, j);
		}
	}

	
	private int nextKeyByte() {
		ptrI = (ptrI + 1) & 0xFF;
		
		ptrJ = (ptrJ + state [ptrI]) & 0xFF;
		
		swap (ptrI, ptrJ);
		
		// return the next key byte of the sequence
		int k = (state [ptrI] + state [ptrJ]) & 0xFF;
		return state[k];
	}
	
	
	/**
	 * Generates a sequence of 4 bytes.
	 * 
	 * @return A 32 bit integer generated based on the internal state of the
	 *         generator.
	 */
	public final int nextInt() {
		return nextKeyByte() + (nextKeyByte() << 8)
				+ (nextKeyByte() << 16) + (nextKeyByte() << 24);
	}
}
