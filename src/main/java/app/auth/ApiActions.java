/*
 * Wraps each backend endpoint used by the SDK screens in a static method that enqueues an
 * asynchronous Retrofit call from ApiClient and routes the result to a listener, a toast, a dialog
 * or the calling Activity. Every request reads shared settings from AppConfig (token, appId,
 * channelId, uid, signKey), and a few callbacks write back into it: uid in loadUserInfo and
 * realNameVerified in verifyRealName. Replies arrive as an envelope with code, message and data,
 * where code 1 means success. Some data strings are AES-decoded by RequestUtils and then parsed
 * with fastjson. Write requests build a map, serialize it to JSON, encrypt it with
 * RequestUtils.aesEcb and submit the result. Loading dialogs opened through DialogUtils before a
 * call are dismissed in its callbacks.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tellerel.bingyue.beans.BallInfo;
import com.tellerel.bingyue.beans.Code;
import com.tellerel.bingyue.beans.Codes;
import com.tellerel.bingyue.beans.Coupon;
import com.tellerel.bingyue.beans.Gift;
import com.tellerel.bingyue.beans.NewsListItem;
import com.tellerel.bingyue.beans.PayHistory;
import com.tellerel.bingyue.beans.ServerInfo;
import com.tellerel.bingyue.beans.Service;
import com.tellerel.bingyue.beans.SmallInfo;
import com.tellerel.bingyue.beans.UserInfo;
import com.tellerel.bingyue.listener.BallListener;
import com.tellerel.bingyue.listener.EmptyListener;
import com.tellerel.bingyue.listener.GiftListAdapter;
import com.tellerel.bingyue.listener.GuestLoginListener;
import com.tellerel.bingyue.listener.ListCouponAdapter;
import com.tellerel.bingyue.listener.NewListener;
import com.tellerel.bingyue.listener.NewsListener;
import com.tellerel.bingyue.listener.PayHistoryListener;
import com.tellerel.bingyue.listener.ServerInfoListener;
import com.tellerel.bingyue.listener.ServiceListener;
import com.tellerel.bingyue.listener.SmallListListener;
import com.tellerel.bingyue.listener.StringListener;
import com.tellerel.bingyue.listener.UserInfoListener;
import com.tellerel.bingyue.utils.DialogUtils;
import com.tellerel.bingyue.utils.RequestUtils;
import com.tellerel.bingyue.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.api.ApiClient;
import app.api.ApiPaths;
import app.config.AppConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * API 动作处理类，封装网络请求操作
 */
public class ApiActions {

    /***************************  获取用户信息 ***************************/

