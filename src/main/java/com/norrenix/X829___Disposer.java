/*
 * Gadget that disposes of objects dropped onto it and creates nothing when dragged from.
 */
package com.norrenix;

import java.io.Serializable;

public class X829___Disposer extends X800__Gadget implements Serializable {

	private static final long serialVersionUID = -546078357155343478L;

	public X829___Disposer(String str, String iconpath, int x, int y, W100_Panel panel) {
		this.x = x;
		this.y = y;
		this.str = str;
		this.w = 110;
		this.h = 100;
		this.iconpath = iconpath;
		this.panel = panel;

	}
	/**
	 * Returns null, so dragging from this gadget yields no object.
	 */
	public X000_Drawer getHandleObj(int x, int y) {
		return null;

	}


	/**
	 * Hands the dropped object to the panel for disposal, then repaints so it disappears at once.
	 */
	public void objDroped(X000_Drawer dropedDrawer) {
		C004_Util_Debug.println("dispose object called"); 
		panel.disposeObj(dropedDrawer);
		panel.repaint();
	}
}
