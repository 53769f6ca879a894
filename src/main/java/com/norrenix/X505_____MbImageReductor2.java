/*
 * Reduces an image to a small palette and redraws it, either by blending each pixel between its
 * two nearest palette colours or by painting colour fields and outline polygons grown from random
 * seed pixels. scanColors_withKohonenMap fills the palette (colorLabel, nColors) from the cells of
 * a self-organising map trained on 15000 random pixels, and a Swing window repaints the map during
 * training. createMb or createMb2 then sample seed points, snap their colours to the palette and
 * store them in the parallel mb_* arrays; createMb2 also traces outline polygons into edgeArrays.
 * rendByMetaBall and posterization overwrite internalImage in place, so the palette must be filled
 * before either runs.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class X505_____MbImageReductor2 {

	/**
	 * Read for sampling and overwritten by the rendering methods; the caller's image object is
	 * stored, not copied.
	 */
	BufferedImage internalImage;
	/**
	 * Palette colours as 0xRRGGBB; only the first nColors entries of colorLabel are meaningful.
	 */
	int nColors = 0;
	int[] colorLabel;
	int[] colorFreq;

	/**
	 * Static and not final: setNumberOfColors clamps against its current value, and
	 * scanColors_withKohonenMap reassigns it for all instances.
	 */
	private static int N_COLS_MAX = 1000;
	private static int N_MB_MAX = 20000;
	/**
	 * Parallel per-metaball arrays, valid for indices 0 to n_metaball-1: centre, radius and
	 * palette colour.
	 */
	int n_metaball;
	int mb_x[];
	int mb_y[];
	int mb_r[];
	float[][] mb_rr;

	int mb_strength[];
	int mb_col[];

	X505_____MbImageReductor2(BufferedImage im) {
		internalImage = im;

		colorLabel = new int[N_COLS_MAX];
		colorFreq = new int[N_COLS_MAX];

		n_metaball = 0;
		mb_x = new int[N_MB_MAX];
		mb_y = new int[N_MB_MAX];
		mb_r = new int[N_MB_MAX];
		// Allocates 20000 x 360 floats, about 28.8 MB, each time an instance is built.
		mb_rr = new float[N_MB_MAX][360];

		mb_col = new int[N_MB_MAX];
		mb_strength = new int[N_MB_MAX];
	}

	static final int sqr(int x) {
		return x * x;
	}

	/**
	 * Scans the palette once and returns the index of the nearest (second=false) or second-nearest
	 * (second=true) colour by squared RGB distance, ignoring alpha. A new best demotes the old
	 * best to second; a distance between the two only replaces the second, so on ties the earlier
	 * entry ranks higher. Example with palette {000000, ffffff} and col 404040: distances 12288
	 * and 109443 give idx 0 and idx2 1. Either index stays -1 when the palette has too few
	 * entries.
	 */
	int matchCol(int col, boolean second) {
		int d_min = 0;
		int d_min2 = 0;
		int idx = -1;
		int idx2 = -1;
		int rr = col >> 16 & 0xff;
		int gg = col >> 8 & 0xff;
		int bb = col & 0xff;

		for (int i = 0; i < nColors; i++) {
			int w = colorLabel[i];
			int r = w >> 16 & 0xff;
			int g = w >> 8 & 0xff;
			int b = w & 0xff;
			int distance = sqr(r - rr) + sqr(g - gg) + sqr(b - bb);
			if ((idx2 == -1) || (distance < d_min2)) {
				if ((idx != -1) && (distance >= d_min)) {
					d_min2 = distance;
					idx2 = i;
				} else {
					d_min2 = d_min;
					d_min = distance;

					idx2 = idx;
					idx = i;
				}
			}
		}
		return second ? idx2 : idx;
	}

	int matchCol(int col) {
		return colorLabel[matchCol(col, false)];
	}

	int matchCol_2nd(int col) {
		return colorLabel[matchCol(col, true)];
	}

	/**
	 * kMap is assigned only by scanColors_withKohonenMap, so this and the next method need that
	 * scan to have run.
	 */
	int matchCol_byKohonenMap(int col) {
		T102__WordVec vec = T102__WordVec.color2wordVec(col);
		T102__WordVec winnerVec = kMap.getWinnerVec(vec);
		return T102__WordVec.wordVec2color(winnerVec);
	}

	int matchCol_2nd_byKohonenMap(int col) {
		T102__WordVec vec = T102__WordVec.color2wordVec(col);
		T102__WordVec winnerVec = kMap.getWinnerVec_2nd(vec);
		return T102__WordVec.wordVec2color(winnerVec);
	}

	/**
	 * Euclidean RGB distance, from 0 up to about 441.7 for black versus white.
	 */
	double dist(int col1, int col2) {
		return Math.sqrt(sqr(((col2) >> 16 & 0xff) - ((col1) >> 16 & 0xff))
				+ sqr(((col2) >> 8 & 0xff) - ((col1) >> 8 & 0xff))
				+ sqr(((col2) >> 0 & 0xff) - ((col1) >> 0 & 0xff)));
	}

	/**
	 * Weights col1 by alpha and col2 by 1-alpha per channel, e.g. alpha 0.75 with reds 200 and 0
	 * gives 150. Only the upper bound 255 is clamped, and the result has a zero alpha byte, so
	 * callers OR in their own alpha.
	 */
	int brend(int col1, int col2, double alpha) {
		int r1 = col1 >> 16 & 0xff;
		int g1 = col1 >> 8 & 0xff;
		int b1 = col1 & 0xff;
		int r2 = col2 >> 16 & 0xff;
		int g2 = col2 >> 8 & 0xff;
		int b2 = col2 & 0xff;

		int r = (int) Math.round(((r1 * (alpha)) + (r2 * (1.0 - alpha))));
		int g = (int) Math.round(((g1 * (alpha)) + (g2 * (1.0 - alpha))));
		int b = (int) Math.round(((b1 * (alpha)) + (b2 * (1.0 - alpha))));
		if (r > 255)
			r = 255;
		if (g > 255)
			g = 255;
		if (b > 255)
			b = 255;
		return ((r) << 16) + ((g) << 8) + b;
	}

	public void setNumberOfColors(int i) {
		numberOfColors = (i <= N_COLS_MAX) ? i : N_COLS_MAX;
	}

	private int numberOfColors = 100;
	T101_KohonenMapClassfier kMap;

	/**
	 * スキャン済みの色を表示する.
	 */
	void scanColors2() {
		int h = internalImage.getHeight();
		int w = internalImage.getWidth();

		final long ts = System.currentTimeMillis();
		Random ran = new Random(ts);

		// Prints each palette entry as six hex digits followed by its colorFreq value.
		System.out.println("[scanned color]");
		System.out.println("ncol = " + nColors);
		System.out.print("cols:");
		for (int i = 0; i < nColors; i++) {
			System.out.print(" " + String.format("%06x", colorLabel[i]) + " (" + colorFreq[i] + ")");
		}
		System.out.println();
	}

	/**
	 * Window that paints each map cell as a 9x9 square on a 10-pixel pitch; as an inner class it
	 * can also write the outer palette.
	 */
	class MapMonitor extends JFrame {
		private static final long serialVersionUID = 1L;
		final T101_KohonenMapClassfier map;
		JPanel p0;

		final int dotsx = 10;
		final int dotsy = 10;

		MapMonitor(T101_KohonenMapClassfier map) {
			super("kohonenmap monitor");
			this.map = map;
			p0 = new JPanel() {
				private static final long serialVersionUID = 1L;

				@Override
				public void paint(Graphics g) {
					Graphics2D g2 = (Graphics2D) g;
					g2.setColor(Color.BLACK);
					// The black background shows through the one-pixel gaps and forms a grid
					// between cells.
					g2.fillRect(0, 0, map.w * dotsx + 1, map.h * dotsy + 1);
					for (int x = 0; x < map.w; x++) {
						for (int y = 0; y < map.h; y++) {
							int col = T102__WordVec.wordVec2color(map.internalArrays[x][y]);
							g2.setColor(new Color(col));
							g2.fillRect(dotsx * x + 1, dotsy * y + 1, dotsx - 1, dotsy - 1);
						}
					}
				}
			};
			this.getContentPane().add(p0);
			this.setBounds(100, 100, map.w * dotsx + 1, map.h * dotsy + 1);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}

		/**
		 * Copies cells in column-major order (x outer) into colorLabel and sets the outer nColors
		 * to w*h; the array must hold at least w*h entries.
		 */
		void genColorLabel(int[] colorLabel) {
			int c = 0;
			for (int x = 0; x < map.w; x++) {
				for (int y = 0; y < map.h; y++) {
					int col = T102__WordVec.wordVec2color(map.internalArrays[x][y]);
					colorLabel[c++] = col;
				}
			}
			nColors = c;
		}

		void flush() {
			// Repaint is queued on the Swing event thread, so the training code can call flush
			// from its own thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					repaint();
				}
			});
		}
	}

	/**
	 * イメージに使用されている色をスキャンして、colorLabelに設定する.
	 */
	void scanColors_withKohonenMap() {
		// The map side is numberOfColors/4, at least 2, and the palette gets side squared entries:
		// the default 100 gives a 25x25 map and 625 colours.
		int dotsNum = numberOfColors / 4;
		if (dotsNum < 2)
			dotsNum = 2;
		int w = dotsNum;
		int h = dotsNum;
		kMap = new T101_KohonenMapClassfier(w, h, 3);
		kMap.initMap();

		MapMonitor mapMonitor = new MapMonitor(kMap);
		System.out.println("invoke map monitor");
		mapMonitor.setVisible(true);

		int h1 = internalImage.getHeight();
		int w1 = internalImage.getWidth();

		final long ts = System.currentTimeMillis();
		Random ran = new Random(ts);
		// ランダムな画素の色を学習データとして追加する
		for (int i = 0; i < 150 * 100; i++) {
			int r1 = ran.nextInt() & 0x7fffffff;
			// A non-negative 31-bit value times the width, shifted right 31, maps to 0..w1-1; e.g.
			// 2^30 with w1=640 gives 320.
			int x = (int) (((long) r1) * w1 >> 31);

			r1 = ran.nextInt() & 0x7fffffff;
			int y = (int) (((long) r1) * h1 >> 31);

			int col = internalImage.getRGB(x, y);

			T102__WordVec vec = T102__WordVec.color2wordVec(col);
			kMap.addVec(vec);
		}
		System.out.println("[kMap learning start]");

		// The Runnable repaints the monitor whenever the map calls it during training.
		kMap.learnning(2000000, new Runnable() { public void run() {
			mapMonitor.flush();
		} }, 10000);
		System.out.println("[kMap learning end]");
		mapMonitor.flush();

		// Resizes the palette, and its counts, to exactly the map's cell count. This changes the
		// static limit for every instance.
		N_COLS_MAX = w * h;
		// Fresh arrays of exactly w*h entries, so genColorLabel fills the palette completely.
		colorLabel = new int[N_COLS_MAX];
		colorFreq = new int[N_COLS_MAX];
		mapMonitor.genColorLabel(colorLabel);

		System.out.println("[scanned color]");
		System.out.println("ncol = " + nColors);
		System.out.print("cols:");
		for (int i = 0; i < nColors; i++) {
			System.out.print(" " + String.format("%06x", colorLabel[i]) + " (" + colorFreq[i] + ")");
		}
		System.out.println();
	}

	// メタボールクラスタを生成する
	void createMb() {
		final long ts = System.currentTimeMillis();
		Random ran = new Random(ts);
		int h1 = internalImage.getHeight();
		int w1 = internalImage.getWidth();

		for (int i = 0; i < 150 * 100; i++) {
			int r1 = ran.nextInt() & 0x7fffffff;
			int x = (int) (((long) r1) * w1 >> 31);
			r1 = ran.nextInt() & 0x7fffffff;
			int y = (int) (((long) r1) * h1 >> 31);

			int col = internalImage.getRGB(x, y);
			col = matchCol(col);

			int a = 30;

			mb_x[i] = x;
			mb_y[i] = y;
			mb_r[i] = a;
			mb_col[i] = col;
			n_metaball = i + 1;

			System.out.printf("x=%d, y=%d, r=%d, col=%06d", x, y, a, col);
		}
	}

	/**
	 * Steps from (x,y) by (ux,uy) while the pixel equals col or snaps to it, and returns the
	 * number of matching steps; e.g. two matches then a mismatch gives 2. Leaving the image throws
	 * inside getRGB and the catch returns the count so far. A step of (0,0) would never end, which
	 * is why createMb2 skips it.
	 */
	int findR(int a, int x, int y, int ux, int uy, int col) {
		int count = 0;
		try {
			while (true) {
				x += ux;
				y += uy;
				int col2 = internalImage.getRGB(x, y);
				if (col2 == col || matchCol(col2) == col) {
				} else {
					return count;
				}
				count++;
			}
		} catch (Exception e) {
		}
		return count;
	}

	/*
	 * Point構造
	 */
	final class Point {
		int x, y;

		Point(int a, int b) {
			x = a;
			y = b;
		}

		/**
		 * flag marks a vertex whose ray ran its full length; th_tmp keeps that ray's angle in
		 * 0..359 for the recursive trace.
		 */
		boolean flag = false;
		int th_tmp = 0;
	}

	/**
	 * ArrayList hashes by content, so a polygon must not be changed after it is put in
	 * edgeArrays2col or its colour lookup during rendering fails.
	 */
	ArrayList<ArrayList<Point>> edgeArrays = new ArrayList<ArrayList<Point>>();
	HashMap<ArrayList<Point>, Integer> edgeArrays2col = new HashMap<ArrayList<Point>, Integer>();

	/**
	 * N_METABALL is the seed count in createMb2 and the r_map size; R_MAX is the ray length in
	 * pixels.
	 */
	static final int N_METABALL = 10000;
	static final int R_MAX = 100;

	/**
	 * 一番外側の多角形を求める.
	 */

	ArrayList<Point> getEdge(ArrayList<Point> border, int col, int x, int y, int startTheta, int depth) {
		// Casts 36 rays 10 degrees apart, each R_MAX long and sampled every 0.01 of its length
		// (one pixel at R_MAX 100). A ray stops when its point enters border (once border has over
		// 3 points), snaps to a colour more than 40 from col, or leaves the image, and the last
		// passing sample becomes a vertex. Full-length rays are retraced recursively from their
		// endpoint to grow the outline, down to depth 10.
		ArrayList<Point> ret = new ArrayList<Point>();

		// The depth limit returns just the start point, bounding the recursion.
		if (depth == 10) {
			ret.add(new Point(x, y));
			return ret;
		}
		boolean flag_is_stuck = false;
		for (int th = 0; th < 360; th += 10) {
			float dx = (float) R_MAX * ((float) Math.sin(Math.PI / 180.0 * (th + startTheta)));
			float dy = (float) R_MAX * ((float) Math.cos(Math.PI / 180.0 * (th + startTheta)));
			float t = 0;
			boolean flag = false;
			boolean flag_is_stuck_current = false;
			try {
				for (t += 0.01; t < 1; t += 0.01) {
					if (border.size() > 3) {
						Point pp = new Point((int) (x + (t * dx) + 0.5), (int) (y + (t * dy) + 0.5));
						if (IsPointInPolygon(pp, border)) {
							flag_is_stuck = true;
							flag_is_stuck_current = true;
							break;
						}
					}

					if (dist(col, matchCol(internalImage.getRGB((int) (x + (t * dx) + 0.5),
							(int) (y + (t * dy) + 0.5))
							)) > 40) {
						break;
					}
				}
				// Set only when the loop ends without a break; an exception skips this assignment,
				// leaving flag false.
				flag = t >= 1;
			} catch (Exception e) {
			}
			if (flag_is_stuck_current) {
				// 既存の多角形の内側なので辺にしない
			} else if (t == 0) {
				// 辺ではない
			} else if (t == 0.01f) {
				// 辺ではない
			} else {
				// Steps back one sample so the vertex is the last point that still matched.
				Point p = new Point((int) (x + (float) (t - 0.01) * dx + 0.5), (int) (y + (float) (t - 0.01) * dy + 0.5));
				p.th_tmp = (th + startTheta) % 360;
				p.flag = flag;
				ret.add(p);
			}
		}

		// At depth 0 border is empty, so no ray is stuck and createMb2 never receives null.
		if (ret.size() == 0 && flag_is_stuck) {
			return null;
		}

		ArrayList<Point> ret2 = new ArrayList<Point>();
		// With two or fewer vertices the outline is treated as degenerate and an empty list is
		// returned.
		if (ret.size() > 2) {
			for (int i = 0; i < ret.size(); i++) {
				Point p = ret.get(i);
				if (p.flag) {
					ArrayList<Point> arr2 = new ArrayList<Point>();
					arr2.addAll(ret2);
					// borderに追加.
					for (int j = i; j < ret.size(); j++) {
						Point pTmp = ret.get(j);
						arr2.add(pTmp);
					}
					// The recursive border is the outline built so far plus this and the remaining
					// vertices; the start angle turns by 270 degrees. An empty result keeps p
					// itself, and null drops it.
					ArrayList<Point> ak = getEdge(arr2, col, p.x, p.y, p.th_tmp + 270, depth + 1);

					if (ak != null) {
						if (ak.size() != 0) {
							ret2.addAll(ak);
						} else {
							ret2.add(p);
						}
					}
				} else {
					ret2.add(p);
				}
			}
		}

		return ret2;
	}

	/**
	 * Removes only consecutive repeats, e.g. [A,A,B,A] becomes [A,B,A]; the first and last points
	 * may still match.
	 */
	ArrayList<Point> point2removeDuplicate(ArrayList<Point> in) {
		ArrayList<Point> ret2 = new ArrayList<Point>();
		Point lastPoint = null;
		for (Point pTmp : in) {
			if (lastPoint == null || (lastPoint.x != pTmp.x || lastPoint.y != pTmp.y)) {
				ret2.add(pTmp);
			}
			lastPoint = pTmp;
		}
		return ret2;
	}

	/*
	 * メタボールと輪郭の多角形を生成する
	 */
	void createMb2() {
		final long ts = System.currentTimeMillis();
		Random ran = new Random(ts);
		int h1 = internalImage.getHeight();
		int w1 = internalImage.getWidth();

		// For each seed, probes runs of its snapped colour and traces its outline. findR never
		// returns below 0, so mini is set by the first probe and every seed gets a polygon.
		for (int i = 0; i < N_METABALL; i++) {
			int r1 = ran.nextInt() & 0x7fffffff;
			int x = (int) (((long) r1) * w1 >> 31);
			r1 = ran.nextInt() & 0x7fffffff;
			int y = (int) (((long) r1) * h1 >> 31);

			int col = internalImage.getRGB(x, y);
			col = matchCol(col);
			int mini = -1;
			// j and k take -1 and 0, so after skipping (0,0) the probes go left-up, left and up.
			for (int j = -1; j < 1; j++)
				for (int k = -1; k < 1; k++) {
					if (j == 0 && k == 0)
						continue;
					int a = findR(R_MAX, x, y, j, k, col);
					if (mini == -1 || mini > a) {
						mini = a;
					}
				}
			if (mini > -1) {
				// 一番外側の多角形を求める.
				ArrayList<Point> ret = point2removeDuplicate(
						getEdge(new ArrayList<Point>(), col, x, y, 0, 0)
						);
				edgeArrays.add(ret);
				edgeArrays2col.put(ret, col);
			}

			mb_x[i] = x;
			mb_y[i] = y;
			mb_r[i] = mini;
			mb_col[i] = col;
			n_metaball = i + 1;

			System.out.printf("[create mb  %d/%d] x=%d, y=%d, minR=%d, col=%06x\n", i, N_METABALL, x, y, mini, col);
		}
	}

	/**
	 * Logistic falloff table: index 0 gives about 0.731 and index 40 gives 0.5.
	 */
	static float r_map[] = new float[N_METABALL];

	static {
		for (int x = 0; x < r_map.length; x++) {
			double xd = -1.0 + 1.0 * Math.sqrt(x / 40.0);
			r_map[x] = 1.0f / (1.0f + (float) Math.exp(xd));
		}
	}

	/**
	 * 点が多角形の内側にあるかを巻き数で判定する.
	 */
	boolean IsPointInPolygon(Point p, ArrayList<Point> border) {
		Point p1, p2;
		int wn = 0;

		Point oldPoint = border.get(0);
		p1 = oldPoint;

		boolean x1, x2;
		boolean y1, y2;
		x1 = p.x <= oldPoint.x;
		y1 = p.y <= oldPoint.y;

		for (int i = 1; i < border.size() + 1; ++i) {
			Point newPoint = border.get(i % border.size());
			p2 = newPoint;
			x2 = p.x <= newPoint.x;
			y2 = p.y <= newPoint.y;
			if (y1 != y2) {
				if (x1 == x2) {
					if (x1) {
						wn += y1 ? -1 : 1;
					}
				} else {
					if (p.x <= (p1.x + (p2.x - p1.x) * (p.y - p1.y) / (p2.y - p1.y))) {
						wn += y1 ? -1 : 1;
					}
				}
			}
			p1 = p2;
			x1 = x2;
			y1 = y2;
		}
		return wn != 0;
	}

	/**
	 * 点(xp, yp)が多角形の内側にあるかを巻き数で判定する.
	 */
	boolean IsPointInPolygon(int xp, int yp, ArrayList<Point> border) {
		Point p1, p2;
		int wn = 0;

		Point oldPoint = border.get(0);
		p1 = oldPoint;

		boolean x1, x2;
		boolean y1, y2;
		x1 = xp <= oldPoint.x;
		y1 = yp <= oldPoint.y;

		for (int i = 1; i < border.size() + 1; ++i) {
			Point newPoint = border.get(i % border.size());
			p2 = newPoint;
			x2 = xp <= newPoint.x;
			y2 = yp <= newPoint.y;
			if (y1 != y2) {
				if (x1 == x2) {
					if (x1) {
						wn += y1 ? -1 : 1;
					}
				} else {
					if (xp <= (p1.x + (p2.x - p1.x) * (yp - p1.y) / (p2.y - p1.y))) {
						wn += y1 ? -1 : 1;
					}
				}
			}
			p1 = p2;
			x1 = x2;
			y1 = y2;
		}
		return wn != 0;
	}

	/**
	 * Scratch buffer returned by rasterCrossedPointInPolygon and overwritten on each call, so
	 * callers must read it before the next call.
	 */
	int[] retBuf = new int[N_MB_MAX];

	/**
	 * Collects the x where each polygon edge crosses row py, sorts them and ends the list with -1;
	 * pairs (0,1), (2,3)... are interior spans. Example: the square (0,0),(10,0),(10,10),(0,10) at
	 * py=5 gives [0, 10, -1]. If the buffer overflows, cnt is cut to length-1 so the terminator
	 * still fits.
	 */
	int[] rasterCrossedPointInPolygon(int py, ArrayList<Point> polygon) {
		Point p1, p2;
		int cnt = 0;

		Point oldPoint = polygon.get(0);
		p1 = oldPoint;

		boolean y1, y2;
		y1 = py <= oldPoint.y;

		try {
			for (int i = 1; i < polygon.size() + 1; ++i) {
				Point newPoint = polygon.get(i % polygon.size());
				p2 = newPoint;
				y2 = py <= newPoint.y;
				if (y1 != y2) {
					int x = p1.x + (p2.x - p1.x) * (py - p1.y) / (p2.y - p1.y);
					retBuf[cnt++] = x;
				}
				p1 = p2;
				y1 = y2;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			cnt = retBuf.length - 1;
		}

		Arrays.sort(retBuf, 0, cnt);
		retBuf[cnt] = -1;
		return retBuf;
	}

	/*
	 * メタボールレンダリング
	 */
	void rendByMetaBall() {
		int height = internalImage.getHeight();
		int width = internalImage.getWidth();
		float field[][];
		float field_top[][] = new float[width][height];
		ArrayList<float[][]> field_ary2 = new ArrayList<float[][]>();
		int col_ary[] = new int[nColors];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				internalImage.setRGB(x, y, 0x00000000);
			}
		}

		int countsum = 0;
		// Builds one summed field per colour; rendering then picks, per pixel, the colour with the
		// strongest field. mb_col holds the metaballs' palette colours.
		for (int i = 0; i < nColors; i++) {
			boolean flag = false;
			for (int m = 0; m < n_metaball; m++)
				if (mb_col[m] == colorLabel[i]) {
					flag = true;
				}
			if (!flag) {
				continue;
			}
			field = new float[width][height];
			col_ary[countsum] = colorLabel[i];
			for (int m = 0; m < n_metaball; m++) {
				if (mb_col[m] != colorLabel[i]) {
					continue;
				}
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						int dx = sqr(x - mb_x[m]);
						int dy = sqr(y - mb_y[m]);
						int d = dx + dy;
						// A seed influences pixels within mb_r+40, e.g. radius 10 reaches under 50
						// pixels.
						if (d < sqr(mb_r[m] + 40)) {
							// Peaks at about 0.862 at the centre and falls below zero once
							// sqrt(0.9d)/(r+2) exceeds about 1.85, so a seed's outer rim lowers
							// the field.
							float a3 = r_map[i] = 2.0f / (1.0f + (float) Math.exp(-1 + 1 * Math.sqrt(d * 0.9) / (mb_r[m] + 2))) - 0.6f;
							field[x][y] += a3;
						}
					}
				}
			}

			field_ary2.add(field);
			countsum++;
			System.out.println("[prepare] :" + colorLabel[i]);

		}
		System.out.println("idx :" + countsum);

		int idx = countsum;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int top_idx = -1;
				float top_d = 0;
				int top_idx2 = -1;
				float top_d2 = 0;
				for (int i = 0; i < idx; i++) {
					float t = field_ary2.get(i)[x][y];
					// Keeps the top two fields; a tie leaves the earlier colour ahead, so where
					// all fields are 0 the first prepared colour is chosen.
					if ((top_idx2 == -1 || t > top_d2)) {
						if ((top_idx == -1 || t > top_d)) {
							top_idx2 = top_idx;
							top_d2 = top_d;

							top_idx = i;
							top_d = t;
						} else {
							top_idx2 = i;
							top_d2 = t;
						}
					}
				}
				if (top_idx != -1) {
					// Colours more than 128 apart are never mixed; otherwise the blend weight is
					// the field ratio, e.g. fields 0.6 and 0.2 give alpha 0.75.
					if (top_idx2 == -1 || (dist(col_ary[top_idx], col_ary[top_idx2]) > 128)) {
						internalImage.setRGB(x, y, col_ary[top_idx] | 0xff000000);
					} else {
						double alpha = top_d == top_d2 ? 0.5 : top_d / (top_d + top_d2);
						int col = brend(col_ary[top_idx], col_ary[top_idx2], alpha);
						internalImage.setRGB(x, y, col | 0xff000000);
					}
				}
			}
		}

		System.out.println("n_metaball: " + n_metaball);
		int cntt = 0;
		Graphics2D g1 = (Graphics2D) internalImage.getGraphics();
		Color color_fill = new Color(0x20ffffff, true);

		cntt = 0;
		for (ArrayList<Point> ary : edgeArrays) {
			int col2 = edgeArrays2col.get(ary).intValue();

			// Polygons are filled with their palette colour at alpha 0xa0, about 63% opaque, over
			// the field rendering.
			color_fill = new Color(col2 & 0xffffff | 0xa0000000, true);
			g1.setColor(color_fill);

			for (int y = 0; y < height; y++) {
				int stripe[] = rasterCrossedPointInPolygon(y, ary);
				// Reads span pairs until either end of a pair hits the -1 terminator.
				for (int x = 0; stripe[x] != -1 && stripe[x + 1] != -1; x += 2) {
					g1.fillRect(stripe[x], y, stripe[x + 1] - stripe[x] + 1, 1);
				}
			}
			g1.setColor(Color.BLACK);
			for (int i = 0; i < ary.size(); i++) {
				Point p1 = ary.get(i);
				Point p2 = ary.get((i + 1) % ary.size());
				int x1 = p1.x;
				int y1 = p1.y;

				int x2 = p2.x;
				int y2 = p2.y;
				g1.drawLine(x1, y1, x2, y2);
			}

			System.out.println(" rendByMetaBall ---- " + (++cntt) + " ----");
		}
		g1.dispose();
	}

	/**
	 * Blends each pixel between its nearest and second-nearest palette colours, keeping its own
	 * alpha byte. The palette needs at least two entries so the second match exists. Weights use
	 * the square root of dist, e.g. distances 16 and 64 give 4 and 8 and alpha 1-4/12, about 0.667
	 * toward the nearest. Equal distances, including both 0, fall back to 0.5 and avoid 0/0.
	 */
	void posterization() {
		int height = internalImage.getHeight();
		int width = internalImage.getWidth();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int col = internalImage.getRGB(x, y);

				int col2 = matchCol(col);
				int col2_2 = matchCol_2nd(col);

				double dist2 = Math.sqrt(dist(col2, col));
				double dist2_2 = Math.sqrt(dist(col2_2, col));
				double alpha = 0.5;
				if (dist2 != dist2_2) {
					alpha = 1.0 - (dist2 / (dist2_2 + dist2));
				}
				if (alpha > 1.0) {
					System.out.println("***** invalid alpha ***** " + alpha + " " + dist2 + " " + dist2_2);
				}
				col = (col & 0xff000000) | (brend(col2, col2_2, alpha)) & 0xffffff;

				internalImage.setRGB(x, y, col);
			}
		}
	}
}
