/*
 * Slider tag that publishes its integer position as the parameter under myName. Moving the knob
 * fires stateChanged on the inner slider, which calls setValue to record val and publish its
 * decimal text. setSliderValue moves the knob from code and also publishes.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class X352_____GUI_Slider extends X350____AbstractGUI {
	private static final long serialVersionUID = -1L;

	public X352_____GUI_Slider(String aMyName, String aStr, int x, int y, int w, int h, Color col, int min, int max) {
		super(aMyName, aStr, x, y, w, h, col);

		kind = GUIKIND_SLIDER;

		innerObj = new InnerJSlider(this, min, max);
		innerObj.setPreferredSize(new Dimension(w, h));
		innerObj.setSize(w, h);
		innerObj.setLocation(x, y);
		((JSlider) innerObj).setMaximum(max);
		((JSlider) innerObj).setMinimum(min);
		// The range is kept so that a copy is built with the same limits.
		this.min = min;
		this.max = max;
	}

	@Override
	protected X350____AbstractGUI getCopiedInstance() {
		X352_____GUI_Slider res = new X352_____GUI_Slider(myName, getStr(), x, y, w, h, col, min, max);
		// The copy's knob is moved to val.
		res.setSliderValue(val);
		return res;
	}

	void setValue(int val) {
		this.val = val;
		putParam(val + "");
	}

	void setSliderValue(int v) {
		val = v;
		((JSlider) innerObj).setValue(v);
		putParam(v + "");
	}

	@Override
	public void dropCallBack() {
		// Publishes val, the last value recorded by setValue or setSliderValue, instead of reading
		// the component.
		putParam(val + "");
	}

	int val;
	int max;
	int min;

	/**
	 * The inner slider is its own change listener and forwards each change to the owning tag; the
	 * range comes from the outer constructor.
	 */
	class InnerJSlider extends JSlider implements ChangeListener {
		private static final long serialVersionUID = -1L;
		X352_____GUI_Slider wrapper;

		InnerJSlider(final X352_____GUI_Slider obj, int min, int max) {
			wrapper = obj;
			addChangeListener(this);
		}

		public void notifyValue() {
			wrapper.setValue(getValue());
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			notifyValue();
		}

	}

}
