/*
 * Sends one UTF-8 POST with the access token in the query string and returns the whole reply body
 * as a string; the connection is disconnected whether or not a step throws.
 */
package com.teltedor.gkscan.bdHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST to a Baidu AIP REST interface with the access token as query parameter.
 */
public class HttpUtil {

    /**
     * Returns the reply body; an error status throws.
     */
    public static String post(String requestUrl, String accessToken, String contentType, String params)
            throws Exception {
        // requestUrl must not already have a query string, because the token is joined with a
        // plain question mark.
        URL url = new URL(requestUrl + "?access_token=" + accessToken);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        try {
            OutputStream out = connection.getOutputStream();
            try {
                out.write(params.getBytes("UTF-8"));
                out.flush();
            } finally {
                out.close();
            }
            // getInputStream throws for an error status, so the caller gets an exception instead
            // of an error body.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine strips line breaks, so a multi-line body comes back joined into one
                    // line.
                    result.append(line);
                }
            } finally {
                in.close();
            }
            return result.toString();
        } finally {
            connection.disconnect();
        }
    }
}
