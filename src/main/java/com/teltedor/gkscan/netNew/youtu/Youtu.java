/*
 * Builds signed JSON POST requests for an image recognition web API and turns the replies into
 * JSONObjects. The public OCR methods encode a Bitmap as Base64 JPEG into an "image" field and may
 * merge in extra parameters. They then hand the object to SendRequest, which picks the HTTP or
 * HTTPS sender once, at construction, from the endpoint prefix. Each sender signs with the stored
 * id and key pair, adds "app_id" to the body, and streams the body in 1 KB chunks while reporting
 * progress. It then reads the whole reply into one string before parsing it.
 */
package com.teltedor.gkscan.netNew.youtu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.teltedor.gkscan.netNew.youtu.sign.Base64Util;
import com.teltedor.gkscan.netNew.youtu.sign.YoutuSign;
import com.teltedor.gkscan.utils.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Youtu {
	/**
	 * Added to the current Unix time in seconds to form the expiry passed to YoutuSign.appSign;
	 * every request signs again, so the window starts at send time.
	 */
	private static int EXPIRED_SECONDS = 2592000;

	public static final String API_YOUTU_END_POINT      = "http://api.youtu.qq.com/youtu/";
	public static final String API_VIP_END_POINT		   = "https://vip-api.youtu.qq.com/youtu/";


	/**
	 * i is the caller's requestId; percent is bytes written divided by body length, a fraction
	 * from 0 to 1 rather than 0 to 100.
	 */
	public interface YoutuProgressListener {
		void progress(int i, float percent);
	}

	private String m_secret_key;
	private String m_secret_id;
	private String m_appid;
	private String m_end_point;
	private boolean m_use_https = false;

	public Youtu(String appid, String secretId, String secretKey, String apiEndPoint) {
		m_appid = appid;
		m_secret_id = secretId;
		m_secret_key = secretKey;
		m_end_point = apiEndPoint;
		// The prefix check is case-sensitive and throws NullPointerException for a null endpoint;
		// only a lowercase "https" start selects SendHttpsRequest.
		if (apiEndPoint.startsWith("https")) {
			m_use_https = true;
		}
	}

	/**
	 * Reads the stream line by line, which drops line terminators, then Base64-encodes the joined
	 * text's bytes in the default charset and appends the result; input "a\nb" is encoded as "ab".
	 */
	private void GetBase64FromInputStream(InputStream in, StringBuffer result) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		StringBuffer reContent = new StringBuffer("");
		String lines = null;
		while ((lines = reader.readLine()) != null) {
			reContent.append(lines);
		}

		String base64 = Base64Util.encode(reContent.toString().getBytes());

		result.append(base64);
	}




	/**
	 * bitmap转base64
	 * @param bitmap 待转换的图片
	 * @return 正常返回base64字符串 bitmap为null时返回null
	 */
	public static String bitmapToBase64(Bitmap bitmap) throws IOException {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// Quality 100 gives the largest JPEG; Base64.DEFAULT wraps output every 76
				// characters, and those line breaks are carried into the JSON image field.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Closing a ByteArrayOutputStream has no effect on its contents, so the repeated flush
			// and close here leave the already copied bytes intact.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
		return result;
	}

	/**
	 * base64 转 Bitmap
	 */
	public static Bitmap base64ToBitmap(String base64) {
		// DEFAULT decoding accepts the line breaks that bitmapToBase64 inserts; malformed Base64
		// throws IllegalArgumentException, and bytes that are not an image make decodeByteArray
		// return null.
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}


	private JSONObject SendHttpRequest(int requestId, JSONObject jsonObj, String api, YoutuProgressListener listener)
			throws IOException, JSONException, KeyManagementException, NoSuchAlgorithmException {
		StringBuffer auth = new StringBuffer("");
		long expired = (System.currentTimeMillis() / 1000) + EXPIRED_SECONDS;
		// appSign writes the header value into auth, which is sent as the Authorization header
		// below.
		YoutuSign.appSign(m_appid, m_secret_id, m_secret_key, expired, "", auth);


		// These properties are process-wide; the setConnectTimeout and setReadTimeout calls below
		// apply 30 s limits to this connection directly.
		System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
		System.setProperty("sun.net.client.defaultReadTimeout", "30000");

		URL url = new URL(m_end_point + api);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setConnectTimeout(30000);
		httpConn.setReadTimeout(30000);

		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("accept", "*/*");
		httpConn.setRequestProperty("user-agent", "youtu-android-sdk");
		httpConn.setRequestProperty("Authorization", auth.toString());
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setUseCaches(false);
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setRequestProperty("Content-Type", "text/json");
		httpConn.connect();

		StringBuffer reContent = new StringBuffer("");
		try {
		DataOutputStream os = new DataOutputStream(httpConn.getOutputStream());

		// Mutates the caller's JSONObject; an app_id key already present, for example one supplied
		// through normalOcrWithParam, is overwritten with the stored id.
		jsonObj.put("app_id", this.m_appid);
		byte[] bin = jsonObj.toString().getBytes("utf-8");
		ByteArrayInputStream bis = new ByteArrayInputStream(bin);
		int right = bin.length;
		byte[] buffer = new byte[1024];
		int rc = 0;
		int totalSend = 0;
		// Progress fires once per chunk of up to 1024 bytes; a 2500-byte body reports 1024/2500 =
		// 0.4096, then 0.8192, then 1.0.
		while ((rc = bis.read(buffer)) != -1) {
			os.write(buffer, 0, rc);
			totalSend += rc;
			if (listener != null) {
				float percent = totalSend
						* 1.0f
						/ right;
				listener.progress(requestId, percent);
			}
		}

		os.flush();
		os.close();

		InputStream is;
		// A non-200 reply that has an error stream is still read and parsed as JSON, so a server
		// error body becomes the return value. Only when there is no error stream is an
		// IOException thrown, e.g. 401 gives "HTTP 401 UNAUTHORIZED".
		if (httpConn.getResponseCode() == 200) {

			is = httpConn.getInputStream();

		} else {

			is = httpConn.getErrorStream();
			if (is == null) {
				int code = httpConn.getResponseCode();
				throw new IOException("HTTP " + code + " " + StatusText(code));
			}

		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		String lines = null;
		while ((lines = reader.readLine()) != null) {
			// Re-decoding as UTF-8 is an identity step only because Android's default charset is
			// UTF-8. Line breaks are dropped, which JSON parsing tolerates.
			reContent.append(new String(lines.getBytes(), "utf-8"));
		}
		reader.close();
		} finally {
			// Runs even when writing or reading throws, so the connection is released before the
			// exception propagates.
			httpConn.disconnect();
		}

		String res = reContent.toString();
		LogUtils.e("Youtu","return --- "+res);
		// An empty or non-JSON reply makes this throw JSONException.
		return new JSONObject(res);
	}

	/**
	 * Same steps as SendHttpRequest, with two differences: the reply is not logged, and a status
	 * of 400 or above makes getInputStream throw IOException instead of returning the error body.
	 */
	private JSONObject SendHttpsRequest(int requestId, JSONObject jsonObj, String api, YoutuProgressListener listener)
			throws NoSuchAlgorithmException, KeyManagementException, IOException, JSONException {
		StringBuffer auth = new StringBuffer("");
		long expired = (System.currentTimeMillis() / 1000) + EXPIRED_SECONDS;
		YoutuSign.appSign(m_appid, m_secret_id, m_secret_key, expired, "", auth);

		System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
		System.setProperty("sun.net.client.defaultReadTimeout", "30000");

		URL url = new URL(m_end_point + api);
		HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
		httpConn.setConnectTimeout(30000);
		httpConn.setReadTimeout(30000);

		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("accept", "*/*");
		httpConn.setRequestProperty("user-agent", "youtu-android-sdk");
		httpConn.setRequestProperty("Authorization", auth.toString());
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setUseCaches(false);
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setRequestProperty("Content-Type", "text/json");
		httpConn.connect();

		StringBuffer reContent = new StringBuffer("");
		try {
		httpConn.getOutputStream();

		DataOutputStream os = new DataOutputStream(httpConn.getOutputStream());

		jsonObj.put("app_id", this.m_appid);
		byte[] bin = jsonObj.toString().getBytes("utf-8");
		ByteArrayInputStream bis = new ByteArrayInputStream(bin);
		int right = bin.length;
		byte[] buffer = new byte[1024];
		int rc = 0;
		int totalSend = 0;
		while ((rc = bis.read(buffer)) != -1) {
			os.write(buffer, 0, rc);
			totalSend += rc;
			if (listener != null) {
				float percent = totalSend
						* 1.0f
						/ right;
				listener.progress(requestId, percent);
			}
		}

		os.flush();
		os.close();

		InputStream is = httpConn.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		String lines = null;
		while ((lines = reader.readLine()) != null) {
			reContent.append(new String(lines.getBytes(), "utf-8"));
		}
		reader.close();
		} finally {
			httpConn.disconnect();
		}

		String res = reContent.toString();

		return new JSONObject(res);
	}

	/**
	 * Every call on one instance goes through the same sender, fixed by m_use_https in the
	 * constructor.
	 */
	private JSONObject SendRequest(int requestId, JSONObject jsonObj, String api, YoutuProgressListener listener)
			throws IOException, JSONException, KeyManagementException, NoSuchAlgorithmException {
		if (m_use_https) {
			return SendHttpsRequest(requestId, jsonObj, api, listener);
		}
		return SendHttpRequest(requestId, jsonObj, api, listener);
	}

	/**
	 * 识别图片
	 * @param bitmap 图片
	 * @param imageUrl 接口路径
	 * @param listener  进度回调
	 * @return JSONObject类型识别结果
	 */
	public JSONObject normalOcr(int requestId, Bitmap bitmap, String imageUrl, YoutuProgressListener listener)
			throws IOException, JSONException, KeyManagementException, NoSuchAlgorithmException {
		JSONObject jsonObj = new JSONObject();

		// A null bitmap yields a null string, and JSONObject.put with null removes the key, so the
		// request is sent with no image field at all.
		jsonObj.put("image", bitmapToBase64(bitmap));

		return SendRequest(requestId, jsonObj, imageUrl, listener);
	}

	/**
	 * 识别图片，附带额外请求参数
	 * @param bitmap 图片
	 * @param imageUrl 接口路径
	 * @param listener  进度回调
	 * @param param  参数
	 * @return JSONObject类型识别结果
	 */
	public JSONObject normalOcrWithParam(int requestId, Bitmap bitmap, String imageUrl, Map<String, Object> param, YoutuProgressListener listener)
			throws IOException, JSONException, KeyManagementException, NoSuchAlgorithmException {
		JSONObject jsonObj = new JSONObject();

		jsonObj.put("image", bitmapToBase64(bitmap));
		// Entries are applied after the image, so a param key named "image" replaces the encoded
		// bitmap; a null param throws NullPointerException.
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			jsonObj.put(entry.getKey(),entry.getValue());
		}

		return SendRequest(requestId, jsonObj, imageUrl, listener);
	}

	/**
	 * Maps a status code to a fixed label. 0 is listed alongside HTTP codes, and any code not
	 * listed, such as 502, yields "UNKOWN".
	 */
	public String StatusText(int iret) {
		String text = "UNKOWN";
		switch (iret) {
			case 0:
				text = "CONNECT_FAIL";
				break;
			case 200:
				text = "HTTP OK";
				break;
			case 400:
				text = "BAD_REQUEST";
				break;
			case 401:
				text = "UNAUTHORIZED";
				break;
			case 403:
				text = "FORBIDDEN";
				break;
			case 404:
				text = "NOTFOUND";
				break;
			case 423:
				text = "SERVER_NOTFOUND";
				break;
			case 424:
				text = "METHOD_NOTFOUND";
				break;
			case 425:
				text = "REQUEST_OVERFLOW";
				break;
			case 500:
				text = "INTERNAL_SERVER_ERROR";
				break;
			case 503:
				text = "SERVICE_UNAVAILABLE";
				break;
			case 504:
				text = "GATEWAY_TIME_OUT";
				break;
			case 411:
				text = "REQ_NOLENGTH";
				break;
			default:
				break;
		}

		return text;
	}
}
