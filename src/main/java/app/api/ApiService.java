/*
 * Declares the Retrofit calls the SDK makes to its platform server; each returns a Call that runs
 * only when executed or enqueued. Most methods take the endpoint as a @Url argument, which fits
 * the relative query strings in ApiPaths. Retrofit appends every @Query argument to that URL, even
 * for POST, so these posts carry no body content. Three methods use a fixed relative path instead,
 * resolved against the base URL given to the Retrofit builder. Replies are typed as Code<T> or
 * Codes<T> wrappers, except for loginAuthor and checkUpdate, which map straight to their own bean
 * types.
 */
package app.api;

import com.tellerel.bingyue.beans.AccountLogin;
import com.tellerel.bingyue.beans.Author;
import com.tellerel.bingyue.beans.Code;
import com.tellerel.bingyue.beans.Codes;
import com.tellerel.bingyue.beans.Coupon;
import com.tellerel.bingyue.beans.Gift;
import com.tellerel.bingyue.beans.NewsListItem;
import com.tellerel.bingyue.beans.PayHistory;
import com.tellerel.bingyue.beans.PhoneCode;
import com.tellerel.bingyue.beans.PhoneReBean;
import com.tellerel.bingyue.beans.ServerInfo;
import com.tellerel.bingyue.beans.Service;
import com.tellerel.bingyue.beans.SmallInfo;
import com.tellerel.bingyue.beans.UpDataBean;
import com.tellerel.bingyue.beans.Wallet;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    //配置
    @GET("?ct=sdk2023&ac=sdk_config")
    Call<Code<String>> getSdkConfig(@Query("packageName") String packageName);

    /**
     * Posts one prepared value string as a query parameter. loginAccount and submitWithToken share
     * this shape and differ only in the reply type or an added token.
     */
    @POST
    Call<Code<String>> submitValue(
            @Url String url,
            @Query("value") String value
    );

    // 获取消息列表
    @POST
    Call<Code<NewsListItem>> getNewsList(
            @Url String url,
            @Query("appid") String appId,
            @Query("p") int page,
            @Query("token") String token
    );

    // 获取优惠券列表
    @POST
    Call<Codes<Coupon>> getCoupons(
            @Url String url,
            @Query("token") String token,
            @Query("appid") String appId
    );

    // 获取订单列表
    @POST
    Call<Code<PayHistory>> getPayHistory(
            @Url String url,
            @Query("token") String token,
            @Query("appid") String appId,
            @Query("p") int page
    );

    @GET
    Call<Code<String>> queryMember(
            @Url String url, @Query("token") String token, @Query("appid") String appID,
            @Query("member_id") String memberID
    );

    /**
     * type is an int, so it is always sent. For the String parameters, Retrofit leaves a null
     * argument out of the URL instead of sending an empty value.
     */
    @POST
    Call<Code<String>> sendPhoneCode(
            @Url String url,
            @Query("phone") String phone,
            @Query("phoneCode") String phoneCode,
            @Query("time") String time,
            @Query("type") int type,
            @Query("sign") String sign
    );

    // 获取小程序列表
    @GET
    Call<Codes<SmallInfo>> getSmallList(
            @Url String url,
            @Query("token") String token,
            @Query("uid") String uid,
            @Query("appid") String appId,
            @Query("member_id") String memberId
    );

    /**
     * The fixed path has no leading slash, so it is resolved relative to the directory of the base
     * URL's path instead of replacing the whole path.
     */
    @POST("api/login.php")
    Call<Author> loginAuthor(
          @Query("author") String author
    );

    @POST
    Call<Code<AccountLogin>> loginAccount(
            @Url String url,
            @Query("value") String value
    );

    @POST
    Call<Code<String>> sendEmailCode(
            @Url String url,
            @Query("email") String email,
            @Query("token") String token
    );


   /**
    * Takes the same four query values as queryMember; the caller tells the two apart only by the
    * url argument it passes.
    */
   @GET
    Call<Code<String>> getUserInfo(
            @Url String url, @Query("token") String token, @Query("appid") String appID, @Query("member_id") String memberId
    );

   //获取手机号码
    @GET("?ct=sdk2023&ac=get_mobile")
 Call<Code<PhoneReBean>> getMobileNumber(@Query("accessToken") String accessToken, @Query("OutId") String outId);
    /**
     * Sends no token, only appid and member_id.
     */
    @GET
    Call<Code<String>> getAnnouncement(
            @Url String url, @Query("appid") String appID,
            @Query("member_id") String memberId
    );

    @POST
    Call<Code<String>> receiveCoupon(
            @Url String url, @Query("token") String token,
            @Query("id") String id, @Query("appid") String appId
    );

    @POST
    Call<Code<Service>> getService(
            @Url String url,
            @Query("token") String token
    );

    @POST
    Call<Code<String>> deleteItem(
            @Url String url,
            @Query("token") String token,
            @Query("id") String id
    );


    /**
     * The reply maps straight onto UpDataBean with no Code wrapper; version carries the caller's
     * current version string.
     */
    @GET
    Call<UpDataBean> checkUpdate(
            @Url String url, @Query("appid") String appId, @Query("member_id") String member_id,
            @Query("version") String version
    );

    // 获取手机区号
    @GET
    Call<Codes<PhoneCode>> getPhoneCodes(@Url String url,@Query("token") String token);

    // 获取礼包列表
    @POST
    Call<Codes<Gift>> getGifts(
            @Url String url,
            @Query("appid") String appId,
            @Query("token") String token
    );

    // 领取礼包
    @POST
    Call<Code<String>> receiveGift(
            @Url String url,
            @Query("token") String token,
            @Query("gid") String gid
    );




    @POST
    Call<Code<String>> submitWithToken(@Url String url,
                                       @Query("value") String value,
                                       @Query("token") String token);

    // 获取开服列表
    @GET
    Call<Codes<ServerInfo>> getServerList(
            @Url String url,
            @Query("appid") String appId,
            @Query("member_id") String memberId);

    /**
     * The channel id is sent as member_id.
     */
    @GET
    Call<Code<String>> getFloatBallIcon(
          @Url String url, @Query("appid") String appId,
          @Query("member_id") String memberId
    );

    /**
     * type is a String here, unlike the int type of sendPhoneCode.
     */
    @POST
    Call<Code<String>> updateType(
            @Url String url,
            @Query("token") String token,
            @Query("type") String type
    );

    @POST
        // 获取钱包信息
    Call<Code<Wallet>> getWallet(
            @Url String url,
            @Query("token") String token,
            @Query("appid") String appId
    );

    /**
     * Decoded as the nested NewsListItem.News type, while getNewsList takes a page number and
     * returns the enclosing NewsListItem.
     */
    @POST
    Call<Code<NewsListItem.News>> getNewsDetail(
            @Url String url,
            @Query("id") String id,
            @Query("token") String token
    );



}
