/*
 * Wraps a calc node as an identifier; getInstance looks the node up in the caller's map and
 * returns the stored wrapper when there is one.
 */
package com.norrenix;

import java.util.HashMap;

public class L999__NodeIdentifier {

	private final L045_ICalcNode id;

	private L999__NodeIdentifier(L045_ICalcNode id)
	{
		this.id = id;
	}

	/**
	 * A miss builds a new wrapper without putting it into hashMap, so two misses for the same node
	 * give two distinct objects.
	 */
	public static L999__NodeIdentifier getInstance(HashMap<L045_ICalcNode, L999__NodeIdentifier> hashMap, L045_ICalcNode id)
	{
		L999__NodeIdentifier targetPoint = hashMap.get(id);

		return targetPoint != null ? targetPoint : new L999__NodeIdentifier(id);
	}

}
