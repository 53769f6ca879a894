/*
 * Drives a board frame through simulated drags, clicks and context-menu items via the Boards
 * helper, then checks the panel's papers, gadgets and relations. Each test writes a board file
 * from CSV rows and an optional tail section, opens it, acts on it and asserts. Several tests save
 * with csvSave, close every frame and reopen the same file to check that state survives the round
 * trip. tearDown closes all boards so that each test starts with none open.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B2 to B9 and B19: making, editing and arranging papers on a board. */
class PapersTest {
	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	/**
	 * Every call writes the same p.fus in the papers directory, so a test's board replaces the one
	 * from the test before.
	 */
	static W200_Frame open(String rows, String tail) throws Exception {
		return Boards.open(Boards.board(Boards.dir("papers"), "p.fus", rows, tail));
	}

	/**
	 * Left and right mouse buttons as passed to Boards.drag and Boards.click.
	 */
	static final int L = MouseEvent.BUTTON1, R = MouseEvent.BUTTON3;

	@Test
	void theGadgetsMakeTheirPapersAndTheTrashDisposes() throws Exception {
		W200_Frame f = open("", "");
		W100_Panel p = f.getPanel();
		int y = 100;
		// Index 4 is skipped because it is the trash gadget, which is used further down.
		for (int i : new int[] { 0, 1, 2, 3, 5 }) {
			X800__Gadget g = p.functionalObjs.get(i);
			// Each drag starts 12 pixels into a gadget and drops at x 100, with y at 220, 340,
			// 460, 580 and 700 because y grows by 120 before each use.
			Boards.drag(f, g.x + 12, g.y, 100, y += 120, L);
		}
		// The colour and class checks that follow expect the papers in the order their gadgets
		// were dragged.
		java.util.List<X210__KindOfPaper> made = Boards.papers(p);
		assertEquals(5, made.size());
		assertEquals(C009_PresetColor.COLOR_YELLOW, made.get(0).col);
		assertEquals(C009_PresetColor.COLOR_RED, made.get(1).col);
		assertEquals(C009_PresetColor.COLOR_BLUE, made.get(2).col);
		assertEquals(X500___WallPaper.class, made.get(3).getClass());
		assertEquals(X600____MindNode.class, made.get(4).getClass());

		X800__Gadget trash = p.functionalObjs.get(4);
		X210__KindOfPaper memo = made.get(0);
		// The memo is dropped 20 pixels inside the trash gadget, which removes it from the board.
		Boards.drag(f, memo.x + 5, memo.y, trash.x + 20, trash.y + 20, L);
		assertFalse(Boards.papers(p).contains(memo));

		// The trash gadget's own menu item takes the gadget off the board.
		Boards.clickItem(Boards.menu(f, trash, trash.x, trash.y), "ガジェットを取り除く");
		assertFalse(p.functionalObjs.contains(trash));
	}

	@Test
	void textIsEditedInPlaceAndUndoneAndRedone() throws Exception {
		// Each row reads id, kind, x, y, width, height, ARGB colour, parent id, a further field
		// and the quoted text.
		W200_Frame f = open("1,memo,100,100,150,40,ffffffc0,,0,\"before\"\n2,url,100,300,300,20,ffd0d0ff,,0,\"http://a.example/\"\n", "");
		W100_Panel p = f.getPanel();
		X210__KindOfPaper memo = Boards.paper(p, "before");
		// A click inside the memo opens the shared W902_TextInput editor, and the click on empty
		// board at (600, 600) commits the typed text.
		Boards.click(f, 110, 100, L);
		Boards.edt(() -> W902_TextInput.getInstance().textArea.setText("after"));
		Boards.click(f, 600, 600, L);
		assertEquals("after", memo.getStr());
		// Undo and redo are reached through the memo's own context menu.
		Boards.clickItem(Boards.menu(f, memo, 110, 100), "元に戻す(UNDO)");
		assertEquals("before", memo.getStr());
		Boards.clickItem(Boards.menu(f, memo, 110, 100), "やり直す(REDO)");
		assertEquals("after", memo.getStr());

		X210__KindOfPaper url = Boards.paper(p, "http://a.example/");
		// The url paper is edited through its menu item, and is also committed by clicking empty
		// board.
		Boards.clickItem(Boards.menu(f, url, 110, 300), "テキストを編集");
		Boards.edt(() -> W902_TextInput.getInstance().textArea.setText("http://b.example/"));
		Boards.click(f, 600, 600, L);
		assertEquals("http://b.example/", url.getStr());
	}

