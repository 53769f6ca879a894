/*
 * Starts the application, opens one board through the test client, then calls main again with two
 * more relative paths and checks that all three boards are open, each under its absolute path.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B1: a second start hands its files to the running one. */
class HandOverTest {
	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	@Test
	void everyFileIsHandedOverByItsAbsolutePathAndAnswered() throws Exception {
		Boards.startMain();
		// Gives the started instance time to come up before the second start.
		Thread.sleep(300);

		File d = Boards.dir("handover");
		Boards.board(d, "a.fus", "", "");
		Boards.board(d, "b.fus", "", "");
		Boards.board(d, "c.fus", "", "");
		String a = d.getName() + "/a.fus", b = d.getName() + "/b.fus", c = d.getName() + "/c.fus";
		assertEquals(0, S002_TestClient.requireOpen(a));
		Main.main(new String[] { b, c });
		for (String rel : new String[] { a, b, c }) {
			W200_Frame f = W000_FrameControl.getOpenedFrame(rel);
			assertNotNull(f, rel);
			assertEquals(new File(rel).getAbsolutePath(), f.getPanel().getCsvFileName());
		}
	}
}
