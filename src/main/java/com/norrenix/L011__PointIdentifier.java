/*
 * Wraps a java.awt.Point as a dependency key; Point's equality makes equal coordinates match as
 * one key.
 */
package com.norrenix;

import java.awt.Point;

/*
 * 座標点を表す Point に、クラスL010_DependencyIdentifier)を被せたもの。
 */


public class L011__PointIdentifier extends Point implements L010_DependencyIdentifier {

	private static final long serialVersionUID = 1L;

	public L011__PointIdentifier(int x, int y){
		super(x,y);
	}
}
