/*
 * Wallpaper-sized generator that creates a day's schedule for the current date.
 */
package com.norrenix;

import java.util.Date;

public class X825____TodayGenerator extends X823___WallPaperGenerator {

	public X825____TodayGenerator(String str, String iconpath, int x, int y, W100_Panel panel) {
		super(str, iconpath, x, y, panel);
	}
	/**
	 * The current date is taken when dragging starts; the schedule starts 20 left of the pointer.
	 */
	public X000_Drawer getHandleObj(int x, int y) {

		X580____TodaysSchedule xpo = new X580____TodaysSchedule(new Date(),x - 20, y);
		panel.addDrawer(xpo);
		return xpo;            



	}

}
