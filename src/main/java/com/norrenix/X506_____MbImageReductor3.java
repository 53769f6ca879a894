/*
 * Reduces an image to a palette, then repaints it in place, either by blending each pixel between
 * its two nearest palette colors or as soft color fields around random sample points. scanColors
 * or scanColors2 fill colorLabel and colorFreq with the palette. They must run before anything
 * that looks up a palette index, since matchCol returns -1 on an empty palette. createMb or
 * createMb2 then record sample points in the mb_ arrays, and createMb2 also traces a contour
 * around each sample into al and al2col. rendByMetaBall reads all of this to overwrite
 * internalImage, while posterization rewrites it straight from the palette.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

public class X506_____MbImageReductor3 {
  /**
   * The caller's image; every rendering method here reads and overwrites this same object.
   */
  BufferedImage internalImage;
  static private int N_COLS_MAX = 1000;
  int ncol = 0;
  /**
   * Palette RGB values; only the first ncol entries are valid, and colorFreq holds how many
   * samples each entry averages, which updateCol uses as its weight.
   */
  int[] colorLabel;
  int[] colorFreq;
  //メタボール用座標データ
  static private int N_MB_MAX = 20000;
  /**
   * Count of valid entries in the mb_ arrays; mb_col stores a palette index, not an RGB value.
   */
  int n_metaball;
  int mb_x[];
  int mb_y[];
  int[] mb_r;
  float[][] mb_rr;
  int[] mb_strength;
  int[] mb_col;
  
  X506_____MbImageReductor3(BufferedImage iImage) {
    internalImage = iImage;
    colorLabel = new int[N_COLS_MAX];
    colorFreq = new int[N_COLS_MAX];
    //メタボール用座標データ
    n_metaball = 0;
    mb_x = new int[N_MB_MAX];
    mb_y = new int[N_MB_MAX];
    mb_r = new int[N_MB_MAX];
    mb_rr = new float[N_MB_MAX][360];
    mb_col = new int[N_MB_MAX];
    mb_strength = new int[N_MB_MAX];
  }
  final static int sqr(int x) {
    return x * x;
  }
  /**
   * 現在設定されている色の中から,指定されたRGBに最も近い色を検索する.
   * @param targetCol 対象RGB
   * @param getSecond trueなら2番目に近い色を返す
   * @return 現在設定されている最も近い色のインデックス
   */
  int matchCol(int targetCol, boolean getSecond) {
    // Ties keep the earlier index, because only a strictly smaller distance replaces a candidate.
    int d_min = 0;
    int d_min2 = 0;
    int idx = -1;
    int idx2 = -1;
    int R = targetCol >> 16 & 0xff;
    int G = targetCol >> 8 & 0xff;
    int B = targetCol & 0xff;

    for (int i = 0; i < ncol; ++i) {
      int icol = colorLabel[i];
      int iR = icol >> 16 & 0xff;
      int iG = icol >> 8 & 0xff;
      int iB = icol & 0xff;

      // Squared distance orders candidates the same as the real distance without a square root;
      // the alpha bits are ignored.
      int dd = sqr(iR - R) + sqr(iG - G) + sqr(iB - B);
      // A new best pushes the old best down to second place; a distance that beats only the second
      // replaces just that. With one palette entry idx2 stays -1, and with none both stay -1.
      if (idx2 == -1 || dd < d_min2) {
        if (idx == -1 || dd < d_min) {
          d_min2 = d_min;
          d_min = dd;
          idx2 = idx;
          idx = i;
        } else {
          d_min2 = dd;
          idx2 = i;
        }
      }
      
    }
    return getSecond ? idx2 : idx;
  }
  /**
   * ２色間の距離を返す.
   */
  double dist(int targetCol, int targetCol2) {
    // Euclidean RGB distance with alpha ignored, ranging from 0 up to about 441.7 (black against
    // white).
    return Math.sqrt(sqr((targetCol2 >> 16 & 0xff) - (targetCol >> 16 & 0xff))
        + sqr((targetCol2 >> 8 & 0xff) - (targetCol >> 8 & 0xff))
        + sqr((targetCol2 & 0xff) - (targetCol & 0xff)));
  }
  /**
   * ２色のうち,一方の色と他方の色の差に対して一定の割合の色を作成する
   */
  int brend(int targetCol, int targetCol2, double ratio) {
    int R = targetCol >> 16 & 0xff;
    int G = targetCol >> 8 & 0xff;
    int B = targetCol & 0xff;
    int R2 = targetCol2 >> 16 & 0xff;
    int G2 = targetCol2 >> 8 & 0xff;
    int B2 = targetCol2 & 0xff;
    // ratio weights the first color: R=200, R2=100 and ratio 0.75 give 150+25 = 175. The result
    // carries no alpha bits, so callers OR alpha in themselves.
    int nR = (int)Math.round(R * ratio + R2 * (1 - ratio));
    int nG = (int)Math.round(G * ratio + G2 * (1 - ratio));
    int nB = (int)Math.round(B * ratio + B2 * (1 - ratio));
    // With ratio between 0 and 1, a weighted average of two 0..255 values cannot leave that range.
    if (nR > 255) nR = 255;
    if (nG > 255) nG = 255;
    if (nB > 255) nB = 255;
    return (nR << 16) + (nG << 8) +  nB;
  }
  /**
   * 色を追加する
   * @param target 追加する色
   */
  void addCol(int target) {
    // Relies on the caller keeping ncol below N_COLS_MAX, which the scans do by stopping additions
    // at numberOfColors.
    int idx = ncol++;
    colorLabel[idx] = target;
    // Starting at 1 lets the first updateCol weigh the seed color as one sample.
    colorFreq[idx] = 1;
  }
  /**
   * 設定済みの色を,指定された色との平均で更新する.
   * @param target 更新する色
   * @param idx 置き換え対象のインデックス
   */
  void updateCol(int target, int idx) {
    int R = target >> 16 & 0xff;
    int G = target >> 8 & 0xff;
    int B = target & 0xff;
    int iC = colorLabel[idx];
    int iR = iC >> 16 & 0xff;
    int iG = iC >> 8 & 0xff;
    int iB = iC & 0xff;
    int iF = colorFreq[idx];
    // Running mean with truncating integer division: a channel at 100 with weight 3 and a new
    // value of 200 give (300+200)/4 = 125.
    int nR = (iR * iF + R) / (iF + 1);
    int nG = (iG * iF + G) / (iF + 1);
    int nB = (iB * iF + B) / (iF + 1);
    colorLabel[idx] = (nR << 16) + (nG << 8) + nB;
    colorFreq[idx]++;    
  }
  private int numberOfColors = 100;
  public void setNumberOfColors(int npoint) {
    // Requests above N_COLS_MAX are cut to it, so addCol cannot run past the arrays.
    this.numberOfColors = (npoint <= N_COLS_MAX) ? npoint : N_COLS_MAX;
  }
  /*
   * 色の抽出
   */
  void scanColors() {
    int h = internalImage.getHeight();
    int w = internalImage.getWidth();
    // Samples every tenth pixel, row by row from the top-left. The first numberOfColors samples
    // become entries as they are, repeats included, and later ones are averaged into their nearest
    // entry, so the palette depends on scan order.
    for (int y = 0; y < h; y += 10) {
      for (int x = 0; x < w; x += 10) {
        int col = internalImage.getRGB(x, y);
        int idx = matchCol(col, false);
        if (ncol < numberOfColors) {
          addCol(col);
        } else {
          updateCol(col, idx);
        }
      }
    }
    System.out.println("[scanned color]");
    System.out.println("ncol = " + ncol);
    System.out.print("cols:");
    for (int i = 0; i < ncol; ++i) {
      System.out.print(" " + String.format("%06x", colorLabel[i]) + " (" + colorFreq[i] + ")");
    }
    System.out.println();
  }
  /*
   * 色の抽出
   */
  void scanColors2() {
    int h = internalImage.getHeight();
    int w = internalImage.getWidth();
    
    // The time seed makes each run sample different pixels, so palettes differ between runs.
    long sd = System.currentTimeMillis();
    Random r = new Random(sd);

    for (int i = 0; i < 15000; ++i) {
      // Maps a non-negative 31-bit random value into 0..w-1 without floating point: 2^30 with
      // w=640 gives 320, and the largest value stays below w.
      int x = (int)((long)(r.nextInt() & Integer.MAX_VALUE) * w >> 31);
      int y = (int)((long)(r.nextInt() & Integer.MAX_VALUE) * h >> 31);
      int col = internalImage.getRGB(x, y);
      int idx = matchCol(col, false);
      if (ncol < numberOfColors) {
        addCol(col);
      } else {
        updateCol(col, idx);
      }
    }
    System.out.println("[scanned color]");
    System.out.println("ncol = " + ncol);
    System.out.print("cols:");
    for (int i = 0; i < ncol; ++i) {
      System.out.print(" " + String.format("%06x", colorLabel[i]) + " (" + colorFreq[i] + ")");
    }
    System.out.println();
  }
  /*
   * メタボールの生成
   */
  void createMb() {
    
    long sd = System.currentTimeMillis();
    Random r = new Random(sd);
    
    int h = internalImage.getHeight();
    int w = internalImage.getWidth();
    // 15000 samples fit in the 20000-slot mb_ arrays. Each becomes a ball of fixed radius 30
    // colored by its nearest palette index.
    for (int i = 0; i < 15000; ++i) {
      int x = (int)((long)(r.nextInt() & Integer.MAX_VALUE) * w >> 31);
      int y = (int)((long)(r.nextInt() & Integer.MAX_VALUE) * h >> 31);
      
      int col = internalImage.getRGB(x, y);
      int idx = matchCol(col, false);
      col = colorLabel[idx];
      int size = 30;
      mb_x[i] = x;
      mb_y[i] = y;
      mb_r[i] = size;
      mb_col[i] = idx;
      n_metaball = i + 1;
      System.out.println("x, y, colidx = " + x + " " + y + " " + idx);
    }
  }
  //(dx, dy)方向に同じ色が続く距離を返す. 画像外に出た時点で打ち切る.
  int findR(int dist, int ox, int oy, int dx, int dy, int colidx) {
    // Counts steps, up to dist, until the color index changes. Stepping off the image makes getRGB
    // throw, and the count so far is returned.
    int r = 0;
    try {
      int x = ox;
      int y = oy;
      for (; r < dist;) {
        x += dx;
        y += dy;
        // Only pixels from the first step onward are tested, not the start; if the neighbor one
        // step away maps to another palette index, the result is 0.
        int icol = internalImage.getRGB(x, y);
        int iColidx = matchCol(icol, false);
        if (iColidx != colidx) {
          break;
        }
        ++r;
      }
      return r;
    } catch (Exception e) {
      return r;
    }
  }
  /**
   * Contour vertex. th_tmp keeps the angle in degrees of the ray that found it, and flag marks a
   * ray that ran its full length without meeting an edge, which getEdge uses to trace further from
   * that vertex.
   */
  final class Point {
    int x;
    int y;
    Point(int _x, int _y) { x = _x; y = _y; }
    boolean flag = false;
    int th_tmp = 0;
  }
  /**
   * One contour per createMb2 sample, which rendByMetaBall fills and outlines.
   */
  ArrayList < ArrayList < Point >> al = new ArrayList < ArrayList < Point >> ();
  /**
   * Maps each contour to the RGB of its palette color; HashMap keys by list contents through
   * ArrayList equals and hashCode, so a list must not change after insertion.
   */
  HashMap < ArrayList < Point >, Integer > al2col = new HashMap < ArrayList < Point >, Integer > ();
  
  final static int N_METABALL = 2000;
  final static int R_MAX = 100;
  //中心から放射状に類似色の境界を探索し,輪郭の点列を返す.
  ArrayList < Point > getEdge(ArrayList < Point > consts, int col, int ox, int oy, int colidx, int baseTh, int stepCnt) {
    ArrayList < Point > ip = new ArrayList < Point > ();
    
    // Caps the recursion: at the tenth level the start point alone stands in for the contour.
    if (stepCnt == 10) {
      ip.add(new Point(ox, oy));
      return ip;
    }
    boolean closedEdge = false;
    // Casts 36 rays at 10-degree steps from baseTh. Sine on x and cosine on y make angle 0 point
    // down (+y) and 90 point right (+x); each ray is 100 px long, stepped about 1 px at a time as
    // t grows by 0.01.
    for (int i = 0; i < 360; i += 10) {
      float ddxy = 100.0f;
      float dx = (float)Math.sin((Math.PI/180)*(baseTh + i))*ddxy;
      float dy = (float)Math.cos((Math.PI/180)*(baseTh + i))*ddxy;
      
      float t = 0;
      boolean flag = false;
      boolean closedFlag = false;
      try {
        for (t += 0.01; t < 1; t += 0.01) {
          // A sample inside consts, the polygon of points already traced by the caller, ends the
          // ray without a point, which keeps the recursion from retracing covered ground; the test
          // needs more than three vertices.
          if (consts.size() > 3 &&
              IsPointInPolygon(new Point((int)(ox + dx*t + 0.5),
                                         (int)(oy + dy*t + 0.5)),
                               consts)) {
            closedFlag = true;
            closedEdge = true;
            break;
          }
          int icol = internalImage.getRGB((int)(ox + dx*t + 0.5),
                                          (int)(oy + dy*t + 0.5));
          int icolidx = matchCol(icol, false);
          // Compares the stored color with the palette color nearest the pixel, not the raw pixel,
          // against an RGB distance of 40.
          if (dist(col, colorLabel[icolidx]) > 40) {
            break;
          }
        }
        //探索範囲の端まで類似色が続いた場合
        if (!(t < 1)) flag = true;
      } catch (Exception e) {}
      // The point sits one step back at the last sample that passed; rays that stopped on their
      // first sample (t still 0.01f) or inside consts add nothing.
      if (!closedFlag && t != 0 && t != 0.01f) {
        Point p = new Point((int)(ox + dx*(float)(t-0.01) + 0.5),
                            (int)(oy + dy*(float)(t-0.01) + 0.5));
        p.th_tmp = (baseTh + i) % 360;
        p.flag = flag;
        ip.add(p);
      }
    }
    // null, unlike an empty list, tells the caller to drop this branch: rays were cut by consts
    // and none left a point. At the top level consts is empty, so this never happens there.
    if (ip.size() == 0 && closedEdge == true) return null;
    ArrayList < Point > ceil = new ArrayList < Point > ();
    // With fewer than three points the result is empty. Otherwise the points are kept in ray
    // order, and each flagged one is replaced by a contour traced from it, starting 270 degrees on
    // from its ray and bounded by the points so far plus the remaining ray points.
    if (ip.size() > 2)  {
      for (int i = 0; i < ip.size(); ++i) {
        Point ish = ip.get(i);
        if (!ish.flag) {
          ceil.add(ish);
        } else {
          ArrayList < Point > poly2 = new ArrayList < Point > ();
          poly2.addAll(ceil);
          for (int j = i; j < ip.size(); ++j) poly2.add(ip.get(j));
          ArrayList < Point > ip2 = getEdge(poly2, col, ish.x, ish.y, colidx, ish.th_tmp + 270, stepCnt + 1);
          if (ip2 != null) {
            // An empty sub-result keeps the flagged point itself, while null drops it.
            if (ip2.size() != 0)  {
              ceil.addAll(ip2);
            } else {
              ceil.add(ish);
            }
          }
        }
      }
    }
    return ceil;
  }
  /**
   * Drops only consecutive repeats and keeps order: (1,1),(1,1),(2,2),(1,1) becomes
   * (1,1),(2,2),(1,1), so the first and last points may still match.
   */
  ArrayList < Point > point2removeDuplicate(ArrayList < Point > al) {
    Point last = null;
    ArrayList < Point > ret0 = new ArrayList < Point > ();
    for (Point objPoint: al) {
      if (last == null || (last.x != objPoint.x || last.y != objPoint.y)) {
        ret0.add(objPoint);
      }
      last = objPoint;
    }
    return ret0;
  }
  /*
   * 単なるメタボールの生成
   */
  void createMb2() {

    long sd = System.currentTimeMillis();
    Random r = new Random(sd);
    int h = internalImage.getHeight();
    int w = internalImage.getWidth();
    // For each sample, size becomes the shortest run of the same palette index over the eight
    // neighbor directions, up to R_MAX steps.
    for (int i = 0; i < N_METABALL; ++i) {
      int x = (int)((long)(r.nextInt() & Integer.MAX_VALUE) * w >> 31);
      int y = (int)((long)(r.nextInt() & Integer.MAX_VALUE) * h >> 31);
      int col = internalImage.getRGB(x, y);
      int colidx = matchCol(col, false);
      int size = -1;
      // All eight neighbor directions are probed.
      for (int v = -1; v <= 1; ++v) {
        for (int u = -1; u <= 1; ++u) {
          if (v == 0 && u == 0) continue;
          int ret = findR(R_MAX, x, y, v, u, colidx);
          if (size == -1 || size > ret) {
            size = ret;
          }
        }
      }
      col = colorLabel[colidx];
      
      // findR never returns a negative value, so size ends at 0 or more and every sample gets a
      // contour.
      if (size > -1) {
        ArrayList < Point > ae = point2removeDuplicate(getEdge(new ArrayList < Point > (), col, x, y, colidx, 0, 0));
        al.add(ae);
        al2col.put(ae, new Integer(col));
      }
      
      mb_x[i] = x;
      mb_y[i] = y;
      mb_r[i] = size;
      mb_col[i] = colidx;
      n_metaball = i + 1;
      System.out.println("x, y, colidx = " + x + " " + y + " " + colidx);
    }
  }
  /**
   * Falling logistic of the square root of the index, 1/(1+exp(sqrt(i/40)-1)): i=0 gives about
   * 0.731 and i=40 gives 0.5. rendByMetaBall also writes into it.
   */
  static float[] r_map = new float[100*100];
  static {
    for (int i = 0; i < r_map.length; ++i) {
      r_map[i] = 1.0f/(1.0f + (float)Math.exp(-1.0 + 1.0*Math.sqrt(i/40.0)));
    }
  }
  //polygonの任意の点を含む領域を,クロス数を数えることにより抽出するためのアルゴリズム
  boolean IsPointInPolygon(Point p, ArrayList < Point > polygon) {
    // Walks every edge, including the closing one back to vertex 0 through the modulo. Edges that
    // cross the horizontal line through p to its right add +1 or -1 by direction, so the sum is a
    // winding number, and any nonzero sum counts as inside.
    int crossings = 0;
    Point vlast = polygon.get(0);
    boolean xflagLast = p.x <= vlast.x;
    boolean yflagLast = p.y <= vlast.y;
    for (int i = 1; i < polygon.size() + 1 ; ++i) {
      Point v = polygon.get(i%polygon.size());
      boolean xflag = p.x <= v.x;
      boolean yflag = p.y <= v.y;
      if (yflagLast != yflag) {
        if(xflagLast == xflag) {
          if (xflagLast == true) {
            crossings += (yflagLast == true) ? -1 : 1;
          }
        } else {
          // The divisor is never zero, since differing y flags mean the endpoints have different
          // y; integer division truncates the crossing x.
          if (p.x <= vlast.x + ((v.x - vlast.x)*(p.y - vlast.y))/(v.y - vlast.y)) {
            crossings += (yflagLast == true) ? -1 : 1;
          }
        }
      }
      vlast = v;
      xflagLast = xflag;
      yflagLast = yflag;
    }
    return 0 != crossings;
  }
  //polygonの任意の点を含む領域を,クロス数を数えることにより抽出するためのアルゴリズム
  boolean IsPointInPolygon(int x_, int y_, ArrayList < Point > polygon) {
    // Same winding test, taking raw coordinates instead of a Point.
    int crossings = 0;
    Point vlast = polygon.get(0);
    boolean xflagLast = x_ <= vlast.x;
    boolean yflagLast = y_ <= vlast.y;
    for (int i = 1; i < polygon.size() + 1 ; ++i) {
      Point v = polygon.get(i%polygon.size());
      boolean xflag = x_ <= v.x;
      boolean yflag = y_ <= v.y;
      if (yflagLast != yflag) {
        if(xflagLast == xflag) {
          if (xflagLast == true) {
            crossings += (yflagLast == true) ? -1 : 1;
          }
        } else {
          if (x_ <= vlast.x + ((v.x - vlast.x)*(y_ - vlast.y))/(v.y - vlast.y)) {
            crossings += (yflagLast == true) ? -1 : 1;
          }
        }
      }
      vlast = v;
      xflagLast = xflag;
      yflagLast = yflag;
    }
    return 0 != crossings;
  }
  /**
   * The returned array is this buffer itself, so each call overwrites the last result and callers
   * must read it first; it holds up to 19999 crossings plus the terminator.
   */
  int retBuf[] = new int[20000];
  //走査線cとpolygonの交点のx座標を昇順に並べ,-1で終端して返す.
  int[] rasterCrossedPointInPolygon(int c, ArrayList < Point > polygon) {
    int ret = 0;
    Point vlast = polygon.get(0);
    boolean yflagLast = c <= vlast.y;
    try {
      for (int i = 1; i < polygon.size() + 1 ; ++i) {
        Point v = polygon.get(i%polygon.size());
        boolean yflag = c <= v.y;
        if (yflagLast != yflag) {
          // Crossing x by integer interpolation. For the square (0,0),(10,0),(10,10),(0,10) at
          // c=5, the edges at x=10 and x=0 cross, and the result is [0, 10, -1].
          int x = vlast.x + ((v.x - vlast.x)*(c - vlast.y))/(v.y - vlast.y);
          retBuf[ret++] = x;
        }
        vlast = v;
        yflagLast = yflag;
      }

    } catch (ArrayIndexOutOfBoundsException e) {
      // With more crossings than fit, the last slot becomes the terminator, so the buffer stays
      // sorted and terminated without the extra values.
      ret = retBuf.length - 1;
    }
    Arrays.sort(retBuf, 0, ret);
    retBuf[ret] = -1;
    return retBuf;
  }
  /*
   * メタボールを描画する.
   */
  void rendByMetaBall() {
    int h = internalImage.getHeight();
    int w = internalImage.getWidth();
    float[][] map_tmp = new float[w][h];
    float[][] map_tmp2 = new float[w][h];
    ArrayList < float[][] > map_col = new ArrayList < float[][] > ();
    int[] colbufs = new int[ncol];
    for (int x = 0; x < w; ++x) {
      for (int y = 0; y < h; ++y) {
        // Clears to fully transparent black; if no ball was created, the image stays that way.
        internalImage.setRGB(x, y, 0);
      }
    }
    
    //色毎に,影響範囲を算出.
    int cnt = 0;
    
    // One field map per palette color that has at least one ball; index i of map_col pairs with
    // colbufs[i].
    for (int col = 0; col < ncol; ++col) {
      boolean flag = false;
      for (int idx = 0; idx < n_metaball; ++idx) {
        if (mb_col[idx] == col) {
          flag = true;
        }
      }
      if (flag) {
        float col_map[][] = new float[w][h];
        for (int idx = 0; idx < n_metaball; ++idx) {
          if (mb_col[idx] == col) {
            
            for (int x = 0; x < w; ++x) {
              for (int y = 0; y < h; ++y) {
                int r0 = sqr(x - mb_x[idx]) + sqr(y - mb_y[idx]);
                // A ball reaches its radius plus 40 px, at a cost of one full-image pass per ball.
                if (r0 < sqr(mb_r[idx] + 40)) {
                  // At the center the value is 2/(1+e^-1)-0.6, about 0.862, and it is 0.4 where
                  // sqrt(0.9*r0) equals r+2. For r=30 at the 70 px edge it is about -0.09, so the
                  // outer ring subtracts from the sum.
                  float r = r_map[col] = 2.0f/(1.0f + (float)Math.exp(-1.0 + 1.0*Math.sqrt(r0*0.9)/(mb_r[idx]+2))) - 0.6f;
                  col_map[x][y] += r;
                }
              }
            }
          }
        }
        map_col.add(col_map);
        colbufs[cnt++] = colorLabel[col];
        System.out.println("[prepare] :" + colorLabel[col]);
      }
    }
    
    
    System.out.println("idx :" + cnt);
    int n = cnt;
    // Top two fields per pixel, with ties keeping the earlier map. A pixel no ball reaches has all
    // zeros, so the first map wins and the second is dropped by the max1 <= 0 test.
    for (int x = 0; x < w; ++x) {
      for (int y = 0; y < h; ++y) {
        float max0 = 0; 
        int col0 = -1;
        float max1 = 0; 
        int col1 = -1;
        for (int i = 0; i < n; ++i) {
          float map_value = map_col.get(i)[x][y];
          if (col1 == -1 || map_value > max1) {
            if (col0 == -1 || map_value > max0) {
              max1 = max0;
              col1 = col0;
              max0 = map_value;
              col0 = i;
            } else {
              max1 = map_value;
              col1 = i;
            }
          }
        }
        
        if (col0 != -1) {
          if (col1 != -1) {
            // Colors farther apart than 128 are not blended, which keeps edges between very
            // different colors hard; nor is a second field that has fallen to 0 or below.
            if (dist(colbufs[col0], colbufs[col1]) > 128 || max1 <= 0) {
              col1 = -1;
            }
          }
          if (col1 == -1) {
            int col = colbufs[col0];
            // Palette colors carry no alpha, so the pixel is made opaque here.
            col |= 0xff000000;
            internalImage.setRGB(x, y, col);
          } else {
            //brend
            double ratio = max0 == max1 ? 0.5 : max0/(max0 + max1);
            int col = brend(colbufs[col0], colbufs[col1], ratio);
            col |= 0xff000000;
            internalImage.setRGB(x, y, col);
          }
        }
      }
    }
    
    System.out.println("n_metaball: " + n_metaball);
    Graphics2D gr = (Graphics2D) internalImage.getGraphics();
    
    new Color(0x20ffffff, true);
    //デバッグ
    int ii = 0;
    // Overlays each contour: each scanline is filled between pairs of crossings in the palette
    // color at alpha 0xa0, then a black outline is drawn, closing segment included.
    for (ArrayList < Point > objA: al) {
      int col = (int)(al2col.get(objA));
      Color fgc = new Color(0xa0000000 | (col & 0x00ffffff), true);
      gr.setColor(fgc);
      for (int i = 0; i < h; ++i) {
        int[] ret = rasterCrossedPointInPolygon(i, objA);
        int j = 0;
        // Consecutive crossings pair into spans, and the loop stops at the terminator or at an
        // unpaired last crossing; ret is read fully before the next call reuses the buffer.
        for (;ret[j] != -1 && ret[j + 1] != -1; j += 2) {
          gr.fillRect(ret[j], i, ret[j+1] - ret[j] + 1, 1);
        }
      }
      
      gr.setColor(Color.BLACK);
      for (int i = 0; i < objA.size(); ++i) {
        Point pA = objA.get(i);
        Point pA2 = objA.get((i + 1)%objA.size());
        gr.drawLine(pA.x, pA.y, pA2.x, pA2.y);
      }
      System.out.println(" ---- " + (++ii) + " ----");
    }
    gr.dispose();
  }
  //内部画像の色数を抑制させる.
  void posterization() {
    // Blends each pixel between its nearest and second-nearest palette colors, keeping its own
    // alpha, so the palette must already be filled.
    int h = internalImage.getHeight();
    int w = internalImage.getWidth();
    for (int i = 0; i < w; ++i) {
      for (int j = 0; j < h; ++j) {
        int col = internalImage.getRGB(i, j);
        int idx = matchCol(col, false);
        int idx2 = matchCol(col, true);
        //posterize
        int col1 = colorLabel[idx];
        // with one color there is no second, and the nearest blends with itself
        int col2 = colorLabel[idx2 == -1 ? idx : idx2];
        // D and D2 are square roots of the RGB distances, and the nearest color gets weight
        // D2/(D+D2): distances 16 and 36 give D=4, D2=6 and alpha 0.6. Equal values, both zero
        // included, give 0.5 and avoid 0/0.
        double D = Math.sqrt(dist(col1, col));
        double D2 = Math.sqrt(dist(col2, col));
        double alpha = (D == D2) ? 0.5 :  1 - D/(D2 + D);
        if (alpha > 1) {
          System.out.println("***** invalid alpha ***** " + alpha + " " + D + " " + D2);
        }
        int newCol = brend(col1, col2, alpha);
        // Only RGB is replaced; the original alpha is kept.
        newCol = (newCol & 0x00ffffff) | (0xff000000 & col);
        internalImage.setRGB(i, j, newCol);
      }
    }
  }
}
