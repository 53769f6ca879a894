package com.norrenix;

// 出力インタフェース
public interface W170_ExportFormatter
{
	void startExport();//ファイル 開始
	void exportWallpaper_Header(int globalTabIndent, String wallpaperTag);//タグ　1/2
	void exportWallpaper_Tail(int globalTabIndent, String wallpaperTag);//タグ　2/2
	void exportMemo(int globalTabIndent, String memoStr);// メモ文字列
	void endExport();//ファイル　終了→クローズ
	String getString();
}
