/*
 * Declares an empty helper class with no fields or methods.
 */
package com.teltedor.gkscan.helper;

public class OcrMultHelper {

}
