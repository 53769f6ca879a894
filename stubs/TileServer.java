// Tile server stand-in for the display-only client (W199_Frame_DisplayOnlyClient): serves PNG tiles of a board file, rendered by the program's own W100_Panel, on this machine's loopback.
// Run from the project root after the build: xvfb-run -a java -cp target/classes stubs/TileServer.java <port> <board.fus>
package com.norrenix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

public class TileServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("serving " + args[1] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Answers GET /path?x,y,w,h with the board region from (x,y), w×h at 1:1, and a request
	 * without a query with the region at (0,0) of the board's window size.
	 */
	static HttpServer start(int port, String board) throws IOException {
		final W100_Panel panel = new W100_Panel(board, 1020, 750);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			int[] r = { 0, 0, panel.getWindowWidth(), panel.getWindowHeight() };
			if (query != null) {
				String[] p = query.split(",");
				for (int i = 0; i < 4; i++) {
					r[i] = Integer.parseInt(p[i].trim());
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			synchronized (panel) {
				ImageIO.write(panel.getBufferedImage(r[0], r[1], r[2], r[3]), "png", png);
			}
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		server.start();
		return server;
	}
}
