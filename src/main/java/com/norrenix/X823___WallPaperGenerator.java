/*
 * Wallpaper generator with a fixed 110 by 110 size that creates wallpaper papers, copying template
 * formatting when the template is a wallpaper.
 */
package com.norrenix;

import java.awt.Color;

public class X823___WallPaperGenerator extends X810__PaperGenerator {
	/**
	 * Size and pale yellow colour are fixed here, so callers give only label, icon and position;
	 * paint offsets this gadget's icon by 8.
	 */
	public X823___WallPaperGenerator(String str, String iconpath, int x, int y, W100_Panel panel) {
		this.x = x;
		this.y = y;
		this.str = str;
		this.col = new Color(255,255,192);
		this.w = 110;
		this.h = 110;
		this.iconpath = iconpath;
		this.panel = panel;

	}
	/**
	 * Customization applies only when the template is a wallpaper; either way the paper starts 20
	 * left of the drag point and is added to the panel.
	 */
	public X000_Drawer getHandleObj(int x, int y) {

		X500___WallPaper xpo = null;
		if (custom != null && custom instanceof X500___WallPaper) {
			xpo = new X500___WallPaper(null,x - 20, y);
			customizeObj(xpo);
		} else {
			xpo = new X500___WallPaper(null,x - 20, y);
		}
		panel.addDrawer(xpo);
		return xpo;            



	}


	public void objDroped(X000_Drawer dropedDrawer) {
	}
}
