/*
 * The tests open boards through the Boards helpers, drive them by popup menu, clicks, drags and
 * wheel events, and then read the panel's state. They cover image loading and scaling, the
 * full-window image view, loading a folder's images, and the background loader going on after a
 * failing task. They also cover scrolling, jumping and view toggles, the desktop editor's
 * start-up, and three standalone mains whose printed output is checked. Boards.closeAll runs after
 * every test.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B10 images, B12 navigation and view, B20, and P2, P8, P9. */
class ViewTest {
	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	static final int L = MouseEvent.BUTTON1;

	/**
	 * Counts only X501____Image papers, so label papers added by a folder load are not included.
	 */
	static long images(W100_Panel p) {
		return Boards.papers(p).stream().filter(x -> x instanceof X501____Image).count();
	}

	@Test
	void imagesLoadScaleShowFullAndLoadLater() throws Exception {
		File d = Boards.dir("images");
		File pic = SaveReopenTest.png(d, "pic.png", 40, 30);
		File folder = new File(d, "folder"), sub = new File(folder, "sub");
		sub.mkdirs();
		SaveReopenTest.png(folder, "a.png", 40, 30);
		SaveReopenTest.png(folder, "b.png", 200, 100);
		SaveReopenTest.png(sub, "c.png", 20, 20);
		W200_Frame f = Boards.open(Boards.board(d, "i.fus", "1,image,600,100,20,15,,,0,\"later\"," + pic + ",40,30\n", ""));
		W100_Panel p = f.getPanel();
		X501____Image later = (X501____Image) Boards.paper(p, "later");
		// The delayed image loads on the background loader, so the flag is polled rather than read
		// once.
		assertTrue(Boards.await(() -> !later.isDelayLoad()));

		Boards.answer(Boards.menu(f, null, 100, 100), pic, "ファイルから画像を読み込み");
		// The image read from the file is found by its x of 100, where the menu was opened, to
		// tell it apart from "later".
		X501____Image img = (X501____Image) Boards.papers(p).stream().filter(x -> x instanceof X501____Image && x.x == 100).findFirst().get();
		assertEquals(40, img.w);
		Boards.clickItem(Boards.menu(f, img, 105, 100), "表示倍率を変更（倍率指定）", "1/2");
		// Half of the 40-pixel width gives 20, and "1/1" below restores 40.
		assertEquals(20, img.w);
		Boards.clickItem(Boards.menu(f, img, 105, 100), "表示倍率を変更（サイズ指定）", "1/1（原寸）");
		assertEquals(40, img.w);

		// a click shows the image over the window, and the next click takes it away
		int before = Boards.papers(p).size();
		Boards.click(f, 105, 100, L);
		assertNotNull(f.tmpImgObj);
		// The shown copy is centred: the window width less the image's 40, halved, plus 10.
		assertEquals((p.getWindowWidth() - 40) / 2 + 10, f.tmpImgObj.x);
		Boards.click(f, 500, 500, L);
		assertNull(f.tmpImgObj);
		// The full view is held in tmpImgObj and never joins the papers, so the count is
		// unchanged.
		assertEquals(before, Boards.papers(p).size());

		Boards.answer(Boards.menu(f, null, 100, 300), folder, "フォルダの画像をすべて読み込み");
		// a.png and b.png of the folder, but not sub's c.png, join "later" and the first image,
		// making 4.
		assertEquals(4, images(p));
		Boards.answer(Boards.menu(f, null, 1000, 100), folder, "フォルダの画像をすべて読み込み（サムネイル）");
		// two thumbnails; a larger image is scaled until its shorter side fills the 124 slot
		assertTrue(Boards.await(() -> images(p) == 6 && Boards.papers(p).stream()
				.anyMatch(x -> x instanceof X501____Image && x.x >= 1000 && x.w == 248 && x.h == 124)));
		Boards.answer(Boards.menu(f, null, 1600, 100), folder, "フォルダの画像をすべて読み込み（サブフォルダも含む）");
		// The recursive load adds a.png, b.png and c.png again, 6 + 3 = 9, plus label papers such
		// as "-sub".
		assertTrue(Boards.await(() -> images(p) == 9));
		assertNotNull(Boards.paper(p, "-sub"));
		assertNotNull(Boards.paper(p, "c.png"));

		// a failing task is dropped, and the background loader goes on with the next
		java.util.concurrent.CountDownLatch next = new java.util.concurrent.CountDownLatch(1);
		// The first task throws, and the latch proves the second task still runs within 20
		// seconds.
		X570____BackGroundImageLoader.getInstance().addTask(() -> {
			throw new IllegalStateException("test");
		});
		X570____BackGroundImageLoader.getInstance().addTask(next::countDown);
		assertTrue(next.await(20, java.util.concurrent.TimeUnit.SECONDS));
	}

