/*
 * Tests the board apps end to end: each test writes a board file, opens it as a frame, drives its
 * Swing widgets on the event thread and reads results back from labels, images and papers. The APP
 * board wires a text field, a slider and formula values on one paper, while a connector carries
 * the osc paper's value into the mix paper. Widgets are found by class and by the name in their
 * row, and tearDown closes every frame so each test starts with none open.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B18: board apps. */
class AppsTest {
	@AfterEach
	void tearDown() throws Exception {
		Boards.closeAll();
	}

	/** A button class named in a board file; it keeps what it was called with. */
	public static class Recorder implements Z100_Extend_ButtonClick {
		/**
		 * Static because the board builds its own Recorder from the class name in its row; the
		 * test reads what the last click stored.
		 */
		static HashMap<String, String> params;
		static Set<String> codes;

		@Override
		public void buttonClick(HashMap<String, String> paramMap, HashMap<String, Z001_Extend_RPNProcesser> codeMap) {
			params = new HashMap<>(paramMap);
			codes = codeMap.keySet();
		}
	}

	/**
	 * The slider row ends with 0,100,20 and the test expects 20 as its starting value; the button
	 * row names Recorder by its binary name with $.
	 */
	static final String APP = "1,paper,10,40,560,440,,,0,\"synth\"\n"
			+ "2,gui:textfield,140,60,100,24,ffffffff,1,0,\"440\",base_pitch\n"
			+ "3,gui:slider,140,90,200,24,ffffffff,1,0,\"\",modu_ratio,0,100,20\n"
			+ "4,gui:value,20,150,250,24,ffffffff,1,0,\"base_pitch*2+modu_ratio\",total,\"base_pitch*2+modu_ratio\"\n"
			+ "5,gui:value,20,175,250,24,ffffffff,1,0,\"dist_sin(0.5,[0]*base_pitch)\",value,\"dist_sin(0.5,[0]*base_pitch)\"\n"
			+ "6,gui:button,145,205,130,26,ffffffff,1,0,\"run\",btn,com.norrenix.AppsTest$Recorder\n"
			+ "7,gui:graphplot2d,20,240,200,150,ffffffff,1,0,\"\",plot2d\n"
			+ "8,gui:graphplot,230,240,200,150,ffffffff,1,0,\"\",plot1d\n"
			+ "9,gui:savebutton,440,240,110,26,ffffffff,1,0,\"save img\",btnSave,value\n"
			+ "20,paper,580,40,290,200,,,0,\"osc\"\n"
			+ "21,gui:textfield,680,60,80,24,ffffffff,20,0,\"3\",freq\n"
			+ "22,gui:value,590,90,200,24,ffffffff,20,0,\"[0]*freq\",osc,\"[0]*freq\"\n"
			+ "23,connector,830,130,24,24,ffffffff,20,0,\"OUT\",o1,osc\n"
			+ "30,paper,580,280,290,330,,,0,\"mix\"\n"
			+ "31,connector,590,300,24,24,ffffffff,30,0,\"IN\",in1,\n"
			+ "32,gui:value,620,300,240,24,ffffffff,30,0,\"SUM(_in1)*2\",value,\"SUM(_in1)*2\"\n"
			+ "33,gui:graphplot2d,590,330,200,150,ffffffff,30,0,\"\",plot2d_mix\n";

	/**
	 * Returns the first paper that is both of the given kind and an X350____AbstractGUI named
	 * name, or null when none matches.
	 */
	static <T> T widget(W100_Panel p, Class<T> kind, String name) {
		for (X210__KindOfPaper x : Boards.papers(p)) {
			if (kind.isInstance(x) && x instanceof X350____AbstractGUI && name.equals(((X350____AbstractGUI) x).myName)) {
				return kind.cast(x);
			}
		}
		return null;
	}

	/**
	 * Throws NullPointerException when no value widget has that name, since widget then returns
	 * null.
	 */
	static String label(W100_Panel p, String name) {
		return ((JLabel) widget(p, X357_____GUI_Value.class, name).innerObj).getText();
	}

