/*
 * Static helpers that write debug text to standard output; the two-argument println puts the tag
 * in square brackets before the text.
 */
package com.norrenix;

/**
 * デバッグ出力。標準出力に書き出します。
 */
public abstract class C004_Util_Debug {
	public static void print(String str){
		System.out.print(str);
	}
	public static void println(){
		System.out.println();
	}
	public static void println(String str){
		System.out.println(str);
	}
	public static void println(String tag, String str){
		System.out.println("[" + tag + "] " + str);
	}
}
