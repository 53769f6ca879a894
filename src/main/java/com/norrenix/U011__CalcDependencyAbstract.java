/*
 * Stores input labels in a hash set, so adding a label twice keeps one copy, and keeps the output
 * label in a single replaceable field.
 */
package com.norrenix;

import java.util.HashSet;
import java.util.Set;

public abstract class U011__CalcDependencyAbstract implements U010_CalcDependency {
	protected String     outLabel;
	protected HashSet<String>     inLabels= new HashSet<String>();

	@Override
	public void addInLabel(String label) {
		inLabels.add(label);
	}

	@Override
	public Set<String> getInLabels() {
		// Returns the field itself, so a caller that adds to the returned set changes this object.
		return inLabels;
	}

	@Override
	public String getOutLabel() {
		return outLabel;
	}

	@Override
	public void setOutLabel(String outLabel) {
		this.outLabel = outLabel;
	}

}
