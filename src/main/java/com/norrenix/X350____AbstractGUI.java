/*
 * Base for tags that wrap a Swing component and take part in a wall paper's calculation. Edits
 * reach putParam, which stores the value in the parent's params and runs updateCalc. That
 * recalculates every value tag on the paper, then repaints the plots, then updates the papers
 * wired from this paper's output connectors. resolveFormula compiles the value tags into RPN
 * evaluators keyed by name, and the tagged lookups find child wall papers by their text.
 * Subclasses set kind and innerObj in their constructors and supply getCopiedInstance.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JComponent;

public abstract class X350____AbstractGUI extends X300___MemoTag {

	private static final long serialVersionUID = -3077003371690754657L;

	static final String GUIKIND_TEXTFIELD = "textfield";
	static final String GUIKIND_SLIDER = "slider";
	static final String GUIKIND_LABEL = "label";
	static final String GUIKIND_BUTTON = "button";
	static final String GUIKIND_SAVEBUTTON = "savebutton";
	static final String GUIKIND_GREPBUTTON = "grepbutton";

	static final String GUIKIND_VALUE = "value";
	static final String GUIKIND_COMBO = "combo";

	static final String GUIKIND_GRAPHPLOT = "graphplot";
	static final String GUIKIND_GRAPHPLOT2D = "graphplot2d";

	@Override
	JComponent getInnerComponent() {
		return innerObj;
	}

	String myName;
	JComponent innerObj;
	String kind;

	public X350____AbstractGUI(String aMyName, String aStr, int aX, int aY, int aW, int aH, Color aCol) {
		// A null color becomes white.
		super(aStr, aX, aY, aCol == null ? Color.WHITE : aCol);
		myName = aMyName;
		w = aW;
		h = aH;
	}

	@Override
	public X210__KindOfPaper getCopy(HashMap<X210__KindOfPaper, X210__KindOfPaper> map, int x_offset, int y_offset,
			boolean withLinks,
			boolean withBack) {
		// The subclass builds the copy at the original position before the offset is added; unlike
		// the tag classes, the pair enters map only when withLinks is set.
		X350____AbstractGUI res = getCopiedInstance();
		res.x += x_offset;
		res.y += y_offset;
		if (withLinks) {
			map.put(this, res);
		}
		return res;
	}

	protected abstract X350____AbstractGUI getCopiedInstance();

	@Override
	public void paint(Graphics2D g2d, int x_offset, int y_offset) {
		// Painting only moves the Swing component to the shifted position; the component draws
		// itself.
		innerObj.setLocation(x + x_offset, y + y_offset);
	}

	@Override
	public X000_Drawer getHandleObj(int xx, int yy) {
		// Delegates to the parent's own lookup; with no parent there is no handle.
		if (parent == null) {
			return null;
		}
		return parent.getHandleObj(xx, yy);
	}

	/**
	 * Compiles each value tag on the parent paper into an RPN evaluator keyed by the tag's name,
	 * with the resolved formula simplified by tinyOptimize before wrapping. Tags with a null or
	 * empty name are skipped, and a later tag with a repeated name replaces the earlier one. The
	 * map is empty when the parent is not a wall paper, and guiParams is created first if missing.
	 */
	HashMap<String, Z001_Extend_RPNProcesser> resolveFormula() {
		if (parent.guiParams == null) {
			parent.guiParams = new HashMap<String, String>();
		}
		HashMap<String, Z001_Extend_RPNProcesser> res = new HashMap<String, Z001_Extend_RPNProcesser>();

		if (parent instanceof X500___WallPaper) {
			Iterator<X210__KindOfPaper> itr = ((X500___WallPaper) parent).getChildItr();
			while (itr.hasNext()) {
				X210__KindOfPaper child = itr.next();
				if (child instanceof X357_____GUI_Value) {
					String tmpname = ((X357_____GUI_Value) child).myName;
					C004_Util_Debug.println("[DEBUG] resolved formula is below; name="
							+ ((X357_____GUI_Value) child).myName);
					if (tmpname != null && tmpname.length() > 0) {
						ArrayList<String> rpn_list = ((X357_____GUI_Value) child).makeResolvedFormula();
						C004_Util_Debug.println("----------------------------------------------");
						for (String tmpstr : rpn_list) {
							C004_Util_Debug.println(tmpstr);
						}
						C004_Util_Debug.println("----------------------------------------------");
						C004_Util_Debug.println();

						// rpn_listをさらに最適化する。
						rpn_list = Z001_Extend_RPNProcesser.tinyOptimize(rpn_list);
						C004_Util_Debug.println("[DEBUG] tiny optimized formula is below; name="
								+ ((X357_____GUI_Value) child).myName);
						C004_Util_Debug.println("----------------------------------------------");
						for (String tmpstr : rpn_list) {
							C004_Util_Debug.println(tmpstr);
						}
						C004_Util_Debug.println("----------------------------------------------");
						C004_Util_Debug.println();

						res.put(tmpname, new Z001_Extend_RPNProcesser(rpn_list));
					}
				}
			}
		}

		return res;
	}

	/**
	 * Stores the value under myName in the parent's params and recalculates; does nothing when not
	 * placed on a wall paper. A formula that does not calculate, such as one over an emptied field,
	 * shows the evaluator's error value -1; a plot that cannot be built then stops the update, and
	 * the typed text is kept.
	 */
	void putParam(String val) {
		if (parent != null && parent instanceof X500___WallPaper) {
			try {
				parent.putGuiParam(myName, val);
				updateCalc(panel, (X500___WallPaper) parent);

			} catch (RuntimeException e) {
				System.out.println("Not calculated: " + e);
			}
		}
	}

	/**
	 * Every value tag on the paper is recalculated before any plot repaints, so each plot redraws
	 * after all values on this paper are current.
	 */
	static void updateCalc(W100_Panel panel, X500___WallPaper paper) {

		Iterator<X210__KindOfPaper> itr = paper.getChildItr();
		while (itr.hasNext()) {
			X210__KindOfPaper child = itr.next();
			if (child instanceof X357_____GUI_Value) {
				((X357_____GUI_Value) child).recalc();
			}
		}

		itr = paper.getChildItr();
		while (itr.hasNext()) {
			X210__KindOfPaper child = itr.next();

			if (child instanceof X379_____GUI_GraphPlot) {
				((X379_____GUI_GraphPlot) child).repaintInnerImage();
			}

			if (child instanceof X380_____GUI_GraphPlot_2d) {
				((X380_____GUI_GraphPlot_2d) child).repaintInnerImage();
			}
		}
		// Then propagates through OUT connectors to connected papers; a paper already on the
		// propagation chain is not entered again, so a cycle of connections ends.
		if (updating.add(paper)) {
			// updating is static and shared by every call. The finally clause removes the paper
			// even when a recalculation throws, so a failed update does not leave the paper
			// blocked.
			try {
				searchAndUpdateWallPapers(panel, paper);
			} finally {
				updating.remove(paper);
			}
		}

	}

	/** The papers whose connections are being followed now. */
	static final HashSet<X500___WallPaper> updating = new HashSet<X500___WallPaper>();

	/**
	 * Follows only output connectors: for each one, any related item from the panel that is a
	 * connector placed on a wall paper gets that paper recalculated. With A's OUT wired to B and
	 * B's OUT wired back to A, updating A reaches B, and B reaches A again. A's values then
	 * recalculate once more, but its connections are not followed again because A is still in
	 * updating.
	 */
	public static void searchAndUpdateWallPapers(W100_Panel panel, X500___WallPaper paper) {
		X500___WallPaper wp = null;
		Iterator<X210__KindOfPaper> itr;
		itr = paper.getChildItr();
		while (itr.hasNext()) {
			X210__KindOfPaper child = itr.next();
			if (child instanceof X330____ConnectorForGUI && ((X330____ConnectorForGUI) child).isOutput) {
				Iterator<X210__KindOfPaper> oppsite = panel.getOppsiteRels((X330____ConnectorForGUI) child).iterator();
				while (oppsite.hasNext()) {
					child = oppsite.next();
					if (child instanceof X330____ConnectorForGUI) {
						X210__KindOfPaper parentTmp = child.parent;
						if (parentTmp != null && parentTmp instanceof X500___WallPaper) {
							updateCalc(panel, (X500___WallPaper) parentTmp);
						}
					}
				}
			}
		}
	}

	/**
	 * The parent must be a wall paper, or the cast throws. Returns the text of the first child of
	 * the first child wall paper titled tag that has any children. A matching paper with no
	 * children is passed over, and null comes back when nothing fits.
	 */
	String getTaggedStr(String tag) {
		String res = null;
		Iterator<X210__KindOfPaper> itr = ((X500___WallPaper) parent).getChildItr();
		while (itr.hasNext()) {
			X210__KindOfPaper child = itr.next();
			if (child instanceof X500___WallPaper) {
				X500___WallPaper tmpWall = (X500___WallPaper) child;
				if (tmpWall.getStr().equals(tag)) {
					Iterator<X210__KindOfPaper> childItr = tmpWall.getChildItr();
					if (childItr.hasNext()) {
						res = childItr.next().getStr();
						return res;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Same search, but returns the first child wall paper whose text equals tag, or null.
	 */
	X500___WallPaper getTaggedWallPaper(String tag) {
		Iterator<X210__KindOfPaper> itr = ((X500___WallPaper) parent).getChildItr();
		while (itr.hasNext()) {
			X210__KindOfPaper child = itr.next();
			if (child instanceof X500___WallPaper) {
				X500___WallPaper tmpWall = (X500___WallPaper) child;
				if (tmpWall.getStr().equals(tag)) {
					return tmpWall;
				}
			}
		}
		return null;
	}

	/**
	 * Returns every matching child wall paper in iteration order; the list is empty when none
	 * match.
	 */
	ArrayList<X500___WallPaper> getTaggedWallPapers(String tag) {
		ArrayList<X500___WallPaper> res = new ArrayList<X500___WallPaper>();
		Iterator<X210__KindOfPaper> itr = ((X500___WallPaper) parent).getChildItr();
		while (itr.hasNext()) {
			X210__KindOfPaper child = itr.next();
			if (child instanceof X500___WallPaper) {
				X500___WallPaper tmpWall = (X500___WallPaper) child;
				if (tmpWall.getStr().equals(tag)) {
					res.add(tmpWall);
				}
			}
		}
		return res;
	}

}
