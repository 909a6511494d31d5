/*
 * Declares the server calls as Retrofit methods, each returning an RxJava Observable of the raw
 * reply body. The request is made when the Observable is subscribed, and each new subscription
 * sends it again. The strings in the annotations, not the Java parameter names, are what reach the
 * server, so path and field names must match the server exactly. Every method returns
 * ResponseBody, so this interface never checks the reply's shape.
 */
package com.teltedor.gkscan.netNew.api;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app server's interface. Every call is a POST to the path named like the method, relative to
 * the base URL, with its arguments as form fields (files as multipart parts). HttpMethods replaces
 * all request headers, so nothing travels in a header. The reply body is parsed by the subscriber.
 */
public interface HttpApi {

    @FormUrlEncoded
    @POST("loginTel")
    Observable<ResponseBody> loginTel(@Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("loginTourist")
    Observable<ResponseBody> loginTourist(@Field("keychain") String keychain, @Field("token") String token);

    @FormUrlEncoded
    @POST("loginAgain")
    Observable<ResponseBody> loginAgain(@Field("keychain") String keychain, @Field("token") String token);

    @FormUrlEncoded
    @POST("loginWx")
    Observable<ResponseBody> loginWx(@Field("code") String code);

    /**
     * The Java names openId and accessToken go out as openid and accesstoken. Only a change to the
     * annotation changes the request.
     */
    @FormUrlEncoded
    @POST("loginQq")
    Observable<ResponseBody> loginQq(@Field("openid") String openId, @Field("accesstoken") String accessToken);

    @FormUrlEncoded
    @POST("getOcrUrl")
    Observable<ResponseBody> getOcrUrl(@Field("ver") String ver);

    @POST("activeconf")
    Observable<ResponseBody> activeconf();

    @FormUrlEncoded
    @POST("getNotice")
    Observable<ResponseBody> getNotice(@Field("oldversion") String oldversion, @Field("version") String version);

    /**
     * The touristId argument is sent under the key keychain, the same key that loginTourist and
     * loginAgain use.
     */
    @FormUrlEncoded
    @POST("for7daysOfShare")
    Observable<ResponseBody> for7daysOfShare(@Field("keychain") String touristId, @Field("token") String token);

    @FormUrlEncoded
    @POST("for7daysOfPraise")
    Observable<ResponseBody> for7daysOfPraise(@Field("keychain") String keychain, @Field("token") String token);

    @FormUrlEncoded
    @POST("registerUser")
    Observable<ResponseBody> registerUser(@Field("keychain") String keychain, @Field("tel") String tel,
                                          @Field("password") String password, @Field("code") String code);

    @FormUrlEncoded
    @POST("userforgetpwd")
    Observable<ResponseBody> userforgetpwd(@Field("tel") String tel, @Field("password") String password,
                                           @Field("code") String code);

    /**
     * newpassword and confirmpassword are separate fields, sent exactly as passed. This interface
     * does not compare them.
     */
    @FormUrlEncoded
    @POST("userchangepwd")
    Observable<ResponseBody> userchangepwd(@Field("token") String token, @Field("sessionid") String sessionid,
                                           @Field("oldpassword") String oldPassword, @Field("newpassword") String newPassword,
                                           @Field("confirmpassword") String confirmPassword);

    @FormUrlEncoded
    @POST("sendPwdCodeRegirst")
    Observable<ResponseBody> sendPwdCodeRegirst(@Field("tel") String tel);

    @FormUrlEncoded
    @POST("sendPwdCodeForget")
    Observable<ResponseBody> sendPwdCodeForget(@Field("tel") String tel);

    @FormUrlEncoded
    @POST("verifyCodeCheck")
    Observable<ResponseBody> verifyCodeCheck(@Field("tel") String tel, @Field("code") String code);

    @FormUrlEncoded
    @POST("estatetransfer")
    Observable<ResponseBody> estatetransfer(@Field("token") String token, @Field("keychain") String keychain);

    @FormUrlEncoded
    @POST("messageadd")
    Observable<ResponseBody> messageadd(@Field("token") String token, @Field("message") String message,
                                        @Field("contact") String contact);

    @FormUrlEncoded
    @POST("getMessage")
    Observable<ResponseBody> getMessage(@Field("token") String token);

    /**
     * This is a body-less POST like activeconf, so there is nothing for the caller to fill in.
     */
    @POST("getProductList")
    Observable<ResponseBody> getProductList();

    /**
     * productId is sent under the key pro_id. wxpay and alipay take the same two fields and differ
     * only in the path.
     */
    @FormUrlEncoded
    @POST("wxpay")
    Observable<ResponseBody> wxpay(@Field("token") String token, @Field("pro_id") String productId);

    @FormUrlEncoded
    @POST("alipay")
    Observable<ResponseBody> alipay(@Field("token") String token, @Field("pro_id") String productId);

    /**
     * touristId again travels as keychain, next to token.
     */
    @FormUrlEncoded
    @POST("getAdsid")
    Observable<ResponseBody> getAdsid(@Field("token") String token, @Field("keychain") String touristId);

    /**
     * Unlike addOcrCount, this call sends only the adsid field and no token.
     */
    @FormUrlEncoded
    @POST("increaseOcrTimes")
    Observable<ResponseBody> increaseOcrTimes(@Field("adsid") String adsid);

    @FormUrlEncoded
    @POST("addOcrCount")
    Observable<ResponseBody> addOcrCount(@Field("token") String token);

    @FormUrlEncoded
    @POST("verificationPhoneLogOut")
    Observable<ResponseBody> verificationPhoneLogOut(@Field("tel") String phone, @Field("token") String token);

    @FormUrlEncoded
    @POST("verificationCodeLogOut")
    Observable<ResponseBody> verificationCodeLogOut(@Field("tel") String phone, @Field("token") String token,
                                                    @Field("code") String code);

    @FormUrlEncoded
    @POST("logOut")
    Observable<ResponseBody> logOut(@Field("token") String token, @Field("ticket") String ticket);

    /**
     * The server reads to and from by key. Swapping the two arguments at a call site therefore
     * swaps the target and source languages, with no error.
     */
    @FormUrlEncoded
    @POST("translate")
    Observable<ResponseBody> translate(@Field("token") String token, @Field("content") String content,
                                       @Field("to") String to, @Field("from") String from);

    @FormUrlEncoded
    @POST("pageStatisticsUpload")
    Observable<ResponseBody> pageStatisticsUpload(@Field("page") String page, @Field("permission") String permission);

    @FormUrlEncoded
    @POST("uploadErr")
    Observable<ResponseBody> uploadErr(@Field("userid") String userId, @Field("token") String token,
                                       @Field("message") String message);

    @Multipart
    @POST("ocr")
    Observable<ResponseBody> ocr(@Part("token") RequestBody token, @Part("sessionid") RequestBody sessionid,
                                 @Part MultipartBody.Part[] files);
}
