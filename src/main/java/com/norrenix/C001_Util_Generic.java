/*
 * Stateless text, file and process helpers used by the rest of the package. It handles escaping
 * for CSV cells, PostScript strings and regexes; splits CSV lines; detects the OS from os.name;
 * lists files recursively; parses ${name} labels and hex colours; and runs a child process to
 * completion. The only shared state is the compiled regex patterns and one static date formatter.
 */
package com.norrenix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class C001_Util_Generic {
	/**
	 * この関数は、ふせんの内容などcsvのセルの中に文字列リテラルとして書き込む場合のescapeです。
	 * \→\\
	 * ¥→\\
	 * "→""
	 * \n→\\n
	 */
	public static String str2escape(String str){
		// Backslashes are doubled first so the backslash later inserted for a newline is not
		// doubled again; "a\nb" (a real newline) becomes the six characters a\\nb, and a yen sign
		// also becomes two backslashes.
		return str
				.replaceAll("\\\\","\\\\\\\\")
				.replaceAll("¥","\\\\\\\\")
				.replaceAll("\"","\"\"")
				.replaceAll("\n","\\\\n")
				;
	}

	/**
	 * This undoes str2escape's backslash and newline steps: a backslash followed by any char
	 * yields that char, except that "\n" yields a newline. A lone trailing backslash is kept.
	 * Doubled quotes are not undone here; splitcsv does that.
	 */
	public static String escape2str(String str){
		StringBuilder sb= new StringBuilder();
		for(int i=0; i<str.length(); i++){
			char ch=str.charAt(i);
			if(ch == '\\'){
				if(i+1<str.length()){
					ch=str.charAt(i + 1);
					if(ch=='n'){
						ch = '\n';
					}
					sb.append(ch);
					i++;
				}else{
					sb.append(ch);
				}
			}else{
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * 0x5c (\)コードを含む文字がSJISなどでは存在する
	 * その場合escape処理しなければならない
	 */
	static boolean is0x5c(char c){
		// getBytes uses the platform default charset, so the result depends on it; under a
		// double-byte charset a character whose second byte is 0x5c also counts.
		byte[] bs = (""+c).getBytes();
		if(bs.length==2 && bs[1]==(byte)0x5c){
			//二文字バイトで0x5cで終わる場合
			return true;
		}
		if(bs.length==1 && bs[0]==0x5c){
			//基本は1バイトで表される文字でその文字が\の場合
			return true;
		}
		return false;
	}

	/**
	 * 文字列をpostscriptの文字列リテラル用にescapeします。
	 */
	public static String str2postscriptStr(String str){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<str.length(); i++){
			char ch = str.charAt(i);
			// For such a character the original char is written followed by a backslash, so its
			// trailing 0x5c byte is escaped in the output; a plain backslash also takes this path
			// wherever it encodes to the single byte 0x5c.
			if(is0x5c(ch)){
				sb.append(ch);
				ch = '\\';
				sb.append(ch);
				continue;
			}
			if(ch == '\\' || ch == '(' || ch == ')'){
				sb.append('\\');
				sb.append(ch);
				continue;
			}
			sb.append(ch);
		}
		// Tabs are replaced only after escaping, each by four spaces.
		return sb.toString()
			.replaceAll("\t","    ");
	}

	/**
	 * システムプロパティ`os.name`を取得して、
	 * 現在のOSがmacOSの場合にtrue、
	 * それ以外の場合にfalseを返します。
	 *
	 * @return macOSならtrue、それ以外ならfalse
	 */
	static boolean isMac(){
		// Every call re-reads os.name and logs it, so callers on hot paths pay that each time.
		String os = System.getProperty("os.name");
		C004_Util_Debug.println("OS:" + os);
		if(os.indexOf("Mac")==-1){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * システムプロパティ`os.name`を取得して、
	 * 現在のOSがMicrosoft Windowsの場合にtrue、
	 * それ以外の場合にfalseを返します。
	 *
	 * @return Windowsならtrue、それ以外ならfalse
	 */
	static boolean isWin(){
		String os = System.getProperty("os.name");
		C004_Util_Debug.println("OS:" + os);
		if(os.indexOf("Windows")==-1){
			return false;
		}else{
			return true;
		}
	}

	//ダブルクォートの外にあるカンマにのみマッチします
	static final Pattern separatingCommaPattern=
			Pattern.compile(",(?=(([^\"]*\"){2})*[^\"]*$)");
	static final Pattern surroundingDoubleQuatationPattern=Pattern.compile("^\"|\"$");
	static final Pattern escapedDoubleQuoatationPattern=Pattern.compile("\"\"");
	/**
	 * csvの1行をセルに分割します。
	 * 各セルは前後の空白を除き、囲みの`"`を外し、`""`を`"`に変換します。
	 */
	static String[] splitcsv(String csv){
		// Limit -1 keeps trailing empty cells: a,"b,c", gives three cells, a, b,c and an empty
		// string.
		String[] cols = separatingCommaPattern.split(csv,-1);
		String[] ary=new String[cols.length];
		int i=0;
		for(String s:cols) {
			String tmp=s.trim();
			// After trimming, only one leading and one trailing quote are removed; then each ""
			// becomes a single ".
			tmp=surroundingDoubleQuatationPattern.matcher(tmp).replaceAll("");
			tmp=escapedDoubleQuoatationPattern.matcher(tmp).replaceAll("\"");
			ary[i++]=tmp;
		}
		return ary;
	}



	public static File imageToFile(BufferedImage bufferedImage) throws IOException {
		// The image is written as PNG into the clip directory under a timestamp name.
		return C003_Util_Image.imageToFile(bufferedImage,"png");
	}

	/**
	 * ２つの整数を比較します。
	 */
	static int iCompare(int a1, int a2){
		// Uses comparison rather than a1-a2, so large opposite-sign values cannot overflow into
		// the wrong sign.
		if(a1 == a2){
			return 0;
		}
		return a1 < a2 ? -1 : 1;
	}
	static int iAbs(int n){
		return n<0 ? -n : n;
	}

	static String shorten(String str, int length){
		if(str.length()>length){
			// The result can be up to three characters longer than length: shorten("abcdef",3)
			// gives "abc...".
			return str.substring(0,length)+"...";
		}
		return str;
	}
	static String removeHeaderString(String title, String text){
		// With title "A", "A:x" becomes "x", "A" becomes "" and "Ax" is returned unchanged.
		if(text.startsWith(title+":")){
			return text.substring(title.length()+1);
		}else if(text.equals(title)){
			return "";
		}
		return text;
	}
	/**
	 * ファイル名などに使える時刻を文字列で取得します。
	 */
	static SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
	static String getTimestampStr(){
		Date now = new Date();
		return sdf.format(now);
	}

	/**
	 * 指定したディレクトリに存在するファイルを一覧で取得します。
	 * 正規表現で指定されたもののみ対象、ディレクトリは再帰設定の時のみ再帰処理
	 * @param p ファイル名の正規表現（nullなら全て）
	 * @param files 結果を追加するリスト
	 * @param base 検索するディレクトリ
	 * @param isDirRecur サブディレクトリも検索するか
	 */
	static void findFiles_recur(Pattern p, ArrayList<File> files, File base, boolean isDirRecur){
		File[] files_base = base.listFiles();
		for (File f : files_base){
			if (f.isDirectory()){
				//ディレクトリである。recurをONにしてある場合に再帰ファイル一覧取得
				if(isDirRecur){
					// Recursion is depth-first, so a subdirectory's files are added before those
					// of later siblings.
					findFiles_recur(p, files, f, isDirRecur);
				}
				continue;
			}
			if (p!=null){
				//ファイルである。ルールの正規表現とはマッチしないものは除外
				Matcher m = p.matcher(f.getName());
				// matches() needs the whole file name to fit the rule, not just a part of it.
				if (!m.matches()){
					continue;
				}
			}
			files.add(f);
		}
	}
	/**
	 * 指定したディレクトリに存在するファイルを一覧で取得します。
	 * 正規表現で指定されたもののみ対象、ディレクトリは再帰設定の時のみ再帰処理
	 * @param rule ファイル名の正規表現（nullなら全て）
	 * @param dir_name 検索するディレクトリ名
	 * @param isDirRecur サブディレクトリも検索するか
	 */
	static ArrayList<File> findFilesInDir(String rule, String dir_name, boolean isDirRecur){
		Pattern p=null;
		if (rule!=null) {
			p=Pattern.compile(rule);
		}
		ArrayList<File> results=new ArrayList<File>();
		File base = new File(dir_name);
		findFiles_recur(p, results, base, isDirRecur);
		return results;
	}

	/**
	 * 正規表現の特殊文字 \ ( ) $ をescapeします。
	 */
	public static String replaceRegexSpecialChar2Escaped(String org){
		// The backslash is escaped first so backslashes added for the other three characters are
		// not doubled; only these four characters are escaped.
		return org
				.replaceAll("\\\\","\\\\\\\\")
				.replaceAll("\\(","\\\\\\(")
				.replaceAll("\\)","\\\\\\)")
				.replaceAll("\\$","\\\\\\$")
				;
	}

	/**
	 * ${}部分のfieldの名前を取得する
	 * 状態遷移をして文字をreadします。
	 */
	static Set<String> parseInLabels(String str){
		// State 0 looks for '$', state 1 requires '{' next, and state 2 collects characters up to
		// '}'. "${a} ${b" yields {a}, because an unclosed label is dropped; "$${a}" yields
		// nothing, because the second '$' resets to state 0 and the following '{' is then ignored.
		Set<String> hs=new HashSet<>();
		int state=0;
		StringBuilder sb = null;
		for(int i=0; i<str.length(); i++){
			char c=str.charAt(i);
			if(state==0){
				if(c=='$') {
					state=1;
				}
			}else if(state==1){
				if(c=='{') {
					state = 2;
					sb=new StringBuilder();
				}else{
					state=0;
				}
			}else if(state==2){
				if(c=='}') {
					state = 0;
					hs.add(sb.toString());
				}else{
					sb.append(c);
				}
			}
		}
		return hs;
	}

	/**
	 * FFFFFF形式の色をあらわす文字列を、int値に変換して返します
	 */
	static int colorStr2intRGB(String str){
		// An empty string yields 0 rather than a parse error.
		if(str.length()==0){
			return 0;
		}
		//color32 の場合は先頭2個すなわちalphaを先に処理します
		if(str.length()==8){
			//FFFFFFFF形式のcolor32の場合
			int alpha32=Integer.parseInt(str.substring(0,2),16);
			int rgb =Integer.parseInt(str.substring(2),16);
			int colori32= alpha32<<24;
			colori32+=rgb;
			return colori32;
		}
		// Six digits give plain RGB with alpha 0.
		return Integer.parseInt(str, 16);
	}

	/**
	 * .fus または .fusen の拡張子かどうかを判定します
	 */
	static boolean isFusenExt(String str){
		// Lower-casing makes the check case-insensitive, so ".FUS" also matches.
		str = str.toLowerCase();
		return (str.endsWith(".fus")||str.endsWith(".fusen"));
	}

	/**
	 * csvのファイルパスからウィンドウタイトルを作ります。
	 */
	static public final String csvFilename2WindowTitle(String filepath){
		String str= filepath;
		// Both path separators are stripped up to their last occurrence, so "C:\\d\\memo.csv" and
		// "d/memo.csv" both leave "memo.csv" before the title is appended.
		str = str.replaceAll(".*/","").replaceAll(".*\\\\","");
		str += " - "+C000_Defaults.WINDOW_TITLE;
		return str;
	}

	/**
	 * 子プロセスを実行し、終了を待ちます。
	 */
	static public void execChildProcess(String cmd)throws IOException, InterruptedException{
		Process proc=null;
		try {
			// Runtime.exec(String) splits cmd on whitespace, so an argument that contains spaces
			// becomes several arguments.
			proc=Runtime.getRuntime().exec(cmd);
			// Both outputs are read to their end, the error output on its own thread, so a full
			// pipe never blocks the child.
			final InputStream err=proc.getErrorStream();
			new Thread(){
				public void run(){
					try{ err.transferTo(OutputStream.nullOutputStream()); }catch(IOException e){}
				}
			}.start();
			// Standard output is drained on the calling thread before waitFor.
			proc.getInputStream().transferTo(OutputStream.nullOutputStream());
			proc.waitFor();
		}finally{
			// The streams are closed and the process destroyed even when waiting is interrupted or
			// exec's reads throw.
			if(proc!=null){
				proc.getErrorStream().close();
				proc.getInputStream().close();
				proc.getOutputStream().close();
				proc.destroy();
			}
		}
	}




}
