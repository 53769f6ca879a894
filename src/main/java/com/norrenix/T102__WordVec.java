/*
 * Holds a fixed-length float vector with Euclidean distance and weighted blending for the map
 * trainer, and converts such vectors to and from packed colours and per-document word counts.
 */
package com.norrenix;

//すべての次元を 0.0f から 1.0f で処理する
public class T102__WordVec {
	float innerVec[];

	T102__WordVec(final int dimension) {
		innerVec = new float[dimension];
	}

	void set(final int i, final float x) {
		innerVec[i] = x;
	}

	double get(final int i) {
		return innerVec[i];
	}

	//0xAARRGGBB
	static T102__WordVec color2wordVec(final int color) {
		final T102__WordVec color2wordVec = new T102__WordVec(3);

		// Component 0 takes the lowest byte, 1 the next and 2 the third; the top byte is dropped,
		// and a byte of 255 gives 1.0.
		color2wordVec.innerVec[0] = (1.0f / 255) * (color & ((1 << 8) - 1));
		color2wordVec.innerVec[1] = (1.0f / 255) * (color >> 8 & ((1 << 8) - 1));
		color2wordVec.innerVec[2] = (1.0f / 255) * (color >> 16 & ((1 << 8) - 1));
		return color2wordVec;
	}

	//0 -> 0 // 1 -> 255
	static int f2i(final float a) {
		// Scales by 255 and rounds, the inverse of color2wordVec, and clamps to one byte, 0..255.
		int b = Math.round(a * 255);

		if (b > 255)
			b = 255;
		if (b < 0)
			b = 0;

		return b;
	}

	/**
	 * Puts component 2 in bits 16 to 23 and component 0 in the low byte, leaving the top byte
	 * zero; a component of 0.5 becomes 128.
	 */
	static int wordVec2color(final T102__WordVec wordVec) {
		return (f2i(wordVec.innerVec[2]) * (1 << 16) //
		+ f2i(wordVec.innerVec[1]) * (1 << 8) //
		+ f2i(wordVec.innerVec[0]));
	}

	/**
	 * Euclidean distance: smaller means closer.
	 */
	float distance(final T102__WordVec wordVec) {
		float sum = 0;
		// Loops over this vector's length, so the argument needs at least as many components.
		for (int k = 0; k < innerVec.length; k++) {
			final float diff = innerVec[k] - wordVec.innerVec[k];
			sum += diff * diff;
		}
		return (float) Math.sqrt(sum);
	}

	void ave(final float coef, final T102__WordVec wordVec) {
		for (int k = 0; k < innerVec.length; k++) {
			// Moves each component coef of the way toward the argument: coef 0 keeps it, coef 1
			// replaces it.
			innerVec[k] = (1 - coef) * innerVec[k] + (coef) * wordVec.innerVec[k];
		}
	}

	static int countStr(final String str, final String word) {
		int count = 0;
		try {
			int pos = -1;
			for (;;) {
				// Searching starts at pos+1 = 0, so a match at index 0 is counted too.
				final int fromIndex = pos + 1;
				// Resuming one past the last match counts overlaps, so aa in aaa counts 2.
				pos = str.indexOf(word, fromIndex);
				if (pos != -1) {
					count += 1;
				} else
					break;
			}
		} catch (final Exception e) {}
		// Any exception ends the count with what was found so far.
		return count;
	}

	public static T102__WordVec str2wordVec(final String documents[], final String word) {
		final T102__WordVec wordVec = new T102__WordVec(documents.length);
		for (int i = 0; i < documents.length; i++) {
			// Stores raw counts, which are not scaled to 0..1.
			wordVec.innerVec[i] = countStr(documents[i], word);
		}

		System.out.println("------------------ WORD VEC");
		System.out.print("WORD " + word);
		for (int i = 0; i < documents.length; i++) {
			System.out.print(" " + wordVec.innerVec[i]);
		}
		System.out.println();

		return wordVec;
	}

} // END
