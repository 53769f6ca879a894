/*
 * Maps dependency keys to calculation nodes, with an optional format string per key and a set of
 * the distinct nodes stored. checkCalcOrder builds the level order from that set. calcUpdate then
 * calls calc on each node level by level, printing every level index and its values. refresh runs
 * the two in that order.
 */
package com.norrenix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/*
・L045_ICalcNodeを実装したnodes を ソート（calcOrderに格納）したものの実行
*/

public class L020_SpreadSheet {

	protected HashMap<L010_DependencyIdentifier, L045_ICalcNode> map;
	protected HashMap<L010_DependencyIdentifier, String         > map_formatter;
	protected HashSet<L045_ICalcNode> set;
	protected HashSet<L045_ICalcNode> updated;

	ArrayList<HashSet<L045_ICalcNode>> calcOrder;



	public L020_SpreadSheet(){
		super();
		this.map = new HashMap<L010_DependencyIdentifier, L045_ICalcNode>();
		this.map_formatter = new HashMap<L010_DependencyIdentifier, String>();
		this.set = new HashSet<L045_ICalcNode>();
		this.updated = new HashSet<L045_ICalcNode>();
		this.calcOrder = new ArrayList<HashSet<L045_ICalcNode>>();
	}


	public void 	setFormat(L010_DependencyIdentifier id, String s) {
		map_formatter.put(id, s);
	}
	public String 	getFormat(L010_DependencyIdentifier id){
		return map_formatter.get(id);
	}
	public String 	removeFormat(L010_DependencyIdentifier id){
		return map_formatter.remove(id);
	}



	/**
	 * New or replaced nodes are marked updated, and a replaced node leaves the set; the order is
	 * rebuilt only by checkCalcOrder.
	 */
	public void  put(L010_DependencyIdentifier key, L045_ICalcNode node){
		// Dropping the old mapping first lets a replaced node leave the node set when no other key
		// still holds it.
		remove(key);
		map.put(key, node);
		set.add(node);
		updated.add(node);
	}

	public L045_ICalcNode get( L010_DependencyIdentifier key ){
		return map.get(key);
	}
	public L045_ICalcNode remove(L010_DependencyIdentifier key){
		L045_ICalcNode node = map.remove(key);
		// A node stored under several keys stays in the sets until its last key is removed.
		if ( !map.containsValue(node)){
			set.remove(node);
			updated.remove(node);
		}
		return node;
	}

	public void checkCalcOrder(){
		this.calcOrder = L000_CalcOrderBuilder.computeCalcOrder( L000_CalcOrderBuilder.MODE_EXTERNAL, set);
	}



	public void calcUpdate(){
		for ( int i = 0,	n = calcOrder.size(); i < n; i++){
			System.out.println("[" + i + "]");
			HashSet<L045_ICalcNode> a = calcOrder.get(i);
			// Within one level nodes do not depend on each other, so the set's iteration order
			// does not matter. Earlier levels are already calculated when their cached values are
			// read.
			for  (L045_ICalcNode q : a) {
				System.out.print(" " + q.calc());
			}
			System.out.println();
		}

	}
	Set<L010_DependencyIdentifier> keySet(){
		return map.keySet();
	}


	// スプシ計算ノードの作成、登録
	public static void put(L020_SpreadSheet map, int x, int y, String str){
		// Creates a node from the cell text with id dmy and stores it under the point (x, y),
		// replacing any node already there.
		L011__PointIdentifier key = new L011__PointIdentifier( x, y );
		L150__CalcNode node = new L150__CalcNode("dmy", map , str);
		map.put(key, node );
	}

	public static void refresh( L020_SpreadSheet map){
		map.checkCalcOrder();
		map.calcUpdate();
	}


}
