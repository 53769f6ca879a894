/*
 * Dialog controller for color reduction: each preview restores the snapshot, then hands the colors
 * option (50 if missing or unparsable) to X504_____ImagePosterizator, which scans colors and
 * posterizes.
 */
package com.norrenix;

import java.util.HashMap;

public class X524______ColorReductorController extends X520_____ImageControllerBase {
  X524______ColorReductorController(X503_____WritableImage target) {
    super(target);
  }

  void preview(HashMap < String, String > option, HashMap < String, Z001_Extend_RPNProcesser > opProc) {
    this.revertImage();
    String iColor = option.get("colors");
    int colNum = 50;
    try {
      colNum = Integer.parseInt(iColor);
    } catch (Exception e) {
      ;
    }
    // Works in place on the live image, which is why cancel has to put the snapshot back.
    X504_____ImagePosterizator ct = new X504_____ImagePosterizator(targetImage);
    ct.setNumberOfColors(colNum);
    ct.scanColors();
    ct.posterization();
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
