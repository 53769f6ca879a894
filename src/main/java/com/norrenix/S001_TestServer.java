/*
 * Serves one accepted connection: reads the lines sent, and for an OPEN line decodes the path,
 * opens a frame unless one is open and echoes the line; other requests get an error status line.
 */
package com.norrenix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URLDecoder;

public class S001_TestServer implements Runnable {
	private Socket sock_ = null;

	public S001_TestServer(Socket sock) {
		sock_ = sock;
	}

	public void run() {
		try {
			PrintStream out = new PrintStream(sock_.getOutputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(sock_.getInputStream()));
			String request_line = null;

			// Polls every 100 ms, at most 100 times (about ten seconds); if nothing arrives,
			// request_line stays null and 404 is sent.
			int count = 100;
			while (!in.ready()) {
				Thread.sleep(100); // 100ms while loop
				count--;
				if (count <= 0) {
					break;
				}
			}

			// Reads only while input is ready, and the last GET or OPEN line read is the one acted
			// on.
			while (in.ready()) {
				String request = in.readLine();
				if (request == null) {
					break;
				}
				System.out.println("request: " + request);
				if (request.startsWith("GET ")) {
					request_line = request;
				}
				if (request.startsWith("OPEN ")) {
					request_line = request;
				}
			}
			System.out.println("(request read end)");
			System.out.println("");

			if (request_line == null){
				out.println("HTTP/1.0 404 Not Found");
				System.out.println("no method");
			}
			else if (request_line.startsWith("OPEN ")){
				// substring(5) drops 'OPEN ' and the decode undoes the client's URL encoding.
				String path = URLDecoder.decode(request_line.substring(5), "UTF-8");
				if (W000_FrameControl.getOpenedFrame(path) == null) {
					W000_FrameControl.createFrame(path);
				}
				// The request is echoed, as S002_TestClient reads back as many bytes as it sent.
				out.print(request_line + "\n");
			}
			
			else{
				out.println("HTTP/1.0 403 Forbidden");
				System.out.println("cannot get params");
			}

			//////////////////////////
			// 応答&終了処理
			System.out.println("(process end)2");
			out.flush();
			out.close();
			out = null;
			in.close();
			in = null;
			sock_.close();
			sock_ = null;

		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (sock_ != null) {
					sock_.close();
					sock_ = null;
				}
			} catch (Exception e2) {
			}

			e.printStackTrace();
		}
	}

}
