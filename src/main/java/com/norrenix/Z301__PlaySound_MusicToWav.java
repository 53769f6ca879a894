/*
 * Renders a small text-based music language into 16-bit big-endian stereo PCM and saves it as a
 * WAV file; a GUI button path instead renders one formula as mono. main reads a script line by
 * line and passes each line to parseAndAdd, which tokenizes it and runs it as a postfix language:
 * plain tokens are pushed on a shared string stack, and keywords pop their arguments from it. Note
 * tokens call production, which synthesizes a tone and adds it into a scratch channel buffer at
 * the current time; flush-channel mixes that buffer into the output buffer. Parser state (time,
 * tempo, current parameters, stacked voices, macros, pitch table) lives in the object and persists
 * across lines. After writing, main rewrites the RIFF and data chunk sizes in the file header.
 */
package com.norrenix;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Z301__PlaySound_MusicToWav implements Z100_Extend_ButtonClick {
	
	// 出るはずの音階周波数
	double	pitches[];

	// 文字列から出るはずの音情報への変換テーブル
	HashMap<String, Double> name2pitches;

	/**
	 * Operand stack for keyword arguments; the last value pushed is the first one popped. Anything
	 * left over is printed and drained at the end of each parseAndAdd call.
	 */
	Stack<String> stack;

	/**
	 * Hard-clips a sine to ±dist and divides by dist, so the result spans -1..1 and a smaller dist
	 * gives a squarer wave; e.g. dist 0.5 with sin 0.8 yields 0.5/0.5 = 1. A dist of 0 is replaced
	 * by 0.01 to avoid dividing by zero.
	 */
	public static double sin_dist(double dist, double d) {
		double res = Math.sin(d);
		if ( dist==0 ) {dist=0.01;}
		if ( res < -dist ) {res=-dist;}
		if ( res >  dist ) {res= dist;}
		return res/dist;
	}

	/**
	 * Read by parseAndAdd for set-stereo-delay and sound timing; production uses its own local
	 * 44100 instead.
	 */
	int			samplingRate = 44100;
	int			length = 40;
	// 5度（2/3 比）の積み重ねとオクターブ補正で音程比を求める
	double genPitch(int g_count, int oct) {
		// Returns (2/3)^g_count * 2^oct; e.g. g_count 1, oct 1 gives 4/3, and g_count -1, oct 0
		// gives 3/2. The result is a ratio that parseAndAdd later multiplies by base_pitch.
		return (Math.pow(2.0/3.0, g_count)
			* Math.pow(2,oct));
	}

	/**
	 * For a gui:button, which needs a no-argument constructor: 44100 Hz, 40 s.
	 */
	public Z301__PlaySound_MusicToWav() {
		this(44100, 40);
	}

	public Z301__PlaySound_MusicToWav(int samplingRate, int length) {
		this.samplingRate = samplingRate;
		this.length       = length;
		// The table is relative to "d", which has ratio 1, and enharmonic pairs such as d+ and e-
		// share one value. With base_pitch 660, "d" sounds at 660 Hz and "a" (ratio 1.5) at 990
		// Hz.
		name2pitches= new HashMap<String, Double>();
		name2pitches.put("a-" ,genPitch(6,2+2));
		name2pitches.put("e-" ,genPitch(5,1+2));
		name2pitches.put("d+" ,genPitch(5,1+2));
		name2pitches.put("b-" ,genPitch(4,1+2));
		name2pitches.put("a+" ,genPitch(4,1+2));
		name2pitches.put("f"  ,genPitch(3,0+2));
		name2pitches.put("e+" ,genPitch(3,0+2));
		name2pitches.put("c"  ,genPitch(2,0+1));
		name2pitches.put("b+" ,genPitch(2,1+1));
		name2pitches.put("g"  ,genPitch(1,1  ));
		name2pitches.put("d"  ,genPitch(0,0  ));
		name2pitches.put("a"  ,genPitch(-1,0));
		name2pitches.put("e"  ,genPitch(-2,-1));
		name2pitches.put("b"  ,genPitch(-3,-1));
		name2pitches.put("f+" ,genPitch(-4,-1-1));
		name2pitches.put("g-" ,genPitch(-4,-1-1));
		name2pitches.put("c+" ,genPitch(-5,-1-1));
		name2pitches.put("d-" ,genPitch(-5,-1-1));
		name2pitches.put("g+" ,genPitch(-6,-1-2));
		stack=new Stack<String>();
	}

	// 指定した音を基準に音階の音程比を組み直す
	void tune_scale(String c) {
		// Semitone index of each name above c, with sharps and flats mapped to the same index; e+
		// and b+ are absent, so tune_scale leaves their ratios unchanged.
		HashMap<String,Integer> diff0 = new HashMap<String,Integer>();
		diff0.put("c" ,  0);
		diff0.put("c+",  1);
		diff0.put("d-",  1);
		diff0.put("d" ,  2);
		diff0.put("d+",  3);
		diff0.put("e-",  3);
		diff0.put("e" ,  4);
		diff0.put("f" ,  5);
		diff0.put("f+",  6);
		diff0.put("g-",  6);
		diff0.put("g" ,  7);
		diff0.put("g+",  8);
		diff0.put("a-",  8);
		diff0.put("a" ,  9);
		diff0.put("a+", 10);
		diff0.put("b-", 10);
		diff0.put("b" , 11);

		// Ratio for each semitone index, built with the same fifth-stacking as the constructor;
		// index 2 (d) is 1.
		HashMap<String,Double> table = new HashMap<String,Double>();
		table.put("8" ,genPitch(6,2+2));
		table.put("3" ,genPitch(5,1+2));
		table.put("10",genPitch(4,1+2));
		table.put("5" ,genPitch(3,0+2));
		table.put("0" ,genPitch(2,0+1));
		table.put("7" ,genPitch(1,1  ));
		table.put("2" ,genPitch(0,0  ));
		table.put("9" ,genPitch(-1,0));
		table.put("4" ,genPitch(-2,-1));
		table.put("11",genPitch(-3,-1));
		table.put("6" ,genPitch(-4,-1-1));
		table.put("1" ,genPitch(-5,-1-1));
		
		// If c is not a key of diff0, unboxing the null throws NullPointerException, which
		// parseAndAdd catches and reports for that token.
		int diff = diff0.get(c);
		for ( String k : diff0.keySet() ) {
			// Shifts each name by the tonic's index modulo 12; e.g. with tune-scale d (diff 2), e
			// at index 4 takes the ratio stored under "6".
			int p = (diff0.get(k)+diff)%12;
			double r = table.get(""+p);
			name2pitches.put(k,r);
		}
		// Folds every retuned ratio into the octave from c's ratio up to twice it; e.g. 0.3 with c
		// at 1.2 doubles to 0.6, then to 1.2, and stops.
		double c_pitch = name2pitches.get("c");
		for ( String k : diff0.keySet() ) {
			if ( k.equals("c") ) {continue;}
			double r = name2pitches.get(k);
			while ( r < c_pitch) {r = r*2;}
			while ( r > c_pitch*2) {r = r/2;}
			name2pitches.put(k,r);
		}
	}

	static double square(double x) {return x*x;}
	
	/**
	 * Per-voice synthesis settings; parseAndAdd changes current_param in place and stores copies
	 * in production_param_stack as extra voices.
	 */
	static class production_params {
		/**
		 * Evaluated once per sample when set; null selects the built-in clipped sine with phase
		 * modulation.
		 */
		Z001_Extend_RPNProcesser wave_fomula=null;
		double     stereo_vol_ratio[]={1,1};
		/**
		 * Per-channel delay in samples; set-stereo-delay converts from seconds by multiplying with
		 * samplingRate.
		 */
		int        stereo_delay_ratio[]={0,0};
		/**
		 * Note value as a fraction of a whole note: 0.25 is a quarter, and "N note" sets 1/N.
		 */
		double     note_length=0.25;
		/**
		 * Fraction of each note slot that actually sounds; 0.9 leaves the last 10% of the slot
		 * silent.
		 */
		double     note_length2=0.9;
		int        octave     =0;
		double     volume     =1;
		double     master_volume=1;
		boolean    flag_envelope_delay=false; 
		boolean    flag_envelope_cres=false; 
		/**
		 * Rate constant for both envelopes, in units per second.
		 */
		double     delay_ratio=10;
	}

	/**
	 * Copies the arrays element by element, so a stored voice keeps its settings when
	 * current_param changes later; the formula object itself is shared by reference.
	 */
	static production_params copy(production_params org) {
		production_params dst = new production_params();
		dst.wave_fomula       = org.wave_fomula;
		dst.stereo_vol_ratio[0]= org.stereo_vol_ratio[0];
		dst.stereo_vol_ratio[1]= org.stereo_vol_ratio[1];
		dst.stereo_delay_ratio[0]= org.stereo_delay_ratio[0];
		dst.stereo_delay_ratio[1]= org.stereo_delay_ratio[1];
		dst.note_length   = org.note_length;
		dst.note_length2  = org.note_length2;
		dst.octave        = org.octave;
		dst.volume        = org.volume;
		dst.master_volume = org.master_volume;
		dst.flag_envelope_delay = org.flag_envelope_delay;
		dst.flag_envelope_cres  = org.flag_envelope_cres;
		dst.delay_ratio   = org.delay_ratio;
		return dst;
	}

	/**
	 * Beats per minute; one note slot lasts note_length*60/(tempo/4) seconds, e.g. tempo 100 and a
	 * quarter note give 0.25*2.4 = 0.6 s.
	 */
	int    tempo = 100;

	/**
	 * Current write position in seconds; notes and rests advance it, "," steps it back one slot,
	 * and rewind resets it to 0.
	 */
	double time = 0;

	// 音を一つ出す
	int counter_for_debug=0;
	
	/**
	 * Frequency in Hz that a table ratio of 1 maps to.
	 */
	double base_pitch=660;
	
	/**
	 * Synthesizes a tone of length seconds starting at time seconds and adds it into dst as
	 * interleaved stereo frames of 4 bytes. Each sample is generated, shaped by any enabled
	 * envelope and a final fade, and scaled by both volumes. For each channel it is then scaled,
	 * delayed and summed with the sample already there.
	 */
	void production(production_params params, byte[] dst, double time, double pitch, double length) {
		int i,j;

		// Fixed at 44100 here, independent of the samplingRate field.
		int samplingRate=44100;
		double vibrato_depth;
	
		vibrato_depth =  0.4;

		double v_hz=1100;
		int offset;
		offset = (int) (time*samplingRate);
		int length2;
		length2 = (int) (samplingRate*(length));
		System.out.println("   offset:"+offset);
		System.out.println("   window:"+length2);
		System.out.println("   freq:"+pitch);
		try {
			// Registers for the formula: V[0] is the phase in radians of a 1 Hz cycle, V[1] the
			// note frequency, and V[2], V[3], V[4] sines at 2.2 Hz, 0.5 Hz and 10 Hz.
			double V[] = new double[10];
			V[1]=pitch;
			for (i=0;i<length2;i++) {
				double d2 = 2*Math.PI/samplingRate*i;
				double r;
				V[2] = Math.sin(4.40*Math.PI/samplingRate*i);
				V[3] = Math.sin(Math.PI/samplingRate*i);
				V[4] = Math.sin(10*2*Math.PI/samplingRate*i);
				if ( params.wave_fomula != null ) {
					V[0] = d2;
					r = params.wave_fomula.calc(V);
				} else {
					double ratio = 0.02;
					// Default voice: a sine at pitch with 1100 Hz phase modulation of depth
					// 0.02*0.4 = 0.008 radians, clipped at 0.5 and rescaled to ±1.
					r = sin_dist(0.5, d2*pitch+(ratio*vibrato_depth)*Math.sin(d2*v_hz));
				}
				if ( params.flag_envelope_delay ) {
					// Envelope x*e^-x with x = t*A, which peaks at 1/e when t = 1/A, e.g. after
					// 0.1 s for the default A of 10.
					double A = params.delay_ratio;
					r *= ((double)i)/samplingRate*A*Math.exp(
							-((double)i)/samplingRate*A);
				}
				if ( params.flag_envelope_cres ) {
					// Quadratic swell (t*A)^2, capped at 1, so full level is reached after 1/A
					// seconds.
					double A = square(((double)i)/samplingRate*params.delay_ratio);
					if ( A > 1) {A=1;}
					r *= A;
				}
				// Linear fade over the last 441 samples, which is 10 ms at 44100 Hz, so the tone
				// ends at zero.
				int halftime = 441;
				if ( (length2-i) < halftime) {
					r *= (length2-i)/((double)halftime);
				}
				r = r*(params.volume*params.master_volume);

				for (j=0;j<2;j++) {
					double r2 = r;
					r2 *= params.stereo_vol_ratio[j];

					// Scales by 1000, so a full-scale ±1 becomes ±1000; both the cast and the
					// short addition keep only the low 16 bits, so overflow wraps rather than
					// clamps.
					short d = (short)(1000*r2);
					// Shifts this channel's write position later by its delay in frames.
					int new_offset = offset+params.stereo_delay_ratio[j];
					// 既存の 16bit ビッグエンディアンのサンプルに加算する
					try {
						// Byte index is frame*4 + channel*2; the high byte keeps its sign and the
						// low byte is masked to unsigned before adding. Writes past the end of the
						// buffer are dropped by the empty catch.
						d += (((int)dst[new_offset*4+i*4+j*2])<<8) + (((int)(dst[new_offset*4+i*4+j*2+1]))&0xff);
						dst[new_offset*4+i*4+j*2  ] = (byte) (d>>8);
						dst[new_offset*4+i*4+j*2+1] = (byte) (d&0xFF);
					} catch (java.lang.ArrayIndexOutOfBoundsException e) {
					}
				}
			}
		} catch (Exception e) {
			// Any other failure, such as an exception thrown by the formula, prints a trace and
			// ends the whole process.
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Adds src into dst as 16-bit big-endian samples, keeping only the low 16 bits of each sum;
	 * src must be at least as long as dst.
	 */
	void add_data(byte dst[],byte src[]) {
		for ( int i = 0; i < dst.length/2 ; i++  ) {
			int d = (((int)dst[i*2  ])<<8)+(((int)dst[i*2+1])&0xff)+
			  	    (((int)src[i*2  ])<<8)+(((int)src[i*2+1])&0xff);
			dst[i*2  ] = (byte)(d>>8);
			dst[i*2+1] = (byte)(d&0xff);
		}
	}

	/**
	 * Adds src, scaled by ratio and delayed by offset frames, into dst on both channels: frame i
	 * of dst receives frame i-offset of src, and frames before offset are left untouched. Only the
	 * src part is multiplied by ratio.
	 */
	void add_data_with_offset(byte dst[],byte src[],int offset,double ratio) {
		for ( int ch = 0;ch < 2;ch++ ) {
			for ( int i = offset; i < dst.length/4; i++ ) {
				int d = (int)((((int)dst[i*4+ch*2  ])<<8)+(((int)dst[i*4+ch*2+1])&0xff)+
				  	        ((((int)src[i*4+ch*2-offset*4]  )<<8)+(((int)src[i*4+ch*2+1-offset*4 ])&0xff))*ratio);
				dst[i*4+ch*2  ] = (byte)(d>>8);
				dst[i*4+ch*2+1] = (byte)(d&0xff);
			}
		}
	}

	void clear_data(byte dst[]) {
		for ( int i = 0; i < dst.length; i++  ) {
			dst[i] = 0;
		}
	}

	boolean isSpace(char c) {
		return c == ' ' || c == '\n'|| c == '\t' || c == '\r';
	}

	// 空白文字区切りでのトークナイズ（ダブルクォートで囲んだ部分は一つのトークン）
	ArrayList<String> tokenize(String c) {
		ArrayList<String> r = new ArrayList<String>();
		for ( int i = 0; i < c.length(); i++) {
			if ( isSpace(c.charAt(i)) ) { continue; }
			if ( c.charAt(i) == '"' ) {
				StringBuilder buf=new StringBuilder();
				// Skips the opening quote; the loop stops on the closing quote, which the for
				// loop's i++ then steps over. An unterminated quote takes the rest of the line,
				// and "" yields an empty token.
				i++;
				while ( i < c.length() && c.charAt(i) != '"'  ) {
					buf.append(c.charAt(i));
					i++;
				}
				r.add(buf.toString());
				continue;
			}
			StringBuilder buf = new StringBuilder();
			// An unquoted token runs to the next whitespace, so a quote inside a word stays part
			// of it.
			while ( i < c.length() && (!isSpace(c.charAt(i))) ) {
				buf.append(c.charAt(i));
				i++;
			}
			r.add(buf.toString());
		}
		return r;
	}

	/**
	 * Name-to-text substitutions; names match any substring, not only whole tokens.
	 */
	HashMap<String, String> macro = new HashMap<String, String>();

	String expandMacro(String c) {
		String orig = c;
		// Each name is replaced everywhere in a single pass, in the map's iteration order; text
		// inserted by one name is not rescanned for names that were already processed.
		for ( String macro_key : macro.keySet() ) {
			c = c.replace(macro_key, macro.get(macro_key));
		}
		if ( !orig.equals(c) ) {
			System.out.println("\nexpand: " +c);
		}
		return c;
	}
	
	// このセットにたまってるパラメータはプロダクション毎に連続的に処理される。
	production_params   current_param = new production_params();

	// プロダクションごとのスタック。
	ArrayList<production_params> production_param_stack = new ArrayList<production_params>();

	// 一連の文字列を解析して、 dst に 音の衝突を加える。
	void parseAndAdd(byte dst[],byte tmp[],String c) {
		// Previous note value, used only by "tied"; it restarts at 0 on each call, so a tie cannot
		// reach across lines.
		double last_note = 0;
		// A token is a keyword that pops its arguments, a note name, or an operand to push. A
		// token that throws is reported and skipped, and the later tokens still run.
		for ( String op : tokenize(c) ) {
			try {
			if ( op.equals("tempo") ) {
				// Arguments precede their keyword, so the script is postfix, e.g. "120 tempo".
				this.tempo = Integer.parseInt(stack.pop());
				continue;
			}
			if ( op.equals("envelope") ) {
				// "flat" clears both envelopes; "delay" and "cres" each set only their own flag,
				// so both can be active together, and any other type is popped with no effect.
				String envType = stack.pop();
				if ( envType.equals("flat") ) {
					current_param.flag_envelope_delay=false;
					current_param.flag_envelope_cres=false;
				} else if ( envType.equals("delay") ) {
					current_param.flag_envelope_delay=true;
				} else if ( envType.equals("cres") ) {
					current_param.flag_envelope_cres=true;
				}
				continue ;
			}
			if ( op.equals("delay_ratio") ) {
				current_param.delay_ratio = Double.parseDouble(stack.pop());
				continue;
			}
			if ( op.equals("rewind") ) {
				// Moves back to the start so another part can be written over the same time span;
				// the octave resets, but tempo, volume and the other settings carry over.
				this.time = 0;
				current_param.octave=0;
				continue;
			}
			if ( op.equals(">") ) {
				// ">" lowers the pitch one octave and "<" raises it one, since the frequency is
				// multiplied by 2^octave.
				current_param.octave--;
				continue;
			}
			if ( op.equals("<") ) {
				current_param.octave++;
				continue;
			}
			if ( op.equals("vol") || op.equals("volume") ) {
				current_param.volume = Double.parseDouble(stack.pop());
				continue;
			}
			if ( op.equals("master-volume") ) {
				current_param.master_volume = Double.parseDouble(stack.pop());
				continue;
			}
			if ( op.equals("tune-scale") ) {
				this.tune_scale(stack.pop());
				continue;
			}
			if ( op.equals("note_ratio") ) {
				current_param.note_length2 = Double.parseDouble(stack.pop());
				continue;
			}
			if ( op.equals("tied") ) {
				// Adds the previous note value to the current one; e.g. "4 note 8 note tied" gives
				// 0.125+0.25 = 0.375, and last_note then holds 0.125.
				double d= current_param.note_length;
				current_param.note_length+=last_note;
				last_note = d;
				continue;
			}
			if ( op.equals("note") ) {
				last_note = current_param.note_length;
				current_param.note_length = 1.0/Double.parseDouble(stack.pop());
				continue;
			}
			if ( op.equals("r") ) {
				// A rest only advances time by one slot.
				this.time += current_param.note_length*(60/((double)this.tempo/4.0));
				continue;
			}
			if ( op.equals("set-stereo-vol") ) {
				// The right value is popped first, so the script order is "left right
				// set-stereo-vol".
				current_param.stereo_vol_ratio[1] = Double.parseDouble(stack.pop());
				current_param.stereo_vol_ratio[0] = Double.parseDouble(stack.pop());
				continue;
			}
			if ( op.equals("set-stereo-delay") ) {
				// Delays are given in seconds and stored as whole samples, with the same
				// left-then-right argument order.
				current_param.stereo_delay_ratio[1] = (int)(Double.parseDouble(stack.pop())*samplingRate);
				current_param.stereo_delay_ratio[0] = (int)(Double.parseDouble(stack.pop())*samplingRate);
				continue;
			}

			// Each snapshot becomes an extra voice that is rendered once more for every later
			// note, at the same time and pitch.
			if ( op.equals("push-stack-sound-set") ) {

				// コピーを生成してスタックに入れる。
				production_param_stack.add(copy(current_param));
				continue;
			}
			if ( op.equals("clear-stack-sound-set") ) {
				// Removes all extra voices; current_param is unchanged.
				production_param_stack = new ArrayList<production_params>();
				continue;
			}
			if ( op.equals("set-base-pitch") ) {
				base_pitch = Double.parseDouble(stack.pop());
				continue;
			}
			if ( op.equals("set-wave-fomula") ) {
				String fomula = stack.pop();
				// Macros are expanded and the result is tokenized like a script line before the
				// formula object is built; if building it fails, the process ends.
				fomula = expandMacro(fomula);
				try {
					current_param.wave_fomula = new Z001_Extend_RPNProcesser(tokenize(fomula));
				} catch (Exception e) {
					System.err.println("broken input for set-wave-fomula.");
					System.err.println(fomula);
					System.err.println();
					e.printStackTrace();
					System.exit(1);
				}
				continue;
			}
			if ( op.equals("clear-wave-fomula") ) {
				current_param.wave_fomula = null;
				continue;
			}
			if ( op.equals("def") ) {
				String value = stack.pop();
				String name  = stack.pop();
				// The script order is "name value def"; the value is expanded when defined, so
				// later changes to macros it uses do not affect it.
				macro.put(name,expandMacro(value));
				continue;
			}
			if ( op.equals("undef") ) {
				String name  = stack.pop();
				macro.remove(name);
				continue;
			}
			if ( op.equals("sound") ) {
				// Arguments are pushed as "peak_time strength dist step sound". For each delay i
				// from start to max in steps of step samples, a copy of tmp delayed by i samples
				// is added into d with weight
				// strength/m*exp(-(i-peak)^2/(2*(dist*samplingRate)^2)). d is then added back onto
				// tmp.
				int    step     = Integer.parseInt(stack.pop());
				double dist     = Double.parseDouble(stack.pop());
				double strength = Double.parseDouble(stack.pop());
				double peak_time = Double.parseDouble(stack.pop());
				byte d[]=new byte[tmp.length];
				// Gaussian normalisation sqrt(2*pi*dist^2); the window runs from peak_time-2*dist
				// to peak_time+2*dist seconds, and the weights spread by dist seconds.
				double m = Math.sqrt(2*Math.PI*dist*dist);
				// E.g. peak_time 0.1 and dist 0.01 give start 4410-882 = 3528 and max 4410+882 =
				// 5292 samples.
				int start = (int)(-dist*2*samplingRate+peak_time*samplingRate);
				if ( start < 0 ) { start=0; };
				int max = (int)(dist*2*samplingRate+peak_time*samplingRate);
				int peak_time2 = (int) (peak_time*samplingRate);
				System.out.println("sound calc start");
				System.out.println("start .. "+start+"    end .."+max);
				// Each delay costs one pass over the whole buffer, so a larger step visits fewer
				// delays.
				for ( int i = start; i <= max; i+=step ) {
					add_data_with_offset(d, tmp,i, strength/m*Math.exp(-(1.0*(i-peak_time2)*(i-peak_time2))/(2*dist*dist*samplingRate*samplingRate)));
				}
				System.out.println("sound calc end");
				// Adding d back keeps the original signal alongside the weighted delayed copies.
				add_data(tmp,d);
				continue;
			}
			if ( op.equals("drop-channel") ) {
				// Discards the channel without mixing it into the output.
				clear_data(tmp);
				continue;
			}
			if ( op.equals("flush-channel") ) {
				// Notes reach the output buffer only through this mix, so a script without
				// flush-channel produces silence.
				add_data(dst,tmp);
				clear_data(tmp);
				continue;
			}
			if ( op.equals(",") ) {
				// Steps back one slot, so the next note starts at the same time as the previous
				// one.
				this.time -= current_param.note_length*(60/((double)this.tempo/4.0));
				continue;
			}

			boolean done=false;
			boolean chord=false;
			boolean majchord=false;
			boolean minchord=false;
			boolean seventh=false;
			// Chord suffixes are stripped before the name lookup, in this order: "-maj" and "-m7"
			// are removed before "-m" is tested, so "a-m7" becomes "a" with the minor and seventh
			// flags set.
			if ( op.indexOf("-maj") != -1 ) {
				op = op.replace("-maj","");
				chord=true;
				majchord=true;
			}
			if ( op.indexOf("-m7") != -1 ) {
				op = op.replace("-m7","");
				chord=true;
				minchord=true;
				seventh=true;
			}
			if ( op.indexOf("-m") != -1 ) {
				op = op.replace("-m","");
				chord=true;
				minchord=true;
			}
			// Looks for an exact match between the stripped token and a table name.
			for ( String k : name2pitches.keySet() ) {
				if ( op.equals(k) ) {
					done=true;
					System.out.println("production "+(++counter_for_debug)+"  "+k);

					double pitch = name2pitches.get(k);
					
					// The sounding length is the slot times note_length2, while time advances
					// below by the full slot.
					double length = current_param.note_length*(60/((double)this.tempo/4.0))*current_param.note_length2;
					// Frequency is ratio × base_pitch × 2^octave; e.g. "a" at octave 1 with base
					// 660 gives 1.5*660*2 = 1980 Hz.
					production(current_param,tmp,
							     this.time,pitch*base_pitch * Math.pow(2, current_param.octave)
							     ,length);

					// Each stored voice renders with its own saved settings, but its octave comes
					// from current_param.
					for ( production_params params2 : production_param_stack ) {
						production(params2,tmp,this.time,pitch*base_pitch * Math.pow(2, current_param.octave)
							     ,length);
					}
					// Chord tones are rendered with current_param only, at just-intonation ratios
					// above the same root.
					if ( chord ) {
						if ( majchord ) {
							// Just-intonation chord tones: 1.25 is a major third, 1.2 a minor
							// third, 1.5 a fifth and 1.8 a minor seventh above the root.
							production(current_param,tmp,
								     this.time,1.25*pitch*base_pitch * Math.pow(2, current_param.octave)
								     ,length);
							production(current_param,tmp,
								     this.time,1.5*pitch*base_pitch * Math.pow(2, current_param.octave)
								     ,length);
						}
						if ( minchord ) {
							production(current_param,tmp,
								     this.time,1.2*pitch*base_pitch * Math.pow(2, current_param.octave)
								     ,length);
							production(current_param,tmp,
								     this.time,1.5*pitch*base_pitch * Math.pow(2, current_param.octave)
								     ,length);
						}
					// Sits inside the chord block, so it runs when "-m7" set both the chord and
					// seventh flags.
					if ( seventh ) {
							production(current_param,tmp,
								     this.time,1.8*pitch*base_pitch * Math.pow(2, current_param.octave)
								     ,length);
						}
					}

					// Moves time on by one slot after the note and its chord tones.
					this.time += current_param.note_length*(60/((double)this.tempo/4.0));
					break;
				}
			}
			if (done) { continue;}
			
			// どこにも当てはまらない場合はスタックにプッシュする。
			if ( op.charAt(0) == '\'' ) {
				System.out.println("push "+op);
				stack.push(op.substring(1));
			} else {
				stack.push(op);
			}
			} catch (Exception e) {
				System.out.println("Token is:"+op);
				e.printStackTrace();
			}
		}
		// Leftover operands are printed and discarded, so arguments never carry over to the next
		// line.
		if ( !stack.isEmpty() ) {
			System.out.println("warnning: left operators in stack;");
			while (!stack.isEmpty()) {System.out.print(" "+stack.pop());}
			System.out.println();
		}
	}
	
	/**
	 * Takes a script path and an optional output file (default test.wav). A first argument of "--"
	 * skips rendering and only patches the header of the existing output file.
	 */
	public static void main(String args[]) throws IOException {

		String outfile="test.wav";
		try {outfile = args[1];} catch (Exception e) {}
		if ( !args[0].equals("--") ) {
	
			int samplingRate=44100;
		
			// Sets the output length in seconds; notes that would extend past it are cut off by
			// production's bounds handling.
			int length = 140; 	// 秒
	
			int bit = 16;
	
			//      サンプリング周波数 * 時間 [s] * サンプル当たりのバイト数 * 2 (ステレオのためデータ数が倍)
			byte []tmp  = new byte[samplingRate*length*(bit/8)*2];
			// Scratch channel that notes are written into; flush-channel mixes it into tmp, which
			// becomes the output.
			byte []tmp2 = new byte[samplingRate*length*(bit/8)*2];
		
			Z301__PlaySound_MusicToWav self = new Z301__PlaySound_MusicToWav(samplingRate,length);
	
			BufferedReader reader = new BufferedReader(new FileReader(new File(args[0])));
			
			while (true) {
				String one = reader.readLine();
				if ( one == null ) { break; }
				// Lines beginning with "--" are comments.
				if ( one.startsWith("--") ) { continue; }
				// Every line uses the same parser object, so tempo, time, macros and voices carry
				// over between lines.
				self.parseAndAdd(tmp,tmp2,one);
			}
			reader.close();
	
			// ステレオ（2チャンネル）で出力する。
			AudioFormat audioFormat = new AudioFormat(samplingRate, bit, 2,true,true);
	
			// The length is counted in frames.
			AudioInputStream audioInputStream = new AudioInputStream(new ByteArrayInputStream(tmp), audioFormat, tmp.length / audioFormat.getFrameSize());
	
			// Signed big-endian stereo matches the byte layout that production writes.
			try {
			  AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, new File(outfile));
			} catch (IOException e) {
			  e.printStackTrace();
			  // nothing was written, so there is no header to fix
			  return;
			}
		}
		

		// The header patch assumes the canonical 44-byte WAV header, with the RIFF size at byte 4
		// and the data size at byte 40.
		final long length = new File(outfile).length(); //ファイルの長さをバイト単位で取得する

		//RIFFチャンクのサイズを書き込む
		long riffChunkSize = length-8;

		//dataチャンクのサイズを書き込む (after the 44-byte header)
		long dataChunkSize = length-44;
		final int RIFF_SIZE_OFFSET = 4;
		final int DATA_SIZE_OFFSET = 40;

		final RandomAccessFile out = new RandomAccessFile(outfile,"rw");
		out.seek(RIFF_SIZE_OFFSET);
		// Writes the low four bytes least significant first, as RIFF requires; e.g. a
		// 1,000,044-byte file gets 1,000,036 at offset 4 and 1,000,000 at offset 40.
		for(int i = 0; i < 4; i++){
		   out.writeByte((byte)(riffChunkSize >> i*8));
		}
		out.seek(DATA_SIZE_OFFSET);
		  for(int i = 0; i < 4; i++){
		    out.writeByte((byte)(dataChunkSize >> i*8));
		  }
		out.close();

		
	}

	/**
	 * GUI path: renders 40 s of the formula stored under "value" as mono 16-bit big-endian at
	 * amplitude 30000 and writes test.wav. It uses no script, envelopes or stereo, and a formula
	 * must be present under that key.
	 */
	@Override
	public void buttonClick(HashMap<String, String> id2str,
			HashMap<String, Z001_Extend_RPNProcesser> id2fomula) {
		int samplingRate=44100;
		
		int length = 40; // 秒

		int bit = 16;

		//サンプリング周波数 * 時間 [s] * サンプル当たりのバイト数（モノラル）
		byte []tmp  = new byte[samplingRate*length*(bit/8)];

		Z001_Extend_RPNProcesser p = id2fomula.get("value");
		double V[]=new double[10];
		// Stops one sample short, so the last sample of the buffer stays zero; V[0] is the phase
		// of a 1 Hz cycle, and the other registers stay 0.
		for ( int i = 0; i < samplingRate*length-1; i++ ) {
			V[0] = 2*Math.PI/samplingRate*i; 
			double r = p.calc(V);
			// For formula output within ±1, the factor 30000 stays below the 32767 limit of a
			// short.
			short d2 = (short)(30000*r);
			tmp[2*i] = (byte)(d2>>8);
			tmp[2*i+1] = (byte)(d2&0xff);
		}
		
		// モノラル（1チャンネル）で出力する。
		AudioFormat audioFormat = new AudioFormat(samplingRate, bit, 1,true,true);

		// The length is counted in frames.
		AudioInputStream audioInputStream = new AudioInputStream(new ByteArrayInputStream(tmp), audioFormat, tmp.length / audioFormat.getFrameSize());

		try {
		  AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, new File("test.wav"));
		} catch (IOException e) {
		  e.printStackTrace();
		}
		
	}
}
