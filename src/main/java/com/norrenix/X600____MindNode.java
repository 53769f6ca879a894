/*
 * Draws a mind-map node as a rounded white box with a filled, tapered curve to each child node.
 * The branch colour comes from the child's edge colour, or else the nearest edge colour up the
 * chain of parent mind nodes, or else gray. The chain depth narrows the curves. Dropping a drawer
 * on a node moves it from its old parent into this node's children, and ancestors are refused so
 * the tree gains no cycle. Copying rebuilds the subtree by dropping each copied child into the new
 * node.
 */
package com.norrenix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class X600____MindNode extends X500___WallPaper implements X000_Drawer, X101_Dropable , Serializable{

	private static final long serialVersionUID = 5790979776649735852L;

	int hsv_theta = 0;
	
	/*---------------
	 * 
	 * Copying
	 * 
	 *--------------*/
	protected X600____MindNode(){}
	
	/**
	 * Copies fields and shifts by dx, dy, then copies the children; the original-to-copy pair is
	 * stored in copies after the children are done.
	 */
	@Override
	public X600____MindNode getCopy(HashMap<X210__KindOfPaper, X210__KindOfPaper> copies, int dx, int dy, boolean includeMemoTag, boolean doRecursive)
	{
		X600____MindNode copy=
			new X600____MindNode();
		
		copy.x = x; copy.y = y;
		copy.setStr_noHistory(this.getStr());
		
		copy.col = col;
		copy.edgeCol = edgeCol;
		copy.fontColor = fontColor;
		copy.h = h; copy.w = w;
		
		copy.isEmbed = isEmbed;
		
		copy.x+=dx;
		copy.y+=dy;
		
		// carry over the font settings
		if(fcache!=null) copy.setFontInfo(this);
		
		copy.childObjects = new LinkedHashSet<X210__KindOfPaper>();
		
		this.getCopy_repChiled(copies, copy, dx, dy, includeMemoTag, doRecursive);
		copies.put(this, copy);
		return copy;
	}
	
	/**
	 * Memo tags are skipped when includeMemoTag is false; each child's copy is attached with
	 * objDroped, which also sets its parent to the new node.
	 */
	protected X600____MindNode getCopy_repChiled
		(HashMap<X210__KindOfPaper, X210__KindOfPaper> copies,
			X600____MindNode copy, int dx, int dy, boolean includeMemoTag, boolean doRecursive)
	{
		// copy the children and attach them to the copy
		Iterator<X210__KindOfPaper> i = childObjects.iterator();
		while(i.hasNext()){
			X210__KindOfPaper cobj = i.next();
			if(!includeMemoTag && (cobj instanceof X300___MemoTag)) continue;
			C004_Util_Debug.println("Copying .. "+cobj.getStr());
			copy.objDroped(cobj.getCopy(copies, dx, dy, includeMemoTag, doRecursive));
			C004_Util_Debug.println(".. done");
		}
		
		return copy;
	}
	
	/*---------------
	 * 
	 * Constructor
	 * 
	 *--------------*/
	public X600____MindNode(String tagname, int x, int y)
	{
		this.x = x; this.y = y;
		// A null name gives the placeholder "new idea" and marks the node as new.
		if(tagname==null){
			setStr("new idea");
			isNewOne = true;
		}else{
			setStr(tagname);
			isNewOne = false;
		}
		col = new Color(255,255,255);
		w = 150;
		h = 40;
		childObjects = new LinkedHashSet<X210__KindOfPaper>();
	}

	
	/*---------
	 * 
	 * Drawing
	 * 
	 *----------*/
	// absolute value
	private static final int abs(int i){ return(i < 0 ? -i : i); }
	// sign
	private static final int sign(int i){ return(i < 0 ? -1 : 1); }
	
	
	@Override
	public void paint(Graphics2D g, int dx, int dy)
	{		
		// walk up to the root node, taking the nearest edge color
		Color rootColor = null;
		int depth = 0;
		X210__KindOfPaper root = this;
		// Counts nodes from this one up to the topmost mind node, then adds one, so a root node
		// gets depth 2 and its child 3; the first non-null edge colour met on the way up wins.
		for(X210__KindOfPaper node = this; node!=null&&node instanceof X600____MindNode; ){
			depth++;
			if(rootColor==null && node.edgeCol!=null) rootColor = node.edgeCol;
			root = node;
			node = node.parent;
		}
		depth++;
		
		
		if(rootColor==null) rootColor = C009_PresetColor.COLOR_MARKER_GRAY;

		int rootX = root.x + root.w/2 + dx;
		int rootY = root.y + root.h/2 + dy;
		
		int myx = this.x + this.w/2 + dx;
		int myy = this.y + this.h/2 - 12 + dy;
		
		
		panel.setAntiAliasMode(g);
		
		Iterator<X210__KindOfPaper> i = childObjects.iterator();
		while(i.hasNext()){
			X210__KindOfPaper box = i.next();
			// no branch to children overlapping this node
				if(this.x < box.x+box.w && box.x < this.x+this.w && 
				   this.y < box.y+box.h && box.y < this.y + this.h ) continue;
				
				int boxx = box.x + box.w/2 + dx;
				int boxy = box.y + box.h/2 -12 + dy;
				
				// Half sizes are rounded up, so a width of 151 gives 76.
				int selfW = this.w/2 + (this.w&1);
				int selfH = this.h/2 + (this.h&1);
				int boxW = box.w/2 + (box.w&1);
				int boxH = box.h/2 + (box.h&1);
				
				int selfxPm = myx, selfyPm = myy;
				int boxxPh, boxyPh;
				
				// point where the line to this node leaves the child's box
				if(abs(boxx-myx)*boxH > abs(boxy-myy)*boxW){
					// Picks the box side the line to this node crosses by comparing slope with the
					// box aspect. For a 150x40 child 300 px right and 60 px below, 300*20 = 6000 >
					// 60*75 = 4500, so it meets the vertical side at 75 px from the child's centre
					// and 75*60/300 = 15 px up.
					boxxPh = boxx - sign(boxx-myx)*boxW;
					boxyPh = boxy - sign(boxy-myy)*abs(boxW*(boxy-myy)/(boxx-myx));
				}else{
					boxxPh = boxx - sign(boxx-myx)*abs(boxH*(boxx-myx)/(boxy-myy));
					boxyPh = boxy - sign(boxy-myy)*boxH;
				}
				
				g.setColor(box.getEdgeColor()!=null ? box.getEdgeColor() : rootColor);
				
				// ratio = 2/depth, so curves bend by 25 px at a root and less the deeper the node
				// sits.
				double ratio = 2.0;
				ratio/=(double)depth;
				
				// tapered bezier branch
				GeneralPath bezier  = new GeneralPath();
				// The branch starts at a point on the child's border and widens to a vertical edge
				// of height h-4 at this node's centre. The control points lie at one third and two
				// thirds of the way, pushed apart by 5 px and by 25*ratio px, and the upper curve
				// returns to the start point.
				bezier.moveTo(boxxPh, boxyPh);
				
				bezier.curveTo(
						(selfxPm+boxxPh+boxxPh)/3.0, (selfyPm+boxyPh+boxyPh)/3.0 + 5.0,
						(selfxPm+selfxPm+boxxPh)/3.0, (selfyPm+selfyPm+boxyPh - rootY)/2.0 + 25.0*ratio,
						selfxPm, selfyPm+(h/2-2));
				bezier.lineTo(
						selfxPm, selfyPm-(h/2-2));
				
				bezier.curveTo(
						(selfxPm+selfxPm+boxxPh)/3.0, (selfyPm+selfyPm+boxyPh - rootY)/2.0 + -25.0*ratio,
						(selfxPm+boxxPh+boxxPh)/3.0, (selfyPm+boxyPh+boxyPh)/3.0 - 5.0,
						boxxPh, boxyPh);
				bezier.closePath();
				g.fill(bezier);
		}
		
		
		// The box is filled after the branches so it covers their wide base at the node's centre.
		g.setPaint(col);
		g.fill(new RoundRectangle2D.Double(x+dx, y-12+dy, w, h, 20.,20.));
		
		
		g.setColor(rootColor);
		g.setStroke(wideStroke);
		g.draw(new RoundRectangle2D.Double(x+dx, y-12+dy, w, h, 20.,20.));
		g.setStroke(normalStroke);
		
		
		panel.clearAntiAliasMode(g);

		g.setColor(Color.BLACK);
		
		rendText(g, dx+7, dy+7);
		

		
		g.setClip(null);
		
		isMouseOver = false;
	}
	static BasicStroke wideStroke = new BasicStroke(3);
	static BasicStroke normalStroke = new BasicStroke();
	
	boolean isMouseOver = false;
	@Override
	public void setMouseOver()
	{
		isMouseOver = true;
	}
	

	/*---------------
	 * 
	 * Drop
	 * 
	 *--------------*/
	@Override
	public void objDroped(X000_Drawer obj)
	{
		// ignore self and null
		if(obj==this || obj==null) return;
		
		// refuse an ancestor to avoid a cycle
		for(X210__KindOfPaper ancestor = this.parent; ancestor!=null; ancestor = ancestor.parent) if(obj == ancestor) return;

		// reattach under this node
		if(obj instanceof X210__KindOfPaper){
			// Failure to detach from the old parent, such as a parent that is not a wallpaper, is
			// ignored. The child is then reparented, and the LinkedHashSet keeps one entry if it
			// was already a child. A drop of self, null or an ancestor returns early, before
			// dropCallBack.
			X210__KindOfPaper cobj = (X210__KindOfPaper)obj;
			
			// detach from the old parent
			if(cobj.parent!=null){
				try{
				((X500___WallPaper)cobj.parent).childObjects.remove(cobj);
				}catch(Exception e){}
			}
			cobj.parent = this;
			
			childObjects.add((X210__KindOfPaper)obj);
		}
		
		obj.dropCallBack();
		
	}
}
