/*
 * Lets the user pick a paper's text color in a modal dialog started from its current font color; a
 * cancel returns null and keeps the old color, and full screen is suspended around the dialog.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

final public class W302__FontColorChooser implements ActionListener {
	final private W200_Frame frame;
	final private W100_Panel parentPanel;
	final private X210__KindOfPaper fcPanel;
	public W302__FontColorChooser(W200_Frame frame, W100_Panel p, X210__KindOfPaper fcp) {
		this.frame = frame;
		parentPanel = p;
		fcPanel = fcp;
	}
	@Override
	public void actionPerformed(ActionEvent ae) {
		frame.cancelFullScreen();
		Color c = JColorChooser.showDialog(parentPanel, "色の選択", fcPanel.getFontColor());
		if(c != null) {
			fcPanel.setFontColor(c);
		}
		frame.revertFullScreen();
	}

}
