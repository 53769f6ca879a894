/*
 * Reduces an image's palette and re-renders it. scanColors samples pixels, adding each sample as a
 * new label until numberOfColors labels exist, then folding later samples into their nearest label
 * as a running mean. posterization rewrites every pixel as a blend of its nearest and
 * second-nearest labels. Both share colorLabel, colorFreq and ncol, so scanColors must run first
 * and leave at least one label.
 */
package com.norrenix;

import java.awt.image.BufferedImage;

/** Posterizing may be performed by linear (1D) somehow blend.
 */
public class X504_____ImagePosterizator {
  BufferedImage internalImage;
  private static int N_COLS_MAX=1000;
  int ncol = 0;
  int colorLabel[];
  int colorFreq[];

  X504_____ImagePosterizator(BufferedImage internalImage) {
    this.internalImage = internalImage;
    colorLabel = new int[N_COLS_MAX];
    colorFreq  = new int[N_COLS_MAX];
  }

  static final int sqr(int x) { return x*x; }

  // finds the index of the nearest (or, if second is set, the second nearest) color label
  int matchCol(int color, boolean second) {

    int    min1=0;
    int    min2=0;
    int    sel1=-1;
    int    sel2=-1;

    int r =(color>>16)&0xff, g =(color>>8)&0xff, b =color&0xff;
    int r2,g2,b2,c;

    for(int i=0; i<ncol; i++) {
      c  = colorLabel[i];
      r2 = (c>>16)&0xff; g2 = (c>>8)&0xff; b2 = c&0xff;
      int dist=sqr(r2-r)+sqr(g2-g)+sqr(b2-b);
      // Keeps the two smallest squared distances in one pass: a distance below min1 demotes the
      // old best to second, otherwise it only replaces the second; with one label sel2 stays -1,
      // with none both stay -1.
      if(sel2==-1 || dist<min2) {
        if(sel1==-1 || dist<min1) {
          min2=min1; min1=dist;
          sel2=sel1; sel1=i; }
        else
        { min2=dist; sel2=i; }
      }
    }
    return second?sel2:sel1;
  }

  double dist(int c1, int c2) {
    return Math.sqrt(sqr(((c2>>16)&0xff)-((c1>>16)&0xff))+sqr(((c2>>8)&0xff)-((c1>>8)&0xff))+sqr((c2&0xff)-(c1&0xff)));
  }

  /**
   * alpha weights c1: with r1=200, r2=100 and alpha 0.75, red becomes 150+25=175.
   */
  int brend(int c1, int c2, double alpha) { // b/w 0 and 1
    int r1 = (c1>>16)&0xff, g1=(c1>>8)&0xff, b1=c1&0xff;
    int r2 = (c2>>16)&0xff, g2=(c2>>8)&0xff, b2=c2&0xff;
    int r = (int)Math.round(r1*alpha+r2*(1-alpha));
    int g = (int)Math.round(g1*alpha+g2*(1-alpha));
    int b = (int)Math.round(b1*alpha+b2*(1-alpha));

    if(r>255) r=255; if(g>255) g=255; if(b>255) b=255;
    return (r<<16)+(g<<8)+b;
  }

  void addCol(int c) {
    int r = ncol++;
    colorLabel[r] = c;
    colorFreq[r]  = 1;
  }

  void updateCol(int c, int r) {
    int j =(c>>16)&0xff, k =(c>>8)&0xff, l =c&0xff;
    int j1=(colorLabel[r]>>16)&0xff, k1=(colorLabel[r]>>8)&0xff, l1=colorLabel[r]&0xff;
    int n1=colorFreq[r];
    // Running mean with truncating division: label red 100 at frequency 3 plus sample red 201
    // gives (201+300)/4=125.
    int j2=(j+j1*n1)/(n1+1),k2=(k+k1*n1)/(n1+1),l2=(l+l1*n1)/(n1+1);
    colorLabel[r] = (j2<<16)+(k2<<8)+l2;
    colorFreq[r]++;
  }

  /**
   * Requests above N_COLS_MAX are clamped so addCol stays inside the label arrays.
   */
  public void setNumberOfColors(int n) { numberOfColors=n<=N_COLS_MAX?n:N_COLS_MAX; }
  private int numberOfColors = 100;

  /** scan colors
   */
  void scanColors() {
    int h=internalImage.getHeight(),w=internalImage.getWidth();
    int r;
    // Samples every tenth row and column, so a 25x25 image yields 9 samples.
    for(int i=0; i<h; i+=10) for(int j=0; j<w; j+=10) {
      int c=internalImage.getRGB(j,i);
      r=matchCol(c, false);
      // Below the cap each sample becomes a label even if it repeats one; r matters only once the
      // cap is reached.
      if(ncol<numberOfColors) {
        addCol(c);
      } else {
        updateCol(c,r);
      }
    }
    System.out.println("[scanned color]");
    System.out.println("ncol = "+ncol);
    System.out.print("cols:");
    // display colorLabel[]
    for(int i=0; i<ncol; i++) System.out.print(" "+String.format("%06x", colorLabel[i])+" ("+colorFreq[i]+")");
    System.out.println();
  }

  /** posterization
   */
  void posterization() {
    int h=internalImage.getHeight(),w=internalImage.getWidth();
    int r;
    for(int i=0; i<h; i++) for(int j=0; j<w; j++) {
      int c=internalImage.getRGB(j,i);
      // find (i) nearest color and (ii) second nearest color
      r=matchCol(c, false);
      int p=matchCol(c, true);
      // with a single label there is no second, and the nearest blends with itself
      int c1=colorLabel[r], c2=colorLabel[p == -1 ? r : p];
      double d1=Math.sqrt(dist(c1,c));
      double d2=Math.sqrt(dist(c2,c));
      // The closer label gets more weight: d1=1, d2=3 gives alpha 1-1/4=0.75 on c1.
      double alpha= d1==d2? 0.5: 1-d1/(d2+d1);
      if(alpha>1) System.out.println("***** invalid alpha ***** "+alpha+" "+d1+" "+d2);
      int blended=brend(c1,c2,alpha);
      // Only RGB is replaced; the source pixel's alpha byte is kept.
      internalImage.setRGB(j,i,(blended&0xffffff)|(c&0xff000000));
    }
  }
}
