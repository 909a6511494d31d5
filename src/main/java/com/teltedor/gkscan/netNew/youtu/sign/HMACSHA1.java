/*
 * Computes a raw HMAC-SHA1 digest of data keyed with key.
 */
package com.teltedor.gkscan.netNew.youtu.sign;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA1 {

	private static final String HMAC_SHA1 = "HmacSHA1";

	/**
	 * 用 key 对 data 计算 HMAC-SHA1 签名
	 */
	public static byte[] getSignature(String data, String key) throws Exception {
		Mac mac = Mac.getInstance(HMAC_SHA1);
		// Both key and data are encoded with the platform default charset, so non-ASCII input
		// depends on the device setting.
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(), mac.getAlgorithm());
		mac.init(secret);
		return mac.doFinal(data.getBytes());
	}
}
