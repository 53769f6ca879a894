/*
 * Tests the freehand image paper: setUp writes a 40 by 30 gradient PNG, opens a board whose
 * freehand row points at it, and keeps that image paper. Filters are chosen from the paper's
 * right-click menu under 手描きメモを加工; direct filters change pixels at once, while slider tools add a
 * slider with preview, ok and cancel buttons to the board. The metaball reduction runs on a worker
 * thread, so the helpers wait for it before reading pixels, and saving is checked by reading the
 * PNG back. Further tests call the reductors and the Kohonen map directly.
 */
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
				// Each pixel is opaque with red x*6, green y*8 and blue 128, so (1, 1) is
				// 0xff060880 and no two pixels are equal.
				im.setRGB(x, y, 0xff000000 | (x * 6 << 16) | (y * 8 << 8) | 128);
			}
		}
		ImageIO.write(im, "png", png);
		f = Boards.open(Boards.board(d, "h.fus", "1,freehand,100,100,40,30,,,0,\"draw\"," + png.getAbsolutePath() + "\n", ""));
		// The board has a single row, so the first paper is the freehand image.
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

	/**
	 * Opens the menu on the image at board point (110, 100), which lies inside it, and picks item
	 * under 手描きメモを加工.
	 */
	void filter(String item) throws Exception {
		Boards.clickItem(Boards.menu(f, img, 110, 100), "手描きメモを加工", item);
	}

	@Test
	void eachDirectFilterChangesThePixelsAsNamed() throws Exception {
		int p = pixels()[41]; // (1,1)
		filter("階調の反転");
		// Inverting flips the colour bits and keeps alpha: 0xff060880 becomes 0xfff9f77f.
		assertEquals(p ^ 0x00ffffff, pixels()[41]);
		filter("白黒化");
		int m = pixels()[41];
		// Black and white leaves red, green and blue equal.
		assertTrue((m >> 16 & 0xff) == (m & 0xff) && (m >> 8 & 0xff) == (m & 0xff));
		filter("半透明化（加工）");
		assertEquals(0x7f, pixels()[41] >>> 24);
		int grey = pixels()[41] & 0xff;
		filter("半透明化（基準色：黒）");
		// With grey g in all three channels, alpha becomes sqrt(3g²) truncated, then divided by 3
		// and capped at 0x7f; g = 90 gives 155/3 = 51.
		assertEquals(Math.min((int) Math.sqrt(3 * grey * grey) / 3, 0x7f), pixels()[41] >>> 24);
		int a = pixels()[41] >>> 24;
		filter("半透明化（基準色：白）");
		// Against white the distance uses 255 - g, and the cap is the alpha left by the black
		// step.
		assertEquals(Math.min((int) Math.sqrt(3 * (255 - grey) * (255 - grey)) / 3, a), pixels()[41] >>> 24);
	}

	/** Opens a slider tool, sets its slider and presses its buttons. */
	void tool(String item, String slider, int value, String... buttons) throws Exception {
		filter(item);
		press(slider, value, buttons);
	}

	void press(String slider, int value, String... buttons) throws Exception {
		W100_Panel p = f.getPanel();
		// The tool's slider and buttons are GUI widgets found by the names alpha, colors, preview,
		// ok and cancel.
		Boards.edt(() -> ((JSlider) AppsTest.widget(p, X352_____GUI_Slider.class, slider).innerObj).setValue(value));
		for (String b : buttons) {
			Boards.edt(() -> ((AbstractButton) AppsTest.widget(p, X354_____GUI_Button.class, b).innerObj).doClick());
			// Waiting after each click lets a background reduction finish before the next click or
			// pixel read.
			awaitWorker();
		}
	}

	/** The thread class of the background reduction; its repaint, queued to the event thread, is not it. */
	static final String WORKER = X525______MbImageReductorController.class.getName() + "$1";

	/** Waits for the background reduction of "ポスタリゼーション（テスト２。MB）", when one runs. */
	static void awaitWorker() throws Exception {
		// Only threads alive at this call are checked; the break stops scanning a stack once the
		// worker frame is found.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(WORKER)) {
					t.join();
					break;
				}
			}
		}
	}

	void assertSavedAsShown() throws Exception {
		assertNull(f.getPanel().csvSave(f));
		BufferedImage saved = ImageIO.read(png);
		// The PNG on disk must match the image in memory pixel for pixel.
		assertArrayEquals(pixels(), saved.getRGB(0, 0, 40, 30, null, 0, 40));
	}

	@Test
	void eachSliderToolPreviewsCancelsAndKeepsItsResult() throws Exception {
		tool("透明度の変更", "alpha", 70, "ok");
		// Alpha 70 on opaque pixels: 255*70/100 = 178.5, read as 178.
		assertEquals(178, pixels()[0] >>> 24);
		// Pressing ok removes the tool's widgets from the board.
		assertNull(AppsTest.widget(f.getPanel(), X354_____GUI_Button.class, "ok"));
		assertSavedAsShown();
		// on translucent pixels every preview, ok and cancel starts from the exact original
		int[] org = pixels();
		// Each tool previews twice, which must change pixels, then cancels, which must restore the
		// translucent original exactly.
		String[][] tools = { { "透明度の変更", "alpha", "40" }, { "ポスタリゼーション（テスト）", "colors", "4" },
				{ "ポスタリゼーション（テスト２。MB）", "colors", "10" } };
		for (String[] t : tools) {
			tool(t[0], t[1], Integer.parseInt(t[2]), "preview", "preview");
			assertFalse(java.util.Arrays.equals(org, pixels()), t[0]);
			press(t[1], Integer.parseInt(t[2]), "cancel");
			assertArrayEquals(org, pixels(), t[0]);
		}
		// the image copies with the tool's buttons, which keep their handlers
		filter("透明度の変更");
		Boards.clickItem(Boards.menu(f, img, 110, 100), "コピー");
		Boards.clickItem(Boards.menu(f, null, 600, 400), "ペースト");
		// The pasted copy includes the tool's buttons, so two ok buttons exist.
		assertEquals(2, Boards.papers(f.getPanel()).stream()
				.filter(x -> x instanceof X354_____GUI_Button && "ok".equals(((X354_____GUI_Button) x).myName)).count());
		press("alpha", 50, "preview", "ok");
		// Alpha 50 on the kept 178 gives 89.
		assertEquals(89, pixels()[0] >>> 24);
		assertSavedAsShown();
		tool("ポスタリゼーション（テスト）", "colors", 4, "preview", "ok");
		// Posterization keeps the alpha of 89.
		assertEquals(89, pixels()[0] >>> 24);
		assertSavedAsShown();
		tool("ポスタリゼーション（テスト２。MB）", "colors", 10, "preview", "ok");
		assertSavedAsShown();
	}

	@Test
	void theKohonenReductionTakesMoreColoursThanBefore() throws Exception {
		Field max = X505_____MbImageReductor2.class.getDeclaredField("N_COLS_MAX");
		max.setAccessible(true);
		// Raises the private static colour limit to 1000 so that 40 and 48 colours are accepted.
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
		// One ball of radius 5 at (10, 10) in the palette's only colour must paint its centre that
		// colour.
		r.rendByMetaBall();
		assertEquals(0xff00ff00, im.getRGB(10, 10));
	}

	@Test
	void theReductorsBlendTheirNearestTwoColoursAndTraceOnlyRaysThatGoOn() {
		BufferedImage im = new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB);
		X505_____MbImageReductor2 r = new X505_____MbImageReductor2(im);
		r.nColors = 2;
		r.colorLabel[0] = 0x000000;
		r.colorLabel[1] = 0xffffff;
		// every ray from a one-pixel region leaves it at its first step, so none gives a vertex
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 5; y++) {
				im.setRGB(x, y, x == 2 && y == 2 ? 0xff000000 : 0xffffffff);
			}
		}
		// From the lone black pixel at (2, 2) no ray yields an edge vertex, so the list stays
		// empty.
		assertEquals(0, r.getEdge(new java.util.ArrayList<>(), 0, 2, 2, 0, 0).size());
		// dark grey lies between black and white, nearer black
		im.setRGB(0, 0, 0xff404040);
		r.posterization();
		// 0x40 lies about a quarter of the way from black to white; a blend of the two must put
		// blue strictly between 0x40 and 0x80.
		assertTrue((im.getRGB(0, 0) & 0xff) > 0x40 && (im.getRGB(0, 0) & 0xff) < 0x80);

		// the Kohonen palette: a colour comes back from its vector, and the runner-up is the demoted best
		assertEquals(0xff8040, T102__WordVec.wordVec2color(T102__WordVec.color2wordVec(0xff8040)));
		T101_KohonenMapClassfier map = new T101_KohonenMapClassfier(3, 1, 1);
		float[] cells = { 0f, 0.5f, 0.95f };
		for (int x = 0; x < 3; x++) {
			map.internalArrays[x][0] = new T102__WordVec(1);
			map.internalArrays[x][0].set(0, cells[x]);
		}
		T102__WordVec q = new T102__WordVec(1);
		q.set(0, 0.45f);
		// For 0.45 the best cell is 0.5 (distance 0.05), and of the others 0 is nearer (0.45
		// against 0.5 for 0.95), so the runner-up is cell 0.
		assertSame(map.internalArrays[0][0], map.getWinnerVec_2nd(q));

		// a palette of one colour
		X506_____MbImageReductor3 r3 = new X506_____MbImageReductor3(im);
		r3.ncol = 1;
		r3.colorLabel[0] = 0x202020;
		r3.posterization();
		// With a one-colour palette the pixel becomes that colour, opaque.
		assertEquals(0xff202020, im.getRGB(0, 0));
		// a near colour whose field has turned negative at a ball's centre is not blended in
		BufferedImage im3 = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
		r3 = new X506_____MbImageReductor3(im3);
		r3.ncol = 2;
		r3.colorLabel[0] = 0x202020;
		r3.colorLabel[1] = 0x606060;
		r3.n_metaball = 2;
		r3.mb_x[0] = 10;
		r3.mb_y[0] = 10;
		r3.mb_x[1] = 10;
		r3.mb_y[1] = 30;
		r3.mb_r[0] = r3.mb_r[1] = 5;
		// Ball 1 takes palette index 1; the pixel at ball 0's centre must keep colour 0 unmixed.
		r3.mb_col[1] = 1;
		r3.rendByMetaBall();
		assertEquals(0xff202020, im3.getRGB(10, 10));
	}

	@Test
	void aFreehandRowWhoseFileIsMissingOpensAsAnEmptyCanvas() throws Exception {
		File d = Boards.dir("nohand");
		W200_Frame g = Boards.open(Boards.board(d, "n.fus", "1,freehand,100,100,40,30,,,0,\"gone\"," + new File(d, "gone.png") + "\n", ""));
		X503_____WritableImage gone = (X503_____WritableImage) Boards.paper(g.getPanel(), "gone");
		// The missing file gives a transparent canvas, so pixel (0, 0) reads 0.
		assertEquals(0, gone.getInternalImage().getRGB(0, 0));
	}

	@Test
	void previewsOfTheMetaballReductionRunOneAtATime() throws Exception {
		tool("ポスタリゼーション（テスト２。MB）", "colors", 10);
		W100_Panel p = f.getPanel();
		for (int i = 0; i < 2; i++) {
			// Two previews are clicked back to back, without waiting in between.
			Boards.edt(() -> ((AbstractButton) AppsTest.widget(p, X354_____GUI_Button.class, "preview").innerObj).doClick());
		}
		int running;
		do {
			running = 0;
			for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
				// a worker inside the reduction, not one waiting for its turn
				running += java.util.Arrays.stream(st).anyMatch(e -> e.getClassName().equals(WORKER))
						&& java.util.Arrays.stream(st).anyMatch(e -> e.getClassName().startsWith(X505_____MbImageReductor2.class.getName())) ? 1 : 0;
			}
			// A thread counts when its stack is both in the worker and inside an X505 class; more
			// than one means two reductions overlapped. The loop repeats until no thread is in the
			// worker.
			assertTrue(running <= 1);
		} while (Thread.getAllStackTraces().values().stream().anyMatch(st -> java.util.Arrays.stream(st)
				.anyMatch(e -> e.getClassName().equals(WORKER))));
	}
}
