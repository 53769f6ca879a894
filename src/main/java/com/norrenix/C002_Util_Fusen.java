/*
 * Text replacement and path lookup over a tree of wallpaper nodes whose children are reached
 * through getChildItr. Replacement runs every map key as a regex over a wallpaper's string and
 * then recurses into each descendant. Lookup walks nested wallpapers by matching their strings to
 * a path array, one level per element, and returns the first memo tag directly inside the last
 * one.
 */
package com.norrenix;

import java.util.HashMap;
import java.util.Iterator;

public class C002_Util_Fusen {


	/**
	 * ふせん内のテキストを置換します。
	 * wallpaperとその子孫が対象です。
	 */
	public static void replaceStringInFusen(X210__KindOfPaper kop,
			HashMap<String, String> make_memo_hm
	){
		//wallpaperのみとする
		if(!( kop instanceof X500___WallPaper )){
			return;
		}
		// The root wallpaper's own string is replaced before its descendants.
		kop.setStr( hm_replaceStr(make_memo_hm, kop.getStr()) );
		replaceStringInFusen_recur(kop, make_memo_hm);
	}
	private static void replaceStringInFusen_recur(X210__KindOfPaper parentKop,
			HashMap<String, String> make_memo_hm
	){
		Iterator<X210__KindOfPaper> ite = ((X500___WallPaper)parentKop).getChildItr();
		while(ite.hasNext()){
			X210__KindOfPaper kop = ite.next();
			kop.setStr( hm_replaceStr(make_memo_hm, kop.getStr()) );
			if(kop instanceof X500___WallPaper){
				replaceStringInFusen_recur(kop, make_memo_hm);
			}
		}
	}

	/**
	 * 一つの文字列について、mapのkeyを正規表現としてvalueに置換します
	 */
	public static String hm_replaceStr(HashMap<String, String> make_memo_hm, String str){
		for(String k : make_memo_hm.keySet()){
			try{
				// Each key is a regex and each value a replacement string, so $ and \ in values
				// are special. HashMap order is unspecified, so when one key's output matches
				// another key the result can differ between runs.
				str = str.replaceAll(k, make_memo_hm.get(k));
			}catch(Exception e){
				//置換中の例外は出力して続行
				C004_Util_Debug.println("replaceAll error");
				C004_Util_Debug.println("key:"+k );
				C004_Util_Debug.println("value:"+make_memo_hm.get(k) );
			}
		}
		return str;
	}


	/**
	 * String[] path_ary
	 * WallPaperヒエラルキーを使ったpathを表す配列
	 */
	public static X300___MemoTag searchMemo(X500___WallPaper wp, String[] path_ary){
		return searchMemo_recur(wp, path_ary, 0);
	}
	/**
	 * WallPaperヒエラルキーを使ったMemoTag検索を行います。
	 * path_aryを使います。
	 */
	private static X300___MemoTag searchMemo_recur(
			X500___WallPaper wp,
			String[] path_ary,
			int path_depth){

		// The first child wallpaper whose string equals the path element is followed with no
		// backtracking; if that branch fails deeper, null is returned even when a later sibling of
		// the same name would match. For {"A","B"}, the result is the first memo tag directly
		// under B inside A.
		Iterator<X210__KindOfPaper> ite = wp.getChildItr();
		while(ite.hasNext()){
			X210__KindOfPaper ko = ite.next();
			if(ko instanceof X500___WallPaper){
				if(ko.getStr().equals( path_ary[path_depth] )){
					if(path_depth < path_ary.length-1){
						return searchMemo_recur((X500___WallPaper)ko,path_ary,path_depth+1);
					}else{
						return findFirstMemoTag((X500___WallPaper)ko);
					}
				}
			}
		}
		return null;
	}
	public static X300___MemoTag findFirstMemoTag(X500___WallPaper wp){
		// Only direct children are checked; memo tags nested in child wallpapers are not found.
		Iterator<X210__KindOfPaper> ite = wp.getChildItr();
		while(ite.hasNext()){
			X210__KindOfPaper ko = ite.next();
			if(ko instanceof X300___MemoTag){
				return (X300___MemoTag)ko;
			}
		}
		return null;
	}
}
