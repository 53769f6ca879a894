/*
 * Turns keys on the frame into panel actions. Escape leaves isLupeMode if it is active, and
 * otherwise leaves full screen. The minus key creates an outer zoom and a typed plus character an
 * inner one, each followed by a repaint.
 */
package com.norrenix;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * キーリスナ
 */
public class W211_KeyListener implements KeyListener
{

	final W200_Frame frame;

	W211_KeyListener(W200_Frame newFrame)
	{
		this.frame = newFrame;
	}

	// キーを押す。
	public void keyPressed(KeyEvent e)
	{
		if ( e.getKeyCode() == KeyEvent.VK_ESCAPE )  // 0x1b
		{
			if (frame.getPanel().isLupeMode)
			{
				frame.getPanel().removeZoomOut();
				frame.getPanel().repaint();
				return;
			}
			else
			{
				if (frame.isFullScreen())
				{
					frame.setFullScreenToggle();
				}
			}
		}

		// -キーで　下位ズーム作成
		if ( e.getKeyCode() == KeyEvent.VK_MINUS )  // 0x2d
		{
			C004_Util_Debug.println("creating zoom out ....");

			frame.getPanel().createZoomOut_outer(); // ズーム画面インスタンス化
			frame.getPanel().repaint();

			C004_Util_Debug.println("creating zoom out done");
		}

	}

	// キーを離す。
	public void keyReleased(KeyEvent e)
	{
	}

	/**
	 * Handled in keyTyped because it matches the character '+' rather than a key code, unlike the
	 * minus check in keyPressed.
	 */
	public void keyTyped(KeyEvent e)
	{
		// +キーで　下位ズーム インナー作成 (the typed character, whichever key gives it)
		if ( e.getKeyChar() == '+' )
		{
			C004_Util_Debug.println("creating zoom out ....");

			frame.getPanel().createZoomOut_inner(); // ズーム画面インスタンス化
			frame.getPanel().repaint();

			C004_Util_Debug.println("creating zoom out done");
		}
	}

}
