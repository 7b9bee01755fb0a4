/*
 * A phone-and-code login screen: the user types a phone number, asks the server for a verification
 * code, types the 3-character code and logs in. Clicks run a network call in a background method,
 * whose result goes to a UI-thread method; a successful login then loads the user's info and may
 * upload saved addresses before closing the screen. The handler counts down the code request,
 * using the shared fields recLen and isSleep. The two text watchers turn the code and login
 * buttons on only while the phone number is valid, the code has 3 characters and the agreement box
 * is checked. Screen changes are posted on the Otto bus as events built from clazz, so clazz is
 * set just before each post.
 */
package com.mellenor.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.squareup.otto.Produce;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.rpc.LoginReq;
import com.mellenor.bean.rpc.ManagerAddrReq;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.bean.rpc.PhoneReq;
import com.mellenor.bean.Result;
import com.mellenor.controller.ShopsController;
import com.mellenor.controller.UserController;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.UserInfo;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.utils.CharCheckUtil;
import com.mellenor.utils.DeviceUtils;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventInfoSetup;
import com.mellenor.utils.eventbus.EventOpenFM;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.fm_login)
public class LoginFragment extends SuperFragment implements
        IBackEventStrategy {
    @ViewById
    LinearLayout isagreement;
    @ViewById
    LinearLayout hidekeyboard;
    @ViewById
    LinearLayout clearphone;
    @ViewById
    LinearLayout clearpwd;
    @ViewById
    CheckBox login_checked;
    @ViewById
    TextView head_title;
    @ViewById
    LinearLayout fm_login_agreement;
    @ViewById
    RelativeLayout myback;
    // 获取请求验证码设置
    PhoneReq phoneReq;

    // 请求登陆
    LoginReq loginReq;
    private static final String TAG = "LoginFragment";
    
    @Bean
    BaiduLocationService mBaiduLocationService;
    
    @Bean
    ShopsController mShopsController;

    @ViewById(R.id.fm_login_phoneedit)
    EditText phoneEdit;

    @ViewById(R.id.fm_login_pwdedit)
    EditText codeEdit;

    @ViewById(R.id.fm_login_codebtn)
    Button codeBtn;

    @ViewById(R.id.fm_login_loginbtn)
    Button loginBtn;

    @Bean
    UserController userController;

    /**
     * Set by getCheckCode on the background thread and read by getCheckCodeResult on the UI
     * thread, so it must be assigned before that call.
     */
    CodeResult checkCodeResult;

    /**
     * Seconds left on the code countdown. It starts at 0 and is 61 after a successful request and
     * again after the countdown ends; the click guard treats 0 and 61 as no countdown running.
     */
    private int recLen = 0;
    /**
     * Addresses saved on the device before login. getUserInfoResult adds the server's addresses to
     * them and managerAddr uploads the combined list.
     */
    List<MyAddress> list = new ArrayList<MyAddress>();

    Dialog dialog = new Dialog();

    /**
     * Rewritten by the code-button click and by both text watchers.
     */
    private String phone = null;
    /**
     * Target class read by openFM and closeFM; each caller sets it right before posting one of
     * them.
     */
    private Class clazz;
    /**
     * True while no countdown runs; the phone watcher re-enables the code button only when this is
     * true.
     */
    boolean isSleep = true;
    Timer timer;

    /**
     * Message 1 is one countdown tick. Each tick lowers recLen, relabels the button and posts the
     * next tick 1 s later while recLen is above 0. Example: getCheckCodeResult sets 61 and posts
     * the first tick; ticks show 60s down to 1s, and the 61st tick reaches 0 and takes the reset
     * branch.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) { // 倒计时
                case 1:
                    recLen--;
                    codeBtn.setText("重新获取" + recLen + "s");
                    codeBtn.setBackgroundResource(R.drawable.login_bg);
                    // The button stays clickable during the countdown; the click guard then shows
                    // the already-sent toast instead of sending a new request.
                    codeBtn.setEnabled(true);
                    if (recLen > 0) {
                        isSleep = false;
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        // Setting 61 rather than 0 also lets the next click through the guard,
                        // which treats 61 as idle.
                        recLen = 61;
                        isSleep = true;

                        codeBtn.setText("获取验证码");
                        // The active background comes back only if the current number is still
                        // valid; otherwise the button keeps the plain background.
                        if (CharCheckUtil.isPhoneNum(phoneEdit.getText().toString())) {
                            codeBtn.setBackgroundResource(R.drawable.login_bgdown);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };
    
    protected ProgressDialog progress;

    @AfterViews
    public void init() {
        BusProvider.getInstance().register(this);
        mNetWorkCenter.setRetryNetwork(this);
        userController.deleteUserDao();
        // A single dialog is reused by show and dismiss calls; it cannot be cancelled with back,
        // but a tap on the hidekeyboard area dismisses it.
        progress = getProgressDialog("正在为您发送验证码,请稍后...");
        progress.setCancelable(false);
        List<MyAddress> list = userController.queryAddrList();
        if(list != null ){
            list.clear();
        }
        EventBus.getDefault().post(new EventInfoSetup());
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            BusProvider.getInstance().unregister(this);
        } else {
            BusProvider.getInstance().register(this);
            mNetWorkCenter.setRetryNetwork(this);
            userController.deleteUserDao();
            List<MyAddress> list = userController.queryAddrList();
            if(list != null ){
                list.clear();
            }
            EventBus.getDefault().post(new EventInfoSetup());
            initView();
        }
    }

    private final PhoneEditChangedListener phoneEditWatcher = new PhoneEditChangedListener();
    private final CodeEditChangedListener codeEditWatcher = new CodeEditChangedListener();

    /**
     * Removing each watcher before adding it keeps exactly one instance attached, even though this
     * runs at setup and on every unhide.
     */
    public void initView() {
        head_title.setText("快捷登录");
        phoneEdit.removeTextChangedListener(phoneEditWatcher);
        phoneEdit.addTextChangedListener(phoneEditWatcher);
        codeEdit.removeTextChangedListener(codeEditWatcher);
        codeEdit.addTextChangedListener(codeEditWatcher);
    }

    @Produce
    public EventCloseFM<Class, FmInfoBean> closeFM() {
        FmInfoBean<Object> fmInfoBean = new FmInfoBean<Object>(null,
                LoginFragment_.class);
        EventCloseFM<Class, FmInfoBean> eventCloseFM = new EventCloseFM<Class, FmInfoBean>(
                clazz, fmInfoBean);
        eventCloseFM.setDestory(true);
        return eventCloseFM;
    }

    @Produce
    public EventOpenFM<Class, FmInfoBean> openFM() {
        EventOpenFM<Class, FmInfoBean> eventOpenFM = new EventOpenFM<Class, FmInfoBean>(
                clazz, null);
        return eventOpenFM;
    }

    @Override
    protected void obtainInfo() {

    }

    @SuppressWarnings("unchecked")
    @Click({ R.id.hidekeyboard, R.id.clearphone, R.id.clearpwd,
            R.id.fm_login_codebtn, R.id.fm_login_loginbtn, R.id.isagreement,
            R.id.fm_login_agreement, R.id.myback, R.id.login_checked })
    void loginOnClick(View view) {
        switch (view.getId()) {
            case R.id.hidekeyboard:
                hideSoftInput(mActivity, phoneEdit);
                progress.dismiss();
                break;
            case R.id.clearphone:
                phoneEdit.setText("");
                clearphone.setVisibility(View.GONE);
                break;
            case R.id.clearpwd:
                codeEdit.setText("");
                loginBtn.setBackgroundResource(R.drawable.login_bg);
                loginBtn.setEnabled(false);
                clearpwd.setVisibility(View.GONE);
                break;
            case R.id.fm_login_codebtn:
                hideSoftInput(mActivity, phoneEdit);
                phone = phoneEdit.getText().toString();
                if (CharCheckUtil.isPhoneNum(phone)) {
                    // Example: 30 s into a countdown recLen is 31 and the label is the countdown
                    // text, so the click only shows a toast. At 0 or 61, or with the default
                    // label, a new request is sent.
                    if (recLen > 0 && recLen != 61
                            && !codeBtn.getText().toString().equals("获取验证码")) {
                        dialog.Toast(mActivity, "您的验证码已发送！");
                        return;
                    }
                    // Kept disabled until the request fails or the countdown's first tick
                    // re-enables it.
                    codeBtn.setEnabled(false);
                    // Clearing the code makes the code watcher disable the login button.
                    codeEdit.setText("");
                    getCheckCode();// 获取验证码

                } else {
                    dialog.Toast(mActivity, "输入的手机号码有误，请确认！");
                }

                break;
            case R.id.fm_login_loginbtn: {
                hideSoftInput(mActivity, phoneEdit);
                if (LoginCheck()) {
                    userLogin();// 登录

                }
                break;
            }
            case R.id.isagreement:
            case R.id.login_checked:

                hideSoftInput(mActivity, phoneEdit);
                if (view.getId() == R.id.login_checked) {
                    // A CheckBox toggles itself before its click listener runs, so toggling again
                    // restores the earlier state. That lets both click targets share the flip
                    // below.
                    login_checked.toggle();
                }
                if (login_checked.isChecked()) {
                    login_checked.setChecked(false);
                    login_checked.setBackgroundResource(R.raw.checkbox1);
                    loginBtn.setBackgroundResource(R.drawable.login_bg);
                    loginBtn.setEnabled(false);
                } else {
                    login_checked.setChecked(true);
                    login_checked.setBackgroundResource(R.raw.checkbox2);
                    // Login is enabled only for an 11-character valid number and a code of exactly
                    // 3 characters.
                    if (phoneEdit.getText().toString().length() == 11 && CharCheckUtil.isPhoneNum(phoneEdit.getText().toString())) {
                        if (codeEdit.getText().toString().length() == 3) {
                            loginBtn
                                    .setBackgroundResource(R.drawable.login_bgdown);
                            loginBtn.setEnabled(true);
                        }

                    }
                }
                break;
            case R.id.fm_login_agreement: {
                clazz = AgreementFragment_.class;
                BusProvider.getInstance().post(openFM());
                break;
            }
            case R.id.myback:
                backOperate();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    @Background
    void getCheckCode() {

        if (!NetWorkCenter.isNetworkConnected(getActivity())) {
            showToast("网络根本没连,赶紧检查");
            codeBtn.setEnabled(true);
        } else {

            showProgressDialog();

            try {

                phoneReq = new PhoneReq();
                phoneReq.setPhone(phoneEdit.getText().toString());
                // A blocking call; a Retrofit failure arrives as a RetrofitError, caught below.
                checkCodeResult = userController.getCheckCode(phoneReq);
                getCheckCodeResult();
            } catch (RetrofitError e) {
                codeBtn.setEnabled(true);
                dismissProgressDialog();
                // NETWORK and HTTP failures show the network message; CONVERSION and UNEXPECTED
                // show the server message.
                switch (e.getKind()) {
                    case NETWORK:
                        showToast("很遗憾，网络不给力！");
                        break;
                    case CONVERSION:
                        showToast("很抱歉，服务器又任性了！");
                        break;
                    case HTTP:
                        showToast("很遗憾，网络不给力！");
                        break;
                    case UNEXPECTED:
                        showToast("很抱歉，服务器又任性了！");
                        break;
                }
            }
        }

    }

    @UiThread
    void getCheckCodeResult() {

        if (checkCodeResult.code == 1) {
            recLen = 61;
            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 1000);
            dismissProgressDialog();
            showToast(checkCodeResult.msg);
            getCodeSuccess();

        } else {
            codeBtn.setEnabled(true);
            dismissProgressDialog();
            dialog.Toast(mActivity, checkCodeResult.msg);
        }

    }

    @Background
    void userLogin() {

        if (!NetWorkCenter.isNetworkConnected(getActivity())) {
            showToast("网络根本没连,赶紧检查");
        } else {
            showProgressDialog();
            try {
                loginReq = new LoginReq();
                loginReq.setPhone(phoneEdit.getText().toString());
                // The password is the typed code followed by a fresh 7-digit number from
                // producePwd. Example: code "123" and "5837261" give "1235837261". The code alone
                // is sent again as vCode.
                String pwd = codeEdit.getText().toString() + producePwd();

                loginReq.setPwd(pwd);

                String pushToken = DeviceUtils.getPushToken(mContext.getApplicationContext());
                loginReq.setToken(pushToken);
                loginReq.setvCode(codeEdit.getText().toString());
                CodeResult<UserInfo> loginResult = userController
                        .userLogin(loginReq);
                dismissProgressDialog();
                userLoginResult(loginResult);
                hideSoftInput(getActivity(), codeEdit);
            } catch (RetrofitError e) {
                dismissProgressDialog();
                switch (e.getKind()) {
                    case NETWORK:
                        showToast("很遗憾，网路不给力！");
                        break;
                    case CONVERSION:
                        showToast("很抱歉，服务器又任性了！");
                        break;
                    case HTTP:
                        showToast("很遗憾，网路不给力！");
                        break;
                    case UNEXPECTED:
                        showToast("很抱歉，服务器又任性了！");
                        break;
                }
            }
        }

    }

    /**
     * Draws from SecureRandom a double r in [0, 1) and takes 1000000 + 9000000·r, truncated, so
     * num lies in 1000000..9999999 and always has 7 digits. A draw is repeated while its digits
     * contain a 4. Example: r = 0.5 gives 5500000, which is kept; r = 0.38 gives 4420000, which is
     * drawn again.
     */
    public String producePwd() {

        Random random = new SecureRandom();
        int num = 0;
        do {
            double r = random.nextDouble();
            num = (int) (1000000 + 9000000 * r);
        } while ((num + "").contains("4"));

        return num + "";
    }

    @UiThread
    void userLoginResult(final CodeResult<UserInfo> loginResult) {

        if (loginResult.code == 1 || loginResult.code == 0) {

            // Snapshots the stored addresses into the field before the address cache is cleared
            // below, so they can be merged with the server's list later.
            list.clear();
            if (userController.queryAddrList() != null
                    && userController.queryAddrList().size() > 0) {
                list.addAll(userController.queryAddrList());
            }
            // Shop and address caches are cleared before the user info is loaded for the new user.
            mShopsController.clearKeys();
            userController.clearAdreessKeys();//清除地址缓存
            queryUserInfo();
        } else {// 登陆失败
            // On failure the code is cleared and login is disabled, so the user must type the code
            // again; the server's message is shown.
            runOnUi(new Runnable() {

                @Override
                public void run() {
                    codeEdit.setText("");
                    loginBtn.setBackgroundResource(R.drawable.login_bg);
                    loginBtn.setEnabled(false);
                    dialog.Toast(mActivity, loginResult.msg);
                }
            });

        }
    }

    @Background
    void queryUserInfo() {
        try {
            PhonePwdReq phonePwdReq = new PhonePwdReq();
            if (LocationLoopService.getInstance(mContext).getChosenAddr() != null) {
                phonePwdReq.setLat(LocationLoopService.getInstance(mContext).getChosenAddr().getLat());
                phonePwdReq.setLng(LocationLoopService.getInstance(mContext).getChosenAddr().getLng());
            } else if (mBaiduLocationService.getLastLocation() != null) {
                phonePwdReq.setLat(mBaiduLocationService.getLastLocation().getLatitude() + "");
                phonePwdReq.setLng(mBaiduLocationService.getLastLocation().getLongitude() + "");
            } else {
                phonePwdReq.setLat("");
                phonePwdReq.setLng("");
            }
            UserInfo userInfo = userController.getUserInfo();
            phonePwdReq.setuId(userInfo.getuId());
            phonePwdReq.setPwd(userInfo.getPwd());
            Result<UserInfo> result = userController.v2_1queryUserInfo(phonePwdReq);
            getUserInfoResult(result);
        } catch (RetrofitError e) {
            // Errors while loading user info show a message, and the screen stays open.
            switch (e.getKind()) {
                case NETWORK:
                    showToast("很遗憾，网络不给力！");
                    break;
                case CONVERSION:
                    showToast("很抱歉，服务器又任性了！");
                    break;
                case HTTP:
                    showToast("很遗憾，网络不给力！");
                    break;
                case UNEXPECTED:
                    showToast("很抱歉，服务器又任性了！");
                    break;
                default:
                    break;
            }
        }
    }

    @UiThread
    void getUserInfoResult(Result<UserInfo> result) {
        // A null result shows the generic server message.
        if (result != null && result.code == 1) {
            EventBus.getDefault().post(new EventInfoSetup());
            // If addresses existed before login, the server's addresses are added and the merged
            // list is uploaded; managerAddr then closes the screen. Otherwise the screen closes
            // here.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < result.getData().getAddrList().size(); i++) {
                    list.add(result.getData().getAddrList().get(i));
                }
                managerAddr(list);
            } else {
                hideSoftInput(mActivity, codeEdit);
                // Must be set before closeFM, which reads clazz.
                clazz = LoginFragment_.class;
                BusProvider.getInstance().post(closeFM());
                phoneEdit.setText("");
                codeEdit.setText("");
                showToast("登录成功");
            }
        } else {
            showToast(result != null ? result.msg : "很抱歉，服务器又任性了！");
        }
    }

    @Override
    public void netError() {
    }

    @Override
    public void retry() {
    }

    /**
     * Moves focus to the code field and opens the keyboard once a code has been sent.
     */
    public void getCodeSuccess() {
        codeEdit.setFocusable(true);
        codeEdit.setFocusableInTouchMode(true);
        codeEdit.requestFocus();
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(codeEdit, 0);
    }

    InputMethodManager imm = null;

    @Background
    void managerAddr(List<MyAddress> list) {
        ManagerAddrReq managerAddrReq = new ManagerAddrReq();
        managerAddrReq.setUid(userController.getUserInfo().getuId());
        managerAddrReq.setPwd(userController.getUserInfo().getPwd());
        managerAddrReq.setList(list);
        try {
            final CodeListResult<MyAddress> result = userController
                    .managerAddr(managerAddrReq);
            runOnUi(new Runnable() {

                @Override
                public void run() {
                    if (result != null && result.code == 1) {
                        hideSoftInput(mActivity, codeEdit);
                        clazz = LoginFragment_.class;
                        BusProvider.getInstance().post(closeFM());
                        phoneEdit.setText("");
                        codeEdit.setText("");
                        showToast("登录成功");

                    } else {
                        hideSoftInput(mActivity, codeEdit);
                        clazz = LoginFragment_.class;
                        BusProvider.getInstance().post(closeFM());
                        showToast(result != null ? result.msg : "很抱歉，服务器又任性了！");
                    }
                }
            });
        } catch (RetrofitError e) {
            // Upload errors close the screen like a failed upload and show a message.
            runOnUi(new Runnable() {

                @Override
                public void run() {
                    hideSoftInput(mActivity, codeEdit);
                    clazz = LoginFragment_.class;
                    BusProvider.getInstance().post(closeFM());
                }
            });
            // The close is posted to the UI thread first, then the message for the error kind is
            // shown.
            switch (e.getKind()) {
                case NETWORK:
                    showToast("很遗憾，网络不给力！");
                    break;
                case CONVERSION:
                    showToast("很抱歉，服务器又任性了！");
                    break;
                case HTTP:
                    showToast("很遗憾，网络不给力！");
                    break;
                case UNEXPECTED:
                    showToast("很抱歉，服务器又任性了！");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears both fields and sets the agreement box back to checked, with its checked image.
     */
    public void cleraView() {
        phoneEdit.setText("");
        codeEdit.setText("");
        login_checked.setChecked(true);
        login_checked.setBackgroundResource(R.raw.checkbox2);
    }

    /**
     * Shows a toast and returns false for an invalid number or a code that is not all digits. Code
     * length is not checked here; the watchers already gate the button on 3 characters.
     */
    public boolean LoginCheck() {

        if (!(CharCheckUtil.isPhoneNum(phoneEdit.getText().toString()))) {
            dialog.Toast(mActivity, "您输入的手机号码有误，请重新输入！");
        } else if (!CharCheckUtil.isAllDigit(codeEdit.getText().toString())) {
            dialog.Toast(mActivity, "您输入的验证码有误，请重新输入！");
        } else {
            return true;
        }
        return false;

    }

    @Override
    public void pwdError() {

    }

    @Override
    public boolean backOperate() {
        hideSoftInput(mActivity, phoneEdit);
        cleraView();
        if (getInfoBean() != null
                && getInfoBean().getOriginClzz().getName()
                .equals(OrderDetailFragment_.class.getName())) {
            clazz = ShopsFragment_.class;
            BusProvider.getInstance().post(openFM());
        }else if (getInfoBean() != null
                && getInfoBean().getOriginClzz().getName()
                .equals(MyOrderFragment_.class.getName())) {
            clazz = MyFragment_.class;
            BusProvider.getInstance().post(openFM());
        }else if (getInfoBean() != null
                && getInfoBean().getOriginClzz().getName()
                .equals(UseCouPonFragment_.class.getName())) {
            clazz = ConfirmOrderFragment_.class;
            BusProvider.getInstance().post(openFM());
        }
        else {
            clazz = LoginFragment_.class;
            BusProvider.getInstance().post(closeFM());
        }

        return true;
    }

    class PhoneEditChangedListener implements TextWatcher {
        /**
         * The object captured before the change is the edit field's own text, so in
         * afterTextChanged its length is the length after the edit.
         */
        private CharSequence temp;// 监听前的文本
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置
        private final int charMaxNum = 11;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = phoneEdit.getSelectionStart();
            editEnd = phoneEdit.getSelectionEnd();
            phone = phoneEdit.getText().toString();
            // At 11 valid characters, the code button is enabled only when no countdown runs.
            // Login is enabled if the code has 3 characters and the agreement box is checked.
            if ( temp.length() == charMaxNum && CharCheckUtil.isPhoneNum(phoneEdit.getText().toString())) {
                if (isSleep) {
                    codeBtn.setBackgroundResource(R.drawable.login_bgdown);
                    codeBtn.setEnabled(true);
                }
                if (codeEdit.getText().toString().length() == 3 && login_checked.isChecked() ) {
                    loginBtn.setBackgroundResource(R.drawable.login_bgdown);
                    loginBtn.setEnabled(true);
                }
            } else if (temp.length() > charMaxNum) {
                // Over 11 characters, the character before the cursor is removed. Example: typing
                // a 12th digit at the end leaves the cursor at 12, so the range 11..12 is deleted
                // and the cursor is put at 11. setText fires this watcher again with 11
                // characters.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                phoneEdit.setText(s);
                phoneEdit.setSelection(tempSelection);
            } else {
                // Any other length or an invalid number disables both buttons, including the code
                // button mid-countdown.
                codeBtn.setBackgroundResource(R.drawable.login_bg);
                codeBtn.setEnabled(false);
                loginBtn.setBackgroundResource(R.drawable.login_bg);
                loginBtn.setEnabled(false);
            }

            // The clear icon is visible only while the field has text.
            if (phoneEdit.length() > 0) {
                clearphone.setVisibility(View.VISIBLE);
            } else {
                clearphone.setVisibility(View.GONE);
            }

        }
    }

    class CodeEditChangedListener implements TextWatcher {
        private CharSequence temp;// 监听前的文本
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置
        private final int charMaxNum = 3;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Works like the phone watcher with a limit of 3 characters. It enables login only
            // when the code has 3 characters, the number is valid and the box is checked.
            editStart = codeEdit.getSelectionStart();
            editEnd = codeEdit.getSelectionEnd();
            phone = phoneEdit.getText().toString();
            if (temp.length() == charMaxNum && CharCheckUtil.isPhoneNum(phone)
                    && login_checked.isChecked()) {
                loginBtn.setBackgroundResource(R.drawable.login_bgdown);
                loginBtn.setEnabled(true);
            } else if (temp.length() > charMaxNum) {
                // Over 3 characters, the character before the cursor is removed. The cursor is
                // moved back one place without calling setText.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                codeEdit.setSelection(tempSelection);
            } else {
                loginBtn.setBackgroundResource(R.drawable.login_bg);
                loginBtn.setEnabled(false);
            }

            // The clear icon is visible only while the code field has text.
            if (codeEdit.length() > 0) {
                clearpwd.setVisibility(View.VISIBLE);
            } else {
                clearpwd.setVisibility(View.GONE);
            }

        }
    }

}
