/*
 * Writes the export calls as HTML-like markup: tag headers and tails become opening and closing
 * elements, and memo lines are escaped and indented, with a break after the last. Only a file
 * constructor exists, so output always goes to a file.
 */
package com.norrenix;

import java.io.IOException;

// 出力インタフェース
public class W173___HtmlExportFormatter extends W171__AbstractExportFormatter
{
	public W173___HtmlExportFormatter(String fname) throws IOException
	{
		super(fname);
	}

	@ Override
	public void startExport()
	{
	}

	@ Override
	public void exportWallpaper_Header(int globalTabIndent, String wtag)
	{
		tabIndent(globalTabIndent);
		// The regex drops everything from the first space on, so "div class=x" yields <div>.
		pw.println("<" + wtag.replaceFirst(" .*$", "") + ">");
	}

	@ Override
	public void exportWallpaper_Tail(int globalTabIndent, String wtag)
	{
		tabIndent(globalTabIndent);
		pw.println("</" + wtag.replaceFirst(" .*$", "") + ">");
	}

	@ Override
	public void exportMemo(int globalTabIndent, String memostring)
	{
		String[] lines = memostring.split("\n");

		for ( int z = 0 ; z < lines.length ; z++ )
		{
			String line = lines[z];

			tabIndent(globalTabIndent);

			// HTMLエスケープ文字
			line = line.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");

			pw.println( line + (z != lines.length-1? "" : "<br>"));
		}
	}

	@ Override
	public void endExport()
	{
		pw.close();
	}
}
