/*
 * Hands a file path to an instance already running on the local port and waits for it to echo the
 * request.
 */
package com.norrenix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;

public class S002_TestClient {

	
	/**
	 * Returns -1 when no process accepts the connection and 0 once the full echo has been read; an
	 * early end of stream throws SocketException.
	 */
	public static int requireOpen(String path) throws IOException
	{
		String serverName = "localhost";
		int portNo = Main.FUSEN_SERVER_PORTNO; //適当にプロセスが使ってなさそうなポートを指定してください

		// The absolute path, as the server resolves a relative one against its own folder.
		String query = "OPEN " + URLEncoder.encode(new File(path).getAbsolutePath(), "UTF-8") + "\n";
		// URL encoding makes the query plain ASCII, so its byte count equals its length and the
		// echoed line fills recvBuffer exactly.
		byte[] sendBuffer = query.getBytes();
		byte[] recvBuffer = new byte[sendBuffer.length]; // 送信したのと同じ
															// byte 配列を受け取ります

		Socket sock = null;
		
		try{
			sock = new Socket(serverName, portNo);
			System.out.println("Connected to server process.");
		}catch(Exception e){
			return -1; //no server process
		}
		if (sock == null) {
			System.out.println("no server process.");
			return -1;
		}

		InputStream is = sock.getInputStream();
		OutputStream os = sock.getOutputStream();

		os.write(sendBuffer);
		System.out.println("SEND: "+new String(sendBuffer));

		for (int offset = 0; offset < sendBuffer.length;) {
			// まとめて受信できるとは限らないので小分けに読めるようにする
			int count = is.read(recvBuffer, offset, sendBuffer.length - offset);
			// 読み込み失敗
			if (count == -1) { throw new SocketException("CLOSE CONNECTION"); }
			// 読み込んだ数
			offset += count;
		}
		System.out.println("RECIEVED: "+new String(recvBuffer));

		// バッファのバイト数と実際に送られてくる数はプロトコルによって異なるのでここでも個別の条件で続行、終了の判断が必要です
		sock.close();

		return 0;
		
	}
	
}
