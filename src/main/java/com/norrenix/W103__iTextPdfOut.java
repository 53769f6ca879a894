/*
 * Declares an empty public class with no fields or methods.
 */
package com.norrenix;

public class W103__iTextPdfOut {

}
