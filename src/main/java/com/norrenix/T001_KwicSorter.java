/*
 * Finds repeated words in a text without a dictionary by sorting all its suffixes. Suffixes that
 * share a beginning end up next to each other. getWordCount counts shared prefixes of 3 to 10
 * characters that are not stop words, then drops substrings whose counts match a longer key. The
 * binary searches find the block of suffixes starting with a word, and the static helpers read
 * UTF-8 files and rank counts.
 */
package com.norrenix;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class T001_KwicSorter {

	T002__SortElem[] innerSortElem;

	/**
	 * One entry per character position; for 'abab' the sorted order is ab, abab, b, bab.
	 */
	public T001_KwicSorter(String source) {
		int len = source.length();
		T002__SortElem[] s = new T002__SortElem[len];
		for (int i = 0; i < len; i++) {
			s[i] = new T002__SortElem(source, i);
		}
		Arrays.sort(s);

		this.innerSortElem = s;
	}

	/**
	 * Floor of log base 2: 10 gives 3, 1 gives 0, 0 gives -1.
	 */
	int iLog2(int n)
	{
		int log = -1;
		while (n != 0) {
			log++;
			n = n >> 1;
		}
		return log;
	}

	/**
	 * Steps down from the largest power of two not above the length, moving forward while the
	 * entry there sorts before the word (compare2 returns 1); arrayShift 1 also advances on a
	 * prefix match, ending on the last match.
	 */
	public int binSearchIndex(String target, int arrayShift)
	{
		T002__SortElem targetTxt = new T002__SortElem(target, 0);
		int search = 0;
		int search_step = iLog2(innerSortElem.length);
		
		
		search_step  = 1 << search_step;
		while (search_step != 0) {

			if ((search + search_step) < innerSortElem.length)
			{
				int comparison = T002__SortElem.compare2(targetTxt, innerSortElem[search + search_step]);

				if (comparison == 1)
				{
					search += search_step;
				} else if (comparison == 0 && arrayShift == 1)
				{
					search += search_step;
				}

				// With -1, the last step checks the current entry again and moves past it if it
				// still sorts before, ending on the first match; for 'abab' and 'b' this gives 2.
				if (search_step == 1 && arrayShift == -1)
				{
					comparison = T002__SortElem.compare2(targetTxt, innerSortElem[search]);
					if (comparison == 1)
					{
						search++;
					}
				}
			}
			search_step = search_step >> 1;
		}
		return search;
	}

	public int getStartIndex(String target)
	{
		return binSearchIndex(target, -1);
	}

	/**
	 * Adds one so the result is an exclusive end index; 0 when even the first entry, which the
	 * search never compares, sorts after the word.
	 */
	public int getEndIndex(String target)
	{
		int ret = binSearchIndex(target, 1);
		if (ret == 0 && T002__SortElem.compare2(new T002__SortElem(target, 0), innerSortElem[0]) < 0)
		{
			return 0;
		}
		// For 'abab' and 'b' the search ends on 3, so this returns 4 and the word occurs 4 - 2 = 2
		// times.
		return ret + 1;
	}

	/**
	 * Suffixes shorter than five characters make substring throw and are printed whole.
	 */
	public void DebugPrint()
	{
		for (T002__SortElem v : innerSortElem)
		{
			String s = v.innerText.substring(v.idx);
			try
			{
				s = s.substring(0, 5);
			} catch (Exception e)
			{
			}
			System.out.println(v.idx + " " + s);
		}
	}

	static final int MIN_WORD_CHARS = 3;
	static final int MAX_WORD_CHARS = 10;


	/**
	 * Separators: ASCII space, ideographic space, and the CJK symbols and punctuation or general
	 * punctuation blocks.
	 */
	public static boolean isStopWord(char c)
	{
		boolean halfWidthSpace = c == ' ';
		boolean fullWidthSpace =  c ==  '　';
		boolean cjkSymbol =  Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION;
		boolean generalPunctuation =  Character.UnicodeBlock.of(c) == Character.UnicodeBlock.GENERAL_PUNCTUATION;

	return  halfWidthSpace||fullWidthSpace||cjkSymbol||generalPunctuation;
		
	}
	
	public static boolean isHira(char c)
	{
		return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HIRAGANA || c == 'ー'; 
	}
	/**
	 * True when the word holds any separator or only hiragana and ー; an empty string also counts.
	 */
	public static boolean isStopWord(String word)
	{
		boolean containsKanaOnly = true;
		for(int i=0;i<word.length();i++)
		{
			char c = word.charAt(i);
			
			if(isStopWord(c))
			{
				return true;
			}
			if(!isHira(c))
			{
				containsKanaOnly = false;
			}
			
		}
		if(containsKanaOnly)
		{
			return true;
		}
		return false;
	
	}
	
	
	
	
	
	/**
	 * A word shared by k adjacent suffixes ends with count k: the first pair stores 2 and each
	 * further pair adds 1. In 'abcXabc', 'abc' and 'abcXabc' are neighbours, so 'abc' gets 2.
	 */
	public  HashMap<String, Integer> getWordCount()
	{
		HashMap<String, Integer> wordCount = new HashMap<String, Integer>();

		int idx = 0;
		// The last entry is only ever the second of a pair; an empty text skips the loop.
		int len = innerSortElem.length - 1;

		while (idx < len)
		{
			T002__SortElem a_elem = innerSortElem[idx];
			T002__SortElem b_elem = innerSortElem[idx + 1];

			char ch_0 = a_elem.charAt(0);

			boolean isStopWord = isStopWord(ch_0);
			
			if (isStopWord)
			{
				idx++;
			}
			else 
			{
				// Each length from the shared prefix length (at most 10) down to 3 is tried, so a
				// shared 'abcd' also counts 'abc'.
				int sameLen = T002__SortElem.checkSameLength(a_elem, b_elem, MAX_WORD_CHARS);
				while (sameLen >= MIN_WORD_CHARS)
				{
					String word = a_elem.innerText.substring(a_elem.idx);
					try
					{
						word = word.substring(0, sameLen);
					} catch (Exception e)
					{
					}
				
					
					if(isStopWord(word))
					{
						sameLen --;
						continue;
					}
					
					int countNum = 1;
					if (wordCount.containsKey(word))
					{
						countNum = wordCount.get(word);
					}

					wordCount.put(word, countNum + 1);
					sameLen--;

				}
				idx++;
			}

		}

		// kill duplicated substrings
		ArrayList<String> removes = new ArrayList<String>();
		// A proper substring that is a key with exactly the same count is dropped: if 'abcd' and
		// 'abc' both have 2, 'abc' goes. Removal waits until after the loop, because removing
		// while iterating the key set would break the iteration.
		for (String key :wordCount.keySet())
		{
			int count = wordCount.get(key);
			int len_key = key.length();

			for (int i = 0; i < len_key; i++)
			{
				for (int j = MIN_WORD_CHARS; j <= len_key; j++)
				{
					// Pairs with j at or before i give wLen of at most 1 and are skipped before
					// substring could throw.
					int wLen = (j - i) + 1;
					if (wLen < MIN_WORD_CHARS)
					{
						continue;
					}
					if (i == 0 && j == len_key)
					{
						continue;
					}
					String subKey = key.substring(i, j);
					Integer subCount = wordCount.get(subKey);

					if (subCount != null && subCount == count)
					{
						removes.add(subKey);
					}

				}
			}

		}
		for (String k : removes)
		{
			wordCount.remove(k);
		}

		return wordCount;
		
	}
	
	


	//UTF8 file to 1-line string
	public static String singleFile2singleString(String file) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
		while (true) {
			String line = in.readLine();
			if (line == null) {
				break;
			}
			sb.append(line);
		}
		in.close();

		return sb.toString();
	}
	
	/**
	 * Splits a UTF-8 file into chunks of joined lines. A chunk ends at a second empty line in a
	 * row once it exceeds 200 characters, or, unless sepLen is -1, when it is already longer than
	 * sepLen before the next line. With sepLen 100 and 60-character lines, chunks hold 120.
	 */
	public static String[] singleFile2multipleString(String file,int sepLen) throws IOException
	{
		ArrayList<String> sList = new ArrayList<String>();
		
		StringBuilder sb = new StringBuilder();
		
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
		
		String preLine = "";
		while (true) {
			String line = in.readLine();
			if (line == null) {
				break;
			}

			if(line.equals("") && preLine.equals("") && sb.length() > 200)
			{
				sList.add(sb.toString());
				sb.setLength(0);	
			}
			
			
			if(sepLen != -1 && sb.length() > sepLen)
			{
				sList.add(sb.toString());
				sb.setLength(0);	
			}
			sb.append(line);
			preLine = line;
		}
		// what is left is the last chunk
		if(sb.length() > 0)
		{
			sList.add(sb.toString());
		}
		in.close();

		return list2array(sList);
	}
	
	
	public static String[] list2array(ArrayList<String> sList)
	{
		String[] array = new String[sList.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = sList.get(i);
		}
		return array;
		
	}
	
	
	
	
	/**
	 * Arrays.sort is stable, so words with equal counts keep the HashMap's unspecified order.
	 */
	public static  T003__WordFreq[] singleStringToWordArray(String singleString )
	{
		T001_KwicSorter kSorter = new T001_KwicSorter(singleString);
		HashMap<String, Integer> wc = kSorter.getWordCount();
		//sort 
		ArrayList<T003__WordFreq> list = new ArrayList<T003__WordFreq>();
		for (String key : wc.keySet()) {
			list.add(new T003__WordFreq( key,wc.get(key)));
		}

		T003__WordFreq[] kwic = new T003__WordFreq[list.size()];
		for (int i = 0; i < kwic.length; i++) {
			kwic[i] = list.get(i);
		}

		Arrays.sort(kwic);
		
		return kwic;
		
	}
	
	
	public static void main(String[] args) throws Exception{

		String filename = args[0];

		StringBuilder sb = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename),"UTF-8"));
		while (true) {
			String line = in.readLine();
			if (line == null) {
				break;
			}
			sb.append(line);
		}

		T001_KwicSorter kSorter = new T001_KwicSorter(sb.toString());

		System.out.println("---------------  sorted strings");
		kSorter.DebugPrint();

		System.out.println("--------------- freqs");
		HashMap<String, Integer> wc = kSorter.getWordCount();
		//sort 
		ArrayList<T003__WordFreq> list = new ArrayList<T003__WordFreq>();
		for (String key : wc.keySet()) {
			list.add(new T003__WordFreq( key,wc.get(key)));
		}

		T003__WordFreq[] kwic = new T003__WordFreq[list.size()];
		for (int i = 0; i < kwic.length; i++) {
			kwic[i] = list.get(i);
		}

		Arrays.sort(kwic);

		for (int i = 0; i < kwic.length; i++) {
			
			System.out.println(kwic[i].freq+" "+kwic[i].word);
			
		}
		

	}


	
	
	
}
