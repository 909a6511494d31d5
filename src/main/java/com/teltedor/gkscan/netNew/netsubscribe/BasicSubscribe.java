/*
 * Gives the rest of the app one static method per server request: each builds its
 * Observable<ResponseBody> from api() with the caller's arguments and passes it, with the caller's
 * OnSuccessAndFaultSub, to subscribe(). The getters near the top read the build channel, the
 * version and two values saved in SharedPreferencesHelper, for callers that must send them. The
 * class holds no fields, so calls share only the HttpMethods singleton and the stored preferences.
 * ocr is the one method that builds its request body here, as a multipart upload with a
 * progress-reporting part per image.
 */
package com.teltedor.gkscan.netNew.netsubscribe;

import com.teltedor.gkscan.BuildConfig;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.netNew.api.HttpApi;
import com.teltedor.gkscan.netNew.entity.DeviceInfoEntity;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.fileUpload.FileRequestBody;
import com.teltedor.gkscan.netNew.utils.HttpMethods;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.utils.PackageAndDeviceUtils;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Static wrappers of the server calls: each one sends its request through HttpMethods and hands
 * the reply to the subscriber, on the main thread. The HttpApi is fetched on every call, so a
 * changeBaseUrl takes effect at once.
 */
public class BasicSubscribe {

    /**
     * The lookup runs inside each wrapper's body, so HttpMethods.getInstance() is reached only
     * when a request is made, not when this class loads.
     */
    private static HttpApi api() {
        return HttpMethods.getInstance().getHttpApi();
    }

