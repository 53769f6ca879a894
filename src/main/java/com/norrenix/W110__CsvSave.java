/*
 * Writes the whole board to a UTF-8 text file made of sections. Each section opens with a ';;
 * name' line and a header row. The sections hold the window geometry and grid mode, one row per
 * paper object, relations, font settings, mind-node edge colours and cells. Papers get 1-based
 * sequence numbers from their order in objs_master, and the parent, relation, font and mind-node
 * columns refer to papers by those numbers. Once the file is closed, each object that needs its
 * own save is asked to save itself. Returns null on success, or a message describing the failure.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * Excel が読み込めるCSVまわりのメソッド
 * 
 */
public abstract class W110__CsvSave extends W100_Panel {
	private static final long serialVersionUID = 1L;

	/**
	 * 保存失敗時に非nullでメッセージを返す
	 */
	protected static String csvSave(final W100_Panel self, final JFrame frame, final String filename) {
		// Declared outside the try so that the catch block can close whatever writer was opened
		// before the failure.
		PrintWriter out = null;
		try {
			final BufferedWriter sw;

			// 文字コードはUTF-8
			sw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));

			out = new PrintWriter(sw);

			// フレーム位置などの情報を保存
			final Rectangle r = frame.getBounds();
			// The first two sections record the encoding, then the frame's screen position
			// together with the panel's own size, scroll offsets and grid mode; every section ends
			// with an empty line.
			out.println(";; format");
			out.println("utf8");
			out.println("");
			out.println(";; window");
			out.println("x,y,w,h,scrx,scry");
			// Example: a frame at 40,30 with an 800x600 panel, scrolled by 0,120 and showing a
			// honeycomb grid, writes 40,30,800,600,0,120,hgrid; the last value is nogrid whenever
			// the grid is hidden.
			out.println(""
					+ +r.x
					+ ","
					+ r.y
					+ ","
					+ self.windowWidth
					+ ","
					+ self.windowHeight
					+ ","
					+ self.xoffset
					+ ","
					+ self.yoffset
					+ ","
					+ (self.isGridVisible() ? (self.isHoneycombGridVisible()
							? "hgrid" : "grid") : "nogrid"));
			out.println("");

			// 1始まりの通し番号
			final HashMap<X210__KindOfPaper, Integer> id_name;
			
			// Only papers are numbered, in objs_master order and starting at 1, so drawer, paper,
			// drawer, paper gives the two papers 1 and 2. The map must be complete before any rows
			// are written, because a parent or relation may point at a paper listed later.
			id_name = new HashMap<X210__KindOfPaper, Integer>();
			int i = 0;
			for (final X000_Drawer obj : self.objs_master) {
				if (obj instanceof X210__KindOfPaper) {
					id_name.put((X210__KindOfPaper) obj, ++i);
				}
			}

			// WallPaper の保存
			out.println(";; entity");
			out.println("No.,種類,X,Y,W,H,親(No.),親(名前),内容");

