package com.norrenix;

import java.util.HashMap;

import javax.swing.SwingUtilities;

public class X525______MbImageReductorController extends X520_____ImageControllerBase {

	int mode = 0;
	X525______MbImageReductorController(	X503_____WritableImage image,
								int mode
								 )
	{
		super(image);
	}
	
	/*---------------
	 * 
	 * Reduces the colors on a worker thread and repaints the panel when done
	 *   
	 *-------------*/
	void preview(	final W100_Panel panel,
					final HashMap<String, String> options,
					final HashMap<String, Z001_Extend_RPNProcesser> processers)
	{
		(new Thread(){
				@Override
				public void run(){
					// One run at a time: a later preview waits for the earlier one, then restores the
					// image, so repeated previews never stack or mix reductions.
					synchronized(X525______MbImageReductorController.this){
					revertImage();
					System.out.println("preview");
					
					String colors = options.get("colors");
					int i=50;
					try{ i = Integer.parseInt(colors); }catch(Exception e){}
					
					X505_____MbImageReductor2 mbv = new X505_____MbImageReductor2(targetImage);
					mbv.setNumberOfColors(i);
					mbv.scanColors_withKohonenMap();
					mbv.createMb2();
					mbv.rendByMetaBall();
					}
					
					// The repaint is handed to the Swing event thread because Swing components
					// must only be touched there.
					SwingUtilities.invokeLater(new Runnable(){
						@Override
						public void run() {
							panel.repaint();
						}
					});
					
				}
			}).start();
		
	}
	
	/*---------------
	 * 
	 * Commit or discard the result
	 *   
	 *-------------*/
	@Override
	void ok(	HashMap<String, String> options,
				 HashMap<String, Z001_Extend_RPNProcesser> processers)
	{
		target.setModify();
	}
	@Override
	void cancel(
			HashMap<String, String> options,
			 HashMap<String, Z001_Extend_RPNProcesser> processers)
	{
		target.setInternalImage(orgImage);
	}
}
