/*
 * Reads a sampled audio file into memory, keeping at most 100 seconds, and shows one channel of it
 * in a Swing window. The top strip is a waveform envelope, and the lower area is an optional FFT
 * magnitude plot with a semitone grid and frequency labels. The constructor does the loading, the
 * decoding, the envelope and the FFT (via genFFTView), then builds the panels whose paint methods
 * read those arrays. Right-click menus on the waveform call play on a new thread with byte offsets
 * into data. Scrolling the spectrum pane moves the waveform pane sideways and the label pane up
 * and down through Y001_ScrollSynchronizer.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * WAVファイルを読み込み、波形とFFTによるスペクトルログラムを表示するWindow
 */
public class Y000_WaveViewWindow extends JFrame {
	private static final long serialVersionUID = 1L;

	final int DEFAULT_ZOOM_RATIO = 100;

	final AudioFormat format;
	/**
	 * Raw interleaved PCM bytes as read from the file. play writes slices of it unchanged, and
	 * sample decodes from it.
	 */
	final byte[] data;

	/**
	 * One decoded sample per frame, taken from the channel chosen by waveRead_n_stereoChannel.
	 */
	final short[] rendar;
	/**
	 * One entry per pixel column, each covering 100 frames: the mean of that block's positive
	 * samples here, and the mean of its zero or negative samples in rendar2_minus.
	 */
	final short[] rendar2_plus;
	final short[] rendar2_minus;

	String filename;

	/**
	 * Opens a fresh SourceDataLine in the file's own format, writes data[from, to), blocks in
	 * drain until playback ends, then closes the line. The offsets are bytes, and callers pass
	 * multiples of the 2*channels frame size. Because this blocks, the menu actions call it from
	 * new threads.
	 */
	void play(int from, int to)
	{
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

		SourceDataLine sourceDataLine;
		try {
			sourceDataLine = (SourceDataLine) AudioSystem.getLine(info);
		} catch (LineUnavailableException e) {
			e.printStackTrace();
			return;
		}

		try {
			sourceDataLine.open(format);
		} catch (LineUnavailableException e) {
			e.printStackTrace();
			return;
		}

		sourceDataLine.start();
		sourceDataLine.write(data, from, to-from);
		System.out.println("start="+from+"  end="+to);
		sourceDataLine.drain();
		sourceDataLine.close();
	}

	/**
	 * The signed 16-bit sample whose first byte is at i, in the format's byte order (WAV PCM is
	 * little-endian); the low byte is masked to keep its sign from leaking into the sum.
	 */
	short sample(int i)
	{
		return format.isBigEndian() ? (short)((data[i]<<8)+(data[i+1]&0xff)) : (short)((data[i+1]<<8)+(data[i]&0xff));
	}

	/**
	 * Channel count; one frame is 2*waveRead_n_stereo bytes.
	 */
	int waveRead_n_stereo = 1;
	int waveRead_n_stereoChannel = 0; // 0:左、1:右
	int waveRead_n_SamplingRate;

	float fftResult[][];
	float fftResult_log[][];
	int fft_nSample = 1024; // 周波数分析時に音＿１フーリエ変換したときのサンプル数
	int fft_nWindowInterval = 4410; // 100ms =1/10s間隔でFFT分析
	/**
	 * Overwritten by genFFTView from the data length; 100 is only the value before that runs.
	 */
	int fft_nWindows = 100;
	int fft_nSkip = 4; // ４サンプルとばしでフーリエ変換
	int fft_rendar_scale = 100; // 振幅表示の倍率（%）
	boolean fft_rendar_log = true; // 周波数表示を対数

	JSlider slider1;