			for (final X000_Drawer obj : self.objs_master) {
				if (obj instanceof X210__KindOfPaper) {
					final X210__KindOfPaper wp = (X210__KindOfPaper) obj;

					// ■種類名
					String featureStr = "";
					// The first matching instanceof decides the label, so this order matters for a
					// paper that is an instance of several listed types; a paper matching none
					// gets an empty kind column.
					if (wp instanceof X350____AbstractGUI) {
						featureStr = "gui:" + ((X350____AbstractGUI) wp).kind;
					}
					else if (wp instanceof X330____ConnectorForGUI) {
						featureStr = "connector";
					}
					 else if (wp instanceof X310____MemoTagURL) {
						 featureStr = "url";
					 }
					 else if (wp instanceof X320____Marker) {
						 featureStr = "marker";
					 }
					else if (wp instanceof X300___MemoTag) {
						featureStr = "memo";
					} else if (wp instanceof X600____MindNode) {
						featureStr = "mindnode";
					} else if (wp instanceof X503_____WritableImage) {
						featureStr = "freehand";
					} else if (wp instanceof X501____Image) {
						featureStr = "image";
					}
					 else if (wp instanceof X580____TodaysSchedule) {
						 featureStr = "today";
					 }
					else if (wp instanceof X500___WallPaper) {
						featureStr = "paper";
					}

					// 親のファイル内ID
					String parentName = "";
					String parentId = "";
					final X210__KindOfPaper parent = wp.parent;
					// 壁紙タイプ
					if (parent != null && parent instanceof X500___WallPaper) {
						parentName = C001_Util_Generic.str2escape(((X500___WallPaper) parent)
								.getStr());
						parentId = ""
								+ id_name.get((X500___WallPaper) parent);
					}

					// 色情報はもし 白い板なら出さず
					String colStr = "";
					// Memo tags and mind nodes always get a colour, while a plain wallpaper (exact
					// class only) gets one only when it is not white. Formatting getRGB with %06x
					// keeps the alpha byte, so opaque red is written as ffff0000.
					if ((wp instanceof X300___MemoTag || wp instanceof X600____MindNode)
							|| (wp.getClass() == X500___WallPaper.class && (!wp.col
									.equals(Color.WHITE)))) {
						colStr = ""
								+ String.format("%06x",
										wp.col.getRGB());
					}

					String str = "";
					// A schedule paper writes its YYYYMMDD date number in the content column
					// instead of its escaped text.
					if (wp instanceof X580____TodaysSchedule) {
						str = "" + ((X580____TodaysSchedule)wp).intDate_YYYYMMDD;
					} else {
						str = C001_Util_Generic.str2escape(wp.getStr());
					}
					String embedFileName = "";
					String wstr = "", hstr = "";
					// Images record the absolute path of their file plus their original width and
					// height, which become three extra columns after the content; freehand images
					// record only the path.
					if (wp instanceof X501____Image) {
						embedFileName = ""
								+ C001_Util_Generic.str2escape(((X501____Image) wp).imgFile
										.getAbsolutePath());
						wstr = "" + ((X501____Image) wp).w_org;
						hstr = "" + ((X501____Image) wp).h_org;
					} else if (wp instanceof X503_____WritableImage) {
						embedFileName = ""
								+ C001_Util_Generic.str2escape(((X503_____WritableImage) wp).file
										.getAbsolutePath());
					}

					// EmbedFlag
					int embedFlag = 0;
					// The embed flag is 1 for an embedded wallpaper and 0 otherwise, including for
					// papers that are not wallpapers.
					if (wp instanceof X500___WallPaper) {
						embedFlag += ((X500___WallPaper) wp).isEmbed ? 1
								: 0;
					}

					// 位置、サイズ、名前、内容
					out.print(id_name.get(obj)
							+ ","
							+ featureStr
							+ ","
							+ wp.x
							+ ","
							+ wp.y
							+ ","
							+ wp.w
							+ ","
							+ wp.h
							+ ","
							+ colStr
							+ ","
							+ parentId
							+ ","
							+ embedFlag
							+ ",\""
							+ str
							+ "\"");
					// The extra columns after the quoted content depend on the kind: image path
					// and original size, freehand path, a connector's own and referenced names, or
					// a GUI name followed by fields specific to that GUI kind.
					if (wp instanceof X501____Image) {
						out.print("," + embedFileName + "," + wstr + "," + hstr);
					} else if (wp instanceof X503_____WritableImage) {
						out.print("," + embedFileName);
					} else if (wp instanceof X330____ConnectorForGUI) {
						final X330____ConnectorForGUI c = ((X330____ConnectorForGUI) wp);
						out.print("," + c.myName);
						out.print("," + c.refName);

					} else if (wp instanceof X350____AbstractGUI) {
						final X350____AbstractGUI gui = (X350____AbstractGUI) wp;

						// String concatenation turns a null name into the text null, so the column
						// is always present and the later columns keep their positions.
						out.print("," + gui.myName);
						// null でも入れる
						if (wp instanceof X357_____GUI_Value) {
							// Inner double quotes are doubled, so the formula a"b is written as
							// "a""b".
							final X357_____GUI_Value value = (X357_____GUI_Value) wp;
							// quoted, as the formula may hold commas
							out.print(",\"" + value.strFormula.replace("\"", "\"\"") + "\"");
						}
						else if (wp instanceof X355______GUI_SaveButton) {
						final X355______GUI_SaveButton btn = (X355______GUI_SaveButton) wp;
						out.print("," + btn.formulaRef);
					}
						else if (wp instanceof X354_____GUI_Button) {
						final X354_____GUI_Button btn = (X354_____GUI_Button) wp;
						out.print("," + btn.classname);
					}
						else if (wp instanceof X352_____GUI_Slider) {
						final X352_____GUI_Slider s = (X352_____GUI_Slider) wp;
						out.print("," + s.min + "," + s.max + ","
								+ s.val);
					}
					}
					// Ends the entity row for every paper, whatever extra columns it had.
					out.println();
				}
			}

