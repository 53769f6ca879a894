/*
 * Draws a preview of a modulated waveform into an offscreen image and shows it in a bordered
 * panel. The shape comes from integer GUI parameters of the parent. The image is filled when the
 * inner panel is built, and paint just copies it to the screen.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class X379_____GUI_GraphPlot extends X350____AbstractGUI {
	private static final long serialVersionUID = -1L;

	BufferedImage innerImage;

	
	public X379_____GUI_GraphPlot(String myName, String str, int x, int y, int w, int h, Color col) {
		super(myName, str, x, y, w, h, col);

		kind = GUIKIND_GRAPHPLOT;
		// The image must exist before InnerJPanel is built, because that constructor draws into
		// it.
		innerImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		innerObj = new InnerJPanel(this);

		innerObj.setPreferredSize(new Dimension(w, h));
		innerObj.setSize(w, h);
		innerObj.setLocation(x, y);
		
	}

	protected X350____AbstractGUI getCopiedInstance(){
		return new X379_____GUI_GraphPlot(myName, getStr(), x, y, w, h, col);
	}

	
	/**
	 * Any exception, including a missing parameter, falls back to def; for example, "abc" gives
	 * back def.
	 */
	int getParamAsInt(int def, String paramName){
		int d = def;//デフォルト値
		try {
			String dstr = parent.guiParams.get(paramName);
			d = Integer.parseInt(dstr);
		}
		catch (Exception e) {
		}
		return d;
	}
	
	void repaintInnerImage(){
		
		Graphics2D g2 = (Graphics2D) innerImage.getGraphics();
		g2.setPaint(Color.white);
		g2.fill(new Rectangle(0, 0, w, h));

		
		g2.dispose();

		{

			int basePitch = getParamAsInt(440, "base_pitch");
			int moduPitch = getParamAsInt(440, "modu_pitch");
			int moduRatio = getParamAsInt(440, "modu_ratio");
			int distortion = getParamAsInt(440, "distortion");
			int lfoVolume = getParamAsInt(440, "lfo_vol");
			int lfoPitch = getParamAsInt(440, "lfo_pitch");

			// distortion is a percentage: a value of 20 gives sin_dist a peak of 0.8.
			double maxAmplitude = 1 - distortion/100.0;

			int prevY = 0;

			for (int x = 0; x < w; x++) {

				
				// The phase runs over four full cycles across the width; at x = w/2 it is 4π.
				double wave = Math.PI * 2 * 4;
				
				double wave_cur = wave / w * x;
				
				double sample = Z101__PlaySound_SingleModulator.sin_dist(maxAmplitude,
						wave_cur + (0.02) * moduRatio * Math.sin(wave_cur * moduPitch / basePitch));

				int drawX = x;
				int drawY = h/2;

				int c = 0x202020;

				
				
				innerImage.setRGB(drawX, drawY, c);

				// Screen y grows downward, so a positive sample plots below the centre line. For
				// example, with h = 100 and a sample of 0.5, sampleY is 60.
				int sampleY = (int) (h/2 + sample * h / 5);

				
				c = 0x000000;
				innerImage.setRGB(x, sampleY, c);
				
				// 前の点との間を縦に埋めます。
				if(x != 0 && prevY != sampleY ){
					int d = sampleY<prevY?-1:1;
					// Fills the pixels strictly between the previous point and the current one in
					// this column; going from 40 to 44, it sets 41, 42 and 43.
					for(int i=prevY+d;i!=sampleY;i+=d){
						innerImage.setRGB(x, i, c);
					}
				}
				prevY = sampleY;



			}
		}		
		
	}

	class InnerJPanel extends JPanel {
		private static final long serialVersionUID = -1L;

		X379_____GUI_GraphPlot wrapper;

		InnerJPanel(X379_____GUI_GraphPlot wrapper) {
			super();
			this.wrapper = wrapper;
			
			wrapper.repaintInnerImage();
		}

		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;

			g2.drawImage(innerImage, 0, 0, null);

			g2.setPaint(Color.gray);
			// The border is drawn at w-1 and h-1 so its right and bottom edges stay inside the
			// panel.
			g2.draw(new Rectangle(0, 0 , w-1, h-1));
		}
	}

}
