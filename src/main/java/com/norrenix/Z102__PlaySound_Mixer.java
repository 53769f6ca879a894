/*
 * Renders four seconds of 16-bit mono big-endian audio by evaluating the formula stored under
 * "value" once per sample. It then plays the audio and blocks until it is done.
 */
package com.norrenix;

import java.util.HashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;

public class Z102__PlaySound_Mixer implements Z100_Extend_ButtonClick {

	int getParamAsInt(HashMap<String, String> paramMap,int default_val,String key) {
		try{
			return Integer.parseInt(paramMap.get(key));
		}catch(Exception e){
			return default_val;
		}
	}

	@Override
	public void buttonClick(HashMap<String, String> paramMap, HashMap<String, Z001_Extend_RPNProcesser> codeMap) {
		int freq = 44100 ;
		int time_sec = 4 ;
		int sample_bits= 16 ;
		byte[] buf = new byte[(freq * time_sec) * (sample_bits / 8)];

// The formula's [0] is the phase, which advances by 2π each second, so "[0] 440 * :saw" gives a
// 440 Hz sawtooth.
Z001_Extend_RPNProcesser processer=codeMap.get("value");
		double[] args = new double[1];
		for (int i = 0; i < freq * time_sec - 1; i++) {
			//base （位相を作る）		
			args[0] = ((2.0 * Math.PI) / freq) * i;

			// Scaled by 30000 so that a result of ±1 nearly fills the signed 16-bit range.
			short sample_l = (short) (processer.calc(args) * 30000);

			buf[(i * 2)] = (byte) (sample_l >> 8);
			buf[(i * 2 + 1)] = (byte) (sample_l & 0xFF);
		}

		AudioFormat format = new AudioFormat(freq, sample_bits, 1, true,
				true);

		Clip clip;
		try {
			clip = AudioSystem.getClip();
			clip.open(format, buf, 0, buf.length);
			clip.start();
			clip.drain();
			clip.close();
		} catch (LineUnavailableException e) {
			C004_Util_Debug.println("Error. Cannot open the default clip.");			
		}
		return;
	}

}
