/*
 * Binary arithmetic node on BigDecimal values: by kind, it gives the sum, product, difference or
 * quotient of its left and right child nodes. Its dependencies are the two children, so the level
 * builder places it after both. calc reads the children's cached values. calcRecurcive evaluates
 * both subtrees itself and returns the result without caching it.
 */
package com.norrenix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashSet;
import java.util.Set;

/*
 * クラスでトポロジーを構築
 */
public class L101___Operator<T extends Number> extends L100__AbstractNode<T> {

	final static int PLUS = 0;
	final static int MUL  = 1;
	final static int SUB  = 2;
	final static int DIV  = 3;

	L100__AbstractNode<T>   left;
	L100__AbstractNode<T>   right;

	int kind;

	@Override
	public Set<L010_DependencyIdentifier> getDepends() {
		// Builds a new set on each call; if left and right are the same node the set holds one
		// entry.
		HashSet<L010_DependencyIdentifier> dep_node_set = new HashSet<L010_DependencyIdentifier>();
		dep_node_set.add( left );
		dep_node_set.add( right );
		return dep_node_set;
	}


	/**
	 * Reads only the children's cached values, so they must already be calculated; anything not
	 * BigDecimal on either side gives null.
	 */
	@SuppressWarnings("unchecked")
	@Override public T calcNewValue_internal() {
		if ( left.getCachedValue() instanceof BigDecimal && right.getCachedValue() instanceof BigDecimal) {

			// A kind outside the four constants leaves the cached value unchanged and returns it.
			switch ( kind ){
			case PLUS:
				this.val = (T) ((BigDecimal)left.getCachedValue()).add( (BigDecimal)right.getCachedValue() );
				break;
			case MUL:
				this.val = (T) ((BigDecimal)left.getCachedValue()).multiply( (BigDecimal)right.getCachedValue() );
				break;
			case SUB:
				this.val = (T) ((BigDecimal)left.getCachedValue()).subtract( (BigDecimal)right.getCachedValue() );
				break;
			case DIV:
				// A non-terminating quotient such as 1/3 is rounded to 34 digits; a zero divisor
				// throws ArithmeticException.
				this.val = (T) ((BigDecimal)left.getCachedValue()).divide( (BigDecimal)right.getCachedValue(), MathContext.DECIMAL128 );
				break;
			}
			return this.val;

		}
		return null;
	}




	/**
	 * Calculates the children recursively first, so they need not be calculated yet.
	 */
	@Override @SuppressWarnings({ "unchecked" })
	public BigDecimal calcRecurcive(  ) {
		Object l = left.calcRecurcive(), r = right.calcRecurcive();
		if ( l instanceof BigDecimal && r instanceof BigDecimal) {

			// A kind outside the four constants falls through to null; division follows the same
			// rounding and zero-divisor rule as in calcNewValue_internal.
			switch ( kind ){
			case PLUS:
				return ((BigDecimal)l).add( (BigDecimal)r );
			case MUL:
				return ((BigDecimal)l).multiply( (BigDecimal)r );
			case SUB:
				return ((BigDecimal)l).subtract( (BigDecimal)r );
			case DIV:
				return ((BigDecimal)l).divide( (BigDecimal)r, MathContext.DECIMAL128 );
			}

		}
		return null;
	}


	/**
	 * Gives the operator symbol used as the node's text, e.g. MUL gives *; an unknown kind gives
	 * null.
	 */
	public static String kind2char( int kind ){
		switch ( kind ){
		case PLUS:
			return "+";
		case MUL:
			return "*";
		case SUB:
			return "-";
		case DIV:
			return "/";
		}
		return null;
	}


	L101___Operator(String id, int kind, L100__AbstractNode left, L100__AbstractNode right ){
		super( id, kind2char(kind) );

		this.left = left;
		this.right = right;

		this.kind = kind;
	}

	/**
	 * Same as the constructor above but with an empty id.
	 */
	L101___Operator( int kind, L100__AbstractNode left, L100__AbstractNode right ){
		super( "", kind2char(kind) );

		this.left = left;
		this.right = right;

		this.kind = kind;
	}
}
