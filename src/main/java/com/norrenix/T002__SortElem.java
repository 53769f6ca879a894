/*
 * One suffix of a text, starting at idx, compared character by character. charAt returns 0 past
 * the end, which ranks below every real character, so a suffix sorts before any longer suffix that
 * starts with it.
 */
package com.norrenix;

import java.util.Comparator;

class T002__SortElem implements Comparator<T002__SortElem> ,Comparable<T002__SortElem>
{

	String innerText;
	int idx;

	T002__SortElem(String innerText, int idx)
	{
		this.innerText = innerText;
		this.idx = idx;
	}

	public char charAt(int offset)
	{
		if(idx + offset >= innerText.length())
		{
			return 0;
		}
		return innerText.charAt(offset + idx);
	}

	
	
	/**
	 * Returns 0 only when both suffixes end at the same point.
	 */
	@Override
	public int compare(T002__SortElem o1, T002__SortElem o2)
	{
		int sub = 0;
		while (true)
		{
			char c1 = o1.charAt(sub);
			char c2 = o2.charAt(sub);

			if (c1 < c2)
			{
				return -1;
			} else if (c1 > c2)
			{
				return 1;
			} else
			{
				if (c1 == 0)
				{
					return 0;
				}
			}

			sub++;
		}

	}

	/**
	 * Prefix compare: returns 0 once the first side (the word) ends, so "ab" matches "abc"; a
	 * second side that ends first sorts before it.
	 */
	public static int compare2(T002__SortElem o1, T002__SortElem o2)
	{
		int sub = 0;
		while (true)
		{
			char c1 = o1.charAt(sub);
			char c2 = o2.charAt(sub);
			
			if(c1 == 0){
				return 0;
			}
			

			if (c1 < c2)
			{
				return -1;
			} else if (c1 > c2)
			{
				return 1;
			} 
			sub++;
		}

	}
	/**
	 * Length of the common start, capped at maxLength and stopping where the suffixes differ or
	 * both end: 'abcd' and 'abx' give 2.
	 */
	public static int checkSameLength(T002__SortElem lhs, T002__SortElem rhs, int maxLength)
	{
		int checkSame = 0;
		while (checkSame < maxLength)
		{
			if (lhs.charAt(checkSame) == rhs.charAt(checkSame))
			{
				if (lhs.charAt(checkSame) == 0)
				{
					break;
				}
			} else
			{
				break;
			}
			checkSame++;
		}
		return checkSame;
	}

	@Override
	public int compareTo(T002__SortElem arg0)
	{
		return compare(this, arg0);
	}

}
