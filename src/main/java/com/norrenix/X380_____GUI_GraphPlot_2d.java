/*
 * Renders a formula as a two-dimensional black-and-white band plot and shows it in a Swing panel.
 * When the panel is built, or repaintInnerImage is called, the element looks through the sibling
 * value elements on its parent wall paper. It turns each named one into an optimized RPN formula
 * and plots only the one named "value" into the cached image. The panel's paint method draws that
 * cached image and a gray border, so the image is only recomputed through repaintInnerImage.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

public class X380_____GUI_GraphPlot_2d extends X350____AbstractGUI {

  private static final long serialVersionUID = -1L;
  /**
   * Cached plot, sized w by h at construction and of integer RGB type, which genImage relies on
   * for its direct pixel array access.
   */
  BufferedImage innerImage;

  Z001_Extend_RPNProcesser innerFormula;

  @Override
  protected X350____AbstractGUI getCopiedInstance() {
    // Builds a fresh element from the same name, text, geometry and color, so the copy's image is
    // regenerated by its own constructor rather than taken from this one.
    return new X380_____GUI_GraphPlot_2d(myName, getStr(), x, y, w, h, col);
  }

  public X380_____GUI_GraphPlot_2d(String myName, String str, int x, int y, int w, int h,
      Color col) {
    super(myName, str, x, y, w, h, col);
    this.kind = GUIKIND_GRAPHPLOT2D;
    // The image must exist before the inner panel is created, because the panel's constructor
    // immediately repaints into it.
    innerImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    innerObj = new InnerJPanel(this);
    innerObj.setPreferredSize(new Dimension(w, h));
    innerObj.setSize(w, h);
    innerObj.setLocation(x, y);
  }

  /**
   * Returns defaultVal on any exception, including a missing key (parseInt of null) or a null
   * parent.
   */
  int getParamAsInt(int defaultVal, String paramName) {
    int rtn = defaultVal;
    try {
      rtn = Integer.parseInt(parent.guiParams.get(paramName));
    } catch (Exception ex) {

    }
    return rtn;
  }

  void repaintInnerImage() {

    if (parent == null) {
      // no parent paper, no graph.
      Graphics2D g2 = (Graphics2D) innerImage.getGraphics();

      g2.setPaint(Color.gray);
      g2.fill(new Rectangle(0, 0, w, h));
      g2.dispose();
      return;
    }

    // Creates an empty parameter map on first use so later lookups on guiParams do not meet a null
    // map.
    if (parent.guiParams == null) {
      parent.guiParams = new HashMap<String, String>();
    }

    HashMap<String, Z001_Extend_RPNProcesser> formulaMap =
        new HashMap<String, Z001_Extend_RPNProcesser>();

    if (parent instanceof X500___WallPaper) {

      for (Iterator<X210__KindOfPaper> itr = ((X500___WallPaper) parent).getChildItr(); itr
          .hasNext();) {
        X210__KindOfPaper childObj = itr.next();
        if (childObj instanceof X357_____GUI_Value) {

          String name = ((X357_____GUI_Value) childObj).myName;

          C004_Util_Debug
              .println("[DEBUG] resolved formula is below; name=" + ((X357_____GUI_Value) childObj).myName);

          // Unnamed value elements are skipped; when two share a name, the later one in the
          // parent's child order replaces the earlier in formulaMap.
          if (name != null && name.length() > 0) {
            ArrayList<String> resolvedExp = ((X357_____GUI_Value) childObj).makeResolvedFormula();
            C004_Util_Debug.println("----------------------------------------------");
            for (String str : resolvedExp) {
              C004_Util_Debug.println(str);
            }
            C004_Util_Debug.println("----------------------------------------------");
            C004_Util_Debug.println();

            resolvedExp = Z001_Extend_RPNProcesser.tinyOptimize(resolvedExp);
            C004_Util_Debug.println("[DEBUG] tiny optimized formula is below; name=" + ((X357_____GUI_Value) childObj).myName);
            C004_Util_Debug.println("----------------------------------------------");
            for (String str : resolvedExp) {
              C004_Util_Debug.println(str);
            }
            C004_Util_Debug.println("----------------------------------------------");
            C004_Util_Debug.println();

            formulaMap.put(name, new Z001_Extend_RPNProcesser(resolvedExp));
          }
        }
      }

    }
    // Only the formula named "value" is plotted; if none exists, callBack is null and genImage
    // fills the image gray.
    Z001_Extend_RPNProcesser callBack = formulaMap.get("value");
    genImage(callBack, innerImage);
  }

  public static void genImage(Z001_Extend_RPNProcesser callBack, BufferedImage bImage) {

    int width = bImage.getWidth();
    int height = bImage.getHeight();

    if (callBack == null) {
      // no formula, no graph.
      Graphics2D g2 = (Graphics2D) bImage.getGraphics();

      g2.setPaint(Color.gray);
      g2.fill(new Rectangle(0, 0, width, height));
      g2.dispose();
      return;
    }

    // Writes pixels straight into the backing int array, so bImage must be backed by a
    // DataBufferInt, as TYPE_INT_RGB images are, or this cast throws.
    final int[] scanpixels = ((DataBufferInt) bImage.getRaster().getDataBuffer()).getData();

    double mycol;

    int isblack;

    double[] paramArray = new double[2];

    for (int yy = 0; yy < height; yy++) {
      for (int xx = 0; xx < width; xx++) {

        // map pixel position into [-1, 1] on both axes
        paramArray[0] = 2.0d * xx / width - 1.0;
        // Example for width 200: xx 0 gives -1.0, xx 100 gives 0.0, xx 199 gives 0.99, so the
        // right and bottom edges never reach exactly 1.
        paramArray[1] = 2.0d * yy / height - 1.0;

        mycol = callBack.calc(paramArray);

        // Splits the result into bands of width 0.1 and uses the parity of the band index: 0.25
        // becomes 2, which is even, so the pixel is white; 0.35 becomes 3, so it is black; -0.35
        // truncates to -3, whose low bit is 1, so it is black.
        isblack = ((int) (10 * mycol) & 1);

        // Row-major index; the top byte is zero because TYPE_INT_RGB ignores alpha.
        scanpixels[yy * width + xx] = isblack == 0 ? 0x00FFFFFF : 0x00000000;

      }
    }

  }

  class InnerJPanel extends JPanel {
    private static final long serialVersionUID = -1L;

    X380_____GUI_GraphPlot_2d wrapper;

    InnerJPanel(X380_____GUI_GraphPlot_2d wrapper) {
      super();
      this.wrapper = wrapper;

      // Renders once at creation; later redraws reuse the cached image until repaintInnerImage
      // runs again.
      wrapper.repaintInnerImage();
    }

    @Override
    public void paint(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;

      g2.drawImage(innerImage, 0, 0, null);

      g2.setPaint(Color.GRAY);
      // Width and height are reduced by one so the one-pixel border stays inside the w by h panel
      // bounds.
      g2.draw(new Rectangle(0, 0, w - 1, h - 1)); // draw rect
    }

  }

}
