/*
 * Writes the board's papers as nested parenthesised text. A paper's text is an atom, and a paper
 * with children becomes a list headed by its own text. Papers are first grouped under their
 * parents into sets ordered by the panel's paper comparator. The parentless papers are then walked
 * in that order and their children written recursively. Returns null on success or the exception
 * text.
 */
package com.norrenix;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * S式（L式）に出力
 * 
 */
public class W120__Export_S_Expression extends W100_Panel {
	private static final long serialVersionUID = 1L;

	/**
	 * エラーの場合はエラー文字列を返す
	 * 成功した場合は null
	 */
	public static String sExport(final W100_Panel self, final String file) {

		String errstr;

		try {
			final FileWriter fs = new FileWriter(file);
			BufferedWriter fs2;
			fs2 = new BufferedWriter(fs);
			final PrintWriter out = new PrintWriter(fs2);

			// 通し番号
			final HashMap<X210__KindOfPaper, Integer> h = new HashMap<X210__KindOfPaper, Integer>();

			// 親ごとの子の一覧
			final HashMap<X210__KindOfPaper, TreeSet<X210__KindOfPaper>> children;
			children = new HashMap<X210__KindOfPaper, TreeSet<X210__KindOfPaper>>();

			final TreeSet<X210__KindOfPaper> topPapers;
			// TreeSet keeps only one of any papers the comparator ranks equal, and it orders
			// papers by the comparator rather than by their position in objs_master.
			topPapers = new TreeSet<X210__KindOfPaper>(W100_Panel.getPaperComparator());

			int i = 0;
			for (final X000_Drawer obj : self.objs_master) {
				if (obj instanceof X210__KindOfPaper) {
					h.put((X210__KindOfPaper) obj, ++i);

					final X210__KindOfPaper p = (X210__KindOfPaper) obj;
					final X210__KindOfPaper parent = p.parent;

					// A paper with a parent is never a top entry, so it is written only through
					// its parent's list.
					if (parent == null) {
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

			for (final X210__KindOfPaper p : topPapers) {

				final TreeSet<X210__KindOfPaper> children2;
				children2 = children.get(p);

				if (children2 == null) {
					out.println(p.getStr());
				} else {
					out.println("(" + p.getStr());

					// A top paper's children start on the line after its opening parenthesis and
					// text.
					sExport_recur(out, children, children2, 0);

					out.println(")");
				}

			}
			out.println();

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

	private static void sExport_recur(final PrintWriter out,
			final HashMap<X210__KindOfPaper, TreeSet<X210__KindOfPaper>> children,
			final TreeSet<X210__KindOfPaper> topPapers, final int indent) {
		// After a nested list, penalty starts the next sibling on a new line. For example, A with
		// children (B x) and c writes (B x ) and then c on the following line.
		boolean penalty = false;
		for (final X210__KindOfPaper p : topPapers) {

			if (penalty) {
				penalty = false;
				out.println();
			}

			// A child that has children becomes a nested list; a leaf is written as its text
			// followed by a space.
			if (children.containsKey(p)) {
				out.print("(" + p.getStr() + " ");
				sExport_recur(out, children, children.get(p), indent + 1);
				out.print(") ");
				penalty = true;
			} else {
				out.print(p.getStr());
				out.print(" ");
			}
		}
	}

}
