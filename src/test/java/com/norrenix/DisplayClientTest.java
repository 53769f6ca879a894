/*
 * Starts the display-only client on a port where nothing listens yet, then starts TileServer there
 * with a board holding one red memo. The test repaints the client's first component into an image
 * until the memo shows, and then requires that closing the window ends the program with status 0.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** P3: the display-only client against the tile server stand-in in stubs/. */
class DisplayClientTest {
	HttpServer server;

	@AfterEach
	void tearDown() throws Exception {
		server.stop(0);
		Boards.closeAll();
	}

	@Test
	void theClientShowsTheRemoteMemoAndItsWindowEndsTheProgram() throws Exception {
		File fus = Boards.board(Boards.dir("remote"), "r.fus", "1,memo,100,100,150,40,ffff0000,,0,\"remote\"\n", "");
		int port;
		// Binding to port 0 and closing the socket gives a port that was free a moment ago.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// started before its server: the first fetch fails, and a later one shows the board
		W199_Frame_DisplayOnlyClient client = new W199_Frame_DisplayOnlyClient(
				GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice(),
				GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration(),
				"127.0.0.1", "" + port, "board");
		Boards.edt(() -> {
			client.setBounds(10, 10, 640, 640);
			client.setVisible(true);
		});
		BufferedImage shown = new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB);
		Boards.edt(() -> client.getContentPane().getComponent(0).paint(shown.getGraphics()));
		// Leaves time for the client's first fetch to fail before the server exists.
		Thread.sleep(500);
		server = TileServer.start(port, fus.getPath());
		// the memo's box is drawn from (100, 100 - 12)
		assertTrue(Boards.await(() -> {
			try {
				Boards.edt(() -> client.getContentPane().getComponent(0).paint(shown.getGraphics()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// (110, 95) lies inside the memo box starting at x 100 and y 88, while (90, 95) lies
			// left of it.
			return shown.getRGB(110, 95) == 0xffff0000 && shown.getRGB(90, 95) != 0xffff0000;
		}));
		// exitStatus catches the System.exit made by the closing handler and returns its status.
		assertEquals(0, Boards.exitStatus(() -> Boards.edt(
				() -> client.dispatchEvent(new WindowEvent(client, WindowEvent.WINDOW_CLOSING)))));
	}
}
