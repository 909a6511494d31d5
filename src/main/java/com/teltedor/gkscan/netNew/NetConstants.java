package com.teltedor.gkscan.netNew;

/**
 * Fixed values sent to the server.
 */
public class NetConstants {

    /**
     * Value of the "os" request header.
     */
    public static final String android = "android";
}
