/*
 * Line-oriented text tools over newline-separated strings: wrapping by display columns, tab
 * expansion, trimming leading spaces, grep, removing empty lines, sorting, de-duplicating, and
 * swapping hiragana and katakana. Width counts treat chars below U+0080 as one column and others
 * as two. Tab stops use masking with TABCOLUMNS, so the tab width must be a power of two.
 */
package com.norrenix;

import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

public class C005_Util_String {
	static final int TABCOLUMNS=4;
	/**
	 * 指定した桁数を超えた行を折り返します。
	 * 非ASCII文字は2桁として数えます。
	 */
	static final String wrapLines(String altStr, int tclm){
		int ctclm=0;
		int len=altStr.length();
		StringBuilder sb= new StringBuilder();
		for(int i=0; i<len; i++){
			char cc=altStr.charAt(i);
			if(cc=='\n'){
				ctclm=0;
			}else if(cc=='\t'){
				// Moves to the next multiple of four: a count of 5 becomes (5&~3)+4 = 8.
				ctclm=(ctclm&~(TABCOLUMNS-1))+TABCOLUMNS;
			}else{
				ctclm+=cc<'\u0080' ? 1 : 2;
			}
			// The break goes before the char that overflows, so that char starts the new line and
			// is counted there.
			if(ctclm>tclm){
				// The counter restarts at the width of the overflowing char. With tclm 3, "abcd"
				// becomes "abc", a newline, then "d" counted as 1.
				ctclm=cc=='\t' ? TABCOLUMNS : cc<'\u0080' ? 1 : 2;
				sb.append('\n');
			}
			sb.append(cc);
		}
		return sb.toString();
	}
	/**
	 * 各行の先頭の空白を取り除きます。
	 */
	static final String removeSpace(String str){
		// split drops trailing empty strings, so trailing newlines are lost in the result.
		String[] ary=str.split("\n");
		for(int i=0; i<ary.length; i++){
			ary[i]=ary[i].replaceFirst("^\\s*","");
		}
		return array2str(ary);
	}

	/**
	 * 正規表現にマッチする行だけを残します。
	 */
	static final String tinyGrep(String str, String filter){
		StringBuilder sb=new StringBuilder();
		boolean insertNL=false;
		Pattern p=Pattern.compile(filter);
		for(String s:str.split("\n")){
			// find() keeps a line if any part of it matches; kept lines are joined without a
			// trailing newline.
			if(p.matcher(s).find()){
				if(!insertNL){
					insertNL=true;
				}else{
					sb.append('\n');
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * 空行を取り除きます。
	 */
	static final String removeEmptyLines(String str){
		String cont=str;
		// Leading newlines go and runs collapse to one, but a single trailing newline stays:
		// "\n\na\n\n\nb\n" gives "a\nb\n".
		cont=cont.replaceAll("^\n*","");
		cont=cont.replaceAll("\n+","\n");
		return cont;
	}

	/**
	 * 行を並べ替えます。
	 */
	static final String sortLines(String str, boolean isDescOrd){
		String[] ary=str.split("\n");
		// Natural String order compares UTF-16 code units; descending order reverses the sorted
		// array in place.
		Arrays.sort(ary);
		if(isDescOrd){
			for(int i=0; i<ary.length/2; i++){
				String tmp=ary[i];
				ary[i]=ary[ary.length-1-i];
				ary[ary.length-1-i]=tmp;
			}
		}
		return array2str(ary);
	}

	/**
	 * uniq
	 * 行を並べ替えて重複行を取り除きます。
	 */
	static final String uniqLines(String str){
		String[] ary=str.split("\n");
		HashSet<String> hs=new HashSet<>();
		// Sorting fixes the output order as ascending; the set drops each repeat after its first
		// occurrence.
		Arrays.sort(ary);
		boolean insertNL=true;
		StringBuilder ssb=new StringBuilder();
		for(String s:ary){
			if(hs.contains(s)){
				continue;
			}
			hs.add(s);
			if(insertNL){
				insertNL=false;
			}else{
				ssb.append('\n');
			}
			ssb.append(s);
		}
		return ssb.toString();
	}

	static final String array2str(String[] ary){
		StringBuilder sb=new StringBuilder();
		boolean insertNL=true;
		for(String s:ary){
			if(insertNL){
				insertNL=false;
			}else{
				sb.append('\n');
			}
			sb.append(s);
		}
		return sb.toString();
	}
	static final String expand(String str){return expand(str, TABCOLUMNS);}
	static final String hira2kata(String str){
		StringBuilder sb=new StringBuilder(str);
		for(int i=0; i<sb.length(); i++){
			char c=sb.charAt(i);
			// Chars in the hiragana range ぁ to ん move by the fixed distance to the katakana block;
			// all other chars are unchanged.
			if(c>='ぁ' && c<='ん'){
				c=(char)(c-"ぁ".charAt(0) + "ァ".charAt(0));
				sb.setCharAt(i, c);
			}
		}
		return sb.toString();
	}
	static final String kata2hira(String str){
		StringBuilder sb=new StringBuilder(str);
		for(int i=0; i<sb.length(); i++){
			char c=sb.charAt(i);
			// Only katakana ァ to ン move to hiragana; chars outside that range stay.
			if(c>='ァ' && c<='ン'){
				c=(char)(c-"ァ".charAt(0) + "ぁ".charAt(0));
				sb.setCharAt(i, c);
			}
		}
		return sb.toString();
	}
	static final String kata_hira_swap(String str){
		StringBuilder sb=new StringBuilder(str);
		for(int i=0; i<sb.length(); i++){
			char c=sb.charAt(i);
			if(c>='ァ' && c<='ン'){
				c=(char)(c-"ァ".charAt(0) + "ぁ".charAt(0));
				sb.setCharAt(i, c);
			}else if(c>='ぁ' && c<='ん'){
				c=(char)(c-"ぁ".charAt(0) + "ァ".charAt(0));
				sb.setCharAt(i, c);
			}
		}
		return sb.toString();
	}
	static final String expand(String text, int tclm){
		int tabIndex=text.indexOf('\t');
		// With no tab, the input string itself is returned.
		if(tabIndex==-1) return text;

		int clm=0;
		int i;
		int len=text.length();
		char cc;
		StringBuilder sb=new StringBuilder();
		for(i=0; i<len; i++){
			cc=text.charAt(i);
			if(cc=='\t'){
				// spaces reach the next multiple of tclm, which must be a power of two: at column
				// 5 with tclm 4, 5&3 = 1, so 3 spaces are added and the column becomes 8.
				int spaces=tclm-(clm&(tclm-1));
				for(int j=0; j<spaces; j++){
					sb.append(' ');
				}
				clm+=spaces;
				continue;
			}
			if(cc=='\n'){
				clm=0;
			}else{
				clm+=cc<'\u0080' ? 1 : 2;
			}
			sb.append(cc);
		}
		return sb.toString();
	}

}
