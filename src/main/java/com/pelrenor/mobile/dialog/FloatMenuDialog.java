/*
 * Shows a bottom-anchored personal-center panel with three tabs (community links, a recharge web
 * page and account binding), plus buttons for a help page, logout and account deletion. onCreate
 * inflates the layout and wires every clickable view to onClick. setData then reads the cached
 * bind states, username, session id and recharge link, and opens the tab chosen at construction.
 * Bind buttons start a link flow, or an unbind confirmation when the account is already bound.
 * Both report back through onFinished, which refreshes the bind flags and labels and shows a toast
 * for link results.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenor.mobile.FunAPI;
import com.pelrenor.mobile.activity.WebPayActivity;
import com.pelrenor.mobile.base.BaseDialog;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.LoginReturn;
import com.pelrenor.mobile.bean.PayParams;
import com.pelrenor.mobile.bean.UserCenterBean;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.oversea.FirebaseUserManage;
import com.pelrenor.mobile.oversea.login.AppleLogin;
import com.pelrenor.mobile.oversea.login.EmailPasswordLogin;
import com.pelrenor.mobile.oversea.login.FaceBookLogin;
import com.pelrenor.mobile.oversea.login.GoogleLogin;
import com.pelrenor.mobile.utils.AppUtils;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.ScreenUtils;
import com.pelrenor.mobile.utils.ToastUtils;
import com.dorratia.ninefuncdk.R;

public class FloatMenuDialog extends BaseDialog implements View.OnClickListener , ApiCallBack<String> {

    /**
     * Host activity, used for window metrics, resources, toasts, the link flows and starting the
     * web activity.
     */
    private Activity activity;
    /**
     * Session id added to the recharge URL; it stays empty when there is no session object, so the
     * query then carries an empty value.
     */
    private String phpsessid = "";
    /**
     * Link of the "fun_official_recharge" user-center entry; while it is null or empty the
     * recharge tab is hidden and no page is loaded.
     */
    private String gwcUrl = null;
    private LinearLayout mKfBtn, mLogoutBtn, mDeleteBtn;
    private TextView mAccount, mRecharge, mCommunity, mAccountBind, mPersonCenterItem;
    private ImageView mCommunityFacebook, mCommunityTwitter, mCommunityDiscord;
    private LinearLayout mCommunityLayout, mAccountBindLayout;
    private TextView mGoogleBindBtn, mFBBindBtn, mAppleBindBtn, mEmailBindBtn;
    /**
     * Cached bind flags per account type, filled by initBindState; onClick reads them to choose
     * between linking and unbinding.
     */
    private boolean isBindGoogle, isBindFacebook, isBindApple, isBindEmail;
    private WebView mWebOfficial;
    /**
     * Tab opened by setData: 0 community, 1 recharge, any other value account binding.
     */
    private int select = 0;
    private String userName;
    /**
     * Opens on the community tab, since select keeps its default of 0.
     */
    public FloatMenuDialog(Activity context) {
        super(context, R.style.fun_LoginDialog_red);
        this.activity = context;
    }

    public FloatMenuDialog(Activity context, int select) {
        super(context, R.style.fun_LoginDialog_red);
        this.activity = context;
        this.select = select;
    }

    /**
     * Sizes the window on each start from the current display metrics, anchored to the bottom. In
     * landscape the width is the display height plus 4 percent and the height is the content
     * height, e.g. a 2400x1080 display gives a width of 1123. In portrait the window spans the
     * full width and 75 percent of the height, e.g. 1080x2400 gives 1080x1800.
     */
    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int x = metrics.widthPixels;
        int y = metrics.heightPixels;
        // 旋转屏幕调整位置
        if (x > y) {
            int height = ScreenUtils.getScreenContentHeight(activity);
            Log.d("ScreenUtil", "height = "+y+" , screenContentHeight = "+height);
            getWindow().setLayout((int) (y + 0.04 * y), height);
            getWindow().setGravity(Gravity.BOTTOM);
        } else {
            getWindow().setLayout(x, (int) (y * 0.75));
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.fun_person_center);
        // initView must run before setData, because setData writes to the views that initView
        // looks up.
        initView();
        setData();
    }

    protected void initView() {
        mKfBtn = findViewById(R.id.layout_kf_btn);
        mLogoutBtn = findViewById(R.id.layout_switch_btn);
        mDeleteBtn = findViewById(R.id.layout_delete_btn);
        mAccount = findViewById(R.id.tv_name);
        mCommunity = findViewById(R.id.tv_official_community);
        mRecharge = findViewById(R.id.tv_official_recharge);
        mAccountBind = findViewById(R.id.tv_account_bind);
        mPersonCenterItem = findViewById(R.id.fun_person_center_item);
        mCommunityLayout = findViewById(R.id.fun_official_community_layout);
        mCommunityFacebook = findViewById(R.id.fun_official_community_facebook);
        mCommunityTwitter = findViewById(R.id.fun_official_community_twitter);
        mCommunityDiscord = findViewById(R.id.fun_official_community_discord);
        mWebOfficial = findViewById(R.id.fun_web_official_recharge);
        mAccountBindLayout = findViewById(R.id.fun_account_bind_layout);
        mFBBindBtn = findViewById(R.id.fun_account_bind_fb_btn);
        mGoogleBindBtn = findViewById(R.id.fun_account_bind_google_btn);
        mAppleBindBtn = findViewById(R.id.fun_account_bind_apple_btn);
        mEmailBindBtn = findViewById(R.id.fun_account_bind_email_btn);
        // Every clickable view routes to this dialog's onClick, which tells them apart by id.
        mKfBtn.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mCommunity.setOnClickListener(this);
        mRecharge.setOnClickListener(this);
        mAccountBind.setOnClickListener(this);
        mCommunityFacebook.setOnClickListener(this);
        mCommunityTwitter.setOnClickListener(this);
        mCommunityDiscord.setOnClickListener(this);
        mFBBindBtn.setOnClickListener(this);
        mGoogleBindBtn.setOnClickListener(this);
        mAppleBindBtn.setOnClickListener(this);
        mEmailBindBtn.setOnClickListener(this);
    }

    private void setData() {
        // Bind labels are set first, so the binding tab is already correct whichever tab opens.
        initBindState();
        userName = BaseInfo.getInstance().getToken().getUsername();
        mAccount.setText(userName);
        LoginReturn loginReturn = BaseInfo.getInstance().getSessionObj();
        if (loginReturn != null) {
            phpsessid = loginReturn.getSessionid();
        }
        // Scans every user-center entry; if more than one carries the recharge key, the last one's
        // link wins.
        for (UserCenterBean userCenterBean : LoginControl.getInstance().userCenterBeanList) {
            if (userCenterBean.getKey().equals("fun_official_recharge")) {
                gwcUrl = userCenterBean.getLink();
            }
        }
        // Each community icon is hidden when its stored link is empty; onClick reads the same keys
        // again when an icon is tapped.
        if(TextUtils.isEmpty(SPUtil.getString("facebook_fans_group"))) {
            mCommunityFacebook.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(SPUtil.getString("twitter_url"))) {
            mCommunityTwitter.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(SPUtil.getString("discord_url"))) {
            mCommunityDiscord.setVisibility(View.GONE);
        }
        // Picks the initial tab before the recharge link is checked.
        select(select);
        // The recharge tab appears only when a link exists. The page URL then gets "&" before
        // phpsessid when the link already contains "?", and "?" otherwise.
        if(TextUtils.isEmpty(gwcUrl)) {
            mRecharge.setVisibility(View.GONE);
        } else {
            mRecharge.setVisibility(View.VISIBLE);
            // The page gets the session id as the API requests do.
            mWebOfficial.loadUrl(gwcUrl + (gwcUrl.contains("?") ? "&" : "?") + "phpsessid=" + phpsessid);
        }
    }

    /**
     * Shows one of the three content areas, hides the other two, and restyles the header label
     * with that tab's text, color and background. Index 2, and any value other than 0 and 1, falls
     * through to the binding tab.
     */
    private void select(int index) {
        // 0 官方社区，1 官方充值，2 账号绑定
        if(index == 0) {
            mCommunityLayout.setVisibility(View.VISIBLE);
            mWebOfficial.setVisibility(View.GONE);
            mAccountBindLayout.setVisibility(View.GONE);
            mPersonCenterItem.setText(R.string.fun_official_community);
            mPersonCenterItem.setTextColor(activity.getResources().getColor(R.color.fun_official_community));
            mPersonCenterItem.setBackgroundResource(R.drawable.fun_official_community_bg);
        } else if(index == 1) {
            mCommunityLayout.setVisibility(View.GONE);
            mWebOfficial.setVisibility(View.VISIBLE);
            mAccountBindLayout.setVisibility(View.GONE);
            mPersonCenterItem.setText(R.string.fun_official_recharge);
            mPersonCenterItem.setTextColor(activity.getResources().getColor(R.color.fun_official_recharge));
            mPersonCenterItem.setBackgroundResource(R.drawable.fun_official_recharge_bg);
        } else {
            mCommunityLayout.setVisibility(View.GONE);
            mWebOfficial.setVisibility(View.GONE);
            mAccountBindLayout.setVisibility(View.VISIBLE);
            mPersonCenterItem.setText(R.string.fun_account_bind);
            mPersonCenterItem.setTextColor(activity.getResources().getColor(R.color.fun_account_bind));
            mPersonCenterItem.setBackgroundResource(R.drawable.fun_account_bind_bg);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Dispatches by view id. The three tab labels only switch the visible area. The link flows
     * receive this dialog as their callback, so their results return to onFinished.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_official_community) {
            select(0);
        }
        else if (v.getId() == R.id.tv_official_recharge) {
            select(1);
        } else if (v.getId() == R.id.tv_account_bind) {
            select(2);
        } else if (v.getId() == R.id.layout_kf_btn) {
            // Opens the help link in WebPayActivity together with the stored role info.
            startWeb(SPUtil.getString("aihelp_url"));
        } else if (v.getId() == R.id.layout_switch_btn) {
            dismiss();
            FunAPI.getInstance().funLogout();
        } else if (v.getId() == R.id.layout_delete_btn) {
            dismiss();
            FunAPI.getInstance().funDelete(activity);
        } else if(v.getId() == R.id.fun_account_bind_fb_btn) {
            // Each bind button acts on its cached flag. A bound account goes to checkUnBind with
            // the same type code initBindState uses for it ("2" Facebook, "3" Google, "7" Apple,
            // "6" email); an unbound one starts a link flow.
            if(isBindFacebook) {
                checkUnBind("2");
            } else {
                FaceBookLogin.getInstance().linkWithFaceBook(this.activity, this);
            }
        } else if(v.getId() == R.id.fun_account_bind_google_btn) {
            if(isBindGoogle) {
                checkUnBind("3");
            } else {
                GoogleLogin.getInstance().linkWithGoogle(activity, this);
            }
        } else if(v.getId() == R.id.fun_account_bind_apple_btn) {
            if(isBindApple) {
                checkUnBind("7");
            } else {
                AppleLogin.getInstance().signBind(activity, SPUtil.getString("apple_login_url"), this);
            }
        } else if(v.getId() == R.id.fun_account_bind_email_btn) {
            if(isBindEmail) {
                checkUnBind("6");
            } else {
                // Email binding opens BindEmailDialog, which gets only the activity, and closes
                // this menu. The email label is therefore refreshed only when the menu is built
                // again.
                new BindEmailDialog(this.activity).show();
                dismiss();
            }
        } else if(v.getId() == R.id.fun_official_community_facebook) {
            // These are the same stored links whose emptiness hid the icons in setData.
            AppUtils.openFacebookGroupPage(SPUtil.getString("facebook_fans_group"));
        } else if(v.getId() == R.id.fun_official_community_twitter) {
            AppUtils.openTwitterPage(SPUtil.getString("twitter_url"));
        } else if(v.getId() == R.id.fun_official_community_discord) {
            AppUtils.openDiscordPage(SPUtil.getString("discord_url"));
        }
    }

    /**
     * Asks FirebaseUserManage for each account type's bind state and sets the matching button to
     * the bound or bind label. It runs in setData and again on every onFinished, so the flags and
     * labels stay in step after a link or unbind.
     */
    private void initBindState() {
        isBindGoogle = FirebaseUserManage.getInstance().isBind("3");
        isBindFacebook = FirebaseUserManage.getInstance().isBind("2");
        isBindApple = FirebaseUserManage.getInstance().isBind("7");
        isBindEmail = FirebaseUserManage.getInstance().isBind("6");
        if(isBindGoogle) {
            mGoogleBindBtn.setText(R.string.fun_account_binded_text);
        } else {
            mGoogleBindBtn.setText(R.string.fun_account_bind_text);
        }
        if(isBindFacebook) {
            mFBBindBtn.setText(R.string.fun_account_binded_text);
        } else {
            mFBBindBtn.setText(R.string.fun_account_bind_text);
        }
        if(isBindApple) {
            mAppleBindBtn.setText(R.string.fun_account_binded_text);
        } else {
            mAppleBindBtn.setText(R.string.fun_account_bind_text);
        }
        if(isBindEmail) {
            mEmailBindBtn.setText(R.string.fun_account_binded_text);
        } else {
            mEmailBindBtn.setText(R.string.fun_account_bind_text);
        }
    }

    /**
     * Unbinding is offered only when FirebaseUserManage allows it; otherwise a toast is shown and
     * nothing changes. The tip dialog receives the type code and this dialog as its callback.
     */
    private void checkUnBind(String type) {
        if(FirebaseUserManage.getInstance().enableUnBind()) {
            new UnBindTipDialog(activity, this, type).show();
        } else {
            ToastUtils.toastShow(activity, R.string.fun_un_bind_tip_two);
        }
    }

    /**
     * Launches WebPayActivity in web type 0 with the given URL and a PayParams filled from the
     * stored server and role values; the role level is read as an int.
     */
    private void startWeb(String url) {
        PayParams bean = new PayParams();
        bean.setServerId(SPUtil.getString("fun_serverid"));
        bean.setServerName(SPUtil.getString("fun_servername"));
        bean.setRoleId(SPUtil.getString("fun_roleid"));
        bean.setRoleName(SPUtil.getString("fun_role"));
        bean.setRoleLevel(SPUtil.getInt("fun_rolelevel"));
        bean.setMoney(SPUtil.getString("fun_money"));

        Intent intent = new Intent(activity, WebPayActivity.class);
        intent.putExtra("web_type", 0);
        intent.putExtra("web_url", url);
        intent.putExtra("bean", bean);
        activity.startActivity(intent);
    }

    /**
     * Dismisses the menu; onCreate turns off the dialog's own cancel on an outside touch.
     */
    @Override
    public void onTouchOutside() {
        dismiss();
    }

    /**
     * Receives results from the link flows and the unbind tip dialog. An UN_BIND_CONFIRM code
     * starts the unlink through EmailPasswordLogin, passing msg as-is and this dialog as callback,
     * so that outcome comes back here too. Bind state and labels are refreshed on every call,
     * whatever the code. Link success codes show a fixed toast, link failure codes show msg
     * itself, and other codes show nothing.
     */
    @Override
    public void onFinished(int code, String msg) {
        if (code == Constants.StatusCode.UN_BIND_CONFIRM) EmailPasswordLogin.getInstance().unlink(msg, this);
        initBindState();
        if(code == Constants.StatusCode.APPLE_BIND_SUCCESS || code == Constants.StatusCode.FACEBOOK_BIND_SUCCESS || code == Constants.StatusCode.GOOGLE_BIND_SUCCESS) {
            ToastUtils.toastShow(activity, R.string.fun_bind_success);
        } else if(code == Constants.StatusCode.APPLE_BIND_FAIL || code == Constants.StatusCode.FACEBOOK_BIND_FAIL || code == Constants.StatusCode.GOOGLE_BIND_FAIL) {
            ToastUtils.toastShow(activity, msg);
        }
    }
}
