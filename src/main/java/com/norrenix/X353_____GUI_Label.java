/*
 * Static text tag wrapping a label of the given text and size; it publishes no parameter, and a
 * copy is rebuilt from the same name, text, position, size and color.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

public class X353_____GUI_Label extends X350____AbstractGUI {

	private static final long serialVersionUID = -1L;

	public X353_____GUI_Label(String aMyName, String aStr, int x, int y, int w, int h, Color col) {
		super(aMyName, aStr, x, y, w, h, col);

		kind = GUIKIND_LABEL;

		innerObj = new JLabel(aStr);
		innerObj.setPreferredSize(new Dimension(w, h));
		innerObj.setSize(w, h);
		innerObj.setLocation(x, y);
	}

	@Override
	protected X350____AbstractGUI getCopiedInstance() {
		return new X353_____GUI_Label(myName, getStr(), x, y, w, h, col);
	}
}
