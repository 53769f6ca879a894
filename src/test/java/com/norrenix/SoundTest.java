package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P6, and the sound buttons of a board (B18) through the ALSA stand-in in stubs/. */
class SoundTest {
	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	/** The header's sizes against the file's own length. */
	static void assertHeaderMatches(File wav) throws Exception {
		AudioFileFormat ff = AudioSystem.getAudioFileFormat(wav);
		// The header is 44 bytes. Frames times frame size must equal the rest of the file.
		assertEquals(wav.length() - 44, ff.getFrameLength() * (long) ff.getFormat().getFrameSize());
		try (RandomAccessFile r = new RandomAccessFile(wav, "r")) {
			r.seek(4);
			// RIFF size at offset 4 is the file length minus 8, and the data size at 40 is the
			// length minus 44. Both are little-endian, hence reverseBytes.
			assertEquals(wav.length() - 8, Integer.reverseBytes(r.readInt()));
			r.seek(40);
			assertEquals(wav.length() - 44, Integer.reverseBytes(r.readInt()));
		}
	}

	@Test
	void aScoreIsWrittenAsAWavWhoseHeaderMatchesItsData() throws Exception {
		File d = Boards.dir("score");
		File score = new File(d, "score.txt");
		Files.writeString(score.toPath(), "-- a short tune\n120 tempo 4 note c d e f\nflush-channel\n");
		File wav = new File(d, "out.wav");
		Z301__PlaySound_MusicToWav.main(new String[] { score.getPath(), wav.getPath() });
		assertHeaderMatches(wav);
		byte[] data = Files.readAllBytes(wav.toPath());
		boolean sound = false;
		// Any non-zero byte among the first 176,400 data bytes counts as sound.
		for (int i = 44; i < 44 + 44100 * 4 && !sound; i++) {
			sound = data[i] != 0;
		}
		assertTrue(sound);

		// "peak strength dist step sound": echoes of the channel weighted by a Gaussian of dist seconds
		Z301__PlaySound_MusicToWav z = new Z301__PlaySound_MusicToWav(44100, 2);
		byte[] ch = new byte[44100 * 2 * 4];
		// An impulse of 1000 in the first frame's left sample, stored big-endian.
		ch[0] = 1000 >> 8;
		ch[1] = (byte) 1000;
		z.parseAndAdd(new byte[ch.length], ch, "0.5 0.01 0.01 441 sound");
		// The peak is at 0.5 s, frame 22050. 882 frames is 0.02 s, two dist widths, so the
		// Gaussian drops by e^-2.
		assertEquals(1000 * Math.exp(-2) / Math.sqrt(2 * Math.PI), left(ch, 22050 + 882), 1);
		assertEquals(1000 / Math.sqrt(2 * Math.PI), left(ch, 22050), 1);

		// the seventh of a minor seventh chord is a minor seventh (9/5) above the root
		byte[] m7 = new byte[44100 * 2 * 4], m = new byte[m7.length];
		new Z301__PlaySound_MusicToWav(44100, 2).parseAndAdd(new byte[m7.length], m7, "c-m7");
		new Z301__PlaySound_MusicToWav(44100, 2).parseAndAdd(new byte[m.length], m, "c-m");
		// n is 23,814 frames.
		int crossings = 0, n = (int) (44100 * 0.25 * 2.4 * 0.9);
		for (int i = 1; i < n; i++) {
			// m7 minus m leaves only the added seventh. Its sign changes, two per period, give its
			// frequency.
			crossings += (left(m7, i) - left(m, i) < 0) != (left(m7, i - 1) - left(m, i - 1) < 0) ? 1 : 0;
		}
		// The expected frequency is 1.8 times the root pitch, within 5 Hz.
		assertEquals(1.8 * z.name2pitches.get("c") * z.base_pitch, crossings / 2.0 / (n / 44100.0), 5);
	}

	/** The left sample of a frame of the score's 16-bit big-endian stereo buffer. */
	static int left(byte[] b, int frame) {
		// The high byte carries the sign, and the low byte is masked so it adds unsigned.
		return (short) ((b[frame * 4] << 8) + (b[frame * 4 + 1] & 0xff));
	}

	@Test
	void theSoundButtonsOfABoardPlayAndWrite() throws Exception {
		String rows = "1,paper,10,40,560,300,,,0,\"synth\"\n"
				+ "2,gui:textfield,140,60,100,24,ffffffff,1,0,\"440\",base_pitch\n"
				+ "3,gui:value,20,100,250,24,ffffffff,1,0,\"dist_sin(0.5,[0]*base_pitch)\",value,\"dist_sin(0.5,[0]*base_pitch)\"\n"
				+ "4,gui:button,20,150,130,26,ffffffff,1,0,\"tone\",z101,com.norrenix.Z101__PlaySound_SingleModulator\n"
				+ "5,gui:button,160,150,130,26,ffffffff,1,0,\"play\",z102,com.norrenix.Z102__PlaySound_Mixer\n"
				+ "6,gui:button,300,150,130,26,ffffffff,1,0,\"wav\",z301,com.norrenix.Z301__PlaySound_MusicToWav\n";
		W200_Frame f = Boards.open(Boards.board(Boards.dir("sound"), "s.fus", rows, ""));
		// Played audio ends up in the file named by ALSA_STANDIN_FILE, which is deleted before
		// each button.
		File device = new File(System.getenv("ALSA_STANDIN_FILE"));
		for (String name : new String[] { "z101", "z102" }) {
			device.delete();
			Boards.edt(() -> ((AbstractButton) AppsTest.widget(f.getPanel(), X354_____GUI_Button.class, name).innerObj).doClick());
			// Each button must write exactly 352,800 bytes.
			assertEquals(44100 * 4 * 2, device.length(), name);
			// a tone, not a constant level, though the board sets no distortion
			byte[] played = Files.readAllBytes(device.toPath());
			assertNotEquals(played[2000] + "," + played[2001], played[2100] + "," + played[2101], name);
		}
		// The wav button writes test.wav in the working directory.
		File wav = new File("test.wav");
		wav.delete();
		Boards.edt(() -> ((AbstractButton) AppsTest.widget(f.getPanel(), X354_____GUI_Button.class, "z301").innerObj).doClick());
		assertHeaderMatches(wav);
		// the 40 s of mono 16-bit samples that it computes, and no more
		assertEquals(44 + 44100 * 40 * 2, wav.length());
	}
}
