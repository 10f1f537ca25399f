/*
 * Builds the SDK's modal dialogs from layouts, ids and styles looked up by name through
 * CPResourceUtil, and reports each user choice back through listener callbacks or the KyzhLib
 * account listeners. Every dialog is stored in the one static field loadingDialog, so
 * dismissLoadingDialog closes whichever dialog was stored last. The verification form chains into
 * the face check in startVerdialog and then into showChangeNumDialog, which either lists
 * sub-accounts or reports the login straight away. The guest and verification paths also write
 * login state into AppConfig and SPUtils preferences, which later steps read.
 */
package com.tellerel.bingyue.utils;

import app.api.ApiPaths;
import app.auth.ApiActions;
import app.auth.LoginHelper;
import app.auth.SdkInitializer;
import app.config.AppConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.bingyue.beans.AccountLogin;
import com.tellerel.bingyue.beans.BallInfo;
import com.tellerel.bingyue.beans.SmallInfo;
import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.init.KyzhSdk;
import com.tellerel.bingyue.listener.EmptyListener;
import com.tellerel.bingyue.listener.GuestLoginListener;
import com.tellerel.bingyue.listener.IntListener;
import com.tellerel.bingyue.listener.KyzhFaceListener;
import com.tellerel.bingyue.listener.LoginListener;
import com.tellerel.bingyue.listener.NoticeStartChrome;
import com.tellerel.bingyue.listener.SmallListListener;
import com.tellerel.bingyue.listener.StringListener;
import com.tellerel.bingyue.ui.customs.WebActivity;
import com.tellerel.bingyue.ui.login.KyzhLoginActivity;
import com.tellerel.bingyue.ui.usercenter.ball.KyzhBallActivity;

import java.util.ArrayList;

public class DialogUtils {
    /**
     * Shared by every method here: each show call overwrites it. A dialog that has been replaced
     * can then be closed only by its own buttons.
     */
    private static AlertDialog loadingDialog;