	@Test
	void theBoardScrollsJumpsAndChangesItsView() throws Exception {
		W200_Frame f = Boards.open(Boards.board(Boards.dir("view"), "v.fus", "1,paper,2000,1500,300,200,,,0,\"far\"\n", ""));
		W100_Panel p = f.getPanel();
		Boards.clickItem(Boards.menu(f, null, 300, 300), "ジャンプ", "far");
		// The jump leaves the offsets 30 and 42 short of the paper's (2000, 1500).
		assertEquals(-1970, p.getXoffset());
		assertEquals(-1458, p.getYoffset());
		Boards.clickItem(Boards.menu(f, null, 300, 300), "ジャンプ", "スクロールをリセット");
		assertEquals(0, p.getXoffset());
		Boards.drag(f, 300, 300, 250, 200, L);
		// A drag of (-50, -100) moves the offsets by the same amounts.
		assertEquals(-50, p.getXoffset());
		assertEquals(-100, p.getYoffset());
		Boards.edt(() -> f.mouseWheelMoved(new MouseWheelEvent(p, MouseEvent.MOUSE_WHEEL, 0, 0, 300, 300, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2)));
		// Two wheel ticks lower the y offset by 100, from -100 to -200.
		assertEquals(-200, p.getYoffset());

		Boards.clickItem(Boards.menu(f, null, 300, 300), "グリッド線の表示");
		// Each of these items flips a setting, so a second click on フルスクリーン below turns full
		// screen off again.
		assertFalse(p.isGridVisible());
		Boards.clickItem(Boards.menu(f, null, 300, 300), "ガジェットの表示");
		assertFalse(p.isFunctionalObjVisible());
		Boards.clickItem(Boards.menu(f, null, 300, 300), "タイトルバー");
		assertTrue(f.isUndecorated());
		Boards.clickItem(Boards.menu(f, null, 300, 300), "フルスクリーン");
		assertTrue(f.isFullScreen());
		assertSame(f, f.getGraphicsConfiguration().getDevice().getFullScreenWindow());
		Boards.clickItem(Boards.menu(f, null, 300, 300), "フルスクリーン");
		assertFalse(f.isFullScreen());
	}

	@Test
	void theAboutItemShowsItsMessage() throws Exception {
		W200_Frame f = Boards.open(Boards.board(Boards.dir("about"), "a.fus", "", ""));
		// OK_OPTION is given as the answer that dismisses the message dialog.
		Boards.answer(Boards.menu(f, null, 300, 300), javax.swing.JOptionPane.OK_OPTION, "このソフトについて");
	}

	@Test
	void theDesktopEditorOpensItsBoardInTheWorkingDirectory() throws Exception {
		// Any earlier board file is removed, and start waits until a frame opens for that name.
		new File("wallpaper.bmp.fus").delete();
		Boards.start(() -> Main_DesktopEdit.main(new String[0]), "wallpaper.bmp.fus");
		assertEquals(new File("wallpaper.bmp.fus").getAbsolutePath(),
				W000_FrameControl.getOpenedFrame("wallpaper.bmp.fus").getPanel().getAbsolutePath());
		// its desktop helper may write more than a pipe holds, and is waited for to its end
		File big = new File("big.txt");
		// At 1 MiB, cat's output outgrows a pipe buffer, so the call would block unless the output
		// is drained, and the timeout turns a hang into a failure.
		Files.writeString(big.toPath(), "x".repeat(1 << 20));
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(30), () -> C001_Util_Generic.execChildProcess("cat " + big.getAbsolutePath()));
	}

	@Test
	void theCalcNodeProgramEvaluatesAFormula() throws Exception {
		// 1+2*(3-1)/4 is 1+2*2/4, which comes to 2.
		assertTrue(Boards.printed(() -> L150__CalcNode.main(new String[] { "1+2*(3-1)/4" })).contains("val: 2\n"));
		assertTrue(Boards.printed(() -> L150__CalcNode.main(new String[0])).contains("val 50000000000000000175000000000000.0"));
	}

	@Test
	void theLicenceProgramChecksWithoutAKeyAndDigestsAWord() throws Exception {
		String home = System.getProperty("user.home");
		File d = Boards.dir("home");
		// user.home points at a fresh folder so the licence lookup reads only files written here,
		// and finally restores it.
		System.setProperty("user.home", d.getPath());
		try {
			String none = Boards.printed(() -> H001_LicenceKey.main(new String[0]));
			assertTrue(none.contains("check(tiral) is ... 0") && none.contains("check is ... 0"), none);
			// A five-line licence file with wrong contents still checks as 0.
			Files.writeString(new File(d, ".fusenapp.licence.0").toPath(), "a\nb\nc\nd\ne\n");
			String wrong = Boards.printed(() -> H001_LicenceKey.main(new String[0]));
			assertTrue(wrong.contains("check(tiral) is ... 0") && wrong.contains("check is ... 0"), wrong);

			byte[] digest = MessageDigest.getInstance("SHA-256").digest((H001_LicenceKey.saltStr + "word").getBytes());
			// With an argument, main prints the SHA-256 of saltStr plus the word in hex, which
			// this digest reproduces.
			assertEquals(H001_LicenceKey.hex2string(digest), Boards.printed(() -> H001_LicenceKey.main(new String[] { "word" })).trim());
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
