/*
 * Tests customisation read from custom.fus: setUp writes that file with a gadget template, two
 * custom gadgets with and without a 見た目 paper and a text processing entry, opens it, then opens a
 * board with one three-line memo. Each test drives that board by drags and right-click menus and
 * checks the papers that result; tearDown closes every frame and deletes the file so it cannot
 * reach other tests.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** B15: customisation through custom.fus in the working directory. */
class CustomTest {
	static final String CUSTOM = "1,paper,0,0,800,600,,,0,\"カスタム\"\n"
			+ "2,paper,10,20,200,60,,1,0,\"名前\"\n"
			+ "3,memo,20,40,150,20,ffffffc0,2,0,\"withlook\"\n"
			+ "4,paper,10,100,400,300,,1,0,\"機能\"\n"
			+ "5,paper,20,130,300,150,,4,0,\"tpl1\"\n"
			+ "6,memo,30,160,100,30,ffffffc0,5,0,\"a1\"\n"
			+ "7,memo,150,160,100,30,ffffffc0,5,0,\"b1\"\n"
			+ "8,paper,450,20,200,100,,1,0,\"見た目\"\n"
			+ "9,memo,460,50,80,30,ffff0000,8,0,\"look\"\n"
			+ "10,paper,0,1000,800,400,,,0,\"カスタム\"\n"
			+ "11,paper,10,1020,200,60,,10,0,\"名前\"\n"
			+ "12,memo,20,1040,150,20,ffffffc0,11,0,\"nolook\"\n"
			+ "13,paper,10,1100,400,200,,10,0,\"機能\"\n"
			+ "14,memo,20,1130,100,20,ffffffc0,13,0,\"small\"\n"
			+ "20,paper,1000,0,400,300,,,0,\"基本機能\"\n"
			+ "21,paper,1010,20,300,200,,20,0,\"黄\"\n"
			+ "22,memo,1020,50,200,60,ffa0ffa0,21,0,\"tmpl\"\n"
			+ "30,paper,1000,500,400,300,,,0,\"テキスト処理\"\n"
			+ "31,paper,1010,520,200,60,,30,0,\"名前\"\n"
			+ "32,memo,1020,540,150,20,ffffffc0,31,0,\"only fruit sorted\"\n"
			+ "33,paper,1010,600,200,60,,30,0,\"機能(grep)\"\n"
			+ "34,memo,1020,620,150,20,ffffffc0,33,0,\"fruit\"\n"
			+ "35,paper,1250,600,100,60,,30,0,\"機能(sort)\"\n";

	W200_Frame f;

	@BeforeEach
	void setUp() throws Exception {
		File custom = C003_Util_Image.generateCustomPath();
		// The relation joins row 6 (memo a1) to row 7 (memo b1), both inside the template paper
		// tpl1.
		Files.writeString(custom.toPath(), Boards.HEAD + CUSTOM + "\n;; relation\nfrom,to,color,rendtype\n6,7,808080,0,0\n");
		W000_FrameControl.createFrame(custom.getAbsolutePath(), false);
		f = Boards.open(Boards.board(Boards.dir("custom"), "b.fus", "1,memo,100,100,150,60,ffffffc0,,0,\"fruit b\\nveg\\nfruit a\"\n", ""));
	}

	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
		C003_Util_Image.generateCustomPath().delete();
	}

	@Test
	void theYellowGadgetTakesItsTemplate() throws Exception {
		// The test relies on index 0 being the gadget from the 黄 paper; dragging from just inside
		// it drops a copy of its memo.
		X800__Gadget yellow = f.getPanel().functionalObjs.get(0);
		Boards.drag(f, yellow.x + 10, yellow.y, 300, 400, MouseEvent.BUTTON1);
		X210__KindOfPaper memo = Boards.paper(f.getPanel(), "tmpl");
		assertNotNull(memo);
		assertEquals(new Color(0xffa0ffa0, true), memo.col);
		// Colour and width come from row 22: ffa0ffa0 and 200.
		assertEquals(200, memo.w);
	}

	@Test
	void aTextProcessingEntryProcessesAMemo() throws Exception {
		X210__KindOfPaper memo = Boards.paper(f.getPanel(), "fruit b\nveg\nfruit a");
		Boards.clickItem(Boards.menu(f, memo, 110, 100), "テキスト加工(カスタム)", "only fruit sorted");
		// The entry's grep keeps the lines containing fruit, dropping veg, and its sort puts fruit
		// a first.
		assertEquals("fruit a\nfruit b", memo.getStr());
	}

	@Test
	void customGadgetsPasteTheirContentsWithTheirRelation() throws Exception {
		W100_Panel p = f.getPanel();
		Boards.clickItem(Boards.menu(f, null, 300, 300), "カスタムガジェットの配置（作成中）", "withlook");
		Boards.clickItem(Boards.menu(f, null, 300, 600), "カスタムガジェットの配置（作成中）", "nolook");
		// Each drag from (305, 293) on the withlook gadget pastes tpl1 again, so after drag i
		// there are i copies and i a1-to-b1 relations.
		for (int i = 1; i <= 2; i++) {
			Boards.drag(f, 305, 293, 500, 300 + 200 * i, MouseEvent.BUTTON1);
			final int n = i;
			assertEquals(n, Boards.papers(p).stream().filter(x -> "tpl1".equals(x.getStr())).count());
			// A relation counts only when it joins pasted memos on the board whose tpl1 paper has
			// no parent.
			assertEquals(n, p.rels.stream().filter(r -> "a1".equals(r.from.getStr()) && "b1".equals(r.to.getStr())
					&& r.from.parent.parent == null && p.objs_master.contains(r.from) && p.objs_master.contains(r.to)).count());
		}
		// The nolook gadget at y 600 has no 見た目 paper, and dragging it pastes the memo small from
		// its 機能 paper.
		Boards.drag(f, 305, 593, 400, 700, MouseEvent.BUTTON1);
		assertNotNull(Boards.paper(p, "small"));
	}
}
