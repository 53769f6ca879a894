/*
 * Writes the board as a single-page Encapsulated PostScript file. After the header comments it
 * sets the colour space, default font and line width, then moves and scales the coordinate system.
 * Papers are drawn in objs_master order: markers as rounded outlines, memos and wallpapers as
 * filled, bordered boxes with their text clipped inside, and images as embedded hex RGB data.
 * Relation strings follow the papers, and showpage ends the page. Returns null on success or the
 * exception text.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * EPSを保存
 * 
 */
public class W121__Export_EPS extends W100_Panel {
	private static final long serialVersionUID = 1L;

	/**
	 * On a Mac the -RKSJ-H suffix is added to every name except Osaka; elsewhere it is added only
	 * when it is missing, so GothicBBB-Medium-RKSJ-H stays as it is. Either way one findfont,
	 * scalefont and setfont line is written.
	 */
	static void setFont(final PrintWriter out, String fontName, final double size) {

		if (C001_Util_Generic.isMac()) {
			if (!fontName.equals("Osaka")) {
				fontName += "-RKSJ-H";
			}

			out.println("/" + fontName + " findfont " + size + " scalefont setfont");
		} else {
			// 最後が -RKSJ-H で終わっている必要がある

			if (!fontName.endsWith("-RKSJ-H")) {
				fontName += "-RKSJ-H";
			}

			out.println("/" + fontName + " findfont " + size + " scalefont setfont");
		}
	}

	/**
	 * ノードの色を描画色に設定する
	 */
	static void setColor(final PrintWriter out, final X300___MemoTag node) {
		// Each component is divided by 255.0, so the colour 255,128,0 becomes 1.0
		// 0.5019607843137255 0.0 setrgbcolor.
		final Color col = node.col;
		out
				.println((col.getRed() / 255.0) + " " + (col.getGreen() / 255.0) + " "
						+ (col.getBlue() / 255.0) + " setrgbcolor");
	}