    /**
     * 获取用户信息，保存设备ID
     *
     * @param l 回调监听
     */
    public static void loadUserInfo(UserInfoListener l) {
        // Sends the fixed string "1" in the slot where the ball requests send AppConfig.appId,
        // against userInfoPath. The reply's data is an encrypted string, not a parsed object.
        ApiClient.getApiService().getUserInfo(ApiPaths.userInfoPath, AppConfig.token, "1", AppConfig.channelId).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                // Retrofit leaves body() null for non-2xx HTTP statuses, so this guard covers
                // server errors as well as empty replies. It returns early so the code check below
                // never dereferences null.
                if (response.body() == null) { l.error("获取失败"); return; }
                if (response.body().code == 1) {
                    // The payload is decoded first and only then parsed, so a parse of the raw
                    // data string would fail. Only uid is taken from the parsed UserInfo.
                    String decrypted = RequestUtils.aesEcbDecode(response.body().data);
                    UserInfo userInfo = JSONObject.parseObject(decrypted, UserInfo.class);
                    // The uid is stored globally before the listener runs, so listener code
                    // reading AppConfig.uid already sees the new value. loadSmallList sends this
                    // field, so it depends on this having completed.
                    AppConfig.uid = userInfo.uid;
                    l.success(userInfo.uid);
                } else {
                    l.error(response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                // Throwable.getLocalizedMessage can return null, so the listener's error text may
                // be null on transport failures.
                l.error(t.getLocalizedMessage());
            }
        });
    }

    /***************************  浮动球信息 ***************************/

    /**
     * 加载浮动球信息
     *
     * @param activity 当前Activity
     * @param l 回调监听
     */
    public static void loadBall(Activity activity, BallListener l) {
        // Uses userPath, whereas loadBallWithFinish and loadBallSilently use userLoginPath. The
        // caller's token, appId and channelId identify the request.
        ApiClient.getApiService().getUserInfo(ApiPaths.userPath, AppConfig.token, AppConfig.appId, AppConfig.channelId).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                // This method opens no loading dialog itself, so this closes one the caller
                // started before calling. It runs before any branch, so the dialog is cleared on
                // both success and failure codes.
                DialogUtils.dismissLoadingDialog();
                // An unreadable reply ends the screen: the toast asks the user to re-enter, and
                // the Activity is finished without notifying the listener.
                if (response.body() == null) { ToastUtils.showL(activity, "加载失败,请重新进入"); activity.finish(); return; }
                // On code 1 the data is decoded and parsed into BallInfo, and the single-argument
                // ball callback is used, unlike loadBallSilently's two-argument form.
                if (response.body().code == 1) {
                    String json = RequestUtils.aesEcbDecode(response.body().data);
                    BallInfo ballInfo = JSONObject.parseObject(json, BallInfo.class);
                    l.ball(ballInfo);
                } else {
                    // A non-1 code only shows the server message. The Activity stays open and the
                    // listener is never called, so the caller receives nothing on this path.
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                // The EmptyListener passed to the exception dialog finishes the Activity when the
                // dialog reports back, so a network failure also closes the screen, but only after
                // the user has seen the error.
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(),
                        new EmptyListener() {
                            @Override
                            public void notice() { activity.finish(); }
                        });
            }
        });
    }

    /** 加载Ball，失败时关闭当前Activity */
    public static void loadBallWithFinish(Activity activity, BallListener l) {
        // Same flow as loadBall, but against userLoginPath. The null-body and failure paths
        // likewise finish the Activity.
        ApiClient.getApiService().getUserInfo(ApiPaths.userLoginPath, AppConfig.token, AppConfig.appId, AppConfig.channelId).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) { ToastUtils.showL(activity, "加载失败,请重新进入"); activity.finish(); return; }
                if (response.body().code == 1) {
                    String json = RequestUtils.aesEcbDecode(response.body().data);
                    BallInfo ballInfo = JSONObject.parseObject(json, BallInfo.class);
                    l.ball(ballInfo);
                } else {
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(),
                        new EmptyListener() {
                            @Override
                            public void notice() { activity.finish(); }
                        });
            }
        });
    }

    /** 静默加载Ball，不显示加载弹窗 */
    public static void loadBallSilently(Context context, BallListener l) {
        // Sends AppConfig.cachedToken rather than AppConfig.token and touches no UI. Every outcome
        // reaches the listener through ball(info, ok), so callers never wait without an answer.
        ApiClient.getApiService().getUserInfo(ApiPaths.userLoginPath, AppConfig.cachedToken, AppConfig.appId, AppConfig.channelId).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                if (response.body() == null) {
                    // Failure is signalled by the false flag, together with a fresh empty BallInfo
                    // rather than null, so a listener may read fields without a null check but
                    // must test the flag.
                    l.ball(new BallInfo(), false);
                } else {
                    if (response.body().code == 1) {
                        String json = RequestUtils.aesEcbDecode(response.body().data);
                        // Only the fastjson parse is inside the try, so malformed decoded JSON is
                        // reported as ok=false instead of throwing inside the Retrofit callback.
                        try {
                            BallInfo ballInfo = JSONObject.parseObject(json, BallInfo.class);
                            l.ball(ballInfo, true);
                        } catch (Exception e) {
                            l.ball(new BallInfo(), false);
                        }
                    } else {
                        // A non-1 code is reported the same way as a null body, and the server
                        // message is dropped.
                        l.ball(new BallInfo(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                l.ball(new BallInfo(), false);
            }
        });
    }

    /***************************  服务器列表 ***************************/

    /**
     * 加载游戏服务器列表
     *
     * @param activity 当前Activity
     * @param l 回调监听
     */
    public static void loadServers(Activity activity, ServerInfoListener l) {
        // The server list needs no token, only appId and channelId. The Codes envelope carries the
        // list directly in data.
        ApiClient.getApiService().getServerList(ApiPaths.serverListPath, AppConfig.appId, AppConfig.channelId).enqueue(new Callback<Codes<ServerInfo>>() {
            @Override
            public void onResponse(Call<Codes<ServerInfo>> call, Response<Codes<ServerInfo>> response) {
                // Every path of this method calls getServer, with null meaning that no list is
                // available. Listeners must therefore handle null as well as an empty list.
                if (response.body() == null) {
                    ToastUtils.showL(activity, "获取开服列表失败,请稍后重试");
                    l.getServer(null);
                } else {
                    if (response.body().code == 1) {
                        l.getServer(response.body().data);
                    } else {
                        ToastUtils.showL(activity, response.body().message);
                        l.getServer(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Codes<ServerInfo>> call, Throwable t) {
                // The listener is notified before the dialog is shown. The dialog gets a null
                // listener, so closing it triggers no further step here.
                l.getServer(null);
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /***************************  客服信息 ***************************/

    /**
     * 加载客服信息
     *
     * @param activity 当前Activity
     * @param l 回调监听
     */
    public static void loadService(Activity activity, ServiceListener l) {
        // Only code 1 reaches the listener. A null body and non-1 codes just toast, and transport
        // failures show the exception dialog, so the caller is never told of a failure.
        ApiClient.getApiService().getService(ApiPaths.contactPath, AppConfig.token).enqueue(new Callback<Code<Service>>() {
            @Override
            public void onResponse(Call<Code<Service>> call, Response<Code<Service>> response) {
                if (response.body() == null) { ToastUtils.showL(activity, "获取数据失败"); return; }
                if (response.body().code == 1) {
                    l.getService(response.body().data);
                } else {
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<Service>> call, Throwable t) {
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /***************************  小号列表 ***************************/

    /**
     * 加载小号列表
     *
     * @param activity 当前Activity
     * @param l 回调监听
     */
    public static void loadSmallList(Activity activity, SmallListListener<ArrayList<SmallInfo>> l) {
        // Sends AppConfig.uid, which loadUserInfo fills in. If that has not finished yet, whatever
        // value uid currently holds is sent.
        ApiClient.getApiService().getSmallList(ApiPaths.smallListPath, AppConfig.token, AppConfig.uid, AppConfig.appId, AppConfig.channelId).enqueue(new Callback<Codes<SmallInfo>>() {
            @Override
            public void onResponse(Call<Codes<SmallInfo>> call, Response<Codes<SmallInfo>> response) {
                // With a null body only a toast appears and getlist is not called, unlike the
                // non-1 and failure paths, which call getlist(null).
                if (response.body() == null) {
                    ToastUtils.showL(activity, "获取小号列表失败,请稍后重试");
                } else {
                    if (response.body().code == 1) {
                        l.getlist(response.body().data);
                    } else {
                        ToastUtils.showL(activity, response.body().message);
                        l.getlist(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Codes<SmallInfo>> call, Throwable t) {
                // A transport failure is reported only as getlist(null), with no toast or dialog.
                l.getlist(null);
            }
        });
    }

    /***************************  小号登录/切换 ***************************/

    /**
     * 提交请求并通知回调（响应为空时不通知）
     *
     * @param activity 当前Activity
     * @param l 回调监听
     */
    public static void reportSmallLogin(Activity activity, EmptyListener l) {
        // Uses the queryMember call with smallLoginStatusPath. The reply's data is ignored; only
        // its code and message matter.
        ApiClient.getApiService().queryMember(ApiPaths.smallLoginStatusPath, AppConfig.token, AppConfig.appId, AppConfig.channelId).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                if (response.body() == null) return;
                // A non-1 code is shown to the user but still falls through to notice(), so the
                // caller proceeds whether or not the server accepted the request.
                if (response.body().code != 1) {
                    ToastUtils.showL(activity, response.body().message);
                }
                l.notice();
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                // A transport failure also proceeds silently. A null body is therefore the only
                // outcome that never notifies.
                l.notice();
            }
        });
    }

    /***************************  优惠券 ***************************/

    /**
     * 加载优惠券列表
     *
     * @param activity 当前Activity
     * @param showDialog 是否显示加载弹窗
     * @param l 回调监听
     */
    public static void loadCoupons(Activity activity, Boolean showDialog, ListCouponAdapter l) {
        // showDialog is a boxed Boolean, so passing null throws a NullPointerException on unboxing
        // before any request is sent.
        if (showDialog) {
            DialogUtils.loadingStart(activity, "正在查询代金券,请稍后...");
        }
        // Coupons are requested with token and appId only; channelId is not sent.
        ApiClient.getApiService().getCoupons(ApiPaths.couponPath, AppConfig.token, AppConfig.appId).enqueue(new Callback<Codes<Coupon>>() {
            @Override
            public void onResponse(Call<Codes<Coupon>> call, Response<Codes<Coupon>> response) {
                // Runs even when showDialog was false and no dialog was opened here, so an open
                // loading dialog from elsewhere is also closed.
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) { ToastUtils.showL(activity, "获取数据失败"); return; }
                if (response.body().code == 1) {
                    l.getCouponList(response.body().data);
                } else {
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Codes<Coupon>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * 加载礼包列表
     *
     * @param activity 当前Activity
     * @param l 回调监听
     */
    public static void loadGiftList(Activity activity, GiftListAdapter l) {
        // Unlike loadCoupons, this always opens a loading dialog, and each callback path closes it
        // first.
        DialogUtils.loadingStart(activity, "正在获取礼包,请稍后...");
        ApiClient.getApiService().getGifts(ApiPaths.giftPath, AppConfig.appId, AppConfig.token).enqueue(new Callback<Codes<Gift>>() {
            @Override
            public void onResponse(Call<Codes<Gift>> call, Response<Codes<Gift>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) { ToastUtils.showL(activity, "获取数据失败"); return; }
                if (response.body().code == 1) {
                    l.getListGift(response.body().data);
                } else {
                    // On a non-1 code the listener gets null before the toast, so the caller can
                    // clear its list. A null body and transport failures only show UI and do not
                    // call the listener.
                    l.getListGift(null);
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Codes<Gift>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * 领取优惠券
     *
     * @param activity 当前Activity
     * @param id 优惠券ID
     * @param l 回调监听
     */
    public static void receiveCoupon(Activity activity, String id, EmptyListener l) {
        DialogUtils.loadingStart(activity, "正在领取代金券,请稍后...");
        // The coupon id is passed through as given, with no empty check, along with token and
        // appId.
        ApiClient.getApiService().receiveCoupon(ApiPaths.getCouponPath, AppConfig.token, id, AppConfig.appId).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) { ToastUtils.showL(activity, "获取数据失败"); return; }
                if (response.body().code == 1) {
                    // notice() fires only for code 1. Every other outcome is reported only through
                    // a toast or the exception dialog.
                    l.notice();
                } else {
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * 领取礼包，成功后弹出礼包对话框
     *
     * @param activity 当前Activity
     * @param giftId 礼包标识
     */
    public static void redeemGift(Activity activity, String giftId) {
        DialogUtils.loadingStart(activity, "正在获取礼包,请稍后...");
        // Sends only token and giftId. On success the data string is passed straight to
        // showGiftDialog, and no listener is involved.
        ApiClient.getApiService().receiveGift(ApiPaths.getGiftPath, AppConfig.token, giftId).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) { ToastUtils.showL(activity, "获取数据失败"); return; }
                if (response.body().code == 1) {
                    DialogUtils.showGiftDialog(activity, response.body().data);
                } else {
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /***************************  新闻 ***************************/

    /**
     * 加载新闻列表
     *
     * @param activity 当前Activity
     * @param page 页码
     * @param l 回调监听
     */
    public static void loadNewsList(Activity activity, int page, NewsListener l) {
        // The page number is forwarded unchanged; this method does not check its range.
        ApiClient.getApiService().getNewsList(ApiPaths.newsPath, AppConfig.appId, page, AppConfig.token).enqueue(new Callback<Code<NewsListItem>>() {
            @Override
            public void onResponse(Call<Code<NewsListItem>> call, Response<Code<NewsListItem>> response) {
                if (response.body() == null) { ToastUtils.showL(activity, "获取数据失败"); return; }
                if (response.body().code == 1) {
                    // Assumes data is present whenever code is 1; a null data here would throw
                    // inside the callback. Paging values p and max_p are passed on as the server
                    // sent them, so the caller decides whether more pages exist.
                    l.getNewsList(response.body().data.p, response.body().data.max_p, response.body().data.list);
                } else {
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<NewsListItem>> call, Throwable t) {
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * 加载新闻详情
     *
     * @param activity 当前Activity
     * @param id 新闻ID
     * @param l 回调监听
     */
    public static void loadNewsDetail(Activity activity, String id, NewListener l) {
        // Requests one article by id with the token. The nested News object is delivered as parsed
        // by the converter.
        ApiClient.getApiService().getNewsDetail(ApiPaths.newsInfoPath, id, AppConfig.token).enqueue(new Callback<Code<NewsListItem.News>>() {
            @Override
            public void onResponse(Call<Code<NewsListItem.News>> call, Response<Code<NewsListItem.News>> response) {
                if (response.body() == null) { ToastUtils.showL(activity, "获取数据失败"); return; }
                if (response.body().code == 1) {
                    l.getNew(response.body().data);
                } else {
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<NewsListItem.News>> call, Throwable t) {
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /***************************  充值记录 ***************************/

    /**
     * 加载充值记录
     *
     * @param activity 当前Activity
     * @param page 页码
     * @param l 回调监听
     */
    public static void loadPayHistory(Activity activity, int page, PayHistoryListener l) {
        ApiClient.getApiService().getPayHistory(ApiPaths.payPath, AppConfig.token, AppConfig.appId, page).enqueue(new Callback<Code<PayHistory>>() {
            @Override
            public void onResponse(Call<Code<PayHistory>> call, Response<Code<PayHistory>> response) {
                if (response.body() == null) { ToastUtils.showL(activity, "获取数据失败"); return; }
                if (response.body().code == 1) {
                    // Unpacks five fields of PayHistory (num, money, p, max_p, list) into the
                    // listener. Like the news list, this relies on data being non-null whenever
                    // code is 1.
                    l.payHistory(response.body().data.num, response.body().data.money,
                            response.body().data.p, response.body().data.max_p, response.body().data.list);
                } else {
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<PayHistory>> call, Throwable t) {
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /***************************  手机号/邮箱 ***************************/

    /**
     * 绑定手机号
     *
     * @param activity 当前Activity
     * @param phone 手机号
     * @param code 验证码
     * @param sessionId sessionId
     * @param l 回调监听
     */
    public static void bindPhone(Activity activity, String phone, String code, String sessionId, EmptyListener l) {
        // The checks run in order and only the first failing field is toasted. For example, an
        // empty phone and an empty code show only the phone message. The arguments must be
        // non-null, because isEmpty is called on them.
        if (phone.isEmpty()) {
            ToastUtils.showL(activity, "手机号不能为空");
        } else if (code.isEmpty()) {
            ToastUtils.showL(activity, "验证码不能为空");
        } else if (sessionId.isEmpty()) {
            ToastUtils.showL(activity, "请先获取验证码");
        } else {
            // The loading dialog opens only after validation passes, so a rejected input never
            // leaves a dialog on screen.
            DialogUtils.loadingStart(activity, "正在绑定手机号.....");
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("code", code);
            params.put("sessionid", sessionId);
            // The parameters are serialized to JSON and then encrypted as one string. The server
            // receives them under the keys phone, code and sessionid, not as separate form fields.
            String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(params));
            ApiClient.getApiService().submitWithToken(ApiPaths.bindMobilePath, encrypted, AppConfig.token).enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    DialogUtils.dismissLoadingDialog();
                    if (response.body() == null) { ToastUtils.showL(activity, "绑定手机失败,请稍后重试"); return; }
                    // The server message is shown for both success and failure codes, and notice()
                    // runs only for code 1.
                    ToastUtils.showL(activity, response.body().message);
                    if (response.body().code == 1) l.notice();
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
                    DialogUtils.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * 绑定邮箱
     *
     * @param activity 当前Activity
     * @param email 邮箱地址
     * @param code 验证码
     * @param sessionId sessionId
     * @param l 回调监听
     */
    public static void bindEmail(Activity activity, String email, String code, String sessionId, EmptyListener l) {
        // An empty email or an empty code produces the same toast, and both are checked before
        // sessionId.
        if (email.isEmpty() || code.isEmpty()) {
            ToastUtils.showL(activity, "手机号不能为空");
        } else if (sessionId.isEmpty()) {
            ToastUtils.showL(activity, "请先获取验证码");
        } else {
            DialogUtils.loadingStart(activity, "正在绑定邮箱......");
            Map<String, Object> params = new HashMap<>();
            // The email is stored under the key phone, so the payload has the same shape as in
            // bindPhone; only bindEmailPath distinguishes the two requests.
            params.put("phone", email);
            params.put("code", code);
            params.put("sessionid", sessionId);
            String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(params));
            ApiClient.getApiService().submitWithToken(ApiPaths.bindEmailPath, encrypted, AppConfig.token).enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    DialogUtils.dismissLoadingDialog();
                    if (response.body() == null) { ToastUtils.showL(activity, "发送失败"); return; }
                    ToastUtils.showL(activity, response.body().message);
                    if (response.body().code == 1) l.notice();
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
                }
            });
        }
    }

    /**
     * 发送邮箱验证码
     *
     * @param activity 当前Activity
     * @param email 邮箱地址
     * @param l 回调监听
     */
    public static void sendEmailCode(Activity activity, String email, StringListener l) {
        // The address is sent as given, with no empty or format check, and the dialog opens at
        // once.
        DialogUtils.loadingStart(activity, "正在发送邮箱验证码......");
        ApiClient.getApiService().sendEmailCode(ApiPaths.emailCodePath, email, AppConfig.token).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                // Any non-null body has its message toasted. On code 1 the data string is also
                // passed to l.token.
                if (response.body() == null) { ToastUtils.showL(activity, "发送失败"); return; }
                else ToastUtils.showL(activity, response.body().message);
                if (response.body().code == 1) l.token(response.body().data);
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * 解除邮箱绑定
     *
     * @param activity 当前Activity
     * @param email 邮箱地址
     * @param code 验证码
     * @param sessionId sessionId
     * @param l 回调监听
     */
    public static void unbindEmail(Activity activity, String email, String code, String sessionId, EmptyListener l) {
        // Only code and sessionId are checked; the email argument is sent even if it is empty.
        if (code.isEmpty()) {
            ToastUtils.showL(activity, "验证码不能为空");
        } else if (sessionId.isEmpty()) {
            ToastUtils.showL(activity, "请先获取验证码");
        } else {
            DialogUtils.loadingStart(activity, "正在解除绑定......");
            Map<String, Object> params = new HashMap<>();
            // As in bindEmail, the address goes under the key phone, and clearEmailPath selects
            // the operation.
            params.put("phone", email);
            params.put("code", code);
            params.put("sessionid", sessionId);
            String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(params));
            ApiClient.getApiService().submitWithToken(ApiPaths.clearEmailPath, encrypted, AppConfig.token).enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    DialogUtils.dismissLoadingDialog();
                    if (response.body() == null) { ToastUtils.showL(activity, "解除绑定失败,请稍后重试"); return; }
                    ToastUtils.showL(activity, response.body().message);
                    if (response.body().code == 1) l.notice();
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
                }
            });
        }
    }

    /**
     * 解除手机号绑定
     *
     * @param activity 当前Activity
     * @param phone 手机号
     * @param code 验证码
     * @param sessionId sessionId
     * @param l 回调监听
     */
    public static void unbindPhone(Activity activity, String phone, String code, String sessionId, EmptyListener l) {
        // As in unbindEmail, the phone number itself is not validated; only code and sessionId
        // must be non-empty.
        if (code.isEmpty()) {
            ToastUtils.showL(activity, "验证码不能为空");
        } else if (sessionId.isEmpty()) {
            ToastUtils.showL(activity, "请先获取验证码");
        } else {
            DialogUtils.loadingStart(activity, "正在解除绑定.....");
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("code", code);
            params.put("sessionid", sessionId);
            String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(params));
            // Uses removeMobilePath with the same encrypted payload shape as bindPhone.
            ApiClient.getApiService().submitWithToken(ApiPaths.removeMobilePath, encrypted, AppConfig.token).enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    DialogUtils.dismissLoadingDialog();
                    if (response.body() == null) { ToastUtils.showL(activity, "解除绑定失败,请稍后重试"); return; }
                    ToastUtils.showL(activity, response.body().message);
                    if (response.body().code == 1) l.notice();
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
                    DialogUtils.dismissLoadingDialog();
                }
            });
        }
    }

    /***************************  实名认证 ***************************/

    /**
     * 获取人脸认证 Token
     *
     * @param activity 当前Activity
     * @param l 回调监听
     */
    public static void loadFaceToken(Activity activity, StringListener l) {
        // Calls queryMember with facePath, passing two fixed strings in the slots where other
        // queryMember calls pass appId and channelId.
        ApiClient.getApiService().queryMember(ApiPaths.facePath, AppConfig.token, "YOUR_FACE_APP_KEY", "YOUR_FACE_APP_ID")
                .enqueue(new Callback<Code<String>>() {
                    @Override
                    public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                        if (response.body() == null) { ToastUtils.showL(activity, " 请稍后重试"); return; }
                        if (response.body().code == 1) {
                            // Logs under the tag face on success only, before the data string
                            // reaches the listener.
                            Log.e("face", "onResponse");
                            l.token(response.body().data);
                        } else {
                            ToastUtils.showL(activity, response.body().message);
                            // Non-1 codes and transport failures both give l.token(null). A null
                            // body only toasts, so the listener is not called on that path.
                            l.token(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<Code<String>> call, Throwable t) {
                        l.token(null);
                    }
                });
    }

    /**
     * 实名认证
     *
     * @param activity 当前Activity
     * @param name 真实姓名
     * @param idCard 身份证号
     * @param l 回调监听
     */
    public static void verifyRealName(Activity activity, String name, String idCard, EmptyListener l) {
        // The checks run in order: name, then ID empty, then length. Only lengths below 18 are
        // rejected, so a 17-character value fails while 18- or 19-character values pass to the
        // server.
        if (name.isEmpty()) {
            ToastUtils.showL(activity, "姓名不能为空");
        } else if (idCard.isEmpty()) {
            ToastUtils.showL(activity, "身份证号不能为空");
        } else if (idCard.length() < 18) {
            ToastUtils.showL(activity, "身份证号格式不对");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("idcard", idCard);
            // Same JSON-then-encrypt payload as the binding calls, with keys name and idcard. No
            // loading dialog is shown for this request.
            String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(params));
            ApiClient.getApiService().submitWithToken(ApiPaths.idCardPath, encrypted, AppConfig.token).enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    if (response.body() == null) { ToastUtils.showL(activity, "实名认证失败,请稍后重试"); return; }
                    ToastUtils.showL(activity, response.body().message);
                    if (response.body().code == 1) {
                        // The flag is set before notice(), so the listener sees realNameVerified
                        // already true. This method never sets it back to false.
                        AppConfig.realNameVerified = true;
                        l.notice();
                    }
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
                }
            });
        }
    }

    /***************************  重置密码 ***************************/

    /**
     * 重置密码
     *
     * @param activity 当前Activity
     * @param phone 手机号
     * @param newPwd 新密码
     * @param code 验证码
     * @param sessionId sessionId
     */
    public static void changePassword(Activity activity, String phone, String newPwd, String code, String sessionId) {
        // Four fields are validated in order, and the first empty one stops the method with a
        // single toast. All arguments must be non-null.
        if (phone.isEmpty()) {
            ToastUtils.showL(activity, "手机号不能为空");
        } else if (newPwd.isEmpty()) {
            ToastUtils.showL(activity, "密码不能为空");
        } else if (code.isEmpty()) {
            ToastUtils.showL(activity, "验证码不能为空");
        } else if (sessionId.isEmpty()) {
            ToastUtils.showL(activity, "请先获取验证码");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("passwd", newPwd);
            params.put("code", code);
            params.put("sessionid", sessionId);
            // The same time value goes both into the payload and into the signature below, which
            // lets the receiver recompute the sign from the submitted fields.
            String time = RequestUtils.getTime();
            params.put("time", time);
            // The sign is the md5 of phone, newPwd, sessionId, code and time concatenated in that
            // order, followed by a fixed key, so the order differs from the map insertion. For
            // example, phone p, password w, session s, code c and time t hash the string "pwsct"
            // plus the key.
            params.put("sign", RequestUtils.md5(phone + newPwd + sessionId + code + time + "YOUR_PASSWORD_SIGN_KEY"));
            String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(params));
            // submitValue sends no token. The encrypted payload is the only data in the request.
            ApiClient.getApiService().submitValue(ApiPaths.retrievePath, encrypted).enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    if (response.body() == null) { ToastUtils.showL(activity, "修改密码失败,请稍后重试"); return; }
                    ToastUtils.showL(activity, response.body().message);
                    // Success closes the Activity directly; there is no listener. A failure code
                    // only toasts and leaves the screen open.
                    if (response.body().code == 1) activity.finish();
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
                }
            });
        }
    }

    /***************************  角色/游客 ***************************/

    /**
     * 上传角色信息
     *
     * @param userId 用户ID
     * @param roleName 角色名
     * @param roleId 角色ID
     * @param roleLevel 角色等级
     * @param power 战力
     * @param serverId 区服ID
     * @param serverName 区服名
     * @param l 回调监听
     */
    public static void uploadRoleInfo(String userId, String roleName, String roleId, String roleLevel,
                                      String power, String serverId, String serverName, GuestLoginListener l) {
        // TextUtils.isEmpty treats null and "" alike, so unlike the methods above, null arguments
        // are reported through l.error instead of throwing. power is not checked and may be null
        // or empty.
        if (TextUtils.isEmpty(userId)) {
            l.error("uid不能为空");
        } else if (TextUtils.isEmpty(roleName)) {
            l.error("角色名不能为空");
        } else if (TextUtils.isEmpty(roleId)) {
            l.error("角色Id不能为空");
        } else if (TextUtils.isEmpty(roleLevel)) {
            l.error("等级不能为空");
        } else if (TextUtils.isEmpty(serverId)) {
            l.error("区服ID不能为空");
        } else if (TextUtils.isEmpty(serverName)) {
            l.error("区服名不能为空");
        } else {
            // userId is not put in the map; it appears only inside the signature, and the token
            // identifies the caller in the request.
            Map<String, Object> params = new HashMap<>();
            params.put("appid", AppConfig.appId);
            params.put("role_name", roleName);
            params.put("charid", roleId);
            params.put("level", roleLevel);
            params.put("power", power);
            params.put("serverid", serverId);
            params.put("servername", serverName);
            // The sign is md5(userId + roleId + roleLevel + power + AppConfig.signKey). For
            // example, uid 7, role r1, level 30 and power 500 hash "7r130500" plus the key. A null
            // power concatenates as the text "null".
            params.put("sign", RequestUtils.md5(userId + roleId + roleLevel + power + AppConfig.signKey));
            String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(params));
            ApiClient.getApiService().submitWithToken(ApiPaths.rolePath, encrypted, AppConfig.token).enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    // Every outcome of this method reaches the listener: success() only for code
                    // 1, and error(...) for a null body, a non-1 code (with the server message) or
                    // a transport failure.
                    if (response.body() == null) { l.error("网络原因,上传失败"); return; }
                    if (response.body().code == 1) l.success();
                    else l.error(response.body().message);
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    l.error(t.getLocalizedMessage());
                }
            });
        }
    }
}
