/*
 * Each test runs one keyword-analysis feature end to end and checks the result. The board test
 * writes TEXT to a file, opens a board whose memo lists the keywords, and answers the analysis
 * menu item's prompt with that file. It then waits for the result window and checks where the
 * keywords are placed and what the KWIC view lists on hover. The other two tests call
 * T001_KwicSorter directly, one through its index lookups and one by capturing what its main
 * prints.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B14 keyword analysis and its KWIC view, and P4. */
class TextAnalysisTest {
	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	/**
	 * apple and pear occur three times each, so they share a count, while kiwi occurs twice as a
	 * word after three newlines, and the trailing "ki" is only a prefix.
	 */
	static final String TEXT = "apple pear apple pear apple pear " + "filler text ".repeat(20) + "\n\n\nkiwi and more kiwi tail ki";

	/**
	 * Only displayable frames are matched, by exact title, so a closed result window is skipped
	 * and null means none is open yet.
	 */
	static W200_Frame window(String title) {
		for (Frame fr : Frame.getFrames()) {
			if (fr.isDisplayable() && title.equals(fr.getTitle())) {
				return (W200_Frame) fr;
			}
		}
		return null;
	}

	@Test
	void theKeywordMapPlacesEqualCountsTogetherAndHoverShowsEveryOccurrence() throws Exception {
		File d = Boards.dir("analysis");
		File txt = new File(d, "text.txt");
		Files.writeString(txt.toPath(), TEXT);
		W200_Frame f = Boards.open(Boards.board(d, "k.fus", "1,memo,100,100,150,100,ffffffc0,,0,\"keys\\napple\\npear\\nkiwi\\nfiller\"\n", ""));
		X210__KindOfPaper memo = Boards.paper(f.getPanel(), "keys\napple\npear\nkiwi\nfiller");
		Boards.answer(Boards.menu(f, memo, 110, 100), txt, "このキーワードでテキスト分析");
		// The condition is polled until the window exists and already holds its "filler" paper, so
		// the lookups below see a built result.
		assertTrue(Boards.await(() -> window("キーワード分布図") != null && Boards.paper(window("キーワード分布図").getPanel(), "filler") != null));
		W100_Panel result = window("キーワード分布図").getPanel();
		X210__KindOfPaper apple = Boards.paper(result, "apple"), pear = Boards.paper(result, "pear"), kiwi = Boards.paper(result, "kiwi");
		// the second keyword of a cell sits 2 left and 18 below the first
		assertEquals(apple.x - 2, pear.x);
		assertEquals(apple.y + 18, pear.y);
		// kiwi, with a different count, must lie outside apple's cell, which here spans 4 pixels
		// across and two 18-pixel rows down.
		assertFalse(Math.abs(kiwi.x - apple.x) <= 4 && Math.abs(kiwi.y - apple.y) <= 36);

		// hovering a keyword lists its occurrences in the KWIC view
		W200_Frame rf = window("キーワード分布図");
		Boards.edt(() -> rf.mouseMoved(Boards.ev(rf, MouseEvent.MOUSE_MOVED, kiwi.x + 3, kiwi.y - 5, MouseEvent.NOBUTTON)));
		X590____TextFileKwicView view = (X590____TextFileKwicView) Boards.paper(result, "本文（抜粋）");
		// strForDisplay is private and read by reflection, so renaming that field breaks this
		// test.
		java.lang.reflect.Field lines = X590____TextFileKwicView.class.getDeclaredField("strForDisplay");
		lines.setAccessible(true);
		String[] shown = (String[]) lines.get(view);
		// Only the two whole-word kiwi occurrences are listed, not the final "ki".
		assertEquals(2, shown.length);
		for (String l : shown) {
			assertTrue(l.startsWith("kiwi"), l);
		}
	}

	@Test
	void theKwicViewListsExactlyTheWordsPlaces() {
		T001_KwicSorter s = new T001_KwicSorter("bananabandana");
		// "a" ends the text, and "aaa" only begins with it
		assertEquals(s.getStartIndex("aaa"), s.getEndIndex("aaa"));
		// "A" sorts before every suffix
		assertEquals(0, s.getEndIndex("A"));
		// In "bananabandana" the suffixes starting "an" begin at indexes 1, 3, 7 and 10, hence 4.
		assertEquals(4, s.getEndIndex("an") - s.getStartIndex("an"));
	}

	@Test
	void mainPrintsTheRepeatedWordsWithTheirCounts() throws Exception {
		File txt = new File(Boards.dir("kwic"), "t.txt");
		Files.writeString(txt.toPath(), "hello world hello world hello there\n");
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream flushes automatically and is restored in finally, so a failing main still
		// gives System.out back.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			T001_KwicSorter.main(new String[] { txt.getPath() });
		} finally {
			System.setOut(old);
		}
		String printed = out.toString("UTF-8");
		// The leading newline makes each count match a whole line, for example hello with 3 and
		// world with 2.
		assertTrue(printed.contains("\n3 hello\n"), printed);
		assertTrue(printed.contains("\n2 world\n"), printed);
	}
}
