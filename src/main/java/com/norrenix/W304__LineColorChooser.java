/*
 * Picks the panel's line color and writes it straight into its line_color field; a cancelled
 * dialog returns null and keeps the old value, and full screen is dropped for the dialog and then
 * restored.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

final public class W304__LineColorChooser implements ActionListener {
	final private W200_Frame frame;
	final private W100_Panel parentPanel;
	public W304__LineColorChooser(W200_Frame frame, W100_Panel p) {
		this.frame = frame;
		parentPanel = p;
	}
	@Override
	public void actionPerformed(ActionEvent ae) {
		frame.cancelFullScreen();
		Color c = JColorChooser.showDialog(parentPanel, "色の選択", parentPanel.line_color);
		if(c != null) {
			parentPanel.line_color = c;
		}
		frame.revertFullScreen();
	}

}
