/*
 * Makes one scroll pane's view follow another's. Registered as a ChangeListener on the source
 * viewport, it copies the source view position's x, y or both to the destination and keeps the
 * destination's other coordinate as it was.
 */
package com.norrenix;

import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Y001_ScrollSynchronizer implements ChangeListener {
	JScrollPane srcScrollPane;
	JScrollPane dstScrollPane;
	boolean syncHorizontal;
	boolean syncVertical;

	private boolean adjusting;

	Y001_ScrollSynchronizer(JScrollPane _srcScrollPane, JScrollPane _dstScrollPane, boolean _syncHorizontal, boolean _syncVertical)
	{
		this.srcScrollPane = _srcScrollPane;
		this.dstScrollPane = _dstScrollPane;
		this.syncHorizontal = _syncHorizontal;
		this.syncVertical = _syncVertical;
	}

	public void stateChanged(ChangeEvent event)
	{
		JViewport src = srcScrollPane.getViewport();
		JViewport dst = dstScrollPane.getViewport();

		// The adjusting flag stops re-entry if setViewPosition fires change events that come back
		// to this listener.
		if (adjusting == true)
			return;

		adjusting = true;
		Point srcPoint = src.getViewPosition();
		Point dstPoint = dst.getViewPosition();

		dst.setViewPosition(new Point(
			(syncHorizontal ? srcPoint.x : dstPoint.x), (syncVertical ? srcPoint.y : dstPoint.y)
		));
		adjusting = false;
	}
}
