/*
 * Leaf node holding a value set from outside. With no dependencies it lands in the first level,
 * and both calc and calcRecurcive just return the stored value.
 */
package com.norrenix;

import java.util.HashSet;
import java.util.Set;

/*
 * クラスでトポロジーを構築
 */
public class L105___Operand<T extends Number> extends L100__AbstractNode<T>  {

	@Override
	public Set<L010_DependencyIdentifier> getDepends() {
		return new  HashSet<L010_DependencyIdentifier>();
	}

	@Override
	public T calcNewValue_internal() {
		return val;
	}

	@Override public T calcRecurcive() {
		return val;
	}


	public L105___Operand( String id, String str, T val )  {

		super(id, str);
		this.val = val;
	}


	public void updateValue( String str , T val ){
		this.val = val;
	}


}
