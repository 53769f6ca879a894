/*
 * Opens a modal color dialog seeded with the memo tag's current color and applies the pick only on
 * confirm, since a cancel returns null; full screen is dropped for the dialog and restored
 * afterwards either way.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

final public class W301__FusenColorChooser implements ActionListener {
	final private W200_Frame frame;
	final private W100_Panel parentPanel;
	final private X300___MemoTag fcPanel;
	public W301__FusenColorChooser(W200_Frame frame, W100_Panel p, X300___MemoTag fcp) {
		this.frame = frame;
		parentPanel = p;
		fcPanel = fcp;
	}
	@Override
	public void actionPerformed(ActionEvent ae) {
		frame.cancelFullScreen();
		Color c = JColorChooser.showDialog(parentPanel, "色の選択", fcPanel.col);
		if(c != null) {
			fcPanel.setColor(c);
		}
		frame.revertFullScreen();
	}

}
