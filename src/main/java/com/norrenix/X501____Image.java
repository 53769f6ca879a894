package com.norrenix;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

/**
 * Paperイメージ表示用クラス。
 * 画像を保持し、表示するDrawer
 */
public class X501____Image extends X500___WallPaper implements X000_Drawer, X101_Dropable, Serializable,Runnable  {
	private static final long serialVersionUID = 5790979776649735852L;
	
	/**
	 * When true, getImageRep_orgSize reads the file on the caller's thread, scaled copies are
	 * queued with addTaskFirst, paint dims the background and no border is drawn.
	 */
	boolean isTemporaryFlag = false;
	File imgFile;
	/**
	 * Pixel size of the decoded image, while w and h are the displayed size. When the two sizes
	 * are equal, getImageRep_viewSize returns the original and no scaled copy is made.
	 */
	int w_org, h_org;

	/**
	 * Set only by the size-specified constructor when the display size differs from the original.
	 * While it is set and no strong scaled copy exists, paint shows "wait loading..." and never
	 * asks for a load. offDelayLoad clears it.
	 */
	private boolean suppressLoading = false;
	boolean delayLoad2 = false;
	private SoftReference<BufferedImage> imageRef_orgSize = null;
	private SoftReference<Image> imageRef_viewSize = null;
	/**
	 * Strong reference to the last scaled copy installed by run, so it survives GC until
	 * clearImageCache_viewSize drops it on a size change.
	 */
	private Image hard_imageRef_viewSize = null;

	/**
	 * Size the scaled cache was built for. paint compares it with w and h to detect a resize and
	 * discard the stale copy.
	 */
	private int old_w = -1;
	private int old_h = -1;

	/**
	 * このコンストラクタは自分自身のコピーのためにある。
	 * 意味のある画像情報は埋め込まれていないので注意。
	 */
	private X501____Image(){
		
	}

	@Override
	/**
	 * 現在の状態のコピーを作る。画像キャッシュの参照はコピー元と共有する。
	 * @return X500___WallPaperが持つ派生クラス中の全てのデータの（一時ファイルではない）コピー。
	 */
	public X501____Image getCopy(HashMap<X210__KindOfPaper, X210__KindOfPaper> map, int offsetx, int offsety,boolean useOrgSet,boolean g2g)
	    {
		X501____Image newImage = new X501____Image();

		newImage.setStr_noHistory(this.getStr());
		newImage.x = this.x;
		newImage.y = this.y;
		newImage.col = this.col;
		newImage.h = this.h;
		newImage.w = this.w;

		newImage.imgFile = this.imgFile;
		newImage.w_org   = this.w_org;
		newImage.h_org   = this.h_org;
		newImage.imageRef_orgSize   = this.imageRef_orgSize;
		newImage.imageRef_viewSize   = this.imageRef_viewSize;
		newImage.hard_imageRef_viewSize   = this.hard_imageRef_viewSize;
		newImage.old_w				= this.old_w;
		newImage.old_h				= this.old_h;
		
		newImage.isEmbed = this.isEmbed;
		newImage.fontColor = this.fontColor;
		newImage.x += offsetx;
		newImage.y += offsety;
		
		if( fcache != null ){
			newImage.setFontInfo(this);
		}
		newImage.isTemporaryFlag = this.isTemporaryFlag;

		C004_Util_Debug.println(" Copy ... ");

		newImage.childObjects = new LinkedHashSet<X210__KindOfPaper>();
		getCopy_repChiled(map, newImage, offsetx, offsety, useOrgSet,g2g);
		
		map.put(this, newImage);

		return newImage;
	}


	/**
	 * Multiplies before dividing so integer truncation happens once. Example: w_org=800,
	 * h_org=600, target=400, base=800 gives w=400, h=300.
	 */
	void setScale(int target,int base){
		w = w_org * target / base;
		h = h_org * target / base;
	}

	/**
	 * 幅・高さを相対的に変更し、縦横比を保って再スケールする。
	 * @param dw 幅の変化量
	 * @param dh 高さの変化量
	 */
	@Override
	void sizeChangeRelative(final int dw, final int dh){
		// After clamping to the minimum, the size is refitted from the original dimensions, so the
		// aspect ratio follows w_org:h_org. If both original dimensions are below the new size,
		// the early return leaves the adjusted w and h as they are.
		w += dw;
		h += dh;
		if( w < w_min ) w = w_min;
		if( h < h_min ) h = h_min;

		this.setScale_sizeSpecified(w, h);
	}

