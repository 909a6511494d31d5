// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), which no registry serves: the error
// a failed recognition reports.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
