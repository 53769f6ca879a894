/*
 * A round connector tag whose text sets its role: exactly "OUT" marks it as an output and "IN" as
 * an input, and any other text marks it as neither. It keeps its own name and a referenced name,
 * logs them when built, and draws a black ring around a filled disc; the update code follows
 * output connectors to connected papers.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.HashMap;

public class X330____ConnectorForGUI extends X300___MemoTag implements X000_Drawer, X101_Dropable, Serializable {

	private static final long serialVersionUID = -8838745828207856465L;

	@Override
	public X210__KindOfPaper getCopy(HashMap<X210__KindOfPaper, X210__KindOfPaper> map, int x_offset, int y_offset,
			boolean withLinks, boolean withBack) {

		// The copy is shifted by the offsets and the pair is recorded in map.
		X330____ConnectorForGUI res = new X330____ConnectorForGUI(getStr(), myName, refName,
				x, y, w, h, col);
		res.x += x_offset;
		res.y += y_offset;

		res.h = h;
		res.w = w;

		map.put(this, res);

		return res;
	}

	String myName;
	String refName;

	boolean isOutput = false;
	boolean isInput = false;

	public X330____ConnectorForGUI(String code, String aMyName, String aRefName, int x, int y, int w, int h, Color col) {
		super(code, x, y, col);
		C004_Util_Debug.println("[DEBUG] create Connector");
		C004_Util_Debug.println("   str = " + code);
		C004_Util_Debug.println("   myName = " + aMyName);
		C004_Util_Debug.println("   refName = " + aRefName);
		if (code.equals("OUT")) {
			isOutput = true;
		}

		if (code.equals("IN")) {
			isInput = true;
		}

		myName = aMyName;
		refName = aRefName;
		this.h = h;
		this.w = h;
	}

	@Override
	public void paint(Graphics2D g2d, int x_offset, int y_offset) {
		g2d.setPaint(Color.BLACK);
		g2d.drawOval(x + x_offset, y - 12 + y_offset, h - 1, w - 1);

		// The disc is inset 2 pixels and is 4 pixels narrower than the ring, leaving a 2-pixel gap
		// all round.
		g2d.fillOval(x + x_offset + 2, y - 12 + y_offset + 2, h - 5, w - 5);
	}

}
