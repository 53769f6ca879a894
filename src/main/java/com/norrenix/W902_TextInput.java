/*
 * Tracks a single in-place text editor for a paper object in a static field. create builds a
 * scrolled JTextArea over the object, positions and sizes it from the object and the panel
 * offsets, loads the object's text and stores the new editor as the instance. getStr reads the
 * editor's current text. clear writes that text back into the object through setStr, which records
 * undo history, then removes the component and drops the instance. getStr and clear dereference
 * the instance directly, so callers check isExist first.
 */
package com.norrenix;

import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class W902_TextInput {
	X210__KindOfPaper textInputObj = null;
	JScrollPane			textInput = null;
	JTextArea			textArea = null;
	W200_Frame		textInputFrame = null;
	W100_Panel		textInputPanel = null;

    /**
     * Holds the most recently created editor, or null when none is open; create sets it and clear
     * resets it.
     */
    private static W902_TextInput instance = null;

    private W902_TextInput(JScrollPane scrolltextInput,JTextArea textInput,
    		X210__KindOfPaper obj,W100_Panel panel,W200_Frame f ){
    	this.textInput = scrolltextInput;
    	this.textArea = textInput;
    	this.textInputObj =obj;
    	this.textInputPanel = panel;
    	this.textInputFrame = f;
    };
    public static W902_TextInput getInstance(){
    	return instance;
    }

	public static void create(X210__KindOfPaper obj,
			W100_Panel panel,W200_Frame f,Point mouseP,int p_ascC,int p_ascR ){

		JTextArea textInput = new JTextArea("");
		JScrollPane scrolltextInput = new JScrollPane(
    			textInput ,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		f.layoutManage.addComponent(scrolltextInput);
		// In full screen the editor sits at the object position plus the panel offsets. Otherwise
		// the frame insets are subtracted and the mouse position minus p_ascC/p_ascR is added. The
		// -12 matches the 12-pixel upward shift used when papers are painted.
		if(f.isFullScreen() == true){
		scrolltextInput.setLocation(obj.x + panel.getXoffset(),
                                 obj.y + panel.getYoffset() - 12);
		}else{
		scrolltextInput.setLocation(obj.x + panel.getXoffset()- f.getInsets().left + (mouseP.x - p_ascC),
                                 obj.y + panel.getYoffset()-f.getInsets().top + (mouseP.y-p_ascR) -12);
		}
		// Memo tags get a width clamped to 240..1024 and a height clamped to 64..500, so a default
		// 150x40 memo opens a 240x64 editor. Every other paper gets a height of exactly 48.
		int w = obj.w,h= obj.h ;
		if(obj instanceof X300___MemoTag){
			if(w < 240 ){		w = 240;	}
			if(w > 1024){		w = 1024;	}
			if(h < 64  ){		h = 64;		}
			if(h > 500 ){		h = 500;	}
		}else{
			if(w < 240 ){		w = 240;	}
			if(w > 1024){		w = 1024;	}
			if(h < 48  ){		h = 48;		}
			if(h > 48 ){		h = 48;	}
		}

		textInput.setBackground( obj.col );
		scrolltextInput.setBackground( obj.col );
		scrolltextInput.setSize(w,h);
		f.layoutManage.setZOrder();
		textInput.requestFocusInWindow();

		// For a new or empty paper the area ends up empty, because the space appended is removed
		// again at once.
		if(obj.isNewOne ||  obj.getStr().length() == 0 ){
			textInput.append(" ");		textInput.replaceRange("", 0, 1);
		}else{
			textInput.append(obj.getStr());
		}

    	// The instance is stored only after the component is fully set up, so isExist stays false
    	// until this point.
    	instance = new W902_TextInput(scrolltextInput, textInput, obj, panel,f);
	}

	public static boolean isExist(){
		return instance != null;
	}
	/**
	 * Requires an open editor; close commits the text before the instance is dropped.
	 */
	public static void clear(){
		W902_TextInput textInputInstance = W902_TextInput.getInstance();
		textInputInstance.close();
		instance = null;
	}
	public static String getStr(){
		return W902_TextInput.getInstance().textArea.getText();
	}
	/**
	 * The text is committed through setStr, so the previous string goes onto the object's undo
	 * stack when it differs and the object is not new.
	 */
	private void close(){
		textInputPanel.requestFocusInWindow();

		textInputObj.setStr(textArea.getText());
		textInputFrame.layoutManage.removeComponent(textInput);

		textInput = null;
		textArea = null;
		textInputPanel.requestFocusInWindow();
		textInputPanel = null;
		textInputFrame.clearHandleObj();
		textInputFrame.repaint();
	}

}
