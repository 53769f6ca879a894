package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JSlider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** B11: freehand images and their filters. */
class FreehandTest {
	File png;
	W200_Frame f;
	X503_____WritableImage img;

	@BeforeEach
	void setUp() throws Exception {
		File d = Boards.dir("freehand");
		png = new File(d, "hand.png");
		BufferedImage im = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				im.setRGB(x, y, 0xff000000 | (x * 6 << 16) | (y * 8 << 8) | 128);
			}
		}
		ImageIO.write(im, "png", png);
		f = Boards.open(Boards.board(d, "h.fus", "1,freehand,100,100,40,30,,,0,\"draw\"," + png.getAbsolutePath() + "\n", ""));
		img = (X503_____WritableImage) Boards.papers(f.getPanel()).get(0);
	}

	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	int[] pixels() {
		BufferedImage im = img.getInternalImage();
		return im.getRGB(0, 0, im.getWidth(), im.getHeight(), null, 0, im.getWidth());
	}

	void filter(String item) throws Exception {
		Boards.clickItem(Boards.menu(f, img, 110, 100), "手描きメモを加工", item);
	}

	@Test
	void eachDirectFilterChangesThePixelsAsNamed() throws Exception {
		int p = pixels()[41]; // (1,1)
		filter("階調の反転");
		assertEquals(p ^ 0x00ffffff, pixels()[41]);
		filter("白黒化");
		int m = pixels()[41];
		assertTrue((m >> 16 & 0xff) == (m & 0xff) && (m >> 8 & 0xff) == (m & 0xff));
		filter("半透明化（加工）");
		assertEquals(0x7f, pixels()[41] >>> 24);
		int grey = pixels()[41] & 0xff;
		filter("半透明化（基準色：黒）");
		assertEquals(Math.min((int) Math.sqrt(3 * grey * grey) / 3, 0x7f), pixels()[41] >>> 24);
		int a = pixels()[41] >>> 24;
		filter("半透明化（基準色：白）");
		assertEquals(Math.min((int) Math.sqrt(3 * (255 - grey) * (255 - grey)) / 3, a), pixels()[41] >>> 24);
	}

	/** Opens a slider tool, sets its slider and presses its buttons. */
	void tool(String item, String slider, int value, String... buttons) throws Exception {
		filter(item);
		press(slider, value, buttons);
	}

	void press(String slider, int value, String... buttons) throws Exception {
		W100_Panel p = f.getPanel();
		Boards.edt(() -> ((JSlider) AppsTest.widget(p, X352_____GUI_Slider.class, slider).innerObj).setValue(value));
		for (String b : buttons) {
			Boards.edt(() -> ((AbstractButton) AppsTest.widget(p, X354_____GUI_Button.class, b).innerObj).doClick());
			awaitWorker();
		}
	}

	/** Waits for the background reduction of "ポスタリゼーション（テスト２。MB）", when one runs. */
	static void awaitWorker() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(X525______MbImageReductorController.class.getName())) {
					t.join();
					break;
				}
			}
		}
	}

	void assertSavedAsShown() throws Exception {
		assertNull(f.getPanel().csvSave(f));
		BufferedImage saved = ImageIO.read(png);
		assertArrayEquals(pixels(), saved.getRGB(0, 0, 40, 30, null, 0, 40));
	}

	@Test
	void eachSliderToolPreviewsCancelsAndKeepsItsResult() throws Exception {
		tool("透明度の変更", "alpha", 70, "ok");
		assertEquals(178, pixels()[0] >>> 24);
		assertNull(AppsTest.widget(f.getPanel(), X354_____GUI_Button.class, "ok"));
		assertSavedAsShown();
		// on translucent pixels every preview, ok and cancel starts from the exact original
		int[] org = pixels();
		String[][] tools = { { "透明度の変更", "alpha", "40" }, { "ポスタリゼーション（テスト）", "colors", "4" },
				{ "ポスタリゼーション（テスト２。MB）", "colors", "10" } };
		for (String[] t : tools) {
			tool(t[0], t[1], Integer.parseInt(t[2]), "preview", "preview");
			assertFalse(java.util.Arrays.equals(org, pixels()), t[0]);
			press(t[1], Integer.parseInt(t[2]), "cancel");
			assertArrayEquals(org, pixels(), t[0]);
		}
		tool("透明度の変更", "alpha", 50, "preview", "ok");
		assertEquals(89, pixels()[0] >>> 24);
		assertSavedAsShown();
		tool("ポスタリゼーション（テスト）", "colors", 4, "preview", "ok");
		assertEquals(89, pixels()[0] >>> 24);
		assertSavedAsShown();
		tool("ポスタリゼーション（テスト２。MB）", "colors", 10, "preview", "ok");
		assertSavedAsShown();
	}

	@Test
	void theKohonenReductionTakesMoreColoursThanBefore() throws Exception {
		Field max = X505_____MbImageReductor2.class.getDeclaredField("N_COLS_MAX");
		max.setAccessible(true);
		max.set(null, 1000);
		int[] org = pixels();
		tool("ポスタリゼーション（テスト２。MB）", "colors", 40, "preview");
		press("colors", 48, "preview");
		assertFalse(java.util.Arrays.equals(org, pixels()));
	}

	@Test
	void metaballsAreRenderedInTheirPaletteColour() {
		BufferedImage im = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		X505_____MbImageReductor2 r = new X505_____MbImageReductor2(im);
		r.nColors = 1;
		r.colorLabel[0] = 0xff00ff00;
		r.n_metaball = 1;
		r.mb_x[0] = 10;
		r.mb_y[0] = 10;
		r.mb_r[0] = 5;
		r.mb_col[0] = 0xff00ff00;
		r.rendByMetaBall();
		assertEquals(0xff00ff00, im.getRGB(10, 10));
	}
}
