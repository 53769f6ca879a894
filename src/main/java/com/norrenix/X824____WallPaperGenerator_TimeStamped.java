/*
 * Wallpaper generator whose new wallpapers get the current time as their text.
 */
package com.norrenix;

import java.text.SimpleDateFormat;
import java.util.Date;

public class X824____WallPaperGenerator_TimeStamped extends X823___WallPaperGenerator {

	public X824____WallPaperGenerator_TimeStamped(String str, String iconpath, int x, int y, W100_Panel panel) {
		super(str, iconpath, x, y, panel);
	}
	/**
	 * Four-digit year, month and day separated by slashes, then 24-hour time with seconds.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	public X000_Drawer getHandleObj(int x, int y) {

		// Takes the time at the moment of dragging and ignores any template set with setCustom.
		X000_Drawer xpo = new X500___WallPaper(sdf.format(new Date()),x - 20, y);
		panel.addDrawer(xpo);
		return xpo;            



	}

}
