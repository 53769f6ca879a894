/*
 * Computes an in-place complex FFT of a fixed length N. The constructor builds a sine table and a
 * bit-reversal table once, and every convert call reuses them. convert reorders real and imag by
 * bit reversal, then runs radix-2 butterfly passes whose span doubles each time. It scales a
 * forward transform by 1/N and leaves the inverse unscaled.
 */
package com.norrenix;

public class Y002_FastFourierTransform {

	private float[] sinTable ;

	private int[] bitReverse ;

	private int nSample ;

	/**
	 * Holds sin(2πj/size) for j up to size + size/4 - 1, so adding size/4 to an index reads the
	 * cosine. A rotation recurrence fills the first quarter from both ends toward the middle, and
	 * symmetry gives the rest.
	 */
	private float[] make_sin_table(int size) {
		float[] sin_table = new float[size + size / 4];
		int n2 = size / 2;
		int n4 = size / 4;
		int n8 = size / 8;
		double d0 = Math.sin(Math.PI / size);
		double d0_sq2 = d0 * 2.0 * d0;
		double d = Math.sqrt(d0_sq2 * (2.0 - d0_sq2));
		double d0_sq2_2 = 2.0 * d0_sq2;

		sin_table[n4] = (float) 1.0;
		sin_table[0] = (float) 0.0;
		double s0 = 1.0;
		double c0 = 0.0;
		for (int i = 1; i < n8; i++) {
			s0 -= d0_sq2;
			d0_sq2 += d0_sq2_2 * s0;

			c0 += d;
			d -= d0_sq2_2 * c0;

			sin_table[i] = (float) c0;
			sin_table[n4 - i] = (float) s0;
		}
		if (0 != n8) {
			sin_table[n8] = (float) Math.sqrt(0.5);
		}
		for (int i = 0; i < n4; i++) { 
			sin_table[n2 - i] = sin_table[i];
		}
		for (int i = 0; i < n2 + n4; i++) {
			sin_table[i + n2] = -sin_table[i];
		}
		return sin_table;
	}

	/**
	 * Counts in reversed bit order by adding the top bit with a carry that moves downward; for
	 * size 8 the table is 0,4,2,6,1,5,3,7.
	 */
	private int[] make_bitrev(int size) {
		int[] bit_rev_table = new int[size];
		int n = size / 2;
		int nh = 0;
		int i = 0;
		while (true) {
			bit_rev_table[i] = nh; 
			if (++i >= size) {
				break;
			}
			int k = n;
			while (k <= nh) {
				nh -= k;
				k >>= 1;
			}
			nh += k;
		}
		return bit_rev_table;
	}

	void convert(boolean inverse, float[] real, float[] imag) {
		int nsh = nSample / 4;

		for (int m = 0; m < nSample; m++) {
			int l = bitReverse[m];
			// Swapping only when m < l exchanges each pair once.
			if (m < l) {
				float t = real[m];
				real[m] = real[l];
				real[l] = t;
				t = imag[m];
				imag[m] = imag[l];
				imag[l] = t;
			}
		}                           

		for (int mh = 1; mh < nSample; ) {
			int m = mh;
			mh += mh;
			int j = 0;
			int iw = nSample / mh;
			for (int i = 0; i < m; i++, j += iw) {
				float wj = sinTable[j + nsh];
				float wjk = inverse ? -sinTable[j] : sinTable[j];
				for (int k = i; k < nSample; k += mh) {
					int l = k + m;
					float wjkX_l = wjk * imag[l] + wj * real[l];
					float wjkY_l = wj * imag[l] - wjk * real[l];
					real[l] = real[k] - wjkX_l;
					real[k] += wjkX_l;
					imag[l] = imag[k] - wjkY_l;
					imag[k] += wjkY_l;
				}
			}
		}

		if (!inverse) { 
			for (int m = 0; m < nSample; m++) {
				real[m] /= nSample;
				imag[m] /= nSample;
			}
		}
	}
	Y002_FastFourierTransform(int N) {
		nSample = N;
		sinTable = make_sin_table(N);
		bitReverse = make_bitrev(N);
	}
}
