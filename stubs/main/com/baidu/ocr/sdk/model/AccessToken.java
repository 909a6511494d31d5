// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), which no registry serves: what
// initAccessToken reports when the recognition engine is ready. Here the engine is the local
// Tesseract, which needs no token; this names its version.
package com.baidu.ocr.sdk.model;

public class AccessToken {

    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