	@Test
	void papersMoveOntoWallpapersResizeAndEmbed() throws Exception {
		W200_Frame f = open("1,paper,300,300,400,300,,,0,\"wp\"\n2,memo,100,100,150,40,ffffffc0,,0,\"m\"\n", "");
		W100_Panel p = f.getPanel();
		X210__KindOfPaper wp = Boards.paper(p, "wp"), memo = Boards.paper(p, "m");
		// The memo is grabbed 10 pixels in and dropped inside the wallpaper, which spans 300 to
		// 700 across, so it becomes the wallpaper's child at x 400.
		Boards.drag(f, 110, 100, 410, 400, L);
		assertSame(wp, memo.parent);
		// Dragging the wallpaper 100 to the right carries its child along, taking wp.x from 300 to
		// 400 and memo.x from 400 to 500.
		Boards.drag(f, 320, 300, 420, 350, L);
		assertEquals(400, wp.x);
		assertEquals(500, memo.x);
		// the bottom-right 10 pixels resize
		Boards.drag(f, memo.x + 145, memo.y - 12 + 35, memo.x + 195, memo.y - 12 + 65, L);
		// The grab point is 5 pixels inside each edge at the bottom-right of the 150 by 40 memo,
		// whose top is at y - 12, so the 50 by 30 drag makes it 200 by 70.
		assertEquals(200, memo.w);
		assertEquals(70, memo.h);

		// Embedding also puts the wallpaper first in objs_master, as the next two checks show.
		Boards.clickItem(Boards.menu(f, wp, 410, 350), "埋め込み");
		assertTrue(((X500___WallPaper) wp).isEmbed);
		assertSame(wp, p.objs_master.getFirst());
		// a paper takes back its place and title, commas included, from its string form
		X500___WallPaper other = new X500___WallPaper("x", 0, 0);
		other.setStringRep("400,300,a,b");
		assertEquals("400,300,a,b", other.getStringRep());
	}

	@Test
	void rightDragsDrawRelationsAsSetAndGrowMindMaps() throws Exception {
		W200_Frame f = open("1,memo,100,100,150,40,ffffffc0,,0,\"a\"\n2,memo,500,100,150,40,ffffffc0,,0,\"b\"\n"
				+ "3,mindnode,100,500,80,30,ffffffff,,0,\"root\"\n", "");
		W100_Panel p = f.getPanel();
		// A right drag from memo a to memo b adds a relation, and the same drag again removes it.
		Boards.drag(f, 170, 100, 570, 100, R);
		assertEquals(1, p.rels.size());
		Boards.drag(f, 170, 100, 570, 100, R);
		assertEquals(0, p.rels.size());

		// Menus opened on empty board with no paper set the arrow, line style, dash and colour for
		// the next relation drawn.
		Boards.clickItem(Boards.menu(f, null, 800, 600), "線を引く時の矢印", "両端");
		Boards.clickItem(Boards.menu(f, null, 800, 600), "線を引く時のスタイル", "曲線（中）");
		Boards.clickItem(Boards.menu(f, null, 800, 600), "線を引く時の実線・破線", "破線1");
		Boards.clickItem(Boards.menu(f, null, 800, 600), "線を引く時の色を変更", "Red");
		Boards.drag(f, 170, 100, 570, 100, R);
		X880_Relation rel = p.rels.iterator().next();
		// arrow_style holds the arrow choice in its low 16 bits and another style value in bits 20
		// to 29.
		assertEquals(3, rel.arrow_style & 0xFFFF);
		assertEquals(51, (rel.arrow_style >> 20) & 0x3FF);
		assertEquals(1, rel.stroke_style);
		assertEquals(C009_PresetColor.COLOR_MARKER_RED, rel.col);

		X210__KindOfPaper root = Boards.paper(p, "root");
		// A right drag from the mind node into empty board grows a new mind node whose parent is
		// the root.
		Boards.drag(f, 120, 500, 300, 650, R);
		X210__KindOfPaper child = Boards.papers(p).stream().filter(x -> x.parent == root).findFirst().orElse(null);
		assertTrue(child instanceof X600____MindNode);
		Boards.clickItem(Boards.menu(f, root, 120, 500), "枝の色を変更", "Blue");
		assertEquals(C009_PresetColor.COLOR_MARKER_BLUE, root.getEdgeColor());
	}

