/*
 * Tracks the components added to the frame's content pane in insertion order and keeps their
 * stacking in step with it. Each add reassigns z-orders so that later components get lower
 * indexes, which Swing paints on top.
 */
package com.norrenix;

import java.util.LinkedHashSet;

import javax.swing.JComponent;

public class W202_LayoutManagementModule
{
	W200_Frame frame;
	
	LinkedHashSet<JComponent> compos;
	
	W202_LayoutManagementModule(W200_Frame frame)
	{
		this.frame = frame;

		this.compos = new LinkedHashSet<JComponent>();
	}
	
	void addComponent(JComponent compo)
	{
		C004_Util_Debug.println("[layout] adding component...");
		
		compos.add(compo);
		frame.getContentPane().add(compo);

		C004_Util_Debug.println("[layout] number of Component is ..." + compos.size());

		setZOrder();
	}
	
	void setZOrder()
	{
		C004_Util_Debug.println("set ZOrder ... number of component is " + compos.size());
		
		// With three components the first gets 2 and the last 0, so the newest is on top.
		int z = compos.size()-1;
		for ( JComponent compo : compos )
		{
			frame.getContentPane().setComponentZOrder(compo, z);
			C004_Util_Debug.println("z " + z + " ... " + compo );
			z--;
		}
	}
	
	void repaint()
	{
		frame.repaint();
	}

	void removeComponent(JComponent compo)
	{
		compos.remove(compo);
		frame.getContentPane().remove(compo);
	}
	
}
