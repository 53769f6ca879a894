/*
 * Declares an empty class with no fields or methods.
 */
package com.norrenix;

public class L040_ICalcNodeBase {
}
