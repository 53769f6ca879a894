/*
 * Fills a labelled value from a regex match. The input template is resolved against the shared map
 * and matched whole against a pattern compiled once in the constructor. The capture groups are
 * then substituted into the output template. The result goes into the map under the label's
 * escaped placeholder key, and the constructor registers the labels named in the input template.
 */
package com.norrenix;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 正規表現を使った文字列変換
public class U102__RegexStringConverter extends U011__CalcDependencyAbstract implements U101_StringConverter {
	final String in, label, out, regex;
	final Pattern pattern;

	// [in]    入力 ${a}
	// [label] 出力ラベル
	// [out]   出力 ${1} ${2}
	// [regex] (a+)(b+)
	U102__RegexStringConverter(//
			final String label, //
			final String in, //
			final String out, //
			final String regex) {
		this.in = in;
		this.label = label;
		this.out = out;
		this.regex = regex;

		// An invalid regex makes the constructor throw PatternSyntaxException.
		pattern = Pattern.compile(regex);

		setOutLabel(label);

		for (final String label2 : C001_Util_Generic.parseInLabels(in)) {
			addInLabel(label2);
		}
	}

	@Override
	public void convert(final HashMap<String, String> h) {
		final String regexResolved = C002_Util_Fusen.hm_replaceStr(h, in);
		final Matcher matcher = pattern.matcher(regexResolved);
		{
			C004_Util_Debug.println("converter", "- in: " + in);
			C004_Util_Debug.println("converter", "  input: " + regexResolved);
			C004_Util_Debug.println("converter", "  regexp: " + regex);

			C004_Util_Debug.println("converter", "  result: " + (matcher.matches() ? "found" : "not found"));
		}
		String output = "";
		// matches() needs the whole string to match, not a substring; with (a+)(b+), aabbb gives
		// group 1 aa and group 2 bbb.
		if (matcher.matches()) {
			final HashMap<String, String> result2 = new HashMap<String, String>();

			for (int i = 0; i <= matcher.groupCount(); i++) {
				String string = matcher.group(i);
				// An optional group that did not take part is null and becomes an empty string.
				if (string == null) {
					string = "";
				}
				result2.put("\\$\\{" + i + "\\}", C001_Util_Generic.replaceRegexSpecialChar2Escaped(string));
				C004_Util_Debug.println("  result: [" + i + "] is " + string);
			}

			output = C002_Util_Fusen.hm_replaceStr(result2, out);
		}

		// 以前結果が存在する場合は置き換えない
		final String hm_key2 = "\\$\\{" + label + "\\}";
		// When there is no match, an empty string is stored only if the label has no value yet.
		if (matcher.matches() || !h.containsKey(hm_key2)) {
			h.put(hm_key2, //
					C001_Util_Generic.replaceRegexSpecialChar2Escaped(output));
		}

		C004_Util_Debug.println("converter", "  append from: " + label);
		C004_Util_Debug.println("converter", "           to: " + output);

	}

}
