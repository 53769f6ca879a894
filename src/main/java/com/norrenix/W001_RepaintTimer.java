package com.norrenix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class W001_RepaintTimer implements ActionListener {

	final W200_Frame frame;
	int modulo;

	public W001_RepaintTimer(final W200_Frame frame_, final int modulo_) {
		frame = frame_;
		modulo = modulo_;
	}

	private static final long serialVersionUID = -506976233072557481L;

	private int counter = 0;
	private int times = 0;
	private int tmpModulo = -1;

	/**
	 * 残り times_ 回 tmp_modulo 周期で repaint する
	 * @param tmp_modulo
	 * @param times_
	 */
	void setModulo(final int tmp_modulo, final int times_) {
		tmpModulo = tmp_modulo;
		times = times_;
	}

	private boolean isTargetSet = false;
	private int targetX;
	private int targetY;
	private int targetX0;
	private int targetY0;
	private int target_n;
	/**
	 * Auto-scroll takes N ticks to reach the target.
	 */
	private int N = 10;

	/**
	 * 移動
	 * @param targetX_
	 * @param targetY_
	 */
	void setAutoScrollTarget(final int targetX_, final int targetY_) {
		targetX = targetX_;
		targetY = targetY_;
		target_n = 0;
		// Start point is the negated panel offset, the same sign used for scrollTo targets.
		targetX0 = -frame.getPanel().getXoffset();
		targetY0 = -frame.getPanel().getYoffset();
		isTargetSet = true;
	}

	@Override
	public void actionPerformed(final ActionEvent arg0) {
		counter += 1;
		if (this.isTargetSet) {
			target_n += 1;
			// Linear step; e.g. from 0 to 100 with N=10, tick 3 gives 30.
			int x2 = ((targetX - targetX0) * target_n / N + targetX0);
			int y2 = ((targetY - targetY0) * target_n / N + targetY0);
			frame.getPanel().scrollTo(x2, y2, null);
			if (target_n >= N) {
				isTargetSet = false;
			}
			// Forces a repaint on every scroll tick.
			counter = modulo;
		}
		// Temporary period takes priority until times runs out, then normal modulo repaint
		// resumes; meanwhile the counter runs to the temporary period, whichever is longer.
		if (tmpModulo > 0 && counter >= tmpModulo) {
			times -= 1;
			if (times <= 0) {
				tmpModulo = -1;
			}
			counter = 0;
			frame.layoutManage.repaint();
		} else if (tmpModulo <= 0 && counter >= modulo) {
			counter = 0;
			frame.repaintInner();
		}
	}

}