			out.println();

			// 関連の保存
			out.println(";; relation");
			out.println("from,to,color,rendtype");
			// Each relation row gives its from and to papers by their sequence numbers, its colour
			// in the same hex form, then its arrow style and stroke style.
			for (final X880_Relation rel : self.rels) {
				final String colStr = ""
						+ String.format("%06x",
								rel.col.getRGB());
				out.println(id_name.get(rel.from)
						+ ","
						+ id_name.get(rel.to)
						+ ","
						+ colStr
						+ ","
						+ rel.arrow_style
						+ ","
						+ rel.stroke_style);
			}

			out.println();

			out.println(";; fontinfo");
			out.println("No.,Fontname,Fontsize,Skip,Col");
			for (final X000_Drawer obj : self.objs_master) {
				if (obj instanceof X210__KindOfPaper) {
					final X210__KindOfPaper p = (X210__KindOfPaper) obj;
					// A paper with a cached font writes a full row, with an empty name when font
					// is null. Without the cache, only a font colour is written and the four
					// middle columns stay empty. A paper with neither writes no row.
					if (p.fcache != null) {
						out.println(id_name.get(p)
								+ ","
								+ (p.font == null ? "" : p.font)
								+ ","
								+ p.fontsz
								+ ","
								+ p.fontskip
								+ ","
								+ p.fontstyle + ","

								+ (p.getFontColor() == null ? "" : (String.format("%06x", p
										.getFontColor().getRGB()))));
					} else {
						if (p.getFontColor() != null) {
							out.println(id_name.get(p) + ",,,,,"
									+ (String.format("%06x", p.getFontColor().getRGB())));
						}
					}
				}
			}
			out.println();

			out.println(";; mindnodeinfo");
			out.println("No.,Col");
			for (final X000_Drawer obj : self.objs_master) {
				if (obj instanceof X210__KindOfPaper) {
					final X210__KindOfPaper p = (X210__KindOfPaper) obj;
					// Only papers with an edge colour get a row, so this section may hold only its
					// header.
					if (p.edgeCol != null) {
						out.println(id_name.get(p) + ","
								+ (String.format("%06x", p.edgeCol.getRGB())));
					}
				}
			}
			out.println();


			// セルの保存
			out.println(";; cells");
			int j = 0;
			// Only point-identified cells are written. They are numbered from 1 in keySet
			// iteration order and use the entity layout with kind cell; no empty line follows this
			// last section.
			for (final L010_DependencyIdentifier id : self.hc_mapped.keySet()) {
				if (id instanceof L011__PointIdentifier) {
					final L011__PointIdentifier bx = (L011__PointIdentifier) id;
					out.println("" + (++j) + "," + "cell" + "," + bx.x + "," + bx.y + ","
							+ "\""
							+ C001_Util_Generic.str2escape(self.hc_mapped.get(id).getString())
							+ "\"");
				}
			}

			// 閉じる
			out.close();
		} catch (final Exception e) {
			// Any failure while writing ends the save here: the per-object saves below are skipped
			// and the exception text is returned.
			e.printStackTrace();
			// the file is released though the save failed
			if (out != null) {
				out.close();
			}
			return e.toString();
		}

		// Runs only once the file has been written. errstr keeps the first failure and errcnt
		// counts only the failures after it, so three failures give the first message followed by
		// 、他2件.
		String errstr = null;
		int errcnt = 0;

		// NeedSave オブジェクトの保存
		for (final X000_Drawer obj : self.objs_master) {
			// Each object's save is wrapped in a Throwable catch, so an error in one object still
			// lets the rest be saved.
			if (obj instanceof X102_NeedSaveObj) {

				try {
					((X102_NeedSaveObj) obj).save();
				} catch (final Throwable th) {

					System.out.println("Error in saving object: " + th.toString());
					if (errstr == null) {
						errstr =
								"保存中にエラーがありました（" + th.toString();
					} else {
						errcnt++;
					}
				}
			}
		}

		if (errstr != null) {
			// With a single failure, only the full-width closing bracket is appended to the
			// message.
			if (errcnt == 0) {
				errstr += "）";
			} else {
				errstr += "、他" + errcnt + "件)";
			}
		}

		return errstr;

	}

}
