/*
 * Tests the honeycomb spreadsheet: boards whose tail has a cells section open with computed values
 * in hc_mapped, clicks on screen select the cell drawn under the mouse, and the shared text input
 * commits only to cells. The helpers build a board with one memo plus cell rows, read a cell's
 * cached value, and type into a cell with a click, text and a committing click elsewhere.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B17: the honeycomb spreadsheet. */
class SpreadsheetTest {
	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	static W200_Frame open(String cells) throws Exception {
		// Each cell row reads id, the word cell, column, row and the quoted content.
		File fus = Boards.board(Boards.dir("cells"), "c.fus", "1,memo,600,600,150,40,ffffffc0,,0,\"memo\"\n",
				";; cells\n" + cells);
		// The file's grid setting is rewritten to hgrid so the board opens with the honeycomb grid
		// shown.
		java.nio.file.Files.writeString(fus.toPath(), Boards.read(fus).replace(",0,0,grid", ",0,0,hgrid"));
		return Boards.open(fus);
	}

	static Object value(W200_Frame f, int x, int y) {
		L045_ICalcNode n = f.getPanel().hc_mapped.get(new L011__PointIdentifier(x, y));
		// A coordinate with no node gives null.
		return n == null ? null : n.getCachedValue();
	}

	/** Clicks a cell, types text and commits it with a second click, as a user does. */
	static void type(W200_Frame f, int x, int y, String text) throws Exception {
		Boards.click(f, x, y, MouseEvent.BUTTON1);
		assertTrue(W902_TextInput.isExist());
		Boards.edt(() -> W902_TextInput.getInstance().textArea.setText(text));
		// The click on empty board at (500, 400) commits the typed text.
		Boards.click(f, 500, 400, MouseEvent.BUTTON1);
	}

	@Test
	void chainedCellsOpenWithTheirValuesInDependencyOrder() throws Exception {
		// The first row chains references: 5, then 5 × 2 = 10, 10 + 1 = 11, 11 × 5 = 55, 55 − 10 =
		// 45 and 45 / 5 = 9.
		W200_Frame f = open("1,cell,1,1,\"5\"\n2,cell,2,1,\"ca(1,1)*2\"\n3,cell,3,1,\"ca(2,1)+1\"\n"
				+ "4,cell,4,1,\"ca(3,1)*ca(1,1)\"\n5,cell,5,1,\"ca(4,1)-ca(2,1)\"\n6,cell,6,1,\"ca(5,1)/5\"\n"
				+ "7,cell,1,2,\"hex;255\"\n8,cell,2,2,\"1+ca(9,9)\"\n9,cell,3,2,\"1/3\"\n10,cell,4,2,\"c\\\\d;7\"\n");
		assertTrue(f.getPanel().isHoneycombGridVisible());
		assertEquals(new BigDecimal("5"), value(f, 1, 1));
		assertEquals(new BigDecimal("10"), value(f, 2, 1));
		assertEquals(new BigDecimal("11"), value(f, 3, 1));
		assertEquals(new BigDecimal("55"), value(f, 4, 1));
		assertEquals(new BigDecimal("45"), value(f, 5, 1));
		assertEquals(new BigDecimal("9"), value(f, 6, 1));
		// an empty referenced cell leaves its dependant uncalculated
		assertNull(value(f, 2, 2));
		// compareTo is used so that only the value, not the BigDecimal scale, is compared.
		assertEquals(0, new BigDecimal("0.3333333333333333333333333333333333").compareTo((BigDecimal) value(f, 3, 2)));
		// the recursive calculation calculates the operands first: (1+1)/3, none of it calculated yet
		L105___Operand<BigDecimal> one = new L105___Operand<BigDecimal>("", "1", BigDecimal.ONE);
		assertEquals(new BigDecimal("0.6666666666666666666666666666666667"), new L101___Operator<BigDecimal>(3,
				new L101___Operator<BigDecimal>(0, one, one), new L105___Operand<BigDecimal>("", "3", new BigDecimal(3))).calcRecurcive());
		// loading is the inverse of saving: the escaped text and the hex format come back
		assertEquals("%x", f.getPanel().hc_mapped.getFormat(new L011__PointIdentifier(1, 2)));
		// The escaped backslash in the file comes back as a single backslash in the cell's text.
		assertEquals("c\\d;7", f.getPanel().hc_mapped.get(new L011__PointIdentifier(4, 2)).getString());
		assertNull(f.getPanel().csvSave(f));
		assertTrue(Boards.read(new File(f.getPanel().getAbsolutePath())).contains(",cell,4,2,\"c\\\\d;7\""));
	}

