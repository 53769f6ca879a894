/*
 * Defines preset colours as static constants and builds small menu icons from them once, when the
 * class is initialised. Light fill colours get a 20×12 swatch with a black outline, and the
 * stronger marker colours get a 20×3 solid bar. The checked and unchecked icons are loaded from
 * image resources. Static fields initialise in declaration order, so each colour must be declared
 * above the icon field built from it, or the builder would receive null.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class C009_PresetColor {

	static final Color COLOR_YELLOW	= new Color(0xFF, 0xFF, 0xC0);
	static final Color COLOR_RED	= new Color(0xFF, 0xD0, 0xD0);
	static final Color COLOR_BLUE   = new Color(0xD0, 0xD0, 0xFF);
	static final Color COLOR_DARK_BLUE   = new Color(0x0,0x0,0xD0);
	static final Color COLOR_ORANGE	= new Color(0xFF, 0xE0, 0xC0);
	static final Color COLOR_GREEN	= new Color(0xD0, 0xFF, 0xD0);
	static final Color COLOR_LYME   = new Color(0xE0, 0xFF, 0xD0);
	static final Color COLOR_CYAN   = new Color(0xD0, 0xFF, 0xFF);
	static final Color COLOR_MAGENTA= new Color(0xFF, 0xD0, 0xFF);
	static final Color COLOR_GRAY   = new Color(0xD0, 0xD0, 0xD0);

	static final ImageIcon MENUICON_BLACK   = createColorIcon_inMenuItem(W300_PopUp.DEFAULT_COLOR_BLACK);
	static final ImageIcon MENUICON_YELLOW  = createColorIcon_inMenuItem(COLOR_YELLOW);
	static final ImageIcon MENUICON_RED		= createColorIcon_inMenuItem(COLOR_RED);
	static final ImageIcon MENUICON_BLUE	= createColorIcon_inMenuItem(COLOR_BLUE);
	static final ImageIcon MENUICON_ORANGE	= createColorIcon_inMenuItem(COLOR_ORANGE);
	static final ImageIcon MENUICON_GREEN	= createColorIcon_inMenuItem(COLOR_GREEN);
	static final ImageIcon MENUICON_LYME    = createColorIcon_inMenuItem(COLOR_LYME);
	static final ImageIcon MENUICON_CYAN    = createColorIcon_inMenuItem(COLOR_CYAN);
	static final ImageIcon MENUICON_MAGENTA = createColorIcon_inMenuItem(COLOR_MAGENTA);
	static final ImageIcon MENUICON_GRAY    = createColorIcon_inMenuItem(COLOR_GRAY);


	/**
	 * Fills an 18×10 area inset by one pixel, then draws a black 19×11 outline from the origin.
	 * With the default one-pixel stroke, that outline lands on the outermost pixel ring of the
	 * 20×12 image, so the fill never covers the border.
	 */
	private static ImageIcon createColorIcon_inMenuItem(Color color) {
		int w = 20;
		int h = 12;
		double vw = w -2.0;
		double vh = h - 2.0;

		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(color);
		g.fill(  new Rectangle2D.Double(1,1,vw,vh));
		g.setPaint(Color.BLACK);
		g.draw(new Rectangle2D.Double(0,0,vw + 1.0,vh + 1.0));

		return new ImageIcon(image);
	}




/**
 * for MARKER.
 */
	static final Color COLOR_MARKER_RED	= new Color(255,   0,   0);
	static final Color COLOR_MARKER_BLUE   = new Color(0x00, 0x00, 0xff);
	static final Color COLOR_MARKER_ORANGE	= new Color(240,  80,   0);
	static final Color COLOR_MARKER_GREEN	= new Color(0x00, 0x80, 0x00);
	static final Color COLOR_MARKER_GRAY   = new Color(0x80, 0x80, 0x80);

	static final ImageIcon MENUICON_MARKER_BLACK  = createMarkerIcon_inMenuItem(W300_PopUp.DEFAULT_COLOR_BLACK);
	static final ImageIcon MENUICON_MARKER_RED    = createMarkerIcon_inMenuItem(COLOR_MARKER_RED);
	static final ImageIcon MENUICON_MARKER_BLUE   = createMarkerIcon_inMenuItem(COLOR_MARKER_BLUE);
	static final ImageIcon MENUICON_MARKER_ORANGE = createMarkerIcon_inMenuItem(COLOR_MARKER_ORANGE);
	static final ImageIcon MENUICON_MARKER_GREEN  = createMarkerIcon_inMenuItem(COLOR_MARKER_GREEN);
	static final ImageIcon MENUICON_MARKER_GRAY   = createMarkerIcon_inMenuItem(COLOR_MARKER_GRAY);

	/**
	 * Fills the whole 20×3 image with the colour and draws no border, giving a flat bar rather
	 * than a framed swatch.
	 */
	private static ImageIcon createMarkerIcon_inMenuItem(Color color) {
		int w = 20;
		int h = 3;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(color);
		g.fill(  new Rectangle2D.Double(0,0,w,h));
		return new ImageIcon(image);
	}


/**
 *  for check menu icon.
 */
	static final ImageIcon MENUICON_CHECKED = createFileIcon("/image/checkmark12.png");
	static final ImageIcon MENUICON_UNCHECK = createFileIcon("/image/uncheck12.png");

	/**
	 * Loads an icon from a classpath resource; the leading slash in each path resolves it from the
	 * classpath root rather than from this class's package.
	 */
	private static ImageIcon createFileIcon(String path) {
		BufferedImage image;
		try {
			image = ImageIO.read(new C009_PresetColor().getClass().getResource(path));
		} catch (IOException e) {
			// An I/O failure yields a null icon instead of an exception, so the fields above may
			// hold null.
			return null;
		}
		return new ImageIcon(image);
	}


}