	@Test
	void eachDeleteItemRemovesItsPaper() throws Exception {
		File d = Boards.dir("delete");
		// The image rows below add each file's path and its 40 by 30 size after the quoted text.
		File pic = SaveReopenTest.png(d, "pic.png", 40, 30), pic2 = SaveReopenTest.png(d, "pic2.png", 40, 30);
		W200_Frame f = Boards.open(Boards.board(d, "d.fus", "1,memo,100,100,150,40,ffffffc0,,0,\"memo\"\n"
				+ "2,marker,100,200,60,20,ffff0000,,0,\"mark\"\n3,paper,100,300,200,100,,,0,\"wp\"\n"
				+ "4,image,400,100,40,30,,,0,\"img\"," + pic + ",40,30\n5,image,400,300,40,30,,,0,\"img2\"," + pic2 + ",40,30\n", ""));
		W100_Panel p = f.getPanel();
		// Each pair gives a paper's text and the delete item for its kind; the image's plain
		// delete item keeps pic.png on disk.
		String[][] items = { { "memo", "ふせんを削除" }, { "mark", "マーカーを削除" }, { "wp", "台紙を削除" }, { "img", "画像を削除" } };
		for (String[] it : items) {
			X210__KindOfPaper x = Boards.paper(p, it[0]);
			Boards.clickItem(Boards.menu(f, x, x.x + 5, x.y), it[1]);
			assertNull(Boards.paper(p, it[0]), it[1]);
		}
		assertTrue(pic.exists());
		X210__KindOfPaper img2 = Boards.paper(p, "img2");
		// This item asks for confirmation, answered with OK, and also deletes pic2.png.
		Boards.answer(Boards.menu(f, img2, 405, 300), javax.swing.JOptionPane.OK_OPTION, "画像ファイルを削除");
		assertNull(Boards.paper(p, "img2"));
		assertFalse(pic2.exists());
	}

	@Test
	void textConversionsAndProcessingGiveTheirNamedResults() throws Exception {
		W200_Frame f = open("1,memo,100,100,150,40,ffffffc0,,0,\"x\"\n", "");
		X210__KindOfPaper m = Boards.paper(f.getPanel(), "x");
		// Each case is submenu, item, input and expected result, for example 90 characters wrapped
		// into lines of 40, 40 and 10, or a tab padded to column 8 as "a" plus seven spaces.
		// Removing duplicates also sorts, so "b a b" gives "a b".
		String[][] cases = { { "文字種の変換", "全角・半角を統一", "ＡＢＣ１２３ｶﾀｶﾅ", "ABC123カタカナ" },
				{ "文字種の変換", "大文字にする", "abc", "ABC" }, { "文字種の変換", "小文字にする", "ABC", "abc" },
				{ "文字種の変換", "ひらがな", "カタカナ", "かたかな" }, { "文字種の変換", "カタカナ", "ひらがな", "ヒラガナ" },
				{ "文字種の変換", "ひらがな⇔カタカナ", "ひらカタ", "ヒラかた" },
				{ "テキストの加工", "長い行を改行する", "a".repeat(90), "a".repeat(40) + "\n" + "a".repeat(40) + "\n" + "a".repeat(10) },
				{ "テキストの加工", "空行の除去", "a\n\n\nb", "a\nb" }, { "テキストの加工", "タブを空白に(8)", "a\tb", "a       b" },
				{ "テキストの加工", "タブを空白に(4)", "a\tb", "a   b" }, { "テキストの加工", "並び替え(昇順)", "b\na\nc", "a\nb\nc" },
				{ "テキストの加工", "並び替え(降順)", "b\na\nc", "c\nb\na" }, { "テキストの加工", "行数を数える", "a\nb\nc", "3" },
				{ "テキストの加工", "重複行を取り除く", "b\na\nb", "a\nb" }, { "テキストの加工", "行頭の空白を削除", "  a\n\tb", "a\nb" } };
		for (String[] c : cases) {
			// The text is reset before each case so that no result feeds the next case.
			m.setStr(c[2]);
			Boards.clickItem(Boards.menu(f, m, 110, 100), c[0], c[1]);
			assertEquals(c[3], m.getStr(), c[1]);
		}
	}

