/*
 * Base for image dialogs that preview an effect on the live image and can undo it. Construction
 * snapshots the target's image into orgImage, and preview reverts to that snapshot before
 * applying, so repeated previews don't stack. ok keeps the result and marks the target modified,
 * while cancel puts the snapshot back as the target's image.
 */
package com.norrenix;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * 画像操作頻出パターン定型化のためのベースクラス
 */
public abstract class X520_____ImageControllerBase {
  X503_____WritableImage target;

  protected BufferedImage targetImage;

  X520_____ImageControllerBase(X503_____WritableImage target) {
    this.prepareRevert(target);
  }

  protected BufferedImage orgImage;
  /*
   * 元に戻すための画像を退避する
   */
  void prepareRevert(X503_____WritableImage target) {
    this.target = target;
    BufferedImage 対象画像 = target.getInternalImage();
    // A fresh ARGB buffer drawn with the Src composite copies pixels and alpha exactly, with no
    // blending onto the empty buffer.
    orgImage = new BufferedImage(対象画像.getWidth(), 対象画像.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = (Graphics2D) orgImage.getGraphics();
    g.setComposite(AlphaComposite.Src);
    g.drawImage(対象画像, 0, 0, null);
    g.dispose();
    // The live image itself, so effects change what the target shows.
    targetImage = 対象画像;
  }
  void revertImage() {
    // Replaces the live image with the snapshot, alpha included, whatever the last preview left.
    Graphics2D g = (Graphics2D) targetImage.getGraphics();
    g.setComposite(AlphaComposite.Src);
    g.drawImage(orgImage, 0, 0, null);
    g.dispose();
  }

  void preview(HashMap < String, String > option, HashMap < String, Z001_Extend_RPNProcesser > opProc) {
    revertImage();
    String iColor = option.get("colors");
    int colNum = 50;
    // A missing or non-numeric colors option falls back to 50; parseInt throws on null too.
    try {
      colNum = Integer.parseInt(iColor);
    } catch (Exception e) {}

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
