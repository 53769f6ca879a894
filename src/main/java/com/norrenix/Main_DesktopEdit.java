/*
 * Runs the main program with the desktop file path as its only argument.
 */
package com.norrenix;

public class Main_DesktopEdit {

	public static void main(String[] args) {

		C003_Util_Image.generateClip();
		Main.main(new String[]{C003_Util_Image.getDesktopFusenPath()});
	}




}
