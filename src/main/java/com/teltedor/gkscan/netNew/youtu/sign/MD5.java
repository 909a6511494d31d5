/*
 * Computes MD5 digests of a string, a file path or an input stream as 32-character lowercase hex
 * strings. The file variant opens the file and delegates to the stream variant. Both the string
 * and stream paths end in toHexString.
 */
package com.teltedor.gkscan.netNew.youtu.sign;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * 计算字符串的MD5值
	 *
	 * @param string
	 *            字符串
	 * @return 字符串的md5校验值
	 */
	public static String stringToMD5(String string) {
		byte[] hash;
		try {
			hash = string.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(hash);
			return toHexString(md.digest());
		} catch (Exception e) {
			// Any failure, including a null string, is reported as a null return rather than an
			// exception.
			return null;
		}
	}

	/**
	 * 计算文件的MD5值
	 *
	 * @param fileName
	 *            文件的名称
	 * @return 文件的md5校验值
	 */
	public static String fileNameToMD5(String fileName) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileName);
			return streamToMD5(inputStream);
		} catch (Exception e) {
			return null;
		} finally {
			// The stream is closed here in every case, whether or not hashing succeeded; a missing
			// file returns null from the catch block.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 计算输入流的MD5值
	 *
	 * @param inputStream
	 *            文件流
	 * @return 文件流的md5校验值
	 */
	public static String streamToMD5(InputStream inputStream) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[1024];
			int numRead;
			// Reads in 1024-byte chunks until read reports no more bytes. The caller keeps
			// ownership of the stream, which is not closed here.
			while ((numRead = inputStream.read(buffer)) > 0) {
				messageDigest.update(buffer, 0, numRead);
			}

			return toHexString(messageDigest.digest());
		} catch (Exception e) {
			return null;
		}
	}

	private static String toHexString(byte[] b) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char str[] = new char[b.length * 2];
		int k = 0;
		for (byte byte0 : b) {
			// The high nibble comes first. For byte 0xA5 (-91), the unsigned shift of its
			// sign-extended int gives 0x0FFFFFFA, and masking keeps 0xA, so 'a' then '5' give
			// "a5". A 16-byte digest becomes 32 characters.
			str[k++] = hexDigits[byte0 >>> 4 & 0xf];
			str[k++] = hexDigits[byte0 & 0xf];
		}
		return new String(str);
	}
}
