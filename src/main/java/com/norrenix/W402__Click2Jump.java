/*
 * Mouse listener for a search result: a click raises the menu frame and scrolls it toward the note
 * it was built with.
 */
package com.norrenix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 検索結果のクリックで、開いているフレームのふせんへジャンプします。
 */
public class W402__Click2Jump extends MouseAdapter {
	final W200_Frame menuFrame;
	final X210__KindOfPaper fusen;

	public W402__Click2Jump(W200_Frame menuFrame, X210__KindOfPaper fusen) {
		this.menuFrame = menuFrame;
		this.fusen = fusen;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		menuFrame.toFront();
		// The target lies 30 left of and 42 above the note's x and y, the same offsets
		// W403_Click2Open uses.
		menuFrame.setScrollTarget(fusen.x - 30, fusen.y - 30 - 12);
	}
}
