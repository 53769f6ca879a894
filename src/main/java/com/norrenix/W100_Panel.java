/*
 * Keeps a scrollable, zoomable board of paper-like objects (notes, wallpapers, images, GUI
 * widgets, tool gadgets) and the relation lines between them, and paints and hit-tests that board.
 * The file constructor reads a sectioned CSV text file: it builds objects keyed by row number,
 * links children to parents in ascending row order, reads font, edge-color, relation and
 * spreadsheet-cell sections, and then adds the tool gadgets in a fixed column. Three drawer lists
 * share drawersLock: objs gives the paint order, objs_rev gives the same objects top-first for hit
 * testing, and objs_master holds droppable and loaded objects, so raise, lower and dispose must
 * update all three. Objects keep board coordinates and are painted with xoffset/yoffset added.
 * Scrolling moves the gadgets the opposite way so they stay put on screen, and zoom mode scales
 * the painting and records its own offset changes so that leaving zoom can undo them.
 */
package com.norrenix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * There are three constructors: one loads a board file, one builds an empty board, and the
 * protected no-argument one leaves every drawer list and the relation set null.
 */
public class W100_Panel extends JPanel implements ActionListener {
	private W200_Frame frame = null;
	/**
	 * Packs three arrow settings into one int: the tip style in bits 0–15, the curve style in bits
	 * 16–19 and a curve roundness in bits 20–29; each setter below replaces only its own bit field
	 * and keeps the others.
	 */
	public int arrow_create_mode=0000000;
	public int arrow_create_preference = 0;
	public Color line_color = Color.GRAY;
	public int line_mode = 0;
	private static final long serialVersionUID = 4097L;
	
	/**
	 * Paint order, bottom first: paintComponent_internal walks it forward, so the last element is
	 * drawn on top of all others.
	 */
	private LinkedList<X000_Drawer> objs;
	/**
	 * Same objects as objs in reverse order, so getObj and fusenSearch meet the topmost object
	 * first; every add, raise, lower and removal changes both lists together.
	 */
	private LinkedList<X000_Drawer> objs_rev;
	/**
	 * Holds the droppable objects and every object loaded from the file, in the same bottom-to-top
	 * order; getRootWallPapers and the post-load calculation read it.
	 */
	protected LinkedList<X000_Drawer> objs_master;
	
	/**
	 * The tool gadgets, kept apart so scroll, resizeAction and removeZoomOut can shift them and
	 * getFunctionalObj can hit-test only them.
	 */
	LinkedList<X800__Gadget> functionalObjs;	
	/**
	 * Relation lines painted over all objects; addRel keeps at most one relation per unordered
	 * pair of papers.
	 */
	protected HashSet<X880_Relation> rels ;
	protected int windowWidth, windowHeight;
	/**
	 * The honeycomb flag below only counts while this flag is also on; see isHoneycombGridVisible.
	 */
	private boolean isGridVisible;
	private boolean isHoneycombGridVisible;
	/**
	 * Example: with mode 0x00230005, setArrowTipStyle(7) clears the low 16 bits and gives
	 * 0x00230007, leaving curve style and roundness untouched.
	 */
	void setArrowTipStyle( int style){ arrow_create_mode = (arrow_create_mode & ~0xFFFF) | (style & 0xFFFF);}
	void setArrowCurveStyle(int style){
		arrow_create_mode = (arrow_create_mode & ~0xF0000) | (style & 0xF0000);
	}	
	
	/**
	 * Does the same merge as setArrowCurveStyle but returns the result, so a caller can apply a
	 * curve style to any mode value instead of the panel's own.
	 */
	static int calcArrowCurveStyle(int orig, int add){
		return ((orig & ~0xF0000) | (add & 0xF0000));
	}
	
	void setArrowCurveRound( int curve){
		// Roundness is shifted to bit 20 and masked to 10 bits, so it holds 0–1023;
		// setArrowCurveRound(5) stores 0x00500000, while 1024 lands on bit 30, is masked away and
		// stores 0.
		arrow_create_mode = (arrow_create_mode & ~0x3FF00000) | ((curve << 20) & 0x3FF00000);
		}
	void setArrowPrefer(int pref){
		arrow_create_preference = pref;
	
	}
	void setFrame(W200_Frame frame){this.frame = frame;}
	private String csvFileName, aPath;
	private String shortName;
	void setCsvFileName(String fname){
		
		// The canonical path is preferred; if resolving it throws IOException, the absolute path
		// set just above is kept.
		this.csvFileName = fname; 
		this.shortName = new File(fname).getName();
		this.aPath = new File(fname).getAbsolutePath();
		try {
			this.aPath = new File(fname).getCanonicalFile().toString();
		} catch (IOException e) {
		}
	 }
	String getCsvFileName(){return this.csvFileName; }
	String getAbsolutePath(){return this.aPath; }
	String getShortName(){ return this.shortName; }
	public int getWindowWidth(){return this.windowWidth;}
	public int getWindowHeight(){return this.windowHeight;}
	
	boolean isGridVisible() {return this.isGridVisible;}
	
	/**
	 * Despite its name, this flips the square-grid flag on each call.
	 */
	void setGridVisible() {this.isGridVisible = !this.isGridVisible;}
	boolean isHoneycombGridVisible() {return this.isGridVisible && this.isHoneycombGridVisible;}
	
	/**
	 * Switches both flags together: from plain grid or no grid it turns honeycomb on, and from
	 * honeycomb it turns every grid off, so leaving honeycomb also hides the square grid.
	 */
	void setHoneycombGridVisible() {
		if(!this.isHoneycombGridVisible()) {
		this.isGridVisible = true;
		this.isHoneycombGridVisible = true;
	}else {
		this.isGridVisible = false;
		this.isHoneycombGridVisible = false;
	}
		
	}
	private boolean isFunctionalObjVisible = true;
	
	boolean isFunctionalObjVisible(){return isFunctionalObjVisible;}
	void setToolVisibleToggle(){ isFunctionalObjVisible = !isFunctionalObjVisible; }

	/**
	 * One-shot flag: set by setTmpLine and cleared by the next drawTmpLine, so a temporary line
	 * lasts a single paint.
	 */
	boolean tmplinePaint = false;
	private int tmpx0,tmpy0,tmpx1,tmpy1;
	
	public void setTmpLine(int x0, int y0,int x1, int y1){
		tmplinePaint = true;
		this.tmpx0 = x0;
		this.tmpy0= y0;
		this.tmpx1= x1;
		this.tmpy1= y1;
	}
	/**
	 * The flag is cleared before drawing, so a caller must call setTmpLine again before every
	 * repaint to keep the line visible; the end points are drawn as given.
	 */
	public void drawTmpLine(Graphics2D d, int xoff, int yoff){
		if(tmplinePaint){
			tmplinePaint = false;
			d.setPaint(Color.BLACK);
			d.drawLine(tmpx0,tmpy0,tmpx1,tmpy1);
		}
		
		
	}
	
	
	/**
	 * Window position and size from the ";; window" row; they stay -1 when the file has no such
	 * row.
	 */
	public int initial_x = -1, initial_y = -1, initial_w = -1, initial_h = -1;
	protected W100_Panel(){}
	