	@Test
	void theMenuTurnsTheHoneycombOn() throws Exception {
		File fus = Boards.board(Boards.dir("hmenu"), "h.fus", "", "");
		W200_Frame f = Boards.open(fus);
		// The menu item's icon changes from unchecked to checked once the grid is turned on.
		assertSame(C009_PresetColor.MENUICON_UNCHECK, Boards.item(Boards.menu(f, null, 300, 300), "ハニカムグリッドの表示").getIcon());
		Boards.clickItem(Boards.menu(f, null, 300, 300), "ハニカムグリッドの表示");
		assertTrue(f.getPanel().isHoneycombGridVisible());
		assertSame(C009_PresetColor.MENUICON_CHECKED, Boards.item(Boards.menu(f, null, 300, 300), "ハニカムグリッドの表示").getIcon());
	}

	@Test
	void aClickPicksTheCellDrawnUnderTheMouse() throws Exception {
		W200_Frame f = open("");
		// cell (3,2) is centred at (120,50) and spans 90..150 across; cell (3,1) at (150,0)
		int[][] clicks = { { 100, 60 }, { 100, 61 }, { 120, 20 }, { 120, 84 }, { 149, 50 } };
		for (int[] c : clicks) {
			Boards.click(f, c[0], c[1], MouseEvent.BUTTON1);
			assertEquals(3, f.tmpInput_for_HoneycombCell_x);
			assertEquals(2, f.tmpInput_for_HoneycombCell_y);
			// The input is cleared so each click opens a fresh one.
			Boards.edt(W902_TextInput::clear);
		}
		Boards.edt(() -> f.getPanel().scroll(-45, -75, null));
		// on a scrolled board, board point (205,110) lies in the shifted row 3, cell (4,3) at (210,100)
		Boards.click(f, 160, 35, MouseEvent.BUTTON1);
		assertEquals(4, f.tmpInput_for_HoneycombCell_x);
		assertEquals(3, f.tmpInput_for_HoneycombCell_y);
	}

	@Test
	void onlyTheCellInputIsCommittedToACell() throws Exception {
		W200_Frame f = open("");
		// editing a memo, then clicking the board
		X210__KindOfPaper memo = Boards.paper(f.getPanel(), "memo");
		// The click lands on the memo, so the typed 42 goes to the memo and no cell is created.
		Boards.click(f, 610, 600, MouseEvent.BUTTON1);
		Boards.edt(() -> W902_TextInput.getInstance().textArea.setText("42"));
		Boards.click(f, 500, 400, MouseEvent.BUTTON1);
		assertFalse(W902_TextInput.isExist());
		assertEquals("42", memo.getStr());
		assertTrue(f.getPanel().hc_mapped.keySet().isEmpty());

		// a cancelled cell input is not reused for the next cell
		Boards.click(f, 120, 50, MouseEvent.BUTTON1);
		// The typed 7 is left uncommitted, and the wheel event moves the board before the next
		// cell is clicked.
		Boards.edt(() -> W902_TextInput.getInstance().textArea.setText("7"));
		Boards.edt(() -> f.mouseWheelMoved(new java.awt.event.MouseWheelEvent(f.getPanel(), MouseEvent.MOUSE_WHEEL,
				0, 0, 300, 300, 0, false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		Boards.click(f, 240, 50, MouseEvent.BUTTON1);
		// The new cell's input starts empty rather than holding the earlier 7.
		assertEquals("", W902_TextInput.getInstance().textArea.getText());
		Boards.edt(() -> W902_TextInput.getInstance().textArea.setText("8"));
		Boards.click(f, 500, 400, MouseEvent.BUTTON1);
		assertEquals(1, f.getPanel().hc_mapped.keySet().size());
		assertEquals(new BigDecimal("8"), value(f, 5, 2));
	}

	@Test
	void anEditedCellIsCalculatedOnce() throws Exception {
		W200_Frame f = open("");
		type(f, 120, 50, "1");
		type(f, 120, 50, "2");
		type(f, 120, 50, "3");
		// Three edits of the same cell leave one entry in the set with the last value.
		assertEquals(1, f.getPanel().hc_mapped.set.size());
		assertEquals(new BigDecimal("3"), value(f, 3, 2));
	}
}