	/**
	 * 縦・横の縮小率が小さい方にあわせる。
	 * つまり、もう一方ははみ出して切れる。
	 * 画像が指定サイズより小さければ何もしない。
	 * @param maxX：横の表示サイズ
	 * @param maxY：縦の表示サイズ
	 */
	void setScale_sizeSpecified(final int maxX, final int maxY){
		// Example: 800×600 into 400×400 gives scaleX=2.0 and scaleY=1.5, so the else branch calls
		// setScale(400,600), giving 533×400. The extra width is cut off by paint's clip.
		double scaleX = (double)w_org / (double)maxX;
		double scaleY = (double)h_org / (double)maxY;
		if( scaleX < 1.0 && scaleY < 1.0 ) return;

		if( scaleX < scaleY ){
			setScale(maxX,w_org);
		}else{
			setScale(maxY,h_org);
		}
	}
	/**
	 * 縦・横の縮小率が大きい方にあわせる。
	 * つまり、全体が指定サイズに収まる。
	 * 画像が指定サイズより小さければ何もしない。
	 * @param maxX：横の表示サイズ
	 * @param maxY：縦の表示サイズ
	 */
	void setScale_sizeSpecified2(final int maxX, final int maxY){
		// The same 800×600 into 400×400 example takes the first branch here: setScale(400,800)
		// gives 400×300, which fits.
		double scaleX = (double)w_org / (double)maxX;
		double scaleY = (double)h_org / (double)maxY;
		if( scaleX < 1.0 && scaleY < 1.0 ) return;

		if( scaleX > scaleY ){
			setScale(maxX,w_org);
		}else{
			setScale(maxY,h_org);
		}
	}

	/**
	 * 必要である場合のみ呼ばれる（常に呼ばれるわけではない）
	 * 常に画像はメモリに確保されずに、逐次読み込みが起きる。
	 * 常にキャッシュが生きている訳ではなく、使用しなくなった場合は勝手に解放される。
	 * @return 画像データ
	 */
	BufferedImage getImageRep_orgSize(){
		// For non-temporary images this never decodes synchronously: on a miss it queues an
		// ORGSIZE job and returns null, and run later refills the soft reference.
		BufferedImage rep_org = null;

		//--------------
		// キャッシュにあればそれを読み込む
		if( imageRef_orgSize != null ){
			rep_org  = imageRef_orgSize.get();
			if( rep_org != null ) return rep_org;
		}
		// キャッシュに存在しなくなった場合は、バックグラウンドでの読み込みを依頼する。
		// 読み込まれるまでは"loading..."と表示される。

		if( !isTemporaryFlag ){
			this.setTODO(TODO_CREATE_IMAGE_ORGSIZE);
			X570____BackGroundImageLoader.getInstance().addTask(this);
			return null;
		}
		
		//--------------
		// 一時表示の場合は、その場で読み出す。
		try {
			// On OutOfMemoryError it requests a GC and retries the read once; an IOException on
			// either attempt returns null.
			try {
				rep_org = ImageIO.read( imgFile );
			} catch (IOException e) {
				e.printStackTrace(System.out);
				C004_Util_Debug.println("<in getImageRep()>");
				e.printStackTrace();
				return null;
			}
			this.imageRef_orgSize = new SoftReference<BufferedImage>( rep_org );
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				rep_org = ImageIO.read( imgFile );
			} catch (IOException e1) {
				e1.printStackTrace(System.out);
				C004_Util_Debug.println("<in getImageRep()>");
				e1.printStackTrace();
				return null;
			}
			this.imageRef_orgSize = new SoftReference<BufferedImage>( rep_org );
		}

