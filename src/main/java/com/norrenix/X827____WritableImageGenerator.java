/*
 * Wallpaper-sized generator that creates writable images.
 */
package com.norrenix;

public class X827____WritableImageGenerator extends X823___WallPaperGenerator {
	public X827____WritableImageGenerator(String str, String iconpath, int x, int y, W100_Panel panel) {
		super(str, iconpath, x, y, panel);

	}
	/**
	 * The image comes from the factory method, placed 20 left of the drag point.
	 */
	public X000_Drawer getHandleObj(int x, int y) {

		X503_____WritableImage xpo = X503_____WritableImage.createImageInstance(x - 20, y);
		panel.addDrawer(xpo);
		return xpo;            



	}


}
