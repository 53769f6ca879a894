/*
 * Runs a search when the query field fires or the button is pressed and rebuilds the result list
 * in the scroll pane each time. With no frame selected it reads every memo file in the working
 * directory and lists matching memo text, each label opening its file at the memo's position; with
 * a frame selected it asks that frame's panel for matches and shows each hit beside its parent
 * paper, both clickable to jump there.
 */
package com.norrenix;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class W401__SearchAction implements ActionListener {
	final JComboBox comboBox;
	final W200_Frame[] menuStr;
	final JTextField textField;
	final JScrollPane scrollPane;

	public W401__SearchAction(JTextField textField,
			JScrollPane scrollPane, JComboBox comboBox, W200_Frame[] menuStr) {
		this.comboBox = comboBox;
		this.menuStr = menuStr;
		this.textField = textField;
		this.scrollPane = scrollPane;
	}
	//NFKC正規化したあと大文字にもし、検索しやすくする
	private final static String normalizeToSearch(String org) {
		return Normalizer.normalize(org, Normalizer.Form.NFKC).toUpperCase();
	}
	/**
	 * Both sides get the same normalization before the substring test, so full-width "ＡＢＣ" in the
	 * text matches the key "abc": both become "ABC" and indexOf gives 0, not -1.
	 */
	public static boolean matchString(String target, String key) {
		if(normalizeToSearch(target).indexOf(
				normalizeToSearch(key)) == -1)
			return false;
		else
			return true;
	}
	@Override
	public void actionPerformed(ActionEvent ae) {
		String keyStr = textField.getText();
		// An empty query shows a fresh panel with only the placeholder, clearing earlier results.
		if (keyStr.length() == 0) {
			{
				JPanel resultPanel = new JPanel();
				scrollPane.setViewportView(resultPanel);
				resultPanel.add(new JLabel("ここに検索結果が表示されます。"));
			}
		} else {
			// Slot 0 of the frame array is null and stands for the whole directory.
			W200_Frame menuFrame = menuStr[comboBox.getSelectedIndex()];
			if (menuFrame == null) {
				// ディレクトリ内のすべてのファイルを検索
				JPanel resultPanel = new JPanel();
				scrollPane.setViewportView(resultPanel);
				GridBagLayout gbl = new GridBagLayout();
				resultPanel.setLayout(gbl);
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridwidth = 1;
				gbc.gridheight = 1;
				gbc.weightx = 1;
				gbc.weighty = 0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				int pline = 0;
				// Only files directly in the working directory are scanned, and only names that
				// pass isFusenExt.
				for(File f : new File(".").listFiles()) {
					if( C001_Util_Generic.isFusenExt(f.getName()) ) {
						boolean first = true;
						String s;
						try {
							// A file is first read in the platform default charset; when the line
							// after ";; format" contains "utf8", it is reopened as UTF-8 and read
							// from the start, and utf8flag stops a second reopen when that header
							// comes again.
							boolean utf8flag = false;
							//初期読み込みは既定の文字コード
							BufferedReader fr = new BufferedReader(
									new InputStreamReader(new FileInputStream(f)));
							while((s = fr.readLine()) != null) {
								if (s.equals(""))
									continue;
								else if (s.equals(";; format")) {
									String format = fr.readLine();
									if(format.indexOf("utf8") != -1 &&
											utf8flag == false) {
										//UTF-8で最初から読み直す
										utf8flag = true;
										fr.close();
										fr = new BufferedReader(
												new InputStreamReader(new FileInputStream(f),
														"UTF-8"));
									}
								}
								else if (s.equals(";; window")) {
									// The two lines after ";; window" are skipped, and reading
									// stops at the ";; relation" section.
									fr.readLine();
									fr.readLine();
								} else if (s.equals(";; relation"))
									break;
								else if (s.startsWith("No.,")) {
									/* comment表示 */
									while ((s = fr.readLine()) != null) {
										// Memo rows run to the first blank line; each CSV row has
										// the escaped memo text in column 9 and the x and y for
										// W403_Click2Open in columns 2 and 3.
										if (s.length() == 0)
											break;
										String[] elms = C001_Util_Generic.splitcsv(s);
										String comStr =
												C001_Util_Generic.escape2str(elms[9]);
										if(matchString(comStr, keyStr) == false)
											continue;
										int x = Integer.parseInt(elms[2]);
										int y = Integer.parseInt(elms[3]);
										// The file-name heading is added only before a file's
										// first hit, so files without matches add nothing; pline
										// keeps counting rows across files.
										if(first) {
											first = false;
											JLabel fileNameLabel =
													new JLabel("■ " + f.getName());
											gbc.gridx = 0;
											gbc.gridy = pline++;
											gbl.setConstraints(fileNameLabel, gbc);
											resultPanel.add(fileNameLabel);
										}
										JLabel fuseStrLabel = new JLabel("     " + comStr);
										fuseStrLabel.addMouseListener(new W403_Click2Open(f, x, y));
										gbc.gridx = 0;
										gbc.gridy = pline++;
										gbl.setConstraints(fuseStrLabel, gbc);
										resultPanel.add(fuseStrLabel);
									}
								}
							}
							// I/O errors end the read of that one file quietly and the scan moves
							// on.
							fr.close();
						} catch (FileNotFoundException fnfe) {
						} catch (IOException ioe) {
						}
					}
				}
				// A blank filler in the last row takes all spare height, keeping result rows
				// packed at the top.
				JLabel emptyLabel = new JLabel("");
				gbc.gridx = 0;
				gbc.gridy = pline;
				gbc.gridwidth = 1;
				gbc.gridheight = 1;
				gbc.weightx = 2;
				gbc.weighty = 1;
				gbc.fill = GridBagConstraints.BOTH;
				gbl.setConstraints(emptyLabel, gbc);
				resultPanel.add(emptyLabel);
			} else {
				// 検索を行う
				LinkedList<X210__KindOfPaper> headString = menuFrame.getPanel().fusenSearch(keyStr);
				// 検索結果の表示を行う
				JPanel resultPanel = new JPanel();
				scrollPane.setViewportView(resultPanel);
				GridBagLayout gbl = new GridBagLayout();
				resultPanel.setLayout(gbl);
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridwidth = 1;
				gbc.gridheight = 1;
				gbc.weightx = 1;
				gbc.weighty = 0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				int pline = 0;
				{
					// Row 0 holds headings, parent paper on the left and matching paper on the
					// right; each hit then fills one row.
					JLabel fileNameLabel = new JLabel("（親の台紙）");
					gbc.gridx = 0;
					gbc.gridy = pline;
					gbl.setConstraints(fileNameLabel, gbc);
					resultPanel.add(fileNameLabel);
				}
				{
					JLabel fileNameLabel = new JLabel("（検索結果）");
					gbc.gridx = 1;
					gbc.gridy = pline;
					gbl.setConstraints(fileNameLabel, gbc);
					resultPanel.add(fileNameLabel);
				}
				++pline;
				for(X210__KindOfPaper fusen : headString) {
					String fuseStr = "";
					// A paper with no parent gets an empty left cell with no click handler.
					if(fusen.parent != null) {
						fuseStr = fusen.parent.getStr();
					}
					String comStr = "";
					comStr = fusen.getStr();
					{ //親
						JLabel fuseStrLabel = new JLabel(fuseStr);
						if(fusen.parent != null)
							fuseStrLabel.addMouseListener(new W402__Click2Jump(menuFrame, fusen.parent));
						gbc.gridx = 0;
						gbc.gridy = pline;
						gbl.setConstraints(fuseStrLabel, gbc);
						resultPanel.add(fuseStrLabel);
					}
					{ //自分
						JLabel fuseStrLabel = new JLabel(comStr);
						fuseStrLabel.addMouseListener(new W402__Click2Jump(menuFrame, fusen));
						gbc.gridx = 1;
						gbc.gridy = pline;
						gbl.setConstraints(fuseStrLabel, gbc);
						resultPanel.add(fuseStrLabel);
					}
					++ pline;
				}
				JLabel emptyLabel = new JLabel("");
				gbc.gridx = 0;
				gbc.gridy = pline;
				gbc.gridwidth = 2;
				gbc.gridheight = 1;
				gbc.weightx = 2;
				gbc.weighty = 1;
				gbc.fill = GridBagConstraints.BOTH;
				gbl.setConstraints(emptyLabel, gbc);
				resultPanel.add(emptyLabel);
			}
		}
	}

}
