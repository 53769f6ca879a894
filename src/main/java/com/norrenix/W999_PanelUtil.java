package com.norrenix;

/**
 * Private constructor; this class cannot be instantiated.
 */
public class W999_PanelUtil {
    private W999_PanelUtil() {}//hide default constructor.
}
