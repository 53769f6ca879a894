/*
 * Scales the alpha of every pixel in the target image by a percentage taken from the alpha option,
 * with preview, ok and cancel following the base class's snapshot-and-revert pattern.
 */
package com.norrenix;

import java.util.HashMap;

public class X523______TransparentizeController extends X520_____ImageControllerBase {

  X523______TransparentizeController(X503_____WritableImage target) {
    super(target);
    System.out.println("constructor called.");
  }
  public void transparentColor(int percentAlpha) {
    int h = targetImage.getHeight();
    int w = targetImage.getWidth();

    for (int i = 0; i < h; ++i) {
      for (int j = 0; j < w; ++j) {
        int alpha;
        int col = targetImage.getRGB(j, i);
        // >> 24 sign-extends, so & 0xff brings alpha back to 0..255; alpha 200 at 50 percent
        // becomes 100, with integer division truncating.
        alpha = (col & 0xff000000) >> 24 & 0xff;
        alpha *= percentAlpha;
        alpha /= 100;
        col = (col & 0x00ffffff) | (alpha << 24);
        targetImage.setRGB(j, i, col);
      }
    }
  }

  void preview(HashMap < String, String > option, HashMap < String, Z001_Extend_RPNProcesser > opProc) {
    this.revertImage();
    String iAlpha = option.get("alpha");
    int alpha = 50;
    try {
      alpha = Integer.parseInt(iAlpha);
    } catch (Exception e) {
      ;
    }
    // A missing or unparsable option means 50, and clamping to 0..100 keeps the scaled alpha
    // within 0..255.
    if (alpha > 100) alpha = 100;
    if (alpha < 0) alpha = 0;

    transparentColor(alpha);
  }
  void ok(HashMap < String, String > option, HashMap < String, Z001_Extend_RPNProcesser > opProc) {
    preview(option, opProc);
    // kept, so the next save writes the image
    target.setModify();
  }
  void cancel(HashMap < String, String > option, HashMap < String, Z001_Extend_RPNProcesser > opProc) {
    target.setInternalImage(orgImage);
  }
}
