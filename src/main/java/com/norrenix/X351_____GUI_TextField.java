/*
 * Text field tag whose current text is its parameter. Each insert, removal or attribute change in
 * the document calls putParam, which stores the text under myName and recalculates the paper, so
 * every keystroke triggers a recalculation. getStr reads the live text, so copies and drops use
 * what is typed now.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class X351_____GUI_TextField extends X350____AbstractGUI {

	private static final long serialVersionUID = 1L;

	public X351_____GUI_TextField(String aMyName, String aStr, int x, int y, int w, int h, Color col) {
		super(aMyName, aStr, x, y, w, h, col);

		kind = GUIKIND_TEXTFIELD;

		innerObj = new JTextField(aStr, 20) {
			private static final long serialVersionUID = 1L;

			@Override
			public void repaint() {
				super.repaint();
			}

			@Override
			public void paint(Graphics g) {
				super.paint(g);
			};
		};
		// The explicit sizes take over from the 20-column width hint.
		innerObj.setPreferredSize(new Dimension(w, h));
		innerObj.setSize(w, h);
		innerObj.setLocation(x, y);

		DocumentListener dl = new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				putParam();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				putParam();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				putParam();
			}
		};
		((JTextField) innerObj).getDocument().addDocumentListener(dl);
	}

	public void putParam() {
		putParam(getStr());

	}

	@Override
	String getStr() {
		return ((JTextField) innerObj).getText();
	}

	@Override
	public void dropCallBack() {
		// When the field is dropped, its text is published again under myName.
		putParam();
	}

	@Override
	protected X350____AbstractGUI getCopiedInstance() {
		return new X351_____GUI_TextField(myName, getStr(), x, y, w, h, col);
	}

}
