package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P5: the WAV viewer. */
class WaveViewTest {
	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	/** Some seconds of a 440 Hz sine, amplitude 10000, as 16-bit little-endian PCM. */
	static File tone(String name, int channels, int seconds) throws Exception {
		// 2 bytes per sample per channel; 6 s of mono is 44100*6*2 = 529200 bytes.
		byte[] b = new byte[44100 * seconds * 2 * channels];
		for (int i = 0; i < 44100 * seconds; i++) {
			short s = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 44100));
			for (int c = 0; c < channels; c++) {
				// Low byte first, matching the little-endian AudioFormat below (bigEndian false).
				b[(i * channels + c) * 2] = (byte) s;
				b[(i * channels + c) * 2 + 1] = (byte) (s >> 8);
			}
		}
		AudioFormat fmt = new AudioFormat(44100, 16, channels, true, false);
		File f = new File(Boards.dir("wav"), name);
		// The length is counted in frames, not bytes.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), fmt, 44100 * seconds), AudioFileFormat.Type.WAVE, f);
		return f;
	}

	static void click(JComponent c, int x, int y, int button) throws Exception {
		MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, button);
		for (MouseListener l : c.getMouseListeners()) {
			Boards.edt(() -> l.mouseClicked(e));
		}
	}

	@Test
	void aToneShowsItsSpectrumPeakAndPlays() throws Exception {
		Y000_WaveViewWindow w = new Y000_WaveViewWindow(tone("mono.wav", 1, 6).getPath(), true);
		Boards.edt(() -> {
			w.setBounds(10, 10, 1200, 900);
			w.setVisible(true);
		});
		int peak = 1;
		// Starts above bin 0 and stops below half the FFT size, where the bins mirror.
		for (int y = 1; y < w.fft_nSample / 2; y++) {
			if (w.fftResult[1][y] > w.fftResult[1][peak]) {
				peak = y;
			}
		}
		// bins are 44100 / 4 / 1024 Hz wide
		assertEquals(440, peak * 44100.0 / 4 / 1024, 11);
		// a click on the spectrum at the peak's row shows its frequency (the bin's upper edge) in メモ
		JPanel spectrum = (JPanel) ((JScrollPane) w.getContentPane().getComponent(4)).getViewport().getView();
		// Two pixels per bin, with the highest bin 20 px from the top.
		click(spectrum, 100, 20 + (w.fft_nSample / 2 - peak) * 2, MouseEvent.BUTTON1);
		Container memo = (Container) w.getContentPane().getComponent(0);
		// The frequency is the second word of the memo's last field.
		String[] shown = ((JTextField) memo.getComponent(memo.getComponentCount() - 1)).getText().split(" ");
		assertEquals(440, Integer.parseInt(shown[1]), 16);

		// "ここから再生" plays the rest of the file from the click (100 frames a pixel, under 10 s),
		// and "すべて再生" all of it, through the sound stand-in
		File device = new File(System.getenv("ALSA_STANDIN_FILE"));
		JPanel wave = (JPanel) ((JScrollPane) w.getContentPane().getComponent(2)).getViewport().getView();
		for (String item : new String[] { "ここから再生", "すべて再生" }) {
			device.delete();
			click(wave, 50, 50, MouseEvent.BUTTON3);
			JPopupMenu menu = null;
			for (Window win : Window.getWindows()) {
				JPopupMenu m = (JPopupMenu) Boards.find(win, JPopupMenu.class);
				menu = m != null && m.isShowing() ? m : menu;
			}
			Boards.clickItem(menu, item);
			// Playing from x = 50 skips 50*100 frames of 2 bytes each (mono, 16-bit) = 10000
			// bytes.
			int bytes = w.data.length - (item.equals("すべて再生") ? 0 : 50 * 100 * 2);
			assertTrue(Boards.await(() -> device.length() == bytes), item + ": " + device.length());
			Thread.sleep(300);
		}
	}

	@Test
	void aStereoWaveformFillsItsPanelWithACleanEnvelope() throws Exception {
		Y000_WaveViewWindow w = new Y000_WaveViewWindow(tone("stereo.wav", 2, 2).getPath(), false);
		// One envelope column per 100 entries of rendar.
		assertEquals(w.rendar.length / 100, w.rendar2_plus.length);
		// the mean of a sine's positive half is 2/π of its amplitude
		for (int x = 0; x < w.rendar2_plus.length - 1; x++) {
			// 10000*2/π ≈ 6366. The last column is skipped because it may cover only part of 100.
			assertEquals(6366, w.rendar2_plus[x], 150, "column " + x);
		}
	}
}
