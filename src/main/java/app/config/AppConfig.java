/*
 * Holds process-wide settings and session values as public static fields that any class reads and
 * writes directly, with no synchronization.
 */
package app.config;

public class AppConfig {

    public static boolean countryNumEnabled;


    public static String channelId;
    public static String guestPassword;
    public static String appId;
    public static String appKey;
    public static String channel;
    public static String guestName;
    public static String uid = "";
    public static boolean realNameVerified;
    public static String loginToken;
    public static String author = "0";
    public static boolean idcardVerified;
    /**
     * ApiPaths copies this value into three paths when it initializes. A value set after ApiPaths
     * is first used does not reach them.
     */
    public static String baseUrl = "https://api.platform.example";
    public static String token = "";
    public static String userId = "";
    public static String cachedToken = "";
    public static String signKey = "";
    public static boolean isLoggedIn;
    public static String floatBallIcon = "";
    /**
     * A boxed Boolean, so unlike the primitive flags it can hold null.
     */
    public static Boolean isShowFloat = true;
    public static String userName ="";
    public static int smallNum= 0;
    public static String oaid="";






}
