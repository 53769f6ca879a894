/*
 * Walks the board's papers as a tree and passes each one to a formatter, which decides the output
 * form. Papers are grouped under their parents into sets ordered by the comparator. The roots are
 * every parentless paper or, when a start paper is given, that paper alone. Calls run in this
 * order: startExport, then for each root either exportMemo or a header, its children recursively
 * and a tail, and finally endExport. Returns null on success or the exception text.
 */
package com.norrenix;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * 文書らしき出力
 * 
 */
public class W125__Export_FormattedText extends W100_Panel {
	private static final long serialVersionUID = 1L;

	/**
	 * 全部書き出し
	 */
	public static String textExport(final W100_Panel self, final W170_ExportFormatter formatter) {
		return textExport(self, formatter, null);
	}

	/**
	 * startPaper配下のみ書き出し
	 * @param startPaper  書き出し対象となるWallpaper.  nullの場合は全て
	 * @return 失敗時は文字列が返ってくる
	 */
	public static String textExport(final W100_Panel self, final W170_ExportFormatter formatter,
			final X210__KindOfPaper startPaper) {

		String errstr;

		try {
			// 通し番号
			final HashMap<X210__KindOfPaper, Integer> h = new HashMap<X210__KindOfPaper, Integer>();

			// 親ごとの子の一覧
			final HashMap<X210__KindOfPaper, TreeSet<X210__KindOfPaper>> children;
			children = new HashMap<X210__KindOfPaper, TreeSet<X210__KindOfPaper>>();

			final TreeSet<X210__KindOfPaper> topPapers;
			topPapers = new TreeSet<X210__KindOfPaper>(W100_Panel.getPaperComparator());

			int i = 0;
			for (final X000_Drawer obj : self.objs_master) {
				if (obj instanceof X210__KindOfPaper) {
					h.put((X210__KindOfPaper) obj, ++i);

					final X210__KindOfPaper p = (X210__KindOfPaper) obj;
					final X210__KindOfPaper parent = p.parent;

					// A given startPaper becomes the only root even if it has a parent, and other
					// parentless papers are left out. Papers with a parent are still filed under
					// it, so only startPaper's subtree is reached from the root.
					if ((startPaper == null && parent == null) || startPaper == obj) {
						topPapers.add(p);
					} else if (parent instanceof X210__KindOfPaper) {
						final X210__KindOfPaper parentPaper = parent;
						TreeSet<X210__KindOfPaper> children2;
						children2 = children.get(parentPaper);
						if (children2 == null) {
							children2 = new TreeSet<X210__KindOfPaper>(W100_Panel
									.getPaperComparator());
							children.put(parentPaper, children2);
						}
						children2.add(p);
					}
				}
			}

			formatter.startExport();

			for (final X210__KindOfPaper p : topPapers) {
				final TreeSet<X210__KindOfPaper> children2;
				children2 = children.get(p);
				if (children2 == null) {
					formatter.exportMemo(0, p.getStr());
				} else {
					formatter.exportWallpaper_Header(0, p.getStr());
					// The children of a root are exported one indent level deeper than the root.
					textExport_recur(formatter, children, children2, 1);
					formatter.exportWallpaper_Tail(0, p.getStr());
				}
			}

			formatter.endExport();

			// null ならOK
			errstr = null;
		} catch (final Exception e) {
			e.printStackTrace();
			errstr = e.toString();
		}

		return errstr;
	}

	/**
	 * 子を再帰的に書き出す
	 */
	public static void textExport_recur(final W170_ExportFormatter formatter,
			final HashMap<X210__KindOfPaper, TreeSet<X210__KindOfPaper>> children,
			final TreeSet<X210__KindOfPaper> topPapers, final int indent) {

		for (final X210__KindOfPaper p : topPapers) {

			// A nested wallpaper gets a header call even when it has no children, and any other
			// paper a memo call; a paper with children then has them exported one level deeper.
			if (p instanceof X500___WallPaper) {
				formatter.exportWallpaper_Header(indent, p.getStr());
			} else {
				formatter.exportMemo(indent, p.getStr());
			}

			if (children.containsKey(p)) {
				// children があるので、壁紙モード
				final int newIndent;
				newIndent = indent + 1;
				textExport_recur(formatter, children, children.get(p), newIndent);
			}
		}
	}

}