	/**
	 * Fills fftResult and fftResult_log, one row per window. Window x starts at frame
	 * x*fft_nWindowInterval and takes every fft_nSkip-th frame for fft_nSample points, so with the
	 * defaults it spans 4096 frames. Each row stores the magnitude and log10(10 + magnitude) for
	 * every bin.
	 */
	void genFFTView()
	{
		int n_length = fft_nSample;

		// This is ceiling division of the frame count by the interval: 441000 frames gives 100
		// windows, and 441001 frames gives 101.
		fft_nWindows = (
					data.length/waveRead_n_stereo/2+(fft_nWindowInterval-1)
				)/fft_nWindowInterval;

		fftResult = new float[fft_nWindows][n_length];
		fftResult_log = new float[fft_nWindows][n_length];

		Y002_FastFourierTransform transform = new Y002_FastFourierTransform(n_length);

		for (int x=0; x<fft_nWindows; x++) { // 0.1sec毎
			float real[] = new float[n_length];
			float imagin[] = new float[n_length];

			{
				for (int px=0; px<n_length; px++) {
					int p = px*fft_nSkip + x*fft_nWindowInterval;

					// Stops at the end of the data; the remaining points stay 0, so the last
					// windows are zero-padded.
					if (p*2*waveRead_n_stereo+2 >= data.length)
						break;

					real[px] = sample(p*2*waveRead_n_stereo+waveRead_n_stereoChannel*2);
				}
			}

			// The loop below reads the spectrum back from real and imagin.
			transform.convert(false, real, imagin);
			// Multiplying by this turns the natural log into log10. The +10 inside the log makes a
			// silent bin come out as exactly 1.0, so the gray bar width (value-1)*10 starts at
			// zero. For example, a magnitude of 990 gives log10(1000) = 3, which draws 20 px.
			float y_coef = 1.0f/(float)Math.log(10);

			for (int px=0; px<n_length; px++) {
				fftResult_log[x][px] = (float)(Math.log(10f+Math.sqrt(real[px]*real[px]+imagin[px]*imagin[px])))*y_coef;
				fftResult[x][px] = (float)Math.sqrt(real[px]*real[px]+imagin[px]*imagin[px]);
			}
		}
	}

