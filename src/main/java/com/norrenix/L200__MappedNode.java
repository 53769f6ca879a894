/*
 * Keeps an id and a string and answers every other calc-node call with null or false.
 */
package com.norrenix;

import java.util.Set;

public class L200__MappedNode implements L045_ICalcNode {


	private String id;

	protected L200__MappedNode  (String id, String str)
	{
		this.id = id;
		this.str = str;
	}
	@Override
	public String getId() 
	{
		return id;
	}


	
	@Override
	public Object getCachedValue() {
		return null;
	}

	@Override
	public Set<L010_DependencyIdentifier> getDepends()
	{
		return null;
	}
	
	@Override
	public Object calcRecurcive()
	{
		return null;
	}
	@Override
	public Object calc()
	{
		return null;
	}
	@Override
	public boolean isDirty()
	{
		return false;
	}
	@Override
	public String getString() {
		
		return str;
	}
	@Override
	public String setString() {
		
		return str;
	}
	
	
	/**
	 * Given at construction; getString and setString both only return it.
	 */
	protected String str;

}
