/*
 * Draws a connector between two boxes, from and to, onto a Graphics2D, and can also write its
 * straight form as a PostScript fragment. arrow_style packs three settings into one int: the low
 * 16 bits hold the tip flags and head kind, bits 16 to 19 pick the route, and bits 20 to 29 give a
 * corner size whose lowest bit asks for a rounded corner instead of a cut one. paint finds both
 * box centres, returns early when the boxes touch, sets the dashed stroke and calls drawStraight,
 * drawS, drawKado or a drawKo_* method. The routed shapes are built from one or two drawKado
 * calls, each drawing an L with one corner. Endpoints are clipped to the box borders, and each
 * arrowhead is drawn with a solid stroke before the dashed stroke is restored.
 */
package com.norrenix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class X880_Relation {
	static final int ARROW_WIDTH=30;
	static final int ARROW_WIDTH2=400;
	X210__KindOfPaper from;
	X210__KindOfPaper to;
	/**
	 * Paint colour that drawStraight and drawKado set before drawing lines and heads.
	 */
	Color col;
	/**
	 * Bitfield laid out by the ARROW_* constants below. The starting value 0x0003 (both tips,
	 * straight route, no corner) is always replaced by the constructor.
	 */
	int arrow_style =0x0003;
	/**
	 * Index into strokes, so it must be 0 to 3, one of the LINE_STYLE_* values; any other value
	 * makes paint throw ArrayIndexOutOfBoundsException.
	 */
	int stroke_style;
	
	static final int LINE_STYLE_CONTINIOUS = 0;
	static final int LINE_STYLE_DASHED= 1;
	static final int LINE_STYLE_DASHED_SPACED = 2;
	static final int LINE_STYLE_DASHED_DOTTED = 3;
	
	public X880_Relation(X210__KindOfPaper f, X210__KindOfPaper t, Color c, int style, int stroke){
		from = f;
		to = t;
		col = c;
		arrow_style = style;
		stroke_style = stroke;
	}
	
	final static BasicStroke stroke_continous = new BasicStroke( 2f  );
	/**
	 * The dash arrays give on and off lengths in pixels: 10 on 3 off, 10 on 10 off, and 3 on 4 off
	 * with round joins. Their order must match the LINE_STYLE_* indices.
	 */
	static final BasicStroke	strokes[] = {
	            stroke_continous,	//LINE_STYLE_CONTINIOUS
	            new BasicStroke(2f, BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,3f, new float[]{10,3}, 0),
	            new BasicStroke(2f, BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,3f, new float[]{10,10}, 0),
	            new BasicStroke(2f, BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,3f, new float[]{3,4}, 0)
	        	};
	
	static final int CURVE_PREFER_STRAIGHT         =0;
	static final int CURVE_PREFER_RIGHT_ANGLE      =1;
	static final int CURVE_PREFER_ROUND_SMALL      =2;
	static final int CURVE_PREFER_ROUND_MEDIUM     =3;
	static final int CURVE_PREFER_ROUND_LARGE      =4;

	/**
	 * Bit 0 draws a head at the from end and bit 1 at the to end. The bits above them, read as
	 * tip>>2, choose the head kind: 0 is an open arrow, 1 is ANTI_ARROW and 2 is the UML_INHERIT
	 * triangle. Any other kind draws only the line.
	 */
	static final int ARROW_MASK_TIP			=0x0000ffff;
	static final   int ARROW_TIP_FLAG_START		=0x0001;
	static final   int ARROW_TIP_FLAG_END			=0x0002;
	static final   int ARROW_KIND_ANTI_ARROW		=0x0004;
	static final   int ARROW_KIND_UML_INHERIT		=0x0008;
	
	/**
	 * paint switches on these four bits; a value with no case there draws nothing.
	 */
	static final int ARROW_MASK_CURVE_MODE			=0x000f0000;
	/**
	 * Shifted right by ARROW_OFFSET_CURVE_ROUND, these bits give drawKado's corner size. An odd
	 * value means a quarter arc whose radius is the even part: 0x00B00000 gives 11, so an arc of
	 * radius 10, while 0x00A00000 gives a 10-pixel diagonal cut.
	 */
	static final   int ARROW_MASK_CURVE_ROUND		=0x3fF00000;
	static final   int ARROW_OFFSET_CURVE_ROUND	=20;
	static final   int ARROW_CURVE_MODE_STRAIGHT	=0x00000000;
	static final   int ARROW_CURVE_MODE_KADO_V2H	=0x00010000;
	static final   int ARROW_CURVE_MODE_KADO_H2V	=0x00020000;
	static final   int ARROW_CURVE_MODE_KO_RIGHT	=0x00030000;
	static final   int ARROW_CURVE_MODE_KO_TOP		=0x00040000;
	static final   int ARROW_CURVE_MODE_KO_LEFT	=0x00050000;
	static final   int ARROW_CURVE_MODE_KO_BOTTOM	=0x00060000;
	static final   int ARROW_CURVE_MODE_S_HORIZONTAL	=0x00070000;
	static final   int ARROW_CURVE_MODE_S_VIRTICAL	=0x00080000;

	/**
	 * Maps a pair of side numbers to a route mode and prints the pair to standard output. If from
	 * is 0 or 2 and to is 1 or 3, the result is KADO_H2V; the reverse gives KADO_V2H. Opposite
	 * pairs 1/3 give S_HORIZONTAL and 0/2 give S_VIRTICAL. Equal pairs 0, 1, 2 and 3 give KO_TOP,
	 * KO_LEFT, KO_BOTTOM and KO_RIGHT, and any other pair gives KO_RIGHT.
	 */
	static int determineCurveType(int fromDirection,int toDirection){
		System.out.println("determin cureve type: "+fromDirection+" "+toDirection);
		if( (fromDirection==0 || fromDirection==2) && 	(toDirection ==1 || toDirection==3)){
			return ARROW_CURVE_MODE_KADO_H2V;
		}else if( (fromDirection==1 || fromDirection==3) && 	(toDirection ==0 || toDirection==2)){
			return ARROW_CURVE_MODE_KADO_V2H;
		}else if( (fromDirection==1 && toDirection==3) || (fromDirection==3 && toDirection==1)){
			//following two lines are priority.
			return ARROW_CURVE_MODE_S_HORIZONTAL;
		}else if( (fromDirection==0 && toDirection==2) || (fromDirection==2 && toDirection==0)){
			return ARROW_CURVE_MODE_S_VIRTICAL;
		}else if( (fromDirection==1 && toDirection==3)){
				return ARROW_CURVE_MODE_KO_TOP;
		}else if( (fromDirection==0 && toDirection==2)){
			return ARROW_CURVE_MODE_KO_LEFT;
		}else if( (fromDirection==3 && toDirection==1)){
			return ARROW_CURVE_MODE_KO_BOTTOM;
		}else if( (fromDirection==2 && toDirection==0)){
			return ARROW_CURVE_MODE_KO_RIGHT;
		}else if( (fromDirection==0 && toDirection==0)){
			return ARROW_CURVE_MODE_KO_TOP;
		}else if( (fromDirection==1 && toDirection==1)){
			return ARROW_CURVE_MODE_KO_LEFT;
		}else if( (fromDirection==2 && toDirection==2)){
			return ARROW_CURVE_MODE_KO_BOTTOM;
		}else if( (fromDirection==3 && toDirection==3)){
			return ARROW_CURVE_MODE_KO_RIGHT;
		}else{
			return ARROW_CURVE_MODE_KO_RIGHT;
		}
	}
	void setArrowTipStyle(int i){
		// Only the tip bits change. For example, 0x00130002 with i = 0x0009 becomes 0x00130009.
		arrow_style = (arrow_style & (~ARROW_MASK_TIP))|(i&ARROW_MASK_TIP);
	}
	void setArrowCurveStyle(int i){
		// Only bits 16 to 19 change, so any tip or radius bits in i are dropped.
		arrow_style = (arrow_style & (~ARROW_MASK_CURVE_MODE))|(i&ARROW_MASK_CURVE_MODE);
	}
	private final static int abs(int i){
		return i<0? -i:i;
	}
	private final static int sign(int i){
		// Also returns 1 for zero, so a product with it is never zero; getPostscriptString uses
		// Math.signum instead, which does return 0.
		return i<0? -1:1;
	}
	private void setStrokeSpecified(Graphics2D g){
        // Sets the dashed style picked by stroke_style; it is called again after each solid
        // arrowhead to restore that style.
        g.setStroke( strokes[stroke_style]);
	}
	private void setStrokeContinus(Graphics2D g){
        g.setStroke(stroke_continous);
	}
	public void paint(Graphics2D g, int ox,int oy){
		// The test uses >=, so boxes that only share an edge also draw nothing. For example, from
		// at x 0 with width 100 and to at x 100 touch whenever their y ranges also meet.
		if(from.x + from.w >= to.x && to.x+to.w>= from.x && from.y + from.h>=to.y && to.y+to.h>=from.y){
			return;
		}
		// Each endpoint starts at a box centre raised 12 pixels and shifted by (ox, oy); later
		// steps clip it to the box border.
		int x1 = from.x+from.w/2 + ox ;
		int y1 = from.y+from.h/2 -12 + oy ;
		int x2 = to.x + to.w/2 + ox;
		int y2 = to.y + to.h/2 -12 + oy;
		int tip = this.arrow_style&ARROW_MASK_TIP;
		// Set before the switch so every route draws its lines with the chosen dash.
		setStrokeSpecified(g);
		switch(this.arrow_style&ARROW_MASK_CURVE_MODE){
		case ARROW_CURVE_MODE_STRAIGHT:
			drawStraight(g,x1,y1,x2,y2,tip); break;
		case ARROW_CURVE_MODE_KADO_V2H:
			// When from's centre lies inside to's y range or x range, the boxes sit side by side
			// or stacked, so an S route is drawn. Otherwise one L is drawn that goes horizontally
			// first, with its corner at (x2, y1).
			if(from.y +from.h/2 >=  to.y && to.y+to.h >= from.y +from.h/2){
				//horizontal
				drawS(g,ox,oy,x1,y1,x2,y2,tip,false);
			}else if( from.x +from.w/2 >=  to.x && to.x+to.w >= from.x +from.w/2)
				drawS(g,ox,oy,x1,y1,x2,y2,tip,false);
			else
				drawKado(g,ox,oy,x1,y1,x2,y2,tip, true, true, false);
			break;
		case ARROW_CURVE_MODE_KADO_H2V:
			// Same test written the other way round; here the L fallback goes vertically first,
			// with its corner at (x1, y2).
			if(to.y<= from.y +from.h /2  && from.y +from.h /2 <= to.y + to.h){
				//horizontal
				drawS(g,ox,oy,x1,y1,x2,y2,tip,true);
			}else if( to.x<= from.x +from.w /2  && from.x +from.w /2 <= to.x + to.w)
				drawS(g,ox,oy,x1,y1,x2,y2,tip,true);
			else
				drawKado(g,ox,oy,x1,y1,x2,y2,tip,true, true, true);
			break;
		case ARROW_CURVE_MODE_S_HORIZONTAL:
			drawS(g,ox,oy,x1,y1,x2,y2,tip,false);
			break;
		case ARROW_CURVE_MODE_KO_RIGHT:
			drawKo_right(g,ox,oy,x1,y1,x2,y2,tip); break;
		case ARROW_CURVE_MODE_S_VIRTICAL:
			drawS(g,ox,oy,x1,y1,x2,y2,tip,true); break;
		case ARROW_CURVE_MODE_KO_TOP:
			drawKo_top(g,ox,oy,x1,y1,x2,y2,tip); break;
		case ARROW_CURVE_MODE_KO_LEFT:
			drawKo_left(g,ox,oy,x1,y1,x2,y2,tip); break;
		case ARROW_CURVE_MODE_KO_BOTTOM:
			drawKo_bottom(g,ox,oy,x1,y1,x2,y2,tip); break;
		}

	}
	private final static int max(int i, int j){
		return i>j?i:j;
	}
	private final static int min(int i, int j){
		return i<j?i:j;
	}
	/**
	 * Draws a U around the right side through a waypoint 50 pixels right of the rightmost box
	 * edge, at a height midway between the raised centres. The first L goes across then down or up
	 * to the waypoint and keeps only the start head; the second keeps only the end head. The
	 * waypoint is never clipped, because arrow_at_end is false on the first call and
	 * arrow_at_start is false on the second.
	 */
	private void drawKo_right(Graphics2D g,int ox,int oy,int x1,int y1,int x2,int y2,int tip){
		int width =max( from.x+from.w ,to.x+to.w) + ox + 50;
		int middle = (from.y + from.h/2+to.y +to.h/2)/2 - 12 + oy;
		drawKado(g,ox,oy,x1,y1,width,middle, tip&~ARROW_TIP_FLAG_END, true, false, false);
		drawKado(g,ox,oy,width,middle, x2,y2, tip&~ARROW_TIP_FLAG_START, false, true, true);
		
	}
	private void drawKo_left(Graphics2D g,int ox,int oy,int x1,int y1,int x2,int y2,int tip){
		// Mirror of drawKo_right, using the leftmost box edge minus 50.
		int width = min( from.x ,to.x) + ox - 50;
		int middle = (from.y + from.h/2+to.y +to.h/2)/2 - 12 + oy;
		drawKado(g,ox,oy,x1,y1,width,middle, tip&~ARROW_TIP_FLAG_END, true, false, false);
		drawKado(g,ox,oy,width,middle, x2,y2, tip&~ARROW_TIP_FLAG_START, false, true, true);
		
	}
	/**
	 * Draws a route over the top through a point midway between the centres horizontally and 50
	 * pixels above the higher top edge, after the 12-pixel raise. The first L goes up first, and
	 * the second goes across and then down into to.
	 */
	private void drawKo_top(Graphics2D g,int ox,int oy,int x1,int y1,int x2,int y2,int tip){
		int upper = 50;
		int horizontal  = (from.x+from.w/2+to.x +to.w/2)/2 + ox;
		int vertical = min(from.y,to.y)  - 12 + oy  - upper;
		drawKado(g,ox,oy,x1,y1,horizontal,vertical, tip&~ARROW_TIP_FLAG_END, true, false, true);
		drawKado(g,ox,oy,horizontal, vertical,  x2,y2, tip&~ARROW_TIP_FLAG_START, false, true, false);
	}
	private void drawKo_bottom(Graphics2D g,int ox,int oy,int x1,int y1,int x2,int y2,int tip){
		int under = 50;
		int horizontal  = (from.x+from.w/2+to.x +to.w/2)/2 + ox;
		// Mirror of drawKo_top, placed below the lower bottom edge.
		int vertical = max(from.y+from.h,to.y+to.h)  - 12 + oy  + under;
		drawKado(g,ox,oy,x1,y1,horizontal,vertical, tip&~ARROW_TIP_FLAG_END, true, false, true);
		drawKado(g,ox,oy,horizontal, vertical,  x2,y2, tip&~ARROW_TIP_FLAG_START, false, true, false);
	}
	/**
	 * Draws an S through a waypoint made of the two dividers. vertical is overridden: it becomes
	 * true when the boxes overlap in x, or else false when they overlap in y. With true the path
	 * runs vertical, horizontal, vertical; with false it runs horizontal, vertical, horizontal.
	 */
	private void drawS(Graphics2D g,int ox,int oy,int x1,int y1,int x2,int y2,int tip, boolean vertical){
		if(from.x +from.w >=  to.x && to.x+to.w >= from.x)
			vertical = true;
		else if(from.y +from.h >=  to.y && to.y+to.h >= from.y)
			vertical = false;
		int vertical_divider = (from.x + from.w/2+to.x +to.w/2)/2 + ox;
		int horizontal_divider = (from.y + from.h/2+to.y +to.h/2)/2 - 12 + oy;
		// When there is a gap between facing edges, the divider moves to the middle of that gap.
		// For example, from at x 0 with width 100 and to at x 200 with width 50 give (100+200)/2 =
		// 150 instead of the centre midpoint (50+225)/2 = 137.
		if(from.x+from.w < to.x)
			vertical_divider = (from.x+from.w+to.x)/2 + ox;
		else if(to.x+to.w < from.x)
			vertical_divider = (to.x+to.w+from.x)/2 + ox;
		if(from.y+from.h < to.y)
			horizontal_divider = (from.y+from.h+to.y)/2 - 12 + oy;
		else if(to.y+to.h < from.y)
			horizontal_divider = (to.y+to.h+from.y)/2 - 12 + oy;
		drawKado(g,ox,oy,x1,y1,vertical_divider,horizontal_divider, tip&~ARROW_TIP_FLAG_END, true, false, vertical);
		drawKado(g,ox,oy,vertical_divider, horizontal_divider,  x2,y2, tip&~ARROW_TIP_FLAG_START, false, true, !vertical);
		
	}
	
	private void drawStraight(Graphics2D g,int x1,int y1,int x2,int y2,int tip){
		// Half sizes are rounded up, so a width of 101 gives 51.
		int fromw = from.w/2 + (from.w&1) ;
		int fromh = from.h/2 + (from.h&1) ;
		int tow = to.w/2 + (to.w&1) ;
		int toh = to.h/2 + (to.h&1) ;
		int dx1 = x1;
		int dy1 = y1;
		int dx2 = x2;
		int dy2 = y2;
		// Cross-multiplication compares the line's slope with the box's aspect ratio to find which
		// side the line leaves through. With half sizes 50 by 20 and a delta of (200, 40), 4000 >
		// 2000, so it leaves the right side: x moves 50 and y moves 50*40/200 = 10. Equal centres
		// would divide by zero here, but paint's overlap check excludes them when sizes are
		// non-negative.
		if( (abs(dx2-dx1) * fromh)>( abs(dy2-dy1)*fromw ) ){
			x1 += sign(dx2-dx1) * fromw;
			y1 += sign(dy2-dy1) * abs(fromw * (dy2-dy1) / (dx2-dx1));
		}else{

			x1 += sign(dx2-dx1) * abs(fromh * (dx2-dx1) / (dy2-dy1));
			y1 += sign(dy2-dy1) * fromh;
		}
		// Same clipping against to, moving the end back towards from.
		if( (abs(dx2-dx1) * toh )> (abs(dy2-dy1)*tow) ){
			x2 -= sign(dx2-dx1) * tow;
			y2 -= sign(dy2-dy1) * abs(tow * (dy2-dy1) / (dx2-dx1));
		}else{
			x2 -= sign(dx2-dx1) * abs(toh * (dx2-dx1) / (dy2-dy1));
			y2 -= sign(dy2-dy1) * toh;
		}
		g.setPaint(col);
        if ( (tip & 3) != 0){
			// atan2 gets (dx, dy), so the sine of an angle gives an x offset and the cosine a y
			// offset along the line; a + PI points back towards from.
			double a = Math.atan2(dx2-dx1,dy2-dy1);

			int tipoffset = 0;
			int tip1offset = 0;
			int xw1 = 0;
			int yw1 = 0;
			int xw2 = 0;
			int yw2 = 0;
			// arrow wing angles: 2.6179938779914944 rad = 150 degrees, 6.981317007977318 rad = 400 degrees
			if( (tip>>2) == 0){
				double ap = a + Math.PI;
				double ap1 = a - 2.6179938779914944;
				double ap2 = a + 2.6179938779914944;
				tipoffset = (int) Math.round( Math.sin(ap) * 4);
				tip1offset = (int) Math.round( Math.cos(ap) * 4);
				xw1 = (int) Math.round( Math.sin(ap1) * 20);
				yw1 = (int) Math.round( Math.cos(ap1) * 20);
				xw2 = (int) Math.round( Math.sin(ap2) * 20);
				yw2 = (int) Math.round( Math.cos(ap2) * 20);
			}else if((tip>>2) == 2){
				double ap = a + Math.PI;
				double ap1 = a - 2.6179938779914944;
				double ap2 = a + 2.6179938779914944;
				tipoffset = (int) Math.round( Math.sin(ap) * 20 * SQRT3_HALF);
				tip1offset = (int) Math.round( Math.cos(ap) * 20 * SQRT3_HALF);
				xw1 = (int) Math.round( Math.sin(ap1) * 20);
				yw1 = (int) Math.round( Math.cos(ap1) * 20);
				xw2 = (int) Math.round( Math.sin(ap2) * 20);
				yw2 = (int) Math.round( Math.cos(ap2) * 20);
			}else if((tip>>2) == 1){
				double ap = a + Math.PI;
				double ap1 = a + 6.981317007977318;
				double ap2 = a - 6.981317007977318;
				tipoffset = (int) Math.round( Math.sin(ap) * 23 );
				tip1offset = (int) Math.round( Math.cos(ap) * 23 );
				xw1 = (int) Math.round( Math.sin(ap1) * 20);
				yw1 = (int) Math.round( Math.cos(ap1) * 20);
				xw2 = (int) Math.round( Math.sin(ap2) * 20);
				yw2 = (int) Math.round( Math.cos(ap2) * 20);
			}
				
			setStrokeContinus(g);
			if ((tip & ARROW_TIP_FLAG_START) != 0){
				// The triangle is drawn before the endpoint moves because its apex is on the
				// border; the other kinds move the apex first and hang their wings from it.
				if((tip>>2) == 2){
					g.drawLine(x1-xw1,y1-yw1,x1-xw2,y1-yw2);
					g.drawLine(x1,y1,x1-xw1,y1-yw1);
					g.drawLine(x1,y1,x1-xw2,y1-yw2);
					x1 -= tipoffset;
					y1 -= tip1offset;
				}else{
					x1 -= tipoffset;
					y1 -= tip1offset;
					g.drawLine(x1,y1,x1-xw1,y1-yw1);
					g.drawLine(x1,y1,x1-xw2,y1-yw2);
				}
			}
			if ((tip & ARROW_TIP_FLAG_END) != 0){
				if((tip>>2) == 2){
					g.drawLine(x2+xw1,y2+yw1,x2+xw2,y2+yw2);
					g.drawLine(x2,y2,x2+xw1,y2+yw1);
					g.drawLine(x2,y2,x2+xw2,y2+yw2);
					x2 += tipoffset;
					y2 += tip1offset;
				}else{
					x2 += tipoffset;
					y2 += tip1offset;
					g.drawLine(x2,y2,x2+xw1,y2+yw1);
					g.drawLine(x2,y2,x2+xw2,y2+yw2);
				}
			}
			setStrokeSpecified(g);
		}
		// Drawn last, from the shortened endpoints, so the line meets each head instead of passing
		// through it.
		g.drawLine(x1,y1,x2,y2);

	}
	private final double SQRT3_HALF = Math.sqrt(3)/2;
	/**
	 * Draws an L from (x1, y1) to (x2, y2) through the corner (xc, yc), which is (x1, y2) when
	 * vertfirst is set and (x2, y1) otherwise. Only ends flagged by arrow_at_start or arrow_at_end
	 * are clipped to their box, so a waypoint shared with another call stays fixed and the pieces
	 * join.
	 */
	private void drawKado(Graphics2D g,int ox,int oy,int x1,int y1,int x2,int y2,int tip, boolean arrow_at_start, boolean arrow_at_end, boolean vertfirst){
		int dx1 = x1;
		int dx2 = x2;
		int dy1 = y1;
		int dy2 = y2;
		int xc = vertfirst ? x1 : x2;
		int yc = vertfirst ? y2 : y1;
		int fromw = from.w/2 + (from.w&1) ;
		int fromh = from.h/2 + (from.h&1) ;
		int tow = to.w/2 + (to.w&1) ;
		int toh = to.h/2 + (to.h&1) ;
		if(arrow_at_start){
			// Clipping uses the direction towards the corner, since that leg is the one crossing
			// the from box border.
			if( (abs(xc -dx1) * fromh) > (abs(yc -dy1) * fromw) ){
				x1 += sign(xc -dx1) * fromw;
				y1 += sign(yc-dy1) * abs(fromw * (yc-dy1) / (xc-dx1));
			}else{
				x1 += sign(xc -dx1) * abs(fromh * (xc-dx1) / (yc -dy1));
				y1 += sign(yc-dy1) * fromh;
			}
		}
		if(arrow_at_end){
			if( (abs(dx2 - xc) * toh) >  (abs(dy2-yc) * tow)){
				x2 -= sign(dx2-xc) * tow;
				y2 -= sign(dy2-yc) * abs(tow * (dy2-yc) / (dx2-xc));
			}else{
				x2 -= sign(dx2-xc) * abs(toh * (dx2-xc) / (dy2-yc));
				y2 -= sign(dy2-yc) * toh;
			}
		}
		g.setPaint(col);
        if ( (tip & 3 )!= 0){
			double a = 0;
			int tipoffset = 0, tip1offset = 0, xw1 = 0, yw1 = 0, xw2 = 0, yw2 = 0;
			a = Math.atan2(xc-dx1,yc-dy1);

			// arrow wing angles: 2.6179938779914944 rad = 150 degrees, 6.981317007977318 rad = 400 degrees
			if( (tip>>2) == 0){
				double ap = a + Math.PI;
				double ap1 = a - 2.6179938779914944;
				double ap2 = a + 2.6179938779914944;
				tipoffset = (int) Math.round( Math.sin(ap) * 4);
				tip1offset = (int) Math.round( Math.cos(ap) * 4);
				xw1 = (int) Math.round( Math.sin(ap1) * 20);
				yw1 = (int) Math.round( Math.cos(ap1) * 20);
				xw2 = (int) Math.round( Math.sin(ap2) * 20);
				yw2 = (int) Math.round( Math.cos(ap2) * 20);
			}else if((tip>>2) == 2){
				double ap = a + Math.PI;
				double ap1 = a - 2.6179938779914944;
				double ap2 = a + 2.6179938779914944;
				tipoffset = (int) Math.round( Math.sin(ap) * 20 * SQRT3_HALF );
				tip1offset = (int) Math.round( Math.cos(ap) * 20 * SQRT3_HALF);
				xw1 = (int) Math.round( Math.sin(ap1) * 20);
				yw1 = (int) Math.round( Math.cos(ap1) * 20);
				xw2 = (int) Math.round( Math.sin(ap2) * 20);
				yw2 = (int) Math.round( Math.cos(ap2) * 20);
			}else if((tip>>2) == 1){
				double ap = a + Math.PI;
				double ap1 = a + 6.981317007977318;
				double ap2 = a - 6.981317007977318;
				tipoffset = (int) Math.round( Math.sin(ap) * 23);
				tip1offset = (int) Math.round( Math.cos(ap) * 23);
				xw1 = (int) Math.round( Math.sin(ap1) * 20);
				yw1 = (int) Math.round( Math.cos(ap1) * 20);
				xw2 = (int) Math.round( Math.sin(ap2) * 20);
				yw2 = (int) Math.round( Math.cos(ap2) * 20);
			}
				
			if ((tip & ARROW_TIP_FLAG_START) != 0){
				setStrokeContinus(g);
				if((tip>>2) == 2){
					g.drawLine(x1-xw1,y1-yw1,x1-xw2,y1-yw2);
					g.drawLine(x1,y1,x1-xw1,y1-yw1);
					g.drawLine(x1,y1,x1-xw2,y1-yw2);
					x1 -= tipoffset;
					y1 -= tip1offset;
				}else{
				x1 -= tipoffset;
				y1 -= tip1offset;
				g.drawLine(x1,y1,x1-xw1,y1-yw1);
				g.drawLine(x1,y1,x1-xw2,y1-yw2);
				}
				setStrokeSpecified(g);
			}
			// Recomputed so the end head lines up with the second leg, from the corner to the end.
			a = Math.atan2(dx2 - xc,dy2 - yc);

			if( (tip>>2) == 0){
				double ap = a + Math.PI;
				double ap1 = a - 2.6179938779914944;
				double ap2 = a + 2.6179938779914944;
				tipoffset = (int) Math.round( Math.sin(ap) * 4);
				tip1offset = (int) Math.round( Math.cos(ap) * 4);
				xw1 = (int) Math.round( Math.sin(ap1) * 20);
				yw1 = (int) Math.round( Math.cos(ap1) * 20);
				xw2 = (int) Math.round( Math.sin(ap2) * 20);
				yw2 = (int) Math.round( Math.cos(ap2) * 20);
			}else if((tip>>2) == 2){
				double ap = a + Math.PI;
				double ap1 = a - 2.6179938779914944;
				double ap2 = a + 2.6179938779914944;
				tipoffset = (int) Math.round( Math.sin(ap) * 20 * SQRT3_HALF);
				tip1offset = (int) Math.round( Math.cos(ap) * 20 * SQRT3_HALF);
				xw1 = (int) Math.round( Math.sin(ap1) * 20);
				yw1 = (int) Math.round( Math.cos(ap1) * 20);
				xw2 = (int) Math.round( Math.sin(ap2) * 20);
				yw2 = (int) Math.round( Math.cos(ap2) * 20);
			}else if((tip>>2) == 1){
				double ap = a + Math.PI;
				double ap1 = a + 6.981317007977318;
				double ap2 = a - 6.981317007977318;
				tipoffset = (int) Math.round( Math.sin(ap) * 23);
				tip1offset = (int) Math.round( Math.cos(ap) * 23);
				xw1 = (int) Math.round( Math.sin(ap1) * 20);
				yw1 = (int) Math.round( Math.cos(ap1) * 20);
				xw2 = (int) Math.round( Math.sin(ap2) * 20);
				yw2 = (int) Math.round( Math.cos(ap2) * 20);
			}
			if ((tip & ARROW_TIP_FLAG_END) != 0){
				setStrokeContinus(g);

				if((tip>>2) == 2){
					g.drawLine(x2+xw1,y2+yw1,x2+xw2,y2+yw2);
					g.drawLine(x2,y2,x2+xw1,y2+yw1);
					g.drawLine(x2,y2,x2+xw2,y2+yw2);
					x2 += tipoffset;
					y2 += tip1offset;
				}else{
				x2 += tipoffset;
				y2 += tip1offset;
				g.drawLine(x2,y2,x2+xw1,y2+yw1);
				g.drawLine(x2,y2,x2+xw2,y2+yw2);
				}
				setStrokeSpecified(g);
			}
		}
			
		// The odd bit selects an arc and is then cleared, leaving the even corner size; a size of
		// zero draws a sharp corner.
		int ra = (this.arrow_style &ARROW_MASK_CURVE_ROUND) >> ARROW_OFFSET_CURVE_ROUND;
		boolean round = (ra&1)!=0;
		ra = ra&~1;
		if(ra == 0){
			g.drawLine(x1,y1,xc,yc);
			g.drawLine(xc,yc,x2,y2);
		}else{
			// The size is clamped to both leg lengths so the cut points cannot pass the ends of
			// the legs.
			if(vertfirst){
				if(ra > abs(y1 - yc) )
					ra = abs(y1-yc);
				if(ra > abs(x2 - xc) )
					ra = abs(x2-xc);
			}else{
				if(ra > abs(x1 - xc) )
					ra = abs(x1-xc);
				if(ra > abs(y2 - yc) )
					ra = abs(y2-yc);
			}
			// corner cut points: (cx1,cy1) ends the first leg, (cx2,cy2) starts the second leg
			int cx1 = xc;
			int cx2 = xc;
			int cy1 = yc;
			int cy2 = yc;
			// Each cut point lies ra pixels short of the corner along its leg. For example, with
			// vertfirst, y1 = 0, yc = 100 and ra = 20 give cy1 = 0 + 100*80/100 = 80. A
			// zero-length leg keeps its point at the corner and skips the division.
			if(vertfirst){
				if(y1 != yc)
					cy1 = y1 + ((yc-y1)*(abs(y1-yc)-ra)/abs(y1-yc));
				if(x2 != xc)
					cx2 = x2  + ((xc-x2)*(abs(x2-xc)-ra)/abs(x2-xc));
			}else{
				if(x1 != xc)
					cx1 = x1 + ((xc-x1)*(abs(x1-xc)-ra)/abs(x1-xc));
				if(y2 != yc)
					cy2 = y2 + ((yc-y2)*(abs(y2-yc)-ra)/abs(y2-yc));
			}
			if(!round){
				// Without the round bit, a straight diagonal between the cut points replaces the
				// corner.
				g.drawLine(x1,y1,cx1,cy1);
				g.drawLine(cx1,cy1,cx2,cy2);
				g.drawLine(cx2,cy2,x2,y2);
			}else{
				g.drawLine(x1,y1,cx1,cy1);
				g.drawLine(cx2,cy2,x2,y2);
				// drawArc measures angles anticlockwise from the 3 o'clock direction, and its box
				// is twice the offset between the cut points.
				int wc = abs(cx2 - cx1);
				int wy = abs(cy2 - cy1);
				if(vertfirst){
					int xoffset = (cx1 < cx2 ? 0 : 1);
					int yoffset = (cy1 < cy2 ? 0 : 2);
					// 1 is added when cx2 is not right of cx1, and 2 when cy2 is not below cy1. In
					// case 0, going down then right, the box centre is (cx1+wc, cy1), and the arc
					// from 180 to 270 degrees runs from (cx1, cy1) to (cx2, cy2).
					switch(xoffset+yoffset){
					case 0:		//0:00
						g.drawArc(cx1, cy1-wy, wc*2, wy*2,180,90);
						break;
					case 1:		//0:01
						g.drawArc(cx1-wc*2, cy1-wy, wc*2, wy*2,270,90);
						break;
					case 2:		//0:10
						g.drawArc(cx1, cy1-wy, wc*2, wy*2,90,90);
						break;
					case 3:		//0:11
						g.drawArc(cx1-wc*2, cy1-wy, wc*2, wy*2,0,90);
						break;
					}
				}else{
					int xoffset = (cx1 < cx2 ? 0 : 1);
					int yoffset = (cy1 < cy2 ? 0 : 2);
					// For a horizontal first leg the box centre is instead (cx1, cy1+wy) or (cx1,
					// cy1-wy), with the start angles chosen to match.
					switch(xoffset+yoffset){
					case 0:		//0:00
						g.drawArc(cx1-wc, cy1, wc*2, wy*2,0,90);
						break;
					case 1:		//0:01
						g.drawArc(cx1-wc, cy1, wc*2, wy*2,90,90);
						break;
					case 2:		//0:10
						g.drawArc(cx1-wc, cy1-wy*2, wc*2, wy*2,270,90);
						break;
					case 3:		//0:11
						g.drawArc(cx1-wc, cy1-wy*2, wc*2, wy*2,180,90);
						break;
					}
				}
			}
		}
	}
	/**
	 * Returns only the clipped straight segment, for example "150.0 -38.0 moveto 300.0 -38.0
	 * lineto stroke". The y values are negated because the PostScript y axis points up. An empty
	 * string is returned when the boxes touch or the centres coincide.
	 */
	public String getPostscriptString(){
		if(from.x + from.w >= to.x && to.x+to.w>= from.x && from.y + from.h>=to.y && to.y+to.h>=from.y){
				return "";
			}
		int ox = 0;
		int oy = 0;
			double x1 = from.x+from.w/2 + ox ;
			double y1 = from.y+from.h/2 -12 + oy ;
			double x2 = to.x + to.w/2 + ox;
			double y2 = to.y + to.h/2 -12 + oy;
			if(x1==x2 && y1 == y2)
				return "";
		// Unlike drawStraight, the halves stay exact (a width of 101 gives 50.5), and Math.signum
		// returns 0 for a zero delta.
		double fromw = from.w/2.0;
		double fromh = from.h/2.0;
		double tow = to.w/2.0;
		double toh = to.h/2.0;
		double dx1 = x1;
		double dy1 = y1;
		double dx2 = x2;
		double dy2 = y2;
		if( (Math.abs(dx2-dx1) * fromh)>( Math.abs(dy2-dy1)*fromw ) ){
			x1 += Math.signum(dx2-dx1) * fromw;
			y1 += Math.signum(dy2-dy1) * Math.abs(fromw * (dy2-dy1) / (dx2-dx1));
		}else{

			x1 += Math.signum(dx2-dx1) * Math.abs(fromh * (dx2-dx1) / (dy2-dy1));
			y1 += Math.signum(dy2-dy1) * fromh;
		}
		if( (Math.abs(dx2-dx1) * toh )> (Math.abs(dy2-dy1)*tow) ){
			x2 -= Math.signum(dx2-dx1) * tow;
			y2 -= Math.signum(dy2-dy1) * Math.abs(tow * (dy2-dy1) / (dx2-dx1));
		}else{
			x2 -= Math.signum(dx2-dx1) * Math.abs(toh * (dx2-dx1) / (dy2-dy1));
			y2 -= Math.signum(dy2-dy1) * toh;
		}
		return ""+x1+" "+(-y1)+" moveto "+x2+" "+(-y2)+" lineto stroke";

	}
}
