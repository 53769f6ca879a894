/*
 * Synthesizes four seconds of 16-bit mono big-endian audio from a frequency-modulated sine,
 * clipped when distortion is set, using values read from string parameters. It then plays the
 * audio through the default Clip and blocks until it finishes.
 */
package com.norrenix;

import java.util.HashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;

public class Z101__PlaySound_SingleModulator implements Z100_Extend_ButtonClick {

	/**
	 * A missing key or a non-integer value makes parseInt throw, so the default is returned.
	 */
	int getParamAsInt(HashMap<String, String> paramMap,int default_val,String key) {
		try{
			return Integer.parseInt(paramMap.get(key));
		}catch(Exception e){
			return default_val;
		}
	}
	public static double sin_dist(double border, double angle) {
		double mono_output = Math.sin(angle);
		if (border == 0) {
		    border = 0.01 ;
		}

		if (mono_output < -border) {
			mono_output = -border ;
		}
		if (mono_output > border) {
			mono_output = border ;
		}

		return mono_output / border ;
	}
	@Override
	public void buttonClick(HashMap<String, String> paramMap, HashMap<String, Z001_Extend_RPNProcesser> codeMap){
		int freq = 44100 ;
		int time_sec = 4 ;
		int sample_bits= 16 ;
		// 44100 samples per second × 4 seconds × 2 bytes = 352800 bytes.
		byte[] buf = new byte[(freq * time_sec) * (sample_bits / 8)];
		//指定パラメータの取得
		int base_pitch=getParamAsInt(paramMap,440,"base_pitch");
		int modu_pitch=getParamAsInt(paramMap,440,"modu_pitch");
		int modu_ratio=getParamAsInt(paramMap,440,"modu_ratio");
		// distortion is a percentage (the slider's 0..100); without it the sine is not clipped.
		int distortion=getParamAsInt(paramMap,0,"distortion");
		int lfo_volume=getParamAsInt(paramMap,440,"lfo_vol");
		int lfo_pitch =getParamAsInt(paramMap,440,"lfo_pitch");
		//distortionの計算
		double thresh =1-distortion/100.0;

		// Stops one frame early, so the last two bytes stay zero.
		for (int i = 0; i < freq * time_sec - 1; i++) {
			//sin波の生成（位相を作る）
			double theta_pitch = (2 * Math.PI / freq) * i;
			//周波数変調
			double modulation=0.02*modu_ratio*Math.sin(theta_pitch*modu_pitch);
			double overtone = base_pitch;
			double sound = sin_dist(thresh,theta_pitch*overtone+modulation);
			//要求ビット数に変換
			short sample = (short) (sound * 30000);
			// High byte first, matching the big-endian flag in the AudioFormat below.
			buf[(i * 2)] = (byte) (sample >> 8);
			buf[(i * 2 + 1)] = (byte) (sample & 0xFF);
		}

		AudioFormat format = new AudioFormat(freq, sample_bits, 1, true,
				true);

		Clip clip;
		try {
			clip = AudioSystem.getClip();
			clip.open(format, buf, 0, buf.length);
			clip.start();
			// drain blocks until the buffered audio has played, so close does not cut it off.
			clip.drain();
			clip.close();
		} catch (LineUnavailableException e) {
			C004_Util_Debug.println("Error. Cannot open the default clip.");			
		}
		
		return ;
	}
}
