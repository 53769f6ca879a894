/*
 * Runs a grep over one file or a directory of files when the button is clicked, and lays out every
 * matching line as a copy of a template sticky note in a new result window. doAction finds the
 * template in a sibling wallpaper titled ふせんインスタンス and reads its settings from the button's tags.
 * It then builds dependency-ordered converters with genConverters and starts a background thread
 * that calls grep2fusen once per file. grep2fusen turns each matching line into a map of
 * placeholders, runs the converters over that map, pastes a copy of the template through the copy
 * stack and fills the placeholders in it. The heights that grep2fusen returns let the caller stack
 * the next file's notes below the previous ones.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;

public class X356______GUI_GrepButton extends X350____AbstractGUI {
	private static final long serialVersionUID = -1L;

	/**
	 * Wraps a Swing button at the widget's position and size; the button calls back into doAction
	 * when clicked.
	 */
	public X356______GUI_GrepButton(String myName, String str, int x, int y, int w, int h, Color col) {
		super(myName, str, x, y, w, h, col);
		kind = GUIKIND_GREPBUTTON;
		innerObj = new InnerJButton(this, str);
		innerObj.setPreferredSize(new Dimension(w, h));
		innerObj.setSize(w, h);
		innerObj.setLocation(x, y);
	}
	
	/**
	 * Builds a fresh widget from the same name, label, geometry and colour, so the copy gets its
	 * own inner JButton and listener.
	 */
	protected X350____AbstractGUI getCopiedInstance(){
		return new X356______GUI_GrepButton(myName, getStr(), x, y, w, h, col);
	}

	/**
	 * The button must sit on a wallpaper. The file mode and the directory mode below are separate
	 * ifs, so if a file tag and a directory tag are both set, two result windows open and two
	 * threads run.
	 */
	void doAction() {
		// 親の wp に対して動作します。
		if (!(parent instanceof X500___WallPaper)) {
			C004_Util_Debug.println("parent is not found.");
			return;
		}

		W901_CopyStack cs = null;

		X210__KindOfPaper fusenInstance = null;
		
		// Only the first wallpaper titled ふせんインスタンス is examined, and only its first child becomes
		// the template. The copy stack is built for that child and later pastes every result note.
		// If that wallpaper has no children, the template stays null and the method returns below.
		for (Iterator<X210__KindOfPaper> it = ((X500___WallPaper) parent).getChildItr(); it.hasNext();) {
			X210__KindOfPaper f = it.next();
			if ((f instanceof X500___WallPaper)) {
				X500___WallPaper wp = (X500___WallPaper) f;
				if (wp.getStr().equals("ふせんインスタンス")) {
					for (Iterator<X210__KindOfPaper> it2 = wp.getChildItr(); it2.hasNext();) {
						fusenInstance = it2.next();
						
						cs = W901_CopyStack.getInstanceForCustom2(panel, fusenInstance);
						break;
					}
					break;
				}
			}
		}
		if (fusenInstance == null) {
			C004_Util_Debug.println("Error: 「ふせんインスタンス」が指定されていません");
			return;
		}

		// タグから値を取得します。見つからなければ null が入ります。

		String strUri = getTaggedStr("入力ファイル");
		String strInputDirName = getTaggedStr("入力ディレクトリ");
		String strInputDirName2 = getTaggedStr("入力ディレクトリ(サブディレクトリも含む)");
		String strFileFilter = getTaggedStr("ファイルフィルタ");
		String strEncoding = getTaggedStr("エンコーディング");
		String regex = getTaggedStr("抽出");

		// Converters from 変換 wallpapers run on each match in grep2fusen; an empty list leaves the
		// placeholder values unchanged.
		ArrayList<U101_StringConverter> converters = genConverters(getTaggedWallPapers("変換"));
		ArrayList<U101_StringConverter> converters_in_file = genConverters(getTaggedWallPapers("プレ抽出"));

		if (strUri != null && regex != null) {

			// The result frame is sized from the template width so each pasted note fits. Its
			// title keeps the searching marker until the worker thread finishes.
			W200_Frame result_frame = W000_FrameControl.createDumbFrame(fusenInstance.w + 70, 600, "検索結果 (検索中)");
			final W100_Panel targPanel = result_frame.getPanel();

			C004_Util_Debug.println(" filename -> " + strUri);

			C004_Util_Debug.println(" regexp -> " + regex);

			final X500___WallPaper wallPaper = new X500___WallPaper("result", 0, 10);

			wallPaper.w = fusenInstance.w + 80;
			targPanel.addDrawer(wallPaper);

			// The anonymous Runnable captures these locals, and all of them must be final or
			// effectively final.
			final W200_Frame resultFrame = result_frame;
			final X210__KindOfPaper fusen = fusenInstance;
			final W901_CopyStack copyStack = cs;
			
			// The grep runs off the Swing event thread. Once it returns, the wallpaper and panel
			// are resized to the height it used. The title is reset even when the file could not
			// be read, because setTitle sits after the catch.
			new Thread(new Runnable() {
				public void run() {
					try {
						int h = grep2fusen(40, 30, strUri,strEncoding, regex, targPanel, wallPaper, copyStack, converters, converters_in_file);
						wallPaper.h = h + 30;
						
						targPanel.setPreferredSize(new Dimension(fusen.w, wallPaper.h + 10));
						targPanel.repaint();
						resultFrame.repaint();
					} catch (IOException e) {
						e.printStackTrace();
					}
					resultFrame.setTitle("検索結果");
				}
			}).start();


		}

		// ディレクトリモードです。
		if ((strInputDirName != null || strInputDirName2 != null) && regex != null) {

			W200_Frame result_frame = W000_FrameControl.createDumbFrame(fusenInstance.w + 70, 600, "検索結果 (検索中)");
			final W100_Panel targPanel = result_frame.getPanel();

			// The including-subdirectories tag wins when both directory tags are set, and only
			// then is the search recursive.
			String strDirName = strInputDirName2!=null?strInputDirName2
					:strInputDirName;
			boolean flgDeep = strInputDirName2!=null;

			C004_Util_Debug.println("route xxx");

			final ArrayList<File> files = C001_Util_Generic.findFilesInDir(strFileFilter, strDirName, flgDeep);

			final X500___WallPaper wallPaper = new X500___WallPaper("result", 0, 10);

			wallPaper.w = fusenInstance.w + 80;
			targPanel.addDrawer(wallPaper);

			final W200_Frame resultFrame = result_frame;
			final X210__KindOfPaper fusen = fusenInstance;
			final W901_CopyStack copyStack = cs;
			
			new Thread(new Runnable() {
				public void run() {
					// h starts at 80 and grows by each file's used height, so each file's notes
					// start at y = 30 + h. For example, the first file starts at 110; if its notes
					// take 120, h becomes 200 and the second file starts at 230. A file that fails
					// to read adds nothing, and the loop goes on with the next file.
					int h = 80;
					for (File file : files) {
						try {
							C004_Util_Debug.println(" filename -> " + file.getAbsolutePath());
							C004_Util_Debug.println(" regexp -> " + regex);
							h = h + grep2fusen(40, 30 + h, file.getAbsolutePath(),strEncoding, regex, targPanel, wallPaper, copyStack, converters, converters_in_file);

							targPanel.setPreferredSize(new Dimension(fusen.w, wallPaper.h + 10 + h));
							targPanel.repaint();
							resultFrame.repaint();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}


					// The wallpaper height is set once, after all files. The panel's preferred
					// size, by contrast, is updated after each file so results appear while the
					// search runs.
					wallPaper.h = h + 30;

					resultFrame.setTitle("検索結果");

				}
			}).start();
			

		}
	}

	/**
	 * Reads converter definitions from the child wallpapers of each given wallpaper. A child
	 * titled matcher needs memos label, in, regex and out; one titled replacement needs label, in,
	 * replaceFrom and replaceTo. Any exception while reading a definition is logged and that
	 * definition is dropped, and other titles are logged and ignored. An empty input list gives an
	 * empty result.
	 */
	static ArrayList<U101_StringConverter> genConverters(List<X500___WallPaper> listWp) {

		// 依存関係も解析したいので、一旦配列に格納します。
		ArrayList<U101_StringConverter> tmpArray = new ArrayList<U101_StringConverter>();

		for (X500___WallPaper wp : listWp) {

			for (Iterator<X210__KindOfPaper> it = wp.getChildItr(); it.hasNext();) {

				X210__KindOfPaper own = it.next();

				if (!(own instanceof X500___WallPaper)) {
					continue;
				}

				X500___WallPaper wallpaper = (X500___WallPaper) own;

				C004_Util_Debug.println("grep", "[debug] 変換定義を検索しています。");
				if (wallpaper.getStr().equals("matcher")) {
					C004_Util_Debug.println("grep", "[debug] matcher found");
					try {
						String label = (C002_Util_Fusen.searchMemo(wallpaper,
								new String[] { "label" })).getStr();
						String in = (C002_Util_Fusen.searchMemo(wallpaper,
								new String[] { "in" })).getStr();
						String regex = (C002_Util_Fusen.searchMemo(wallpaper,
								new String[] { "regex" })).getStr();
						String out = (C002_Util_Fusen.searchMemo(wallpaper,
								new String[] { "out" })).getStr();

						tmpArray.add(new U102__RegexStringConverter(label, in,
								out, regex));
					} catch (Exception e) {
						C004_Util_Debug.println("grep", "[debug] " + e.toString());
						e.printStackTrace();
					}
				} else if (wallpaper.getStr().equals("replacement")) {
					C004_Util_Debug.println("grep", "[debug] matcher found");
					try {
						String label = (C002_Util_Fusen.searchMemo(wallpaper,
								new String[] { "label" })).getStr();
						String in = (C002_Util_Fusen.searchMemo(wallpaper,
								new String[] { "in" })).getStr();
						String replaceFrom = (C002_Util_Fusen.searchMemo(
								wallpaper, new String[] { "replaceFrom" }))
								.getStr();
						String replaceTo = (C002_Util_Fusen.searchMemo(
								wallpaper, new String[] { "replaceTo" }))
								.getStr();

						tmpArray.add(new U103__RegexStringReplacement(label,
								in, replaceFrom, replaceTo));
					} catch (Exception e) {
						C004_Util_Debug.println("grep", "[debug] " + e.toString());
						e.printStackTrace();
					}
				} else {
					C004_Util_Debug.println("grep", "[debug] undefined operation "
							+ wallpaper.getStr());
				}
			}
		}

		// 依存関係に従って並べ替えます。
		ArrayList<U010_CalcDependency> tmpConverters = new ArrayList<U010_CalcDependency>();

		// This addAll compiles only because U101_StringConverter is a U010_CalcDependency. The
		// sorter orders the converters by dependency, and the cast below holds as long as it
		// returns the objects it was given.
		tmpConverters.addAll(tmpArray);
		ArrayList<U101_StringConverter> converters = new ArrayList<U101_StringConverter>();

		for (Iterator<U010_CalcDependency> it = U012_DependencySorter.sort(tmpConverters).iterator(); it
				.hasNext();) {
			U101_StringConverter converter = (U101_StringConverter) it.next();

			converters.add(converter);
		}

		return converters;
	}

	/**
	 * grep して結果をすべて書き出します。
	 */
	static int grep2fusen(int px, int py, String filename, String encoding, String regex, final W100_Panel targPanel,
			final X500___WallPaper wallPaper, W901_CopyStack copyStack, 
			ArrayList<U101_StringConverter> converters,
			ArrayList<U101_StringConverter> converters_in_file
			) throws IOException {
		// A missing file or an unknown encoding name throws IOException to the caller, and a bad
		// pattern throws PatternSyntaxException. Without an encoding tag, the platform default
		// charset is used.
		FileInputStream fis = new FileInputStream(filename);
		Pattern p = Pattern.compile(regex);

		// エンコーディングが指定されていればそれで読み込みます。
		InputStreamReader reader = encoding==null
			?(new InputStreamReader(fis))
			:(new InputStreamReader(fis, encoding));
		
		BufferedReader br = new BufferedReader(reader);

		int inst_count = 0;

		int count = 0;
		int h = 0;

		C004_Util_Debug.println("grep start");

		// 10 行以上のコンテキストをとるときはチューニングが必要です。10 行未満ならここを 10 として大丈夫です。
		int readBufferSize = 100;
		// A ring buffer of the most recent lines. readBufferCur is the slot for the next line and
		// wraps at readBufferSize.
		String[] readBuffer = new String[readBufferSize];
		int readBufferCur = 0;
		int readBufferCount = 0;
	

		while (true) {
			String line = br.readLine();
			if (line == null) {
				break;
			}
			count += 1;

			// ここで line をバッファに一時退避します。
			readBuffer[readBufferCur] = line;
			// Each line is stored before matching, so the current line is part of its own context.
			readBufferCur=(readBufferCur+1) % readBufferSize;
			readBufferCount++;

			Matcher m = p.matcher(line);
			// matches() requires the whole line to match. A pattern meant to find text inside a
			// line must cover the rest of the line, for example with .* on both sides.
			if (m.matches()) {

				// ここでノードを作成します。
				HashMap<String, String> sp = new HashMap<String, String>();
				// Keys are regex patterns that match the literal placeholders ${0}, ${1} and so
				// on. Group 0 is the whole line, and a group that did not take part becomes an
				// empty string.
				for (int i = 0; i <= m.groupCount(); i++) {
					String str = m.group(i);
					if (str == null)
						str = "";
					sp.put("\\$\\{" + i + "\\}", C001_Util_Generic.replaceRegexSpecialChar2Escaped(str));
				}
				// ${line} is the 1-based line number in the file. ${n} is the 0-based index of
				// this match within the file, since inst_count restarts at 0 on each call.
				sp.put("\\$\\{line\\}", "" + count);
				sp.put("\\$\\{file\\}", C001_Util_Generic.replaceRegexSpecialChar2Escaped(filename));
				sp.put("\\$\\{n\\}", "" + inst_count);

				// 直前 10 行をコンテキストとして抜き出します。
				StringBuilder context_sb = new StringBuilder();
				for(int j=-10;j<0;j++){
					context_sb.append(readBuffer[(readBufferCur+readBufferSize+j)%readBufferSize]);
					context_sb.append('\n');
				}
				sp.put("\\$\\{text\\}", C001_Util_Generic.replaceRegexSpecialChar2Escaped(context_sb.toString()));
				
				//コンバーターの処理を実行します。
				for(U101_StringConverter conv : converters)conv.convert(sp);

				HashMap options = new HashMap();

				// The note is pasted at py plus the height used so far in this file. Its
				// placeholders are then replaced with the map's values before it is added to the
				// panel and dropped onto the result wallpaper.
				X210__KindOfPaper inst = copyStack.paste(options, px, py
						+ h);
				C002_Util_Fusen.replaceStringInFusen(inst, sp);

				copyStack.addToPanel(options, targPanel, inst);
				inst_count++;

				if (wallPaper != null) {
					wallPaper.objDroped(inst);
				}

				// Each note advances the layout by its own height plus a 5-pixel gap, and the sum
				// is what the method returns.
				h += inst.h + 5;
			}

			// 2000 件を超えたら打ち切ります。
			if (inst_count > 2000) {
				// The check follows the increment, so reading stops right after the 2001st note.
				break;
			}

		}

		targPanel.repaint();
		br.close();

		// The returned height counts only this file's notes; px and py are not included.
		return h;
	}

	// ActionListener インターフェースを実装
	class InnerJButton extends JButton implements ActionListener {
		private static final long serialVersionUID = -1L;

		X356______GUI_GrepButton wrapper;

		InnerJButton(X356______GUI_GrepButton wrapper, String label) {
			super(label);
			this.wrapper = wrapper;

			// このボタンに ActionListener を追加する。
			// つまりこのボタンがクリックされると
			// actionPerformed がコールされる。
			this.addActionListener(this);
		}

		/**
		 * Runs on the Swing event thread. The file reading happens on worker threads, but the
		 * directory listing in doAction still runs here.
		 */
		public void actionPerformed(ActionEvent e) {
			wrapper.doAction();

		}
	}
}
