/*
 * Abstract base for paper objects, holding position, size, colour, text with undo/redo stacks,
 * font settings and GUI parameters. setStr keeps the text and a pre-split line array in step: it
 * pushes the old text for undo and clears redo. undo and redo swap strings between the two stacks
 * through setStr_noHistory. rendText draws the split lines with the cached Font, starting 12
 * pixels above y like the subclasses' boxes. detectNearEdge sorts a point into one of four sides
 * of the box using the panel offsets. Subclasses supply painting, hit testing and getCopy.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.swing.JComponent;

abstract class X210__KindOfPaper implements X000_Drawer,Serializable{
	private static final long serialVersionUID = 1887609923508113277L;

	//undo
	private Stack<String> history = new Stack<String>();
	/**
	 * Undo holds earlier strings and redo holds undone ones; any call to setStr empties redo.
	 */
	private Stack<String> history_redo = new Stack<String>();

	private String str;
	/**
	 * Holds the expanded text split on newlines, rebuilt every time str changes so rendering never
	 * splits the text itself.
	 */
	private String[] splitedStr ;

   	Color col;

	/**
	 * The old text is pushed only when the object is not new, already has text and the new text
	 * differs. For example, setStr("b") after "a" pushes "a", while repeating setStr("a") pushes
	 * nothing. The first call on a new object records nothing and clears isNewOne.
	 */
	void setStr(String str){

		if(! isNewOne){
			if(this.str != null){
				if( ! this.str.equals(str)){
					history.push(this.str);
				}
			}
		}
		if(isNewOne){
			isNewOne = false;
		}
		if(! history_redo.isEmpty()){
			history_redo.clear();
		}

		setStr_noHistory(str);
	}

	/**
	 * Used by undo and redo so that restoring a string does not add history of its own.
	 */
	void setStr_noHistory(String str){
		this.str = str;
		splitedStr = C005_Util_String.expand(str).split("\n");
	}
	boolean is_undoable(){
		return(! history.isEmpty() );
	}
	boolean is_redoable(){
		return(! history_redo.isEmpty() );
	}

	/**
	 * The current string moves to redo before the popped one becomes current, so a following redo
	 * returns to it.
	 */
	void undo(){
		System.out.println("undo");
		if(! history.isEmpty() ){
			String nextStr = history.pop();
			history_redo.push(str);//currentStr
			setStr_noHistory(nextStr);
			System.out.println("undo  str ->"+nextStr);
		}
	}
	void redo(){
		if(! history_redo.isEmpty() ){
			String nextStr = history_redo.pop();
			history.push(str);
			setStr_noHistory(nextStr);
		}
	}

	String getStr(){
		return str;
	}
	String[] getSplitedString(){
		return splitedStr;
	}
    public void setColor(Color colorRGB){
    	// Keeps the current alpha byte and takes only the RGB bits of the argument. For example,
    	// setColor(0xFF0000) on an alpha-0x80 colour gives 0x80FF0000. col must already be set.
    	col = new Color((colorRGB.getRGB() & 0x00ffffff)+(col.getRGB() & 0xff000000 ),true );
    }
    public void setAlpha(int alpha){
    	// Replaces only the top byte; alpha is expected in 0..255 so the shifted value fits the
    	// alpha byte.
    	col = new Color((col.getRGB() & 0x00ffffff)+(alpha << 24 ),true );
    }
    /**
     * True for a paper created without text; setStr clears it on its first call.
     */
    boolean isNewOne = false;

  //panel specials
	X210__KindOfPaper parent ;
 	int x,y,w,h;
	/**
	 * Lower bounds enforced by sizeChangeRelative.
	 */
	int w_min = 20,h_min = 20;//minimum size for paper 

	protected HashMap<String,String> guiParams;
	/**
	 * The map is created lazily, so both accessors work on a non-null map.
	 */
	protected void putGuiParam(String key,String val){
		if(guiParams == null){	guiParams = new HashMap<String,String>();	}
		guiParams.put(key,val);
	}
	protected HashMap<String,String> getGuiParams(){
		if(guiParams == null){	guiParams = new HashMap<String,String>();	}
		return guiParams;
	}
	/**
	 * The implementations shown record an original-to-copy entry in table and shift the copy by
	 * xOffset/yOffset.
	 */
	public abstract X210__KindOfPaper getCopy(HashMap<X210__KindOfPaper,X210__KindOfPaper> table,int xOffset,int yOffset,boolean put,boolean flag);
	    protected W100_Panel panel;
	void setPanel(W100_Panel panel){
		this.panel = panel;
	}


	JComponent getInnerComponent(){	return null;	}

	/**
	 * A point counts as the resize region when it lies within 10 pixels of the right or bottom
	 * edge, using the same 12-pixel shift as painting. For example, with x=100 and w=150, the
	 * point x=245 gives relX 145 > 140. Only the right and bottom thresholds are checked.
	 */
	boolean is_sizeChangeRegion(int x,int y){
		int relX = x-this.x;
		int relY = y-this.y +12;
		if(relX > w-10 || relY > h-10 ){
			return true;
		}
		return false;
	}

	/**
	 * The deltas may be negative; the result never drops below w_min/h_min.
	 */
	void sizeChangeRelative(int x,int y){
		w += x ;
		h += y;

 		if(w < w_min){
 			w = w_min;
 		}
 		if(h < h_min){
 			h = h_min;
 		}

	}

	@Override
	public void raiseToTop() {
	}

	public Set<X210__KindOfPaper> getOppsites(){

		// Without a panel there are no relations, so a fresh empty set is returned.
		if(panel == null){
			return new HashSet<X210__KindOfPaper>();
		}
		return panel.getOppsiteRels(this);
	}

	//text render/////////////////////////////////
   	Font fcache = null;
	String font = null;
	int fontsz = 12;
	int fontheight = 16;
	int fontskip = 4;
	int fontstyle = 0;// [ 0: plain / 1: bold / 2: italic / 3: bold & italic]
	Color fontColor = null;
	/**
	 * fontstyle indexes this table, so it must be 0..3.
	 */
	final static int[] fstyle = {
		Font.PLAIN,Font.BOLD,Font.ITALIC,Font.BOLD+Font.ITALIC
	};

	/**
	 * Each font setter rebuilds fcache from font, fontstyle and fontsz. fontheight is the line
	 * pitch fontsz + fontskip, 12 + 4 = 16 by default.
	 */
	void setFontFace(String font){//<Serif,Sansserif,Dialog
		this.font = font;
		System.out.println("font choiced");
		fcache = new Font( font, fstyle[fontstyle] , fontsz );
		System.out.println("PSNAME ... "+fcache.getPSName());
	}
	void setFontSize(int sz){
		this.fontsz = sz;
		this.fontheight = fontsz + fontskip;
		fcache = new Font( font, fstyle[fontstyle] , fontsz );
	}
	void setFontStyle(int style){
		this.fontstyle = style;
		fcache = new Font( font, fstyle[fontstyle] , fontsz );
	}
	void setFontSkip(int skip){
		this.fontskip = skip;
		this.fontheight = fontsz + fontskip;
		fcache = new Font( font, fstyle[fontstyle] , fontsz );
	}
	void setFontColor(Color color){
		this.fontColor = color;
	}

   	Color getFontColor(){
   		return fontColor;
   	}

	void setFontInfo(String fontFace,int sz,int skip,int style){
		this.font = fontFace;
		this.fontsz = sz;
		this.fontskip = skip;
		this.fontheight = fontsz + fontskip;
		this.fontstyle = style;
		fcache = new Font( font, fstyle[fontstyle] , fontsz );
	}
	/**
	 * Copies the font settings, fontstyle included.
	 */
	void setFontInfo(X210__KindOfPaper p) {
		this.font = p.font;
		this.fontstyle = p.fontstyle;
		this.fontsz = p.fontsz;
		this.fontskip = p.fontskip;
		this.fontheight = p.fontheight;
		this.fontColor = p.fontColor ;
		// The same Font instance is reused rather than rebuilt.
		this.fcache = p.fcache;
	}
	/**
	 * With fcache null, rendText keeps whatever font the Graphics already has.
	 */
	void clearFontFace() {
		this.font = null;
		this.fcache = null;
	}

	int getStrLines(){
		String []strLines = getSplitedString();
		return strLines.length;
	}

	void rendText(Graphics2D g,int ll,int tt){
		Font org = null;
		if( fcache != null ){
			org = g.getFont();
			g.setFont(fcache);
		}
		if(fontColor != null){
			g.setColor(fontColor);
		}


		// The first baseline is y + tt + fontsz - 12, and each later line moves down by
		// fontheight. With y=100, tt=0 and the defaults, lines sit at 100, 116, 132. The original
		// font is restored afterwards, but the colour is not.
		int ypos = y+tt+fontsz-12;
		String[] value = getSplitedString();

		for( int i = 0; i < value.length ; i++ ){
			g.drawString(value[i],this.x+ll+2,ypos);
			ypos +=fontheight;
		}

		// Clears the clip the caller set before drawing (paint sets one).
		g.setClip(null);

		if(org != null){
			g.setFont(org);
		}
	}

   	public X210__KindOfPaper() {
    }

	@Override
	public void dropCallBack() {
	}

	Color edgeCol = null;
	public void setEdgeColor(Color col){
		this.edgeCol = col;
	}
	public Color getEdgeColor(){
		return this.edgeCol ;

	}
	//------------------------------------------------------------------------------

