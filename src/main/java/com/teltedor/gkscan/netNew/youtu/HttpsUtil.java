/*
 * Sends one HTTPS POST with a string body and returns the whole response body as bytes. The
 * connection gets its own SSL socket factory, writes the body in the given charset and reads the
 * reply in 1 KB chunks. It is disconnected whether the call returns or throws.
 */
package com.teltedor.gkscan.netNew.youtu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsUtil {

    public HttpsUtil() {
    }

    /**
     * Failures surface as exceptions: IOException covers connection and HTTP error responses, and
     * an unknown charset name raises UnsupportedEncodingException, a subclass of IOException.
     */
    public static byte[] post(String url, String content, String charset) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        SSLContext sc = SSLContext.getInstance("SSL");
        // Default trust managers: the server certificate is verified by the platform
        sc.init(null, null, new SecureRandom());
        URL console = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection)console.openConnection();
        conn.setSSLSocketFactory(sc.getSocketFactory());
        // Enables a request body; HttpURLConnection turns the request from GET into POST once the
        // output stream is used.
        conn.setDoOutput(true);
        try {
            conn.connect();
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            try {
                out.write(content.getBytes(charset));
                out.flush();
            } finally {
                out.close();
            }
            // Asking for the input stream completes the request and reads the response status.
            InputStream is = conn.getInputStream();
            if(is != null) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                int len;
                try {
                    // read returns -1 only at end of stream; only each chunk's actual length is
                    // copied, so a short final read adds no stale bytes.
                    while((len = is.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                return outStream.toByteArray();
            } else {
                return null;
            }
        } finally {
            // Runs after the byte array is built or after any exception.
            conn.disconnect();
        }
    }
}
