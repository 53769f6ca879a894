/*
 * Models a rectangular board that holds other papers as children in insertion order and that can
 * itself be nested. Children are attached through objDroped, which also detaches them from their
 * previous parent, refuses drops that would form a cycle and fires the dropped object's callback.
 * Deep copies are built recursively through getCopy and getCopy_repChiled, offset by a given delta
 * and recorded in a shared original-to-copy map. Other operations walk the children to move them,
 * to read "title then first child's text" pairs, or to collect child boards and memos into sorted
 * sets.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class X500___WallPaper extends X210__KindOfPaper implements X000_Drawer, X101_Dropable,
    Serializable {
  private static final long serialVersionUID = 5790979776649735852L;

  /**
   * Insertion order is kept, so iteration, copying and the "first child" used by
   * getAsStructuredInfo follow the order of attachment; adding a child that is already present
   * changes nothing.
   */
  protected LinkedHashSet<X210__KindOfPaper> childObjects;
  boolean isEmbed = false;

  Iterator<X210__KindOfPaper> getChildItr() {
    return childObjects.iterator();
  }

  protected X500___WallPaper(){
    
  }
  
  public X210__KindOfPaper getCopy(HashMap<X210__KindOfPaper, X210__KindOfPaper> copyMap, int arg_x, int arg_y,
      boolean includeMemos, boolean positive) {
    X500___WallPaper newObj = null;

    // Keeps the runtime subclass and its date when copying; any other subclass is copied as a
    // plain wall paper.
    if (this instanceof X580____TodaysSchedule) {
      newObj = new X580____TodaysSchedule();
      ((X580____TodaysSchedule) newObj).intDate_YYYYMMDD = ((X580____TodaysSchedule) this).intDate_YYYYMMDD;
    } else {
      newObj = new X500___WallPaper();
    }
    
    newObj.x = this.x;
    newObj.y = this.y;
    newObj.setStr_noHistory(this.getStr());
    newObj.col = this.col;
    newObj.h = this.h;
    newObj.w = this.w;
    newObj.isEmbed = this.isEmbed;
    newObj.fontColor = this.fontColor;

    newObj.x += arg_x;
    newObj.y += arg_y;
    if (this.fcache != null) {
      newObj.setFontInfo(this);
    }

    newObj.childObjects = new LinkedHashSet<X210__KindOfPaper>();
    // Children are copied after the new board's fields are set, and each copy is registered in
    // copyMap before this board is, so children appear in the map first.
    this.getCopy_repChiled(copyMap, newObj, arg_x, arg_y, includeMemos, positive);

    copyMap.put(this, newObj);

    return newObj;
  }

  protected X500___WallPaper getCopy_repChiled(HashMap<X210__KindOfPaper, X210__KindOfPaper> copyMap,
      X500___WallPaper newObj, int arg_x, int arg_y, boolean includeMemos, boolean positive) {
    for (X210__KindOfPaper wp : this.childObjects) {

      if (!includeMemos && wp instanceof X300___MemoTag) {
        continue;
      }
      C004_Util_Debug.println("Copying .. " + wp.getStr());
      // Attaching through objDroped sets each copied child's parent to the new board and runs its
      // drop callback.
      newObj.objDroped(wp.getCopy(copyMap, arg_x, arg_y, includeMemos, positive));
      C004_Util_Debug.println(".. done");
    }
    return newObj;
  }

  public X500___WallPaper(String arg_str, int arg_x, int arg_y) {
    x = arg_x;
    y = arg_y;
    if (arg_str == null) {
      // A null title yields a default title string and marks the board as new.
      this.setStr("新しい台紙");
      isNewOne = true;
    } else {
      setStr(arg_str);
      isNewOne = false;
    }
    col = new Color(255, 255, 255);
    w = 330;
    h = 200;
    childObjects = new LinkedHashSet<X210__KindOfPaper>();
  }

  public void paint(Graphics2D g2, int xl, int yl) {
    g2.setPaint(col);
    // The box is drawn 12 pixels above y, matching the offset isHit uses, so the clickable area
    // lines up with the drawn box.
    g2.fill(new Rectangle2D.Double(x + xl, y - 12 + yl, w, h));
    g2.setPaint(Color.GRAY);
    g2.setColor(Color.GRAY);
    g2.draw(new Rectangle2D.Double(x + xl, y - 12 + yl, w, h));
    g2.setPaint(Color.BLACK);
    g2.setColor(Color.BLACK);

    rendText(g2, xl, yl);

    g2.setClip(null);
    // The mouse-over flag lasts only until the next paint, so setMouseOver must be called again
    // each time before painting.
    isMouseOver = false;
  }

  boolean isMouseOver = false;

  public void setMouseOver() {
    isMouseOver = true;
  }

  public boolean isHit(int px, int py) {

    // Bounds are inclusive: with x 10 and w 330, px from 10 to 340 counts as a hit.
    if (px < x || x + w < px) {
      return false;
    }
    if (py < y - 12 || y - 12 + h < py) {
      return false;
    }
    return true;
  }

  public void moveRelative(int dx, int dy) {
    x += dx;
    y += dy;
    for (X210__KindOfPaper o : childObjects) {
      // Moves all descendants by the same delta, so nested content keeps its position relative to
      // this board.
      o.moveRelative(dx, dy);
    }
  }

  public String getStringRep() {
    return x + "," + y + "," + getStr();
  }

  public void setStringRep(String str) {
    StringTokenizer st = new StringTokenizer(str, ",");
    String t1 = st.nextToken();
    String t2 = st.nextToken();
    // Everything after the second comma becomes the title, so titles may contain commas: "5,7,a,b"
    // gives x 5, y 7 and title "a,b"; input with fewer than two tokens or with non-numeric
    // coordinates throws.
    String title = str.substring(t1.length() + 1 + t2.length() + 1);
    x = Integer.parseInt(t1);
    y = Integer.parseInt(t2);
    setStr(title);
  }

  public X000_Drawer getHandleObj(int x, int y) {
    // An embedded board hands dragging to its nearest non-embedded ancestor; an embedded board
    // without a parent yields null.
    return (!isEmbed) ? this : ((parent == null) ? null : parent.getHandleObj(x, y));
  }

  public void objDroped(X000_Drawer drawMaster) {

    if (drawMaster == this || drawMaster == null)
      return;

    // refuse to drop an ancestor into its own descendant
    X210__KindOfPaper chk = parent;
    // Walking up from this board's parent rejects any drop of one of its ancestors, which would
    // otherwise create a cycle in the tree.
    while (chk != null) {
      if (drawMaster == chk)
        return;
      chk = chk.parent;
    }

    if (drawMaster instanceof X210__KindOfPaper) {
      X210__KindOfPaper wp = (X210__KindOfPaper) drawMaster;

      if (wp.parent != null)
        try {
          ((X500___WallPaper) wp.parent).childObjects.remove(wp);
        } catch (Exception ex) {
          // ignore failures while detaching from the old parent
        }
      wp.parent = this;

      // After being removed from its old parent's set, the object belongs to exactly this board.
      childObjects.add(wp);
    }

    // Runs for every accepted drop, including drawers that are not papers and so are never
    // attached.
    drawMaster.dropCallBack();

    return;
  }

  public static void objDropedToNil(X000_Drawer drawMaster) {
    if (drawMaster instanceof X210__KindOfPaper) {
      X210__KindOfPaper wp = (X210__KindOfPaper) drawMaster;
      C004_Util_Debug.println("dnd", "objDroped called");
      if (wp.parent != null)
        try {
          ((X500___WallPaper) wp.parent).childObjects.remove(wp);
        } catch (Exception ex) {
          // ignore failures while detaching from the old parent
        }
      // Leaves the object with no parent, which makes it top-level.
      wp.parent = null;
    }
    return;
  }

  public HashMap<String, String> getAsStructuredInfo(HashMap<String, String> map) {

    for (Iterator<X210__KindOfPaper> itr = childObjects.iterator(); itr.hasNext();) {
      X210__KindOfPaper chl = itr.next();
      if (chl instanceof X500___WallPaper) {
        String key = chl.getStr();
        // Child boards with an empty title are skipped; when two titles are equal, the later child
        // replaces the earlier value in the map.
        if (key.equals("")) {
          continue;
        }

        String value = null;

        // the first child's text is the value
        for (Iterator<X210__KindOfPaper> itr2 = ((X500___WallPaper) chl).childObjects.iterator(); itr2
            .hasNext();) {
          X210__KindOfPaper chl2 = itr2.next();
          value = chl2.getStr();
          break;
        }
        if (value == null || value.equals("")) {
          continue;
        }
        // Entries are added to the caller's map, which is also returned, so existing keys may be
        // overwritten.
        map.put(key, value);
      }
    }

    return map;

  }

  public TreeSet<X500___WallPaper> getEnumOfChildWallPaper(Comparator<X500___WallPaper> comperator) {

    // Children that compare as equal under the comparator collapse to one element in the TreeSet.
    TreeSet<X500___WallPaper> rtn = new TreeSet<X500___WallPaper>(comperator);

    for (Iterator<X210__KindOfPaper> itr = this.getChildItr(); itr.hasNext();) {
      X210__KindOfPaper chl = itr.next();
      if (chl instanceof X500___WallPaper) {
        rtn.add((X500___WallPaper) chl);
      }
    }

    return rtn;

  }

  public TreeSet<X300___MemoTag> getEnumOfChildMemo(Comparator<X300___MemoTag> comperator) {

    TreeSet<X300___MemoTag> rtn = new TreeSet<X300___MemoTag>(comperator);

    for (Iterator<X210__KindOfPaper> itr = this.getChildItr(); itr.hasNext();) {
      X210__KindOfPaper chl = itr.next();
      if (chl instanceof X300___MemoTag) {
        rtn.add((X300___MemoTag) chl);
      }
    }

    return rtn;

  }

}
