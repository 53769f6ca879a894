/*
 * Owns the PrintWriter shared by the concrete formatters. It points at a named file, or, with the
 * no-argument constructor, at an in-memory StringWriter. Subclasses print through pw and
 * tabIndent, and endExport closes it.
 */
package com.norrenix;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

// 出力インタフェース
public abstract class W171__AbstractExportFormatter implements W170_ExportFormatter
{
	protected PrintWriter pw;//共通部分
	private StringWriter sw;

	public W171__AbstractExportFormatter(String fname) throws IOException
	{
		FileWriter w = new FileWriter(fname);
		BufferedWriter bw = new BufferedWriter(w);
		pw = new PrintWriter(bw);
	}

	public W171__AbstractExportFormatter() throws IOException
	{
		sw = new StringWriter();
		BufferedWriter bw2 = new BufferedWriter(sw);
		pw = new PrintWriter(bw2);
	}

	@ Override
	public String getString()
	{
		// Output passes through a BufferedWriter, so the full text is here only after endExport
		// has closed the writer.
		return sw.toString();
	}

	@ Override
	public void startExport()
	{
	}

	@ Override
	public void endExport()
	{
		pw.close();
	}

	public void tabIndent(int globalTabIndent)
	{
		for ( int z = 0 ; z < globalTabIndent ; z++ )
		{
			pw.print("\t");
		}
	}
}
