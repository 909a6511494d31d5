/*
 * Static helpers for the Baidu AIP services. getAuth fetches an OAuth access token over a blocking
 * HTTP GET and returns null on any failure. textTrans serialises its parameters to JSON, fetches a
 * fresh token on every call and posts to the translation endpoint, returning the raw response or
 * null. textRecognize hands an image file to the Baidu OCR SDK, which delivers the result to the
 * given listener. The eager singleton holds no state, since every method is static.
 */
package com.teltedor.gkscan.bdHelper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.teltedor.gkscan.app.GKAppLication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class bDHelper {

    private static bDHelper instance = new bDHelper();

    /**
     * Base address of the Baidu AIP service (token and translation). A setting, so that a run
     * without that service can point it at a local address.
     */
    public static String AIP_BASE_URL = "https://aip.baidubce.com/";

    public static bDHelper getInstance() {
        // Every method is static, so this instance gives callers nothing beyond the static calls.
        return instance;
    }



    /**
     * 获取API访问token
     * 该token有一定的有效期，需要自行管理，当失效时需重新获取.
     *
     * @return assess_token 示例：
     * "24.3dbbe29bb2f../1234124"
     */
    public static String getAuth() {
        // This no-argument overload, which textTrans uses, delegates with fixed key strings.
        return getAuth("YOUR_API_KEY", "YOUR_SECRET_KEY");
    }

    /**
     * 获取API访问token
     * 该token有一定的有效期，需要自行管理，当失效时需重新获取.
     *
     * @param ak - 百度云官网获取的 API Key
     * @param sk - 百度云官网获取的 Securet Key
     * @return assess_token 示例：
     * "24.3dbbe29bb2f../1234124"
     */
    public static String getAuth(String ak, String sk) {
        // 获取token地址
        String authHost = AIP_BASE_URL + "oauth/2.0/token?";
        String getAccessTokenUrl = authHost
                // 1. grant_type为固定参数
                + "grant_type=client_credentials"
                // 2. 官网获取的 API Key
                + "&client_id=" + ak
                // 3. 官网获取的 Secret Key
                + "&client_secret=" + sk;
        HttpURLConnection connection = null;
        BufferedReader in = null;
        try {
            URL realUrl = new URL(getAccessTokenUrl);
            // 打开和URL之间的连接
            connection = (HttpURLConnection) realUrl.openConnection();
            // Network I/O runs on the calling thread, so on Android this must be called off the
            // main thread.
            connection.setRequestMethod("GET");
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                // The response headers are only printed to stderr; nothing else uses them.
                System.err.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String result = "";
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined without newlines, which keeps a single JSON document intact.
                result += line;
            }
            JSONObject jsonObject = new JSONObject(result);
            // getString throws if the response has no access_token field; the catch below then
            // turns that into a null result.
            String access_token = jsonObject.getString("access_token");
            return access_token;
        } catch (Exception e) {
            // Connection, HTTP and JSON errors all end here, and the method falls through to
            // return null.
            System.err.printf("获取token失败！");
            e.printStackTrace(System.err);
        } finally {
            // The reader is closed before the connection is disconnected, and a close failure is
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * 文本翻译
     *
     * @param from
     * @param to
     * @param q
     * @param termIds
     */
    public static String textTrans(String from, String to, String q, String termIds) {
        try {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("from", from);
            paramMap.put("to", to);
            paramMap.put("q", q);
            paramMap.put("termIds", termIds);


            String param = GsonUtils.toJson(paramMap);

            // 注意这里仅为了简化编码每一次请求都去获取access_token，线上环境access_token有过期时间, 客户端可自行缓存，过期后重新获取。
            String accessToken = getAuth();

            // A null or empty token ends the call with null before any translation request is
            // made.
            if(accessToken==null||accessToken.isEmpty()){
                return  null;
            }


            String result = HttpUtil.post(AIP_BASE_URL + "rpc/2.0/mt/texttrans/v1", accessToken, "application/json", param);
            System.out.println(result);

            // The response body is returned unparsed, so callers must read any error fields
            // themselves.
            return  result;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }


    public static void  textRecognize(String path, OnResultListener<GeneralResult> liner){
        GeneralBasicParams params = new GeneralBasicParams();
        // Asks the service to detect text orientation, so rotated images can still be read.
        params.setDetectDirection(true);
        // The path is not checked here; a missing file only shows up through the SDK's error
        // callback.
        params.setImageFile(new File(path));
        // The call is asynchronous, so the result or error reaches liner rather than a return
        // value.
        OCR.getInstance(GKAppLication.getAppContext())
                .recognizeGeneralBasic(params, liner);
    }






}
