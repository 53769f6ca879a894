package com.norrenix;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * A gadget whose icon is a captured image sized to that image. Dragging from it pastes the
 * contents of its copy stack.
 */
public class X828___CustomGenerator extends X800__Gadget {
	W901_CopyStack localCopyStack = null;

	public X828___CustomGenerator(String str, BufferedImage anImage, int x, int y, W100_Panel panel, W901_CopyStack localCopyStack) {

		this.x = x;
		this.y = y;
		// An empty label keeps the base paint from being used. This class overrides paint and
		// draws only the image.
		this.str = "";
		// Without an image the gadget takes the size of what it pastes.
		this.w = anImage != null ? anImage.getWidth() : localCopyStack.peek().w;
		this.h = anImage != null ? anImage.getHeight() : localCopyStack.peek().h;
		this.image = anImage;
		this.iconpath = null;
		this.panel = panel;
		this.localCopyStack = localCopyStack;
	}
	protected X828___CustomGenerator() {
	}

	public void paint(Graphics2D g, int x_off, int y_off) {
		g.drawImage(image, x + x_off, y - 12 + y_off, null);
	}


	public X000_Drawer getHandleObj(int x, int y) {

		HashMap<X210__KindOfPaper, X210__KindOfPaper> mapsIO = new HashMap<X210__KindOfPaper, X210__KindOfPaper>();

		// paste receives the drag point without the -20 shift the other generators use. The copy
		// and its relations are added as "ペースト" adds them.
		X210__KindOfPaper xpo = localCopyStack.paste(mapsIO, x, y); 
		localCopyStack.addToPanel(mapsIO, panel, xpo);
		C004_Util_Debug.println(" **  " + mapsIO);
		C004_Util_Debug.println(" **  " + panel);
		C004_Util_Debug.println(" **  " + xpo);
		return xpo;            



	}


	public void objDroped(X000_Drawer dropedDrawer) {
	}
}