	@Test
	void coloursTransparencyAndFontsAreSet() throws Exception {
		// The file is built here rather than through open so that it can be reopened further down.
		File fus = Boards.board(Boards.dir("papers"), "p.fus",
				"1,memo,100,100,150,40,ffffffc0,,0,\"m\"\n2,marker,100,300,60,20,ffff0000,,0,\"k\"\n3,memo,100,500,150,40,ffffffc0,,0,\"s\"\n", "");
		W200_Frame f = Boards.open(fus);
		X210__KindOfPaper m = Boards.paper(f.getPanel(), "m"), k = Boards.paper(f.getPanel(), "k");
		Boards.clickItem(Boards.menu(f, m, 110, 100), "ふせんの色を変更", "Cyan");
		// Only the RGB bits are compared, so the paper's alpha does not matter.
		assertEquals(C009_PresetColor.COLOR_CYAN.getRGB() & 0xffffff, m.col.getRGB() & 0xffffff);
		Boards.clickItem(Boards.menu(f, k, 110, 300), "マーカーの色を変更", "Green");
		assertEquals(C009_PresetColor.COLOR_MARKER_GREEN.getRGB() & 0xffffff, k.col.getRGB() & 0xffffff);
		// The other-colour item opens a colour chooser, answered with 0x123456.
		Boards.answer(Boards.menu(f, m, 110, 100), new Color(0x123456), "ふせんの色を変更", "その他の色");
		assertEquals(0x123456, m.col.getRGB() & 0xffffff);
		Boards.clickItem(Boards.menu(f, m, 110, 100), "ふせんを半透明にする", "50%");
		// Half transparency gives an alpha of 127, that is 255 × 0.5 rounded down.
		assertEquals(127, m.col.getAlpha());

		for (String menu : new String[] { "フォントを指定（日本語）", "フォントを指定（日本語不可）" }) {
			JMenu fonts = (JMenu) Boards.item(Boards.menu(f, m, 110, 100), menu);
			// The first face of the first submenu is clicked, and the paper's font then carries
			// that face's name.
			JMenuItem face = (JMenuItem) ((JMenu) fonts.getMenuComponent(0)).getMenuComponent(0);
			Boards.edt(face::doClick);
			assertEquals(face.getText(), m.font, menu);
		}
		Boards.clickItem(Boards.menu(f, m, 110, 100), "フォントスタイルの指定", "太字");
		Boards.clickItem(Boards.menu(f, m, 110, 100), "フォントサイズの指定", "24");
		Boards.clickItem(Boards.menu(f, m, 110, 100), "行間を変更", "9");
		Boards.clickItem(Boards.menu(f, m, 110, 100), "文字の色を変更", "Blue");
		assertEquals(1, m.fontstyle);
		assertEquals(24, m.fcache.getSize());
		// The line height is the font size plus the spacing: 24 + 9 = 33, and after reopening 12 +
		// 18 = 30 for paper s.
		assertEquals(33, m.fontheight);
		assertEquals(C009_PresetColor.COLOR_MARKER_BLUE, m.getFontColor());

		// the line spacing alone is saved, and size, style and colour come back unchanged
		Boards.clickItem(Boards.menu(f, Boards.paper(f.getPanel(), "s"), 110, 500), "行間を変更", "18");
		// A null result from csvSave counts as a successful save.
		assertNull(f.getPanel().csvSave(f));
		Boards.closeAll();
		X210__KindOfPaper s = Boards.paper(Boards.open(fus).getPanel(), "s");
		assertEquals(18, s.fontskip);
		assertEquals(30, s.fontheight);
		assertEquals(12, s.fcache.getSize());
		assertEquals(0, s.fontstyle);
		assertNull(s.getFontColor());
	}

