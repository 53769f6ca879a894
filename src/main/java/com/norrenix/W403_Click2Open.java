/*
 * Mouse listener for a search result in a file: a click reuses the frame already showing that file
 * or opens a new one, then brings it forward and scrolls toward the stored point.
 */
package com.norrenix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

/**
 * 検索結果のクリックで、ふせんファイルを開き（開いていればそのフレームで）、ふせんへジャンプします。
 */
public class W403_Click2Open extends MouseAdapter {
	final File f;
	final int x;
	final int y;

	public W403_Click2Open(File f, int x, int y) {
		this.f = f;
		this.x = x;
		this.y = y;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		W200_Frame frame = W000_FrameControl.getOpenedFrame(f);
		if (frame == null) {
			frame = W000_FrameControl.createFrame(f.getPath());
		}
		frame.toFront();
		// A note at (100, 200) gives a scroll target of (70, 158).
		frame.setScrollTarget(x - 30, y - 30 - 12);
	}
}
