/*
 * Fills a labelled value by resolving the input template against the shared map and then running
 * String.replaceAll with the stored pattern and replacement.
 */
package com.norrenix;

import java.util.HashMap;

/**
 * 正規表現系 文字列置き換えオブジェクト
 *
 */
public class U103__RegexStringReplacement extends U011__CalcDependencyAbstract implements U101_StringConverter {
	final String in, label, replaceFrom, replaceTo;

	U103__RegexStringReplacement(//
			final String label, //
			final String in, //
			final String replaceFrom, //
			final String replaceTo) {
		this.in = in;
		this.label = label;
		this.replaceFrom = replaceFrom;
		this.replaceTo = replaceTo;

		setOutLabel(label);
		for (final String label2 : C001_Util_Generic.parseInLabels(in)) {
			addInLabel(label2);
		}
	}

	@Override
	public void convert(final HashMap<String, String> h) {
		final String input = C002_Util_Fusen.hm_replaceStr(h, in);

		//置換
		String output = input;
		// A bad pattern or replacement leaves the input unchanged.
		try {
			output = input.replaceAll(replaceFrom, replaceTo);
		} catch (final Exception e) {
		}

		// Unlike the regex converter, this always overwrites the label's value.
		h.put("\\$\\{" + label + "\\}", //
				C001_Util_Generic.replaceRegexSpecialChar2Escaped(output));

		C004_Util_Debug.println("  append from: " + label);
		C004_Util_Debug.println("           to: " + output);
	}
}
