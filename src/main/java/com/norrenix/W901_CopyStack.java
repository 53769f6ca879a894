/*
 * Holds the paper clipboard: push records a paper, paste makes a copy moved to the drop point, and
 * in cut mode ifCutModeRemoveOrginal then deletes the original. addToPanel places a copied paper,
 * with the nested children of wallpapers, on a panel and recreates the source relations whose both
 * ends were copied.
 */
package com.norrenix;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class W901_CopyStack extends W100_Panel {
	private static final long serialVersionUID = 1L;
	private X210__KindOfPaper clip = null;
	private W100_Panel orgPanel = null;
	private boolean isMemoTagCopy = false;
	private boolean isCutMode = false;
	private boolean isMetaCopy = false;

	/**
	 * push never changes isMetaCopy, so this shared instance always pastes with it false; only the
	 * two factories build holders that differ.
	 */
	static private W901_CopyStack instance = new W901_CopyStack();
	private W901_CopyStack(){ }
	static public W901_CopyStack getInstance() {
		return instance;
	}

	static public W901_CopyStack getInstanceForCustom(W100_Panel p, X210__KindOfPaper c) {
		W901_CopyStack ret = new W901_CopyStack();
		ret.orgPanel = p;
		ret.clip = c;
		ret.isMemoTagCopy = true;
		ret.isMetaCopy = true;
		ret.isCutMode = false;
		C004_Util_Debug.println("copyStack.orgPanel: " + ret.orgPanel);
		return ret;
	}
	static public W901_CopyStack getInstanceForCustom2(W100_Panel p, X210__KindOfPaper c) {
		W901_CopyStack ret = new W901_CopyStack();
		ret.orgPanel = p;
		ret.clip = c;
		ret.isMemoTagCopy = true;
		ret.isMetaCopy = false;
		ret.isCutMode = false;
		C004_Util_Debug.println("copyStack.orgPanel: " + ret.orgPanel);
		return ret;
	}

	void push(W100_Panel p, X210__KindOfPaper c, boolean mc, boolean cutMode) {
		orgPanel = p;
		clip = c;
		isMemoTagCopy = mc;
		isCutMode = cutMode;
	}
	/**
	 * The copy is shifted by the distance from the clip to the drop point: a clip at (100, 50)
	 * pasted at (130, 80) passes (30, 30).
	 */
	X210__KindOfPaper paste(HashMap<X210__KindOfPaper, X210__KindOfPaper> cf, int x, int y) {
		if(clip != null) {
			return clip.getCopy(cf, x - clip.x, y - clip.y,
					isMemoTagCopy, isMetaCopy);
		}
		return null;
	}
	/**
	 * After a cut the original is disposed of and clip cleared, so pastes return null until the
	 * next push; the panel that lost the paper is returned, or null outside cut mode.
	 */
	W100_Panel ifCutModeRemoveOrginal() {
		if(isCutMode) {
			orgPanel.disposeObj(clip);
			clip = null;
			return orgPanel;
		}
		return null;
	}
	boolean isEmpty() {
		return clip == null;
	}
	boolean isMemoTag() {
		if(clip instanceof X300___MemoTag)
			return true;
		return false;
	}
	String getStr() {
		return clip.getStr();
	}
	X210__KindOfPaper peek() {
		return clip;
	}
	W100_Panel peek_orgPanel() {
		return orgPanel;
	}

	/**
	 * Returns the copy mapMaster records for a paper, or the paper itself when there is none.
	 */
	private static X210__KindOfPaper mapOverRide(HashMap<X210__KindOfPaper,
			X210__KindOfPaper> mapMaster, X210__KindOfPaper key) {
		X210__KindOfPaper newPaper = null;
		if((newPaper = mapMaster.get(key)) != null)
			return newPaper;
		return key;
	}

	/*
	 * 再帰的に子のふせんまで含めて取り込む
	 */
	public void addToPanel(HashMap<X210__KindOfPaper, X210__KindOfPaper> mapMaster,
			W100_Panel toPanel, X210__KindOfPaper c/*copied ob*/) {
		LinkedHashSet<X210__KindOfPaper> copyList = new LinkedHashSet<X210__KindOfPaper>();
		addToPanel_recur(copyList, toPanel, c);
		ArrayList<X880_Relation> newRelList = new ArrayList<X880_Relation>();
		C004_Util_Debug.println("copyFromTo size is " + mapMaster.size());
		C004_Util_Debug.println("orgPanel is " + orgPanel);
		C004_Util_Debug.println("orgPanel.rels is " + orgPanel.rels);
		// A relation is kept only if both mapped ends were added in this call: with A and B copied
		// to A' and B', A→B becomes A'→B', but A→C with C uncopied maps C to itself and is
		// dropped.
		for(X880_Relation rel :orgPanel.rels) {
			Color col = rel.col;
			X210__KindOfPaper newFrom =mapOverRide(mapMaster, rel.from);
			X210__KindOfPaper newTo = mapOverRide(mapMaster, rel.to);
			if(copyList.contains(newFrom) && copyList.contains(newTo)) {
				X880_Relation relnew = new X880_Relation(newFrom, newTo, col,
						rel.arrow_style, rel.stroke_style);
				newRelList.add(relnew);
			}
		}
		C004_Util_Debug.println("newRels size is " + newRelList.size());
		// New relations are appended only after the loop, so toPanel.rels does not change while
		// orgPanel.rels is walked, even when both panels are the same.
		for(X880_Relation r : newRelList) {
			toPanel.rels.add(r);
		}
	}

	/**
	 * Adds each parent before its children, depth first, and copyList keeps that order.
	 */
	public static void addToPanel_recur(LinkedHashSet<X210__KindOfPaper> copyList,
			W100_Panel toPanel, X210__KindOfPaper c) {
		toPanel.addDrawer(c);
		copyList.add(c);
		if(c  instanceof X500___WallPaper) {
			for(X210__KindOfPaper child : ((X500___WallPaper) c).childObjects) {
				addToPanel_recur(copyList, toPanel, child);
			}
		}
	}
}
