/*
 * Button tag that runs a pluggable click handler. The handler is either given directly or created
 * by reflection from a class name. A click on the inner button calls doAction, which gathers the
 * paper's params and compiles each named value tag into an RPN evaluator, then passes both maps to
 * the handler's buttonClick. A copy gets its handler the same way the original did.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;

public class X354_____GUI_Button extends X350____AbstractGUI {

	private static final long serialVersionUID = -1L;

	/**
	 * Stays null when the named class cannot be loaded or built, or does not implement the click
	 * interface; a click then only logs.
	 */
	Z100_Extend_ButtonClick actionObject = null;
	/**
	 * The class name the handler was built from, kept so that a copy creates its own handler
	 * instance.
	 */
	public final String classname;

	public X354_____GUI_Button(String aMyName, String str, String cls, int x, int y, int w, int h, Color col) {
		super(aMyName, str, x, y, w, h, col);

		kind = GUIKIND_BUTTON;

		innerObj = new InnerJButton(this, str);
		innerObj.setPreferredSize(new Dimension(w, h));
		innerObj.setSize(w, h);
		innerObj.setLocation(x, y);

		C004_Util_Debug.println("[debug] classname=" + cls);
		classname = cls;
		try {
			Object obj = null;
			// Needs an accessible no-argument constructor. A class of another type is ignored
			// without a message, and the three caught failures are printed; in each case
			// actionObject stays null. An exception thrown by the handler's own constructor is not
			// caught here.
			obj = Class.forName(cls).newInstance();
			if (obj instanceof Z100_Extend_ButtonClick) {
				actionObject = (Z100_Extend_ButtonClick) obj;
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a ready handler, so classname is null; copies of such a button share the handler.
	 */
	public X354_____GUI_Button(String aMyName, String str, Z100_Extend_ButtonClick ac, int x, int y, int w, int h,
			Color col) {
		super(aMyName, str, x, y, w, h, col);

		kind = GUIKIND_BUTTON;

		innerObj = new InnerJButton(this, str);
		innerObj.setPreferredSize(new Dimension(w, h));
		innerObj.setSize(w, h);
		innerObj.setLocation(x, y);
		classname = null;
		actionObject = ac;

	}

	@Override
	protected X350____AbstractGUI getCopiedInstance() {
		if (classname == null) {
			return new X354_____GUI_Button(myName, getStr(), actionObject, x, y, w, h, col);
		}
		return new X354_____GUI_Button(myName, getStr(), classname, x, y, w, h, col);
	}

	void doAction() {

		// A parent is required; its params go to the handler together with the compiled formulas.
		HashMap<String, String> paramMap = parent.getGuiParams();
		C004_Util_Debug.println("[debug; button]");
		Iterator<String> dbgitr = parent.guiParams.keySet().iterator();
		while (dbgitr.hasNext()) {
			String key = dbgitr.next();
			C004_Util_Debug.println("hash: " + key + "-> " + parent.guiParams.get(key));
		}

		// Built the same way resolveFormula builds its map: unnamed value tags are skipped, a
		// repeated name keeps the later tag, and the map stays empty when the parent is not a wall
		// paper.
		HashMap<String, Z001_Extend_RPNProcesser> codeMap = new HashMap<String, Z001_Extend_RPNProcesser>();
		if (parent instanceof X500___WallPaper) {
			Iterator<X210__KindOfPaper> itr = ((X500___WallPaper) parent).getChildItr();
			while (itr.hasNext()) {
				X210__KindOfPaper child = itr.next();
				if (child instanceof X357_____GUI_Value) {
					String tmpname = ((X357_____GUI_Value) child).myName;
					C004_Util_Debug.println("[DEBUG] resolved formula is below; name="
							+ ((X357_____GUI_Value) child).myName);
					if (tmpname != null && tmpname.length() > 0) {
						ArrayList<String> rpn_list = ((X357_____GUI_Value) child).makeResolvedFormula();
						C004_Util_Debug.println("----------------------------------------------");
						for (String tmpstr : rpn_list) {
							C004_Util_Debug.println(tmpstr);
						}
						C004_Util_Debug.println("----------------------------------------------");
						C004_Util_Debug.println();

						// rpn_listをさらに最適化する。
						rpn_list = Z001_Extend_RPNProcesser.tinyOptimize(rpn_list);
						C004_Util_Debug.println("[DEBUG] tiny optimized formula is below; name="
								+ ((X357_____GUI_Value) child).myName);
						C004_Util_Debug.println("----------------------------------------------");
						for (String tmpstr : rpn_list) {
							C004_Util_Debug.println(tmpstr);
						}
						C004_Util_Debug.println("----------------------------------------------");
						C004_Util_Debug.println();

						codeMap.put(tmpname, new Z001_Extend_RPNProcesser(rpn_list));
					}
				}
			}
		}

		if (actionObject != null) {
			actionObject.buttonClick(paramMap, codeMap);
		} else {
			C004_Util_Debug.println("no object registered.");
		}
	}

	/**
	 * Listens to itself and forwards each click to doAction of the owning tag.
	 */
	class InnerJButton extends JButton implements ActionListener {

		private static final long serialVersionUID = -1L;

		X354_____GUI_Button wrapper;

		InnerJButton(final X354_____GUI_Button obj, String str) {
			super(str);
			wrapper = obj;
			addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			wrapper.doAction();
		}

	}
}
