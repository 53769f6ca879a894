/*
 * Generator, 110 by 90, that creates mind nodes when dragged from.
 */
package com.norrenix;

import java.awt.Color;

public class X826____MindNodeGenerator extends X810__PaperGenerator {
	public X826____MindNodeGenerator(String str, String iconpath, int x, int y, W100_Panel panel) {
		this.x = x;
		this.y = y;
		this.str = str;
		this.col = new Color(255,255,192);
		this.w = 110;
		this.h = 90;
		this.iconpath = iconpath;
		this.panel = panel;

	}
	/**
	 * Any template is ignored; the empty node starts 20 left of the drag point and is added to the
	 * panel.
	 */
	public X000_Drawer getHandleObj(int x, int y) {

		X600____MindNode xpo = new X600____MindNode(null,x - 20, y);
		panel.addDrawer(xpo);
		return xpo;            



	}


	public void objDroped(X000_Drawer dropedDrawer) {
	}
}
