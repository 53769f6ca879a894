/*
 * Provides an editable freehand image. Strokes and colour filters modify a BufferedImage in place,
 * and save writes it as PNG when isModified is set. The pen, g2, is a graphics context of
 * internalImage, so each replacement of the image is followed by a new g2 with the pen colour,
 * stroke and antialiasing reapplied. isEmptyImage records whether the canvas has content, so
 * clearing or erasing an empty canvas does not mark it modified. Instances made by
 * createImageInstance receive their file from a background thread.
 */
package com.norrenix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;

import javax.imageio.ImageIO;

/**
 * Paperイメージ表示用クラス。画像を保持し、表示するDrawer
 * 
 */
public class X503_____WritableImage extends X500___WallPaper implements
		X000_Drawer, X101_Dropable, Serializable, X102_NeedSaveObj {

	private static final long serialVersionUID = -1774699176521562011L;
	File file;
	private BufferedImage internalImage;
	private Graphics2D g2;
	private Color penColor = Color.BLACK;

	/**
	 * Set by every edit and cleared only by a successful save.
	 */
	private boolean isModified = false;
	private boolean isEmptyImage = true;

	BufferedImage getInternalImage() {
		return internalImage;
	}

	/**
	 * Disposes the old context before taking one from the new image, so strokes never target a
	 * replaced canvas.
	 */
	void setInternalImage(BufferedImage value) {
		if (g2 != null) {
			g2.dispose();
			g2 = null;
		}

		internalImage = value;
		g2 = (Graphics2D) internalImage.getGraphics();
		g2.setColor(penColor);
		g2.setStroke(wideStroke);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
	}

	/**
	 * wideStroke is a field initializer and is already set here, because initializers run before
	 * the constructor body.
	 */
	protected X503_____WritableImage(BufferedImage image, String str,
			int positonX, int positonY, int width, int height) {
		internalImage = image;
		g2 = (Graphics2D) internalImage.getGraphics();
		g2.setColor(penColor);
		g2.setStroke(wideStroke);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		this.x = positonX;
		this.y = positonY;
		this.w = width;
		this.h = height;

		setStr(str);

		this.col = java.awt.Color.WHITE;
		childObjects = new LinkedHashSet<X210__KindOfPaper>();
	}

	/**
	 * The fallback canvas is 100 px larger than the box in each direction, and the extra area is
	 * hidden by paint's clip.
	 */
	public X503_____WritableImage(File file, String str, int positonX,
			int positonY, int width, int height, Color tintColor) {
		this.file = file;
		this.isEmptyImage = false;
		try {
			internalImage = ImageIO.read(file);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		if (internalImage == null) {
			// unreadable: an empty canvas, as clearFreeHandDraw makes
			internalImage = new BufferedImage(width + 100, height + 100,
					BufferedImage.TYPE_INT_ARGB);
			isEmptyImage = true;
		}
		g2 = (Graphics2D) internalImage.getGraphics();
		g2.setColor(penColor);
		g2.setStroke(wideStroke);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		this.x = positonX;
		this.y = positonY;
		this.w = width;
		this.h = height;

		setStr(str);

		this.col = tintColor;
		childObjects = new LinkedHashSet<X210__KindOfPaper>();
	}

	/**
	 * Choosing a colour also leaves eraser mode.
	 */
	void setPenColor(Color value) {
		penColor = value;

		g2.setColor(value);
		this.erase = false;
	}
	
	BasicStroke wideStroke = new BasicStroke(3.0f);
	
	void setDefaultStroke(){
		g2.setStroke(wideStroke);
	}
	
	BasicStroke boldStroke = new BasicStroke(8.0f);
	/**
	 * An 8 px stroke, against the 3 px one that setDefaultStroke restores.
	 */
	void setBoldStroke(){
		g2.setStroke(boldStroke);
	}
	
	boolean erase = false;
	/**
	 * In eraser mode drawLine clears an 11×11 block around the end point instead of drawing.
	 */
	void setEraser(){
		this.erase = true;
	}

	/**
	 * A 600×600 transparent canvas shown in a 400×400 box.
	 */
	public static X503_____WritableImage createImageInstance(int positonX,
			int positonY) {
		return createImageInstance(new BufferedImage(600, 600,
				BufferedImage.TYPE_INT_ARGB), positonX, positonY);
	}

	public static X503_____WritableImage createImageInstance(
			final BufferedImage bi, int positonX, int positonY) {
		final X503_____WritableImage newOne = new X503_____WritableImage(bi, "",
				positonX, positonY, 400, 400);

		// file stays null until this thread has written the PNG; an IOException leaves it null.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					newOne.file = C003_Util_Image.imageToFile(bi, "png");
				} catch (IOException e) {
					System.out
							.println("unrecoverable constraction fail.");
					e.printStackTrace();
				}
			}
		};
		t.start();

		return newOne;
	}

	/**
	 * Pixels are copied into a new ARGB image so drawing on the copy leaves this one unchanged.
	 * The copy gets its own file through createImageInstance, and its isModified starts false.
	 */
	@Override
	public X503_____WritableImage getCopy(HashMap<X210__KindOfPaper, X210__KindOfPaper> map,
			int offsetx, int offsety, boolean useOrgSet, boolean g2g) {
		// copy image info
		BufferedImage imageCopy = new BufferedImage(internalImage.getWidth(),
				internalImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D gCopy = (Graphics2D) imageCopy.getGraphics();
		gCopy.drawImage(internalImage, 0, 0, null);
		gCopy.dispose();

		X503_____WritableImage newImage = createImageInstance(imageCopy, x
				+ offsetx, y + offsety);

		newImage.setStr_noHistory(this.getStr());

		newImage.x = this.x;
		newImage.y = this.y;
		newImage.col = this.col;
		newImage.h = this.h;
		newImage.w = this.w;

		newImage.isEmbed = this.isEmbed;
		newImage.x += offsetx;
		newImage.y += offsety;

		if (fcache != null) {
			newImage.setFontInfo(this);
		}
		newImage.childObjects = new LinkedHashSet<X210__KindOfPaper>();
		// With a null map, children are not copied and no mapping is recorded.
		if (map != null) {
			getCopy_repChiled(map, newImage, offsetx, offsety, useOrgSet, g2g);
			map.put(this, newImage);
		}
		return newImage;
	}

	/**
	 * Replaces the canvas with a blank one of (w+100)×(h+100). It is marked modified only if it
	 * had content.
	 */
	public void clearFreeHandDraw() {
		if (!this.isEmptyImage) {
			isModified = true;
			isEmptyImage = true;
		}

		internalImage = new BufferedImage(w + 100, h + 100,
				BufferedImage.TYPE_INT_ARGB);

		g2.dispose();
		g2 = (Graphics2D) internalImage.getGraphics();
		g2.setColor(penColor);
		g2.setStroke(wideStroke);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
	}

	public void reduction_test() {
		isModified = true;
		isEmptyImage = false;

		X504_____ImagePosterizator imgi = new X504_____ImagePosterizator(
				internalImage);
		imgi.scanColors();
		imgi.posterization();
	}

	public void monoColor() {
		isModified = true;
		isEmptyImage = false;

		final int h = internalImage.getHeight();
		final int w = internalImage.getWidth();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int _p = internalImage.getRGB(x, y);

				int _c = (_p >> 16) & 0xff;
				// Weights summing to about 1.0 turn RGB into luminance. Example: opaque red
				// 0xFFFF0000 gives 76, i.e. 0xFF4C4C4C. The clamp guards against rounding above
				// 255.
				float monochromeColor = (0.298912f) * _c;
				_c = (_p >> 8) & 0xff;
				monochromeColor += (0.586611f) * _c;
				_c = _p & 0xff;
				monochromeColor += (0.114478f) * _c;
				monochromeColor = (monochromeColor > 255) ? 255
						: monochromeColor;

				_p &= 0xff000000;
				_p |= ((int) monochromeColor << 16)
						| ((int) monochromeColor << 8)
						| (int) monochromeColor;
				internalImage.setRGB(x, y, _p);
			}
	}

	public void reverseColor() {
		isModified = true;
		isEmptyImage = false;

		final int h = internalImage.getHeight();
		final int w = internalImage.getWidth();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int _p = internalImage.getRGB(x, y);
				// Example: 0x80102030 XOR all bits gives 0x7FEFDFCF, masking gives 0x00EFDFCF, and
				// restoring alpha gives 0x80EFDFCF.
				_p ^= 0xffffffff; // negative
				_p &= 0x00ffffff; // trickup
				_p |= (0xff000000 & internalImage.getRGB(x, y)); // restore _a
				internalImage.setRGB(x, y, _p);
			}
	}

	public void transparentColor() {
		isModified = true;
		isEmptyImage = false;

		final int h = internalImage.getHeight();
		final int w = internalImage.getWidth();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int _p = internalImage.getRGB(x, y);

				// Halves each pixel's alpha, e.g. 0xFF becomes 0x7F, so repeated calls fade
				// further.
				int _a = _p & 0xff000000;
				_a >>>= 24;
				_a >>= 1;
				_a &= 0x000000ff;

				_p &= 0x00ffffff; // trickup
				_p |= (_a << 24); // set_a
				internalImage.setRGB(x, y, _p);
			}
	}

	private final int sqr(int i) {
		return i * i;
	}

	public void transparentColor(int r, int g, int b) {
		isModified = true;
		isEmptyImage = false;

		final int h = internalImage.getHeight();
		final int w = internalImage.getWidth();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int _p = internalImage.getRGB(x, y);

				int current_A = ((_p & 0xff000000) >> 24) & 0xff;
				int current_C = _p & 0x00ffffff;

				int n_r = (_p >> 16) & 0xff;
				int n_g = (_p >> 8) & 0xff;
				int n_b = _p & 0xff;

				// 指定色との距離が近いほど透明にする
				int _c = (int) Math.sqrt(sqr(n_r - r) + sqr(n_b - b)
						+ sqr(n_g - g)) / 3;
				_c = (_c > 255) ? 255 : _c;

				int new_alpha = ((_c < current_A) ? _c : current_A) << 24;

				internalImage.setRGB(x, y, current_C | new_alpha);
			}
	}

	public void drawLine(int srcx, int srcy, int dstx, int dsty) {
		if (this.erase) {
			// Points outside the image are skipped by catching the out-of-range exception, and
			// only the end point's neighbourhood is erased, not the whole segment.
			for (int x = dstx - 5; x <= dstx + 5; x++) {
				for (int y = dsty - 5; y <= dsty + 5; y++) {
					try {
						internalImage.setRGB(x, y, 0);
					} catch (ArrayIndexOutOfBoundsException ex) {
					}
				}
			}

			if (!this.isEmptyImage)
				isModified = true;
		} else {
			g2.drawLine(srcx, srcy, dstx, dsty);
			isModified = true;
			isEmptyImage = false;
		}
	}

	@Override
	public void paint(Graphics2D g, int offx, int offy) {
		// Same culling rule as the display image: drawing is skipped more than 200 px off screen
		// unless renderMode bit 2 is set.
		if ((panel.renderMode & 2) == 0) {
			if (((x + offx + w) < -200) || ((panel.getScaledWidth() + 200) < x + offx)) {
				return;
			}
			if (((y + offy + h) < -200) || ((panel.getScaledHeight() + 200) < y + offy)) {
				return;
			}
		}

		super.paint(g, offx, offy);
		// The clip is inset by 1 px so the image cannot cover the border drawn afterwards, and the
		// oversized canvas is cut to the box.
		g.setClip(x + offx + 1, (y - 12) + offy + 1, w - 2, h - 2);
		g.drawImage(internalImage, x + offx, (y - 12) + offy, null);
		g.setClip(null);

		g.setPaint(Color.GRAY);
		g.draw(new Rectangle2D.Double(x + offx, (y - 12) + offy, w, h));
	}

	public void setModify() {
		isModified = true;
	}

	@Override
	public void save() throws IOException {
		if (isModified == true) {
			ImageIO.write(internalImage, "png", file);
			isModified = false;
		}
	}

}
