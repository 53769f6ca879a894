/*
 * Base for generators that create paper objects, holding a fill colour and an optional template
 * paper whose formatting new papers copy.
 */
package com.norrenix;

import java.awt.Color;

public abstract class X810__PaperGenerator extends X800__Gadget {

	Color col;

	/**
	 * Template set by setCustom; null means subclasses create papers with default formatting.
	 */
	protected X210__KindOfPaper custom;

	public void setCustom(X210__KindOfPaper custom) {
		this.custom = custom;

	}
	
	/**
	 * Copies font settings, size, colours and text from the template; setCustom must have been
	 * called, since custom is read without a null check.
	 */
	protected void customizeObj(X210__KindOfPaper xpo) {
		xpo.font = custom.font;
		xpo.fontColor = custom.fontColor;
		xpo.fontheight = custom.fontheight;
		xpo.fontskip = custom.fontskip;
		xpo.fontstyle = custom.fontstyle;
		xpo.fontsz = custom.fontsz;
		xpo.w = custom.w;
		xpo.h = custom.h;
		xpo.col = custom.col;
		xpo.edgeCol = custom.edgeCol;
		xpo.setStr_noHistory(custom.getStr());
		xpo.setFontInfo(custom); 

	}

	
}
