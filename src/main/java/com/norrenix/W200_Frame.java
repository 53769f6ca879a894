/*
 * Turns mouse, wheel, key and window events on one board panel into editing actions. A press
 * records the hit object in a static handle shared by every frame and picks a drag, resize or
 * relation mode. Drags then move, resize or scroll, and the release either treats the gesture as a
 * click (open text input, URL, image preview or popup) or as a drop (re-parent, new mind node or
 * relation). A Swing timer drives a repainter created with this frame, and move or resize events
 * keep the panel's geometry in step with the window. Full-screen and title-bar toggles rebuild the
 * frame's decoration.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

/**
 * JFrameを継承しています．
 * @todo handleMode, handleMode_sub の整理
 */
public class W200_Frame extends JFrame implements MouseListener, MouseMotionListener, MouseWheelListener{

	private static final long serialVersionUID = 4097L;

	public W901_CopyStack copyStack = W901_CopyStack.getInstance();
	
	private final W100_Panel panel;
	/**
	 * Set only by the search-result constructor, which wraps the panel in this scroll pane; the
	 * normal constructor leaves it null.
	 */
	private final JScrollPane innerScrollPane;
	private final JViewport innerScrollPaneViewPort;
	private final boolean isSearchResultWindow;
	/**
	 * Owns the frame's content layout; repaintInner repaints through it when it is set and falls
	 * back to the panel otherwise.
	 */
	W202_LayoutManagementModule layoutManage;

	
	public W100_Panel getPanel() {
		return panel;
	}
	