public int detectNearEdge_old(int eventTag,int id,int x,int y){
    //////////////////////////   side check/////////////////////////
 X210__KindOfPaper obj = this;
 int l = obj.x + panel.xoffset;
 int t = obj.y + panel.yoffset;
 // Tests the point against two lines through the box centre. Neither test true gives 0, only the
 // first gives 1, both give 2, only the second gives 3. Unlike detectNearEdge, t has no -12 shift.
 int found_num =0;
 if(   y*h -(x-(l+w/2) ) *w > (t+h/2)*h ){
 	found_num++;
 }
 if(   y*h +(x-(l+w/2 ) ) *w > (t+h/2)*h ){
  	 found_num = 1 - found_num;
  	 found_num +=2;
 }
	return found_num;
}
/**
 * Splits the box into thirds across: the left third returns 1 and the right third 3. In the middle
 * third the result is 0 above the vertical centre and 2 below it. For example, with l=0 and w=150,
 * x=40 gives 1, x=120 gives 3, and x=75 gives 0 or 2 by y. panel must be set.
 */
public int detectNearEdge(int eventTag,int id,int x,int y){
	    //////////////////////////   side check/////////////////////////
	 X210__KindOfPaper obj = this;
	 int l = obj.x + panel.xoffset;
	 int t = obj.y + panel.yoffset-12;
	 int found_num =0;
	 if( x < l + w/3  ){
	 	found_num=1;//left
	 	return found_num;
	 }else if(x > l+  w*2/3){
		found_num=3;//right
		return found_num;

	 }else if (y < t + h/2 ){
		found_num=0;//top
		return found_num;
	 }
	found_num = 2;//bottom

		return found_num;
	//0: top ,1: left ,2: bottom ,3: right
	}

}// Panel data abstract class_________________________________________________________
