/*
 * Orders calculation nodes into levels. Each pass collects the unplaced nodes whose dependencies
 * all lie in earlier levels and appends them as one set. It stops at the first pass that finds
 * none. Nodes caught in a cycle, or waiting on a dependency that is never placed, are left out of
 * the result.
 */
package com.norrenix;

import java.util.ArrayList;
import java.util.HashSet;

// トポロジカルソーティング

public class L000_CalcOrderBuilder {

	static final int MODE_INTERNAL = 0;
	static final int MODE_EXTERNAL = 1;

	// 依存リストがnullのノードは0次ノードとみなす
	private static boolean isActually0thNode( int mode, L045_ICalcNode node , HashSet<L010_DependencyIdentifier> remain_set) {

		if ( node.getDepends() == null ) return true;

		boolean is0thNode = true;
		for (L010_DependencyIdentifier d : node.getDepends()) {
			if (remain_set.contains(d)) {
				continue;
			}

			// In internal mode a point identifier counts as already satisfied, so it never holds a
			// node back.
			if ( mode == MODE_INTERNAL && d instanceof L011__PointIdentifier  ) {
				continue;
			}

			is0thNode = false;
			break;
		}
		return is0thNode;
	}

	private static HashSet<L045_ICalcNode> get0thNode( int mode, HashSet<L045_ICalcNode> full_set, HashSet<L010_DependencyIdentifier> remain_set ) {

		HashSet<L045_ICalcNode> set = new HashSet<L045_ICalcNode>();
		for (L045_ICalcNode node : full_set ) {
			if ( remain_set.contains(node)) {
				continue;
			}
			if (  isActually0thNode(mode, node,remain_set)  ) {
				set.add(node );
			}
		}
		return set;
	}


	static ArrayList<HashSet<L045_ICalcNode>> computeCalcOrder( int mode, HashSet<L045_ICalcNode> def) {

		ArrayList<HashSet<L045_ICalcNode>> calc_order_list = new ArrayList<HashSet<L045_ICalcNode>>();
		HashSet<L045_ICalcNode> rest_set = new HashSet<L045_ICalcNode>();
		rest_set.addAll(def);
		HashSet<L010_DependencyIdentifier> remain_set = new HashSet<L010_DependencyIdentifier>();

		// For A with no dependencies, B depending on A, and C depending on A and B, the passes
		// give [{A}, {B}, {C}]. Each non-empty pass places new nodes, so the loop ends.
		while (true) {
			HashSet<L045_ICalcNode> calcedSet = get0thNode( mode, rest_set, remain_set );
			if ( calcedSet.isEmpty() ) return calc_order_list  ;
			calc_order_list.add( calcedSet );
			remain_set.addAll(calcedSet);
		}

	}
}
