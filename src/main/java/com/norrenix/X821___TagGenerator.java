/*
 * Palette gadget that creates a memo tag in its colour when dragged from, copying the template's
 * formatting if that template is a memo tag.
 */
package com.norrenix;

import java.awt.Color;

public class X821___TagGenerator extends X810__PaperGenerator {
	public X821___TagGenerator(String str, String iconpath, int x, int y, int w, int h, Color col, W100_Panel panel) {
		this.x = x;
		this.y = y;
		this.str = str;
		this.col = col;
		this.w = w;
		this.h = h;
		this.iconpath = iconpath;
		this.panel = panel;

	}

	protected X821___TagGenerator() {
	}

	/**
	 * The tag is placed 20 left of the drag point and registered with the panel before being
	 * returned as the dragged object.
	 */
	public X000_Drawer getHandleObj(int x, int y) {
		X000_Drawer xpo = null;
		if (custom != null && custom instanceof X300___MemoTag) {
			xpo = new X300___MemoTag(null, x - 20, y, col);
			customizeObj((X300___MemoTag) xpo);
		} else {
			xpo = new X300___MemoTag(null, x - 20, y, col);
		}

		panel.addDrawer(xpo);
		return xpo;            
	}





	/**
	 * Dropping objects onto this gadget has no effect.
	 */
	public void objDroped(X000_Drawer dropedObj_) {
	}
}