	Y000_WaveViewWindow(String filename, boolean do_fft) throws Exception
	{
		AudioInputStream audioInputStream
			= AudioSystem.getAudioInputStream(new File(filename));

		format = audioInputStream.getFormat();
		System.out.println("format: " + format.toString());

		System.out.println("encoding: " + format.getEncoding().toString());

		waveRead_n_SamplingRate = (int)format.getSampleRate();
		System.out.println("rate: " + format.getSampleRate());

		waveRead_n_stereo = format.getChannels();
		System.out.println("channels: " + waveRead_n_stereo +" (" + (waveRead_n_stereo==1 ? "monoral" : "stereo")+")");

		// available() is taken as the total byte count. The cap is 100 s of 16-bit frames: for
		// 44100 Hz stereo that is 44100*2*2*100 = 17,640,000 bytes.
		int n_reading = audioInputStream.available();
		// 読み込みは100秒分までに制限
		if (n_reading > waveRead_n_SamplingRate*waveRead_n_stereo*2*100) {
			n_reading = waveRead_n_SamplingRate*waveRead_n_stereo*2*100;
			System.out.println("data length is limited to 100s");
		}

		data = new byte[n_reading];

		audioInputStream.read(data, 0, data.length);
		audioInputStream.close();

	// FFT開始
		if (do_fft) {
			genFFTView();
		}

	// 実波形の生成
		rendar = new short[n_reading/2/waveRead_n_stereo];

		System.out.println("n_length:"+n_reading);

		try {
			for (int p=0; p < n_reading/2/waveRead_n_stereo; p++) {
				// 1ch左右モノ、リトルエンディアン、0,1に左音声、2,3に右音声
				// -32768～32767まで、符号付き
				rendar[p] = sample(p*2*waveRead_n_stereo+waveRead_n_stereoChannel*2);
			}
		}
		catch (java.lang.ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			System.exit(1);
		}

		// One pixel column per 100 frames of one channel.
		rendar2_plus = new short[rendar.length/100];
		rendar2_minus = new short[rendar.length/100];

		int index = 0;
		int sum_plus = 0;
		int sum_minus = 0;
		int plus_hit = 0;
		int minus_hit = 0;
		// Sums per 100-frame block. A block's two means are stored only when p crosses into the
		// next block, and a trailing block of fewer than 100 frames gets no column.
		for (int p=0; p< rendar.length; p++) {
			if (index != p/100) {
				rendar2_plus[index] = plus_hit == 0 ? 0 : (short)(sum_plus/plus_hit);
				rendar2_minus[index] = minus_hit == 0 ? 0 : (short)(sum_minus/minus_hit);
				index = p/100;
				sum_plus = 0;
				sum_minus = 0;
				plus_hit = 0;
				minus_hit = 0;
			}

			// Zero samples count toward the minus side.
			if (rendar[p] > 0) {
				sum_plus += rendar[p];
				plus_hit++;
			}
			else {
				sum_minus += rendar[p];
				minus_hit++;
			}
		}

		final Y000_WaveViewWindow thisWindow = this;

		JPanel panel = new JPanel() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void paintComponent(Graphics g1)
			{
				Graphics2D g = (Graphics2D)g1;

				g.clearRect(0, 0, windowsize_x_offset+rendar2_plus.length, 300+fft_nSample);
				g.setColor(Color.BLUE);

				// One column covers 100 frames, so SamplingRate/100 columns make one second. At
				// 44100 Hz this draws a tick every 441 px, and the next loop labels the ticks as
				// mm:ss.
				for (int x=0; x<rendar2_plus.length; x=x+waveRead_n_SamplingRate/100) {
					g.drawLine(windowsize_x_offset+x , 0
					, windowsize_x_offset+x , 209);
				}

				for (int x=0, i=0; x<rendar2_plus.length; x=x+waveRead_n_SamplingRate/100,i++) {
					g.drawString(String.format("%02d:%02d", i/60, i%60)
					, windowsize_x_offset+x , 219);
				}

				g.setColor(Color.BLACK);

			    for (int x=0; x< rendar2_plus.length; x++ ) {
			    	// The baseline is at y=100. Dividing by 330 maps ±32767 to about ±99 px, so
			    	// the envelope stays within the 220 px panel.
			    	g.drawLine(windowsize_x_offset+x,
			    			100-rendar2_plus[x]/330, windowsize_x_offset+x, 100-rendar2_minus[x]/330);
			    }
			}
		};

		panel.setPreferredSize(new java.awt.Dimension(windowsize_x_offset+rendar2_plus.length, 220
				));

		// Both scrollbars are hidden because this pane's position is driven by the spectrum pane's
		// synchronizer.
		JScrollPane scroller0 = new JScrollPane(panel
				, JScrollPane.VERTICAL_SCROLLBAR_NEVER
				, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
				);

