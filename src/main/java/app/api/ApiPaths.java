/*
 * Holds the query strings that pick a server action, each as a ct group plus an ac action, for the
 * SDK's login, account, payment, news, gift, coupon, server-list and float-ball requests. Most are
 * relative and begin with '?'. Resolved against a base URL, such a string replaces only the query
 * part, which suits the @Url arguments of ApiService. Three fields are made absolute when the
 * class initializes, by prefixing AppConfig.baseUrl. Every field is public, static and not final,
 * so any code can reassign it at run time.
 */
package app.api;

import app.config.AppConfig;

public class ApiPaths {
    // 登录相关
    public static String loginPath = "?ct=sdk2021&ac=login";
    public static String guestLoginPath = "?ct=sdk2021&ac=shiwan";
    public static String sendSmsPath = "?ct=sdk2021&ac=sendsms";
    public static String mobileLoginPath = "?ct=sdk2023&ac=Mobile_login_second";
    public static String registerPath = "?ct=sdk2023&ac=reg";
    public static String retrievePath = "?ct=sdk2021&ac=Retrieve";
    public static String userPath = "?ct=sdk2023&ac=user";
    public static String userInfoPath = "?ct=sdk2021&ac=user_info";
    public static String bindMobilePath = "?ct=sdk2021&ac=BindMobile";
    public static String removeMobilePath = "?ct=sdk2021&ac=RemoveMobile";
    public static String idCardPath = "?ct=sdk2021&ac=Idcard";

    // 支付相关
    public static String payPath = "?ct=sdk2021&ac=pay";

    // 新闻相关
    public static String newsPath = "?ct=sdk2021&ac=news";
    public static String newsInfoPath = "?ct=sdk2021&ac=news_info";

    // 其他功能
    public static String contactPath = "?ct=sdk2021&ac=contact";
    public static String giftPath = "?ct=sdk2021&ac=lb";
    public static String getGiftPath = "?ct=sdk2021&ac=get_lb";
    public static String couponPath = "?ct=sdk2021&ac=Coupon";
    public static String getCouponPath = "?ct=sdk2021&ac=GetCoupon";
    public static String rolePath = "?ct=sdk2021&ac=role";
    public static String userLoginPath = "?ct=sdk2021&ac=user_login";
    public static String emailCodePath = "?ct=sdk2021&ac=Emailcode";
    public static String bindEmailPath = "?ct=sdk2021&ac=Bindemail";

    // 其他功能
    public static String clearEmailPath = "?ct=sdk2021&ac=ClearEmail";

    // App登录
    public static String appLoginPath = "?ct=sdk2021&ac=AppLogin";
    public static String walletPath = "?ct=sdk2021&ac=wallet";

    // 条款相关
    public static String privacyPolicyPath = AppConfig.baseUrl + "?ct=zhanwu&ac=agreement&id=2";
    public static String userAgreementPath = AppConfig.baseUrl + "?ct=zhanwu&ac=agreement&id=1";

    // 国家区号
    public static String countryNumPath = "?ct=sdk2021&ac=country_num";

    // 游戏更新
    public static String gameUpdatePath  = "?ct=sdk2021&ac=game_isupdate";

    /**
     * Ends in an empty token parameter, so the caller appends the token string itself.
     */
    public static String userDeletePath  = AppConfig.baseUrl + "?ct=zhanwu&ac=userdelete&token=";
    public static String announcementPath="?ct=sdk2021&ac=gonggao_data";
    public static String serverListPath = "?ct=sdk2021&ac=server_list";
    public static String taskPath = "?ct=sdk2023&ac=renwu";
    public static String welfarePath = "?ct=sdk2021&ac=fanli";
    public static String floatBallPath = "?ct=sdk2021&ac=xaunfuqiu";
    public static String smallListPath = "?ct=sdk2021&ac=get_small_list";
    /**
     * Has a ct value but no ac action, unlike the other relative paths.
     */
    public static String facePath = "?ct=face";
    public static String smallLoginStatusPath = "?ct=sdk2021&ac=small_is_login";
    public static String redBagPath = "?ct=sdk2021&ac=redbao_index";

}
