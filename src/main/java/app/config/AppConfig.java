package app.config;

public class AppConfig {

    public static boolean isEnabled;


    /**
     * Set at startup from the host app; empty-string defaults avoid null checks in string
     * building.
     */
    public static String serverUrl;
    public static String sdkVersion;
    public static String appId;
    public static String appKey;
    public static String channel;
    public static String packageName;
    public static String deviceId = "";
    public static boolean isSandbox;
    public static String gameId;
    public static String userLevel = "0";
    public static boolean isTestMode;
    /**
     * ApiPaths reads this while loading, so changing it after that does not update those full
     * addresses.
     */
    public static String baseUrl = "https://api.platform.example";
    public static String token = "";
    public static String userId = "";
    public static String username = "";
    public static String password = "";
    public static boolean isLoggedIn;
    public static String nickname = "";
    /**
     * Boxed Boolean, so unboxing a null assignment would throw.
     */
    public static Boolean isShowFloat = true;
    public static String phone ="";
    public static int versionCode= 0;
    public static String sessionId="";






}