		// パネル2は音のスペクトル
		JPanel panel2 = new JPanel() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void paintComponent(Graphics g1)
			{
				Graphics2D g = (Graphics2D)g1;

				g.clearRect(0, 0, windowsize_x_offset+rendar2_plus.length, 50+fft_nSample);

				g.setColor(Color.BLUE);

				// Bin y is drawn at row 20+(N/2-y)*2, two pixels per bin, with low frequencies at
				// the bottom. With N=1024, bin 512 sits at y=20 and bin 0 at y=1044.
				for (int y=0; y<=fft_nSample/2; y+=10) {
					// 倍にして2で割ったので
					int real_y = 20+(fft_nSample/2-y)*2;
					g.drawLine(windowsize_x_offset-10 , real_y
					, windowsize_x_offset+rendar2_plus.length , real_y);
				}

				// 440Hzを基準に半音ごとの線を表示

				{
					g.setColor(Color.GREEN);
					// Semitone ratio, 2^(1/12).
					float p = (float)Math.exp(Math.log(2)/12);
					float cf = 440;
					while (true) {
						// Bin width is (rate/skip)/N, because skipping samples lowers the
						// effective rate. At 44100 Hz that is 11025/1024 ≈ 10.77 Hz, so 440 Hz
						// maps to 40.86, truncated to 40, minus 1 gives bin 39. This loop climbs
						// until it passes the top bin N/2; the next loop descends until the bin
						// reaches 0.
						int y = (int)((double)cf / ((float)waveRead_n_SamplingRate/fft_nSkip/fft_nSample))-1;

						if (y > fft_nSample/2)
							break;

						int real_y = 20+(fft_nSample/2-y)*2;
						g.drawLine(windowsize_x_offset-10 , real_y
								, windowsize_x_offset+rendar2_plus.length , real_y);

						cf = cf * p;
					}

					float cf2 = 440/p;
					while (true) {
						int y = (int)((double)cf2 / ((float)waveRead_n_SamplingRate/fft_nSkip/fft_nSample))-1;

						if (y <= 0)
							break;

						int real_y = 20+(fft_nSample/2-y)*2;
						g.drawLine(windowsize_x_offset-10 , real_y
								, windowsize_x_offset+rendar2_plus.length , real_y);

						cf2 = cf2 / p;
					}

				}

				g.setColor(Color.BLACK);

				if (fftResult != null)
				for (int x=0; x<fft_nWindows; x++) {
					// Window start in pixel columns at the waveform's 100 frames per pixel, so
					// each spectrum sits under its audio. For example, window 3 is at 5 +
					// 13230/100 = 137.
					int x1 = windowsize_x_offset + (x*fft_nWindowInterval)/100;
					// Gray bars show the log magnitude, and the black bars drawn over them show
					// the linear one.
					if (fft_rendar_log) {
						g.setColor(Color.GRAY);
						for (int y=0; y<fft_nSample/2; y++) {
							int real_y = 20+(fft_nSample/2-y)*2-1;
						    g.drawLine(x1 , real_y, x1+(int)((fftResult_log[x][y]-1.0f)*10f), real_y);
						}
					}
					g.setColor(Color.BLACK);
					for (int y=0; y<fft_nSample/2; y++) {
					    // リアルサンプル数の半分しか用いないので2倍してみる
						int real_y = 20+(fft_nSample/2-y)*2;

					    // Width is (magnitude-1)/20 scaled by the slider percent: a magnitude of
					    // 2001 at 100% gives 100 px, and slider 0 gives none.
					    g.drawLine(x1 , real_y, x1+(int)((fftResult[x][y]-1.0f)/20f*thisWindow.fft_rendar_scale/100f), real_y);
					}
				}
			}
		}; // paint 用無名クラスここまで

		panel2.setPreferredSize(new java.awt.Dimension(windowsize_x_offset+rendar2_plus.length, 50+fft_nSample));

		JScrollPane scroller1 = new JScrollPane(panel2);
		// パネル3は空き地用パネル
		JPanel panel3 = new JPanel();
		panel3.setPreferredSize(new java.awt.Dimension(100, 100+fft_nSample));

		JScrollPane scroller2 = new JScrollPane(panel3);

		// パネル4はFFTスペクトルのy軸の値。
		JPanel panel4 = new JPanel() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void paintComponent(Graphics g1)
			{
				Graphics2D g = (Graphics2D)g1;
				FontMetrics m = g.getFontMetrics();
				int left_margin_pixel = 100;

				g.clearRect(0, 0, left_margin_pixel+20, 50+fft_nSample);
				g.setColor(Color.BLUE);

				for (int y=0; y<=fft_nSample/2; y+=10) {
					// 倍にして2で割ったので
					int real_y = 20+(fft_nSample/2-y)*2;

					// This inverts the green-line mapping: Hz = (bin+1)*(rate/skip)/N in integer
					// arithmetic. At 44100 Hz, bin 10 gives 11*11025/1024 = 118.
					int hz = (y+1)*(waveRead_n_SamplingRate/fft_nSkip) / fft_nSample;
			        String s = ""+hz;

			        // Right-aligns the label so that it ends 40 px left of the margin.
			        g.drawString(s, -m.stringWidth(s)+left_margin_pixel-40, real_y);

					g.drawLine(left_margin_pixel-10 , real_y
					, left_margin_pixel+rendar2_plus.length , real_y);
				}
			}
		};

		panel4.setPreferredSize(new java.awt.Dimension(windowsize_x_offset, 50+fft_nSample));

		JScrollPane scroller3 = new JScrollPane(panel4
				, JScrollPane.VERTICAL_SCROLLBAR_NEVER
				, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
				);

		// 音のスペクトルパネルをスクロールしたら、Y軸ラベルを上下に、上の波形を左右に追従させる
		scroller1.getViewport().addChangeListener(new Y001_ScrollSynchronizer(scroller1, scroller3, false, true));
		scroller1.getViewport().addChangeListener(new Y001_ScrollSynchronizer(scroller1, scroller0, true, false));

		// 下のパネルをwith 200以下のサイズに変更しないと、右側にスクロールバーができてしまう
		panel3.setPreferredSize(new java.awt.Dimension(100, 200));

		panel.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseClicked(final MouseEvent e1)
			{
				System.out.println("test2");
				if (e1.getButton() == MouseEvent.BUTTON3) {
					class PopUp extends JPopupMenu {
						private static final long serialVersionUID = 1L;

					       PopUp() {
							// カット選択して再生
					    	  JMenuItem fromhereItem = new JMenuItem("ここから再生");
							add(fromhereItem);

							fromhereItem.addActionListener(new ActionListener()
						      {
						    	  public void actionPerformed(ActionEvent e) {
						    		  new Thread(){
						    			  public void run()
						    			  {
						    				 // Converts the click column to a byte offset: 100
						    				 // frames per column times 2*channels bytes per frame.
						    				 // At 441 px in stereo this is 176,400 bytes, one
						    				 // second at 44.1 kHz.
						    				 int cutFrom = e1.getX()*100*(2*waveRead_n_stereo);
						    				 if (cutFrom > data.length)
						    					 cutFrom = data.length;
						    				 // Plays up to 10 seconds from the click, in bytes as
						    				 // cutFrom; the end is clamped to the data length.
						    				 int cutTo = cutFrom+waveRead_n_SamplingRate*10*(2*waveRead_n_stereo);
						    				 if (cutTo > data.length)
						    					 cutTo = data.length;
						    				 play(cutFrom, cutTo);
						    			  }
						    		  }.start();
						    	  }
						      });

							// 全て再生
					    	  JMenuItem allItem = new JMenuItem("すべて再生");
							add(allItem);

							allItem.addActionListener(new ActionListener()
						      {
						    	  public void actionPerformed(ActionEvent e) {
						    		  new Thread(){
						    			  public void run()
						    			  {
						    				 // Each click starts its own thread and line, so
						    				 // several playbacks can overlap.
						    				 play(0, data.length);
						    			  }
						    		  }.start();
						    	  }
						      });
					    }
					}

					new PopUp().show(e1.getComponent(), e1.getX(), e1.getY());
				}
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
			}
		});

		JTextField text = new JTextField(10);

		panel2.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseClicked(final MouseEvent e1)
			{
				System.out.println("test2");
				if (e1.getButton() == MouseEvent.BUTTON3) {
					class PopUp extends JPopupMenu {
						private static final long serialVersionUID = 1L;

					       PopUp() {
					    	  JMenuItem item1 = new JMenuItem("テスト");
							add(item1);

							item1.addActionListener(new ActionListener()
						      {
						    	  public void actionPerformed(ActionEvent e) {
						    		  System.out.println("test");
						    	  }
						      });
					    }
					}

					new PopUp().show(e1.getComponent(), e1.getX(), e1.getY());
				}
				// Left click inverts the row mapping, bin = N/2 - (y-20)/2, then applies the label
				// formula. For example, y=1024 gives bin 10, which shows 118 at 44100 Hz.
				if (e1.getButton() == MouseEvent.BUTTON1) {
					int rel_y0 = e1.getY();
					text.setText("y:"+ rel_y0
						+" "+ ((fft_nSample/2-(rel_y0-20)/2)+1)*(waveRead_n_SamplingRate/fft_nSkip) / fft_nSample);
				}
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
			}
		});

		JPanel panel5 = new JPanel();
		panel5.setLayout(new java.awt.FlowLayout());
		slider1 = new JSlider(0, 100);
		slider1.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e)
			{
				// The slider value 0..100 is used directly as the bar-width percent.
				thisWindow.fft_rendar_scale = slider1.getValue();
				panel2.repaint();
			}
		});

		JCheckBox check = new JCheckBox("周波数の対数表示", true);
		check.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Turns the gray log bars on and off; the black linear bars always draw.
				thisWindow.fft_rendar_log = check.isSelected();
				panel2.repaint();
			}
		});

		panel5.add(new JLabel("周波数表示強弱"));
		panel5.add(slider1);
		panel5.add(check);
		panel5.add(new JLabel("メモ"));
		panel5.add(text);

		// The single gbc is reused, so any field not reset carries over; the spectrum pane, for
		// instance, inherits ipady 1. setConstraints copies the values at each call. Only row 0
		// and the spectrum cell get weightx, and only row 2 gets weighty, so extra window space
		// goes to the spectrum.
		java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
		java.awt.GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(panel5, gbc);

	// 2x2 レイアウト

	// 左上の空白

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.ipadx = 100;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbl.setConstraints(scroller2, gbc);   // レイアウトを設定

	// 右上の波形

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.ipadx = 1;
		gbc.ipady = 220;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(scroller0, gbc);   // レイアウトを設定

	// 左下のY軸ラベル

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.ipadx = 100;
		gbc.ipady = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbl.setConstraints(scroller3, gbc);   // レイアウトを設定

	// 右下のFFT結果

		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.ipadx = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(scroller1, gbc);   // レイアウトを設定

		add(panel5);

		add(scroller2);
		add(scroller0);
		add(scroller3);
		add(scroller1);
	}

	/**
	 * Left margin in pixels for the waveform and spectrum drawings, and the label pane's width.
	 * Field initializers run before the constructor body, so it is already 5 when the panels are
	 * sized.
	 */
	int windowsize_x_offset = 5;

	/**
	 * Splits args into two groups. Arguments not starting with '-', including empty ones, go to
	 * no_dash_args in order. Dash arguments become map keys with the value "".
	 */
	static HashMap<String, String> opt(String args[], ArrayList<String> no_dash_args)
	{
		HashMap<String, String> ret = new HashMap<String, String>();

		for (int i = 0; i < args.length; i++) {
			if (args[i].length() < 1 || args[i].charAt(0) != '-') {
				no_dash_args.add(args[i]);
				continue;
			}

			if (args[i].equals("")) {
				ret.put(args[i], args[i+1]);
				i++;
				continue;
			}

			// 値なしのオプション
			ret.put(args[i], "");
		}

		return ret;
	}

	/**
	 * The first positional argument is the file, and -fft turns on analysis. Without -fft,
	 * fftResult stays null and the spectrum panel draws only its grid. If the constructor fails,
	 * the stack trace is printed and no window opens.
	 */
	public static void main(final String[] args)
	{
		final ArrayList<String> no_dash_args = new ArrayList<String>();
		HashMap<String, String> map = opt(args, no_dash_args);

		String filename = no_dash_args.size()>=1 ? no_dash_args.get(0) : null;
		boolean do_fft = map.containsKey("-fft");

		if (filename == null) {
			System.err.println("args: [-fft] file-for-analyze.wav");
			System.exit(1);
		}

		try {
			Y000_WaveViewWindow w = new Y000_WaveViewWindow(filename, do_fft);
			w.setBounds(10, 10, 1200, 900);
			w.setVisible(true);
			w.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
