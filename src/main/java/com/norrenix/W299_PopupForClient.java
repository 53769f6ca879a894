/*
 * Builds the right-click menu for a display-only client window: one item toggles full screen on
 * the given frame, and a submenu sets how often that frame reloads. Each item only forwards a
 * fixed call to the frame, so the behaviour lives in setFullScreenToggle and setRepaintInterval.
 */
package com.norrenix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class W299_PopupForClient extends JPopupMenu {
	private static final long serialVersionUID = -6587624311943234705L;

	W299_PopupForClient(final W199_Frame_DisplayOnlyClient frame){
		{
			// The check icon is picked once, when the menu is built, so it shows the full-screen
			// state at that moment.
			Icon icon = (frame.isFullScreen()) ? C009_PresetColor.MENUICON_CHECKED : C009_PresetColor.MENUICON_UNCHECK;
			JMenuItem item = new JMenuItem("フルスクリーン", icon);
			item.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
					frame.setFullScreenToggle();
				}
			});
			add(item);
		}
		{
			JMenu  intervalMenu = new JMenu("描画間隔の変更");
			{
				JMenuItem item = new JMenuItem("再読み込みしない");
				item.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae) {
						// Values are seconds, as the labels read: 0 means no reloading, then 10,
						// 60, 600 and 1800 for 10 seconds, 1, 10 and 30 minutes.
						frame.setRepaintInterval(0);
					}
				});
				intervalMenu.add(item);
			}
			{
				JMenuItem item = new JMenuItem("10秒毎に再読み込み（テスト用）");
				item.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae) {
						frame.setRepaintInterval(10);
					}
				});
				intervalMenu.add(item);
			}
			{
				JMenuItem item = new JMenuItem("1分毎に再読み込み");
				item.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae) {
						frame.setRepaintInterval(60);
					}
				});
				intervalMenu.add(item);
			}
			{
				JMenuItem item = new JMenuItem("10分毎に再読み込み");
				item.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae) {
						frame.setRepaintInterval(600);
					}
				});
				intervalMenu.add(item);
			}
			{
				JMenuItem item = new JMenuItem("30分毎に再読み込み");
				item.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae) {
						frame.setRepaintInterval(1800);
					}
				});
				intervalMenu.add(item);
			}
			add(intervalMenu);
		}
	}
}
