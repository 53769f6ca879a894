/*
 * Shows one day's schedule as a white 300 by 600 sheet on the wallpaper. The day is kept as a
 * YYYYMMDD integer, built from a Date or parsed from a tag string. The title is set from that
 * integer. Each paint draws hour rules and hour labels, a vertical divider and, when the sheet's
 * day is today, a pink line at the current time.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class X580____TodaysSchedule extends X500___WallPaper {

	private static final long serialVersionUID = 1394159729361192336L;
	
	int intDate_YYYYMMDD;
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy\u5e74M\u6708d\u65e5");
	
	/*-----------
	 * 
	 * Calendar -> YYYYMMDD int
	 * 
	 *----------*/
	public static int cal2YYYYMMDD(Calendar cal)
	{
		// Packs the date as year*10000 + month*100 + day; Calendar.MONTH counts from zero, hence
		// the +1, so the packed value sorts and compares like the date itself.
		return cal.get(Calendar.YEAR)*10000 +
					(cal.get(Calendar.MONTH)+1)*100+
					cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/*-----------
	 * 
	 * Constructors
	 * 
	 *----------*/
	protected X580____TodaysSchedule(){}
	
	public X580____TodaysSchedule(Date date, int x, int y)
	{
		super(sdf.format(date), x, y);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		this.intDate_YYYYMMDD = cal2YYYYMMDD(cal);
		
		col = new Color(255,255,255);
		w = 300;
		h = 600;
		
	}
	
	public X580____TodaysSchedule(String tagStr, int x, int y)
	{
		super(tagStr, x, y);
		
		col = new Color(255,255,255);
		w = 300;
		h = 600;
		
		intDate_YYYYMMDD = 0;
		// A tag that is not a number leaves the day at 0, and the title below then reads zero for
		// year, month and day.
		try{ intDate_YYYYMMDD= Integer.parseInt(tagStr); }
		catch(Exception e){}
		
		// Rebuilds the title from the packed integer: /10000 gives the year, /100%100 the month
		// and %100 the day; it is set without history so building the sheet is not recorded as an
		// edit.
		super.setStr_noHistory(""+(intDate_YYYYMMDD/10000)+"\u5e74"+((intDate_YYYYMMDD/100)%100)+"\u6708"+(intDate_YYYYMMDD%100)+"\u65e5");
	}
	
	
	/*---------
	 * 
	 * Draws the hour grid (7 to 19) and the current time line
	 * 
	 *----------*/
	@Override
	public void paint(Graphics2D g, int dx, int dy)
	{	
		Calendar cal = Calendar.getInstance();
		int nowH = cal.get(Calendar.HOUR_OF_DAY);
		int nowM = cal.get(Calendar.MINUTE);
		
		g.setPaint(col);
		g.fill(new Rectangle2D.Double(x+dx, y-12+dy, w, h));
		
		g.setPaint(new Color(180,180,180));
		
		int minH = 7;
		int maxH = 19;
		// The sheet height is split into 12 bands, 50 px each at h=600; i runs 1..11, so rules sit
		// between bands and each label is centred in band i, showing hours 8..17 because the label
		// for 18 is skipped.
		for(int i=1; i < maxH-minH; i++){
			g.drawLine(x+dx, y-12+dy + h*i/(maxH-minH),
					   x+w+dx, y-12+dy + h*i/(maxH-minH));
			if(i!=maxH-minH-1){
				g.drawString((minH+i)+"", 
								x+dx+4, y+dy + h*(i*2+1)/2/(maxH-minH) - 12);
			}
		}
		
		g.drawLine(x+w/2+8+dx, y-12+dy+ h/(maxH-minH),
				 x+w/2+8+dx, y-12+h*(maxH-minH-1)/(maxH-minH)+dy);
		
		if(intDate_YYYYMMDD==cal2YYYYMMDD(cal) && 
		   minH+1<nowH && nowH<maxH-1){
			double chP = (double)(nowH - minH) + (double)(nowM)/60.;
			
			g.setPaint(new Color(240,180,180));
			g.drawLine(x+dx, (int)(y-12+dy + h*chP/(maxH-minH)),
					 x+w+dx,(int)(y-12+dy + h*chP/(maxH-minH)));
		}
		
		g.setPaint(Color.GRAY);
		g.draw(new Rectangle2D.Double(x+dx, y-12+dy, w, h));
		
		g.setPaint(Color.BLACK);
		
		String strary[] = getSplitedString();
		for(int i=0; i<strary.length; i++){
			g.drawString(strary[i], x+dx+2, y+dy+i*16);
		}
		
		g.setClip(null);
		isMouseOver = false;
	}
}