	/**
	 * PostScript形式で、EPS出力
	 */
	public static String outputPostscirpt(final W100_Panel self, final String file) {

		String errstr;

		try {
			final FileWriter fs = new FileWriter(file);
			final BufferedWriter fs2 = new BufferedWriter(fs);
			final PrintWriter out = new PrintWriter(fs2);

			// フォント名
			String fontName;
			// This default font is used for text on papers without a cached font, and it is
			// restored after each paper that uses its own font.
			if (C001_Util_Generic.isMac()) {
				fontName = "Osaka";
			} else {
				fontName = "GothicBBB-Medium-RKSJ-H";
			}

			out.println("%!PS-Adobe-3.0 EPSF-3.0");

			{
				// 全体の外枠を求める

				int left = 20000;
				int right = -20000;
				int bottom = 20000;
				int top = -20000;

				for (final X000_Drawer p : self.objs_master) {
					if (p instanceof X210__KindOfPaper) {
						final X210__KindOfPaper wp = (X210__KindOfPaper) p;

						if (wp.x < left) {
							left = wp.x;
						}
						if (wp.x + wp.w > right) {
							right = wp.x + wp.w;
						}

						if (wp.y < bottom) {
							bottom = wp.y;
						}
						if (wp.y + wp.h > top) {
							top = wp.y + wp.h;
						}
					}
				}

				// 3/10 に縮小
				left = left * 3 / 10;
				right = right * 3 / 10;
				bottom = (-bottom) * 3 / 10;
				top = (-top) * 3 / 10;

				// オフセットと余白
				left += 300;
				right += 300;
				bottom += 400;
				top += 400;
				left -= 3;
				right += 3;
				bottom += 9;
				top--;

				out.println("%%EPSF-3.0");
				out.println("%%Orientation: Landscape");
				out.println("%%Creator: SIGMA FUSEN WARE (PROTOTYPE EDITION)");
				out.println("%%CreationDate: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")

				.format(new Date()));
				out.println("%%DocumentFonts: " + fontName);

				out.println("%%Orientation: Portlait");
				out.println("%%Pages: 1");
				out.println("%%EndComments");
				out.println();
			}

			out.println("/DeviceRGB setcolorspace");
			out.println();

			setFont(out, fontName, 12.5);

			out.println();
			out.println("0.5 setlinewidth");
			out.println();

			// 左下原点, A4縦基準
			out.println("0 1191 1.41421356 div translate");
			// Both axes are scaled by 0.15 times the square root of two, about 0.212. Paper y
			// values are negated below, so a larger y moves further down the page.
			out.println("0.15 1.41421356 mul 0.15 1.41421356 mul scale");
			out.println();

			// 出力
			int count = 0;
			// count rises for every entry in objs_master, whether it is a paper or not, so each
			// image gets its own picstrN buffer name.
			for (final X000_Drawer obj : self.objs_master) {

				count++;

				if (obj instanceof X210__KindOfPaper) {
					final X210__KindOfPaper p = (X210__KindOfPaper) obj;

					if (p instanceof X320____Marker) {
						setColor(out, (X300___MemoTag) p);

						// Example: a marker at x 100, y 50, w 200, h 80 has y0 -38. The outline
						// starts at 100 -48 and the first arc is centred at 110 -48, running
						// clockwise from 180 to 90 degrees.
						final int x0 = p.x;
						final int w0 = p.w;
						final int y0 = -p.y + 12;
						final int h0 = p.h;

						final int r0 = 10; // 固定

						// 矩形の角を丸める
						out.println("2 setlinewidth");
						out.println("" + (x0) + " " + (y0 - r0) + " moveto");
						out.println("" + (x0 + r0) + " " + (y0 - r0) + " " + r0 + " 180 90 arcn");
						out.println("" + (x0 + w0 - r0) + " " + (y0 - r0) + " " + r0 + " 90 0 arcn");
						out.println("" + (x0 + w0 - r0) + " " + (y0 - h0 + r0) + " " + r0
								+ " 0 270 arcn");
						out.println("" + (x0 + r0) + " " + (y0 - h0 + r0) + " " + r0
								+ " 270 180 arcn");
						out.println("closepath stroke");
						out.println("0.5 setlinewidth");
					} else if (p instanceof X300___MemoTag || p instanceof X500___WallPaper) {

						// Memo tags are filled with their own colour and wallpapers with white;
						// the box then gets a black border and becomes the clip for its text. The
						// height is passed as a negative number because the box extends downward
						// from -y+12.
						if (p instanceof X300___MemoTag) {
							setColor(out, (X300___MemoTag) p);
						} else {
							// 白い背景
							out.println("1 1 1 setrgbcolor");
						}

						out.println(p.x + " " + (-p.y + 12) + " " + p.w + " " + (-p.h) + " rectfill");

						// 周囲を描く
						out.println("0 0 0 setrgbcolor");

						out.println(p.x + " " + (-p.y + 12) + " " + p.w + " " + (-p.h) + " rectstroke");

						out.println(p.x + " " + (-p.y + 12) + " " + p.w + " " + (-p.h) + " rectclip");

						final String[] ss = p.getSplitedString();

						// With a cached font, line j sits fontheight*j below the top and is moved
						// down by fontsz; otherwise lines are 16 units apart in the default font.
						// Empty lines are skipped in both cases.
						if (p.fcache != null) {
							setFont(out, p.fcache.getPSName(), 1.0 * p.fontsz);
							for (int j = 0; j < ss.length; j++) {

								if (ss[j].length() > 0) {
									out.println(""
											+ (p.x + 2)
											+ " "
											+ (-(p.y + p.fontheight * j + p.fontsz - 12))
											+ " moveto"
											+ " "
											+ "("
											+ C001_Util_Generic.str2postscriptStr(ss[j])
											+ ")"
											+ " "
											+ "show");

								}
							}

							// フォントを戻す
							setFont(out, fontName, 12.5);

						} else {
							for (int j = 0; j < ss.length; j++) {
								if (ss[j].length() > 0) {

									out.println("" + (p.x + 2) + " " + (-(p.y + 16 * j))
											+ " moveto" + " " + "("
											+ C001_Util_Generic.str2postscriptStr(ss[j]) + ")" + " "
											+ "show");
								}
							}
						}

						// initclip removes this box's clip, so the next paper is not cut to it.
						out.println("initclip");
						out.println();
					}

					// This test stands apart from the branch above, so it also runs for an image
					// that already matched there.
					if (p instanceof X501____Image) {
						final X501____Image wp = (X501____Image) p;
						out.println("gsave");

						final BufferedImage bi = wp.getImageRep_orgSize();
						// The buffer holds one scan line at three bytes per pixel, so a
						// 200-pixel-wide image gets a 600-byte string.
						out.println("/picstr" + count + " " + (bi.getWidth() * 3)
								+ " string def");
						out.println((p.x + " " + (-wp.y + 12 + wp.h) + " translate"));
						out.println(wp.w + " " + (wp.h) + " scale");

						out.println(bi.getWidth() + " " + bi.getHeight() + " 8");
						out.println("[" + bi.getWidth() + " 0 0 " + (-bi.getHeight()) + " 0 "
								+ (-bi.getHeight()) + "]");

						out.println("{currentfile picstr" + count + " readhexstring pop}");
						out.println("false 3");
						out.println("colorimage");

						// 16 画素ごとに改行して十六進データを出力
						final int[] pix = bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null, 0,
								bi.getWidth());

						// Each pixel becomes six hex digits of RGB with alpha masked off, and a
						// line break comes before every sixteenth pixel; a 40-pixel image gives
						// lines of 16, 16 and 8 pixels.
						for (int j = 0; j < pix.length; j++) {

							if ((j & 0xf) == 0 && j != 0) {
								out.println();
							}

							out.print(String.format("%06x", pix[j] & 0xffffff));
						}
						out.println();

						out.println("grestore");
						out.println();
						out.println("0 0 0 setrgbcolor");
						// After grestore, the border, clip and text use the page coordinates
						// again; here lines are 16 units apart and empty lines are still written.
						out.println(p.x + " " + (-p.y + 12) + " " + p.w + " " + (-p.h) + " rectstroke");
						out.println(p.x + " " + (-p.y + 12) + " " + p.w + " " + (-p.h) + " rectclip");

						final String[] ss = p.getSplitedString();

						for (int j = 0; j < ss.length; j++) {

							out.println(""
									+ (p.x + 2)
									+ " "
									+ (-(p.y + 16 * j))
									+ " moveto"
									+ " "
									+ "("
									+ C001_Util_Generic.str2postscriptStr(ss[j])
									+ ")"
									+ " "
									+ "show");
						}

						out.println("initclip");
						out.println();
					}
				}
			}

			out.println();

			// 関連の出力
			for (final X880_Relation rel : self.rels) {
				// Each relation renders its own PostScript, and empty strings are skipped.
				final String str = rel.getPostscriptString();
				if (str.length() > 0) {
					out.println(str);
				}
			}

			out.println("");
			out.println("showpage");

			// null ならOK
			errstr = null;

			// 閉じる
			out.close();
		} catch (final Exception e) {
			e.printStackTrace();
			errstr = e.toString();
		}

		return errstr;

	}

}
