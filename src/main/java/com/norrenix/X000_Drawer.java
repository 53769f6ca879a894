/*
 * Contract for objects drawn on the board: offset painting, hit testing, relative moves, text
 * serialization through getStringRep/setStringRep, and drop notifications.
 */
package com.norrenix;

import java.awt.Graphics2D;

public interface X000_Drawer {
    public void paint(Graphics2D g,int l,int t);
    public boolean isHit(int x,int y );
    public void moveRelative(int x, int y);
    public X000_Drawer getHandleObj(int x,int y);
    public void setMouseOver();
    public String getStringRep();
    public void setStringRep(String str);
    public void objDroped(X000_Drawer droped);
    public void dropCallBack();
    public void raiseToTop();
}