	static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	@Test
	void appsCalculateOnOpenAndFollowTheirWidgets() throws Exception {
		File d = Boards.dir("app");
		// The relation section links connector 23, the OUT of osc, to connector 31, the IN of mix.
		W200_Frame f = Boards.open(Boards.board(d, "app.fus", APP, ";; relation\nfrom,to,color,rendtype\n23,31,808080,0,0\n"));
		W100_Panel p = f.getPanel();
		// base_pitch*2+modu_ratio with the field's 440 and the slider's start of 20: 440*2+20 =
		// 900.
		assertEquals("900.0", label(p, "total"));
		BufferedImage plot = widget(p, X380_____GUI_GraphPlot_2d.class, "plot2d").innerImage;
		// The top-left pixel of each plot must differ from 0x808080 once the board has calculated
		// on open.
		assertNotEquals(0x808080, plot.getRGB(0, 0) & 0xffffff);
		int[] mix = pixels(widget(p, X380_____GUI_GraphPlot_2d.class, "plot2d_mix").innerImage);
		assertNotEquals(0x808080, mix[0] & 0xffffff);
		// the value fed through the connector shows its resolved formula's value, [0] reading 1
		X210__KindOfPaper mixPaper = Boards.paper(p, "mix");
		JLabel sum = (JLabel) ((X357_____GUI_Value) Boards.papers(p).stream()
				.filter(x -> x.parent == mixPaper && x instanceof X357_____GUI_Value).findFirst().get()).innerObj;
		// osc reads [0]*freq = 1*3 = 3 through the connector, and SUM(_in1)*2 doubles it to 6.
		assertEquals("6.0", sum.getText());

		// typing, through an empty field, keeps the text and calculates once it is a number
		JTextField base = (JTextField) widget(p, X351_____GUI_TextField.class, "base_pitch").innerObj;
		Boards.edt(() -> base.setText(""));
		assertEquals("", base.getText());
		assertEquals("-1.0", label(p, "total"));
		Boards.edt(() -> base.setText("-100"));
		// -100*2+20 = -180.
		assertEquals("-180.0", label(p, "total"));
		Boards.edt(() -> base.setText("220"));
		assertEquals("220", base.getText());
		// 220*2+20 = 460, and the typed text stays "220" rather than being rewritten.
		assertEquals("460.0", label(p, "total"));

		Boards.edt(() -> ((JSlider) widget(p, X352_____GUI_Slider.class, "modu_ratio").innerObj).setValue(40));
		// The slider at 40 recalculates: 220*2+40 = 480.
		assertEquals("480.0", label(p, "total"));

		Boards.edt(() -> ((AbstractButton) widget(p, X354_____GUI_Button.class, "btn").innerObj).doClick());
		// The click passes each input widget's current text by its name, and the formula values by
		// name in the code map.
		assertEquals("220", Recorder.params.get("base_pitch"));
		assertEquals("40", Recorder.params.get("modu_ratio"));
		assertTrue(Recorder.codes.contains("total") && Recorder.codes.contains("value"));

		File[] before = new File("clip").listFiles();
		Boards.edt(() -> ((AbstractButton) widget(p, X355______GUI_SaveButton.class, "btnSave").innerObj).doClick());
		// The save button adds one file to the clip folder in the working directory; before is
		// null when that folder did not exist yet.
		assertEquals(before == null ? 1 : before.length + 1, new File("clip").listFiles().length);
		// It also places an image paper 50 below the button's y of 240, at y 290.
		assertTrue(Boards.papers(p).stream().anyMatch(x -> x instanceof X501____Image && x.y == 240 + 50));

		// the connector carries freq to the mix plot
		Boards.edt(() -> ((JTextField) widget(p, X351_____GUI_TextField.class, "freq").innerObj).setText("7"));
		// freq 7 gives osc 7, carried to mix and doubled to 14.
		assertEquals("14.0", sum.getText());
		assertFalse(java.util.Arrays.equals(mix, pixels(widget(p, X380_____GUI_GraphPlot_2d.class, "plot2d_mix").innerImage)));
	}

	@Test
	void papersConnectedBothWaysCalculateOnceRound() throws Exception {
		// Paper p sends va out through o1 into q's i2, and q sends vb out through o2 into p's i1,
		// so each value depends on the other.
		String rows = "1,paper,10,40,300,200,,,0,\"p\"\n"
				+ "2,gui:textfield,20,60,80,24,ffffffff,1,0,\"1\",a\n"
				+ "3,gui:value,20,90,200,24,ffffffff,1,0,\"a+SUM(_i1)\",va,\"a+SUM(_i1)\"\n"
				+ "4,connector,250,60,24,24,ffffffff,1,0,\"OUT\",o1,va\n"
				+ "5,connector,250,120,24,24,ffffffff,1,0,\"IN\",i1,\n"
				+ "10,paper,400,40,300,200,,,0,\"q\"\n"
				+ "11,gui:textfield,410,60,80,24,ffffffff,10,0,\"2\",b\n"
				+ "12,gui:value,410,90,200,24,ffffffff,10,0,\"b+SUM(_i2)\",vb,\"b+SUM(_i2)\"\n"
				+ "13,connector,640,60,24,24,ffffffff,10,0,\"OUT\",o2,vb\n"
				+ "14,connector,640,120,24,24,ffffffff,10,0,\"IN\",i2,\n";
		W200_Frame f = Boards.open(Boards.board(Boards.dir("cycle"), "c.fus", rows,
				";; relation\nfrom,to,color,rendtype\n4,14,808080,0,0\n13,5,808080,0,0\n"));
		W100_Panel p = f.getPanel();
		// each adds the other's value once, the way back counting 0
		assertEquals("3.0", label(p, "va"));
		Boards.edt(() -> ((JTextField) widget(p, X351_____GUI_TextField.class, "a").innerObj).setText("5"));
		// With a at 5, va is 5 plus b's 2 and vb is 2 plus a's 5, so both read 7, as va read 1 + 2
		// = 3 before.
		assertEquals("7.0", label(p, "va"));
		assertEquals("7.0", label(p, "vb"));
	}

