/*
 * Shows the keyword-in-context lines of a text file on the wallpaper. init_internal reads the
 * whole file into one string and builds a T001_KwicSorter over it, and it is the only path in this
 * class that does. setTargetWord takes the sorter's index range for a word and turns each hit into
 * a display line that starts at the match. paint draws those lines under the title. The lines
 * array is swapped and read under the object's lock, so a worker can set the word while the panel
 * paints.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;

public class X590____TextFileKwicView extends X500___WallPaper implements X000_Drawer, X101_Dropable , Serializable{

	private static final long serialVersionUID = 5790979776649735852L;

	File targetTextFile;
	String innerText;
	T001_KwicSorter kwicSorter;
	
	private String targetWord = null;
	
	private int startidx = 0;
	private int endidx = 0;
	private String strForDisplay[] = null;
	
	static final int FLAG_TEMPOLARY = 1;
	
	/**
	 * Rebuilds only when the word changes. The sorter gives the half-open range [startidx, endidx)
	 * of sorted elements for the word. Each line is the file text from that element's offset
	 * onward, cut to 100 characters. substring(0, 100) throws when fewer remain, so the catch
	 * keeps short tails whole.
	 */
	void setTargetWord(String targetWord)
	{
		System.out.println("[Kwic Viewer] setTargetWord start");
		if(this.targetWord==null || !this.targetWord.equals(targetWord)){
			this.targetWord = targetWord;

			startidx = kwicSorter.getStartIndex(this.targetWord);
			endidx = kwicSorter.getEndIndex(this.targetWord);
		
			String[] lines = new String[endidx-startidx];
			for(int i=0; i<endidx-startidx; i++){
				T002__SortElem elem = kwicSorter.innerSortElem[startidx+i];
				String str = elem.innerText.substring(elem.idx);
				
				try{ str = str.substring(0, 100); }catch(Exception e){}
				lines[i] = str;
			}
			// The array is filled before the lock and only the reference is swapped under it, so
			// paint sees either the old or the new lines, never a half-filled array.
			synchronized(this){
				strForDisplay = lines;
			}
		}
		
		System.out.println("[Kwic Viewer] setTargetWord end");
	}
	
	
	
	/*---------------
	 * 
	 * Copying
	 * 
	 *--------------*/
	private X590____TextFileKwicView(){}
	
	/**
	 * Makes a same-type copy shifted by dx, dy that shares the file reference. The text and sorter
	 * are not carried over, so the copy has no KWIC lines and paints its frame and title only.
	 * Children are copied and attached through getCopy_repChiled, and the original-to-copy pair is
	 * recorded in copies.
	 */
	public X590____TextFileKwicView getCopy0
		(HashMap<X210__KindOfPaper, X210__KindOfPaper> copies, int dx, int dy, boolean includeMemoTag, boolean doRecursive)
	{
		X590____TextFileKwicView copy=
			new X590____TextFileKwicView();
		
		copy.setStr_noHistory(this.getStr());
		copy.x = x; copy.y = y;
		copy.col = col;
		copy.h = h; copy.w = w;
		copy.targetTextFile = targetTextFile;
		copy.isEmbed = isEmbed;

		copy.x+=dx;
		copy.y+=dy;
	
		// carry over the font settings
		if(fcache!=null) copy.setFontInfo(this);
		
		C004_Util_Debug.println(" Copy ... ");
		copy.childObjects = new LinkedHashSet<X210__KindOfPaper>();
		
		this.getCopy_repChiled(copies, copy, dx, dy, includeMemoTag, doRecursive);
		copies.put(this, copy);
		return copy;
	}
	
	@Override
	public X300___MemoTag getCopy(
			HashMap<X210__KindOfPaper, X210__KindOfPaper> copies,
			int dx, int dy, boolean includeMemoTag, boolean doRecursive)
	{
		// Copying turns the view into a yellow memo tag of the same size, shifted by dx, dy, whose
		// text is the currently shown lines joined, or empty when no word has been set; children
		// are not copied.
		X300___MemoTag mt = new X300___MemoTag(
				(strForDisplay==null ? "" : C005_Util_String.array2str(strForDisplay)), x, y, C009_PresetColor.COLOR_YELLOW);
		mt.h = h;
		mt.w = w;
		mt.x+=dx;
		mt.y+=dy;
		// carry over the font settings
		if(fcache!=null) mt.setFontInfo(this);
		
		C004_Util_Debug.println(" Copy ... ");
		copies.put(this,mt);
		return mt;
		
	}
	
	/**
	 * Takes its size from the image and reads no text, so no sorter exists for this instance.
	 */
	public X590____TextFileKwicView(BufferedImage img,
							 File targetTextFile,
							 String str, int x, int y)
	{
		this.x = x;
		this.y = y;
		w = img.getWidth(null);
		h = img.getHeight(null);
		setStr(str);
		isNewOne = false;
		this.targetTextFile = targetTextFile;
		col = new Color(255,255,255);
		
		childObjects = new LinkedHashSet<X210__KindOfPaper>();
	}

	public X590____TextFileKwicView(File targetTextFile,
			 String str, int x, int y)
	throws IOException
	{	
		init_internal(targetTextFile, str, x, y);
	}
	
	/**
	 * Reads the file and builds the index here; an IOException from reading passes to the caller,
	 * and the view is fixed at 800x600.
	 */
	void init_internal(File targetTextFile, String str, int x, int y)
	throws IOException
	{
		this.x = x;
		this.y = y;
		setStr(str);
		isNewOne = false;
		col = new Color(255,255,255);

		System.out.println("[kwic viewer] init 0");
		this.targetTextFile = targetTextFile;
		System.out.println("[kwic viewer] init 1");
		innerText = T001_KwicSorter.singleFile2singleString(
				(targetTextFile.getAbsolutePath()));
		System.out.println("[kwic viewer] init 2");
		kwicSorter = new T001_KwicSorter(innerText);
		System.out.println("[kwic viewer] init 3");
		
		w = 800;
		h = 600;
		
		System.out.println("[kwic viewer] init 4");
		childObjects = new LinkedHashSet<X210__KindOfPaper>();
		System.out.println("[kwic viewer] init 5");
		
	}
	
	/**
	 * Only geometry and the file reference are set; no text is read, so no sorter exists for this
	 * instance.
	 */
	public X590____TextFileKwicView(File targetTextFile,
			 String str, int x, int y, int w, int h,
			 int thumbnail_w, int thumbnail_h, boolean isEmbed)
	throws IOException
	{
		this.x = x;
		this.y = y;
		setStr(str);
		isNewOne = false;
		this.targetTextFile = targetTextFile;
		
		col = new Color(255,255,255);
		
		this.w = w;
		this.h = h;
		childObjects = new LinkedHashSet<X210__KindOfPaper>();
	}
	
	/**
	 * Culling uses a 200 px margin around the scaled panel; setting bit 2 of the panel's render
	 * mode draws the view wherever it is.
	 */
	@Override
	public void paint(Graphics2D g, int dx, int dy)
	{
		// skip drawing when far outside the visible area
		if((panel.renderMode&2)==0 &&
				(x+dx+w<-200 || panel.getScaledWidth()+200<x+dx || y+dy+h<-200 || panel.getScaledHeight()+200<y+dy)) return;
		g.setClip(null);
		
		
		// background
		g.setPaint(col);
		g.fill(new Rectangle2D.Double(x+dx, y-12+dy, w, h));
		g.setPaint(Color.GRAY);
		g.draw(new Rectangle2D.Double(x+dx, y-12+dy, w, h));
		g.setPaint(Color.BLACK);
		
		// title
		rendText(g, dx, dy);
		
		// KWIC lines
		g.setClip(x+dx, y-12+dy, w, h);
		// Same lock as the swap in setTargetWord, so the array drawn is one complete set of lines.
		synchronized(this){
			if(strForDisplay!=null) rendTextForKwic(g, dx, dy);
		}
		
		
		
		g.setClip(null);
		g.setPaint(Color.BLACK);
		isMouseOver = false;
	}
	
	void rendTextForKwic(Graphics2D g, int dx, int dy)
	{
		Font oldFont = null;

		if(fcache!=null){
			oldFont = g.getFont();
			g.setFont(fcache);
		}
		if(fontColor!=null) g.setColor(fontColor);
		
		// The first KWIC row starts 30 px below the title baseline, and each further row moves
		// down by the font height plus 4 px.
		int rowY = y+dy+fontsz-12;
		// The loop count is the array's own length, which paint reads under the lock that
		// setTargetWord swaps the array under; the index range may already be the next word's.
		for(int i=0; i<strForDisplay.length; i++){
			 g.drawString(strForDisplay[i], x+dx+2, rowY+30);
			 rowY+=fontheight+4;
		}
		
		g.setClip(null);
		
		if(oldFont!=null) g.setFont(oldFont);
		
	}
	
	
	/**
	 * Serialises as "x,y,title".
	 */
	@Override
	public String getStringRep()
	{
		return x+","+y+","+getStr();
	}
	
	@Override
	public void setStringRep(String str)
	{
		StringTokenizer t = new StringTokenizer(str,",");
		String str1 = t.nextToken();
		String str2 = t.nextToken();
		// Takes the first two comma-separated tokens as x and y; fewer than two tokens or a
		// non-number throws.
		str.substring(str1.length()+1+str2.length()+1);
		x = Integer.parseInt(str1); y = Integer.parseInt(str2);
	}
}