	/**
	 * 通常のウィンドウ用のコンストラクタ．
	 */
	public W200_Frame(GraphicsDevice device, GraphicsConfiguration configuration, W100_Panel panel) throws HeadlessException {
		super(configuration);
		this.device = device;
		
		this.panel = panel;
		
		// The frame listens on the panel, not on itself, so event coordinates are panel
		// coordinates.
		panel.addMouseListener(this);
		panel.addMouseMotionListener(this);
		panel.addMouseWheelListener(this);
		panel.setFrame(this);

		// Kept in a local because inside the anonymous listeners below "this" is the listener, not
		// the frame.
		W200_Frame thisFrame = this;
		this.addWindowListener(new WindowListener(){
			@Override
			public void windowOpened(WindowEvent e) {
			}
			@Override
			public void windowClosing(WindowEvent e) {
				// Repaint ticks stop before the panel saves its CSV data and the frame is reported
				// as closed.
				timer.stop();
				panel.csvSave(thisFrame);
				W000_FrameControl.closeNotify(thisFrame);
			}
			@Override
			public void windowClosed(WindowEvent e) {
			}
			@Override
			public void windowIconified(WindowEvent e) {
			}
			@Override
			public void windowDeiconified(WindowEvent e) {
			}
			@Override
			public void windowActivated(WindowEvent e) {
			}
			@Override
			public void windowDeactivated(WindowEvent e) {
			}
		});
		// A key listener goes on both the frame and the panel, so keys reach this frame whichever
		// of the two has the focus.
		this.addKeyListener(new W211_KeyListener(this));
		// the board has the focus after a text edit
		panel.addKeyListener(new W211_KeyListener(this));
		this.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {
				// The panel gets the content origin on screen: frame position plus the left and
				// top insets.
				Insets insets = thisFrame.getInsets();
				panel.moveAction(getX()+ insets.left, getY() + insets.top);
				// Width loses both side insets but height only the top inset, the same as in
				// componentResized.
				panel.resizeAction(getWidth() - insets.left - insets.right, getHeight() - insets.top);
				panel.repaint();
			}
			public void componentResized(ComponentEvent e) {
				Insets insets = thisFrame.getInsets();
				panel.resizeAction(getWidth() - insets.left - insets.right, getHeight() - insets.top);
				panel.repaint();
			}
			public void componentShown(ComponentEvent e) {}
		});

		repainter = new W001_RepaintTimer(this, 10);
		// Every 50 ms the Swing timer calls the repainter on the event thread; it starts only
		// after the layout is built.
		timer = new Timer(50, repainter);
		
		layoutManage = new W202_LayoutManagementModule(this);
		
		// The panel is added to the layout first, then adds its own components and sets their
		// z-order.
		layoutManage.addComponent(panel);
		panel.addComponentsToLayout();
		panel.setZOrder();
		
		timer.start();
		// Final fields must be assigned in every constructor; a normal window has no scroll pane.
		innerScrollPane = null;
		innerScrollPaneViewPort = null;
		isSearchResultWindow = false;
	}

	/**
	 * 検索結果ウィンドウ用のコンストラクタ．パネルをスクロールペインで包む．
	 */
	public W200_Frame(GraphicsDevice device, GraphicsConfiguration configuration, W100_Panel panel, int forSearchWindow) throws HeadlessException {
		super(configuration);
		this.device = device;
		
		this.panel = panel;
		
		// No wheel listener here, so the wheel scrolls the scroll pane rather than the board, and
		// no key listeners are added.
		panel.addMouseListener(this);
		panel.addMouseMotionListener(this);
		panel.setFrame(this);

		this.addWindowListener(new WindowListener(){
			@Override
			public void windowOpened(WindowEvent e) {
			}
			@Override
			public void windowClosing(WindowEvent e) {
				// Unlike the normal window, closing does not save the panel's CSV data.
				timer.stop();
				W000_FrameControl.closeNotify(W200_Frame.this);
			}
			@Override
			public void windowClosed(WindowEvent e) {
			}
			@Override
			public void windowIconified(WindowEvent e) {
			}
			@Override
			public void windowDeiconified(WindowEvent e) {
			}
			@Override
			public void windowActivated(WindowEvent e) {
			}
			@Override
			public void windowDeactivated(WindowEvent e) {
			}
		});
		this.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {
			}
			public void componentResized(ComponentEvent e) {
				// The panel takes the full frame size here, insets not subtracted, since the
				// scroll pane sits between them.
				panel.resizeAction(getWidth(), getHeight());
				panel.repaint();
			}
			public void componentShown(ComponentEvent e) {}
		});

		repainter = new W001_RepaintTimer(this, 10);
		timer = new Timer(50, repainter);
		
		layoutManage = new W202_LayoutManagementModule(this);
		// The panel becomes the scroll pane's view; vertical bar always shown, horizontal bar
		// never.
		innerScrollPane = new JScrollPane(panel);
		innerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		innerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		layoutManage.addComponent(innerScrollPane);
		panel.addComponentsToLayout();
		panel.setZOrder();
		
		JScrollBar jcb = innerScrollPane.getVerticalScrollBar();
		// Each arrow click or unit scroll on the vertical bar moves 50 pixels.
		jcb.setUnitIncrement(50);
		
		innerScrollPaneViewPort = innerScrollPane.getViewport();
		isSearchResultWindow = true;
		timer.start();
	}

	private Timer timer = null;
	private W001_RepaintTimer repainter = null;
	/**
	 * Both setters lock the repainter's monitor so a change does not interleave with other code
	 * synchronized on that object.
	 */
	void setRepaintInterval(int msec, int second){
		synchronized(repainter){
			repainter.setModulo(msec, second);
		}
	}
	void setScrollTarget(int x, int y){
		synchronized(repainter){
			repainter.setAutoScrollTarget(x, y);
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent arg0) {
		
	}

	/**
	 * ドラッグ開始時に検出する対象
	 */
	private static X000_Drawer handleObj = null;

	/**
	 * Static like handleObj: records which frame's panel started the current gesture, since the
	 * handle is shared across all frames.
	 */
	private static W100_Panel handleStartPanel = null;

	/**
	 * 0 means no gesture; the constants below choose what mouseDragged and mouseReleased do. Reset
	 * to 0 at every press and at the end of a normal release.
	 */
	private int handleMode = 0;
	/**
	 * Edge of the start paper from detectNearEdge (0 top, 1 left, 2 bottom, 3 right), later passed
	 * to X880_Relation.determineCurveType together with the edge at the drop target.
	 */
	private int handleMode_sub = 0;
	private static final int HANDLEMODE_DRAG = 1;
	private static final int HANDLEMODE_RESIZE = 2;
	private static final int HANDLEMODE_MAKE_RERATION = 3;
	
	/**
	 * Setting the handle also records this frame's panel as the start panel; clearHandleObj resets
	 * both.
	 */
	void setHandleObj(X000_Drawer handle){
		handleObj = handle;
		handleStartPanel = panel;
	}
	
	void clearHandleObj(){
		handleObj = null;
		handleStartPanel = null;
	}
	
	/**
	 * Leaves drawing mode, restoring the default cursor, when the current handle is not the
	 * writable image being drawn on.
	 */
	private void checkWritableImgObj(){
		if(handleObj != tmpWblImgObj){
			tmpWblImgObj = null;
			W200_Frame.this.setCursor(Cursor.getDefaultCursor());
		}
	}

	void getHandeleObj(){
	}
	
	/**
	 * Compared with the release time: a press shorter than 200 ms counts as a click even if the
	 * mouse moved.
	 */
	private long mousePressedTime = System.currentTimeMillis();
	
	private int oldx;
	private int oldy;
	
	/**
	 * Press position, used for click detection; in relation mode it is moved to the chosen edge of
	 * the start paper.
	 */
	private int moveStartX;
	private int moveStartY;
	
	/**
	 * マウスボタン押下を検出．
	 * オブジェクトのハンドル処理用に handleObj を設定
	 */
	public void mousePressed(MouseEvent me) {
		// While a temporary full-size image is shown, presses are ignored; the next left release
		// removes it.
		if(tmpImgObj != null) return;
		handleMode = 0;
		boolean needPanelRepaint = false;
		mousePressedTime = System.currentTimeMillis();
		int x = me.getX();
		int y = me.getY();
		moveStartX = x;
		moveStartY = y;

		switch(me.getButton()){
		case MouseEvent.BUTTON1:
			// Left button: getHandleObj may return a different object than the one hit, and that
			// returned object becomes the handle.
			X000_Drawer handle = panel.getObj(x, y, null);
				
			if(handle !=  null){
				setHandleObj(handle.getHandleObj(x,y));
				
				// Dropable objects picked up from a gadget get the panel's offset and a new
				// z-order.
				if( handle instanceof X800__Gadget &&  handleObj instanceof X101_Dropable){
					panel.addOffset(handleObj);
					panel.setZOrder();
				}
			}else{
				setHandleObj(null);
			}
			// Drag mode is set even with no hit; mouseDragged then scrolls the board instead of
			// moving an object.
			handleMode = HANDLEMODE_DRAG;
			moveStartX = x;
			moveStartY = y;
			
			oldx = x;
			oldy = y;
			if(handle != null){
				// The size-change region is tested in board coordinates (convX, convY), so a press
				// there resizes instead of dragging.
				if(handleObj instanceof X210__KindOfPaper && ((X210__KindOfPaper)handleObj).is_sizeChangeRegion(panel.convX(x), panel.convY(y))){
					handleMode = HANDLEMODE_RESIZE;
				}
				
				if(handleMode == HANDLEMODE_DRAG && handleObj != null){
					handleObj.raiseToTop();
					panel.raise(handleObj);
				}
			}
			break;
		case MouseEvent.BUTTON3:
			// Right button: a paper starts a relation, a gadget is dragged, any other hit keeps
			// mode 0, and no hit leads to the board popup on release.
			X000_Drawer hitObj = panel.getObj(x, y, null);
			setHandleObj(hitObj);
			
			if(handleObj != null){
				moveStartX = x;
				moveStartY = y;
				
				oldx = x;
				oldy = y;
				
				if(handleObj instanceof X210__KindOfPaper){
					handleMode = HANDLEMODE_MAKE_RERATION;
					
					// Mind nodes skip edge detection, so handleMode_sub keeps its previous value;
					// the break leaves the outer switch.
					if(handleObj instanceof X600____MindNode){
						break;
					}
					
					X210__KindOfPaper handleObjPaper = (X210__KindOfPaper)hitObj;
					handleMode_sub = handleObjPaper.detectNearEdge(panel.xoffset, panel.yoffset, x, y);
					
					switch(handleMode_sub){
					case 0: //上辺
						// The start point moves to the chosen edge in frame coordinates; vertical
						// values carry the same 12-pixel shift used between mouse y and board y in
						// mouseDragged.
						moveStartY = handleObjPaper.y + panel.yoffset - 12;
						break;
					case 1: //左辺
						moveStartX = handleObjPaper.x + panel.xoffset;
						break;
					case 2: //下辺
						moveStartY = handleObjPaper.y + handleObjPaper.h - 12 + panel.yoffset;
						break;
					case 3: //右辺
						moveStartX = handleObjPaper.x + handleObjPaper.w + panel.xoffset;
						break;
					}
				}else if(handleObj instanceof X800__Gadget){
					handleMode = HANDLEMODE_DRAG;
				}
			}else{
				handleMode = 0;
			}
		}
		if(needPanelRepaint){
			layoutManage.repaint();
		}
	}
	
	/**
	 *  ドラッグ動作．
	 */
	@Override
	public void mouseDragged(MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		
		if(tmpWblImgObj != null){
			if(handleObj == tmpWblImgObj){
				// Drawing mode: each drag step draws a segment from the previous mouse point to
				// the current one, both turned into image-local coordinates by removing the panel
				// offset and the image position and adding 12 to y. Example: x 300, xoffset -100,
				// image x 250 gives local x 150.
				tmpWblImgObj.drawLine(x - panel.getXoffset() - tmpWblImgObj.x, y + 12 - panel.getYoffset() - tmpWblImgObj.y,
									  oldx - panel.getXoffset() - tmpWblImgObj.x, oldy + 12 - panel.getYoffset() - tmpWblImgObj.y);
				oldx = x;
				oldy = y;
					return;
			}
			// Dragging anything else ends drawing mode.
			tmpWblImgObj = null;
			W200_Frame.this.setCursor(Cursor.getDefaultCursor());
		}
		
		if(handleObj != null){
			if(handleMode == HANDLEMODE_DRAG){
				// Moved by the step since the last event, not from the press, so oldx and oldy
				// must be updated after every event.
				handleObj.moveRelative(x - oldx, y - oldy);
				if(handleObj instanceof  X600____MindNode){
					X600____MindNode mn = (X600____MindNode)handleObj;
					// Hue in tenths of a degree (0 to 3600, divided by 3600 for Color.HSBtoRGB)
					// follows the node's direction from its parent.
					if(mn.isNewOne){
						if(mn.parent != null && (mn.parent instanceof X600____MindNode)){
							final X600____MindNode pmn = (mn.parent.parent instanceof X600____MindNode)? (X600____MindNode)(mn.parent.parent) : null;
							double angle1;
							if(pmn != null) {
								// atan2 gets its x and y arguments swapped, so angles are measured
								// from the y axis; angle1 is the parent's direction from its own
								// parent, or 0 for a top-level parent.
								angle1 = Math.atan2(mn.parent.x - pmn.x, mn.parent.y - pmn.y);
							}else{
								angle1 = 0;
							}
							double angle2 = Math.atan2(mn.x - mn.parent.x, mn.y - mn.parent.y);
							angle2 = angle2 - angle1;
							//角度差を -π〜π に収める
							if(angle2 > Math.PI  ){
								angle2 -= (Math.PI + Math.PI);
							}
							if(angle2 < -Math.PI ){
								angle2 += (Math.PI + Math.PI);
							}
							
							// 200 hue units per radian of turn relative to the parent: a quarter
							// turn (1.5708) adds (int)314.16 = 314. Color.HSBtoRGB keeps only the
							// fraction of the hue, so values past 3600 wrap.
							mn.hsv_theta = ((X600____MindNode) (mn.parent)).hsv_theta + (int)((angle2 / 3.0 * 600));
							mn.edgeCol = new Color(Color.HSBtoRGB((float)mn.hsv_theta / 3600.0f, 1f, 1f));
						}else{
							// A node with no mind-node parent cycles hue by the drag distance:
							// theta 3590 dragged by (7, -5) becomes 3602 % 3600 = 2.
							mn.hsv_theta = (mn.hsv_theta + C001_Util_Generic.iAbs(x - oldx) + C001_Util_Generic.iAbs(y - oldy)) % 3600;
							mn.edgeCol = new Color(Color.HSBtoRGB((float)mn.hsv_theta / 3600.0f, 1f, 1f));
						}
					}
				}
			}else if(handleMode == HANDLEMODE_MAKE_RERATION){
				if(handleObj instanceof X210__KindOfPaper){
					// Only a temporary line from the start edge to the mouse is drawn; the
					// relation is made on release.
					panel.setTmpLine(moveStartX, moveStartY, x, y);
				}
			}else if(handleMode == HANDLEMODE_RESIZE){
				((X210__KindOfPaper)handleObj).sizeChangeRelative(x - oldx, y - oldy);
			}
		}else{
			if(handleMode == HANDLEMODE_DRAG){
				// Empty press: the board scrolls by the mouse step.
				panel.scroll(x - oldx, y - oldy, handleObj);
			}
		}

		oldx = x;
		oldy = y;
		// Any open text input is closed once the mouse drags.
		if(W902_TextInput.isExist()){
			W902_TextInput.clear();
		}
		this.repaint();
	}
	
	/**
	 * Temporary full-size preview of an image; set by a click on an X501____Image and removed by
	 * the next left release.
	 */
	X501____Image tmpImgObj = null;
	/**
	 * Writable image in drawing mode; while set, drags on it draw lines and the cursor is a
	 * crosshair.
	 */
	X503_____WritableImage tmpWblImgObj = null;
	/**
	 * ハニカムセル入力用の一時オブジェクト．
	 */
	X210__KindOfPaper tmpInput_for_HoneycombCell;
	/**
	 * Cell coordinates chosen for the open cell input, used as the key when the input is
	 * committed.
	 */
	int tmpInput_for_HoneycombCell_x;
	int tmpInput_for_HoneycombCell_y;
	
	/**
	 * マウスボタン開放
	 */
	public void mouseReleased(MouseEvent me) {
		long pressInterval = System.currentTimeMillis() - mousePressedTime;

		int x = me.getX();
		int y = me.getY();
		
		// 一時画像が表示されていれば消去する
		if(me.getButton() == MouseEvent.BUTTON1 && tmpImgObj != null){
			// The preview is removed and the release ends here, before any other click handling.
			panel.disposeObj(tmpImgObj);
			layoutManage.repaint();
			tmpImgObj = null;
			return;
		}
		
		boolean killAnyInputDialog = true;

		// A right click on empty board opens the popup with the point converted to board
		// coordinates by removing the panel offset.
		if(handleObj == null && handleMode == 0 && me.getButton() == MouseEvent.BUTTON3){
			W300_PopUp popup = new W300_PopUp(null, panel, this, x - panel.getXoffset(), y - panel.getYoffset(), me);
			popup.show(panel, x, y);
		}
		
		// A press counts as a click if the mouse did not move or was held less than 200 ms. A
		// second click while the cell input is open commits it to the cell chosen by the previous
		// click.
		if(handleObj == null && ((x == moveStartX && y == moveStartY) || pressInterval < 200) && me.getButton() == MouseEvent.BUTTON1){
			if(W902_TextInput.isExist() && W902_TextInput.getInstance().textInputObj == tmpInput_for_HoneycombCell){
				boolean handled = true;
				L011__PointIdentifier id = new L011__PointIdentifier(tmpInput_for_HoneycombCell_x, tmpInput_for_HoneycombCell_y);
				
				try{
					String str = W902_TextInput.getStr();
					W902_TextInput.clear();
					// An empty entry deletes the cell and its format; recalculation runs only when
					// a cell was actually removed.
					if(str.equals("")){
						if(panel.hc_mapped.remove(id) != null){
							panel.hc_mapped.removeFormat(id);
							panel.hc_mapped.checkCalcOrder();
							panel.hc_mapped.calcUpdate();
						}
						
					}else{
						L045_ICalcNode re = null;
						
						// A new calculation node is built from the text, evaluated, stored at the
						// cell and the calculation order is recomputed.
						final L150__CalcNode calcNode = new L150__CalcNode("dmy", panel.hc_mapped, str);
						calcNode.calcNewValue_internal();
						panel.hc_mapped.put(id, calcNode);
						
						// Everything from the first semicolon on is dropped before the check, so
						// "hex(10);x" is shown in hex while "10;hex" is not.
						if(str.replaceAll(";.*", "").contains("hex")){
							panel.hc_mapped.setFormat(id, "%x");
						}
						
						panel.hc_mapped.checkCalcOrder();
						panel.hc_mapped.calcUpdate();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Reached also after an exception, which is only printed; the input is dropped
				// either way.
				panel.raiseFuctionalObjs();
				
				tmpInput_for_HoneycombCell = null;
				return;
			}
			
			// Another open input is only closed by this click.
			if(panel.isHoneycombGridVisible() && !W902_TextInput.isExist()){
				// Opening a cell input must survive the clean-up at the end of this method.
				killAnyInputDialog = false;
				// The cell drawn under the mouse, as W100_Panel paints it: cell (cx, cy) is centred
				// at (60 (cx - 1), 50 (cy - 1)), odd rows shifted right by 30, and reaches 30 to the
				// sides and 35 up and down, its slanted edges falling 20 over 30. The point lies in
				// the row above or below it.
				int bx = x - panel.getXoffset(), by = y - panel.getYoffset();
				// Two candidate rows are tried. Example: bx 70, by 60 gives rows 2 and 3; row 2
				// has no shift, column floorDiv(100, 60) + 1 = 2, dx 10, dy 10, and 30 <= 85 picks
				// cell (2, 2).
				for(int cy = Math.floorDiv(by, 50) + 1; cy <= Math.floorDiv(by, 50) + 2; cy++){
					int shift = (cy % 2 == 0) ? 0 : 30;
					tmpInput_for_HoneycombCell_x = Math.floorDiv(bx - shift + 30, 60) + 1;
					tmpInput_for_HoneycombCell_y = cy;
					int dx = Math.abs(bx - 60 * (tmpInput_for_HoneycombCell_x - 1) - shift), dy = Math.abs(by - 50 * (cy - 1));
					// Inside test of the hexagon: dy may reach 35 at dx 0 and 15 at dx 30. If the
					// first row fails, the second row's values remain whether or not it passes; bx
					// 30, by 90 fails row 2 (120 > 45) and takes cell (1, 3).
					if(3 * dy <= 105 - 2 * dx) break;
				}
				
				L011__PointIdentifier id = new L011__PointIdentifier(tmpInput_for_HoneycombCell_x, tmpInput_for_HoneycombCell_y);
				
				String str = "";
				if(id != null){
					// An existing cell's text is shown in the input for editing.
					L045_ICalcNode h = panel.hc_mapped.get(id);
					if(h != null){
						str = h.getString();
					}
				}
				// A new input every time, so a cancelled one is not reused.
				tmpInput_for_HoneycombCell = new X300___MemoTag(str, x, y, Color.WHITE);
				
				final X210__KindOfPaper input = tmpInput_for_HoneycombCell;
				
				System.out.println("cell(x, y) = " + tmpInput_for_HoneycombCell_x + "," +tmpInput_for_HoneycombCell_y);
				System.out.println("x, y = " + x + "," +y );
				System.out.println("x_off, y_off = " + panel.getXoffset() + "," +panel.getYoffset() );
				// The input object is positioned with the panel offset added to the mouse point.
				W902_TextInput.create(input, panel, this, getMousePosition(), x + panel.getXoffset(), y + panel.getYoffset());
				
				layoutManage.repaint();
				
			}
		}else if(handleObj != null){
			// Click case: no movement or a press under 200 ms.
			if((x == moveStartX && y == moveStartY) || pressInterval < 200){
				//マウス移動しなかった場合（クリックしただけの場合）．
				
				if(me.getButton() == MouseEvent.BUTTON1 && handleObj instanceof X101_Dropable){ //左クリック系
					if(handleObj instanceof X310____MemoTagURL){
						X310____MemoTagURL mt = (X310____MemoTagURL)handleObj;
							// On Mac the URL is handed to the open command, elsewhere to the
							// Desktop browser; failures are only printed.
							if(C001_Util_Generic.isMac()){
								try {
									Runtime.getRuntime().exec(new String[]{"open", mt.getStr()});
								} catch (IOException e) {
									e.printStackTrace();
								}
							}else{
								try {
									Desktop.getDesktop().browse(new URI(mt.getStr()));
								} catch (URISyntaxException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
					}else if(handleObj instanceof X210__KindOfPaper){
						// A click on a paper while any input is open only closes it; the next
						// click opens a new one.
						if(W902_TextInput.isExist()){ //一旦テキストを消去する．
							boolean handled = true;
							W902_TextInput.clear();
							panel.raiseFuctionalObjs();
							return;
						}
						
						if(handleObj instanceof X503_____WritableImage ){
							// The band from 0 to 30 pixels below the image's top, in the same
							// shifted coordinates as drawing, opens text input; elsewhere the
							// click enters drawing mode.
							int diffY = y + 12 - panel.getYoffset() - ((X503_____WritableImage)handleObj).y;
							if(0 <= diffY && diffY <= 30){
								killAnyInputDialog = false;
								W902_TextInput.create((X210__KindOfPaper)handleObj, panel, this, getMousePosition(), x, y);
								layoutManage.repaint();
							}else{
								tmpWblImgObj = ((X503_____WritableImage)handleObj);
								W200_Frame.this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
							}
						}else if(handleObj instanceof X501____Image){
							X501____Image imageObj = (X501____Image)handleObj;
							int w = imageObj.w_org; //元の大きさ
							int h = imageObj.h_org;

							try {
								// The preview is scaled to the window less 20 pixels and centred.
								// Example: window width 800, scaled width 600, xoffset 0 gives x =
								// 100 + 10 = 110.
								X501____Image tmpW = new X501____Image(imageObj.imgFile, "", panel.xoffset + 5, panel.yoffset + 5, 1);
								tmpW.setScale_sizeSpecified2(panel.getWindowWidth() - 20, panel.getWindowHeight() - 20); //10-pixel-wise margin
								tmpW.x = - panel.xoffset + (panel.getWindowWidth() - tmpW.w)/2 + 10;
								tmpW.y = - panel.yoffset + (panel.getWindowHeight() - tmpW.h)/2 + 10;
								tmpW.isTemporaryFlag = true; //消してもいいよマーカーつける
								panel.addDrawer(tmpW);
								tmpImgObj = tmpW;
								
								C004_Util_Debug.println("一時画像の貼り付け： x = " + panel.getWindowWidth() + " h=" + panel.getWindowHeight()); 
								this.setRepaintInterval(1, 25);
								
								layoutManage.repaint();
							} catch (IOException e) {
								C004_Util_Debug.println("一時画像の貼り付けでエラー");
								e.printStackTrace();
							}
							
						}else{
							// Any other paper opens a text input on itself.
							killAnyInputDialog = false;
							W902_TextInput.create((X210__KindOfPaper)handleObj, panel, this, getMousePosition(), x, y);
							layoutManage.repaint();
						}
					}
				}else if(me.getButton() == MouseEvent.BUTTON3){ //右クリック時のポップアップ
					// Right click on an object opens the popup for that object.
					W300_PopUp popup = new W300_PopUp(handleObj, panel, this, x - panel.getXoffset(), y - panel.getYoffset(), me);
					popup.show(panel, x, y);
				}
			}else{
				
				if(handleMode == HANDLEMODE_DRAG){
					// Drop target under the mouse, found with the dragged object passed to getObj.
					X000_Drawer handleTo = panel.getObj(x, y, handleObj);
					// An embedded wallpaper with no parent does not count as a target, so the drop
					// goes to empty board.
					if(handleTo instanceof X500___WallPaper && ((X500___WallPaper)handleTo).isEmbed && ((X500___WallPaper)handleTo).parent == null){
						handleTo = null;
					}
					
					if(handleTo != null){
						// Walks the ancestor chain of a mind node's parent; a drop onto one of its
						// own ancestors is not delivered.
						boolean isPlaceingChildNode = false;
						if(handleObj instanceof X210__KindOfPaper){
							X210__KindOfPaper tmpH = (X210__KindOfPaper)handleObj;
							X210__KindOfPaper parent;
							if(tmpH.parent != null && tmpH.parent instanceof X600____MindNode){
								parent = tmpH.parent;
								while(parent != null){
									if(parent == handleTo){
										isPlaceingChildNode = true;
									}
									parent = parent.parent;
								}
							}
						}
						
						if(isPlaceingChildNode == false){
							handleTo.objDroped(handleObj);
						}
					}else{
						// Dropping on empty board detaches the object, except a paper whose parent
						// is a mind node, which keeps its parent.
						if(handleObj instanceof X210__KindOfPaper){
							X210__KindOfPaper tmpH = (X210__KindOfPaper)handleObj;
							if(tmpH.parent == null || (tmpH.parent instanceof X600____MindNode == false)){
								X500___WallPaper.objDropedToNil(handleObj);
							}
						}else{
							X500___WallPaper.objDropedToNil(handleObj);
						}
					}
					
					
					if(handleObj instanceof X210__KindOfPaper){
						panel.raiseFuctionalObjs();
						layoutManage.repaint();
					}
				}else if(handleMode == HANDLEMODE_MAKE_RERATION){
					X000_Drawer handleTo = panel.getObj(x, y, handleObj);
					
					if(handleObj instanceof X600____MindNode){
						boolean nodeCreated = false;
						// Releasing a mind node's relation drag on empty board creates a new child
						// node 20 pixels left of the mouse, in board coordinates.
						if(handleTo == null){
							nodeCreated = true;
							X600____MindNode newNode = new X600____MindNode(null, x - 20 - panel.getXoffset(), y - panel.getYoffset());
							panel.addDrawer(newNode);
							handleObj.objDroped(newNode);
						}else{
							if(handleTo instanceof X500___WallPaper){
								
								X600____MindNode makerPoint = (X600____MindNode)handleObj;
								X500___WallPaper targetWallPaper = (X500___WallPaper)handleTo;
								
								// On a wallpaper a child is created only when the start node lies
								// strictly inside the wallpaper's bounds.
								if(targetWallPaper.x < makerPoint.x &&
									makerPoint.x + makerPoint.w < targetWallPaper.x + targetWallPaper.w &&
									targetWallPaper.y < makerPoint.y &&
									makerPoint.y + makerPoint.h < targetWallPaper.y + targetWallPaper.h){
									
									nodeCreated = true;
									X600____MindNode newNode = new X600____MindNode(null, x - 20 - panel.getXoffset(), y - panel.getYoffset());
									panel.addDrawer(newNode);
									handleObj.objDroped(newNode);
									
								}
							}
						}
						
						// Otherwise a relation is made to the target paper; with
						// arrow_create_preference 0 the curve type stays 0, or else it comes from
						// the start edge and the edge nearest the drop point.
						if(nodeCreated == false && handleTo != null && handleTo instanceof X210__KindOfPaper){
							int curveType = 0;
							
							if(panel.arrow_create_preference != 0){
								X210__KindOfPaper cp = (X210__KindOfPaper)handleTo;
								int sub = cp.detectNearEdge(panel.xoffset, panel.yoffset, x, y);
								
								System.out.println("dropmode sub " + sub);
								curveType = X880_Relation.determineCurveType(this.handleMode_sub, sub);
							}else{
								System.out.println("STRAIGHT LINE");
							}
							
							panel.addRel(new X880_Relation((X210__KindOfPaper)handleObj, (X210__KindOfPaper)handleTo, panel.line_color, 
									W100_Panel.calcArrowCurveStyle(panel.arrow_create_mode, curveType), panel.line_mode));
						}
					}else{
						if(handleTo != null){
							if(handleTo instanceof X210__KindOfPaper){
								int curveType = 0;
								
								if(panel.arrow_create_preference != 0){
									
									X210__KindOfPaper cp = (X210__KindOfPaper)handleTo;
									int sub = cp.detectNearEdge(panel.xoffset, panel.yoffset, x, y);
									
									System.out.println("dropmode sub " + sub);
									curveType = X880_Relation.determineCurveType(this.handleMode_sub, sub);
								}else{
									System.out.println("STRAIGHT LINE");
								}
				
								panel.addRel(new X880_Relation((X210__KindOfPaper)handleObj, (X210__KindOfPaper)handleTo, panel.line_color, 
										W100_Panel.calcArrowCurveStyle(panel.arrow_create_mode, curveType), panel.line_mode));
								
							}
						}
					}
					// Every relation release repaints, whether or not anything was created.
					layoutManage.repaint();
				}else if(handleMode == HANDLEMODE_RESIZE && tmpWblImgObj != null){
					// A resize release also ends drawing mode if it was on.
					tmpWblImgObj = null;
					W200_Frame.this.setCursor(Cursor.getDefaultCursor());
				}
			}
		}
		
		// Any text input still open is closed unless this release just opened one.
		if(killAnyInputDialog && W902_TextInput.isExist()){
			boolean handled = true;
			W902_TextInput.clear();
			panel.raiseFuctionalObjs();
		}
		
		// The gesture ends here for every release that does not return early.
		handleMode = 0;
		
		clearHandleObj();
	}

	void inputField(){
		
	}
	
	public void mouseExited(MouseEvent arg0) {
		
	}
	public void mouseEntered(MouseEvent arg0) {
		
	}
	
	X000_Drawer lastObj = null;
	X000_Drawer lastObj2 = null;
	/**
	 * マウスカーソルが乗った時のオブジェクトを特定する．
	 */
	public void mouseMoved(MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		
		// The object under the mouse is told it is hovered on every move.
		X000_Drawer obj2 = panel.getObj(x, y, null);
		if(obj2 != null){
			obj2.setMouseOver();
		}
		
		//再描画が必要ないときは処理を行わない．
		if(lastObj != obj2 || lastObj2 != lastObj){
			repaintInner();
		}
		
		lastObj2 = lastObj;
		lastObj = obj2;
	}
	
	/**
	 * マインドノード用に１ノード＋その子孫を回転軸のまわりに角度 angleだけ回転させる．
	 */
	public static void rotateMindNode(X600____MindNode mn, X600____MindNode rotateAxis, double angle){
		// Descendants are rotated first by recursion with the same axis, then each direct child is
		// rotated about the axis; mn itself is not moved, so rotating about mn spins the whole
		// subtree around it.
		final Iterator<X210__KindOfPaper> itr = mn.getChildItr();
		
		while(itr.hasNext()){
			X210__KindOfPaper chr = itr.next();
			if(chr instanceof X600____MindNode){
				rotateMindNode((X600____MindNode)chr, rotateAxis, angle);
			}
			// Standard 2D rotation of the offset from the axis, rounded back to pixels. Example:
			// offset (100, 0) turned by 0.02618 becomes (99.97, 2.62), stored as (100, 3).
			int dx = chr.x - rotateAxis.x;
			int dy = chr.y - rotateAxis.y;
			double x = dx * Math.cos(angle) - dy * Math.sin(angle);
			double y = dx * Math.sin(angle) + dy * Math.cos(angle);
			chr.x = (int)Math.round(x) + rotateAxis.x;
			chr.y = (int)Math.round(y) + rotateAxis.y;
		}
	}
	
	/**
	 *  ホイールのスクロール or 回転移動を処理
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent mwe) {
		int x = mwe.getX();
		int y = mwe.getY();
		
		// A mind node held by the mouse turns with its subtree instead of scrolling.
		if(handleObj != null && handleObj instanceof X600____MindNode){
			// 1目盛りあたり1.5度回転
			rotateMindNode((X600____MindNode)handleObj, (X600____MindNode)handleObj, mwe.getWheelRotation() * 0.02617993877991494);
			repaintInner();
		}else if(W902_TextInput.isExist()){
			// With a text input open, the wheel only closes it.
			W902_TextInput.clear();
			panel.raiseFuctionalObjs();
		}else{
			// Ctrl or Alt with the wheel zooms about the mouse point; otherwise each notch scrolls
			// 50 pixels, against the wheel rotation's sign.
			if((mwe.getModifiersEx() & (MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK)) != 0){
				panel.createZoomOut_outer(x, y, mwe.getWheelRotation());
				repaintInner();
			}else{
				panel.scroll(0, -mwe.getWheelRotation() * 50, handleObj);
				repaintInner();
			}
		}
	}
	
	GraphicsDevice device = null;
	private boolean isDisplayTitleBar = true;
	/**
	 * In full screen only the flag is stored; setFullScreenToggle applies it when leaving full
	 * screen.
	 */
	public void setDisplayTitleBar(boolean isDisplayed){
		isDisplayTitleBar = isDisplayed;
		if(isFullScreenFlag) return;
		// setUndecorated only works on a non-displayable frame, so the frame is disposed first and
		// shown again afterwards.
		dispose();
		setUndecorated(!isDisplayTitleBar);
		setVisible(true);
	}
	
	public boolean isDisplayTitleBar(){
		return isDisplayTitleBar;
	}
	
	private boolean isFullScreenFlag = false;
	public boolean isFullScreen(){
		return isFullScreenFlag;
	}
	
	/**
	 * Both directions rebuild the frame: dispose, set decoration (none in full screen or without
	 * title bar), switch the device's full-screen window, then resize and move the panel to the
	 * new bounds.
	 */
	public void setFullScreenToggle(){
		isFullScreenFlag = !isFullScreenFlag;
		
		dispose();
		setUndecorated(isFullScreenFlag || isDisplayTitleBar == false);
		
		//フルスクリーン専用画面に移行する場合
		if(isFullScreenFlag){
			device.setFullScreenWindow(this);
			panel.setFullScreenBounds(getBounds());
		}else{
			device.setFullScreenWindow(null);
		}
		panel.resizeAction(getWidth(), getHeight()); //画面境界線に合わせてpanelのサイズを変更する
		panel.moveAction(getX(), getY()); //画面境界線に合わせてpanelの位置を変更する
		
		setVisible(true);
	}
	/**
	 * Full-screen state saved by cancelFullScreen so revertFullScreen can return to it.
	 */
	boolean isFullScreen_back = false;
	
	public void cancelFullScreen(){
		// Records the state even when not in full screen, so a later revert does nothing.
		isFullScreen_back = isFullScreenFlag; 
		if(isFullScreenFlag){
			setFullScreenToggle();
		}
	}
	
	/**
	 * Re-enters full screen only if cancelFullScreen found it on; without a prior cancel the flag
	 * stays false.
	 */
	public void revertFullScreen(){
		if(isFullScreen_back){
			setFullScreenToggle();
		}
	}
	
	/**
	 * Repaints through the layout module when it is set, otherwise the panel alone.
	 */
	public void repaintInner(){
		if(layoutManage == null){
			panel.repaint();
		}else{
			layoutManage.repaint();
		}
	}
}
