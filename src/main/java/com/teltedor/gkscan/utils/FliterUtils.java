/*
 * Declares FliterUtils, an empty public class with no fields or methods.
 */
package com.teltedor.gkscan.utils;

public class FliterUtils {
}
