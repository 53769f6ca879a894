/*
 * Node standing in for whatever node the sheet holds under one key. Calculating it copies that
 * node's cached value, or null when the key is absent. Its single dependency is that key.
 * calcRecurcive does the same lookup without evaluating the target, so the target must already be
 * calculated. Each step prints a trace line.
 */
package com.norrenix;

import java.util.HashSet;
import java.util.Set;

/*
 * クラスでトポロジーを構築
 */
public class L110___ProxyOperand<T extends Number> extends L100__AbstractNode<T> {

	protected L020_SpreadSheet parentMap; // 参照先ノードを引くためのシート

	protected L010_DependencyIdentifier refer_id;
	protected Set<L010_DependencyIdentifier> refer_id_set;

	@Override
	public Set<L010_DependencyIdentifier> getDepends() {
		return refer_id_set;
	}


	public L110___ProxyOperand( String id, L020_SpreadSheet parentMap, L010_DependencyIdentifier base_proxy_id ) {

		super(id, "");

		this.parentMap = parentMap;
		this.refer_id = base_proxy_id;
		this.refer_id_set = new HashSet<L010_DependencyIdentifier>();
		refer_id_set.add(base_proxy_id);

		System.out.println("(L110___ProxyOperand) created.");
	}




	@SuppressWarnings("unchecked")
	public T calcNewValue_internal() {


		System.out.println("(L110___ProxyOperand) calcNewValue_internal called.");
		// The key is looked up on each call, so re-putting it later points this node at the new
		// target.
		L045_ICalcNode wraped_node = parentMap.get(this.refer_id);

		if ( wraped_node == null ) {

			System.out.println("(L110___ProxyOperand) wraped = null.");
			this.val = null;
			return this.val;

		} else {

			this.val = (T) wraped_node.getCachedValue();

			System.out.println("(L110___ProxyOperand) wraped = " + wraped_node );
			return this.val;
		}

	}


	@SuppressWarnings("unchecked")
	@Override public T calcRecurcive() {
		return calcNewValue_internal(  );
	}




}
