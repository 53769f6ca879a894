/*
 * Memo tag tied to a keyword view: hovering passes its text to that view through setTargetWord,
 * and copies share the same target.
 */
package com.norrenix;

import java.awt.Color;
import java.util.HashMap;

public class X311____KwicKeyword extends X300___MemoTag{
	private static final long serialVersionUID = -3077003371690754657L;
    X590____TextFileKwicView target = null;
	@Override
	public X210__KindOfPaper getCopy(HashMap<X210__KindOfPaper, X210__KindOfPaper> table, int xOffset, int yOffset,
			boolean flag,boolean put) {
		X311____KwicKeyword copy = new X311____KwicKeyword(target,getStr(),  
				x, y ,col );
		copy.x += xOffset;   
		copy.y += yOffset;   

		copy.h = h;    		
		copy.w = w;
		table.put(this, copy );
		return copy;
		
	}
	public X311____KwicKeyword(X590____TextFileKwicView target,String str, int x,int y,Color col) {
		super(str,x,y,col);
		this.target =target;
	}

	
	@Override
	public void setMouseOver() {
		// target must be non-null, since it is dereferenced on every hover.
		target.setTargetWord(getStr());
		isMouseOver = true;
	}
	


}
