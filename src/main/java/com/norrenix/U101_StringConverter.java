/*
 * Declares a converter that reads and writes values in a shared string map.
 */
package com.norrenix;

import java.util.HashMap;

public interface U101_StringConverter extends U010_CalcDependency {

	void convert(final HashMap<String, String> h);

}
