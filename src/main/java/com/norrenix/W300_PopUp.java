/*
 * Builds the right-click menu for a board panel. Its items depend on what lies under the pointer,
 * and each item is wired to an action on that object, on the panel p or on the frame f. The whole
 * menu is put together in the constructor. Object sections come first: gadget removal, cut and
 * copy, delete, undo and redo, text conversion, colours, transparency, fonts and image scaling.
 * The board section follows, with jumping, view toggles, line settings, paste, image loading,
 * saving and closing. It is added only when nothing, or an embedded root mount, was clicked. The
 * actions run later on the event thread and capture the constructor arguments, including the click
 * position src_x/src_y, where pasted and loaded objects are dropped.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

/**
 * 右クリックメニュー
 */
public class W300_PopUp extends JPopupMenu
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every menu instance for picking a single file (an image to load or a text to
	 * analyse), so the chooser keeps its last directory from one use to the next.
	 */
	private static JFileChooser filechooser=new JFileChooser(".");
	/**
	 * Given a file filter in the static block below; apart from that filter it is set up like the
	 * other two choosers.
	 */
	private static JFileChooser filechooser_fus=new JFileChooser(".");
	/**
	 * Switched to directories-only in the static block; all three folder-import items use it.
	 */
	private static JFileChooser filechooser_dir=new JFileChooser(".");
	/**
	 * RGB (1,1,1) looks black but is a different value from Color.BLACK, so an equals test against
	 * Color.BLACK is false. It is the "Black" entry of the pen, font, line and edge colour menus.
	 */
	public static Color DEFAULT_COLOR_BLACK=new Color(1,1,1);
	/**
	 * Adds one item to m that sets the colour of tag t to c and repaints p. t and c are captured
	 * when the menu is built, so the item acts on that tag whatever is selected when it is
	 * clicked.
	 */
	private static void addColorMenu(W100_Panel p,JMenu m,X300___MemoTag t, String n, Color c, ImageIcon i)
	{
	    JMenuItem mi=new JMenuItem(n, i);
	    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				t.setColor(c);
				p.repaint();
			}
	    });
	    m.add(mi);
	}
	/**
	 * Unlike the other colour helpers, this one changes panel state: the colour used for lines
	 * drawn from now on. It does not repaint, because nothing already on the board changes.
	 */
	private static void addLineColorMenu(W100_Panel p,JMenu m, String n, Color c, ImageIcon i)
	{
	    JMenuItem mi=new JMenuItem(n, i);
	    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				p.line_color=c;
			}
	    });
	    m.add(mi);
	}
	/**
	 * Adds an item that sets the text colour of any paper kind t and then repaints; the font
	 * section below uses it for the "文字の色" submenu.
	 */
	private static void addFontColorMenu(W100_Panel p,JMenu m,X210__KindOfPaper t, String n, Color c, ImageIcon i)
	{
	    JMenuItem mi=new JMenuItem(n, i);
	    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				t.setFontColor(c);
				p.repaint();
			}
	    });
	    m.add(mi);
	}	
	/**
	 * Sets the colour of the branch drawn for t. The mind-map section passes a null c and a null
	 * icon for its first item, which removes the colour information.
	 */
	private static void addEdgeColorMenu(W100_Panel p,JMenu m,X210__KindOfPaper t, String n, Color c, ImageIcon i)
	{
	    JMenuItem mi=new JMenuItem(n, i);
	    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				t.setEdgeColor(c);
				p.repaint();
			}
	    });
	    m.add(mi);
	}
	/**
	 * Besides setting the colour, each pen-colour item restores the default stroke. This undoes
	 * the bold stroke that the eraser item below sets.
	 */
	private static void changePenColorMenu(W100_Panel p,JMenu m,X503_____WritableImage t, String n, Color c, ImageIcon i)
	{
	    JMenuItem mi=new JMenuItem(n, i);
	    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				t.setPenColor(c);
				t.setDefaultStroke();
			}
	    });
	    m.add(mi);
	}	
	/**
	 * Eraser item: new Color(0,true) has alpha 0, so it is fully transparent. Eraser mode and the
	 * bold stroke are then switched on. The only caller passes a null icon.
	 */
	private static void changePenColorMenu_eraser(W100_Panel p,JMenu m,X503_____WritableImage t, String n, ImageIcon i)
	{
	    JMenuItem mi=new JMenuItem(n, i);
	    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				t.setPenColor(new Color(0,true));
				t.setEraser();
				t.setBoldStroke();
			}
	    });
	    m.add(mi);
	}		
	/**
	 * The scale is the ratio n/d, so n=1, d=4 shows the image at a quarter of its size and 1/1
	 * restores the full size.
	 */
	private static void addImageResizeMenuScaleSpecified(W100_Panel p,JMenu m,X501____Image t, String menu_name, int n,int d)
	{
	    JMenuItem mi=new JMenuItem(menu_name);
	    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				t.setScale(n, d);
				p.repaint();
			}
	    });
	    m.add(mi);
	}
	/**
	 * Sets the shown size from a target width and height in pixels instead of a ratio; the
	 * thumbnail folder import calls setScale_sizeSpecified directly with 124 x 124.
	 */
	private static void addImageResizeMenuSizeSpecified(W100_Panel p,JMenu m,X501____Image t, String menu_name, int w,int h)
	{
	    JMenuItem mi=new JMenuItem(menu_name);
	    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				t.setScale_sizeSpecified(w, h);
				p.repaint();
			}
	    });
	    m.add(mi);
	}
	
	/**
	 * Hold the two font submenus built in the font section: fontMenuCache for fonts that can show
	 * Japanese, fontMenuCache_eng for those that cannot. They are filled together when
	 * fontMenuCache is null.
	 */
	JMenu fontMenuCache = null;
	JMenu fontMenuCache_eng = null;

    static{
        // Runs once when the class loads, before any menu is built, so every menu sees these
        // chooser settings.
        filechooser_dir.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        filechooser_fus.addChoosableFileFilter(new FileFilter(){
            public boolean accept(File f){
                // Directories are accepted so the user can still move through folders while the
                // filter hides other files.
                if (f.isDirectory()) {
                    return true;
                }
                String name=f.getName();
                return C001_Util_Generic.isFusenExt(name);
            }
            @Override
            public String getDescription() {
                return "ふせんファイル(*.fus)";
            }
        });
    }
	
	/**
	 * handleObj is the object under the pointer, or null for the empty board. src_x/src_y give the
	 * board position where paste, load and gadget-creation items put their new objects.
	 */
	public W300_PopUp(X000_Drawer handleObj,W100_Panel p,W200_Frame f, int src_x, int src_y,MouseEvent e) throws HeadlessException {
    	C004_Util_Debug.println("pop up called");
    	//コピーできないもの
		if(handleObj instanceof X800__Gadget){
    		JMenuItem cpmi=new JMenuItem("ガジェットを取り除く");
    		cpmi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					p.disposeObj(handleObj);
					p.functionalObjs.remove(handleObj);
				}
    		});
    		this.add(cpmi);
		}
		
		// Everything inside this block adds items for the clicked object. The board section
		// further down is a separate test and also runs for an embedded root mount, so such a
		// mount can get items from both.
		if(handleObj != null){
			/* ものがある場合 */
			if( (handleObj instanceof X210__KindOfPaper) 
			&& (   (!(handleObj instanceof X500___WallPaper))
			    || ( (((X500___WallPaper)handleObj).isEmbed==false) )) ){
				//コピーできそうなもの
	    		JMenuItem cpmi=new JMenuItem("カット");
	    		// The condition above admits any paper kind except an embedded mount, and the same
	    		// test comes back before the separator and the undo block. Cut and copy differ
	    		// only in the last flag passed to push: true for cut, false for copy.
	    		cpmi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.copyStack.push(p, (X210__KindOfPaper)handleObj,true,true);
					}
	    		});
	    		this.add(cpmi);
	    		JMenuItem cpmi2=new JMenuItem("コピー");
	    		cpmi2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.copyStack.push(p, (X210__KindOfPaper)handleObj,true,false);
					}
	    		});
	    		this.add(cpmi2);
	    		
	    		// Mount-only copy is the one push call in this file whose third flag is false; its
	    		// fourth flag is false, as with copy.
	    		if((handleObj instanceof X500___WallPaper)){
		    		JMenuItem cpmi3=new JMenuItem("台紙だけコピー");
		    		cpmi3.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							f.copyStack.push(p, (X210__KindOfPaper)handleObj,false,false);
						}
		    		});
		    		
		    		this.add(cpmi3);
	    		}
			}

			// The marker test comes first because a marker is also cast to X300___MemoTag here.
			// The else-if therefore covers only memo tags that are not markers, and each kind gets
			// its own delete label.
			if((handleObj instanceof X320____Marker)){
				final X300___MemoTag t=(X300___MemoTag)handleObj;
				{
					JMenuItem mi=new JMenuItem("マーカーを削除");
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							p.disposeObj(t);
							p.repaint();
						}
					});
					this.add(mi);
				}
			}else if(handleObj instanceof X300___MemoTag){
				final X300___MemoTag t=(X300___MemoTag)handleObj;
				{
					JMenuItem mi=new JMenuItem("ふせんを削除");
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							p.disposeObj(t);
							p.repaint();
						}
					});
					this.add(mi);
				}
			}
			// URL tags also get a text-edit item; it opens the text input for t with the fixed
			// point and offsets passed below.
			if((handleObj instanceof X310____MemoTagURL)){
				this.addSeparator();
				final X310____MemoTagURL t=(X310____MemoTagURL)handleObj;
				{
					JMenuItem mi=new JMenuItem("テキストを編集");
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
		                	W902_TextInput.create(t, p, f,new Point(0,0),0,-24);
						}
					});
					this.add(mi);
				}
			}
			/* 画像の場合 */
			if((handleObj instanceof X501____Image)){
				final X501____Image t=(X501____Image)handleObj;
				if(!t.isEmbed){
					JMenuItem mi=new JMenuItem("画像を削除");
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							p.disposeObj(t);
							p.repaint();
						}
					});
					this.add(mi);
					
					JMenuItem mi2=new JMenuItem("画像ファイルを削除");
					mi2.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							// Full-screen is left before the confirm dialog so the dialog can be
							// seen, and it is restored in the finally block on every path,
							// including Cancel and exceptions.
							File imgFile=t.imgFile;
							f.cancelFullScreen();
							try{
								int result = JOptionPane.showConfirmDialog(f, "以下のファイルを削除します。よろしいですか。\n"+imgFile.getAbsolutePath(), "ファイルの削除", JOptionPane.OK_CANCEL_OPTION);
								if(result==JOptionPane.OK_OPTION){
					        		// File.delete returns false instead of throwing on failure. A
					        		// failed delete is reported in a dialog and the object stays
					        		// on the board; the object is removed only after its file is
					        		// gone.
					        		if(!t.imgFile.delete()){
					        			//削除に失敗した
										JOptionPane.showMessageDialog(f, "ファイルの削除に失敗しました。\n", "Error", JOptionPane.WARNING_MESSAGE);
					        		}else{
					        			p.disposeObj(t);
					        			p.repaint();
					        		}
					        	}
							}finally{
								f.revertFullScreen();
							}
						}
					});
					this.add(mi2);
				}
			}else if((handleObj instanceof X500___WallPaper)){
				final X500___WallPaper t=(X500___WallPaper)handleObj;
				if(!t.isEmbed){
					JMenuItem mi=new JMenuItem("台紙を削除");
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							p.disposeObj(t);
							p.repaint();
						}
					});
					this.add(mi);
				}
			}
			
			if( (handleObj instanceof X210__KindOfPaper) 
			&& (   (!(handleObj instanceof X500___WallPaper))
			    || ( (((X500___WallPaper)handleObj).isEmbed==false) )) ){
				// A separator ends the cut/copy/delete group for the same objects that got cut and
				// copy.
				this.addSeparator();
			}
			
			if( (handleObj instanceof X210__KindOfPaper) 
			&& (   (!(handleObj instanceof X500___WallPaper))
			    || ( (((X500___WallPaper)handleObj).isEmbed==false) )) ){
				// undoRedo records whether an undo or a redo item was added, so the closing
				// separator appears only if at least one was.
				boolean undoRedo=false;
				if(((X210__KindOfPaper)handleObj).is_undoable()){
					undoRedo=true;
					JMenuItem mi=new JMenuItem("元に戻す(UNDO)");
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							((X210__KindOfPaper)handleObj).undo();
							p.repaint();
						}
					});
					this.add(mi);
				}
				if(((X210__KindOfPaper)handleObj).is_redoable()){
					undoRedo=true;
					JMenuItem mi=new JMenuItem("やり直す(REDO)");
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							((X210__KindOfPaper)handleObj).redo();
							p.repaint();
						}
					});
					this.add(mi);
				}
				if(undoRedo)	this.addSeparator();
			}
			
			if((handleObj instanceof X500___WallPaper)){
				final X500___WallPaper wp=(X500___WallPaper)handleObj;
				// The check icon shows the embed state at the moment the menu is built; clicking
				// flips it.
				JMenuItem mi=new JMenuItem("埋め込み", wp.isEmbed ? C009_PresetColor.MENUICON_CHECKED : C009_PresetColor.MENUICON_UNCHECK);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// When a root mount (parent null) becomes embedded it is also lowered in
						// the panel's stacking order; turning embedding off does not raise it
						// again.
						wp.isEmbed=!wp.isEmbed;
						if(wp.isEmbed && wp.parent==null){
							p.lower(wp);
						}
						p.repaint();
					}
				});
				this.add(mi);
				this.addSeparator();
			}
			
			if((handleObj instanceof X300___MemoTag)){
				final X300___MemoTag t=(X300___MemoTag)handleObj;
				JMenu conv=new JMenu("文字種の変換");
				JMenuItem mi=new JMenuItem("全角・半角を統一");
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// NFKC is the standard Unicode compatibility normalisation, so full-width
						// letters and digits become ASCII (for example "ＡＢＣ１２３" becomes "ABC123")
						// and half-width katakana become full-width.
						t.setStr(Normalizer.normalize(t.getStr(), Normalizer.Form.NFKC));
						p.repaint();
					}
				});
				conv.add(mi);
				JMenuItem mi2=new JMenuItem("大文字にする");
				mi2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// toUpperCase and toLowerCase without an argument use the JVM's default
						// locale rules.
						t.setStr(t.getStr().toUpperCase());
						p.repaint();
					}
				});
				conv.add(mi2);
				JMenuItem mi3=new JMenuItem("小文字にする");
				mi3.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						t.setStr(t.getStr().toLowerCase());
						p.repaint();
					}
				});
				conv.add(mi3);
				JMenuItem mi4=new JMenuItem("ひらがな");
				mi4.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// The three kana items replace the whole text of the tag with the result
						// of the C005_Util_String helper and repaint; there is no undo entry for
						// them beyond what the tag itself keeps.
						t.setStr(C005_Util_String.kata2hira(t.getStr()));
						p.repaint();
					}
				});
				conv.add(mi4);
				JMenuItem mi5=new JMenuItem("カタカナ");
				mi5.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						t.setStr(C005_Util_String.hira2kata(t.getStr()));
						p.repaint();
					}
				});
				conv.add(mi5);
				JMenuItem mi6=new JMenuItem("ひらがな⇔カタカナ");
				mi6.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						t.setStr(C005_Util_String.kata_hira_swap(t.getStr()));
						p.repaint();
					}
				});
				conv.add(mi6);
				this.add(conv);
			}
			
			if((handleObj instanceof X300___MemoTag)){
				final X300___MemoTag t=(X300___MemoTag)handleObj;
				JMenu proc=new JMenu("テキストの加工");
				JMenuItem mi=new JMenuItem("長い行を改行する");
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// Wraps lines using a width of 40 passed to wrapLines; the two tab items
						// below pass tab widths of 8 and 4 to expand.
						t.setStr(C005_Util_String.wrapLines(t.getStr(), 40));
						p.repaint();
					}
				});
				proc.add(mi);
				JMenuItem mi2=new JMenuItem("空行の除去");
				mi2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						t.setStr(C005_Util_String.removeEmptyLines(t.getStr()));
						p.repaint();
					}
				});
				proc.add(mi2);
				JMenuItem mi3=new JMenuItem("タブを空白に(8)");
				mi3.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						t.setStr(C005_Util_String.expand(t.getStr(), 8));
						p.repaint();
					}
				});
				proc.add(mi3);
				JMenuItem mi4=new JMenuItem("タブを空白に(4)");
				mi4.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						t.setStr(C005_Util_String.expand(t.getStr(), 4));
						p.repaint();
					}
				});
				proc.add(mi4);
				JMenuItem mi5=new JMenuItem("並び替え(昇順)");
				mi5.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// sortLines is given false for ascending and true for descending, matching
						// the labels of the two items.
						t.setStr(C005_Util_String.sortLines(t.getStr(), false));
						p.repaint();
					}
				});
				proc.add(mi5);
				JMenuItem mi6=new JMenuItem("並び替え(降順)");
				mi6.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						t.setStr(C005_Util_String.sortLines(t.getStr(), true));
						p.repaint();
					}
				});
				proc.add(mi6);
				JMenuItem mi7=new JMenuItem("行数を数える");
				mi7.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// Replaces the text with its line count. String.split drops trailing empty
						// strings, so "a\nb\n" gives 2 and an empty text gives 1.
						t.setStr(""+t.getStr().split("\n").length);
						p.repaint();
					}
				});
				proc.add(mi7);
				JMenuItem mi8=new JMenuItem("重複行を取り除く");
				mi8.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						t.setStr(C005_Util_String.uniqLines(t.getStr()));
						p.repaint();
					}
				});
				proc.add(mi8);
				this.add(proc);
				// Leading-space removal goes into the same "テキストの加工" submenu as the items above.
				JMenuItem mi9=new JMenuItem("行頭の空白を削除");
				mi9.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						t.setStr(C005_Util_String.removeSpace(t.getStr()));
						p.repaint();
					}
				});
				proc.add(mi9);
				this.add(proc);
				
				//カスタマイズ用ふせんファイルの「テキスト処理」台紙から作るメニュー
				JMenu customProc=new JMenu("テキスト加工(カスタム)");
				W200_Frame f_=W000_FrameControl.getCustom();
				if(f_!=null){
					// A pipeline is a root mount titled "テキスト処理". Its child mount "名前" supplies
					// the item label (its first child's text), and each child mount whose title
					// starts with "機能(" is one step.
					for(X500___WallPaper wp:f_.getPanel().getRootWallPapers()){
						// The steps sit in a TreeSet ordered by the panel's paper comparator, so
						// that order is the order of execution. Papers that the comparator ranks
						// as equal are kept only once.
						final TreeSet<X210__KindOfPaper> functionMemos=new TreeSet<>(W100_Panel.getPaperComparator());
						String custom_name_=null;
						if(wp.getStr().equals("テキスト処理")){
							Iterator<X210__KindOfPaper> itr=wp.getChildItr();
							while(itr.hasNext()){
								X210__KindOfPaper fu=itr.next();
								if((fu.getStr().equals("名前"))&&(fu instanceof X500___WallPaper)){
									Iterator<X210__KindOfPaper> itr_name=((X500___WallPaper)fu).getChildItr();
									if(itr_name.hasNext()){
										custom_name_=itr_name.next().getStr();
									}
								}
								if((fu.getStr().startsWith("機能("))&&(fu instanceof X500___WallPaper)){
									functionMemos.add(fu);
								}
							}
						}
						// Mounts with another title leave both variables empty and are skipped
						// here, as are pipelines without a name or without any step.
						if( (custom_name_==null)||functionMemos.isEmpty() ){
							continue;
						}
						JMenuItem procMenu=new JMenuItem(custom_name_);
						procMenu.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev) {
								try{
									// Each step turns str into the next str. A step title not
									// matched below leaves the text as it is.
									String str=t.getStr();
									for(X210__KindOfPaper fn:functionMemos){
										// grep step: the text of the first child of the step mount
										// is passed to tinyGrep as the pattern. Without a child
										// the step does nothing.
										if(fn.getStr().equals("機能(grep)")){
											Iterator<X210__KindOfPaper> itr_arg=((X500___WallPaper)fn).getChildItr();
											if(itr_arg.hasNext()){
												str=C005_Util_String.tinyGrep(str, itr_arg.next().getStr());
											}
										}
										if(fn.getStr().equals("機能(sort)")){
											str=C005_Util_String.sortLines(str, false);
										}
										if(fn.getStr().equals("機能(count)")){
											// The count step replaces the text with its line
											// count, so any step after it works on that number.
											str=""+str.split("\n").length;
										}
										if(fn.getStr().equals("機能(replace)")){
											try{
												// The replace arguments are ordered with the same
												// comparator. The first two are "from" and "to";
												// with fewer than two, nothing is replaced.
												TreeSet<X210__KindOfPaper> args=new TreeSet<>(W100_Panel.getPaperComparator());
												Iterator<X210__KindOfPaper> itr_arg=((X500___WallPaper)fn).getChildItr();
												while(itr_arg.hasNext()){
													args.add(itr_arg.next());
												}
												//並び順で最初の2つを置換前・置換後とする
												X210__KindOfPaper from=null;
												X210__KindOfPaper to=null;
												for(X210__KindOfPaper arg:args){
													if(from==null){
														from=arg;
														continue;
													}
													if(to!=null)	break;
													to=arg;
												}
												if(from!=null && to!=null){
													// String.replaceAll treats "from" as a regular
													// expression and "to" as a replacement string, where
													// $ and backslash have special meaning.
													str=str.replaceAll(from.getStr(), to.getStr());
													System.out.println(from.getStr()+" -> "+to.getStr());
												}
											}catch(Exception ex){
												// This inner catch means a failed replace, for
												// example a bad regex, leaves str unchanged and the
												// pipeline goes on with the next step.
												ex.printStackTrace();
											}
										}
									}
									// The result is written back only once, after all steps. An
									// exception caught by the outer catch leaves the tag's text
									// unchanged.
									t.setStr(str);
								}catch(Exception ex){
									ex.printStackTrace();
								}
								p.repaint();
							}
						});
						customProc.add(procMenu);
					}
				}
				this.add(customProc);
				this.addSeparator();
			}
			
			// Keyword analysis is offered only when the tag's text splits into more than four
			// parts.
			if((handleObj instanceof X300___MemoTag)&&(((X300___MemoTag)handleObj).getSplitedString().length>4)){
				final X300___MemoTag t=(X300___MemoTag)handleObj;
				JMenuItem mi=new JMenuItem("このキーワードでテキスト分析");
				String[] splited=t.getSplitedString();
				ArrayList<String> list=new ArrayList<String>();
				//先頭以外の空でない要素をキーワードとする
				for(int i=1;i<splited.length;i++){
					if(splited[i].length()!=0){
						list.add(splited[i]);
					}
				}
				// Example: parts ["title","a","","b","c"] give the keywords a, b, c, since the
				// first part and empty parts are skipped.
				final String[] keyWords=new String[list.size()];
				for(int i=0;i<keyWords.length;i++){
					keyWords[i]=list.get(i);
				}
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// Full-screen is turned off for the file dialog. The finally block turns
						// it back on, which also happens on the return below, once the background
						// threads have started.
						boolean fullScreen=f.isFullScreen();
						if(fullScreen){
							f.setFullScreenToggle();
						}
						W200_Frame frame1=null;
						try{
							int returnVal = filechooser.showOpenDialog(f);
				        	if(returnVal != JFileChooser.APPROVE_OPTION)	return;
				        	File _f = filechooser.getSelectedFile();
				        	try{
				        		if(_f != null){
				        			// The result frame holds the keyword map (780 x 650 at 10,30)
				        			// and, to its right, the excerpt view of the chosen file (380
				        			// x 650 at 800,30).
				        			final W200_Frame resultFrame=W000_FrameControl.createDumbFrame(1200,700,"キーワード分布図（分析中）");
				        			final W100_Panel targPanel=resultFrame.getPanel();
				        			final X500___WallPaper mapPaper=new X500___WallPaper("キーワード分布図",10,30);
				        			mapPaper.w=780;
				        			mapPaper.h=650;
				        			targPanel.addDrawer(mapPaper);
				        			final X590____TextFileKwicView kwicViewer=new X590____TextFileKwicView(_f,"本文（抜粋）",800,30);
				        			kwicViewer.w=380;
				        			kwicViewer.h=650;
				        			targPanel.addDrawer(kwicViewer);
				        			// The file is cut into blocks by singleFile2multipleString
				        			// with 1000 as its size argument. The classifier gets a 16 x
				        			// 14 grid and the block count.
				        			final String[] text=T001_KwicSorter.singleFile2multipleString(_f.getAbsolutePath(),1000);
				        			System.out.println("Read from "+_f.getName()+" ("+text.length+" blocks).");
				        			final T101_KohonenMapClassfier som=new T101_KohonenMapClassfier(16,14,text.length);
				        			// Setting up the map and the keyword vectors runs off the
				        			// event thread so the menu action returns at once.
				        			new Thread(new Runnable() {
				        				public void run() {
				        					System.out.println("Map init.....");
				        					som.initMap();
				        					System.out.println("Map inited.");
				        					final T102__WordVec[] wordVec=new T102__WordVec[keyWords.length];
				        					for(int i=0;i<keyWords.length;i++){
				        						// Each keyword becomes a vector over the text blocks
				        						// and is added to the map before learning starts.
				        						wordVec[i]=T102__WordVec.str2wordVec(text, keyWords[i]);
				        						som.addVec(wordVec[i]);
				        					}
				        					System.out.println("vector setted.");
				        					// Learning and placing the keywords run on a second
				        					// thread. The current thread only polls progress, so
				        					// the window title keeps updating while the work goes
				        					// on.
				        					new Thread(new Runnable() {
				        						public void run() {
				        							System.out.println("learn thread started.");
				        							som.learnning();
				        							//同じセルに置かれたキーワードの数
				        							int[][] stacked=new int[som.w][som.h];
				        							for(int i=0;i<keyWords.length;i++){
				        								//勝者ノードの位置（下位16bitがx、上位がy）
				        								int winner=som.getWinner(wordVec[i]);
				        								// Example: winner 196613 = 3*65536 + 5 gives wx=5
				        								// and wy=3.
				        								int wx=winner%65536;
				        								int wy=winner>>16;
				        								// Cell spacing uses integer division: 780/17 = 45
				        								// and 650/15 = 43. The first keyword in cell (5,3)
				        								// lands at x=40+45*5=265 and y=35+43*3=164.
				        								X210__KindOfPaper kw=new X311____KwicKeyword(kwicViewer,keyWords[i],
				        										40+mapPaper.w/17*wx-2*stacked[wx][wy],
				        										35+mapPaper.h/15*wy+18*stacked[wx][wy],
				        										C009_PresetColor.COLOR_YELLOW);
				        								kw.w=keyWords[i].length()*16;
				        								kw.h=14;
				        								if(mapPaper!=null){
				        									mapPaper.objDroped(kw);
				        								}
				        								targPanel.addDrawer(kw);
				        								// Each further keyword in the same cell moves 2 px
				        								// left and 18 px down, so the second one in cell
				        								// (5,3) is at (263,182).
				        								stacked[wx][wy]++;
				        							}
				        						}
				        					}).start();
				        					int progress;
				        					// Polls twice a second until progress reaches 100,
				        					// updating the title with the percentage.
				        					// Interruptions of the sleep are ignored.
				        					do{
				        						progress=som.getProgress();
				        						resultFrame.setTitle("キーワード分布図（分析中; "+progress+"%）");
				        						resultFrame.repaint();
				        						try{
				        							Thread.sleep(500);
				        						}catch(InterruptedException ex){
				        						}
				        					}while(progress!=100);
				        					resultFrame.repaint();
				        					// Once learning is done, the panel's preferred size is
				        					// set from the map height (650 + 10) and the title
				        					// loses its progress part.
				        					targPanel.setPreferredSize(new Dimension(400,mapPaper.h+10));
				        					resultFrame.setTitle("キーワード分布図");
				        				}
				        			}).start();
				        			System.out.println("analyze thread started.");
				        		}
				        		return;
				        	}catch(Exception ex){
				        		ex.printStackTrace();
				        		// Errors thrown while the analysis is being set up are shown in a
				        		// dialog. Errors inside the two worker threads are not caught
				        		// here.
				        		JOptionPane.showMessageDialog(f, "処理中にエラーが発生しました。\n"+ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				        	}
						}finally{
							// frame1 is never set in this action, so when the frame was
							// full-screen before, the else branch turns full-screen back on for f.
							if(fullScreen){
								if(frame1!=null){
									if(!frame1.isFullScreen()){
										frame1.setFullScreenToggle();
									}
								}else{
									f.setFullScreenToggle();
								}
							}
						}
					}
				});
				this.add(mi);
				this.addSeparator();
			}
			
			// Markers get a smaller palette of marker colours; memo tags get the wider tag palette
			// below. Both end with a free colour chooser.
			if((handleObj instanceof X320____Marker)){
				final X300___MemoTag t=(X300___MemoTag)handleObj;
				JMenu colorChange=new JMenu("マーカーの色を変更");
				addColorMenu(p,colorChange, t, "Red", C009_PresetColor.COLOR_MARKER_RED, C009_PresetColor.MENUICON_MARKER_RED);
				addColorMenu(p,colorChange, t, "Blue", C009_PresetColor.COLOR_MARKER_BLUE, C009_PresetColor.MENUICON_MARKER_BLUE);
				addColorMenu(p,colorChange, t, "Green", C009_PresetColor.COLOR_MARKER_GREEN, C009_PresetColor.MENUICON_MARKER_GREEN);
				addColorMenu(p,colorChange, t, "Orange", C009_PresetColor.COLOR_MARKER_ORANGE, C009_PresetColor.MENUICON_MARKER_ORANGE);
				addColorMenu(p,colorChange, t, "Gray", C009_PresetColor.COLOR_MARKER_GRAY, C009_PresetColor.MENUICON_MARKER_GRAY);
				colorChange.addSeparator();
				JMenuItem freeColor=new JMenuItem("その他の色");
				freeColor.addActionListener(new W301__FusenColorChooser(f,p,t));
				colorChange.add(freeColor);
				this.add(colorChange);
			}else if(handleObj instanceof X300___MemoTag){
				final X300___MemoTag t=(X300___MemoTag)handleObj;
				JMenu colorChange=new JMenu("ふせんの色を変更");
				addColorMenu(p,colorChange, t, "Yellow", C009_PresetColor.COLOR_YELLOW, C009_PresetColor.MENUICON_YELLOW);
				addColorMenu(p,colorChange, t, "Red", C009_PresetColor.COLOR_RED, C009_PresetColor.MENUICON_RED);
				addColorMenu(p,colorChange, t, "Blue", C009_PresetColor.COLOR_BLUE, C009_PresetColor.MENUICON_BLUE);
				colorChange.addSeparator();
				addColorMenu(p,colorChange, t, "Green", C009_PresetColor.COLOR_GREEN, C009_PresetColor.MENUICON_GREEN);
				addColorMenu(p,colorChange, t, "Lyme", C009_PresetColor.COLOR_LYME, C009_PresetColor.MENUICON_LYME);
				addColorMenu(p,colorChange, t, "Orange", C009_PresetColor.COLOR_ORANGE, C009_PresetColor.MENUICON_ORANGE);
				addColorMenu(p,colorChange, t, "Magenta", C009_PresetColor.COLOR_MAGENTA, C009_PresetColor.MENUICON_MAGENTA);
				addColorMenu(p,colorChange, t, "Cyan", C009_PresetColor.COLOR_CYAN, C009_PresetColor.MENUICON_CYAN);
				addColorMenu(p,colorChange, t, "Gray", C009_PresetColor.COLOR_GRAY, C009_PresetColor.MENUICON_GRAY);
				colorChange.addSeparator();
				JMenuItem freeColor=new JMenuItem("その他の色");
				freeColor.addActionListener(new W301__FusenColorChooser(f,p,t));
				colorChange.add(freeColor);
				this.add(colorChange);
			}
			
			// Exact class tests are used here, so only plain mounts and writable images qualify; a
			// subclass of X500___WallPaper fails unless it is also a memo tag.
			if( (handleObj instanceof X300___MemoTag)
			  ||(handleObj.getClass()==X500___WallPaper.class)
			  ||(handleObj.getClass()==X503_____WritableImage.class)){
				/* ふせんまたは台紙だけの場合 */
				X210__KindOfPaper t=(X210__KindOfPaper)handleObj;
				
				//透明版
				String kind="";
				// kind only changes the submenu label: "台紙" for both mount classes, "マーカー" or
				// "ふせん" for tags.
				if(handleObj.getClass()==X500___WallPaper.class)			{
					kind="台紙";
				}else if(handleObj.getClass()==X503_____WritableImage.class){
					kind="台紙";
				}else{
					if((handleObj instanceof X320____Marker)){
						kind="マーカー";
					}else{
						kind="ふせん";//X300___MemoTag
					}
				}
				
				JMenu mi9=new JMenu(kind+"を半透明にする");
				// Opacity percentages shown in the submenu. tmp_s[i] is the label for tmp_i[i], so
				// both arrays must keep the same length and order.
				int[] tmp_i={  100,90,80,70,60,50,40,30,20,10,   5};
				String[] tmp_s={
						 "100%（不透明）",
		                 "90%",
		                 "80%",
		                 "70%",
		                 "60%",
		                 "50%",
		                 "40%",
		                 "30%",
		                 "20%",
		                 "10%",
		                 "5%（ほぼ透明）"};
				int i=0;
				for(final X210__KindOfPaper tt:new X210__KindOfPaper[]{t}){
					for(;i<tmp_i.length;i++){
						// Converts percent to 0–255 with integer division: 100% gives 255, 50%
						// gives 127 and 5% gives 12.
						final int ii=255*tmp_i[i]/100;
						JMenuItem mi=new JMenuItem(tmp_s[i]);
						mi.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev_) {
								tt.setAlpha(ii);
								p.repaint();
							}
						});
						mi9.add(mi);
					}
					i=0;
				}
				

				this.add(mi9);
				//フリーハンドを加工するメニュー
				if((handleObj instanceof X503_____WritableImage)){
					final X503_____WritableImage img=(X503_____WritableImage)handleObj;
					JMenu penColorChange=new JMenu("手描きペンの色を変更");
					changePenColorMenu(p,penColorChange, img, "Black", DEFAULT_COLOR_BLACK, C009_PresetColor.MENUICON_MARKER_BLACK);
					changePenColorMenu(p,penColorChange, img, "Red", C009_PresetColor.COLOR_MARKER_RED, C009_PresetColor.MENUICON_MARKER_RED);
					changePenColorMenu(p,penColorChange, img, "Blue", C009_PresetColor.COLOR_MARKER_BLUE, C009_PresetColor.MENUICON_MARKER_BLUE);
					changePenColorMenu(p,penColorChange, img, "Green", C009_PresetColor.COLOR_MARKER_GREEN, C009_PresetColor.MENUICON_MARKER_GREEN);
					changePenColorMenu(p,penColorChange, img, "Orange", C009_PresetColor.COLOR_MARKER_ORANGE, C009_PresetColor.MENUICON_MARKER_ORANGE);
					changePenColorMenu(p,penColorChange, img, "Gray", C009_PresetColor.COLOR_MARKER_GRAY, C009_PresetColor.MENUICON_MARKER_GRAY);
					// The eraser item has no icon and, through the helper, sets a transparent pen
					// with a bold stroke.
					changePenColorMenu_eraser(p,penColorChange, img, "消しゴム", null);
					this.add(penColorChange);
					
					JMenuItem mi0=new JMenuItem("手描きメモを消去");
					mi0.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev_) {
							// Wipes all freehand drawing on the image and repaints.
							img.clearFreeHandDraw();
							p.repaint();
						}
					});
					this.add(mi0);
					
					{
						JMenu filt=new JMenu("手描きメモを加工");
						this.add(filt);
						
						JMenuItem mi01=new JMenuItem("階調の反転");
						mi01.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev_) {
								img.reverseColor();
								p.repaint();
							}
						});
						filt.add(mi01);
						JMenuItem mi02=new JMenuItem("白黒化");
						mi02.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev_) {
								img.monoColor();
								p.repaint();
							}
						});
						filt.add(mi02);
						
		
						JMenuItem mi=new JMenuItem("半透明化（加工）");
						mi.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev_) {
								img.transparentColor();
								p.repaint();
							}
						});
						filt.add(mi);
						
						JMenuItem mi04=new JMenuItem("半透明化（基準色：白）");
						mi04.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev_) {
								// The two items below pass white and black as the reference colour
								// to transparentColor; the item above uses its no-argument form.
								img.transparentColor(255,255,255);
								p.repaint();
							}
						});
						filt.add(mi04);
						JMenuItem mi05=new JMenuItem("半透明化（基準色：黒）");
						mi05.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev_) {
								img.transparentColor(0,0,0);
								p.repaint();
							}
						});
						filt.add(mi05);

						JMenuItem mi06=new JMenuItem("ポスタリゼーション（テスト）");
						mi06.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev_) {
								// Builds an on-board control panel below the image: a slider plus
								// preview, ok and cancel buttons. Each widget is dropped onto img,
								// and all are collected in se. The controller k is held only by
								// the button closures.
								final X524______ColorReductorController k=new X524______ColorReductorController(img);//保持用
								final ArrayList se=new ArrayList();
						        	final X352_____GUI_Slider s=new X352_____GUI_Slider("colors","",img.x+160,img.y+20+img.h,300,30,null,10,200);
						        	p.addDrawer(s);
						        	img.objDroped(s);
						        	se.add(s);
						        
						        	// Preview leaves the widgets in place so the slider can be
						        	// moved and previewed again.
						        	final X354_____GUI_Button b8=new X354_____GUI_Button("preview","preview",new Z100_Extend_ButtonClick(){
										public void buttonClick(HashMap<String, String> vals,
												HashMap<String, Z001_Extend_RPNProcesser> refs) {
											k.preview(vals,refs);
										}
						        	},img.x+160,20+img.y+40+img.h,70,20,null);
						        	p.addDrawer(b8);
						        	img.objDroped(b8);
						        	se.add(b8);
						        
						        	final X354_____GUI_Button b9=new X354_____GUI_Button("ok","ok",new Z100_Extend_ButtonClick(){
										public void buttonClick(HashMap<String, String> vals,HashMap<String, Z001_Extend_RPNProcesser> refs) {
											k.ok(vals,refs);
											// ok and cancel both dispose of every widget collected
											// in se, so the control panel disappears once the user
											// decides.
											for(X000_Drawer o:((ArrayList<X000_Drawer>)se)){
												p.disposeObj(o);
											}
											p.repaint();
										}
						        	},img.x,img.y+40+img.h,70,20,null);
						        	p.addDrawer(b9);
						        	img.objDroped(b9);
						        	se.add(b9);
						        
						        	final X354_____GUI_Button b10=new X354_____GUI_Button("cancel","cancel",new Z100_Extend_ButtonClick(){
										public void buttonClick(HashMap<String, String> vals,HashMap<String, Z001_Extend_RPNProcesser> refs){
											k.cancel(vals,refs);
											for(X000_Drawer o:((ArrayList<X000_Drawer>)se)){
												p.disposeObj(o);
											}
						        			p.repaint();}
						        	},img.x+80,img.y+40+img.h,70,20,null);
						        	p.addDrawer(b10);
						        	img.objDroped(b10);
						        	se.add(b10);
						        	p.repaint();
							}
						});
						filt.add(mi06);
						
						JMenuItem mi06_memory=new JMenuItem("ポスタリゼーション（テスト２。MB）");
						mi06_memory.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev_) {
								// Same widget layout as the previous item. This controller takes
								// an extra 0 in its constructor and gets the panel in preview.
								final X525______MbImageReductorController k=new X525______MbImageReductorController(img,0);//保持用
								final ArrayList se=new ArrayList();
						        	final X352_____GUI_Slider s=new X352_____GUI_Slider("colors","",img.x+160,img.y+20+img.h,300,30,null,10,200);
						        	p.addDrawer(s);
						        	img.objDroped(s);
						        	se.add(s);
						        
						        	final X354_____GUI_Button b8=new X354_____GUI_Button("preview","preview",new Z100_Extend_ButtonClick(){
										public void buttonClick(HashMap<String, String> vals,
												HashMap<String, Z001_Extend_RPNProcesser> refs) {
											k.preview(p,vals,refs);
										}
						        	},img.x+160,20+img.y+40+img.h,70,20,null);
						        	p.addDrawer(b8);
						        	img.objDroped(b8);
						        	se.add(b8);
						        
						        	final X354_____GUI_Button b9=new X354_____GUI_Button("ok","ok",new Z100_Extend_ButtonClick(){
										public void buttonClick(HashMap<String, String> vals,HashMap<String, Z001_Extend_RPNProcesser> refs) {
											k.ok(vals,refs);
											for(X000_Drawer o:((ArrayList<X000_Drawer>)se)){
												p.disposeObj(o);
											}
											p.repaint();
										}
						        	},img.x,img.y+40+img.h,70,20,null);
						        	p.addDrawer(b9);
						        	img.objDroped(b9);
						        	se.add(b9);
						        
						        	final X354_____GUI_Button b10=new X354_____GUI_Button("cancel","cancel",new Z100_Extend_ButtonClick(){
										public void buttonClick(HashMap<String, String> vals,HashMap<String, Z001_Extend_RPNProcesser> refs){
											k.cancel(vals,refs);
											for(X000_Drawer o:((ArrayList<X000_Drawer>)se)){
												p.disposeObj(o);
											}
						        			p.repaint();}
						        	},img.x+80,img.y+40+img.h,70,20,null);
						        	p.addDrawer(b10);
						        	img.objDroped(b10);
						        	se.add(b10);
						        	p.repaint();
							}
						});
						filt.add(mi06_memory);
						
						
						JMenuItem mi07=new JMenuItem("透明度の変更");
						mi07.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev_) {
								// Same control pattern, but the slider is named "alpha" and drives
								// the transparency controller.
								final X523______TransparentizeController k=new X523______TransparentizeController(img);//保持用
								final ArrayList se=new ArrayList();
						        	final X352_____GUI_Slider s=new X352_____GUI_Slider("alpha","",img.x+160,img.y+20+img.h,300,30,null,10,200);
						        	p.addDrawer(s);
						        	img.objDroped(s);
						        	se.add(s);
						        
						        	final X354_____GUI_Button b8=new X354_____GUI_Button("preview","preview",new Z100_Extend_ButtonClick(){
										public void buttonClick(HashMap<String, String> vals,
												HashMap<String, Z001_Extend_RPNProcesser> refs) {
											k.preview(vals,refs);
										}
						        	},img.x+160,20+img.y+40+img.h,70,20,null);
						        	p.addDrawer(b8);
						        	img.objDroped(b8);
						        	se.add(b8);
						        
						        	final X354_____GUI_Button b9=new X354_____GUI_Button("ok","ok",new Z100_Extend_ButtonClick(){
										public void buttonClick(HashMap<String, String> vals,HashMap<String, Z001_Extend_RPNProcesser> refs) {
											k.ok(vals,refs);
											for(X000_Drawer o:((ArrayList<X000_Drawer>)se)){
												p.disposeObj(o);
											}
											p.repaint();
										}
						        	},img.x,img.y+40+img.h,70,20,null);
						        	p.addDrawer(b9);
						        	img.objDroped(b9);
						        	se.add(b9);
						        
						        	final X354_____GUI_Button b10=new X354_____GUI_Button("cancel","cancel",new Z100_Extend_ButtonClick(){
										public void buttonClick(HashMap<String, String> vals,HashMap<String, Z001_Extend_RPNProcesser> refs){
											k.cancel(vals,refs);
											for(X000_Drawer o:((ArrayList<X000_Drawer>)se)){
												p.disposeObj(o);
											}
						        			p.repaint();}
						        	},img.x+80,img.y+40+img.h,70,20,null);
						        	p.addDrawer(b10);
						        	img.objDroped(b10);
						        	se.add(b10);
						        	p.repaint();
							}
						});
						filt.add(mi07);
					}
				}
				this.addSeparator();
			}
		
			// The font section is for paper kinds other than images and embedded mounts.
			if(	(!(handleObj instanceof X501____Image))
			&&(   (!(handleObj instanceof X500___WallPaper))
		    || ( (((X500___WallPaper)handleObj).isEmbed==false) ))
			&& (handleObj instanceof X210__KindOfPaper)){
				X210__KindOfPaper tt=((X210__KindOfPaper)handleObj);
				if(fontMenuCache==null){
					fontMenuCache=new JMenu("フォントを指定（日本語）");
					fontMenuCache_eng=new JMenu("フォントを指定（日本語不可）");
					JMenu subMenu=null;
					JMenu subMenu_eng=null;
					String now="";
					String now_eng="";
					
		            // Asks the local graphics environment for every installed font family; the
		            // submenus are built from that list in the order it comes back.
		            GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		        	String[] font_names = gEnv.getAvailableFontFamilyNames();
		        	for(int i=0;i<font_names.length;i++){
		    			final String fontName=font_names[i];
		
		    			//日本語を表示できるかで振り分ける
		    			boolean  canDisplayV=new Font(fontName,Font.PLAIN,10).canDisplay('あ');
		    			JMenu nowMenuSub_=canDisplayV ? fontMenuCache : fontMenuCache_eng;
		    			String nameHead=""+fontName.charAt(0);
		    			//先頭の文字が変わったらサブメニューを作る
		    			if(canDisplayV){
		    				// A new submenu starts whenever the first character differs from that
		    				// of the previous font in the same group. For example, "Arial",
		    				// "Avenir", "Baskerville" give "A..." with two items and "B..." with
		    				// one, so the grouping depends on the order of the names.
		    				if(!nameHead.equals(now)){
		    					now=nameHead;
		    					subMenu=new JMenu(now+"...");
		    					nowMenuSub_.add(subMenu);
		    				}
		    			}else if(!nameHead.equals(now_eng)){
		    				now_eng=nameHead;
		    				subMenu_eng=new JMenu(now_eng+"...");
		    				nowMenuSub_.add(subMenu_eng);
		    			}
		    			
						JMenuItem mi=new JMenuItem(font_names[i]);
						mi.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev) {
								// The item stores the family name captured for it in fontName.
								tt.setFontFace(fontName);
								p.repaint();
							}
						});
						(canDisplayV ? subMenu : subMenu_eng).add(mi);
					}
				}
				this.add(fontMenuCache);
				
				this.add(fontMenuCache_eng);
				
				// Only on macOS, this item runs "open" on the system font viewer application. The
				// process streams are closed at once and a failure to start it is silently
				// ignored.
				if(C001_Util_Generic.isMac()){
					JMenuItem fb=new JMenuItem("Font Book でフォントを確認");
					fb.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							ProcessBuilder b=new ProcessBuilder("open","/Applications/Font Book.app");
									try {
									Process p=b.start();
									p.getErrorStream().close();
									p.getInputStream().close();
									p.getOutputStream().close();
								} catch (IOException e) {
								}
							}
					});
					this.add(fb);
				}
				
				JMenu subMenu2=new JMenu("フォントスタイルの指定");
				// The item index 0–3 is passed to setFontStyle; these indices match Font.PLAIN,
				// BOLD, ITALIC and BOLD|ITALIC in value.
				String[] fontstyle_label={"プレーン","太字","斜体","太字＆斜体"};
				for(int i=0;i<fontstyle_label.length;i++){
					final String label_=fontstyle_label[i];
					final int j=i;
					JMenuItem mi=new JMenuItem(label_+"");
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							tt.setFontStyle(j);
							p.repaint();
						}
					});
					subMenu2.add(mi);
				}
				this.add(subMenu2);
				
				JMenu subMenu3=new JMenu("フォントサイズの指定");
				// Font sizes in points offered as items; changing this array changes the submenu
				// directly.
				int[] fontsize_label={
					8,9,10,11,12,
					13,14,15,16,18,
					21,24,32,48,72,
					84,108,120
				};
				for(int i=0;i<fontsize_label.length;i++){
					final int fontsz=fontsize_label[i];
					JMenuItem mi=new JMenuItem(""+fontsz);
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							tt.setFontSize(fontsz);
							p.repaint();
						}
					});
					subMenu3.add(mi);
				}
				this.add(subMenu3);
				
				JMenu subMenu4=new JMenu("行間を変更");
				// Line-spacing values offered; each is passed as is to setFontSkip.
				int[] fontSkip1={
					0,1,2,3,4,5,6,
					9,12,18
				};
				for(int i=0;i<fontSkip1.length;i++){
					final int fontSkip=fontSkip1[i];
					JMenuItem mi=new JMenuItem(""+fontSkip);
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							tt.setFontSkip(fontSkip);
							p.repaint();
						}
					});
					subMenu4.add(mi);
				}
				this.add(subMenu4);
				
				
				JMenu subMenu5=new JMenu("文字の色を変更");
				// Text colour presets use the marker colours, plus a free colour chooser.
				addFontColorMenu(p,subMenu5, tt, "Black", DEFAULT_COLOR_BLACK, C009_PresetColor.MENUICON_MARKER_BLACK);
				addFontColorMenu(p,subMenu5, tt, "Red", C009_PresetColor.COLOR_MARKER_RED, C009_PresetColor.MENUICON_MARKER_RED);
				addFontColorMenu(p,subMenu5, tt, "Blue", C009_PresetColor.COLOR_MARKER_BLUE, C009_PresetColor.MENUICON_MARKER_BLUE);
				addFontColorMenu(p,subMenu5, tt, "Green", C009_PresetColor.COLOR_MARKER_GREEN, C009_PresetColor.MENUICON_MARKER_GREEN);
				addFontColorMenu(p,subMenu5, tt, "Orange", C009_PresetColor.COLOR_MARKER_ORANGE, C009_PresetColor.MENUICON_MARKER_ORANGE);
				addFontColorMenu(p,subMenu5, tt, "Gray", C009_PresetColor.COLOR_MARKER_GRAY, C009_PresetColor.MENUICON_MARKER_GRAY);
				subMenu5.addSeparator();
				JMenuItem freeColor5=new JMenuItem("その他の色");
				freeColor5.addActionListener(new W302__FontColorChooser(f,p,tt));
				subMenu5.add(freeColor5);
				
				this.add(subMenu5);
			}

			if((handleObj instanceof X210__KindOfPaper)){
				X210__KindOfPaper tt=((X210__KindOfPaper)handleObj);
				// Branch colours apply to mind-map nodes and to any paper whose parent is a
				// mind-map node.
				if( (tt instanceof X600____MindNode)
					||((tt.parent!=null)&&tt.parent instanceof X600____MindNode)){
					this.addSeparator();
					JMenu subMenu=new JMenu("枝の色を変更");
					// The first item passes null as the colour and has no icon, which clears the
					// branch colour.
					addEdgeColorMenu(p,subMenu, tt, "色情報を除去", null, null);
					addEdgeColorMenu(p,subMenu, tt, "Black", DEFAULT_COLOR_BLACK, C009_PresetColor.MENUICON_MARKER_BLACK);
					addEdgeColorMenu(p,subMenu, tt, "Red", C009_PresetColor.COLOR_MARKER_RED, C009_PresetColor.MENUICON_MARKER_RED);
					addEdgeColorMenu(p,subMenu, tt, "Blue", C009_PresetColor.COLOR_MARKER_BLUE, C009_PresetColor.MENUICON_MARKER_BLUE);
					addEdgeColorMenu(p,subMenu, tt, "Green", C009_PresetColor.COLOR_MARKER_GREEN, C009_PresetColor.MENUICON_MARKER_GREEN);
					addEdgeColorMenu(p,subMenu, tt, "Orange", C009_PresetColor.COLOR_MARKER_ORANGE, C009_PresetColor.MENUICON_MARKER_ORANGE);
					addEdgeColorMenu(p,subMenu, tt, "Gray", C009_PresetColor.COLOR_MARKER_GRAY, C009_PresetColor.MENUICON_MARKER_GRAY);
					subMenu.addSeparator();
					JMenuItem freeColor=new JMenuItem("その他の色");
					freeColor.addActionListener(new W303__EdgeColorChooser(f,p,tt));
					subMenu.add(freeColor);
					
					this.add(subMenu);
				}
			}
			
			if((handleObj instanceof X501____Image)){
				X501____Image t=(X501____Image)handleObj;
				// Display scaling is offered only for non-embedded images.
				if(!t.isEmbed){
					JMenu subMenu2=new JMenu("表示倍率を変更（倍率指定）");
					addImageResizeMenuScaleSpecified(p,subMenu2,t,"1/16",1,16);
					addImageResizeMenuScaleSpecified(p,subMenu2,t,"1/8",1,8);
					addImageResizeMenuScaleSpecified(p,subMenu2,t,"1/6",1,6);
					addImageResizeMenuScaleSpecified(p,subMenu2,t,"1/4",1,4);
					addImageResizeMenuScaleSpecified(p,subMenu2,t,"1/3",1,3);
					addImageResizeMenuScaleSpecified(p,subMenu2,t,"1/2",1,2);
					addImageResizeMenuScaleSpecified(p,subMenu2,t,"2/3",2,3);
					addImageResizeMenuScaleSpecified(p,subMenu2,t,"1/1（原寸）",1,1);
					this.add(subMenu2);
					
					
					JMenu subMenu3=new JMenu("表示倍率を変更（サイズ指定）");
					addImageResizeMenuSizeSpecified(p,subMenu3,t,"サムネイル（64x64）",64,64);
					addImageResizeMenuSizeSpecified(p,subMenu3,t,"小さく（120x120）",120,120);
					addImageResizeMenuSizeSpecified(p,subMenu3,t,"中（320x320）",320,320);
					// The size menu ends with the same 1/1 ratio item as the scale menu, so the
					// full size can be restored from either.
					addImageResizeMenuScaleSpecified(p,subMenu3,t,"1/1（原寸）",1,1);
					this.add(subMenu3);
				}
			}
		}
		// && binds tighter than ||, so this reads handleObj==null || (mount && embedded && no
		// parent). The board section appears on empty space and on embedded root mounts.
		if((handleObj==null)
			||    (handleObj instanceof X500___WallPaper)
		  &&  ((X500___WallPaper)handleObj).isEmbed
		  && (((X500___WallPaper)handleObj).parent == null)){
			/* 机だけの場合 */
			//ジャンプリスト
			TreeSet<X500___WallPaper> ts=p.getRootWallPapers();
			
			JMenu jumpToMenu=new JMenu("ジャンプ");
			boolean menuEmpty=true;
			int itemCount=0;
			// Jump targets are the panel's root mounts in the order of the returned TreeSet.
			// Mounts with empty text are skipped.
			for(final X500___WallPaper wallPaper:ts){
				if(wallPaper.getStr().length()==0)	continue;
				// The first added entry clears menuEmpty, so the separator before the reset item
				// appears only when there is at least one jump entry.
				if(itemCount++==0)		menuEmpty=false;
				JMenuItem jumpMenu=new JMenuItem(C001_Util_Generic.shorten(wallPaper.getStr(),60));
				jumpMenu.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// Scrolls so the mount sits 30 px in from the left and 42 px from the top
						// of the view.
						p.scrollTo((wallPaper.x-30),(wallPaper.y-30-12),null);
						p.repaint();
					}
				});
				jumpToMenu.add(jumpMenu);
				// itemCount counts the entries already added. The loop breaks once it exceeds 50, so the
				// jump menu lists at most 51 wallpapers.
				if(itemCount>50)	break;
			}
			if(!menuEmpty)	jumpToMenu.addSeparator();
			
			{
				JMenuItem jumpMenu=new JMenuItem("スクロールをリセット");
				jumpMenu.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.scrollReset();
						p.repaint();
					}
				});
				jumpToMenu.add(jumpMenu);
			}
			this.add(jumpToMenu);
			
			// Opens a separate search window for this frame.
			JMenuItem jumpToMenu_search=new JMenuItem("ふせんの検索");
			jumpToMenu_search.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					//ウィンドウを別に開く
					new W400_SearchFrame(f);
				}
			});
			this.add(jumpToMenu_search);
			
			// The check icons of the toggle items below show each state when the menu is built;
			// each action flips that state.
			JMenuItem tb=new JMenuItem("タイトルバー", f.isDisplayTitleBar() ? C009_PresetColor.MENUICON_CHECKED : C009_PresetColor.MENUICON_UNCHECK);
			tb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					f.setDisplayTitleBar(!f.isDisplayTitleBar());
				}
			});
			this.add(tb);
			
			JMenuItem toolHide=new JMenuItem("ガジェットの表示", p.isFunctionalObjVisible() ? C009_PresetColor.MENUICON_CHECKED : C009_PresetColor.MENUICON_UNCHECK);
			toolHide.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					p.setToolVisibleToggle();
					p.repaint();
				}
			});
			this.add(toolHide);
			
			JMenuItem gridHide=new JMenuItem("グリッド線の表示",p.isGridVisible() ? C009_PresetColor.MENUICON_CHECKED : C009_PresetColor.MENUICON_UNCHECK);
			gridHide.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					p.setGridVisible();
					p.repaint();
				}
			});
			this.add(gridHide);
			
			JMenuItem hgridHide=new JMenuItem("ハニカムグリッドの表示",p.isHoneycombGridVisible() ? C009_PresetColor.MENUICON_CHECKED : C009_PresetColor.MENUICON_UNCHECK);
			hgridHide.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					p.setHoneycombGridVisible();
					p.repaint();
				}
			});
			this.add(hgridHide);
			
			
			JMenuItem fs=new JMenuItem("フルスクリーン", f.isFullScreen() ? C009_PresetColor.MENUICON_CHECKED : C009_PresetColor.MENUICON_UNCHECK);
			fs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					f.setFullScreenToggle();
				}
			});
			this.add(fs);
			
			// The switch submenu is offered only while full-screen and when more than one frame is
			// open. Choosing a frame turns full-screen off here and on for that frame.
			if(f.isFullScreen()){
				LinkedHashSet fss=W000_FrameControl.getFrames();
				if(fss.size()>1){
					JMenu anotherFss=new JMenu("フルスクリーン対象を切り替え");
					for(final W200_Frame anF:(LinkedHashSet<W200_Frame>)fss){
						JMenuItem frameChange=new JMenuItem(C001_Util_Generic.shorten(anF.getPanel().getShortName(),60));
						frameChange.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev) {
								f.setFullScreenToggle();
								anF.setFullScreenToggle();
							}
						});
						if(anF==f){
							// The current frame is listed but disabled, so it cannot switch to
							// itself.
							frameChange.setEnabled(false);
						}
						anotherFss.add(frameChange);
					}
					this.add(anotherFss);
				}
			}
			JMenu zoomMen=new JMenu("ズームアウト");

			{
				JMenuItem zoom=new JMenuItem("ズームアウトする");
				zoom.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// Shows the wait cursor during createZoomOut_outer and restores the
						// default cursor after the repaint.
						f.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						
						f.getPanel().createZoomOut_outer();
						f.getPanel().repaint();
						
						f.setCursor(Cursor.getDefaultCursor());
					}
				});
				zoomMen.add(zoom);
			}
			
			{
				JMenuItem zoom=new JMenuItem("ズームインする");
				zoom.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.getPanel().createZoomOut_inner();
						f.getPanel().repaint();
					}
				});
				// Zooming in and leaving zoom-out are enabled only while the panel's isLupeMode is
				// set.
				zoom.setEnabled(f.getPanel().isLupeMode);
				zoomMen.add(zoom);
			}
			
			{
				JMenuItem zoomOut=new JMenuItem("ズームアウトを解除");
				zoomOut.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.getPanel().removeZoomOut();
						f.getPanel().repaint();
					}
				});
				zoomOut.setEnabled(f.getPanel().isLupeMode);
				zoomMen.add(zoomOut);
			}
			
			this.add(zoomMen);
			
			this.addSeparator();

			JMenu arrowPos=new JMenu("線を引く時の矢印");
			{
				JMenuItem ar_hide=new JMenuItem("なし");
				ar_hide.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// Each arrow item passes its own code to setArrowTipStyle. The codes are
						// not consecutive (0, 1, 2, 3, 9, 10, 7), so a new item needs the value
						// the panel expects.
						p.setArrowTipStyle(0);
					}
				});
				arrowPos.add(ar_hide);
			}
			{
				JMenuItem ar_start=new JMenuItem("始端");
				ar_start.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.setArrowTipStyle(1);
					}
				});
				arrowPos.add(ar_start);
			}
			{
				JMenuItem ar_start=new JMenuItem("終端");
				ar_start.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.setArrowTipStyle(2);
					}
				});
				arrowPos.add(ar_start);
			}
			{
				JMenuItem ar_start=new JMenuItem("両端");
				ar_start.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.setArrowTipStyle(3);
					}
				});
				arrowPos.add(ar_start);
			}
			{
				JMenuItem ar_start=new JMenuItem("白抜き三角（始端のみ）");
				ar_start.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.setArrowTipStyle(9);
					}
				});
				arrowPos.add(ar_start);
			}
			{
				JMenuItem ar_start=new JMenuItem("白抜き三角（終端のみ）");
				ar_start.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.setArrowTipStyle(10);
					}
				});
				arrowPos.add(ar_start);
			}
			{
				JMenuItem ar_start=new JMenuItem("反矢印（両端）");
				ar_start.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.setArrowTipStyle(7);
					}
				});
				arrowPos.add(ar_start);
			}
			this.add(arrowPos);
			
			JMenu arrowStyle=new JMenu("線を引く時のスタイル");
			{
				JMenuItem ar_hide=new JMenuItem("直線");
				ar_hide.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.setArrowPrefer(0);
					}
				});
				arrowStyle.add(ar_hide);
			}
			{
				JMenuItem ar_hide=new JMenuItem("カギ線");
				ar_hide.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// Each line style sets the style code and a matching curve rounding (0,
						// 21, 51 or 101). Only "直線" leaves the rounding unchanged.
						p.setArrowPrefer(1);
						p.setArrowCurveRound(0);
					}
				});
				arrowStyle.add(ar_hide);
			}
			{
				JMenuItem ar_hide=new JMenuItem("曲線（小）");
				ar_hide.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.setArrowPrefer(2);
						p.setArrowCurveRound(21);
					}
				});
				arrowStyle.add(ar_hide);
			}
			{
				JMenuItem ar_hide=new JMenuItem("曲線（中）");
				ar_hide.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.setArrowPrefer(3);
						p.setArrowCurveRound(51);
					}
				});
				arrowStyle.add(ar_hide);
			}
			{
				JMenuItem ar_hide=new JMenuItem("曲線（大）");
				ar_hide.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.setArrowPrefer(4);
						p.setArrowCurveRound(101);
					}
				});
				arrowStyle.add(ar_hide);
			}
			this.add(arrowStyle);


			JMenu line_mode=new JMenu("線を引く時の実線・破線");
			{
				JMenuItem ar_hide=new JMenuItem("実線");
				ar_hide.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// line_mode is a plain panel field: 0 solid, 1 and 2 the two dash
						// patterns, 3 dotted, as the labels show.
						p.line_mode=0;
					}
				});
				line_mode.add(ar_hide);
			}
			{
				JMenuItem ar_hide=new JMenuItem("破線1");
				ar_hide.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.line_mode=1;
					}
				});
				line_mode.add(ar_hide);
			}
			{
				JMenuItem ar_hide=new JMenuItem("破線2");
				ar_hide.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.line_mode=2;
					}
				});
				line_mode.add(ar_hide);
			}
			{
				JMenuItem ar_hide=new JMenuItem("点線");
				ar_hide.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						p.line_mode=3;
					}
				});
				line_mode.add(ar_hide);
			}
			this.add(line_mode);
			
			JMenu lineColor=new JMenu("線を引く時の色を変更");
			// Line colour presets change only the colour for lines drawn later; the last item
			// opens a free colour chooser.
			addLineColorMenu(p,lineColor, "Black", DEFAULT_COLOR_BLACK, C009_PresetColor.MENUICON_MARKER_BLACK);
			addLineColorMenu(p,lineColor, "Red", C009_PresetColor.COLOR_MARKER_RED, C009_PresetColor.MENUICON_MARKER_RED);
			addLineColorMenu(p,lineColor, "Blue", C009_PresetColor.COLOR_MARKER_BLUE, C009_PresetColor.MENUICON_MARKER_BLUE);
			addLineColorMenu(p,lineColor, "Green", C009_PresetColor.COLOR_MARKER_GREEN, C009_PresetColor.MENUICON_MARKER_GREEN);
			addLineColorMenu(p,lineColor, "Orange", C009_PresetColor.COLOR_MARKER_ORANGE, C009_PresetColor.MENUICON_MARKER_ORANGE);
			addLineColorMenu(p,lineColor, "Gray", C009_PresetColor.COLOR_MARKER_GRAY, C009_PresetColor.MENUICON_MARKER_GRAY);
			lineColor.addSeparator();
			JMenuItem freeColor=new JMenuItem("その他の色");
			freeColor.addActionListener(new W304__LineColorChooser(f,p));
			lineColor.add(freeColor);
			
			this.add(lineColor);

			this.addSeparator();
			
			{
				JMenuItem mi=new JMenuItem("ペースト");
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// Clicking when the copy stack is empty does nothing.
						if(f.copyStack.isEmpty())	{
							return;
						}
						HashMap hshm=new HashMap();
						// paste builds the copies at the click position and fills hshm, which
						// addToPanel then uses to put them on this panel.
						X210__KindOfPaper newFirst=f.copyStack.paste(hshm,src_x,src_y);
						W901_CopyStack.getInstance().addToPanel(hshm,p,newFirst);
						// A pasted mount is never left embedded, even when the copied one was.
						if((newFirst instanceof X500___WallPaper)
								&&(((X500___WallPaper)newFirst).isEmbed)){
							((X500___WallPaper)newFirst).isEmbed=false;
						}
						// In cut mode the originals are removed, and the panel they came from is
						// returned. It is repainted too when it differs from this one.
						W100_Panel another_surface=W901_CopyStack.getInstance().ifCutModeRemoveOrginal();
						// Raises the gadgets again so the new objects do not cover them.
						p.raiseFuctionalObjs();
						p.repaint();
						if(another_surface!=null
								&& another_surface!=p)	another_surface.repaint();
					}
				});
				this.add(mi);
				
				
				// Shown only when the copy stack holds a memo tag. Its text is split into lines
				// and each line becomes a copy of the tag, all gathered on a new mount at the
				// click point.
				if(f.copyStack.isMemoTag()){
					JMenuItem multiPasteLineMi=new JMenuItem("行単位に分解してペースト");
					multiPasteLineMi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							if(f.copyStack.isEmpty())	{
								return;
							}
							String str=W901_CopyStack.getInstance().getStr();
							int read_y=0;
							boolean first=true;
							String[] ts=str.split("\n");
							int y_text_margin=10;
							int y_default=35;
							int y_mangin=5;
							X500___WallPaper setWp=new X500___WallPaper("",src_x,src_y);
							for(String t:ts){
								HashMap hshm=new HashMap();
								X210__KindOfPaper newFirst=f.copyStack.paste(hshm,src_x+20,src_y+read_y*(y_default+y_mangin)+20+y_text_margin);
								if(first){
									first=false;
									if(newFirst.fcache!=null){
										// On the first copy with a font cache, the step grows with
										// the font size: a size of 16 gives y_default = 16 - 12 +
										// 35 = 39.
										y_default=newFirst.fontsz-12+y_default;
									}
									setWp.w=newFirst.w+40;
									// The mount height fits all lines. For 3 lines at the default
									// step it is 35*3 + 5*3 + 40 + 10 = 170.
									setWp.h=y_default*ts.length+y_mangin*ts.length+40+y_text_margin;
									p.addDrawer(setWp);
								}
								// Each copy gets one line of text and the fixed height y_default,
								// then is dropped onto the new mount.
								newFirst.setStr(t);
								newFirst.h=y_default;
								W901_CopyStack.getInstance().addToPanel(hshm,p,newFirst);
								setWp.objDroped(newFirst);
								read_y++;
							}
							W100_Panel another_surface=W901_CopyStack.getInstance().ifCutModeRemoveOrginal();
							p.repaint();
							if(another_surface!=null
									&& another_surface!=p)	another_surface.repaint();
						}
					});
					this.add(multiPasteLineMi);
				}
				
				//テキストとしてメモにペーストするメニュー
				if(!f.copyStack.isEmpty()){
					JMenuItem paste_memo_mi=new JMenuItem("テキストでふせんに書き出してペースト");
					paste_memo_mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							if(!f.copyStack.isEmpty()){
								String newMemoString=null;
								X210__KindOfPaper firstObj=f.copyStack.peek();
								
								try {
									W170_ExportFormatter expTxt=new W172___TextExportFormatter();
									W125__Export_FormattedText.textExport(f.copyStack.peek_orgPanel(),expTxt, firstObj);
									newMemoString=expTxt.getString();
								} catch (IOException ex) {
								}
								// An IOException during export leaves newMemoString null, and this
								// fixed message is pasted instead.
								if(newMemoString==null){
									newMemoString="An error occered while exporting text.";
								}
								
								X300___MemoTag newMemo=new X300___MemoTag(newMemoString,src_x,src_y,C009_PresetColor.COLOR_YELLOW);
								newMemo.w=600;
								// The height grows with the line count: a 4-line result is 4*15 +
								// 60 = 120 px high.
								newMemo.h=newMemo.getStrLines()*15+60;
								p.addDrawer(newMemo);
								
								W100_Panel another_surface=W901_CopyStack.getInstance().ifCutModeRemoveOrginal();
								p.repaint();
								if(another_surface!=null
										&& another_surface!=p)	another_surface.repaint();
							}
						}
					});
					this.add(paste_memo_mi);
				}
			}
			{
				JMenuItem mi=new JMenuItem("ペースト(クリップボードの画像）");
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// A missing clipboard image is reported in a dialog. The return inside try
						// still runs the finally that restores full-screen.
						BufferedImage bimg=C003_Util_Image.getImageFromClipboard();
						if(bimg==null){
							f.cancelFullScreen();
							try{
								JOptionPane.showMessageDialog(f, "クリップボードは空です。\n", "Error", JOptionPane.INFORMATION_MESSAGE);
								return;
							}finally{
								f.revertFullScreen();
							}
						}
						Object o=null;
		    			File tmp=null;
	    				try {
							// The clipboard image is written to a cache file that backs the new
							// image object. If writing fails, the user is told and nothing is
							// added.
							tmp=C001_Util_Generic.imageToFile(bimg);
						} catch (IOException e) {
							f.cancelFullScreen();
							JOptionPane.showMessageDialog(f, "画像キャッシュファイルの作成に失敗しました。\n"+e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		        			f.revertFullScreen();
							return;
						}
			    		X501____Image nextProcess=new X501____Image(bimg,tmp,"",src_x,src_y);
			    		p.addDrawer(nextProcess);
			    		p.repaint();
					}
				});
				this.add(mi);
			}
			

			this.addSeparator();
			
			{
				JMenu sub_custom=new JMenu("カスタマイズ");
				{
					JMenuItem m2=new JMenuItem("カスタマイズ用ふせんファイルを表示");
					m2.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
				    		// Shows the customisation board frame if it is already open, otherwise
				    		// opens it from its path.
				    		W200_Frame f_=W000_FrameControl.getOpenedFrame(C003_Util_Image.generateCustomPath().getAbsolutePath());
				    		if(f_ != null){
				    			f_.setVisible(true);
				    		}else{
				    			W000_FrameControl.createFrame(C003_Util_Image.generateCustomPath().getAbsolutePath(),true);
				    		}
						}
					});
					sub_custom.add(m2);
				}
				
				{
					// Hides the customisation frame only when it is open; otherwise nothing
					// happens apart from the console line.
					JMenuItem m2=new JMenuItem("カスタマイズ用ふせんファイルを非表示");
					m2.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
				    		W200_Frame f_=W000_FrameControl.getOpenedFrame(C003_Util_Image.generateCustomPath().getAbsolutePath());
				    		System.out.println("custom ... "+((f_!=null)?"not null":"null"));
				    		if(f_ != null){
				    			f_.setVisible(false);
				    		}
						}
					});
					sub_custom.add(m2);
				}
				this.add(sub_custom);
			}
			//台紙カスタムメニュー作成
			{
				// One item per root mount titled "カスタム" in the customisation board. Its child
				// mounts "名前", "機能" and "見た目" give the label, the object to copy and the look; the
				// first child of each is used.
				JMenu cs_elements_wp=new JMenu("カスタムガジェットの配置（作成中）");
					

				W200_Frame f_=W000_FrameControl.getCustom();
				if(f_!=null){
					TreeSet<X500___WallPaper> customs=f_.getPanel().getRootWallPapers();
					
					for(X500___WallPaper wp:customs){
						final X210__KindOfPaper clip;
						final String custom_name;
						final BufferedImage final_img;
						X210__KindOfPaper clip_=null;
						String custom_name_=null;
						BufferedImage img=null;
						if(wp.getStr().equals("カスタム")){
							for(Iterator<X210__KindOfPaper> itr=wp.getChildItr();itr.hasNext();){
								X210__KindOfPaper fu=itr.next();
								//名前
								if((fu.getStr().equals("名前"))&&(fu instanceof X500___WallPaper)){
									for(Iterator<X210__KindOfPaper> itr_name=((X500___WallPaper)fu).getChildItr();itr_name.hasNext();){
										X210__KindOfPaper custom_name_obj=itr_name.next();
										custom_name_=custom_name_obj.getStr();
										break;
									}
								}
								if((fu.getStr().equals("機能"))&&(fu instanceof X500___WallPaper)){
									for(Iterator<X210__KindOfPaper> itr_clip=((X500___WallPaper)fu).getChildItr();itr_clip.hasNext();){
										X210__KindOfPaper clip_obj=itr_clip.next();
										clip_=clip_obj;
										break;
									}
								}
								if((fu.getStr().equals("見た目"))&&(fu instanceof X500___WallPaper)){
									for(Iterator<X210__KindOfPaper> itr_name=((X500___WallPaper)fu).getChildItr();itr_name.hasNext();){
										X210__KindOfPaper display_e=itr_name.next();
										// The look is the first child of "見た目" drawn into an image
										// by the customisation panel. It stays null when there is
										// no "見た目" mount.
										img=f_.getPanel().drawerToBufferedImage(display_e);
										break;
									}
								}
							}
						}
						// Entries need a name and a function object; a missing look is allowed and
						// final_img is then null.
						if( (custom_name_==null)||(clip_==null) ){
							continue;
						}
						clip=clip_;
						custom_name=custom_name_;
						final_img=img;
						JMenuItem wpmenu=new JMenuItem(custom_name);
						wpmenu.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ev) {
								{
									// Clicking places a generator gadget at the click point. It
									// carries a copy stack built from the customisation panel and
									// the function object. Because it is also added to
									// functionalObjs, it is handled as a gadget.
									W901_CopyStack copyStack_for_custom=W901_CopyStack.getInstanceForCustom(f_.getPanel(),clip);
									X828___CustomGenerator cs=new X828___CustomGenerator(custom_name,final_img,src_x,src_y,p,copyStack_for_custom);
									p.addDrawer(cs);
									p.functionalObjs.add(cs);
									p.repaint();
								}
							}
						});
						cs_elements_wp.add(wpmenu);
					}
				}
				this.add(cs_elements_wp);
			}
			

			this.addSeparator();
			{
			    JMenuItem mi=new JMenuItem("ファイルから画像を読み込み");
			    mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.cancelFullScreen();
						try{
							int returnVal = filechooser.showOpenDialog(f);
				        	if(returnVal != JFileChooser.APPROVE_OPTION)	return;
				        	File _f = filechooser.getSelectedFile();
				        	try{
				        		// A chosen file that cannot be read as an image throws, and the
				        		// error is shown in a dialog instead of adding an object.
				        		if(_f == null)				return;
				        		X501____Image nextProcess=new X501____Image(_f,"",src_x,src_y);
				        		p.addDrawer(nextProcess);
						        p.repaint();
				        	}catch(Exception ex){
								JOptionPane.showMessageDialog(f, "画像ファイルが読み込めません。\n"+ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				        	}
						}finally{
							f.revertFullScreen();
						}
					}
			    });
			    this.add(mi);
			}
			
			{
			    JMenuItem mi2=new JMenuItem("フォルダの画像をすべて読み込み");
			    mi2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.cancelFullScreen();
						try{
							int returnVal = filechooser_dir.showOpenDialog(f);
				        	if(returnVal != JFileChooser.APPROVE_OPTION)	return;
				        	File _f = filechooser_dir.getSelectedFile();
				        	if(_f == null)				return;
				        	{
				        		// Loads every entry of the chosen folder on the event thread,
				        		// stacking the images down from the click point with 8 px between
				        		// them. Entries that fail are logged and skipped.
				        		File[] list=_f.listFiles();
				        		int next_y=src_y;
				        		int next_x=src_x;
				        		for(int i=0;i<list.length;i++){
				        			File f2=list[i];
				        			try{
				        				C004_Util_Debug.print("read "+f2.getName()+" ...");
						        		X501____Image ni=new X501____Image(f2,"",next_x,next_y);
						        		C004_Util_Debug.println("obj is "+ni);
					        			p.addDrawer(ni);
					        			next_y+=ni.h+8;
					        			
					        			// The image cache is cleared once the image has been added
					        			// and its height read for the next position.
					        			ni.clearImageCache();
						        		
						        		C004_Util_Debug.println("done.");
				        			}catch(Exception ex){
				        				C004_Util_Debug.println("fail.");
				        				ex.printStackTrace();
				        			}
				        		}
				        		p.repaint();
				        	}
						}finally{
							f.revertFullScreen();
						}
					}
			    });
			    this.add(mi2);
			}
			
			{
			    JMenuItem mi3=new JMenuItem("フォルダの画像をすべて読み込み（サブフォルダも含む）");
			    mi3.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.cancelFullScreen();
						try{
							int returnVal = filechooser_dir.showOpenDialog(f);
				        	if(returnVal != JFileChooser.APPROVE_OPTION)	return;
				        	File _f = filechooser_dir.getSelectedFile();
				        	if(_f == null)				return;
				        	// The recursive import runs on its own thread and waits one second
				        	// before it starts.
				        	new Thread(new Runnable() {
				        		int n=0;
								public void run() {
									try{
										Thread.sleep(1000);
									}catch(Exception ex){
									}
					        		putImageFiles(_f,"");
								}
								// x and y are fields of this Runnable shared by all recursion
								// levels. x is restored after each subfolder, but y only grows, so
								// folders and images stack downward.
								int x=src_x;
								int y=src_y;
								//フォルダごとに台紙を作り、サブフォルダは字下げして再帰的に並べる
					        	public void putImageFiles(File _f,String pref){
					        		File[] list=_f.listFiles();
					        		
					        		// Each folder gets a 600 x 17 header mount titled with its
					        		// name, prefixed by one "-" per level of depth. Its contents
					        		// start 20 px below.
					        		X500___WallPaper newWallPaper=new X500___WallPaper(pref+_f.getName(),x,y);
									newWallPaper.w=600;
									newWallPaper.h=17;
					        		p.addDrawer(newWallPaper);
					        		y+=20;
					        		for(int i=0;i<list.length;i++){
					        			File f2=list[i];
					        			if(f2.isDirectory()){
					        				// Subfolders are indented 20 px and processed in full
					        				// before the next entry of the current folder.
					        				x+=20;
					        				putImageFiles(f2,pref+"-");
					        				x-=20;
					        			}
					        			try{
					        				C004_Util_Debug.print("read "+f2.getName()+" ...");
							        		X501____Image ni=new X501____Image(f2,"",x,y);

						        			p.addDrawer(ni);

						        			ni.clearImageCache();
						        			
						        			// Each loaded image gets a gray caption tag with the
						        			// file name, 10 px to the right of the image.
						        			X300___MemoTag title_for_image=new X300___MemoTag(f2.getName(),x+ni.w+10,y,C009_PresetColor.COLOR_GRAY);
						        			title_for_image.w=400;
						        			title_for_image.h=20;
						        			p.addDrawer(title_for_image);
						        			
						        			y+=ni.h+8;
						        			n++;
						        			
											System.out.println("done.X");
						        		}catch(Exception ex){
										System.out.println("fail.X");
					        				ex.printStackTrace();
					        			}
					        		}
					        	}
				        	}).start();
				        	C004_Util_Debug.println("call end");
						}finally{
							f.revertFullScreen();
						}
					}
			    });
			    this.add(mi3);
			}

			{
			    JMenuItem mi3=new JMenuItem("フォルダの画像をすべて読み込み（サムネイル）");
			    mi3.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.cancelFullScreen();
						int i=0;
						int returnVal;
						try{
							// The dialog runs on the event thread and full-screen is restored
							// right after it. Loading happens later on a worker thread.
							returnVal = filechooser_dir.showOpenDialog(f);
						}catch(Exception ex){
							return;
						}finally{
							f.revertFullScreen();
						}
			        	if(returnVal != JFileChooser.APPROVE_OPTION)	return;
			        	final File _f = filechooser_dir.getSelectedFile();
			        	if(_f == null)				return;
			        	new Thread(new Runnable() {
			        		// The folder is listed when the Runnable is created, that is, still on
			        		// the event thread before the worker starts.
			        		File[] list=_f.listFiles();
			        		int next_y=src_y;
			        		int next_x=src_x;
			        		int next_x_next=0;
							public void run() {
				        		for(int i=0;i<list.length;i++){
				        			File f2=list[i];
				        			try{
				        				C004_Util_Debug.print("read "+f2.getName()+" ...");
						        		X501____Image ni=new X501____Image(f2,"",next_x+next_x_next,next_y);
						        		
						        		C004_Util_Debug.println("obj is "+ni);
					        			p.addDrawer(ni);
					        			// Every image is shown at 124 x 124 in a 128 px grid,
					        			// leaving a 4 px gap.
					        			ni.setScale_sizeSpecified(124,124);

					        			next_x_next+=128;
					        			// Wraps after 8 images: the eighth pushes next_x_next to
					        			// 1024, so the ninth starts a new row 128 px lower.
					        			if(next_x_next>=1024){
					        				next_x_next=0;
					        				next_y+=128;
					        			}
					        			
					        			ni.clearImageCache();
						        		
						        		C004_Util_Debug.println("done.");
				        			}catch(Exception ex){
				        				C004_Util_Debug.println("fail.");
				        				ex.printStackTrace();
				        			}
				        		}
				        		p.repaint();
							}
			        	}).start();
			        	
					}
			    });
			    this.add(mi3);
			}
			
			this.addSeparator();
			
			{
				JMenuItem save_=new JMenuItem("上書き保存");
				save_.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.cancelFullScreen();
						try{
							//ファイル保存させる
				        	String s=null;
				        	// csvSave returns null on success and an error message otherwise; the
				        	// message is shown to the user.
				        	if((s=p.csvSave(f))!=null){
								JOptionPane.showMessageDialog(f, "上書き保存に失敗しました。\n"+s, "Error", JOptionPane.ERROR_MESSAGE);
								return;
				        	}else{
								JOptionPane.showMessageDialog(f, "上書き保存しました。");
				        	}
						}finally{
							f.revertFullScreen();
						}
						
					}
				});
				this.add(save_);
			}
			

			this.addSeparator();
			{
				JMenuItem save_=new JMenuItem("保存して閉じる");
				save_.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.cancelFullScreen();
						try{
							//ファイル保存させる
				        	String s=null;
				        	// A failed save stops the close, so the frame stays open with its
				        	// unsaved content.
				        	if((s=p.csvSave(f))!=null){
								JOptionPane.showMessageDialog(f, "保存に失敗しました。終了を中断します。\n"+s, "Error", JOptionPane.ERROR_MESSAGE);
								return;
				        	}
				        	f.cancelFullScreen();
				        	f.dispose();
				        	W000_FrameControl.closeNotify(f);
						}finally{
							f.revertFullScreen();
						}
					}
				});
				this.add(save_);
			}{
				JMenuItem save_=new JMenuItem("保存せずに閉じる");
				save_.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.cancelFullScreen();
						f.dispose();
						W000_FrameControl.closeNotify(f);
					}
				});
				this.add(save_);
			}


			{
				JMenuItem save_=new JMenuItem("保存せずに終了");
				save_.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// Exits at once with status 1 without saving any frame.
						System.exit(1);
					}
				});
				this.add(save_);
			}
			
			{
				JMenuItem save_=new JMenuItem("すべて保存して終了");
				save_.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						f.cancelFullScreen();
						// Saves every open frame in turn. The first failure shows a dialog and
						// returns before System.exit, so the application keeps running; frames
						// saved before the failure stay saved.
						for(W200_Frame ff:W000_FrameControl.getOpenedFrames()){
							//ファイル保存させる
							String s=null;
				        	// Every open frame saves its own panel. The first failure stops the
				        	// exit.
				        	if((s=ff.getPanel().csvSave(ff))!=null){
				        		JOptionPane.showMessageDialog(ff, "保存に失敗しました。終了を中断します。\n"+s, "Error", JOptionPane.ERROR_MESSAGE);
								return;
				        	}
						}
						System.exit(0);
					}
				});
				this.add(save_);
			}
			

			
			this.addSeparator();
			
			{
				JMenuItem mi=new JMenuItem("このソフトについて");
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JOptionPane.showMessageDialog(p, "think leaf (ふせん) 1.0.1\ncopyright Sample Works 2017-");
					}
				});
				this.add(mi);
			}
			// Returning here ends the constructor after the board section.
			return;
		}
		
	}
	
}
