/*
 * Empty marker interface with no methods; X300___MemoTag implements it.
 */
package com.norrenix;

public interface X101_Dropable {
}
