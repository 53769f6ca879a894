/*
 * Opens a search window whose combo box picks the scope, every file in the directory or one open
 * frame, and whose text field and button both pass the query to one W401__SearchAction. That
 * action gets the combo box, the scroll pane and a frame array kept in step with the combo
 * entries, and swaps in a new result view on each search.
 */
package com.norrenix;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class W400_SearchFrame extends JFrame {
	final JScrollPane scrollPane;
	final JPanel resultPanel;
	final W200_Frame searchTargetFrame;

	W400_SearchFrame(W200_Frame searchTargetFrame){
		this.searchTargetFrame = searchTargetFrame;
		W200_Frame[] menuFrames = W000_FrameControl.getOpenedFrames();
		// Both arrays are one longer than the open-frame list so index 0 can hold the
		// whole-directory entry; entry i+1 belongs to open frame i, so a combo index maps straight
		// to a frame.
		String[] menuStr = new String[menuFrames.length + 1];
		W200_Frame[] menuFrames2 = new W200_Frame[menuFrames.length + 1];
		{ //一番目はnullにする（ディレクトリ内すべて）
			menuStr[0] = "ディレクトリ内すべてを対象に検索";
			menuFrames2[0] = null;
		}
		for(int i = 0; i < menuFrames.length; ++i) {
			menuStr[i+1] = menuFrames[i].getPanel().getShortName();
			menuFrames2[i+1] = menuFrames[i];
		}
		final JComboBox comboBox = new JComboBox(menuStr);
		{
			// Preselects the frame the window was opened from by short name; with no match the
			// index is -1 and falls back to 0, the whole-directory search.
			comboBox.setSelectedItem(searchTargetFrame.getPanel().getShortName());
			if (comboBox.getSelectedIndex() == -1)
				comboBox.setSelectedIndex(0);
		}
		JTextField textField = new JTextField("");
		JButton button = new JButton("検索");
		resultPanel = new JPanel();
		scrollPane = new JScrollPane(resultPanel);

		{
			resultPanel.add(new JLabel("ここに検索結果が表示されます。"));
		}
		{
			scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}

		JPanel parentP = new JPanel();
		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout gbl = new GridBagLayout();
		parentP.setLayout(gbl);

		W401__SearchAction searchAct =
				new W401__SearchAction(textField, scrollPane, comboBox, menuFrames2);
		textField.addActionListener(searchAct);
		button.addActionListener(searchAct);

		// Row 0 is the scope box over both columns, row 1 the stretching query field beside the
		// fixed button, row 2 the result pane, whose weighty of 1 gives it all spare height.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(comboBox, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(textField, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbl.setConstraints(button, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(scrollPane, gbc);

		parentP.add(comboBox);
		parentP.add(textField);
		parentP.add(button);
		parentP.add(scrollPane);
		getContentPane().add(parentP);
		// If the icon cannot be read the exception is dropped and the window keeps its default
		// icon.
		try {
			Image im = ImageIO.read(searchTargetFrame.getClass().
					getResource("/image/icon.png"));
			this.setIconImage(im);
		} catch (IOException e) {
		}
		this.setSize(600, 300);
		this.setTitle("ふせん検索");
		this.setVisible(true);
		textField.requestFocusInWindow();
	}
}