		return rep_org;
	}

	/** 原版イメージ更新用 */
	void refreshImageRep_orgSize(){
		// Reads only when there is no cached original or the soft reference has been cleared,
		// using the same one-retry-after-GC pattern.
		if( imageRef_orgSize != null ){
			if( imageRef_orgSize.get() != null ) return; /* no need to update */
		}

		BufferedImage rep_org = null;
		try {
			try {
				rep_org = ImageIO.read(imgFile);
			} catch (IOException e) {
				e.printStackTrace(System.out);
				C004_Util_Debug.println("<in getImageRep()>");
				e.printStackTrace();
				return;
			}
			
			this.imageRef_orgSize = new SoftReference<BufferedImage>(rep_org);
		} catch (OutOfMemoryError e) {
			System.out.println("OutOfMemoryError ... do gc");
			System.gc();
			try {
				rep_org = ImageIO.read(imgFile);
			} catch (IOException e1) {
				e1.printStackTrace(System.out);
				C004_Util_Debug.println("<in getImageRep()>");
				e1.printStackTrace();
				return;
			}
			this.imageRef_orgSize = new SoftReference<BufferedImage>(rep_org);
		}
	}

  final static int TODO_CREATE_IMAGE_ORGSIZE= 0x2;
  final static int TODO_CREATE_IMAGE_SCALED 	= 0x4;
  final static int TODO_OPT_CREATECACHE				= 0x8;
	/**
	 * 表示サイズに縮小した画像を返す。
	 * キャッシュになければバックグラウンドでの作成を依頼し、nullを返す。
	 */
	Image getImageRep_viewSize(){
		// Lookup order: the original when unscaled, then the strong scaled copy, then the soft
		// scaled copy, then a rescale of the cached original on the caller's thread, and otherwise
		// a queued job.
		if( w_org == w && h_org == h ) return getImageRep_orgSize();

		if( hard_imageRef_viewSize != null ){
			old_w = w;
			old_h = h;

			return hard_imageRef_viewSize;
		}

		// 前にもまだ記録が残っていれば返す
		if( imageRef_viewSize != null ){
			Image retImage = imageRef_viewSize.get();
			if( retImage != null ){
				old_w = w;
				old_h = h;
	
				return retImage;
			}
		}

		// Rescaling here avoids a file read, but the result is held only softly, unlike run's
		// result, which is also kept strongly.
		if( imageRef_orgSize != null ){
			BufferedImage bi = imageRef_orgSize.get();
			if(bi != null){
				Image result = C003_Util_Image.rescale2(bi,w, h);
				old_w = w;
				old_h = h;

				imageRef_viewSize = new SoftReference<Image>(result);

				return result;
			}
		}

		if( !isTemporaryFlag ){
			this.setTODO(TODO_CREATE_IMAGE_SCALED); // 表示縮小用Imageをつくる
			X570____BackGroundImageLoader.getInstance().addTask(this);
			return null;
		}

		
		//---
		// 一時表示の場合は優先して作成する
		setTODO(TODO_CREATE_IMAGE_SCALED); // 表示縮小用Imageをつくる
		X570____BackGroundImageLoader.getInstance().addTaskFirst(this);
		return null;
	}
	
	boolean isDelayLoad(){
		return suppressLoading;
	}
	void offDelayLoad(){
		suppressLoading = false;
	}
	

	private int todo = 0;
	private int todo_opt = 0;
	static final int FLAG_TEMPOLARY = 1;
	void setTODO(int _t){
		this.todo = _t|todo_opt;
	}

	
	public static void memorycheck(){
    Runtime rt = Runtime.getRuntime();
     long total = rt.totalMemory();
     long free  = rt.freeMemory();

		// Dividing by 1024, 32, 4 and 8.0 equals dividing by 1048576, giving free memory in MB
		// with a fraction, while total is integer-divided into whole MB.
		System.out.println ( "Total JVM Memory:" + (total/(1024*1024) ) + "MB  " + " Free Memory = " + (((free/1024)/32)/4)/8.0 + "MB");
	}

	
	@Override
	public void run() {
		if( (this.todo & TODO_CREATE_IMAGE_ORGSIZE) != 0 ){
			refreshImageRep_orgSize();
		}

		if( (this.todo & TODO_CREATE_IMAGE_SCALED) != 0 ){
			Image result = null;
			BufferedImage org = null;
			// the size this copy is made for; paint may resize the image meanwhile
			int sw = w, sh = h;
			
			try{
				try{

					org = ImageIO.read(imgFile);
					if( (this.todo & TODO_OPT_CREATECACHE)  != 0 ) this.imageRef_orgSize =new SoftReference<BufferedImage>( org );
					
					result = C003_Util_Image.rescale2(org,sw, sh);
				}catch (Exception e) {
					e.printStackTrace(System.out);
					C004_Util_Debug.println("<in getImageRep()>");
					e.printStackTrace();
					return;
				}

				SoftReference<Image> sf = new SoftReference<Image>(result);
				// This result is held strongly as well as softly, so it survives GC until the next
				// size change. A copy made for a size that has changed since is dropped; the next
				// paint asks for the new size.
				synchronized(this){
					if( sw != w || sh != h ) return;
					imageRef_viewSize = sf;
					hard_imageRef_viewSize = result;
				}
			}catch (OutOfMemoryError e) {
				System.out.println("OutOfMemoryError(in Creating Scaled Image) ... do gc");
			}
			
		}
		memorycheck();

	}

	
	void setImageRep(BufferedImage rep){

		this.imageRef_orgSize = new SoftReference<BufferedImage>(rep);
	}
	
	/**
	 * Decodes synchronously and passes any IOException up to the caller.
	 */
	void setImageRep(final File file) throws IOException{
		this.imgFile = file;

		final BufferedImage rep = ImageIO.read( imgFile );

		this.imageRef_orgSize = new SoftReference<BufferedImage>(rep);
	}


	void clearImageCache(){
		if( imageRef_orgSize != null ){
			imageRef_orgSize.clear();
			imageRef_orgSize = null;
		}
	}
	/**
	 * Synchronized like run's install block, so clearing and installing a scaled copy cannot
	 * interleave.
	 */
	synchronized void clearImageCache_viewSize(){
		if( imageRef_viewSize != null ){
			this.hard_imageRef_viewSize = null;
			imageRef_viewSize.clear();
			imageRef_viewSize = null;
		}
	}

	/**
	 * The display size equals the decoded image's size, so no scaled copy is needed until the
	 * image is resized; file serves only for later reloads.
	 */
	public X501____Image(BufferedImage image, final File file, String _str,int cx,int cy) {
		this.x = cx; this.y = cy;
		this.w = image.getWidth();
		this.h = image.getHeight();

		this.w_org = w;
		this.h_org = h;

		this.setStr(_str);
		isNewOne = false; /* dont Focus This */
		this.imgFile = file;

		setImageRep(image);

		col = new Color(255,255,255);
		childObjects = new LinkedHashSet<X210__KindOfPaper>();
	}

	
	public X501____Image(File file, String _str,int cx,int cy)throws IOException{
		init_internal(file, _str, cx, cy,0);
	}
	
	public X501____Image(File file, String _str,int cx,int cy,int flg)throws IOException{
		init_internal(file, _str, cx, cy,flg);
	}

	/**
	 * The size comes from the decoded file, and a read failure propagates as IOException to the
	 * constructor's caller.
	 */
	void init_internal(File file, String _str,int cx,int cy,int flg)throws IOException{
		this.x = cx; this.y = cy;
		this.setStr(_str);
		isNewOne = false; /* dont Focus This */
		col = new Color(255,255,255);
		
		setImageRep(file);
		
		final BufferedImage rep = ImageIO.read( imgFile );

		this.imageRef_orgSize = new SoftReference<BufferedImage>(rep);

		this.w = rep.getWidth();
		this.h = rep.getHeight();

		this.w_org = w;
		this.h_org = h;

		childObjects = new LinkedHashSet<X210__KindOfPaper>();
	}

	/**
	 * Restores a saved image without decoding anything. suppressLoading is set only when the flag
	 * is true and the display size differs from the original.
	 */
	public X501____Image(File file, String _str,int cx,int cy,int w,int h,int w_org,int h_org,boolean suppressLoading)throws IOException{
		this.x = cx; this.y = cy;
		this.setStr(_str);
		isNewOne = false; /* dont Focus This */
		this.imgFile = file;
		col = new Color(255,255,255);
		
		this.w = w;
		this.h = h;
		this.old_w = w;
		this.old_h = h;

		this.w_org = w_org;
		this.h_org = h_org;

		childObjects = new LinkedHashSet<X210__KindOfPaper>();
		
		if( (w != w_org) || (h != h_org )){
			if( suppressLoading ){
				this.suppressLoading = suppressLoading;
				this.delayLoad2 = suppressLoading;
			}
		}
	}


	private float alpha = 1.0f;
	@Override
	public void paint(Graphics2D g,int ofsx,int ofsy) {
		//------------
		if(( panel.renderMode & 2 ) == 0){
			// Skips drawing when the box lies more than 200 px outside the visible area, unless
			// bit 2 of renderMode is set.
			if(( (this.x+ofsx+w) < -200 )|| ((panel.getScaledWidth()+200) < this.x+ofsx) ){
				return;
			}
			
			if(( (this.y+ofsy+h) < -200 )|| ((panel.getScaledHeight()+200) < this.y+ofsy) ){
				return;
			}

		}
		
		//----------------------
		// 一時表示中は背景を徐々に暗くする
		if( this.isTemporaryFlag ){
			// alpha starts at 1.0 and drops by 0.05 per paint until it is no longer above 0.3, so
			// the black overlay's opacity (1−alpha) rises from 0 to about 0.7 over roughly 14
			// paints.
			if( alpha > 0.3 ){
				alpha -= 0.05;
			}
			g.setComposite(AlphaComposite.getInstance
	                 ( AlphaComposite.SRC_OVER, 1.0f-alpha ));

			g.setPaint(Color.BLACK);
			g.fill(new Rectangle2D.Double(0,0,2000,2000));
			g.setComposite(AlphaComposite.getInstance
	                 ( AlphaComposite.SRC_OVER ));
		}
		

		// The box's top edge is 12 px above y, because y is the baseline of the caption text.
		g.setClip(x+ofsx, (y-12) + ofsy, w, h );
		if( suppressLoading && ( this.hard_imageRef_viewSize == null ) ){
			g.setPaint(Color.WHITE);
			g.fill(new Rectangle2D.Double(x+ofsx  ,(y-12)+ ofsy , w-1, h-1));
			
			g.setPaint(Color.BLACK);
			g.drawString("wait loading...", x+2+ofsx, y+ofsy );
			
			g.setClip(null);
		}else{
			// After a resize the scaled copy is dropped, and CREATECACHE is turned on so later
			// background jobs keep the original as well.
			if( (this.old_w != w ) || (this.old_h != h) ){
				this.clearImageCache_viewSize();
				old_w  = w;
				old_h  = h;

				this.todo_opt |= TODO_OPT_CREATECACHE;
			}
			
			Image scaledImage = this.getImageRep_viewSize();
			if( scaledImage != null ){
				// mainの画像を表示
				g.drawImage(scaledImage, x+ofsx, (y-12)+ofsy+1, null );
			}else{
				g.setPaint(Color.GRAY);
				g.fill(new Rectangle2D.Double(x+ofsx  ,(y-12)+ ofsy , w-1, h-1));
				
				g.setPaint(Color.BLACK);
				g.drawString("now loading...", x+2+ofsx, y+ofsy );
				
				g.setClip(null);
			}

			
			g.setPaint(Color.GRAY);
			// Caption lines are drawn over the image, 16 px apart, starting at baseline y.
			String [] str = getSplitedString();
			for(int i =0; i< str.length;i++){
				g.drawString(str[i], x+2+ofsx, y+(i*16)+ofsy);
			}
			
			g.setClip(null);
		}

		if(!isTemporaryFlag && ! isEmbed ){
			g.setPaint(Color.GRAY);
			g.draw(new Rectangle2D.Double(x+ofsx, (y-12)+ofsy, w, h ));
		}

		isMouseOver = false;
	}


	@Override
	public String getStringRep() {
		// Produces the "x,y,str" form that setStringRep parses, e.g. "10,20,cat".
		return x + "," + y+ "," + getStr();
	}

	@Override
	public void setStringRep(String value) {
		// x, y and the text are restored from "x,y,str". Fewer than two tokens throw
		// NoSuchElementException, and non-integers throw NumberFormatException.
		StringTokenizer st = new StringTokenizer(value,",");
		String xs = st.nextToken();
		String ys = st.nextToken();
    // Taking everything after the second comma keeps commas in the text: "10,20,a,b" restores the
    // text "a,b".
    setStr(value.substring(xs.length()+1+ys.length()+1));

    x = Integer.valueOf(xs);
    y = Integer.valueOf(ys);
	}


}
