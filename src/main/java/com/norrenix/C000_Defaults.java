/*
 * Compile-time constants shared across the package: window title and geometry, default component
 * sizes, scroll speed, click timing, and classpath image paths. Each is a static final field of a
 * class that cannot be instantiated. The title string is also appended to window titles built from
 * file paths elsewhere in this document.
 */
package com.norrenix;

public class C000_Defaults {
	/**
	 * The private constructor blocks instances, so the class is used only through its static
	 * fields.
	 */
	private C000_Defaults(){}
	/**
	 * csvFilename2WindowTitle appends this after the file name, so changing it changes every
	 * file-based window title.
	 */
	static final String WINDOW_TITLE="think leaf (ふせん) 1.0.1";
	static final int WINDOW_INITIAL_WIDTH=1020;
	static final int WINDOW_INITIAL_HEIGHT=750;
	static final int WINDOW_INITIAL_X=10;
	static final int WINDOW_INITIAL_Y=10;
	static final int MEMOTAG_WIDTH=150;
	static final int MEMOTAG_HEIGHT=40;
	static final int WALLPAPER_WIDTH=330;
	static final int WALLPAPER_HEIGHT=200;
	static final int MEMOIMAGE_WIDTH=400;
	static final int MEMOIMAGE_HEIGHT=400;
	static final int MEMOIMAGE_INTERNAL_WIDTH=600;
	static final int MEMOIMAGE_INTERNAL_HEIGHT=600;
	static final int TODAYSCHEDULE_WIDTH=300;
	static final int TODAYSCHEDULE_HEIGHT=600;
	static final int SCROLL_SPEED=50;
	
	/**
	 * マウスクリックの判定に使う時間（ミリ秒）。
	 */
	static final long MOUSE_CLICK_THRESHOLD_MILLIS=200L;

	static final String RESOURCE_URL_FUSEN="/image/fusenX20.png";
	static final String RESOURCE_URL_FUSEN_RED="/image/fusenX20r.png";
	static final String RESOURCE_URL_FUSEN_BLUE="/image/fusenX20b.png";
	static final String RESOURCE_URL_FUSEN_ALPHA="/image/fusenX_alpha.png";
	static final String RESOURCE_URL_FUSEN_ICON="/image/icon.png";
	static final String RESOURCE_URL_CHECKED="/image/checkmark12.png";
	static final String RESOURCE_URL_UNCHECK="/image/uncheck12.png";

	//プロトタイプ機能を有効にするかどうか
	static final boolean ENABLE_PROTOTYPE_FUNCTION=false;
}
