/*
 * Starts the application: file arguments are first offered to an instance already listening on the
 * local port, and only if that fails does this process open frames and listen itself.
 */
package com.norrenix;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Main {

	static int FUSEN_SERVER_PORTNO = 21414;

	public static void main(String[] args) {


		C004_Util_Debug.println("**1 "+System.getProperty("java.class.path"));
		C004_Util_Debug.println("**2 "+System.getProperty("user.dir"));
		C004_Util_Debug.println("**3 "+System.getProperty("user.home"));

		// Only the last argument's result decides: 0 means a running instance took it, so this
		// process stops.
		if (args.length != 0) {
			try {
				int r = 0;
				for (String arg : args) {
					r = S002_TestClient.requireOpen(arg);
				}
				if (r == 0) 
                return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		C003_Util_Image.generateClip();
	W000_FrameControl.createFrame(C003_Util_Image.generateCustomPath().getAbsolutePath(),false);

		if (args.length == 0) {
			W000_FrameControl.createFrame("default.fus");
		} else {
			for (int i = 0; i < args.length; i++) {
				if (W000_FrameControl.getOpenedFrame(args[i]) == null) {
					W000_FrameControl.createFrame(args[i]);
				}
			}
		}

		try {
			// Runs until an exception, closing non-loopback connections and serving each other one
			// on its own thread.
			ServerSocket server_sock = new ServerSocket(FUSEN_SERVER_PORTNO);
			while (true) {
				Socket new_socket = server_sock.accept();
				if (!new_socket.getInetAddress().isLoopbackAddress()) {
					new_socket.close();
					continue;
				}
				S001_TestServer ts = new S001_TestServer(new_socket);
				Thread t = new Thread(ts);
				t.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	



}
