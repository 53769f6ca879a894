/*
 * Declares a dependency node with a set of input labels and one output label.
 */
package com.norrenix;

import java.util.Set;

public interface U010_CalcDependency {
	Set<String> getInLabels();
	void addInLabel(String label);
	String getOutLabel();
	void setOutLabel(String label);
}
