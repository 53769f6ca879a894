/*
 * Covers a fresh start, which opens a default board with six gadgets and keeps a memo across save
 * and reopen, and the two kinds of search result click. One search result jumps to a note on an
 * open board; the other opens the board file that holds the note and scrolls it there. The helpers
 * fill the search form and fire a click on a matching result label.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P1 start, and the two kinds of search-result click (W402, W403). */
class StartTest {
	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	@Test
	void mainOpensDefaultBoardAndAMemoSurvivesARestart() throws Exception {
		// Both files are removed so that main starts with a new default board.
		new File("default.fus").delete();
		new File("custom.fus").delete();
		Boards.startMain();
		W200_Frame f = W000_FrameControl.getOpenedFrame("default.fus");
		assertTrue(f.isVisible());
		assertFalse(W000_FrameControl.getCustom().isVisible());
		assertEquals(6, f.getPanel().functionalObjs.size());

		X800__Gadget yellow = f.getPanel().functionalObjs.get(0);
		Boards.drag(f, yellow.x + 10, yellow.y, 300, 300, MouseEvent.BUTTON1);
		assertEquals(1, Boards.papers(f.getPanel()).size());
		assertNull(f.getPanel().csvSave(f));
		Boards.closeAll();

		W200_Frame again = Boards.open(new File("default.fus"));
		assertEquals(1, Boards.papers(again.getPanel()).size());
		assertEquals(280, Boards.papers(again.getPanel()).get(0).x);
	}

	private static void search(W400_SearchFrame sf, int target, String key) throws Exception {
		// The form panel's first three components are the target list, the key field and the
		// search button.
		JPanel p = (JPanel) sf.getContentPane().getComponent(0);
		Boards.edt(() -> {
			((JComboBox<?>) p.getComponent(0)).setSelectedIndex(target);
			((JTextField) p.getComponent(1)).setText(key);
			((JButton) p.getComponent(2)).doClick();
		});
	}

	private static void clickResult(W400_SearchFrame sf, String text) throws Exception {
		JPanel results = (JPanel) sf.scrollPane.getViewport().getView();
		for (java.awt.Component c : results.getComponents()) {
			// The label text is trimmed before comparing; the frame is disposed after the click,
			// and the test fails if no label matches.
			if (c instanceof JLabel && ((JLabel) c).getText().trim().equals(text)) {
				MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1);
				for (MouseListener l : c.getMouseListeners()) {
					Boards.edt(() -> l.mouseClicked(e));
				}
				sf.dispose();
				return;
			}
		}
		fail("no result " + text);
	}

	@Test
	void resultInAnOpenBoardJumpsToTheNote() throws Exception {
		File d = Boards.dir("jump");
		File fus = Boards.board(d, "a.fus", "1,memo,1500,900,100,40,ffffffc0,,0,\"needle\"\n", "");
		W200_Frame f = Boards.open(fus);
		W400_SearchFrame sf = new W400_SearchFrame(f);
		// The upper-case key still finds the lower-case note.
		search(sf, 1, "NEEDLE");
		clickResult(sf, "needle");
		// The board scrolls so the note at (1500, 900) ends up at offsets 30 and 42 from it: −1470
		// and −858.
		assertTrue(Boards.await(() -> f.getPanel().getXoffset() == -1470 && f.getPanel().getYoffset() == -858));
	}

	@Test
	void resultInAFileOpensItAtTheNote() throws Exception {
		// The board is written to the working directory, and searching with target 0 finds it as a
		// file.
		File fus = Boards.board(new File("."), "search-open.fus", "1,memo,700,600,100,40,ffffffc0,,0,\"haystack\"\n", "");
		W200_Frame other = Boards.open(Boards.board(Boards.dir("open"), "b.fus", "", ""));
		W400_SearchFrame sf = new W400_SearchFrame(other);
		search(sf, 0, "haystack");
		clickResult(sf, "haystack");
		fus.delete();
		W200_Frame f = W000_FrameControl.getOpenedFrame(fus);
		assertNotNull(f);
		// The same offsets of 30 and 42 apply: −(700 − 30) and −(600 − 42).
		assertTrue(Boards.await(() -> f.getPanel().getXoffset() == -670 && f.getPanel().getYoffset() == -558));
	}
}
