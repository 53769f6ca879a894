/*
 * Memo tag paper: a coloured rectangle drawn 12 pixels above y, with its text rendered clipped
 * inside it. When getCopy is called with flag true, text starting with GUI:, ;, IN: or OUT:
 * becomes a GUI component or connector. Its parameters come from comma-separated KEY= operators,
 * read by extractOperator and extractValue. Any other text, or flag false, yields a plain memo
 * copy. getStringRep and setStringRep serialize the tag as x,y,text.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class X300___MemoTag extends X210__KindOfPaper implements X000_Drawer,X101_Dropable,Serializable{
	private static final long serialVersionUID = -8838745828207856465L;

	/**
	 * Marks where the name operator starts; extractValue also cuts the text at this token.
	 */
	private static final String NAME_TOKEN = ",NAME=";


	static String extractName( String str){
		return extractOperator(str,NAME_TOKEN,false);
	}
	/**
	 * argument:ryri,,NAME=1296453890083,gre,,,ww
	 */
	static String extractOperator(String str,String keyword,boolean restOfComma ){
		// Returns the text after keyword up to the next comma not followed by a digit, or to the
		// end. restOfComma true returns everything after keyword, and a missing keyword gives an
		// empty string. With the argument above and ,NAME= the result is 1296453890083.
		String name = "";
		int idx = str.indexOf(keyword);
		if(idx == -1){
			return "";
		}
		String tmpStr = str.substring(idx+keyword.length());
		int commaIdx = tmpStr.length();
		if(restOfComma == true){
			return tmpStr;
		}
		// skip commas followed by a digit
		commaIdx = tmpStr.indexOf(',');
		// Commas followed by a digit are kept, so ",RANGE=0,100,X" yields "0,100".
		while(true){
			if( commaIdx != -1 && commaIdx < tmpStr.length() -1 &&
					Character.isDigit( tmpStr.charAt(commaIdx+1)) ){
				commaIdx = tmpStr.indexOf(',',commaIdx+1);
			}else{
				break;
			}
		}
		if( commaIdx == -1 ){//not found("aa,bb,cc")
			name = tmpStr;
		}else{
			name = tmpStr.substring(0,commaIdx);//until commma
		}

		return name;
	}

	/**
	 * Returns the text before ,NAME=, or the whole text when it is absent. For example,
	 * "GUI:LABEL:Hi,NAME=3" gives "GUI:LABEL:Hi".
	 */
	static String extractValue(String str){
		String keyword = ",NAME=";
		int nameIdx = str.indexOf(keyword);
		if(nameIdx == -1){
			return str;
		}
		return str.substring(0,nameIdx);
	}

	@Override
	public X210__KindOfPaper getCopy(HashMap<X210__KindOfPaper, X210__KindOfPaper> table, int xOffset, int yOffset,
			boolean put,boolean flag) {
		// Each GUI or connector branch puts into table whether or not put is true. With flag
		// false, or when no prefix matches, control reaches the plain copy at the end.
		if(flag == true ){
			String str = (String)getStr();
			String compID ;
			if(str.startsWith("GUI:")){
				// compID is empty when ,NAME= is missing.
				compID = extractName(str);
			String val = extractValue(str);//value or empty

			if(str.startsWith("GUI:TEXTFIELD")){
				X351_____GUI_TextField tx =
						new X351_____GUI_TextField(compID,"",x+xOffset, y+yOffset ,w,h , col);
				table.put(this, tx );
				return tx;
			}
			if(str.startsWith("GUI:SLIDER")){
				// The 0..100 defaults stay when ,RANGE= is missing or malformed, because group
				// then throws and the catch only prints.
				int min = 0,max = 100;
				try {//range=
					Pattern rangePatn =
							Pattern.compile("([0-9]+),([0-9]+)");
					String rangeTxt = extractOperator(str,",RANGE=",false);
C004_Util_Debug.println("range:"+rangeTxt);
					Matcher macher = rangePatn.matcher(rangeTxt);
					macher.find();//first
C004_Util_Debug.println("range matches:"+macher.group());
					min = Integer.parseInt(macher.group(1));
					max = Integer.parseInt(macher.group(2));
C004_Util_Debug.println("range:"+(min)+"-"+max);

				} catch (Exception e) {
					e.printStackTrace();
				}
				X352_____GUI_Slider tx =
						new X352_____GUI_Slider(compID,"",x+xOffset, y+yOffset ,w,h , col,min,max);
				table.put(this, tx );
				return tx;

			}
			if(str.startsWith("GUI:LABEL:")){
				X353_____GUI_Label tx =
						new X353_____GUI_Label(compID,val.substring("GUI:LABEL:".length()),x+xOffset, y+yOffset ,w,h,col);
				table.put(this, tx );
				return tx;
			}
			if(str.startsWith("GUI:VALUE:")){
				// restOfComma true takes everything after ,FORMULA=, so the formula may itself
				// contain commas.
				String formula = extractOperator(str,",FORMULA=",true);
				X357_____GUI_Value tx =
						new X357_____GUI_Value(compID,compID,formula,x+xOffset, y+yOffset ,w,h,col);
				table.put(this, tx );
				return tx;
			}
			if(str.startsWith("GUI:BUTTON:")){
				String JCLASS = extractOperator(str,",JCLASS=",false);
				// The label runs from after the prefix to the first comma. For example,
				// "GUI:BUTTON:Run,JCLASS=Foo" gives label "Run" and JCLASS "Foo".
				String label = str.substring("GUI:BUTTON:".length());
				int commaIdx = label.indexOf(",");
				if(commaIdx != -1){
					label = label.substring(0,commaIdx);
				}
				X354_____GUI_Button tx =
						new X354_____GUI_Button(compID,label,JCLASS,x+xOffset, y+yOffset ,w,h,col);
				table.put(this, tx );
				return tx;
			}
			if(str.startsWith("GUI:GRAPHSAVE:")){
				String REF = extractOperator(str,",REF=",false);
				String label = str.substring("GUI:GRAPHSAVE:".length());
				int commaIdx = label.indexOf(",");
				if(commaIdx != -1){
					label = label.substring(0,commaIdx);
				}
				X355______GUI_SaveButton tx =
						new X355______GUI_SaveButton(compID,label,REF,x+xOffset, y+yOffset ,w,h,col);
				table.put(this, tx );
				return tx;
			}
			if(str.startsWith("GUI:GREPBUTTON:")){
				String label = str.substring("GUI:GREPBUTTON:".length());
				int commaIdx = label.indexOf(",");
				if(commaIdx != -1){
					label = label.substring(0,commaIdx);
				}
				X356______GUI_GrepButton tx =
						new X356______GUI_GrepButton(compID,label, x+xOffset, y+yOffset ,w,h,col);
				table.put(this, tx );
				return tx;
			}
			// GRAPHPLOT2 is tested before GRAPHPLOT because the latter is a prefix of the former.
			if(str.startsWith("GUI:GRAPHPLOT2")){
				String label = C001_Util_Generic.removeHeaderString(val,"GUI:GRAPHPLOT2");
				X380_____GUI_GraphPlot_2d tx =
						new X380_____GUI_GraphPlot_2d(compID,label, x+xOffset, y+yOffset ,w,h,col);
				table.put(this, tx );
				return tx;
			}
			if(str.startsWith("GUI:GRAPHPLOT")){
				String label = C001_Util_Generic.removeHeaderString(val,"GUI:GRAPHPLOT");
				X379_____GUI_GraphPlot tx =
						new X379_____GUI_GraphPlot(compID,label, x+xOffset, y+yOffset ,w,h,col);
				table.put(this, tx );
				return tx;
			}
			}else{
				// A leading semicolon turns the rest of the text into a label with an empty id.
				if(str.startsWith(";")){//comment     -> to label
					X353_____GUI_Label tx =
							new X353_____GUI_Label("",str.substring(1),
									x+xOffset, y+yOffset ,w,h,col);
					table.put(this, tx );
					return tx;
				}
				// IN: and OUT: both build the same connector class, differing only in the
				// direction string, with name and ref taken from operators.
				if(str.startsWith("IN:")){
					String name = extractOperator(str,",NAME=",false);
					String ref = extractOperator(str,",REF=",false);
					X330____ConnectorForGUI tx =
							new X330____ConnectorForGUI("IN",name,ref,
									x+xOffset, y+yOffset ,w,h,col);
					table.put(this, tx );
					return tx;
				}
				if(str.startsWith("OUT:")){
					String name = extractOperator(str,",NAME=",false);
					String ref = extractOperator(str,",REF=",false);
					X330____ConnectorForGUI tx =
							new X330____ConnectorForGUI("OUT",name,ref,
									x+xOffset, y+yOffset ,w,h,col);
					table.put(this, tx );
					return tx;
				}
			}
		}

		// The plain copy keeps text, colour, size and font colour, shifted by the offsets. Font
		// settings are copied only when a cached font exists, and the table entry is added only
		// when put is true.
		X300___MemoTag pd = new X300___MemoTag(getStr(),
				x, y ,col);

		pd.x += xOffset;
		pd.y += yOffset;

		pd.h = h;
		pd.w = w;
		if(fcache != null){
			pd.setFontInfo(this);
		}
		pd.fontColor = fontColor;

		if(put == true){
			table.put(this, pd );
		}
		return pd;
	}
	/**
	 * A null text gives a placeholder and marks the tag new. setStr runs while str is still null,
	 * so no history is recorded either way. The default size is 150x40.
	 */
	public X300___MemoTag(String txt, int lp,int tp,Color col) {
		x = lp ;
		y =tp;
		if(txt == null){
			setStr("新しいふせん");
			isNewOne = true;
		}else{
			setStr(txt);
			isNewOne = false;
		}
		this.col = col;
		w = 150;
		h= 40;
	}

	@Override
	public void paint(Graphics2D g,int ll,int tt) {
		g.setPaint(col);
		g.fill(  new Rectangle2D.Double(x+ll,y-12+tt, w, h) );
		g.setPaint(Color.BLACK);
		g.setColor(Color.BLACK);
		g.draw(  new Rectangle2D.Double(x+ll,y-12+tt, w, h) );

		// The clip leaves off the right 2 pixels and the bottom 1 so the text stays inside the
		// border; rendText resets it afterwards.
		g.setClip(x+ll, y-12+tt, w-2, h-1);
		rendText(g,ll,tt);

		// Reset on every paint, so it is true only between a setMouseOver call and the next paint.
		isMouseOver = false;
	}
	boolean isMouseOver = false;
	@Override
	public void setMouseOver() {
		isMouseOver = true;
	}
	@Override
	public boolean isHit(int x, int y) {
		// The hit box uses the same 12-pixel shift as the painted rectangle, with edges inclusive.
		if(this.x <= x && this.x + this.w >= x){
			if(this.y -12<= y && this.y -12+ this.h >= y){
				return true;
			}
		}
		return false;
	}
	@Override
	public void moveRelative(int x, int y) {
		this.x += x;
		this.y += y;
	}

	//left position , top position , string
	@Override
	public String getStringRep() {
		return x+","+y+","+getStr();
	}
	@Override
	public void setStringRep(String str) {
	    // Only the two coordinates are tokenized; the text is cut from the original string by
	    // length, so commas in it survive. For example, "10,20,a,b" gives x 10, y 20 and text
	    // "a,b". setStr records undo history for the replaced text.
	    StringTokenizer st = new StringTokenizer(str, ",");
	    String idx1      = st.nextToken();
	    String idx2      = st.nextToken();
	    // The rest after the two coordinates is the text, commas included.
	    String after1    = str.substring(idx1.length()+1+idx2.length()+1);
		this.x = Integer.parseInt(idx1);
		this.y = Integer.parseInt(idx2);
		setStr(after1);

	}
	@Override
	public X000_Drawer getHandleObj(int eventTag,int id){
		// Returns itself whatever the coordinates.
		return this;
	}
//////////////////////////////////////////////////////////////////////////////////////
	////// for drag action //////

	@Override
	public void objDroped(X000_Drawer droped) {
		// Drops are forwarded to parent when one is set and ignored otherwise.
		if(parent != null){
			parent.objDroped(droped);
		}
	}

}
