/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package com.teltedor.gkscan.app;

import androidx.core.content.FileProvider;

public class ScannerProvider extends FileProvider {

}
