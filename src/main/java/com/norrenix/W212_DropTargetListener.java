/*
 * Accepts drops from other applications onto the panel and turns them into objects at the drop
 * point. Shortcut files become link or plain memos, board files open or raise their frame, and
 * other files become images laid out in rows. A dropped image becomes an image object backed by a
 * temporary file, and text becomes a memo. dropComplete always reports whether something was
 * added.
 */
package com.norrenix;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * ドラッグドロップ　　（ほかのアプリからの）
 */
public class W212_DropTargetListener implements DropTargetListener
{

	W100_Panel panel;

	W212_DropTargetListener(W100_Panel parent)
	{
		this.panel = parent;
	}

	public void dragEnter(DropTargetDragEvent event)
	{
	}

	public void dropActionChanged(DropTargetDragEvent event)
	{
	}
	public void dragExit(DropTargetEvent event)
	{
	}

	public void dragOver(DropTargetDragEvent event)
	{
	}

	public void drop(final DropTargetDropEvent e)
	{

		C004_Util_Debug.println("DROP EVENT (from other app.)");

		Point p = e.getLocation();
		
		// Subtracting the scroll offset gives content coordinates for new objects; the getObj
		// calls add it back, passing the original drop point.
		int defaultItemX = p.x - panel.getXoffset();
		int defaultItemY = p.y - panel.getYoffset();
		
		boolean isModif = false;

		e.acceptDrop(DnDConstants.ACTION_COPY);
		Transferable t = e.getTransferable();
		try
		{
			if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
				List list = (List) t.getTransferData(DataFlavor.javaFileListFlavor);

				// Tallest image plus gap in the current row, added to y when the row wraps.
				int maxHeight = 0;// 1列の最大のyオフセット

				int offsetx = 0;

				Iterator<File> it = list.iterator();
				while (it.hasNext())
				{
					try
					{
						File f = (File)it.next();

						C004_Util_Debug.print("read " + f.getName() + " ...");

						W200_Frame frame;

						String line = null;
						if ( f.getName().endsWith(".URL") || f.getName().endsWith(".url") )
						{
							FileReader in = new FileReader(f);
							BufferedReader reader = new BufferedReader(in);

							String strURL = null;

							// Reads until the first line starting with URL=; substring(4) strips
							// that prefix, and a file without such a line adds nothing.
							do
							{
								line = reader.readLine();
								if ( line != null )
									if ( line.startsWith("URL=") )
										break;
							}
							while ( line != null );

							// A file with no URL= line leaves line null, and no link.
							strURL = line == null ? null : line.substring(4);

							reader.close();
							in.close();

							if ( strURL != null )
							{
								X300___MemoTag memo = null;
								try
								{
									// 解析して　文字
									new URL(strURL);

									memo = new X310____MemoTagURL(strURL, defaultItemX, defaultItemY, C009_PresetColor.COLOR_BLUE);
									C004_Util_Debug.println("url created");
								}
								catch (MalformedURLException e1)
								{

									memo = new X300___MemoTag(strURL, defaultItemX, defaultItemY, C009_PresetColor.COLOR_YELLOW);

								}

								memo.w = 300;
								memo.h = 20;


								panel.addDrawer(memo);
								// The object getObj returns for the drop point, if any, receives
								// the new memo through objDroped.
								X000_Drawer obj = panel.getObj(defaultItemX + panel.getXoffset(), defaultItemY + panel.getYoffset(), memo);
								
								if ( obj != null )
									obj.objDroped(memo);


								isModif = true;
							}
						}
						else if ( f.getName().endsWith(".FUS") || f.getName().endsWith(".fus") || f.getName().endsWith(".fusen") )
						{
							// An open board is shown and raised instead of being opened twice;
							// only a newly created frame marks the drop as modified.
							frame = W000_FrameControl.getOpenedFrame(f);
							if ( frame != null )
							{
								// フレーム表示

								if ( frame.isVisible() == false )
								{
									frame.setVisible(true);
								}
								frame.toFront();
							}
							else
							{
								W000_FrameControl.createFrame(f.getAbsolutePath() );
								isModif = true;
							}
						}
						else
						{
							// The object from the dropped file is replaced when the one built from
							// the clip-folder copy succeeds; only that second failure skips the
							// file.
							X501____Image img = null;

							try
							{
								img = new X501____Image(f,"", defaultItemX + offsetx, defaultItemY);
								C004_Util_Debug.println("obj is " + img);
							}
							catch (Exception ne)
							{
							}

							// クリップフォルダへの移動
							try
							{
								img = new X501____Image(C003_Util_Image.imageFileToClipDir(f),"", defaultItemX + offsetx, defaultItemY);
							}
							catch (Exception ne)
							{
								continue;
							}

							panel.addDrawer(img);
							// Scaled to fit 320 by 320 before its size drives the layout.
							img.setScale_sizeSpecified(320,320);

							// With 320-wide images offsetx goes 330, 660, 990, 1320, and at 1320
							// the row wraps: four fit per row, and the fifth starts at x 0, lower
							// by the tallest height plus 10.
							offsetx += img.w + 10;
							if ( maxHeight < img.h +10 )
								maxHeight = img.h + 10;

							if ( offsetx >= 1024 )
							{
								offsetx = 0;
								defaultItemY += maxHeight;
								maxHeight = 0;
							}
							img.clearImageCache();// 画像のキャッシュをクリアする
							isModif = true;

						}

						C004_Util_Debug.println("done.");
					}
					catch (Exception ex)
					{
						C004_Util_Debug.println("fail.");

						ex.printStackTrace();
						continue;
					}
				}

				panel.repaint();
				// Returning skips the image and string checks, but the finally block still
				// completes the drop.
				return;
			}
			else if (e.isDataFlavorSupported(DataFlavor.imageFlavor))
			{
				Image image = (Image)t.getTransferData(DataFlavor.imageFlavor);
				BufferedImage img = C003_Util_Image.imageToBufferedImage(image);

				File tmpFile = null;

				try
				{
					tmpFile = C001_Util_Generic.imageToFile(img);
				}
				catch (IOException e1)
				{
					C004_Util_Debug.println("Failted To Create Image Cache File");
					return;
				}

				X501____Image imageObj = new X501____Image(img, tmpFile, "", defaultItemX, defaultItemY);

				// 背景画像 追加
				panel.addDrawer(imageObj);
				X000_Drawer obj = panel.getObj(defaultItemX + panel.getXoffset(), defaultItemY + panel.getYoffset(), imageObj);
				
				if ( obj != null )
					obj.objDroped(imageObj);

				isModif = true;

				panel.repaint();
			}
			// Tested after the image branch, not instead of it, so a drop offering both an image
			// and text adds both.
			if ( e.isDataFlavorSupported(DataFlavor.stringFlavor) )
			{
				String strURL = (String)t.getTransferData(DataFlavor.stringFlavor);
				
				if ( strURL != null )
				{
					X300___MemoTag memo = null;
					try
					{
						// 解析して　文字
						new URL(strURL);

						memo = new X310____MemoTagURL(strURL, defaultItemX, defaultItemY, C009_PresetColor.COLOR_BLUE);
						C004_Util_Debug.println("url created");
					}
					catch (MalformedURLException e1)
					{
						memo = new X300___MemoTag(strURL, defaultItemX, defaultItemY, C009_PresetColor.COLOR_YELLOW);

					}
					

					memo.w = 300;
					// Height grows 16 per counted newline: text with two inner line breaks gets
					// 52.
					memo.h = 20 + countLines(strURL)*16;


					panel.addDrawer(memo);

					X000_Drawer obj = panel.getObj(defaultItemX + panel.getXoffset(), defaultItemY + panel.getYoffset(), memo);

					if ( obj != null )
						obj.objDroped(memo);


					isModif = true;
					
					panel.repaint();
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Reports success only when an object was added or a frame was created.
			e.dropComplete(isModif);
		}

	}

	// 文字列中のLF(\n)文字の個数を返す
	static int countLines(String str)
	{
		int count = 0;
		int strLen = str.length();

		// The last character is never examined, so a trailing newline is not counted: "a\nb\n"
		// gives 1.
		for ( int i = 0 ; i < strLen - 1 ; i++ )
		{
			char c = str.charAt(i);
			if ( c == '\n' )
				count++;
		}
		return count;
	}
}
