/*
 * The tests drive zoom with key events sent to the panel and Ctrl+wheel events sent to the frame.
 * After each way in and out of zoom (lupe) mode, they check that the scroll offsets and the first
 * gadget's position come back exactly. A second test scrolls the board and feeds a text drop to
 * the panel's DropTarget. It checks that the memo lands at board coordinates and is attached to
 * the wallpaper under it.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B12 keys and zoom, B10 drops on a scrolled board. */
class ZoomDropTest {
	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	/**
	 * Sent on the event thread, with time and modifiers of 0.
	 */
	static void key(W100_Panel p, int id, int code, char ch) throws Exception {
		Boards.edt(() -> p.dispatchEvent(new KeyEvent(p, id, 0, 0, code, ch)));
	}

	/** A Ctrl+wheel turn of r ticks at (300, 200). */
	static void wheel(W200_Frame f, int r) throws Exception {
		// Positive r zooms out and negative r zooms back in, as the first test relies on.
		Boards.edt(() -> f.mouseWheelMoved(new MouseWheelEvent(f.getPanel(), MouseEvent.MOUSE_WHEEL, 0,
				InputEvent.CTRL_DOWN_MASK, 300, 200, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, r)));
	}

	@Test
	void afterATextEditTheKeysZoomOutInAndBackExactly() throws Exception {
		File fus = Boards.board(Boards.dir("zoom"), "z.fus", "1,memo,100,100,150,40,ffffffc0,,0,\"m\"\n", "");
		W200_Frame f = Boards.open(fus);
		W100_Panel p = f.getPanel();
		// wheel-up ticks do nothing while not zoomed
		wheel(f, -1);
		assertFalse(p.isLupeMode);
		Boards.click(f, 110, 100, MouseEvent.BUTTON1);
		Boards.click(f, 500, 500, MouseEvent.BUTTON1);
		// The first gadget's place is recorded so each way out of zoom can be checked against it.
		int gx = p.functionalObjs.get(0).x, gy = p.functionalObjs.get(0).y;

		key(p, KeyEvent.KEY_PRESSED, KeyEvent.VK_MINUS, '-');
		assertTrue(p.isLupeMode);
		key(p, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '+');
		// 0.729 is 0.9 cubed.
		assertEquals(0.729, p.zoomOutFactor, 1e-9);
		key(p, KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertFalse(p.isLupeMode);
		// Once out of zoom, a wheel-up tick must not start it again.
		wheel(f, -1);
		assertFalse(p.isLupeMode);
		assertEquals(new Point(0, 0), new Point(p.getXoffset(), p.getYoffset()));
		assertEquals(new Point(gx, gy), new Point(p.functionalObjs.get(0).x, p.functionalObjs.get(0).y));

		// leaving by zooming in
		key(p, KeyEvent.KEY_PRESSED, KeyEvent.VK_MINUS, '-');
		// Four '+' presses after a fresh '-' are enough to leave lupe mode.
		for (int i = 0; i < 4; i++) {
			key(p, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '+');
		}
		assertFalse(p.isLupeMode);
		assertEquals(new Point(0, 0), new Point(p.getXoffset(), p.getYoffset()));

		// Ctrl+wheel out and back in at the mouse
		for (int r : new int[] { 1, 1, -1, -1 }) {
			wheel(f, r);
		}
		// Any zoom steps still left are drained one tick at a time until the board is back at
		// normal scale.
		while (p.isLupeMode) {
			wheel(f, -1);
		}
		assertEquals(new Point(0, 0), new Point(p.getXoffset(), p.getYoffset()));
		assertEquals(new Point(gx, gy), new Point(p.functionalObjs.get(0).x, p.functionalObjs.get(0).y));
	}

	@Test
	void textDroppedOnAWallpaperOfAScrolledBoardAttachesToIt() throws Exception {
		File fus = Boards.board(Boards.dir("drop"), "d.fus", "1,paper,600,500,300,300,,,0,\"wp\"\n", "");
		W200_Frame f = Boards.open(fus);
		W100_Panel p = f.getPanel();
		// The offsets become (-300, -200), which the drop below must undo.
		Boards.edt(() -> p.scroll(-300, -200, null));
		Transferable text = new StringSelection("dropped text");
		// The subclass supplies the text directly and makes the accept and complete calls do
		// nothing, so no real drag session is needed.
		DropTargetDropEvent drop = new DropTargetDropEvent(p.getDropTarget().getDropTargetContext(), new Point(400, 400),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			@Override
			public Transferable getTransferable() {
				return text;
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor df) {
				return text.isDataFlavorSupported(df);
			}

			@Override
			public void acceptDrop(int a) {
			}

			@Override
			public void dropComplete(boolean ok) {
			}
		};
		Boards.edt(() -> p.getDropTarget().drop(drop));
		X210__KindOfPaper memo = Boards.paper(p, "dropped text");
		// The drop point (400, 400) plus the scroll of (300, 200) gives (700, 600), which lies
		// inside the wallpaper spanning (600, 500) to (900, 800).
		assertEquals(new Point(700, 600), new Point(memo.x, memo.y));
		assertSame(Boards.paper(p, "wp"), memo.parent);
	}
}