    /**
     * 消除加载框
     */
    public static void dismissLoadingDialog() {
        // Calling this twice, or when nothing is shown, does nothing. The field keeps its old
        // reference after dismissal, so the isShowing check is what stops a second dismiss.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示加载框
     */
    public static void loadingStart(Context context, String s) {
        // The layout and the view ids are resolved by resource name at run time, so these names
        // must exist in the host app's resources.
        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_loading_view"), null);
        TextView tvMessage = view.findViewById(CPResourceUtil.getId("tv1"));
        tvMessage.setText(s);
        // Not cancelable, so back presses and outside touches leave it open. Only
        // dismissLoadingDialog or a later dialog flow that calls it removes the spinner.
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhLoadingDialog")).setView(view).setCancelable(false).create();
        // getWindow is read after create(), when the dialog's window exists.
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.show();
    }

    /**
     * 更换账号
     */
    public static void showChangeNumDialog(final Activity context, final String name, final int num) {
        // For example, num 3 or -1 loads and lists sub-accounts, while num 0, 1 or -5 reports
        // success at once without a network call.
        if (num > 1 || num == -1) {
            DialogUtils.loadingStart(context, "小号获取中");
            ApiActions.loadSmallList(context, new SmallListListener<ArrayList<SmallInfo>>() {
                @Override
                public void getlist(ArrayList<SmallInfo> smallInfos) {
                    // The spinner is closed before either branch. In the list branch it is then
                    // replaced in the shared field by the list dialog.
                    DialogUtils.dismissLoadingDialog();
                    // A null list is treated as success with the current loginToken and uid, and
                    // the hosting activity is closed. This branch uses accountListener without a
                    // null check.
                    if (smallInfos == null) {
                        KyzhLib.accountListener.success(AppConfig.loginToken, AppConfig.uid);
                        context.finish();
                    } else {
                        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_change_num"), null);
                        TextView tvName = view.findViewById(CPResourceUtil.getId("tvName"));
                        TextView tvClose = view.findViewById(CPResourceUtil.getId("tvClose"));
                        ListView listView = view.findViewById(CPResourceUtil.getId("list"));
                        tvName.setText("欢迎：" + name);
                        // The adapter is given num as well as the list, so how it uses the count
                        // is decided inside KyzhBallActivity.
                        KyzhBallActivity.SmallAccountAdapter adapter = new KyzhBallActivity.SmallAccountAdapter(context, num);
                        listView.setAdapter(adapter);
                        adapter.setSmallInfos(smallInfos);
                        tvClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing the field means a later dismissLoadingDialog finds
                                // nothing to close instead of the old list dialog.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                            }
                        });
                        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog")).setCancelable(false).setView(view).create();
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    }

                }
            });
        } else {
            // Each of the two listeners is notified only if it has been set; neither is required.
            if (KyzhLib.accountListener != null) {
                KyzhLib.accountListener.success(AppConfig.loginToken, AppConfig.uid);
            }
            if (KyzhLib.accountOneKeyListener != null) {
                KyzhLib.accountOneKeyListener.success(AppConfig.loginToken, AppConfig.uid);
            }
            // Only the login screen is finished, and only when AppConfig.isLoggedIn is false; the
            // game's own activity (KyzhLib.showVerifyDialog) stays open.
            if (!AppConfig.isLoggedIn && context instanceof KyzhLoginActivity) {
                context.finish();
            }
        }


    }

    /**
     * 返回错误的窗口
     */
    public static void showExceptionDialog(Context context, final String info, String code, final EmptyListener cb) {
        // Reuses the loading dialog style, so it looks the same as the spinner while showing a
        // code and message.
        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_exception_view"), null);
        TextView tvTitle = view.findViewById(CPResourceUtil.getId("tvTitle"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = view.findViewById(CPResourceUtil.getId("tvClose"));
        // For example, code "500" gives the title "错误码:500". A null code is shown as "null"
        // through string concatenation.
        tvTitle.setText("错误码:" + code);

        tvContent.setText(info);
        final AlertDialog exceptionDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhLoadingDialog")).setView(view).setCancelable(false).create();
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog closes, and it is skipped when null. This
                // dialog is closed even when another one was stored in the shared field since.
                if (cb != null) {
                    cb.notice();
                }
                exceptionDialog.dismiss();
            }
        });
        // Stored in the shared field so that dismissLoadingDialog elsewhere can also close this
        // error box.
        loadingDialog = exceptionDialog;
        loadingDialog.show();
    }

    /**
     * 显示退出App的提示
     */
    public static void showExitAppDialog(final Activity context, final int type, final EmptyListener listener) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_exitapp"), null);
        TextView tvExit = view.findViewById(CPResourceUtil.getId("tv3"));
        TextView tvCancel = view.findViewById(CPResourceUtil.getId("tv2"));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes whatever dialog the shared field holds at click time, not necessarily
                // this one.
                loadingDialog.dismiss();
            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, so its work happens even for type 0, before the process
                // is terminated.
                listener.notice();
                dismissLoadingDialog();
                // Only type 0 closes every activity in the task and ends the process; any other
                // type just closes the dialog after the listener.
                if (type == 0) {
                    context.finishAffinity();
                    System.exit(0);
                }

            }
        });

        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog")).setCancelable(false).setView(view).create();
        loadingDialog.show();
    }

    /**
     * Shows a gift code in the error layout, relabelled, with its button turned into a copy
     * action.
     */
    public static void showGiftDialog(final Activity context, final String data) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_exception_view"), null);
        TextView tvTitle = view.findViewById(CPResourceUtil.getId("tvTitle"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = view.findViewById(CPResourceUtil.getId("tvClose"));
        tvTitle.setText("礼包码");

        tvContent.setText(data);
        tvClose.setText("复制");
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service is taken from the SDK's stored context, not from the
                // activity passed in.
                ClipboardManager cm = (ClipboardManager) KyzhSdk.Kyzhcontext.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // The clip label is the current time in whole seconds as a string; only data is
                // the text that gets pasted.
                ClipData mClipData = ClipData.newPlainText(System.currentTimeMillis() / 1000 + "", data);
                cm.setPrimaryClip(mClipData);
                ToastUtils.showL(context, "礼包码复制成功,请进入游戏使用");
                dismissLoadingDialog();
            }
        });
        // No setCancelable call here, so the builder default applies and back presses can close it
        // without copying.
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzh_exception_view")).setView(view).create();
        loadingDialog.show();
    }

    /**
     * sdk显示公告
     */

    public static void showGongGaoDialog(final Activity context, final EmptyListener listener) {
        SdkInitializer.loadAnnouncement(context, new StringListener() {
            @Override
            public void token(String data) {
                // A null or empty announcement shows nothing, and the listener is never called, so
                // any flow waiting on it does not continue.
                if (!TextUtils.isEmpty(data)) {
                    // Escaped angle brackets are restored before parsing, so "&lt;b&gt;" becomes
                    // "<b>". The HTML is then reduced to plain text for display, so no links or
                    // styling survive.
                    String html = data.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                    View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_gonggao"), null);
                    TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
                    TextView tvConfirm = view.findViewById(CPResourceUtil.getId("tv3"));
                    tvContent.setText(Html.fromHtml(html).toString());
                    // Lets a long announcement scroll inside the fixed-size text view.
                    tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is closed before the listener runs, so the listener may
                            // safely open another dialog into the shared field.
                            dismissLoadingDialog();
                            listener.notice();
                        }
                    });
                    loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog")).setCancelable(false).setView(view).create();
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * The result is read right after showVerifyDialog returns, while the face check it starts
     * reports later if at all, so the login goes on (true) unless error() runs inside that call.
     */
    private static boolean startVerdialog(final Activity context, final String name, final String num) {
        // A one-element array lets the anonymous listener write a result that the enclosing method
        // can read.
        final boolean[] next = {true};

        KyzhLib.showVerifyDialog(context, new KyzhFaceListener() {
            @Override
            public void error(String s) {
                ToastUtils.showL(context, s);
                next[0] = false;

            }

            @Override
            public void success() {
                ToastUtils.showL(context, "识别成功");
                next[0] = true;
            }
        });
        // Returns the default true unless error() already ran synchronously inside
        // showVerifyDialog.
        return next[0];

    }

    /**
     * 实名认证
     */
    public static void showVerify(final Activity context, final String accountName, final int num) {
        // The form appears only while realNameVerified is false. A successful submission sets it to true,
        // so the form is not offered again.
        if (!AppConfig.realNameVerified) {
            final View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_verify"), null);
            Button btSubmit = view.findViewById(CPResourceUtil.getId("btSubmit"));
            btSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields are read on each click, so edits made after a failed attempt are
                    // sent on the next press.
                    final EditText etName = view.findViewById(CPResourceUtil.getId("etName"));
                    final EditText etNum = view.findViewById(CPResourceUtil.getId("etNum"));
                    // Input is trimmed, so "  abc " is sent as "abc".
                    final String name = etName.getText().toString().trim();
                    final String idNumber = etNum.getText().toString().trim();
                    // The dialog stays open until this callback runs, so a request that never
                    // calls back leaves the form on screen.
                    ApiActions.verifyRealName(context, name, idNumber, new EmptyListener() {
                        @Override
                        public void notice() {
                            dismissLoadingDialog();
                            AppConfig.realNameVerified = true;
                            // An empty loginToken means no logged-in account to continue with, so the
                            // flow is reported as a failure.
                            if (TextUtils.isEmpty(AppConfig.loginToken)) {
                                KyzhLib.accountListener.error("登录失败");
                            } else {
                                // A true result continues to the account-switch step with the
                                // original account name and count.
                                if (startVerdialog(context, name, idNumber)) {
                                    showChangeNumDialog(context, accountName, num);
                                } else {
                                    KyzhLib.accountListener.error("认证失败");
                                    // Matches the single-account branch of showChangeNumDialog:
                                    // only the login screen closes, and only while not yet logged
                                    // in.
                                    if (!AppConfig.isLoggedIn && context instanceof KyzhLoginActivity) {
                                        context.finish();
                                    }

                                }
                            }
                        }
                    });
                }
            });
            // Not cancelable, so the form can be left only through the submit flow.
            loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhGuestLoginDialog")).setCancelable(false).setView(view).create();
            loadingDialog.show();

        }


    }

    /**
     * 访客登录的界面显示
     */

    public static void showGuestLoginView(final Context context, final AccountLogin bean, GuestLoginListener listener) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_guest_login_view"), null);
        TextView tvUserName = view.findViewById(CPResourceUtil.getId("tvUserName"));
        TextView tvPassword = view.findViewById(CPResourceUtil.getId("tvPassword"));
        Button confirm = view.findViewById(CPResourceUtil.getId("btLogin"));
        tvUserName.setText(bean.user_name);
        tvPassword.setText(bean.passwd);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a token the stored credentials are used for a password login. With a
                // token the login is applied locally with no request.
                if (TextUtils.isEmpty(bean.token)) {
                    LoginHelper.loginByPassword(context, bean.user_name, bean.passwd, new LoginListener() {
                        @Override
                        public void login(Boolean isSuccess) {
                            if (isSuccess) {
                                // On failure the dialog stays open and the user name is passed to
                                // error, so the user can press login again.
                                loadingDialog.dismiss();
                                listener.success();
                            } else {
                                listener.error(bean.user_name);
                            }
                        }
                    });
                } else {
                    // The token becomes the token, cachedToken and loginToken. Several other AppConfig fields
                    // are filled from the bean's fields as written here.
                    AppConfig.token = AppConfig.cachedToken = AppConfig.loginToken = bean.token;
                    // Only 1 counts as verified, for example 0 or 2 both set both flags to false.
                    boolean isAuthenticated = bean.idcard_verify == 1;
                    AppConfig.idcardVerified =  isAuthenticated;
                    AppConfig.realNameVerified = isAuthenticated;
                    SPUtils spUtils = new SPUtils(context);
                    AppConfig.uid = bean.login_uid;
                    AppConfig.userName = bean.user_name;
                    AppConfig.smallNum = bean.small_num;
                    AppConfig.guestPassword = bean.passwd;
                    AppConfig.guestName = bean.user_name;
                    ToastUtils.showL(context, "登录成功");
                    // Token and uid are saved to preferences so they outlive the process; the
                    // other fields live only in AppConfig.
                    spUtils.putString(SPUtils.KYZH_PRE_TOKEN, AppConfig.cachedToken);
                    spUtils.putString(SPUtils.KYZH_UID, AppConfig.uid);
                    // Closes whatever the shared field holds at this moment, which is this dialog
                    // unless another was shown in between.
                    loadingDialog.dismiss();
                    listener.success();
                }

            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhGuestLoginDialog")).setView(view).setCancelable(false).create();
        loadingDialog.show();
    }

    /**
     * 区号选择
     */
    public static void showListDialog(Context context, String[] areaCodes, final IntListener listener) {
        // Uses the platform default theme and leaves the dialog cancelable, so a back press closes
        // it without calling the listener.
        loadingDialog = new AlertDialog.Builder(context)
                .setTitle("请选择区号")
                .setItems(areaCodes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based index into areaCodes. The listener is notified
                        // before the dialog is closed.
                        listener.whichCheck(which);
                        loadingDialog.dismiss();

                    }
                }).create();
        loadingDialog.show();

    }

    /**
     * 协议弹框
     */
    public static void showPactDialog(final Activity context, final EmptyListener listener) {
        // Shows the terms prompt: agreeing stores a flag and continues, and disagreeing ends the
        // app.
        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_pact"), null);
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvDisagree = view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tvAgree = view.findViewById(CPResourceUtil.getId("tv3"));

        String text = "首先感谢您的信任和使用。\n当您使用前请仔细阅读《用户注册协议》和《隐私政策》，了解我们对您个人信息的处理规则及申请权限的目的。\n我们深知个人隐私的重要性，在您使用我们的产品和服务时所提供的个人信息将只用于本《隐私政策》中规定的用途。为了您更好的使用本产品，请您在使用前仔细阅读并确认您已充分理解本《隐私政策》";
        SpannableStringBuilder styledText = new SpannableStringBuilder(text);
        ClickableSpan agreementSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                //高亮显示的点击事件
                WebActivity.launch(context, "用户协议", ApiPaths.userAgreementPath);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //设置颜色，去掉下划线
                ds.setColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.launch(context, "隐私政策", ApiPaths.privacyPolicyPath);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }
        };
        // Indices count characters in text: 23 to 31 covers 《用户注册协议》 (positions 23 to 30),
        // stopping before 和 at 31.
        styledText.setSpan(agreementSpan, 23, 31, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 32 to 38 covers 《隐私政策》 at positions 32 to 37. Editing the text above shifts these
        // positions, so they must be recounted.
        styledText.setSpan(privacySpan, 32, 38, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tvContent.setText(styledText);
        // LinkMovementMethod is what lets the two spans receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
                // Finishes every activity in the task and then terminates the process, so nothing
                // after this runs.
                context.finishAffinity();
                System.exit(0);
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils spUtils = new SPUtils(context);
                // Records acceptance before closing and notifying, so the flag is saved even if
                // the listener fails.
                spUtils.putBoolean(SPUtils.KYZH_FIRSTSHOW, true);
                dismissLoadingDialog();
                listener.notice();
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog")).setCancelable(false).setView(view).create();
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.show();

    }

    /**
     * 新版本提示
     */
    public static void showUpApp(final Activity context) {
        // Reuses the terms layout, overwriting its title, body and right-hand button text for the
        // update prompt.
        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_pact"), null);
        TextView tvTitle = view.findViewById(CPResourceUtil.getId("tv1"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvExit = view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tvDownload = view.findViewById(CPResourceUtil.getId("tv3"));
        tvTitle.setText("检测到有新版本");
        tvDownload.setText("去下载");
        tvContent.setText("发现新版本");
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
                context.finishAffinity();
                System.exit(0);
            }
        });
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty download address only shows a toast; the dialog stays up and cannot be
                // cancelled.
                if (TextUtils.isEmpty(SdkInitializer.h5Url)) {
                    ToastUtils.showL(context, "未配置下载链接");
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(SdkInitializer.h5Url);
                    intent.setData(content_url);
                    // The dialog is not dismissed, so after returning from the browser the prompt
                    // is still showing.
                    context.startActivity(intent);
                }

            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog")).setCancelable(false).setView(view).create();
        loadingDialog.show();

    }

    public static void showUserAgreeDialog(Context context, NoticeStartChrome chrome) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_link_web_view"), null);
        TextView tvConfirm = view.findViewById(CPResourceUtil.getId("tvConfirm"));
        TextView tvClose = view.findViewById(CPResourceUtil.getId("tvClose"));
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link callback is optional; the dialog closes whether or not one was given.
                if (chrome != null) {
                    chrome.noticeStartWeb();
                }
                loadingDialog.dismiss();
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhLoadingDialog")).setView(view).setCancelable(false).create();
        loadingDialog.show();
    }

    /**
     * 显示小号登录的界面
     */

    public static void showPreLoginView(final Activity activity, BallInfo bean, final EmptyListener listener) {
        View view = View.inflate(activity, CPResourceUtil.getLayoutId("kyzh_dialog_prelogin"), null);
        ImageView ivHead = view.findViewById(CPResourceUtil.getId("iv1"));
        TextView tvName = view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tvSwitch = view.findViewById(CPResourceUtil.getId("tv3"));
        Button confirm = view.findViewById(CPResourceUtil.getId("btLogin"));
        // bean.user must be non-null, since its name and head image are read directly.
        tvName.setText(bean.user.user_name);
        ImageUtils.loadImage(activity, bean.user.head, ivHead);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.loadingDialog.dismiss();
                listener.notice();
            }
        });
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching only closes the dialog and never calls the listener, so the pre-login
                // step is simply abandoned.
                DialogUtils.loadingDialog.dismiss();
            }
        });
        // No setCancelable call here, so back presses can also close it without calling the
        // listener.
        loadingDialog = new AlertDialog.Builder(activity, CPResourceUtil.getStyleId("kyzhPreLoginDialog")).setView(view).create();
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.show();

    }


}
