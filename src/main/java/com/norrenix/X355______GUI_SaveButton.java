/*
 * Button tag that renders one named formula as a picture. A click compiles the paper's value tags
 * and looks up formulaRef among them. It renders that evaluator into a new 1920 by 1080 RGB image,
 * writes the image to a file, adds an image item to the panel and repaints.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;

public class X355______GUI_SaveButton extends X350____AbstractGUI {

	private static final long serialVersionUID = -1L;

	/**
	 * Name of a value tag on the same paper, matched exactly.
	 */
	String formulaRef;

	public X355______GUI_SaveButton(String aMyName, String str, String aFormula, int x, int y, int w, int h,
			Color col) {
		super(aMyName, str, x, y, w, h, col);

		kind = GUIKIND_SAVEBUTTON;
		formulaRef = aFormula;

		innerObj = new InnerJButton(this, str);
		innerObj.setPreferredSize(new Dimension(w, h));
		innerObj.setSize(w, h);
		innerObj.setLocation(x, y);
	}

	@Override
	protected X350____AbstractGUI getCopiedInstance() {
		return new X355______GUI_SaveButton(myName, getStr(), formulaRef, x, y, w, h, col);
	}

	void doAction() {

		// When no value tag on the paper carries that name, the click only logs and draws nothing.
		Z001_Extend_RPNProcesser rpProc = resolveFormula().get(formulaRef);

		if (rpProc == null) {
			C004_Util_Debug.println("no formla found.");
			return;
		}

		BufferedImage image = new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB);

		X380_____GUI_GraphPlot_2d.genImage(rpProc, image);
		// A failure while writing the file or adding the image is printed, and the click ends
		// there.
		try {
			// place the rendered image just below this button
			File tmpFile = C001_Util_Generic.imageToFile(image);
			X501____Image tmpImage = new X501____Image(image, tmpFile, "", x, y + 50);
			panel.addDrawer(tmpImage);
			panel.repaint();
		} catch (Exception e) {
			C004_Util_Debug.println("エラー");
			e.printStackTrace();
		}
	}

	class InnerJButton extends JButton implements ActionListener {

		private static final long serialVersionUID = -1L;

		X355______GUI_SaveButton wrapper;

		InnerJButton(final X355______GUI_SaveButton obj, String str) {
			super(str);
			wrapper = obj;
			addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			wrapper.doAction();
		}

	}
}