	@Test
	void copiesAndPastesComeWithTheirChildrenAndRelations() throws Exception {
		// The tail's relation section links memos 2 and 3, both children of wallpaper 1.
		W200_Frame f = open("1,paper,100,100,400,200,,,0,\"wp\"\n2,memo,120,140,100,40,ffffffc0,1,0,\"a\"\n"
				+ "3,memo,300,140,100,40,ffffffc0,1,0,\"b\"\n4,memo,100,500,150,60,ffffffc0,,0,\"l1\\nl2\\nl3\"\n",
				";; relation\nfrom,to,color,rendtype\n2,3,808080,0,0\n");
		W100_Panel p = f.getPanel();
		X210__KindOfPaper wp = Boards.paper(p, "wp"), lines = Boards.paper(p, "l1\nl2\nl3");
		// Copying the wallpaper brings along its two children and their relation, so the paste
		// doubles memo a and the relations.
		Boards.clickItem(Boards.menu(f, wp, 110, 100), "コピー");
		Boards.clickItem(Boards.menu(f, null, 600, 100), "ペースト");
		assertEquals(2, Boards.papers(p).stream().filter(x -> "a".equals(x.getStr())).count());
		assertEquals(2, p.rels.size());

		// The wallpaper-only copy adds a third wp but no further children.
		Boards.clickItem(Boards.menu(f, wp, 110, 100), "台紙だけコピー");
		Boards.clickItem(Boards.menu(f, null, 600, 400), "ペースト");
		assertEquals(3, Boards.papers(p).stream().filter(x -> "wp".equals(x.getStr())).count());
		assertEquals(2, Boards.papers(p).stream().filter(x -> "a".equals(x.getStr())).count());

		Boards.clickItem(Boards.menu(f, lines, 110, 500), "コピー");
		// This paste splits the copied three-line text into one paper per line.
		Boards.clickItem(Boards.menu(f, null, 1200, 100), "行単位に分解してペースト");
		for (String l : new String[] { "l1", "l2", "l3" }) {
			assertNotNull(Boards.paper(p, l));
		}
		Boards.clickItem(Boards.menu(f, wp, 110, 100), "コピー");
		// This paste writes the copied wallpaper and its children out as text in one memo 600
		// wide.
		Boards.clickItem(Boards.menu(f, null, 1200, 600), "テキストでふせんに書き出してペースト");
		assertTrue(Boards.papers(p).stream().anyMatch(x -> x.getStr().contains("wp") && x.getStr().contains("a") && x.w == 600));

		// After cut and paste exactly one paper has the text, and it is a new object rather than
		// the cut one.
		Boards.clickItem(Boards.menu(f, lines, 110, 500), "カット");
		Boards.clickItem(Boards.menu(f, null, 1200, 900), "ペースト");
		assertEquals(1, Boards.papers(p).stream().filter(x -> "l1\nl2\nl3".equals(x.getStr())).count());
		assertFalse(Boards.papers(p).contains(lines));

		// A 30 by 20 image is put on the system clipboard as imageFlavor, and the image paste
		// places it at the clicked x with its own width.
		BufferedImage img = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		Boards.edt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor fl) {
				return DataFlavor.imageFlavor.equals(fl);
			}

			public Object getTransferData(DataFlavor fl) {
				return img;
			}
		}, null));
		Boards.clickItem(Boards.menu(f, null, 1500, 900), "ペースト(クリップボードの画像）");
		assertTrue(Boards.papers(p).stream().anyMatch(x -> x instanceof X501____Image && x.x == 1500 && x.w == 30));
	}

	@Test
	void todayMarkerAndMindNodeRowsLoadDrawCopyAndSave() throws Exception {
		File d = Boards.dir("kinds");
		File fus = Boards.board(d, "k.fus", "1,today,100,100,300,600,,,0,\"20240303\"\n2,marker,500,100,60,20,ffff0000,,0,\"★\"\n"
				+ "3,mindnode,700,100,80,30,ffffffff,,0,\"root\"\n4,mindnode,800,200,80,30,ffffffff,3,0,\"leaf\"\n", "");
		W200_Frame f = Boards.open(fus);
		W100_Panel p = f.getPanel();
		// The panel is rendered off screen so single pixels of the drawing can be checked.
		BufferedImage shot = p.getBufferedImage(0, 0, 1000, 800);
		// the marker is an outline from (500, 100 - 12)
		assertEquals(0xffff0000, shot.getRGB(530, 88));
		for (String s : new String[] { "2024年3月3日", "★", "root" }) {
			X210__KindOfPaper x = Boards.paper(p, s);
			Boards.clickItem(Boards.menu(f, x, x.x + 5, x.y), "コピー");
			Boards.clickItem(Boards.menu(f, null, x.x, x.y + 1000), "ペースト");
		}
		// Four rows are loaded, and the three copies add four papers because the root's copy
		// brings its leaf: 4 + 4 = 8.
		assertEquals(8, Boards.papers(p).size());
		assertNull(p.csvSave(f));
		Boards.closeAll();
		W100_Panel again = Boards.open(fus).getPanel();
		// Reopening the saved file gives back all eight papers, including both date papers and
		// both leaf nodes under mind nodes.
		assertEquals(8, Boards.papers(again).size());
		assertEquals(2, Boards.papers(again).stream().filter(x -> x instanceof X580____TodaysSchedule).count());
		assertEquals(2, Boards.papers(again).stream().filter(x -> "leaf".equals(x.getStr()) && x.parent instanceof X600____MindNode).count());
	}
}
