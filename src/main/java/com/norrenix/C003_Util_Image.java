/*
 * Image helpers: rescaling, reading an image from the system clipboard, and saving images into a
 * clip directory with timestamp names. On Windows the clip and custom.fus locations are built
 * under the appdata environment folder. Elsewhere they are relative to the working directory.
 * generateClip and generateCustomPath set appdata_home as a side effect, and the desktop-path
 * getters read it.
 */
package com.norrenix;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public abstract class C003_Util_Image {

	/**
	 * サイズを決まったものに変更します。
	 */
	public static BufferedImage rescale_old(BufferedImage bufferedImage,int width,int height){
		// When the size already matches, the input object itself is returned, not a copy.
		if(bufferedImage.getWidth()==width && bufferedImage.getHeight()==height){
			return bufferedImage;
		}
		BufferedImage b=new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
		// Separate x and y factors do not keep the aspect ratio: 800x600 to 400x400 scales by 0.5
		// and about 0.667.
		AffineTransform trans=AffineTransform.getScaleInstance(
				((double)width)/((double)bufferedImage.getWidth()),
				((double)height)/((double)bufferedImage.getHeight()));
		//透過色を持つIndexColorModelの場合は、全体を透過色で塗りつぶしておく
		if(b.getColorModel().hasAlpha() && b.getColorModel() instanceof IndexColorModel){
			int transparent=((IndexColorModel)b.getColorModel()).getTransparentPixel();
			for(int i=0; i<b.getWidth(); i++){
				for(int j=0; j<b.getHeight(); j++){
					b.setRGB(i, j, transparent);
				}
			}
		}
		Graphics2D g2=b.createGraphics();
		g2.drawImage(bufferedImage, trans, null);
		g2.dispose();
		return b;
	}
	public static BufferedImage rescale2(BufferedImage bufferedImage,int width,int height){
			if(bufferedImage.getWidth()==width && bufferedImage.getHeight()==height){
				return bufferedImage;
			}
			// A premultiplied ABGR target keeps transparency, and the bicubic, antialiasing and
			// quality hints favour smoothness over speed.
			BufferedImage b=new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR_PRE);
			AffineTransform at=AffineTransform.getScaleInstance(
					((double)width)/((double)bufferedImage.getWidth()),
					((double)height)/((double)bufferedImage.getHeight()));
			Graphics2D g2=b.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.drawImage(bufferedImage, at, null);
			g2.dispose();
			return b;
	}

	/**
	 * クリップボードから画像を取得する
	 */
	public static BufferedImage getImageFromClipboard() {
	    Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
	    if (transferable == null){
	        return null;
	    }
	    DataFlavor[] flavors=transferable.getTransferDataFlavors();
	    DataFlavor flavor=null;
	    // The first flavor whose representation class is Image is used; null is returned for an
	    // empty clipboard, no image flavor, or a failed transfer.
	    for (int i=0; i<flavors.length; i++){
	        if (flavors[i].getRepresentationClass().equals(java.awt.Image.class)){
	            flavor=flavors[i];
	            break;
	        }
	    }
	    if (flavor == null){
	        return null;
	    }
	    java.awt.Image image=null;
	    try{
	        image=(java.awt.Image)transferable.getTransferData(flavor);
	        return imageToBufferedImage( image );
	    }catch (IOException e){
	        e.printStackTrace();
	    }catch (UnsupportedFlavorException e){
	        e.printStackTrace();
	    }
	    return null;

	}
	public static BufferedImage imageToBufferedImage( Image image ){
	    // Drawing onto a new ARGB image converts any Image into a BufferedImage of the same pixel
	    // size.
	    BufferedImage bufferedImage = new BufferedImage(
	            image.getWidth(null),
	            image.getHeight(null),
	            BufferedImage.TYPE_INT_ARGB );
	    Graphics g = bufferedImage.getGraphics();
	    g.drawImage(image, 0, 0, null);
	    g.dispose();
	    return bufferedImage;
	}


	private static File clip=null;
	/**
	 * 画像を保存するclipディレクトリを返します。
	 * Windowsではappdata配下を使います。
	 */
	static File generateClip(){
		// On Windows the directories are recreated and returned on every call, because clip is
		// assigned only on the fallback path. If appdata is unset, new File(null) throws, and
		// control falls through to the relative "clip" directory.
		if(clip==null && C001_Util_Generic.isWin()){
			try{
				if(appdata==null) {
					appdata = System.getenv("appdata");
				}
				File parent = new File(appdata);
				appdata_home = new File(parent, "think leaf");
				appdata_home.mkdir();
				File clipDir = new File(appdata_home,"clip");
				clipDir.mkdir();
				return clipDir;
			}catch(Exception e){
				//nop
			}
		}
		if(clip==null){
			clip=new File("clip");
		}
		return clip;
	}
	static File generateCustomPath(){
		if(clip==null && C001_Util_Generic.isWin()){
			try{
				if(appdata==null) {
					appdata = System.getenv("appdata");
				}
				File parent = new File(appdata);
				appdata_home = new File(parent, "think leaf");
				appdata_home.mkdir();
				// On Windows any exception here yields null instead of the relative fallback.
				return new File(appdata_home,"custom.fus");
			}catch(Exception e){
				//nop
				return null;
			}
		}
		// On other platforms this is "custom.fus" relative to the working directory.
		return new File("custom.fus");
	}
	/**
	 * Cached appdata value and the think leaf folder under it; appdata_home stays null until one
	 * of the two generate methods runs on Windows.
	 */
	private static String appdata=null;
	private static File appdata_home=null;
	static String getDesktopFusenPath(){
		// If appdata_home is still null, File treats the call as new File(child), so the path
		// resolves against the working directory.
		return new File(appdata_home,"wallpaper.bmp.fus").getAbsolutePath();
	}
	static String getDesktopPath_jpg(){
		return new File(appdata_home,"wallpaper.jpg").getAbsolutePath();
	}
	static boolean isDesktopFusenPath(String path){
		if(!C001_Util_Generic.isWin()){
			return false;
		}
		// The compare is an exact string match against the absolute path, with no normalisation of
		// case or separators.
		return path.equals(getDesktopFusenPath());
	}
	static String getDesktopBmpPath(){
		return new File(appdata_home,"wallpaper.bmp").getAbsolutePath();
	}

	public static File imageToFile(
			BufferedImage bufferedImage, String extension) throws IOException {

			File clip = generateClip();
			clip.mkdir();
			// "jpeg" is kept as the ImageIO format name, but the file gets a .jpg suffix. Two
			// saves in the same millisecond target the same name.
			File file = new File(clip, C001_Util_Generic.getTimestampStr() + "." + (extension.equals("jpeg") ? "jpg" : extension));
			ImageIO.write(bufferedImage, extension, file);
			return file;
	}
	public static File imageFileToClipDir(File file) throws IOException {
		File dir=generateClip();
		// The whole file name is used as the suffix, so "a.png" is saved as "<timestamp>.a.png".
		String extension=file.getName();
		dir.mkdir();
		File file2=null;

		// Files.copy fails if the target already exists, so each retry waits 50 ms for a fresh
		// timestamp; after three failures the method returns null.
		for(int i=0; i<3; i++) {
			file2=new File(dir,C001_Util_Generic.getTimestampStr()+"."+extension);
			try{
				Files.copy(file.toPath(),file2.toPath());
				break;
			}catch(Exception e){
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e2) {
					//nop
				}
				file2=null;
			}
		}

		return file2;
	}


}
