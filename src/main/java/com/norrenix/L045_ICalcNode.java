/*
 * Declares the contract for a calculation node. Because it extends the dependency identifier, a
 * node can itself be listed as another node's dependency.
 */
package com.norrenix;

import java.util.Set;

/*
 * 普通はL100__AbstractNodeから継承。
 * */

public interface L045_ICalcNode  extends L010_DependencyIdentifier {

	String getId();
	String getString();
	String setString();

	Set<L010_DependencyIdentifier> getDepends();

	boolean isDirty();

	public abstract Object calc();			// 再計算　を強制したい時
	public abstract Object getCachedValue();	// キャッシュを必要なときに　とか。null返す可能性ある
	public abstract Object calcRecurcive();	// 見てるpoint(dirty)から再帰的計算

}
