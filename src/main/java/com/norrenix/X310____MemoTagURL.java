/*
 * Memo tag variant drawn with dark blue text at a fixed 16-pixel line pitch, ignoring the font
 * settings. Its copy is always a plain tag of the same class, put into the table whatever the
 * boolean arguments.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

public class X310____MemoTagURL extends X300___MemoTag{
	private static final long serialVersionUID = -3077003371690754657L;

	@Override
	public X210__KindOfPaper getCopy(HashMap<X210__KindOfPaper, X210__KindOfPaper> table, int xOffset, int yOffset,
			boolean flag,boolean put) {
		X310____MemoTagURL pd = new X310____MemoTagURL(getStr(),  
				x, y ,col );
		pd.x += xOffset;   
		pd.y += yOffset;   

		pd.h = h;    		
		pd.w = w;
		
		pd.fontColor = fontColor;
		
		table.put(this, pd );
		return pd;
		
	}
	public X310____MemoTagURL(String plane, int lp,int tp,Color col) {
		super(plane,lp,tp,col);
	}
	

	@Override
	public void paint(Graphics2D g,int ll,int tt) {
	 	
		g.setPaint(col);
		g.fill(  new Rectangle2D.Double(x+ll,y-12+tt, w, h) );
		
		g.setPaint(Color.BLACK);
		g.draw(  new Rectangle2D.Double(x+ll,y-12+tt, w, h) );
		g.setPaint(C009_PresetColor.COLOR_DARK_BLUE);
		g.setClip(x+ll, y-12+tt, w-2, h-1);

		String []strLines = getSplitedString(); 

		for( int i = 0; i < strLines.length ; i++ ){
			// Line i is drawn at y + tt + 16*i, so the first baseline sits at y, 12 pixels below
			// the box top.
			g.drawString(strLines[i] ,this.x+ll+2,this.y+tt+i*16);
		}

		g.setClip(null);

		isMouseOver = false;
	}
	


}
