/*
 * Shows a number computed from a formula whose terms can pull in other values wired to it. The
 * formula text is split into tokens at construction. recalc expands those tokens with
 * makeResolvedFormula and evaluates the resulting flat list. During expansion, a _name token
 * followed by :SUM is replaced with the resolved formulas of every value reached through the
 * connector of that name.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;

public class X357_____GUI_Value extends X350____AbstractGUI {
	private static final long serialVersionUID = -1L;

	/*表示文字で無く、式を直すための文字列です。*/
	public final String strFormula; 
	/*式です。*/
	ArrayList<String> formula;
	/*式です。*/
	ArrayList<String> formula_resolved;

	public X357_____GUI_Value(String myName, String giveName, String strFormula,  int x, int y, int w, int h, Color col) {
		super(myName, strFormula, x, y, w, h, col);

		kind = GUIKIND_VALUE;
		// The display name passed to the superclass is replaced by giveName; copies pass myName
		// for both and so keep the same name.
		this.myName = giveName;
		formula = Z000_Extend_Util.parseFormula(strFormula);

		innerObj = new JLabel("*");
		innerObj.setPreferredSize(new Dimension(w, h));
		innerObj.setSize(w, h);
		innerObj.setLocation(x, y);
		
		this.strFormula = strFormula;
	}
	
	protected X350____AbstractGUI getCopiedInstance(){
		return new X357_____GUI_Value(myName,myName,strFormula, x, y, w, h, col);
	}

	// 名前の付いたコネクターから、線の先にある value を探します。
	public Set<X357_____GUI_Value> resolveConnection(String name) {
		// Returns null when the parent wallpaper holds no connector with the given name, and only
		// the first connector with that name is used. Otherwise it returns a set, possibly empty.
		// The set holds the values, in the wallpapers of the linked connectors, whose names equal
		// each linked connector's refName.
		X330____ConnectorForGUI thisNode = null;

		HashSet<X330____ConnectorForGUI> oppsites = new HashSet<X330____ConnectorForGUI>();

		C004_Util_Debug.println("[resolveReferences] search for '" + name + "'");
		for (Iterator<X210__KindOfPaper> it2 = ((X500___WallPaper) parent).getChildItr(); it2.hasNext();) {
			X210__KindOfPaper t = it2.next();

			if (t instanceof X330____ConnectorForGUI) {
				if (((X330____ConnectorForGUI) t).myName.equals(name)) {
					thisNode = (X330____ConnectorForGUI) t;
					break;
				}
			}
		}

		if (thisNode == null) {
			C004_Util_Debug.println("[resolveReferences] search for '" + name + "' ... not found");
			return null;
		}
		C004_Util_Debug.println("[resolveReferences] search for '" + name + "' node found");

		// 線で繋がっているコネクターを拾います。複数出てくる場合が
		// 危惧されるので、テーブルに格納します。
		for (X210__KindOfPaper p : panel.getOppsiteRels(thisNode)) {
			if (p instanceof X330____ConnectorForGUI) {
				oppsites.add((X330____ConnectorForGUI) p);
			}
		}
		C004_Util_Debug.println("[resolveReferences] " + oppsites.size() + " oppsite found.");

		Set<X357_____GUI_Value> ret = new HashSet<X357_____GUI_Value>();

		// A value reached through several connectors is added only once, since the result is a
		// set.
		for (X330____ConnectorForGUI opsite : oppsites) {

			String refName = opsite.refName;

			C004_Util_Debug.println("[resolveReferences] in oppsite search" + refName + ".");

			for (Iterator<X210__KindOfPaper> it2 = ((X500___WallPaper) opsite.parent).getChildItr(); it2.hasNext();) {
				X210__KindOfPaper cand = it2.next();
				if (cand instanceof X357_____GUI_Value) {
					if (((X357_____GUI_Value) cand).myName.equals(refName)) {
						ret.add((X357_____GUI_Value) cand);
					}
				}

			}
		}

		return ret;
	}

	ArrayList<String> makeResolvedFormula() {
		HashSet<X357_____GUI_Value> hs = new HashSet<X357_____GUI_Value>();

		return makeResolvedFormula_recur(hs);
	}

	private ArrayList<String> makeResolvedFormula_recur(HashSet<X357_____GUI_Value> path) {
		// path holds the values on the current chain of references. Each call works on its own
		// copy, so a value reached through two separate branches is expanded twice instead of
		// being taken for a loop.
		if (path.contains(this)) {
			C004_Util_Debug.println("loop reference found.");
			return null;
		}
		
		HashSet<X357_____GUI_Value> hv = new HashSet<X357_____GUI_Value>();
		hv.addAll(path);
		hv.add(this);

		C004_Util_Debug.println("<<function start>>");

		ArrayList<String> ret = new ArrayList<String>();

		Set<X357_____GUI_Value> resolvedNode = null;
		String refName = null;
		// Tokens are handled in order. _name picks the reference, and :SUM expands it. Any other
		// token is replaced by the parent's GUI parameter of that name, or kept as is.
		for (String f : formula) {
			char c = f.charAt(0);
			C004_Util_Debug.println("[debug] processing ... " + f);
			if (c == '_') {
				refName = f.substring(1);

				resolvedNode = this.resolveConnection(refName);
			} else if (f.equals(":SUM")) {
				if (resolvedNode == null) {
					C004_Util_Debug.println("no resolve found in refer " + refName + ".");
					ret.add("" + 0);
				} else {
					if (!resolvedNode.isEmpty()) {
						boolean first = true;
						// Sub-formulas are joined in postfix form: references with formulas 3 and
						// 4 give 3 4 +, and a third reference appends its tokens and another +.
						for (X357_____GUI_Value refRes : resolvedNode) {
							C004_Util_Debug.println("found resolve is str=" + refRes.getStr() + " myName=" + refRes.myName);
							// A referenced value that closes a cycle returns null, and counts
							// as 0, as an unresolved reference does.
							ArrayList<String> sub = refRes.makeResolvedFormula_recur(hv);
							if (sub == null)
								ret.add("" + 0);
							else
								ret.addAll(sub);
							if (first)
								first = false;
							else
								ret.add("+");
						}

					} else {
						ret.add("" + 0);
					}
					C004_Util_Debug.println("no resolve");
					// Clearing the reference means a second :SUM without a new _name token adds 0.
					resolvedNode = null;
				}

			} else {
				String t = parent.getGuiParams().get(f);

				ret.add(t != null ? t : f);
			}
		}

		C004_Util_Debug.println("<<function end>>");

		return ret;
	}

	public void recalc() {
		// The resolved tokens are kept in formula_resolved and evaluated against the parent's
		// parameters. The result replaces the initial asterisk as the label text.
		formula_resolved = makeResolvedFormula();
		double ret = Z001_Extend_RPNProcesser.calc_in_tinyImplement(formula_resolved, parent.guiParams, new double[] { 0 });
		((JLabel) innerObj).setText("" + ret);

		innerObj.repaint();
	}
}
