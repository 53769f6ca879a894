/*
 * Draws a colored, rounded frame on the board that can be copied with an offset and is picked only
 * by its border. Its top edge sits 12 pixels above y in both painting and hit testing, so the two
 * must change together.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;
import java.util.HashMap;

public class X320____Marker extends X300___MemoTag implements X000_Drawer, X101_Dropable, Serializable {

	private static final long serialVersionUID = -8838745828207856465L;

	@Override
	public X210__KindOfPaper getCopy(HashMap<X210__KindOfPaper, X210__KindOfPaper> map, int x_offset, int y_offset,
			boolean withLinks, boolean withBack) {

		// Copies text, position, color and size, shifts the copy by the offsets and records the
		// pair in map; withLinks and withBack are not consulted.
		X320____Marker res = new X320____Marker(getStr(), x, y, col);
		res.x += x_offset;
		res.y += y_offset;

		res.h = h;
		res.w = w;

		map.put(this, res);

		return res;
	}

	@Override
	public boolean isHit(int xx, int yy) {
		int mergin = 2;
		int inner_mergin = 5;
		// The outer box grows by 2 pixels and the inner one shrinks by 5. With x=100 and w=60, at
		// mid-height an xx from 98 to 105 or from 155 to 162 hits, while xx=130 falls inside and
		// misses.
		if (xx >= x - mergin && x + w + mergin >= xx && yy >= y - 12 - mergin && y - 12 + h + mergin >= yy) {

			// only the frame counts as a hit, not the inside of the marker
			if (x + inner_mergin < xx && xx < x + w - inner_mergin && y - 12 + inner_mergin < yy
					&& yy < y - 12 + h - inner_mergin) {

				return false;
			} else {
				return true;
			}

		}
		return false;
	}

	public X320____Marker(String code, int x, int y, Color col) {
		super(code, x, y, col);
	}

	@Override
	public void paint(Graphics2D g2d, int x_offset, int y_offset) {
		g2d.setPaint(col);
		// Four strokes, each shifted by one pixel, make the outline two pixels thick.
		g2d.draw(new RoundRectangle2D.Double(x + x_offset, y - 12 + y_offset, w - 1, h - 1, 20, 20));
		g2d.draw(new RoundRectangle2D.Double(x + x_offset + 1, y - 12 + y_offset, w - 1, h - 1, 20, 20));
		g2d.draw(new RoundRectangle2D.Double(x + x_offset, y - 12 + y_offset + 1, w - 1, h - 1, 20, 20));
		g2d.draw(new RoundRectangle2D.Double(x + x_offset + 1, y - 12 + y_offset + 1, w - 1, h - 1, 20, 20));
	}
}
