/*
 * Pairs a word with its count; compareTo puts higher counts first and treats equal counts as
 * equal.
 */
package com.norrenix;

public class T003__WordFreq implements Comparable<T003__WordFreq>
{
	final  String word;
	final int freq;
	
	T003__WordFreq(String word,int freq){
		this.word = word;
		this.freq = freq;
	}

	@Override
	public int compareTo(T003__WordFreq o)
	{
		if(this.freq == o.freq) 
		return 0;
		return  this.freq > o.freq ? -1 : 1;
	}
	
}
