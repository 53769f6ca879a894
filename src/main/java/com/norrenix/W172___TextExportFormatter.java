/*
 * Writes wallpaper tags and memos as indented plain text: a tag becomes a bracketed block, each
 * memo a bulleted block, and tag tails print nothing. Multi-line input is split on newlines, and
 * each line gets the same tab indent.
 */
package com.norrenix;

import java.io.IOException;

// 出力インタフェース
public class W172___TextExportFormatter extends W171__AbstractExportFormatter
{
	public W172___TextExportFormatter(String fname) throws IOException
	{
		super(fname);
	}

	public W172___TextExportFormatter() throws IOException
	{
		super();
	}

	@ Override
	public void startExport()
	{
	}

	@ Override
	public void exportWallpaper_Header(int globalTabIndent, String wtag)
	{
		String[] lines = wtag.split("\n");

		for ( int z = 0 ; z < lines.length ; z++ )
		{
			String line = lines[z];

			tabIndent(globalTabIndent);

			// For tag "a\nb" this prints "[a" then " b]"; a one-line tag "a" gets both brackets,
			// "[a]".
			String ac = (z == 0? "[" : " ");
			String bc = (z == lines.length-1? "]" : "");

			pw.println( ac + line + bc );
		}


	}

	@ Override
	public void exportWallpaper_Tail(int globalTabIndent, String string)
	{
		// memo.txtには　壁紙タグは　出力しない
	}

	@ Override
	public void exportMemo(int globalTabIndent, String string)
	{
		String[] lines = string.split("\n");

		for ( int z = 0 ; z < lines.length ; z++ )
		{
			String line = lines[z];

			tabIndent(globalTabIndent);

			String ac = (z == 0? "・" : "　");

			pw.println( ac + line);
		}
	}

	@ Override
	public void endExport()
	{
		pw.close();
	}
}
