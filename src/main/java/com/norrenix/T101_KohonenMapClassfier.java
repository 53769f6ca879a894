/*
 * Trains a self-organizing map, a w by h grid of random vectors that is pulled, step by step,
 * toward training vectors drawn at random. Call initMap before any winner search or learning, and
 * call addVec at least once before learnning, which draws from that list. Each step uses getWinner
 * to find the grid cell nearest a sample. fitting then blends every cell within grid radius 10 of
 * that cell toward the sample, with a weight that falls with grid distance and as training goes
 * on. Progress sits behind a lock so another thread can poll it while training runs.
 */
package com.norrenix;

import java.util.ArrayList;
import java.util.Random;

/**
 * Kohonen マップ
 */
public class T101_KohonenMapClassfier {
	final int w;
	final int h;
	final int dimension;

	/**
	 * Grid of node vectors indexed [x][y]; entries stay null until initMap fills them, so winner
	 * searches before that throw.
	 */
	T102__WordVec internalArrays[][];
	ArrayList<T102__WordVec> vecs;

	T101_KohonenMapClassfier(final int w, final int h, final int dimension) {
		this.w = w;
		this.h = h;
		this.dimension = dimension;

		this.internalArrays = new T102__WordVec[w][h];

		this.vecs = new ArrayList<T102__WordVec>();
	}

	Random getRandomInitWithCurrentTime() {
		final long currentTimeMillis = System.currentTimeMillis();
		return new Random(currentTimeMillis);
	}

	void initMap() {
		final Random random = getRandomInitWithCurrentTime();

		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				final T102__WordVec wordVec = new T102__WordVec(dimension);
				internalArrays[x][y] = wordVec;

				for (int k = 0; k < dimension; k++) {
					wordVec.set(k, random.nextFloat());
				}
			}
		}
	}

	int getWinner(final T102__WordVec wordVec) {
		float minDist = 9999999f;
		int winx = 0;
		int winy = 0;
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				final float distance = internalArrays[x][y].distance(wordVec);
				// Strict less-than keeps the first cell in x-then-y scan order when distances tie.
				if (distance < minDist) {
					minDist = distance;
					winx = x;
					winy = y;
				}
			}
		}
		// 下位 16 ビットに x、上位に y を詰める
		return winx + winy * (1 << 16);
	}

	T102__WordVec getWinnerVec(final T102__WordVec wordVec) {
		float minDist = 9999999f;
		int winx = 0;
		int winy = 0;
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				final float distance = internalArrays[x][y].distance(wordVec);
				if (distance < minDist) {
					minDist = distance;
					winx = x;
					winy = y;
				}
			}
		}
		return internalArrays[winx][winy];
	}

	T102__WordVec getWinnerVec_2nd(final T102__WordVec wordVec) {
		float minDist = 9999999f;
		int winx = 0;
		int winy = 0;
		float minDist2 = 9999999f;
		int winx2 = -1;
		int winy2 = 0;
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				final float distance = internalArrays[x][y].distance(wordVec);
				if (distance < minDist) {
					// the demoted best becomes the second, with its distance
					minDist2 = minDist;
					minDist = distance;

					winx2 = winx;
					winy2 = winy;
					// On the first cell there is no demoted best yet (winx2 is still -1), so the
					// second starts as that same cell.
					if (winx2 == -1) {
						winx2 = x;
						winy2 = y;
					}
					winx = x;
					winy = y;
				} else {
					if (distance < minDist2) {
						minDist2 = distance;
						winx2 = x;
						winy2 = y;
					}
				}
			}
		}
		return internalArrays[winx2][winy2];
	}

	private final int iabs(final int x) {
		if (x < 0)
			return -x;
		else
			return x;
	}

	final int CUT_OFF_DISTANCE = 10;

	private void fitting(final int px, final int py, final T102__WordVec wordVec, final float param, final float learningRate) {
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				final int dx = iabs(px - x);
				final int dy = iabs(py - y);
				// Squared grid distance; the cut-off compares squares, so cells up to 10 steps
				// away (r up to 100) are updated.
				final int r = dx * dx + dy * dy;

				if (r <= CUT_OFF_DISTANCE * CUT_OFF_DISTANCE) {
					// Logistic weight of the fourth root of r: at the winner (r 0) it is
					// 1/(1+e^5), about 0.0067, and it shrinks as r or param grows.
					final float coef = (float) (1 / ((1 + Math.exp(5 + param * Math.sqrt((float) Math.sqrt(r))))));
					internalArrays[x][y].ave(coef, wordVec);
				}
			}
		}
	}

	/**
	 * Guards progress, which training writes and another thread may read through getProgress.
	 */
	final Object progressLock = new Object();
	int progress = 0;

	int getProgress() {
		synchronized (progressLock) {
			return progress;
		}
	}

	void setProgress(int p) {
		synchronized (progressLock) {
			progress = p;
		}
	}

	void addVec(final T102__WordVec wordVec) {
		vecs.add(wordVec);
	}

	T102__WordVec getVec(final int i) {
		return vecs.get(i);
	}

	void learnning() {
		learnning(100000, null, 0);
	}

	/**
	 * @param max_i 学習回数
	 * @param onFinish notifyInterval 回ごとに呼ばれる
	 * @param notifyInterval 通知間隔
	 */
	void learnning(final int max_i, final Runnable onFinish, final int notifyInterval) {

		int i = 0;

		final Random random = getRandomInitWithCurrentTime();

		for (;;) {
			final float nu = 0.5f + 0.5f * (max_i - 1 - i) / i;
			// param rises linearly from 1 at i 0 to 21 at i max_i; halfway, at i = max_i/2, it is
			// 11.
			final float param = 1.0f + 1.0f * i / max_i * 20.0f;

			{
				final T102__WordVec wordVec = vecs.get(random.nextInt(vecs.size()));
				final int winIndex = getWinner(wordVec);
				// Unpacks the winner: the low 16 bits give x and the shift gives y, e.g. x 3, y 2
				// packs to 131075 and unpacks back to 3 and 2.
				fitting(winIndex & ((1 << 16) - 1), winIndex >> 16, wordVec, param, nu);
			}
			i++;

			// The check follows i++, so max_i + 1 samples are applied before returning.
			if (i > max_i) {
				setProgress(100);
				return;
			} else if (onFinish != null && i % notifyInterval == 0) {
				onFinish.run();
			}

			// Progress is published only every 1000 steps, as a whole percent of max_i.
			if (i % 1000 == 0) {
				setProgress(100 * i / max_i);
			}

		}
	}

}
