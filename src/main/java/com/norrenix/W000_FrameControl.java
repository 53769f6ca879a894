/*
 * Keeps a process-wide registry of open frames and builds new ones. Frames enter the set through
 * openNotify and leave through closeNotify. The set keeps opening order, and every access to it
 * locks on the set itself, so other threads can read it through the copies from getFrames or
 * getOpenedFrames. closeNotify ends the process once the last frame is gone or the only one left
 * is hidden. getOpenedFrame finds the frame for a file by canonical absolute path, so differently
 * written paths to one file match.
 */
package com.norrenix;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashSet;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * 全体のフレームを制御/ファイル名の存在チェック
 */
public class W000_FrameControl {

	private static LinkedHashSet<W200_Frame> frames = new LinkedHashSet<W200_Frame>();
	/**
	 * Last opened frame whose panel short name is custom.fus, or null if none has opened.
	 */
	private static W200_Frame custom = null;

	/**
	 * 現在のフレーム一覧(メインスレッド以外用)
	 * @return フレーム一覧の複製
	 */
	@SuppressWarnings("unchecked")
	public static LinkedHashSet<W200_Frame> getFrames() {
		// Clone is taken holding the frames lock, as frames open and close on other threads.
		final LinkedHashSet<W200_Frame> clone;
		synchronized (frames) {
			clone = (LinkedHashSet<W200_Frame>) frames.clone();
		}
		return clone;
	}

	/**
	 * 閉じたことの通知
	 * @param frame_
	 */
	static void closeNotify(final W200_Frame frame_) {
		synchronized (frames) {
			frames.remove(frame_);
			if (frames.isEmpty()) {
				System.exit(0);
			}
			// A single remaining frame that is hidden, such as one created with is_frame_visible
			// false, also ends the process.
			if (frames.size() == 1) {
				boolean isVisibled = false;
				for (final W200_Frame frame2 : frames) {
					isVisibled = isVisibled | frame2.isVisible();
				}
				if (!isVisibled) {
					System.exit(0);
				}
			}
		}
	}

	/**
	 * オープン中のフレームを検索
	 * @param filename
	 * @return 見つからなければ null
	 */
	static W200_Frame getOpenedFrame(final String filename) {
		return getOpenedFrame(new File(filename));
	}

	static W200_Frame getOpenedFrame(final File file) {
		File file2 = file;
		try {
			// The canonical form resolves . and .. segments; on IOException the file as given is
			// used.
			file2 = file.getCanonicalFile();
		} catch (final IOException e) {

		}
		final String absFilename = file2.getAbsolutePath();
		synchronized (frames) {
			for (final W200_Frame frame2 : frames) {
				if (absFilename.equals(frame2.getPanel().getAbsolutePath())) {
					return frame2;
				}
			}
		}
		return null;
	}

	static W200_Frame[] getOpenedFrames() {
		W200_Frame[] list;
		synchronized (frames) {
			final int size = frames.size();
			list = new W200_Frame[size];

			int i = 0;
			for (final W200_Frame x : frames) {
				list[i++] = x;
			}
		}

		return list;
	}

	/**
	 * オープンされたことの通知
	 * @param frame_
	 */
	static void openNotify(final W200_Frame frame_) {
		synchronized (frames) {
			frames.add(frame_);
		}

		// A later custom.fus frame replaces an earlier one here.
		if (frame_.getPanel().getShortName().equals("custom.fus")) {
			custom = frame_;
		}
	}

	static W200_Frame getCustom() {
		return custom;
	}

	static W200_Frame createFrame(//
			final String filename) {
		return createFrame(filename, true);
	}

	static W200_Frame createFrame(//
			final String filename_,
			final boolean is_frame_visible) {
		final GraphicsDevice graphicsDevice = //
		GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		final GraphicsConfiguration gc = graphicsDevice.getDefaultConfiguration();

		final W100_Panel panel = new W100_Panel(filename_, 1020, 750);
		final W200_Frame frame = new W200_Frame(graphicsDevice, gc, panel);

		frame.setLayout(null);
		frame.layoutManage.addComponent(panel);
		panel.setLocation(0, 0);
		// initial_w of -1 means the panel has no stored size, so 1020 by 750 is used.
		if (panel.initial_w != -1) {
			panel.setSize(panel.initial_w, panel.initial_h);
		} else {
			panel.setSize(1020, 750);
		}

		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Without stored bounds the frame is 10 pixels wider and taller than the default panel;
		// with them it takes the panel's stored position and size.
		if (panel.initial_x != -1) {
			frame.setBounds(panel.initial_x, panel.initial_y, panel.initial_w, panel.initial_h);
		} else {
			frame.setBounds( //
					10, //
					10, //
					1020 + 10, //
					750 + 10);
		}
		frame.setTitle(C001_Util_Generic.csvFilename2WindowTitle(filename_));

		try {
			final URL imageUrl = frame.getClass()
					.getResource(
							"/image/icon.png");
			frame.setIconImage(ImageIO.read(imageUrl));
		} catch (final IOException e1) {

		}

		try {
			// Tries the Windows look and feel; where it is not available the exception is ignored
			// and the current one stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			SwingUtilities.updateComponentTreeUI(frame);
		} catch (final Exception e) {

		}

		//表示
		frame.setVisible(is_frame_visible);
		// Registration follows construction and display, so lookups never see a half-built frame.
		openNotify(frame);

		// Frames for a desktop path switch to full screen.
		if (C003_Util_Image.isDesktopFusenPath(frame.getPanel().getAbsolutePath())) {
			frame.setFullScreenToggle();
		}
		return frame;
	}

	// NOTE : icon.png
	static W200_Frame createDumbFrame(//
			final int width_,
			final int height_,
			final String window_name_) {
		final GraphicsDevice graphicsDevice = //
		GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		final GraphicsConfiguration gc = graphicsDevice.getDefaultConfiguration();

		final W100_Panel panel = new W100_Panel(//
				width_, //
				height_);

		// This frame is never passed to openNotify, so it is not in the registry and path lookups
		// do not find it.
		final W200_Frame frame = new W200_Frame(graphicsDevice, gc, panel, 0);
		panel.setLocation(0, 0);

		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The bounds add 10 pixels to the requested size.
		frame.setBounds( //
				10, //
				10, //
				10 + width_, //
				10 + height_);

		frame.setTitle(window_name_);

		try {
			final URL imageUrl = frame.getClass()
					.getResource(
							"/image/icon.png");
			frame.setIconImage(ImageIO.read(imageUrl));
		} catch (final IOException e1) {

		}

		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			SwingUtilities.updateComponentTreeUI(frame);
		} catch (final Exception e) {

		}

		//表示
		frame.setVisible(true);

		return frame;
	}
}