	@Test
	void theGrepButtonTurnsMatchingLinesIntoNotes() throws Exception {
		File d = Boards.dir("grep");
		File txt = new File(d, "in.txt");
		Files.writeString(txt.toPath(), "fruit apple\nveg carrot\nfruit banana\n");
		// The board gives the grep button an input file path in the memo under 入力ファイル, a pattern
		// in the memo under 抽出 and a note template "hit ${1}"; the test expects one note per
		// matching line with ${1} replaced by the captured word.
		String rows = "1,paper,10,40,700,500,,,0,\"grep\"\n"
				+ "2,gui:grepbutton,20,60,100,24,ffffffff,1,0,\"grep\",g\n"
				+ "3,paper,20,100,200,100,,1,0,\"ふせんインスタンス\"\n"
				+ "4,paper,30,130,150,50,,3,0,\"hit ${1}\"\n"
				+ "5,paper,250,100,300,60,,1,0,\"入力ファイル\"\n"
				+ "6,memo,260,130,280,20,ffffffc0,5,0,\"" + txt.getAbsolutePath() + "\"\n"
				+ "7,paper,250,200,300,60,,1,0,\"抽出\"\n"
				+ "8,memo,260,230,280,20,ffffffc0,7,0,\"fruit (\\\\w+)\"\n";
		W200_Frame f = Boards.open(Boards.board(d, "grep.fus", rows, ""));
		Boards.edt(() -> ((AbstractButton) widget(f.getPanel(), X356______GUI_GrepButton.class, "g").innerObj).doClick());
		// The results come in a separate frame that may appear after the click returns, so the
		// test polls for up to five seconds.
		assertTrue(Boards.await(() -> resultFrame() != null));
		W100_Panel result = resultFrame().getPanel();
		assertNotNull(Boards.paper(result, "hit apple"));
		assertNotNull(Boards.paper(result, "hit banana"));
		// "veg carrot" does not match the fruit pattern, so no note is made for it.
		assertNull(Boards.paper(result, "hit carrot"));
	}

	/**
	 * Disposed frames are not displayable, so a results frame left from an earlier board is
	 * skipped.
	 */
	static W200_Frame resultFrame() {
		for (Frame fr : Frame.getFrames()) {
			if (fr.isDisplayable() && "検索結果".equals(fr.getTitle())) {
				return (W200_Frame) fr;
			}
		}
		return null;
	}

	@Test
	void aFormulaWithACommaIsSavedWhole() throws Exception {
		File fus = Boards.board(Boards.dir("comma"), "c.fus", APP, "");
		W200_Frame f = Boards.open(fus);
		assertNull(f.getPanel().csvSave(f));
		Boards.closeAll();
		W200_Frame g = Boards.open(fus);
		// The formula has a comma inside dist_sin(...), which must survive the save and reload as
		// one field.
		assertEquals("dist_sin(0.5,[0]*base_pitch)", widget(g.getPanel(), X357_____GUI_Value.class, "value").strFormula);
	}

	@Test
	void copiedWidgetsKeepTheirNameAndKnob() throws Exception {
		W200_Frame f = Boards.open(Boards.board(Boards.dir("copy"), "c.fus", APP, ""));
		W100_Panel p = f.getPanel();
		// Copying the synth paper takes its widgets along; pasting on empty board space at x 1400
		// adds a second set.
		Boards.clickItem(Boards.menu(f, Boards.paper(p, "synth"), 20, 40), "コピー");
		Boards.clickItem(Boards.menu(f, null, 1400, 40), "ペースト");
		long totals = Boards.papers(p).stream()
				.filter(x -> x instanceof X357_____GUI_Value && "total".equals(((X357_____GUI_Value) x).myName)).count();
		assertEquals(2, totals);
		for (X210__KindOfPaper x : Boards.papers(p)) {
			if (x instanceof X352_____GUI_Slider) {
				// Every slider, original and copy, must still hold its start value of 20.
				assertEquals(20, ((JSlider) ((X352_____GUI_Slider) x).innerObj).getValue());
			}
		}
	}
}
