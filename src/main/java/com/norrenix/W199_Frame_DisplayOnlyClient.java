/*
 * Shows a remote image: the inner panel fetches it over HTTP and draws it shifted by a scroll
 * offset that left-drags and the mouse wheel change. When the view runs past the fetched region,
 * painting asks for a larger region by appending x,y,width,height as a query. A one-second Swing
 * timer can also re-fetch the current region once a repaint interval is set. Fetches run on a new
 * thread, and a reloading flag under the panel's lock lets one run at a time.
 */
package com.norrenix;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * リモートのふせん　表示専用クライアント（サーバから画像を取得して表示する）
 */
public class W199_Frame_DisplayOnlyClient extends JFrame
	implements MouseListener, MouseMotionListener, MouseWheelListener
{
	private static final long serialVersionUID = 4097;

	/**
	 * 実体（Graphicsを持っている）
	 */
	private InnerPanel innerPanel;
	
	/**
	 * 実体 　（Graphicsを持っている）
	 */
	private class InnerPanel extends JPanel
	{
		final Color bgColor = new Color(128,128,128); 
		
		/**
		 * Base address; each region fetch appends a query to it.
		 */
		String strURL;
		
		BufferedImage innerImage;
		
		/**
		 * offset+widthがGraphics範囲外かを判定する。
		 */
		int imgXoffset;
		int imgYoffset;
		/**
		 * The constructor loads an image but leaves the region fields at zero, so the first paint
		 * finds the view outside a zero-size region and requests a reload.
		 */
		int imgWidth;
		int imgHeight;
		
		/**
		 * View origin in image coordinates; scroll moves it opposite to the mouse, so the content
		 * follows the pointer.
		 */
		int xoffset;
		int yoffset;

		InnerPanel(String strURL)
		{
			this.strURL = strURL;
			this.innerImage = loadFile(strURL);
		}


		/**
		 * 再描画　メイン処理
		 */
		@Override
		public void paint(Graphics g)
		{
			// 壁紙の再描画（背景）
			int w = this.getWidth();
			int h = this.getHeight();


			// 画像の再描画メイン
			synchronized ( this )
			{
				// Filling and drawing under the panel lock keep the image and the offsets from one
				// fetch together.
				g.setColor(bgColor);
				g.fillRect(0, 0, w, h);
							
				Graphics2D g2d = (Graphics2D)g;
				// The region's origin minus the view origin is the screen position: a region at x
				// 100 with the view at x 150 draws at x -50.
				g2d.drawImage(innerImage, imgXoffset - xoffset, imgYoffset - yoffset, this);

			}

			
			// 画像画像の更新
			if
			(
				xoffset < imgXoffset
				||
				yoffset < imgYoffset
				||
				imgXoffset + imgWidth < xoffset +w
				||
				imgYoffset + imgHeight < yoffset + h
			)
			{
				// Asks for at least twice the panel size without shrinking the current region: a
				// 640-wide panel with a 1000-wide region asks for 1280.
				int reqWidth = w *2 > imgWidth ? w *2 : imgWidth;
				int reqHeight = h *2 > imgHeight ? h *2 : imgHeight;
				// x moves back a quarter of the requested width, y a quarter of the panel height:
				// with offsets 0, reqWidth 1280 and h 640, the request starts at -320, -160. The
				// reloading flag drops repeat paints during a fetch.
				requireReload(xoffset-reqWidth/4, yoffset-h/4, reqWidth, reqHeight);
			}

		}
		
		void scroll(int xdelta, int ydelta)
		{
			xoffset -= xdelta;
			yoffset -= ydelta;
		}
		
		/**
		 * 画像読み込み
		 * @param strURL 画像のURL
		 */
		private BufferedImage loadFile(String strURL)
		{
			// A malformed address or a read error prints the trace and yields null; ImageIO.read
			// also returns null when no reader recognises the data.
			try
			{
				URL url = new URL(strURL);
				
				try
				{
					return ImageIO.read(url);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return null;
				}

			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * Allows one fetch at a time; set back to false when the fetch ends, failed or not.
		 */
		boolean reloading = false;
		
		void requireReload()
		{
			// Fetches the region already shown, as the timer does.
			requireReload(imgXoffset, imgYoffset, imgWidth, imgHeight);
		}
		
		void requireReload(final int newXoffset, final int newYoffset, final int newWidth, final int newHeight)
		{
			synchronized ( this )
			{
				// Testing and setting in one locked block stops two callers from both starting a
				// fetch.
				if ( reloading )
					return;
				
				reloading = true;
			}


			new Thread(new Runnable(){
				@Override
				public void run()
				{
					// 重い処理
					BufferedImage tmpImage = loadFile(strURL + "?" + newXoffset + "," + newYoffset + "," + newWidth + "," + newHeight);
					if ( tmpImage != null )
					{

						// Image and region are replaced together under the lock that paint draws
						// with, so paint never pairs a new image with old offsets.
						synchronized (InnerPanel.this)
						{
							reloading = false;
							
							innerImage = tmpImage;
							imgXoffset = newXoffset;
							imgYoffset = newYoffset;
							imgWidth = newWidth;
							imgHeight = newHeight;							
						}

						repaint();
					}
					else
					{
						// a failed fetch lets the next scroll or reload fetch again
						synchronized (InnerPanel.this)
						{
							reloading = false;
						}
					}
				}
			}).start();
		}
		

	}
	
	/**
	 * 再描画トリガ
	 */
	void requireReload()
	{
		innerPanel.requireReload();
	}
	

	/**
	 * コンストラクタ
	 * @param gd
	 * @param gc
	 * @param ip
	 * @param port
	 * @param subPath
	 * @throws HeadlessException
	 */
	public W199_Frame_DisplayOnlyClient(final GraphicsDevice gd, GraphicsConfiguration gc, String ip, String port, String subPath) throws HeadlessException
	{
		super(gc);
		device = gd;
		setTitle("リモートのふせん (" + ip + " " + subPath + ")");
	
		
		
		final W199_Frame_DisplayOnlyClient thisFrame = this;
		
		addWindowListener(new WindowListener()
		{
			public void windowOpened(WindowEvent e)
			{
			}

			public void windowClosing(WindowEvent e)
			{
				// リスナ停止
				timer.stop();
				// Closing the window ends the program, as closing the last board does.
				System.exit(0);
			}

			public void windowClosed(WindowEvent e)
			{
			}

			public void windowIconified(WindowEvent e)
			{
			}

			public void windowDeiconified(WindowEvent e)
			{
			}

			public void windowActivated(WindowEvent e)
			{
			}

			public void windowDeactivated(WindowEvent e)
			{
			}
		});
		addComponentListener(new ComponentListener()
		{

			public void componentHidden(ComponentEvent e)
			{
			}

			public void componentMoved(ComponentEvent e)
			{
			}

			public void componentResized(ComponentEvent e)
			{
			}

			public void componentShown(ComponentEvent e)
			{
			}
		});
		
		// The panel loads the base image in its constructor, so construction waits for that first
		// fetch.
		innerPanel = new InnerPanel("http://" + ip + ":" + port + "/" + subPath);
		innerPanel.addMouseListener(this);
		innerPanel.addMouseMotionListener(this);
		innerPanel.addMouseWheelListener(this);
		getContentPane().add(innerPanel);

		// Ticks each second; nCount counts ticks, so with interval 3 a reload fires on every
		// fourth tick, and interval 0 makes each tick return at once.
		timer = new Timer(1000, new ActionListener()
		{
			int nCount = 0;
			
			public void actionPerformed(ActionEvent ae)
			{
				if (thisFrame.getRepaintInterval() == 0)
				{
					return;
				}

				nCount++;
				if (nCount > getRepaintInterval()) 
				{
					nCount = 0;

					// 再読み込み
					thisFrame.requireReload();
				}
			}
		});
		timer.start();
	}
	

	/**
	 * 画像再描画の　時間間隔
	 */
	private int repaintInterval = 0;
	/**
	 * Guards repaintInterval between setRepaintInterval and the timer's reads.
	 */
	private Object repaintIntervalLock = new Object();
	W202_LayoutManagementModule layoutManage;
	
	int getRepaintInterval()
	{
		synchronized(repaintIntervalLock)
		{
			return repaintInterval;
		}
	}

	/**
	 * 画像再描画の　時間間隔を設定する
	 * @param r
	 */
	void setRepaintInterval(int r)
	{
		synchronized(repaintIntervalLock)
		{

			this.repaintInterval = r;

		}
	}


	/**
	 * 各種リスナに関する部分
	 */
	private Timer timer = null;
	
	// mouseAdapter
	private int handleMode;
	private static final int HANDLEMODE_DRAG = 1;
	private static final int HANDLEMODE_RESIZE = 2;// 画像のサイズ変更時
	private static final int HANDLEMODE_MAKE_RERATION = 3;

	private int oldx, oldy;
	private int moveStartX, moveStartY;

	public void mouseClicked(MouseEvent event)
	{
	}

	public void mousePressed(MouseEvent event)
	{
		// Only the left button sets a mode; any other press leaves 0, which mouseReleased treats
		// as a click and answers with the popup for the right button.
		handleMode = 0;

		int x = event.getX();
		int y = event.getY();

		moveStartX = x;
		moveStartY = y;

		switch (event.getButton())
		{
		case MouseEvent.BUTTON1: // 左
			handleMode = HANDLEMODE_DRAG;

			moveStartX = x;
			moveStartY = y;
			oldx = x;
			oldy = y;
			break;

		}
	}

	public void mouseDragged(MouseEvent event)
	{
		final int x = event.getX();
		final int y = event.getY();

		switch (handleMode)
		{
			case HANDLEMODE_DRAG :
			{
				// Scrolls by the movement since the last drag event, not since the press.
				innerPanel.scroll(x-oldx, y-oldy);
	
				break;
			}
		}

		oldx = x;
		oldy = y;

		repaint();
	}

	X501____Image tmpImgObj = null;
	
	public void mouseReleased(MouseEvent event)
	{
		final int x = event.getX();
		final int y = event.getY();

		switch ( handleMode )
		{
			case 0:
				switch ( event.getButton() )
				{
					case MouseEvent.BUTTON3:		
					{
						// 右クリック
						W299_PopupForClient pop = new W299_PopupForClient(this);
						pop.show(innerPanel, x, y);
						
						break;
					}
				}
		}
	}

	public void mouseExited(MouseEvent event)
	{
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseMoved(MouseEvent event)
	{
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// Each wheel step scrolls 50 pixels; a positive rotation increases yoffset.
		innerPanel.scroll(0, - e.getWheelRotation() * 50);
		repaint();
	}


	//──────────────────────────────────────────

	GraphicsDevice device = null;

	/**
	 * ウィンドウタイトルバーを隠すか。　設定
	 */
	private boolean isDisplayTitleBar = true;

	public void setDisplayTitleBar(boolean isDisplayTitleBar)
	{
		this.isDisplayTitleBar = isDisplayTitleBar;

		// In full screen only the setting is stored; setFullScreenToggle applies it when leaving
		// full screen.
		if (isFullScreenFlag == false)
		{
			// setUndecorated can only be called on a frame that is not displayable, hence dispose
			// before it and setVisible after it.
			this.dispose(); // 画面を非表示に
			this.setUndecorated( ! this.isDisplayTitleBar);// 枠の無い（見えない）画面を作成
			this.setVisible(true);
		}
	}

	/**
	 * ウィンドウタイトルバーを隠すか。　取得
	 */
	public boolean isDisplayTitleBar()
	{
		return this.isDisplayTitleBar;
	}

	/**
	 * 全画面表示であるか。　(isFullScreenを外部に公開)
	 */
	private boolean isFullScreenFlag = false;

	public boolean isFullScreen()
	{
		return isFullScreenFlag;
	}

	/**
	 * 全画面表示の　切り替え
	 */
	public void setFullScreenToggle()
	{
		isFullScreenFlag = ! isFullScreenFlag;

		this.dispose(); // 画面を非表示に
		// Full screen always drops the decorations; in a window they follow the title-bar setting.
		this.setUndecorated(isFullScreenFlag || ! this.isDisplayTitleBar);// 枠の無い（見えない）画面を作成

		if (isFullScreenFlag)
		{
			device.setFullScreenWindow(this);
		} else
		{
			device.setFullScreenWindow(null);
		}

		this.setVisible(true);
	}

	boolean isFullScreen_back = false;

	public void cancelFullScreen()
	{
		// Remembers the state for revertFullScreen, so a cancel then a revert returns to full
		// screen only if it was on.
		isFullScreen_back = isFullScreenFlag;

		if (isFullScreenFlag)
		{
			this.setFullScreenToggle();
		}
	}

	public void revertFullScreen()
	{
		if (isFullScreen_back)
		{
			this.setFullScreenToggle();
		}
	}

	public void repaintInner()
	{
	}

	/**
	 * 起動しろw
	 */
	public static void main(String[] args)
	{
		// Expects host, port and path; with fewer arguments it returns without opening a window.
		if ( args.length < 3 )
			return;
		
		String ip = args[0];
		String port = args[1];
		String subPath = args[2];
		
		
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		GraphicsConfiguration gc = gd.getDefaultConfiguration();
		W199_Frame_DisplayOnlyClient frame = new W199_Frame_DisplayOnlyClient(gd, gc, ip, port, subPath);
		frame.setBounds(10, 10, 640, 640);

		try
		{
			// Any failure setting this look and feel is ignored, and the default stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			// SwingUtilitiesで　コンポーネントツリー　全体の外見を更新する
			SwingUtilities.updateComponentTreeUI(frame);
		}
		catch (Exception ex){}

		
		frame.setVisible(true);

		
	}

	
	
}
