/*
 * Callback that acts on named string parameters and named compiled formulas.
 */
package com.norrenix;

import java.util.HashMap;

public interface Z100_Extend_ButtonClick {
	void buttonClick(HashMap<String, String> paramMap, HashMap<String, Z001_Extend_RPNProcesser> codeMap);
}
