/*
 * Single-method interface for objects whose save may throw IOException.
 */
package com.norrenix;

import java.io.IOException;

public interface X102_NeedSaveObj{
	public void save() throws IOException ;
}
