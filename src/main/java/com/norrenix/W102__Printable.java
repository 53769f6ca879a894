/*
 * Prints the panel as a single page through the standard Printable callback, scaling it down
 * before it paints.
 */
package com.norrenix;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

// 印刷
public class W102__Printable implements Printable {

	final W100_Panel panel;

	W102__Printable(//
			final W100_Panel panel_) {
		panel = panel_;
	}

	private PageFormat pf = null;

	public int print(final Graphics g, final PageFormat pf_, final int page_index)
			throws PrinterException {
		pf = pf_;
		final Graphics2D g2 = (Graphics2D) g;
		System.out.println("aaaa");

		// ページインデックスの不正チェック
		if (page_index < 1) {
			// スケール調整

			final double tmp = Math.sqrt(2.0);
			// The scale is 0.15 times the square root of 2, about 0.212, on both axes.
			final double sx = 0.15 * tmp;
			final double sy = 0.15 * tmp;
			g2.scale(sx, sy);

			System.out.println("sssss");
			panel.paintComponent_internal(g, 0, 0, 2, true, false);
			return PAGE_EXISTS;
		} else {
			// ページがない
			return NO_SUCH_PAGE;
		}
	}

	/**
	 * Reports one page, which matches print accepting only index 0.
	 */
	public int getNumberOfPages() {
		return 1;
	}
}