	/**
	 * Guards objs, objs_rev, objs_master and rels in the synchronized methods, so painting and hit
	 * testing see consistent lists.
	 */
	private Object drawersLock = new Object();
	/**
	 * Reads the board file line by line; blank lines are skipped, and each marker line (";;
	 * format", ";; window", "No.,", ";; fontinfo", ";; mindnodeinfo", "from,to", ";; cells")
	 * starts a section that reads its own rows and usually ends at a blank line; a missing or
	 * unreadable file leaves an empty board that still gets its tools.
	 */
	public W100_Panel(String fname, int windowWidth, int windowHeight) {
		this.setBackground(Color.WHITE);
		this.rels = new HashSet<X880_Relation>(); this.objs_master = new LinkedList<X000_Drawer>();
		this.setCsvFileName( fname);
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
		this.isGridVisible = true;
		int savedWindowX = -1, savedWindowY = -1;
		int savedScrollX = 0, savedScrollY = 0;
		// Image objects are only created here; their view-size pictures are produced later on a
		// background thread so loading does not wait on image files.
		ArrayList<X501____Image> imageThumbsCreateLater = new ArrayList<X501____Image>();
		boolean isUTF8FileFormat = false;
		try {
			FileReader in = new FileReader(fname);
			BufferedReader br = new BufferedReader(in); 
			String s;
			
			String csvPart = "";
			// idMap maps row number to object and pIdMap maps row number to parent row number
			// (null for roots); ids keeps the row numbers sorted so parents can be linked in a
			// fixed order.
			HashMap<Integer, X210__KindOfPaper> idMap = new HashMap<Integer, X210__KindOfPaper>();
			HashMap<Integer, Integer> pIdMap = new HashMap<Integer, Integer>();	
			ArrayList<X210__KindOfPaper> paperList = new ArrayList<X210__KindOfPaper>();
			TreeSet<Integer> ids = new TreeSet<Integer>(); // sorted (acending order) but unique	
			
			while ((s = br.readLine()) != null) {
				csvPart = s;
				if(csvPart.equals("")) continue;
				// When the following line names utf8, the reader is reopened in UTF-8 from the
				// start of the file, so earlier lines are read a second time; the flag stops that
				// second pass from reopening the file again.
				if(csvPart.equals(";; format")){
					csvPart = br.readLine();
					if(csvPart.indexOf("utf8")!=-1){
						if(!isUTF8FileFormat){
							isUTF8FileFormat = true;
							br.close();
							br = new BufferedReader(new InputStreamReader(new FileInputStream(fname), "UTF-8"));							
							}
						
					}
					continue;
					
				}
				// Skips the description row and reads one data row: x, y, w, h, then optional
				// scroll x, scroll y and grid mode; the first four columns must be integers, while
				// the optional ones fall back to their defaults when missing or invalid.
				if(csvPart.equals(";; window")){
					csvPart = br.readLine(); // description row	
					csvPart = br.readLine();
					if(csvPart == null || csvPart.length() == 0) continue;
					String[] cols = C001_Util_Generic.splitcsv(csvPart);
						savedWindowX = Integer.parseInt(cols[0]);
						savedWindowY = Integer.parseInt(cols[1]);
					
						initial_x = Integer.parseInt(cols[0]);
						initial_y = Integer.parseInt(cols[1]);
						initial_w = Integer.parseInt(cols[2]);
						initial_h = Integer.parseInt(cols[3]);
						
						try {
							savedScrollX = Integer.parseInt(cols[4]);
							savedScrollY = Integer.parseInt(cols[5]);

						}catch(Exception e){}
						
						try {
						
						
							// Only "nogrid", "grid" and "hgrid" change the grid state; any other
							// value keeps the state set earlier.
							String gridmode = cols[6];
							if(gridmode.equals("nogrid")) { this.isGridVisible=false; this.isHoneycombGridVisible=false;}
							if(gridmode.equals("grid")) {this.isGridVisible=true; this.isHoneycombGridVisible=false;}
							if(gridmode.equals("hgrid")) {this.isGridVisible=true; this.isHoneycombGridVisible=true;}
							
							}catch(Exception e) {}
							
						continue;
						
				}
				// Object table: the columns are 0 row number, 1 kind, 2–5 x/y/w/h, 6 color, 7
				// parent row, 8 flags, 9 escaped text, then kind-specific columns from 10 on; a
				// row that throws is printed and skipped, and a kind outside the list creates
				// nothing.
				if( csvPart.startsWith("No.,")){
					while ((s = br.readLine()) != null) {
						csvPart = s;
						if(csvPart.length() == 0 || csvPart == null) break;
						String[] cols = C001_Util_Generic.splitcsv(csvPart);
						int idx = -1;
						X210__KindOfPaper paper = null;
						Integer parentId=null;
						try {
							idx = Integer.parseInt(cols[0]);

							if(cols[1].equals("paper") || cols[1].equals("memo") || cols[1].equals("marker") 
									|| cols[1].equals("url") || cols[1].equals("today") || cols[1].equals("mindnode") 
									|| cols[1].equals("freehand")  || cols[1].equals("image") 
									|| cols[1].equals("connector") || cols[1].startsWith("gui:")){
								int x0 = Integer.parseInt(cols[2]);
								int y0 = Integer.parseInt(cols[3]);
								int w= Integer.parseInt(cols[4]);
								int h= Integer.parseInt(cols[5]);
								
								// Bit 0 of flags (column 8) marks an embedded object, with or
								// without a parent.
								if(cols[1].equals("paper") || cols[1].equals("today") || cols[1].equals("freehand") 
										|| cols[1].equals("image") || cols[1].equals("mindnode") ){
									
									int flags=0;
									try {
										flags= Integer.parseInt(cols[8]);
										}catch(Exception e){}
									
									try {
										// A non-numeric parent column leaves parentId null, which
										// makes the object a root.
										parentId = Integer.parseInt(cols[7]);
									}catch(NumberFormatException e){
										// nil
										}
									String str = C001_Util_Generic.escape2str(cols[9]);
									if(cols[1].equals("today")){
										paper = new X580____TodaysSchedule(str, x0,y0);
										paper.h = h;paper.w = w;
										
									}
									else if(cols[1].equals("paper")){
										paper = new X500___WallPaper(str, x0,y0);
										paper.h = h;paper.w = w;
										// An empty color column keeps the wallpaper's own default
										// color; Color(r, true) keeps the alpha byte of the parsed
										// value.
										if(cols[6] != null && !cols[6].equals("")){
											int r = C001_Util_Generic.colorStr2intRGB(cols[6]);
											
											((X500___WallPaper)paper).col = new Color(r, true);
										}
										((X500___WallPaper)paper).isEmbed = ((flags & 1) != 0);
										
									}
									else if(cols[1].equals("mindnode")){
										System.out.println("create mind map node");
										paper = new X600____MindNode(str, x0,y0);
										paper.h = h;paper.w = w;
										((X500___WallPaper)paper).isEmbed = ((flags & 1) != 0);
										
									}
									else if(cols[1].equals("image") || cols[1].equals("freehand")){
										// Column 10 is the escaped source file name, and columns
										// 11–12 give the original size, which falls back to the
										// shown w and h when missing.
										String orgFilename = C001_Util_Generic.escape2str(cols[10]);
										int orgw = w; int orgh = h;
										try {
											orgw = Integer.parseInt(cols[11]);
											orgh = Integer.parseInt(cols[12]);
										}catch (Exception e) {}
										
										if(cols[1].equals("image")) {
											paper = new X501____Image(new File(orgFilename), str, x0,y0, w, h,orgw,orgh,true);
											
											imageThumbsCreateLater.add((X501____Image)paper);
										
										}else if(cols[1].equals("freehand"))  {
											Color col = Color.WHITE;
											if(cols[6] != null && !cols[6].equals("")){
												int r = C001_Util_Generic.colorStr2intRGB(cols[6]);
												col = new Color(r, true);
											}
											paper = new X503_____WritableImage(new File(orgFilename), str,x0,y0, w,h, col);
											
										}

										
										((X500___WallPaper)paper).isEmbed = ((flags & 1) != 0);
										
									}
								}
								else { /* memo, marker, url, connector, gui: */
									// The color is parsed without its own guard here, so if
									// parsing throws, the whole row is skipped through the outer
									// catch.
									int r = C001_Util_Generic.colorStr2intRGB(cols[6]);
									try {
										parentId = Integer.parseInt(cols[7]);
									}catch(NumberFormatException e){
										// nil
										}

									
							 
                                    
									String str = C001_Util_Generic.escape2str(cols[9]);

									if(cols[1].equals("url")){
										
										paper = new X310____MemoTagURL(str, x0, y0, new Color(r, true));
										
									}else if(cols[1].equals("marker")){
										paper = new X320____Marker(str, x0, y0, new Color(r, true));;
										
									}else if(cols[1].equals("connector")){										
										// The connector's two extra names in columns 10 and 11 are
										// optional and stay empty when absent.
										String tagName2 = "", tagName3="";
										try {
											tagName2 = cols[10];
										}catch(Exception e) {} 
										try {
											tagName3 = cols[11];
										}catch(Exception e) {}
										
										paper = new X330____ConnectorForGUI(str, tagName2,tagName3, x0, y0, w,h,new Color(r));
										
									}else if(cols[1].startsWith("gui:")){
										// The widget kind is the part after "gui:", and column 10
										// holds the widget's name.
										String guiKind = cols[1].substring("gui:".length());
										
										C004_Util_Debug.println("GUIKIND is " + guiKind);
										
										String name = cols[10];
										
										
										if(guiKind.equals("textfield")){
											paper = new X351_____GUI_TextField(name, str, x0, y0, w,h, new Color(r));
										}else if(guiKind.equals("slider")){
											// Slider range and value default to 0, 100 and 50; if
											// a later column fails, the ones already parsed are
											// kept, so "5,x" gives min 5, max 100 and value 50.
											int min = 0, max = 100, v = 50;
											try {																					
												min = Integer.parseInt(cols[11]);
												max = Integer.parseInt(cols[12]);
												v = Integer.parseInt(cols[13]);
											}catch(Exception e) {}											
											paper = new X352_____GUI_Slider(name, "", x0, y0, w,h, new Color(r), min, max);
											((X352_____GUI_Slider)paper).setSliderValue(v);
										
										}else if(guiKind.equals("label")){
											paper = new X353_____GUI_Label(name, str, x0, y0, w,h, new Color(r));
										
										}else if(guiKind.equals("value")){
											// Columns 11 onward are optional for value, button and
											// savebutton widgets and default to an empty string.
											String c = ""; try { c = cols[11]; }catch(Exception e) {}
											paper = new X357_____GUI_Value(name, name,c, x0, y0, w,h, new Color(r));											

										
										}else if(guiKind.equals("button")){
											String c = ""; try { c = cols[11]; }catch(Exception e) {}
											paper = new X354_____GUI_Button(name, str,c, x0, y0, w,h, new Color(r));
											
										
										}else if(guiKind.equals("savebutton")){
											String c = ""; try { c = cols[11]; }catch(Exception e) {}
											paper = new X355______GUI_SaveButton(name, str,c, x0, y0, w,h, new Color(r));
												
										
										}else if(guiKind.equals("grepbutton")){
											// Only the text before the first comma is used as the
											// grep pattern: "foo,bar" gives "foo", and text
											// without a comma is used whole.
											int  loc = str.indexOf(",");
											String patterns = (loc == -1) ? str : str.substring(0, loc);
											paper = new X356______GUI_GrepButton(name, patterns, x0, y0, w,h, new Color(r));
											C004_Util_Debug.println("gen guibutton");
										}else if(guiKind.equals("graphplot2d")){
											paper = new X380_____GUI_GraphPlot_2d(name, str, x0, y0, w,h, new Color(r));												
										}else if(guiKind.equals("graphplot")){
											paper = new X379_____GUI_GraphPlot(name, str, x0, y0, w,h, new Color(r));	
										}
										
										
										
									}else {
										// The remaining kinds in the outer list, such as memo,
										// become a plain memo tag.
										paper = new X300___MemoTag(str, x0, y0,  new Color(r, true));
										
									}
									// A gui kind not listed above leaves paper null, so this line
									// throws and the row is skipped.
									paper.h = h;paper.w = w;
								}
								
								// A repeated row number replaces the earlier object in both maps,
								// so only the last object with that number is placed on the board.
								ids.add(idx);
								paperList.add(paper);
								idMap.put(idx, paper);
								pIdMap.put(idx, parentId);
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}		
					// Walking the ids in ascending order attaches each child to its parent before
					// adding it to objs_master, so master order equals row order; a null parent id
					// looks up null in the HashMap, which leaves the object a root.
					Iterator<Integer> it= ids.iterator();
					while (it.hasNext()) {
						Integer i = it.next();
						X210__KindOfPaper childPaper = idMap.get( i);
						X210__KindOfPaper parentPaper = idMap.get( pIdMap.get(i));
						if(parentPaper != null)
							parentPaper.objDroped(childPaper);
						objs_master.add(childPaper);
					}
					continue;

				}				
				// Font rows are: row number, font name, size, flags, style and color; an empty
				// name becomes null, and an empty size column marks a color-only row that changes
				// no font.
				if(csvPart.startsWith(";; fontinfo")) {
					csvPart = br.readLine(); // description row
					while ((s = br.readLine()) != null) {
						csvPart = s;
						if(csvPart == null || csvPart.length() == 0) break;
						String[] cols = C001_Util_Generic.splitcsv(csvPart);
						int idx = -1;
						String fontFlatName = "";
						int fontSize = 12;
						int fontFlags = 4;
						int fontStyle = 0;
						int fontColor = 0;
						try {
							idx = Integer.parseInt(cols[0]);
								fontFlatName =cols[1]; if(fontFlatName.equals("")) fontFlatName = null;
								// A row with only a font color has empty font columns.
								boolean hasFont = !cols[2].equals("");
								if(hasFont) {
								fontSize = Integer.parseInt(cols[2]);
								fontFlags = Integer.parseInt(cols[3]);
								}
								
								try {
									fontStyle = Integer.parseInt(cols[4]);
								}catch(NumberFormatException nfe){}
								catch(ArrayIndexOutOfBoundsException aioobe){}//ignore
								
								try {
							
									fontColor = C001_Util_Generic.colorStr2intRGB(cols[5]);
								}catch(NumberFormatException nfe){}//ignore
								catch(ArrayIndexOutOfBoundsException aioobe){}//ignore
								
								
								// A row number with no loaded object throws NullPointerException
								// here, which is ignored so the row just has no effect.
								try {
								if(hasFont) idMap.get(idx).setFontInfo(fontFlatName, fontSize, fontFlags, fontStyle);
								// A color value of 0 counts as "no color", so a color string that
								// parses to 0 is never applied.
								if(fontColor != 0) idMap.get(idx).setFontColor(new Color(fontColor));									
								}catch(NullPointerException npe){
								
								}

							}catch (NumberFormatException e) {
							C004_Util_Debug.println("error in csv :" + csvPart);
							} 
							catch (NullPointerException e) {
								e.printStackTrace();
								C004_Util_Debug.println("error in csv :" + csvPart + " id " + idx);
						}	
					
					}
					continue;
				}
				
				// Edge-color rows are: row number, color; an unreadable or missing color leaves 0,
				// which sets black.
				if(csvPart.startsWith(";; mindnodeinfo")) {
					csvPart = br.readLine(); // description row
					while ((s = br.readLine()) != null) {
						csvPart = s;
						if(csvPart == null || csvPart.length() == 0) break;
						String[] cols = C001_Util_Generic.splitcsv(csvPart);
						int idx = -1;
						int edgeColor = 0;
						try {
							idx = Integer.parseInt(cols[0]);
								try {
							
									edgeColor = C001_Util_Generic.colorStr2intRGB(cols[1]);
								}catch(NumberFormatException nfe){}
								catch(ArrayIndexOutOfBoundsException aioobe){}//ignore
								
								
								try {
									idMap.get(idx).setEdgeColor(new Color(edgeColor));
								}catch(NullPointerException npe){
								
								}

							}catch (NumberFormatException e) {
							C004_Util_Debug.println("error in csv :" + csvPart);
							} 
							catch (NullPointerException e) {
								e.printStackTrace();
								C004_Util_Debug.println("error in csv :" + csvPart + " id " + idx);
						}	
					
					}
					continue;
				}
				
				
				
				// Relation rows are: from, to, color, left style, right style; the last three
				// default to gray, 0 and 0. Because addRel toggles, a pair listed twice, in either
				// direction, ends with no relation.
				if(csvPart.startsWith("from,to")){
					while ((s = br.readLine()) != null) {
						csvPart = s;
						if(csvPart == null || csvPart.length() == 0) break;
						String[] cols = C001_Util_Generic.splitcsv(csvPart);
						Color col = Color.GRAY; int styleLeft = 0; int styleRight = 0;
						try {
							col = new Color(C001_Util_Generic.colorStr2intRGB(cols[2])); 
						}catch(Exception e){}
						
						try {
							styleLeft= Integer.parseInt(cols[3]);
						}catch(Exception e){}
						try {
							styleRight= Integer.parseInt(cols[4]);
						}catch(Exception e){}
						
						int from= -1, to=-1;
						try {
							from =Integer.parseInt(cols[0]);
							to = Integer.parseInt(cols[1]);
							this.addRel(new X880_Relation(idMap.get(from), idMap.get(to), col, styleLeft,styleRight));
						}catch (NumberFormatException e) {
							C004_Util_Debug.println("error in csv :" + csvPart);
						} 
						catch (NullPointerException e) {
							e.printStackTrace();
							C004_Util_Debug.println("error in csv :" + csvPart +" from " + from + " to " + to);
					}	
				
				}
				continue;
			}
				// Only rows whose second column is "cell" are stored (row, column, escaped
				// expression), but every row is echoed; the block ends at a blank line and reading
				// then continues in the outer loop.
				if(csvPart.startsWith(";; cells")) {
					while ((s = br.readLine()) != null) {
						csvPart = s;
						if(csvPart == null || csvPart.length() == 0) break;
						String[] cols = C001_Util_Generic.splitcsv(csvPart);
						if(cols[1].equals("cell")) {
							int row = Integer.parseInt(cols[2]);
							int col = Integer.parseInt(cols[3]);
							String exStr = C001_Util_Generic.escape2str(cols[4]);
							L020_SpreadSheet.put(hc_mapped, row, col, exStr);							
							// the display format, as when the cell is typed
							if(exStr.replaceAll(";.*", "").contains("hex")) hc_mapped.setFormat(new L011__PointIdentifier(row, col), "%x");
							
						}
						System.out.println("<read> " + csvPart);
						
						
					}
				}
			} // end read-line-loop
			
			
			
			// The apps' values and plots are calculated once the whole board is read, with their
			// panel set.
			for(X000_Drawer o : objs_master){
				// Every paper gets its panel before any calculation runs, since updateCalc is
				// given this panel and the papers may need it.
				if(o instanceof X210__KindOfPaper) ((X210__KindOfPaper)o).setPanel(this);
			}
			for(X000_Drawer o : objs_master){
				try {
					if(o instanceof X500___WallPaper) X350____AbstractGUI.updateCalc(this, (X500___WallPaper)o);
				}catch(RuntimeException e) {
					// an app whose fields do not calculate yet keeps its first state
					e.printStackTrace();
				}
			}
			
			// The calculation order is fixed before values are computed, and only when at least
			// one cell was read.
			if(!hc_mapped.keySet().isEmpty()) {
				hc_mapped.checkCalcOrder();
				hc_mapped.calcUpdate();				
				
			}
			
			if(!imageThumbsCreateLater.isEmpty()){
				// After a one-second pause, the thread sorts the images into four stages (not
				// delay-load, fully visible, visible on one axis, off screen) and loads each stage
				// in turn, pausing 100 ms between stages.
				Thread thr = new Thread() {
					public void run(){
						C004_Util_Debug.println(" image background loading ...");
						try {
							sleep(1000);
							int doneCount=0; int assignedCnt = imageThumbsCreateLater.size();
							LinkedList<X501____Image> loadStage1 = new LinkedList<X501____Image>();
							LinkedList<X501____Image> loadStage2 = new LinkedList<X501____Image>();
							LinkedList<X501____Image> loadStage3 = new LinkedList<X501____Image>();
							LinkedList<X501____Image> loadStage4 = new LinkedList<X501____Image>();
							
							// visible images first, then partly visible ones, then the rest
							for(X501____Image img :imageThumbsCreateLater){
								if(img.isDelayLoad()){
									// Uses the panel's offsets and window size as they are when
									// the thread runs, so scrolling during the first second
									// changes which images count as visible; the y test uses img.y
									// - 12.
									if(		 0 < img.x + xoffset 
										   && img.x + img.w + xoffset < windowWidth
										   && 0 < (img.y - 12) + yoffset 
										   && (img.y - 12) + img.h + yoffset  < windowHeight){
										loadStage2.add(img);
									}else if((0 < img.x + xoffset   && img.x + img.w + xoffset < windowWidth)
									  || (0 < (img.y - 12) + yoffset   && (img.y - 12) + img.h + yoffset < windowHeight)){
										loadStage3.add(img);
										
									}else{
										loadStage4.add(img);
									}
																		
								}else{
									// Images not marked for delayed loading go into the first
									// stage, whatever their position.
									loadStage1.add(img);
								}

							}	
							
							// Delayed loading is switched off first so that getImageRep_viewSize
							// builds the picture instead of deferring it.
							for(X501____Image img : loadStage1) {
								img.offDelayLoad();
								img.getImageRep_viewSize();
							}
								sleep(100);

							for(X501____Image img : loadStage2) {
								img.offDelayLoad();
								img.getImageRep_viewSize();
							}
								sleep(100);

							for(X501____Image img : loadStage3) {
								img.offDelayLoad();
								img.getImageRep_viewSize();
							}
								sleep(100);

							for(X501____Image img : loadStage4) {
								img.offDelayLoad();
								img.getImageRep_viewSize();
							}

							
							
							
							
							C004_Util_Debug.println(" image backgroun load (" + ++doneCount + "/" + assignedCnt + ")");
							
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
					
				};
				// MIN_PRIORITY + 2 is priority 3 on Java's 1–10 scale, below the normal 5 of the
				// UI thread.
				thr.setPriority(Thread.MIN_PRIORITY+2);
				thr.start();
				
			}		

			br.close();			
		} catch (FileNotFoundException e) {
			C004_Util_Debug.println("specified csv not found");
		} catch (IOException e) {
			C004_Util_Debug.println("IOE throwed");
		}
		// The paint lists are created fresh here; loaded objects reach them only through the
		// addDrawer_slave loop below.
		this.objs = new LinkedList<X000_Drawer>();
		this.objs_rev = new LinkedList<X000_Drawer>();
		this.functionalObjs = new LinkedList<X800__Gadget>();

		if(this.rels == null)
			rels = new HashSet<X880_Relation>();

		
		// The generators sit at x = 890 (red 6 px left, blue 8 px right) and y = 20, 110, 162,
		// 222, 352 and 482.
		X810__PaperGenerator 
					yellowSticker = null, roseSticker= null, blueSticker = null, 
					wallPaperSticker = null;
		
		X829___Disposer trashBoxImg = null;
		
		int YELLOW_X = 890;
		int functinosStartPosY = 20, iy=20;
		
		iy = functinosStartPosY; yellowSticker = new X821___TagGenerator("新しいふせん", "/image/fusenX20.png", YELLOW_X, iy, 110, 85, C009_PresetColor.COLOR_YELLOW, this);
		this.addDrawer( yellowSticker); this.functionalObjs.add(yellowSticker);
		
		iy = 110; 
		roseSticker = new X821___TagGenerator("(赤)", "/image/fusenX20r.png", YELLOW_X - 6, iy, 110,52, C009_PresetColor.COLOR_RED, this);
		this.addDrawer( roseSticker); this.functionalObjs.add(roseSticker);
		
		iy = 162; 
		blueSticker = new X821___TagGenerator("(青)", "/image/fusenX20b.png",YELLOW_X + 8, iy, 110,52, C009_PresetColor.COLOR_BLUE, this );
		this.addDrawer( blueSticker); this.functionalObjs.add(blueSticker);
		
		iy = 222; 
		wallPaperSticker = new X823___WallPaperGenerator("新しい台紙", "/image/wallpaperX30.png",YELLOW_X, iy ,  this);
		this.addDrawer( wallPaperSticker); this.functionalObjs.add(wallPaperSticker);

		iy += 130;
		trashBoxImg  = new X829___Disposer("捨てる", "/image/trashboxX30.png",YELLOW_X,iy, this);
		this.addDrawer( trashBoxImg); this.functionalObjs.add(trashBoxImg);
		
		iy += 130;
		X826____MindNodeGenerator mindNodeSticker  = new X826____MindNodeGenerator("[mind]", "/image/mindX20.png",YELLOW_X,iy, this);
		this.addDrawer( mindNodeSticker); this.functionalObjs.add(mindNodeSticker);
		iy += 100;

		// addDrawer_slave puts loaded objects into the paint lists only, so they are not added to
		// objs_master a second time; they keep row order, above the tools added so far.
		if(this.objs_master != null){
			Iterator<X000_Drawer> masterIt = this.objs_master.iterator();
			while (masterIt.hasNext()) {
				try {
					this.addDrawer_slave(masterIt.next());
				}catch(ClassCastException e){}
			}
		}
		// Moves every tool back to the top of the paint order, above the loaded objects.
		raiseFuctionalObjs();
		final W100_Panel thisPanel = this;
		addComponentListener(new ComponentAdapter() {  
		        public void componentResized(ComponentEvent e) {  
		        	thisPanel.resizeAction(thisPanel.getWidth(), thisPanel.getHeight());
		        }  
		    });
		
		
		
		// A saved scroll is restored only for a board that is not in desktop mode and only when it
		// is non-zero.
		if(!this.isDesktopFusen() && (savedScrollX != 0 || savedScrollY != 0)){
				scroll(savedScrollX, savedScrollY, null);
		}
		// resizeAction with the saved size also shifts right-hand tools by the width change from
		// the constructor's size.
		if(savedWindowX != -1 && savedWindowY != -1)
			thisPanel.resizeAction(initial_w, initial_h);
				

		// Registers this panel as a drag-and-drop target for copy or move.
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new W212_DropTargetListener(this));

		customize(yellowSticker, roseSticker, blueSticker, wallPaperSticker);
	}
	
		
	/**
	 * Takes template objects from the board returned by getCustom: within a root wallpaper whose
	 * text matches a fixed title, each child wallpaper with one of four fixed titles gives its
	 * first child (as its iterator yields it) to the matching generator; without that board
	 * nothing changes.
	 */
	static void customize(X810__PaperGenerator yellowSticker,
			X810__PaperGenerator roseSticker,
			X810__PaperGenerator blueSticker,
			X810__PaperGenerator wallPaperSticker) {
		W200_Frame f = W000_FrameControl.getCustom();
		if(f == null) return;
		for(X500___WallPaper fusen : f.getPanel().getRootWallPapers()) {
			if( fusen.getStr().equals("基本機能") ) {
				Iterator<X210__KindOfPaper> it = fusen.getChildItr();
				while(it.hasNext()) {
					X210__KindOfPaper f1 = it.next();
					if(f1.getStr().equals("黄") && f1 instanceof X500___WallPaper) {
						Iterator<X210__KindOfPaper> it2 = ((X500___WallPaper)f1).getChildItr();

						if(it2.hasNext()) 
							yellowSticker.setCustom(it2.next());
					}
					if(f1.getStr().equals("赤") && f1 instanceof X500___WallPaper) {
						Iterator<X210__KindOfPaper> it2 = ((X500___WallPaper)f1).getChildItr();
						if(it2.hasNext())
							roseSticker.setCustom(it2.next());
					}
					if(f1.getStr().equals("青") && f1 instanceof X500___WallPaper) {
						Iterator<X210__KindOfPaper> it2 = ((X500___WallPaper)f1).getChildItr();
						if(it2.hasNext())
							blueSticker.setCustom(it2.next());
					}
					if(f1.getStr().equals("台紙") && f1 instanceof X500___WallPaper) {
						Iterator<X210__KindOfPaper> it2 = ((X500___WallPaper)f1).getChildItr();
						if(it2.hasNext()) 
							wallPaperSticker.setCustom(it2.next());
					}					
				}					
			}
					
		}		
	}


	private boolean isDesktopFusen = false;
	private boolean isDesktopFusenChecked = false;
	
	/**
	 * Worked out once from the absolute path on the first call and cached, so later path changes
	 * do not update it.
	 */
	public boolean isDesktopFusen() {
		if(!isDesktopFusenChecked) {
			isDesktopFusenChecked = true;
			isDesktopFusen  = C003_Util_Image.isDesktopFusenPath( getAbsolutePath());
		}		
		return isDesktopFusen;	
	}


	/**
	 * Builds an empty board with no file, grid off and no tools.
	 */
	public W100_Panel( int windowWidth, int windowHeight) {
		this.setBackground(Color.WHITE);
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
		this.isGridVisible = false;
		this.rels = new HashSet<X880_Relation>();
		this.objs_master = new LinkedList<X000_Drawer>();
		this.objs = new LinkedList<X000_Drawer>();
		this.objs_rev = new LinkedList<X000_Drawer>();
		this.functionalObjs = new LinkedList<X800__Gadget>();
		this.addComponentListener(new ComponentAdapter() {  
		        public void componentResized(ComponentEvent e) {  
		        	W100_Panel.this.resizeAction(W100_Panel.this.getWidth(), W100_Panel.this.getHeight());
		        }  
		    });				
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new W212_DropTargetListener(this));

	}


	/**
	 * In desktop mode the scroll offset becomes the negative window position, so a window moved
	 * right by 50 draws content 50 px further left and it keeps its place on the screen.
	 */
	void moveAction(int x, int y){
		if(isDesktopFusen())
			scrollTo(x, y, null);
		
	}
	
	/**
	 * Only horizontal changes move tools. With a width change from 1000 to 1200 (dx 200), a tool
	 * shown at x 890 (more than 500) moves to 1090, while one at 100 stays; an old width under 200
	 * moves every tool.
	 */
	void resizeAction(int w, int h){
		int old_w = this.windowWidth, old_h = this.windowHeight;
		this.windowWidth = w;
		this.windowHeight = h;
		int dx = this.windowWidth - old_w;
		int dy = this.windowHeight - old_h;
		if(dx != 0){
			for( X800__Gadget g : this.functionalObjs){
				if(	old_w < 200 || ( g.x + this.xoffset > old_w / 2) )
					g.x += dx;
				// else : left alignment
				
				System.out.println("old:" + old_w + "  g.x:" + g.x  + "   dx:" + dx);
				}
		}
		
		this.setSize(this.windowWidth, this.windowHeight);
		
	}
	
	
	/**
	 * Moves the object to the top of all three lists and then raises its children, so children are
	 * always drawn above their wallpaper.
	 */
	public void raise(X000_Drawer ch){
		synchronized(drawersLock){
			raise_async(ch);
		}
	}
	
	
	private void raise_async(X000_Drawer ch){
		this.objs.remove(ch);
		this.objs_master.remove(ch);
		this.objs_rev.remove(ch);
		this.addDrawer(ch);
		if(ch instanceof X500___WallPaper){
			Iterator<X210__KindOfPaper> it = ((X500___WallPaper)ch).getChildItr();
			while (it.hasNext()) {
				X210__KindOfPaper p = it.next();
				// Guards only against a wallpaper listed as its own child; raising that would
				// recurse forever.
				if(p == ch) C004_Util_Debug.println("BAD STATE( recur parent-child )");
				else this.raise_async( p);
			}
			
		}
	}
	/**
	 * Puts the object at the bottom of the paint order; its children keep their places.
	 */
	public void lower(X000_Drawer ch){
		this.objs.remove(ch);
		this.objs_master.remove(ch);
		this.objs_rev.remove(ch);
		this.addDrawer_rev(ch);
	}
	
	/**
	 * Raises the tools in list order, so the last tool in functionalObjs ends on top.
	 */
	public void raiseFuctionalObjs(){
		synchronized(drawersLock){
			Iterator<X800__Gadget> it = this.functionalObjs.iterator();
			while (it.hasNext()) {
				X800__Gadget g = it.next();
				this.raise_async(g);
			}
		}
	}	

	private Rectangle fullScreenBound = null;
	protected int xoffset, yoffset;
	/**
	 * Paint mode flags; getBufferedImage and drawerToBufferedImage pass PAINT_NOCLIPPING, which
	 * paintComponent_internal stores in renderMode.
	 */
	static final int PAINT_NOCLIPPING = 0x2;
	static final int PAINT_TOOLS = 0x4;
	static final int PAINT_GRID = 0x8;
	/**
	 * The screen area rendered when saving a desktop board; without it a 1920×1080 area at the
	 * origin is used.
	 */
	public void setFullScreenBounds(Rectangle r){
		fullScreenBound = r;
		
	}

	public String csvSave(JFrame frame){
		if(C003_Util_Image.isDesktopFusenPath(this.csvFileName)){
			Rectangle r;
			if(fullScreenBound != null)
				r = fullScreenBound;
			else
				r = new Rectangle(0,0,1920,1080);
			// Renders with TYPE_INT_RGB because neither BMP nor JPEG stores an alpha channel.
			BufferedImage img = getBufferedImage((int)r.getX(),(int)r.getY() ,(int)r.getWidth() , (int)r.getHeight(),BufferedImage.TYPE_INT_RGB);
			try {
				ImageIO.write(img, "BMP", new File(C003_Util_Image.getDesktopBmpPath()));
				System.out.println("SAVED IMAGE(BMP): " + C003_Util_Image.getDesktopBmpPath());
				ImageIO.write(img, "jpeg", new File(C003_Util_Image.getDesktopPath_jpg()));
				System.out.println("SAVED IMAGE(JPG): " + C003_Util_Image.getDesktopPath_jpg());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("EXCEPTION OCCERED");
		}

			
			try {
				// The bitmap path is quoted so a path with spaces reaches the helper as one
				// argument.
				C001_Util_Generic.execChildProcess(".\\util_setdesktop.exe \"" + C003_Util_Image.getDesktopBmpPath() + "\"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}				
		// The CSV itself is always written by W110__CsvSave, whether or not the desktop images
		// were made.
		return W110__CsvSave.csvSave(this, frame, this.csvFileName);
	}
	
	/**
	 * Returns the wallpapers in objs_master that have no parent, sorted into reading order;
	 * TreeSet treats two papers the comparator ranks equal as one entry.
	 */
	public TreeSet<X500___WallPaper> getRootWallPapers(){
		TreeSet<X500___WallPaper> rootPList = new TreeSet<X500___WallPaper>(W100_Panel.getPaperComparator());
		for (X000_Drawer o : this.objs_master) {
			if(o instanceof X500___WallPaper){
				X500___WallPaper w = (X500___WallPaper)o;
				if( (w).parent == null)
					rootPList.add(w);
			}
		}
		return rootPList;		
	}
	
	/**
	 * Papers within 9 px vertically count as one row and are ordered by x, otherwise by y: (x 300,
	 * y 100) and (x 50, y 105) differ by 5, so the x 50 paper comes first.
	 */
	public static Comparator<X210__KindOfPaper> getPaperComparator(){
		return new Comparator<X210__KindOfPaper>(){
			public int compare(X210__KindOfPaper p1, X210__KindOfPaper p2) {
				if(C001_Util_Generic.iAbs(p2.y - p1.y) < 10) return C001_Util_Generic.iCompare(p1.x, p2.x);
				else return C001_Util_Generic.iCompare(p1.y, p2.y);
			}			
		};
		
	}
	
	/**
	 * Gives every paper in objs this panel and hands each non-null inner component to the frame's
	 * layout manager; setFrame must have been called first.
	 */
	public  void addComponentsToLayout(){
		synchronized(drawersLock){
			Iterator<X000_Drawer> it = this.objs.iterator();
			
			while (it.hasNext()) {
				X000_Drawer o = it.next();
				if(o instanceof X210__KindOfPaper){
					X210__KindOfPaper paper = (X210__KindOfPaper)o;
					paper.setPanel(this);										
					JComponent comp = paper.getInnerComponent();
					if(comp != null){
						C004_Util_Debug.println("[init] adding component ...");
						frame.layoutManage.addComponent(comp);
					}
				}
			}
		}
	}
	/**
	 * Appends on top of the paint order and at the front of objs_rev; the panel and component are
	 * set up outside the lock, and a paper with an inner component needs the frame to be set.
	 */
	public  void addDrawer(X000_Drawer o){
		if(o == null) return; 
		synchronized(drawersLock){
			this.objs.addLast(o);
			this.objs_rev.addFirst(o);
			if(o instanceof X101_Dropable){
				this.objs_master.addLast( o );
			}
			
		}
		if(o instanceof X210__KindOfPaper){
			X210__KindOfPaper paper = (X210__KindOfPaper)o;
			paper.setPanel(this);									
			JComponent comp = paper.getInnerComponent();
			if(comp != null){
				C004_Util_Debug.println("adding component ...");
				frame.layoutManage.addComponent(comp);
				
			}
			
		}
	}
	/**
	 * Mirror of addDrawer that places the object at the bottom of the paint order and at the front
	 * of objs_master.
	 */
	public  void addDrawer_rev(X000_Drawer o){
		if(o == null) return; 
		synchronized(drawersLock){
			this.objs.addFirst(o);
			this.objs_rev.addLast(o);			
			if(o instanceof X101_Dropable){
				this.objs_master.addFirst( o );
			}
			
		}
		
		if(o instanceof X210__KindOfPaper){
			X210__KindOfPaper paper = (X210__KindOfPaper)o;
			paper.setPanel(this);									
			JComponent comp = paper.getInnerComponent();
			if(comp != null){
				C004_Util_Debug.println("adding component ...");
				frame.layoutManage.addComponent(comp);
			}
			
		}
	}
	
	void setZOrder(){
		C004_Util_Debug.println("Calling setZOrder");
		frame.layoutManage.setZOrder();


	}
	
	/**
	 * Adds to the paint lists only, with no null check and no panel or component setup; the
	 * constructor uses it for objects already in objs_master.
	 */
	public  void addDrawer_slave(X000_Drawer o){
		synchronized(drawersLock){
			this.objs.addLast(o);
			this.objs_rev.addFirst(o);
		}
	}
	/**
	 * Disposes children first, removes a GUI widget's component from the layout, detaches the
	 * object from its parent, drops its relations and finally removes it from all three lists.
	 */
	private  void disposeObj_recur( X000_Drawer o){
		
		
		if(o instanceof X210__KindOfPaper){
			if(o instanceof X500___WallPaper){
				HashSet<X210__KindOfPaper> childSet = ((X500___WallPaper)o).childObjects;
				while(!childSet.isEmpty()) {
					// Iterating a clone lets each disposal remove the child from the real set; the
					// loop repeats until the set is empty.
					HashSet<X210__KindOfPaper> aClone = (HashSet<X210__KindOfPaper>) childSet.clone();
					for(X210__KindOfPaper p : aClone)
						disposeObj_recur( p);
				}				
			}
			if(o instanceof X350____AbstractGUI){
				JComponent comp = ((X350____AbstractGUI)o).getInnerComponent();
				if(comp != null)
					frame.layoutManage.removeComponent(comp);

				
			}			
			
			X500___WallPaper.objDropedToNil(o);
			this.removeObjFromRel((X210__KindOfPaper)o);
		}
		this.objs.remove(o);
		this.objs_master.remove(o);
		this.objs_rev.remove(o);
			
	}
	public void disposeObj(X000_Drawer o){
		synchronized(drawersLock){
			this.disposeObj_recur( o);
		}		
	}
	
	/**
	 * The result contains c itself plus every descendant reached through childObjects.
	 */
	public HashSet<X210__KindOfPaper> enumChildObj( X210__KindOfPaper c){
		HashSet<X210__KindOfPaper> hs = new HashSet<X210__KindOfPaper>();
		synchronized(drawersLock){
			this.enumChildObj_recur( hs, c);
		}
		return hs;		
	}
	
	private void enumChildObj_recur(HashSet<X210__KindOfPaper> hs, X210__KindOfPaper o){
		hs.add(o);
		if(o instanceof X500___WallPaper){
			Iterator<X210__KindOfPaper> it = ((X500___WallPaper)o).childObjects.iterator();
			while (it.hasNext()) {
				X210__KindOfPaper child = it.next();
				enumChildObj_recur(hs, child);
			}
		}		
	}
	
	
	public void addOffset( X000_Drawer ch){
		synchronized(drawersLock){
			this.addOffset_recur(ch);
		}
		
	}
	
	/**
	 * Subtracts the current scroll offset from a paper and all its descendants, or from a gadget:
	 * with xoffset 100, a paper at x 250 moves to 150.
	 */
	public void addOffset_recur( X000_Drawer ch){
		if((ch instanceof X210__KindOfPaper))
			{
			X210__KindOfPaper c = (X210__KindOfPaper)ch;
			c.x -= this.xoffset;
			c.y -= this.yoffset;
			if(ch instanceof X500___WallPaper){
				Iterator<X210__KindOfPaper> it = ((X500___WallPaper)ch).getChildItr();
				while (it.hasNext()) {
					X000_Drawer child = it.next();
					addOffset_recur(child);
				}
			}			
			

		}
		if(ch instanceof X800__Gadget){
			X800__Gadget g = (X800__Gadget)ch;
			g.x -= this.xoffset;
			g.y -= this.yoffset;
		}				
	}	
	
	/**
	 * Adds dx/dy to the scroll offset; when ch is given, that paper and all its descendants move
	 * the other way, so a dragged group stays under the pointer while the board scrolls.
	 */
	public void scroll(int dx, int dy, X000_Drawer ch){
		if(isLupeMode) {
			// In zoom mode the screen distance is turned into board units: at factor 0.6561, dx 33
			// becomes 33 / 0.32805 ≈ 100.6, truncated to 100.
			dx = (int)(dx / (.5 * this.zoomOutFactor));
			dy = (int)(dy / (.5 * this.zoomOutFactor));
		
		}
		xoffset += dx;
		yoffset += dy;
		if(!isLupeMode)
			for( X800__Gadget g : this.functionalObjs){
				g.x -= dx;
				g.y -= dy;
			}
		if(ch != null){
			if(ch  instanceof X210__KindOfPaper){
				X210__KindOfPaper c = (X210__KindOfPaper)ch;
				HashSet<X210__KindOfPaper> hs = enumChildObj(c);
				hs.add(c);
				C004_Util_Debug.println("zzz");
				for (X210__KindOfPaper o : hs) {
					o.x -= dx;
					o.y -= dy; 
				}
				C004_Util_Debug.println("qqq");
			}
		}
				
	}
	/**
	 * Sets the offset to (-x, -y) outside zoom mode: from xoffset 50, scrollTo(200, …) scrolls by
	 * -250, giving -200.
	 */
	public void scrollTo(int x, int y, X000_Drawer ch){
		scroll(-x - this.xoffset, -y - this.yoffset, ch);
	}

	
	/**
	 * Moves the tools back by the current offset before zeroing it, so they keep their place on
	 * screen.
	 */
	public void scrollReset(){
		for( X800__Gadget g : this.functionalObjs){
			g.x += this.xoffset;
			g.y += this.yoffset;
		}
		this.xoffset = 0;
		this.yoffset = 0;		
	}
	
	/**
	 * Toggles: if a relation already joins the same pair in either direction, it is removed and r
	 * is dropped; otherwise r is added. Returning right after remove ends the loop before the
	 * changed set is iterated again.
	 */
	public void addRel(X880_Relation r){
		synchronized(drawersLock){
			// an existing relation between the same pair is removed instead
			for (X880_Relation rel : this.rels) {
				if(   (rel.from == r.from && rel.to == r.to) 
						|| (rel.to == r.from &&  rel.from == r.to)){
					this.rels.remove(rel); return;
				}
			}
			this.rels.add(r);
		}

		
	}
	/**
	 * Collects the papers at the other end of every relation touching this paper; a relation from
	 * a paper to itself adds the paper itself.
	 */
	public Set<X210__KindOfPaper> getOppsiteRels(X210__KindOfPaper paper){
		HashSet<X210__KindOfPaper> set = new HashSet<X210__KindOfPaper>();
		synchronized(drawersLock){
			for (X880_Relation rel : this.rels) {
				if(   (rel.from == paper) ) {
					set.add( rel.to);
				}
				if(   (rel.to == paper) ) {
					set.add( rel.from);
				}				
			}
		}
		return set;
		
	}
	public void removeObjFromRel(X210__KindOfPaper w){
		synchronized(drawersLock){
			for(Iterator<X880_Relation> it = this.rels.iterator(); it.hasNext();){
				X880_Relation i = it.next();
				if(i.from == w || i.to == w)
					it.remove();
			}
		}
	}
	
	int getXoffset(){ return this.xoffset;}
	int getYoffset(){ return this.yoffset;}
	
	/**
	 * In zoom mode the whole window is filled white in unscaled pixels, then the graphics are
	 * scaled and the board is painted with antialiasing and without tools; otherwise it is painted
	 * at normal size.
	 */
	public void paintComponent(Graphics g) {
		
		if(isLupeMode){
			Graphics2D d = ((Graphics2D) g);
			d.setPaint( new Color(255,255,255) );
			d.fill(new Rectangle2D.Double(0,0, windowWidth, windowHeight));
			d.scale(zoomOutFactor, zoomOutFactor);
			setAntiAlias = true;
			paintComponent_internal(g, xoffset, yoffset, 0, true, true);

		}else{
			setAntiAlias = false;
			paintComponent_internal(g, xoffset, yoffset, 0, false, true);
		}
	}
	
	/**
	 * True while the whole paint runs with antialiasing on; setAntiAliasMode and
	 * clearAntiAliasMode then leave the hint alone.
	 */
	boolean setAntiAlias = false;
	int renderMode = 0;
	
	/**
	 * Spreadsheet cells keyed by honeycomb cell coordinates; the cells section fills it and the
	 * honeycomb grid shows its values.
	 */
	L020_SpreadSheet hc_mapped = new L020_SpreadSheet();
	
	static final int BASESIZE = 70;
	
	/**
	 * With BASESIZE 70 the vertical pitch is 70 and the horizontal pitch is (int)(70 × 0.866) =
	 * 60, which are hexagon proportions; rows are 50 apart and odd rows shift by 30.
	 */
	static final int HCGRID_LINE_PITCH_Y = 10 * (BASESIZE / 10);
	static final int HCGRID_LINE_PITCH_X = (int)(10 * 0.866 * (BASESIZE / 10));
	static final int HCGRID_Y_HALF = 30;
	static final int HCGRID_Y_ADDER = 50;

	
	/**
	 * Paints the background, the optional grid, the drawers in objs order, the temporary line and
	 * finally the relations, all shifted by xofs/yofs.
	 */
	public void paintComponent_internal(Graphics g, int xofs, int yofs, int renderMode, boolean scaleUpSize, boolean ovDrawer) {
			this.renderMode = renderMode;
			Graphics2D d = ((Graphics2D) g);
			if(setAntiAlias)
				  d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			  
			int A4portrate_W = 2806;
			int A4portrate_H = 3968;
			// scaleUpSize paints a fixed 2806×3968 area instead of the window.
			final int w =  scaleUpSize ? A4portrate_W : this.windowWidth;
			final int h =  scaleUpSize ? A4portrate_H : this.windowHeight;
			
			int actualWidth = w, actualHeight = h;
			actualWidth =  w;  actualHeight = h; 
			// In zoom mode the area is the window size divided by the factor, plus 1, so the
			// scaled paint still covers the window edges.
			if(isLupeMode) {
				  actualWidth = (int)(this.windowWidth  / this.zoomOutFactor) + 1;
				  actualHeight = (int)(this.windowHeight / this.zoomOutFactor) + 1;					
			}	
			
			d.setPaint( new Color(255,255,255) );
			d.fill(new Rectangle2D.Double(0,0,   actualWidth,  actualHeight));

			if(ovDrawer && isGridVisible()) {
			
			if(isHoneycombGridVisible()) {
				
				final int gridColor = 0x808080;

				FontMetrics fm = d.getFontMetrics();
				
				L045_ICalcNode value = hc_mapped.get(new L011__PointIdentifier(0,0));
				if(value == null) 
					;
				
				d.setPaint(new Color(gridColor));
				// Column and row indexes start at the cell under the left or top edge, so each
				// cell label and value follows the board when it scrolls.
				int x = -xofs / HCGRID_LINE_PITCH_X;
				for(int __xbase = xofs % HCGRID_LINE_PITCH_X - HCGRID_LINE_PITCH_X; __xbase < actualWidth; __xbase += HCGRID_LINE_PITCH_X, x++){
					int y = -yofs / HCGRID_Y_ADDER;
					for(int __yof = yofs % HCGRID_Y_ADDER - HCGRID_Y_ADDER; __yof < actualHeight + HCGRID_Y_ADDER; __yof += HCGRID_Y_ADDER, y++){
						// odd rows are shifted by half a cell
						int __xof = (y % 2 == 0) ? __xbase : __xbase + HCGRID_Y_HALF;
						L011__PointIdentifier xy = new L011__PointIdentifier(x,y);
						L045_ICalcNode valueNode = hc_mapped.get( xy);

						if(valueNode != null)
							{
							String outValue;
							try{
							if(valueNode.getCachedValue() == null){
								outValue = "nil";
								}
							else {
								String pFormat = hc_mapped.getFormat(xy);
								if(pFormat != null){
									// The cached value's text is cut at its first dot and
									// formatted as an integer: 255.7 gives "255", which "%x" turns
									// into "ff".
									outValue = String.format(pFormat, new BigInteger(valueNode.getCachedValue().toString().replaceAll("\\..*", "")));
								}else{
									outValue = valueNode.getCachedValue().toString();
								}
								
							}}catch(Exception e){
								// Any failure in reading or formatting a value shows up as text in
								// the cell instead of stopping the paint.
								outValue = "*INVALID*" + e.toString();
								e.printStackTrace();
							}
							if(outValue != null){
								Rectangle2D bound = fm.getStringBounds(outValue, g);
								
								d.setPaint(new Color(0, 0, 0));
								// The value is centered on the cell point and its [x,y]
								// coordinates are drawn 11 px below it.
								d.drawString(outValue, __xof - (int)bound.getWidth() / 2, __yof);
								d.drawString("["+ x + "," + y +"]", __xof, __yof+11);
								
							}
							}
						
						
							
						d.setPaint(new Color(gridColor));

					// Three segments draw the right half of each hexagon, from (x, y-35) to (x+30,
					// y-15), down to (x+30, y+15) and then to (x, y+35).
					d.drawLine(__xof, __yof - HCGRID_LINE_PITCH_Y / 2, __xof + HCGRID_LINE_PITCH_X / 2, __yof - HCGRID_Y_HALF /2);
					d.drawLine(__xof + HCGRID_LINE_PITCH_X / 2, __yof - HCGRID_Y_HALF /2, __xof + HCGRID_LINE_PITCH_X / 2, __yof + HCGRID_Y_HALF /2);
					d.drawLine(__xof + HCGRID_LINE_PITCH_X / 2, __yof + HCGRID_Y_HALF /2, __xof, __yof + HCGRID_LINE_PITCH_Y / 2);
					
					}
				}
				
			}
				
			else {
		int line_pitch_x = 64;
		int line_pitch_y = line_pitch_x;
		int colL = 220;
		d.setPaint( new Color(colL, colL, colL ) );
		
		// Starting one pitch before xofs % 64 puts the first line left of 0 even when xofs is
		// negative: xofs 100 gives lines at -28, 36, 100 and so on.
		for(int x = xofs % line_pitch_x  - line_pitch_x;x < actualWidth; x+=line_pitch_x)
			d.drawLine(x, 0, x, actualHeight);
		
		for(int y = yofs % line_pitch_y- line_pitch_y; y < actualHeight; y+=line_pitch_y){
			d.drawLine(0, y, actualWidth, y);
		}
		
		
		// The fixed page area is outlined at the scroll offset, and everything outside it is
		// filled gray below.
		int l = xofs + 0;
		int r = xofs + A4portrate_W;
		
		int t = yofs + 0;
		int b = yofs + A4portrate_H;
		
		
		d.setPaint( new Color( 200,200,240) );
		d.draw(new Rectangle2D.Double(l,t, A4portrate_W,A4portrate_H ));
		
		// '画面外'を灰色にぬりつふす
		d.setPaint(new Color(180,180,180 ) );
		
		  if(0  < l ) d.fill(new Rectangle2D.Double(0,0, l, actualHeight));
		  if(r  < actualWidth ) d.fill(new Rectangle2D.Double( r,0,actualWidth-r,actualHeight));

		  if(0 < l )
			  d.fill(new Rectangle2D.Double(0, 0, l, actualHeight));
		  if(r  < actualWidth )
			  d.fill(new Rectangle2D.Double(r, 0, actualWidth-r, actualHeight));
		  
		  if(0 < t )
			  d.fill(new Rectangle2D.Double(0, 0, actualWidth, t));

		  if(b < actualHeight )
			  d.fill(new Rectangle2D.Double(0, b, actualWidth, actualHeight-b));
			}
		
		}
		synchronized(drawersLock){
			Iterator<X000_Drawer> it = this.objs.iterator();
			while (it.hasNext()) {
				X000_Drawer o = it.next();
				// Tools are skipped in scaled-up renders (zoom and images) and whenever they are
				// hidden; every other object is painted.
				if(	(!scaleUpSize && this.isFunctionalObjVisible) || !(o instanceof X800__Gadget)){
					
					// Papers with a non-null fcache get antialiasing for their own paint even when
					// the whole paint runs without it, and the hint is switched off again
					// afterwards.
					boolean outerAntiAlias = (o instanceof X210__KindOfPaper) && ((X210__KindOfPaper)o).fcache != null;

					if(outerAntiAlias && setAntiAlias == false )
						  d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
					
				boolean innerAntiAlias = outerAntiAlias;
				
				// setAntiAlias is set for the duration of o.paint so that the drawer's calls to
				// setAntiAliasMode/clearAntiAliasMode do nothing while the outer code has already
				// turned antialiasing on; the old value is restored after.
				boolean bkup = setAntiAlias; setAntiAlias =innerAntiAlias; 
				o.paint(d, xofs,yofs);
				setAntiAlias = bkup;
				
				if(outerAntiAlias && setAntiAlias == false)
					  d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);					  
				}							
		}
			// Relations are drawn last with a 2 px antialiased stroke, so lines show above every
			// paper.
			this.drawTmpLine(d, xofs,yofs);
			d.setStroke(wideStroke);
			d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			
			Iterator<X880_Relation> relIt = rels.iterator();
			while (relIt.hasNext()) {
				X880_Relation r = relIt.next();
				r.paint(d, xofs, yofs);				
			}
		}
	}	
	
	BasicStroke wideStroke = new BasicStroke(2.0F);
	
	/**
	 * Turn antialiasing on and off for a drawer only when the current paint has not already turned
	 * it on for everything.
	 */
	void setAntiAliasMode(Graphics2D d){
		if(setAntiAlias == false )
			  d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		
	}
	void clearAntiAliasMode(Graphics2D d){
		
		if(setAntiAlias == false )
			  d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);	
	}
	
	
	/**
	 * Paints the whole board into an image one pixel larger than the paper, offset so the paper's
	 * corner is at the origin; the y offset uses paper.y - 12, and tools are left out because
	 * scaleUpSize is true.
	 */
	public BufferedImage drawerToBufferedImage(X210__KindOfPaper paper) {
		BufferedImage bufImg = new BufferedImage(paper.w + 1 , paper.h + 1, BufferedImage.TYPE_INT_ARGB);
		Graphics g = bufImg.getGraphics();
		paintComponent_internal(g, -paper.x, -(paper.y-12), PAINT_NOCLIPPING, true, true);
		g.dispose();		
		return bufImg;
	}
	
	/**
	 * Renders the board region starting at (x, y) by painting with negated offsets; tools are left
	 * out.
	 */
	public BufferedImage getBufferedImage(int x, int y, int w, int h, int bufferedImageType) {
		BufferedImage bufImg = new BufferedImage(w , h, bufferedImageType);
		Graphics g = bufImg.getGraphics();
		paintComponent_internal(g, -x, -y, PAINT_NOCLIPPING, true, true);
		g.dispose();		
		return bufImg;
	}
	public BufferedImage getBufferedImage(int x, int y, int w, int h) {
		return getBufferedImage(x,y,w,h, BufferedImage.TYPE_INT_ARGB);

	}
	
	/**
	 * Zoom state: factor below 1 while zoomed, the offset when zoom started, and the total offset
	 * change made by the zoom steps themselves.
	 */
	BufferedImage orgSiedImaged = null;
	boolean isLupeMode = false;
	Image scaledImage  = null;
	double zoomOutFactor = 1;
	int xoff_before_zoomout, yoff_before_zoomout; 
	int zoomShiftX, zoomShiftY;
	
	/**
	 * Ends zoom, taking back the zoom steps' offset changes and moving tools by the remaining net
	 * change.
	 */
	public void removeZoomOut(){
		isLupeMode = false;
		zoomOutFactor = 1;
		orgSiedImaged = null;
		scaledImage  = null;
		// The zoom steps' own offset changes are taken back exactly; a scroll made while zoomed
		// stays.
		xoffset -= zoomShiftX;
		yoffset -= zoomShiftY;
		zoomShiftX = 0;
		zoomShiftY = 0;
		// dx is the scroll made while zoomed: with 0 before zoom and a 40 scroll during it, tools
		// move by -40, as scroll would have moved them outside zoom.
		int dx =( xoffset -  xoff_before_zoomout) , dy = ( yoffset - yoff_before_zoomout);
			for( X800__Gadget g : this.functionalObjs){
				g.x -= dx;
				g.y -= dy;
			}		
	}
	
	public void createZoomOut_outer(){ createZoomOut_outer(-1,-1,0.0);	}
	/**
	 * ticks > 0 zooms out and ticks < 0 zooms in by 0.98 per tick; ticks 0 steps out by 0.9.
	 * Outside zoom mode, zooming in is ignored and a new zoom starts at 0.6561; entering with
	 * ticks 3 gives 0.6561 × 0.98³ ≈ 0.6175.
	 */
	public void createZoomOut_outer(int px, int py, double ticks){
			final double step = 0.98;
		if( zoomOutFactor >= 1.0 && (isLupeMode == false)  && (ticks < 0) )
			return;
		
		
		double basefactor = zoomOutFactor;
		if(isLupeMode == false){
			isLupeMode = true;
		// 0.6561 is 0.9⁴, so four steps of createZoomOut_inner bring the factor back to 1 and end
		// zoom.
		zoomOutFactor = 0.6561;
		basefactor = 1;
		xoff_before_zoomout = xoffset;
		yoff_before_zoomout = yoffset;	
		if(ticks != 0)
			zoomOutFactor *=  Math.pow(step, ticks);

		}else{
			if(ticks != 0)
				zoomOutFactor *= Math.pow(step, ticks );
			else
				zoomOutFactor *= 0.9;
		}
		
		// Zooming in past factor 1 ends zoom instead of enlarging the board.
		if(zoomOutFactor > 1){
			zoomOutFactor = 1;
			this.removeZoomOut();
			return;
		}
		
    	// A step without ticks keeps the window center fixed; a wheel step keeps the pointer
    	// position (px, py) fixed.
    	if(ticks == 0){
    		changeZoomOutFactor(basefactor, this.zoomOutFactor);
    	}else{
	    	changeZoomOutFactor(basefactor, this.zoomOutFactor, px, py);
    	}    	
		    			
		createZoomOut();	
	}
	
		
	private void changeZoomOutFactor(double basefactor, double zoomx){ changeZoomOutFactor(basefactor, zoomx, this.windowWidth / 2,this.windowHeight / 2);}
	/**
	 * Keeps the board point under (px, py) in place: xoffset decreases by (1/base - 1/zoom) × px.
	 * From factor 1 to 0.6561 at px 500, that is (1 - 1.5242) × 500 ≈ -262, so xoffset grows by
	 * 262; the change is added to zoomShiftX.
	 */
	private void changeZoomOutFactor(double basefactor, double zoomx, int px, int py){
		int x0 = xoffset, y0 = yoffset;
    	xoffset -= ((1/basefactor - 1 / zoomx) * px);
    	yoffset -= ((1/basefactor - 1 / zoomx)  * py);
		zoomShiftX += xoffset - x0;
		zoomShiftY += yoffset - y0;

		
	}
	
	/**
	 * Divides the factor by 0.9 around the window center: 0.6561 → 0.729 → 0.81 → 0.9 → about 1,
	 * and passing 0.9999 ends zoom.
	 */
	public void createZoomOut_inner(){
		if( isLupeMode == false)
			return;
		double oldFactor = zoomOutFactor;
	
		zoomOutFactor /= 0.9;
		
		if(zoomOutFactor > 0.9999){
			this.removeZoomOut();
			return;
		}		
		changeZoomOutFactor(oldFactor, zoomOutFactor);
		
		createZoomOut();

	}
	
	/**
	 * The board width visible in the window: 1000 px at factor 0.6561 gives (int)1524.2 + 1 =
	 * 1525.
	 */
	public int getScaledWidth(){
		return (this.isLupeMode == false) ? windowWidth : (int)(windowWidth / zoomOutFactor) + 1; 
	}
	public int getScaledHeight(){
		return (this.isLupeMode == false) ? windowHeight : (int)(windowHeight / zoomOutFactor) + 1; 
	}
	public void createZoomOut(){
		
	}
	
	
	/**
	 * Turns a window coordinate into a board coordinate by removing the scroll offset.
	 */
	public int convX(int x){ return x - this.xoffset; }
	public int convY(int y){ return y - this.yoffset; }
	
	/**
	 * Returns the topmost object under the window point, skipping defOb and hidden tools; in zoom
	 * mode nothing is hit.
	 */
	public X000_Drawer getObj( int x, int y, X000_Drawer defOb){	
		if(isLupeMode )
			return null;
		x -= this.xoffset;
		y -= this.yoffset; 
		synchronized(drawersLock){
			
		Iterator<X000_Drawer> it = this.objs_rev.iterator();

			
			while (it.hasNext()) {
				X000_Drawer o = it.next();
				if(o == defOb) continue;
				if( !isFunctionalObjVisible && (o instanceof X800__Gadget) )
					continue;
				if( o.isHit(x,y))
					return o;				
			}
			return null;		
		}
	}
	
	/**
	 * Tests only the tools, in functionalObjs order rather than top-first; in zoom mode or with
	 * tools hidden it returns null.
	 */
	public X800__Gadget getFunctionalObj( int x, int y){
		if(isLupeMode || !isFunctionalObjVisible)
			return null;
		x -= this.xoffset;
		y -= this.yoffset; 
		synchronized(drawersLock){
			Iterator<X800__Gadget> it = this.functionalObjs.iterator();
			while (it.hasNext()) {
				X800__Gadget o = it.next();
				if( o.isHit(x,y))
					return o;				
			}
			return null;
		}
	}
	
	/**
	 * Returns every paper whose text matches the key, topmost first.
	 */
	public LinkedList<X210__KindOfPaper> fusenSearch(String key){
		LinkedList<X210__KindOfPaper> hit_objs = new  LinkedList<X210__KindOfPaper>();
		Iterator<X000_Drawer> it = this.objs_rev.iterator();

		while (it.hasNext()) {
			Object o = it.next();
			if(o instanceof X210__KindOfPaper){
				X210__KindOfPaper hit_paper = (X210__KindOfPaper)o;
				if(W401__SearchAction.matchString(hit_paper.getStr(), key)){
					hit_objs.add(hit_paper);
				}				
			}
		}
		return hit_objs;			
	}

	
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		
	}


}