    /**
     * All wrappers end here, so how a request is scheduled and how its result or error reaches the
     * subscriber is decided by HttpMethods.toSubscribe alone.
     */
    private static void subscribe(Observable<ResponseBody> observable, OnSuccessAndFaultSub subscriber) {
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Distribution channel of this build.
     */
    public static String getChannel() {
        return BuildConfig.FLAVOR;
    }

    public static String getVersionName() {
        return PackageAndDeviceUtils.getVerName();
    }

    public static String getVersionCode() {
        // Turned into text, e.g. a version code of 42 becomes "42".
        return String.valueOf(PackageAndDeviceUtils.getVersionCode());
    }

    /**
     * The device keychain id that MainActivity stores under "IMEI_ID"; empty until it has.
     */
    public static String getTouristid() {
        // The default is "", so an absent key still casts to String; a value of another type
        // stored under this key would throw ClassCastException here.
        return (String) SharedPreferencesHelper.getInstance().get("IMEI_ID", "");
    }

    /**
     * The version name saved after the last notice reply under "OLD_VERSION_NAME".
     */
    public static String getOldversion() {
        // Same cast rule as getTouristid; "" when nothing has been saved under the key yet.
        return (String) SharedPreferencesHelper.getInstance().get("OLD_VERSION_NAME", "");
    }

    public static void loginTel(String mobile, String password, OnSuccessAndFaultSub subscriber) {
        subscribe(api().loginTel(mobile, password), subscriber);
    }

    /**
     * Logs in the device (keychain) account, or refreshes the user whose token is passed.
     */
    public static void loginTourist(UserInfoCoreEntity current, OnSuccessAndFaultSub subscriber) {
        // current must not be null, as its token is read here; the id paired with it is whatever
        // getTouristid holds at call time.
        subscribe(api().loginTourist(getTouristid(), current.getToken()), subscriber);
    }

    public static void loginAgain(DeviceInfoEntity deviceInfo, UserInfoCoreEntity user, OnSuccessAndFaultSub subscriber) {
        // Both arguments must be non-null; the keychain is taken from deviceInfo, not from the
        // stored IMEI_ID.
        subscribe(api().loginAgain(deviceInfo.getKeychain(), user.getToken()), subscriber);
    }

    public static void loginWx(String code, OnSuccessAndFaultSub subscriber) {
        subscribe(api().loginWx(code), subscriber);
    }

    public static void loginQq(String openId, String accessToken, OnSuccessAndFaultSub subscriber) {
        subscribe(api().loginQq(openId, accessToken), subscriber);
    }

    public static void getOcrUrl(String ver, OnSuccessAndFaultSub subscriber) {
        subscribe(api().getOcrUrl(ver), subscriber);
    }

    public static void activeconf(OnSuccessAndFaultSub subscriber) {
        subscribe(api().activeconf(), subscriber);
    }

    public static void getNotice(String oldversion, String version, OnSuccessAndFaultSub subscriber) {
        subscribe(api().getNotice(oldversion, version), subscriber);
    }

    public static void for7daysOfShare(String touristId, String token, OnSuccessAndFaultSub subscriber) {
        subscribe(api().for7daysOfShare(touristId, token), subscriber);
    }

    public static void for7daysOfPraise(String keychain, String token, OnSuccessAndFaultSub subscriber) {
        subscribe(api().for7daysOfPraise(keychain, token), subscriber);
    }

    public static void registerUser(String keychain, String tel, String password, String code, OnSuccessAndFaultSub subscriber) {
        subscribe(api().registerUser(keychain, tel, password, code), subscriber);
    }

    public static void userforgetpwd(String tel, String password, String code, OnSuccessAndFaultSub subscriber) {
        subscribe(api().userforgetpwd(tel, password, code), subscriber);
    }

    public static void userchangepwd(String token, String sessionid, String oldPassword, String newPassword,
                                     String confirmPassword, OnSuccessAndFaultSub subscriber) {
        // The three password strings go out unchanged; nothing here compares newPassword with
        // confirmPassword.
        subscribe(api().userchangepwd(token, sessionid, oldPassword, newPassword, confirmPassword), subscriber);
    }

    public static void sendPwdCodeRegirst(String tel, OnSuccessAndFaultSub subscriber) {
        subscribe(api().sendPwdCodeRegirst(tel), subscriber);
    }

    public static void sendPwdCodeForget(String tel, OnSuccessAndFaultSub subscriber) {
        subscribe(api().sendPwdCodeForget(tel), subscriber);
    }

    public static void verifyCodeCheck(String tel, String code, OnSuccessAndFaultSub subscriber) {
        subscribe(api().verifyCodeCheck(tel, code), subscriber);
    }

    public static void estatetransfer(String token, String keychain, OnSuccessAndFaultSub subscriber) {
        subscribe(api().estatetransfer(token, keychain), subscriber);
    }

    public static void messageadd(String token, String message, String contact, OnSuccessAndFaultSub subscriber) {
        subscribe(api().messageadd(token, message, contact), subscriber);
    }

    public static void getMessage(String token, OnSuccessAndFaultSub subscriber) {
        subscribe(api().getMessage(token), subscriber);
    }

    public static void getProductList(OnSuccessAndFaultSub subscriber) {
        subscribe(api().getProductList(), subscriber);
    }

    public static void wxpay(String token, String productId, OnSuccessAndFaultSub subscriber) {
        subscribe(api().wxpay(token, productId), subscriber);
    }

    public static void alipay(String token, String productId, OnSuccessAndFaultSub subscriber) {
        subscribe(api().alipay(token, productId), subscriber);
    }

    public static void getAdsid(String token, String touristId, OnSuccessAndFaultSub subscriber) {
        // The adsid in the AdSidModel reply to this call is the value increaseOcrTimes expects.
        subscribe(api().getAdsid(token, touristId), subscriber);
    }

    public static void increaseOcrTimes(String adsid, OnSuccessAndFaultSub subscriber) {
        // Only the adsid is sent, with no token or tourist id.
        subscribe(api().increaseOcrTimes(adsid), subscriber);
    }

    /**
     * The caller passes no user, so the current user's token goes with the request.
     */
    public static void addOcrCount(OnSuccessAndFaultSub subscriber) {
        // UserInfoController must have a user available here, since its token is read without a
        // check.
        subscribe(api().addOcrCount(UserInfoController.getInstance().getAvailableUserInfo().getToken()), subscriber);
    }

    public static void verificationPhoneLogOut(String phone, String token, OnSuccessAndFaultSub subscriber) {
        subscribe(api().verificationPhoneLogOut(phone, token), subscriber);
    }

    public static void verificationCodeLogOut(String phone, String token, String code, OnSuccessAndFaultSub subscriber) {
        subscribe(api().verificationCodeLogOut(phone, token, code), subscriber);
    }

    public static void logOut(String token, String ticket, OnSuccessAndFaultSub subscriber) {
        subscribe(api().logOut(token, ticket), subscriber);
    }

    /**
     * The destination language comes before the source; an empty source means detect it.
     */
    public static void translate(String token, String content, String to, String from, OnSuccessAndFaultSub subscriber) {
        subscribe(api().translate(token, content, to, from), subscriber);
    }

    public static void pageStatisticsUpload(String page, String permission, OnSuccessAndFaultSub subscriber) {
        subscribe(api().pageStatisticsUpload(page, permission), subscriber);
    }

    public static void uploadErr(String userId, String token, String message, OnSuccessAndFaultSub subscriber) {
        subscribe(api().uploadErr(userId, token, message), subscriber);
    }

    /**
     * Uploads the images for recognition on the server; progress of each file goes to callback.
     */
    public static void ocr(String token, String sessionid, String[] imagePaths, OnSuccessAndFaultSub subscriber,
                           FileRequestBody.RetrofitCallback callback) {
        // Token and session id go as plain-text parts; a null is sent as an empty string, because
        // RequestBody.create would throw on a null String.
        MediaType text = MediaType.parse("text/plain");
        // One part per path; an empty array still sends the request, with only the two text parts.
        MultipartBody.Part[] files = new MultipartBody.Part[imagePaths.length];
        for (int i = 0; i < imagePaths.length; i++) {
            // The file is not opened here: the body reads it when written, so a missing path fails
            // during the upload, not in this loop.
            File file = new File(imagePaths[i]);
            RequestBody fileBody = new FileRequestBody(RequestBody.create(MediaType.parse("image/*"), file), callback);
            // Each part goes under the form field name "file", carrying the file's own name.
            files[i] = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        }
        subscribe(api().ocr(RequestBody.create(text, token == null ? "" : token),
                RequestBody.create(text, sessionid == null ? "" : sessionid), files), subscriber);
    }
}
