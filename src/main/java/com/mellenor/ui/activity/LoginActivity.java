/*
 * Drives a login screen that takes a phone number and a three-digit verification code. Two text
 * watchers enable the get-code and login buttons as the input becomes valid, and a Handler counts
 * down the resend delay once a second. Background methods call the user model for the code, the
 * login, the profile and the address merge, and hand each result to the UI thread through
 * @UiThread methods or runOnUI. The password sent at login is the typed code followed by seven
 * random digits that contain no 4. State in recLen, isSleep, isChecked, phone and list is shared
 * by the handler, the watchers and the click handler, and onResume resets the form each time the
 * screen shows.
 */
package com.mellenor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.LoginReq;
import com.mellenor.bean.rpc.ManagerAddrReq;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.bean.rpc.PhoneReq;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.fragment.IndexFragment_;
import com.mellenor.utils.CharCheckUtil;
import com.mellenor.utils.DeviceUtils;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.eventbus.EventInfoSetup;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * 登录界面
 */
@EActivity(R.layout.fm_login)
public class LoginActivity extends BaseActivity {

	@ViewById
	RelativeLayout myback;
	@ViewById
	TextView head_title;
	@ViewById(R.id.fm_login_phoneedit)
	EditText phoneEdit;  //手机号
	@ViewById(R.id.fm_login_pwdedit)
	EditText codeEdit; //验证码
	
	@ViewById(R.id.fm_login_agreement)
	TextView fm_login_agreement; // 用户协议
	
	@ViewById
	LinearLayout hidekeyboard,clearphone,clearpwd; //隐藏键盘--清除手机号和清除验证码
	@ViewById(R.id.fm_login_codebtn)
	Button codeBtn;
	/**
	 * Starts at 0 and is set to 61 when a code is sent. The handler decrements it before showing
	 * it, so the first label reads 60s and the last reads 0s before the label is restored.
	 */
	private int recLen = 0; // 验证码倒计时秒数
	@ViewById(R.id.fm_login_loginbtn)
	Button loginBtn;
	@ViewById
	ImageView login_checked; //同意协议勾选框
	@ViewById
	TextView isagreement;

	Timer timer;
	/**
	 * Addresses copied from local storage at a successful login. After the profile query the
	 * server's addresses are appended, and the combined list is sent through managerAddr.
	 */
	List<MyAddress> list = new ArrayList<MyAddress>();
	/**
	 * 自定义的dialog
	 */
	Dialog dialog = new Dialog();
	/**
	 * Agreement checkbox state, true by default and after cleraView. Every path that enables the
	 * login button requires it to be true.
	 */
	private boolean isChecked = true;
	private LocationLoopService loopService;
	
	private String  phone=null;
    /**
     * True while no countdown is running. The phone watcher enables the code button only while
     * this is true, so editing the number mid-countdown does not restore its active look.
     */
    boolean isSleep = true; // 倒计时未进行
    
	/**
	 * Message what 1 is the only message handled. Each one shows the remaining seconds and
	 * schedules the next tick one second later until recLen reaches 0, then resets recLen to 61
	 * and restores the get-code label.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { // handle message
			case 1:
				recLen--;
				codeBtn.setText("重新获取" + recLen + "s");
				 codeBtn.setBackgroundResource(R.drawable.login_bg);
				// The button stays enabled during the countdown, so a tap still reaches
				// loginOnClick. There, the already-sent toast is shown while recLen is between 1
				// and 60.
				codeBtn.setEnabled(true);
				if (recLen > 0) {
				    isSleep = false;
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000); // send message
				}
				else {
				    recLen = 61;
				    isSleep = true;
                        codeBtn.setText("获取验证码");
                    // The active background is restored only when the field still holds a valid
                    // number. The button is enabled at this point either way.
                    if(CharCheckUtil.isPhoneNum(phoneEdit.getText().toString()))
                    {
                        codeBtn.setBackgroundResource(R.drawable.login_bgdown);
                    }
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	

	@AfterViews
	public void init() {
		EventBus.getDefault().post(new EventInfoSetup());
		// loopService is read later by queryUserInfo for the chosen address.
		loopService = LocationLoopService.getInstance(mContext);   //轮训服务
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored user record is deleted every time this screen comes to the front, not only on
		// first creation.
		mUserModel.deleteUserDao(); //清除用户的登录用户信息
		progress = getProgressDialog("正在加载,请稍后...");
	    progress.setCancelable(false);
		// This local list shadows the field list. Clearing it does not touch the field.
		List<MyAddress> list = mUserModel.queryAddrList();  //用户登录地址
		   if(list!=null){
		       list.clear();
		    }
		// The watchers are attached before cleraView empties the fields, so the empty text also
		// hides both clear icons through afterTextChanged.
		initView();  //界面赋值
		cleraView();   
	}

	/**
	 * 点击事件处理
	 * 
	 * @param view
	 */
	@Click({ R.id.hidekeyboard,R.id.clearphone,R.id.clearpwd,R.id.fm_login_codebtn, R.id.fm_login_loginbtn, R.id.isagreement,R.id.fm_login_agreement,  R.id.myback,R.id.login_checked })
	void loginOnClick(View view) {
		switch (view.getId()) {
		//返回
        case R.id.myback:
            backOperate();
            break;
        case R.id.hidekeyboard:// 隐藏键盘
            hideSoftInput(mActivity, phoneEdit);
            dismissProgressDialog();
			break;
		case R.id.clearphone: //清除手机号
		    this.phoneEdit.setText("");
		    this.clearphone.setVisibility(View.GONE);
    		break;
		case R.id.clearpwd: //清除验证码
		    this.codeEdit.setText("");
		    this.loginBtn.setBackgroundResource(R.drawable.login_bg);
		    this.loginBtn.setEnabled(false);
		    this.clearpwd.setVisibility(View.GONE);
		    break;
		case R.id.fm_login_codebtn: // 获取验证码
			hideSoftInput(mActivity, phoneEdit);
		    phone=phoneEdit.getText().toString();
		    if(CharCheckUtil.isPhoneNum(phone))
            {
                // A request is allowed before any countdown (recLen 0), after one finishes (recLen
                // reset to 61), or whenever the label shows the idle text. Otherwise only the
                // already-sent toast appears.
                if(( recLen <=0 || recLen == 61 || codeBtn.getText().toString().equals("获取验证码")))
                {
                    // Disabled to block repeat taps while the request runs. enableCodeBtn, the
                    // failure branch of getCheckCodeResult, or the first handler tick turns it
                    // back on.
                    codeBtn.setEnabled(false);
                    this.codeEdit.setText("");
					getCheckCode();
                }
                else
                {
                    dialog.Toast(mActivity, "您的验证码已发送！");
                }
            }
            else
            {
                dialog.Toast(mActivity, "输入的手机号码有误，请确认！");
            }
			break;
		case R.id.fm_login_loginbtn: // 登录
			hideSoftInput(mActivity, phoneEdit);
			// LoginCheck shows its own toast when validation fails, so nothing else happens here
			// on failure.
			if (LoginCheck()) {
				userLogin();
			}
			break;
		case R.id.login_checked: // 切换同意协议
		case R.id.isagreement:
			hideSoftInput(mActivity, phoneEdit);
			    // Unchecking always disables login. Checking re-enables it only when the phone has
			    // 11 valid digits and the code has exactly 3 characters, the same test the
			    // watchers use.
			    if (isChecked) {
				isChecked = false;
				login_checked.setBackgroundResource(R.raw.checkbox1);
				
				loginBtn.setBackgroundResource(R.drawable.login_bg);
				loginBtn.setEnabled(false);
			} else {
				isChecked = true;
				login_checked.setBackgroundResource(R.raw.checkbox2);
				
		       if(phoneEdit.getText().toString().length() ==11 && CharCheckUtil.isPhoneNum(phoneEdit.getText().toString()) && codeEdit.getText().toString().length() ==3)
		        {
		            loginBtn.setBackgroundResource(R.drawable.login_bgdown);
		            loginBtn.setEnabled(true);
		        }
		    
			}
			break;
		case R.id.fm_login_agreement:
			openActivity(AgreementActivity_.class, null);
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
		// Runs off the main thread. On the no-network path the button disabled by the click
		// handler must be re-enabled, or the user could never ask for a code again.
		if (!NetWorkCenter.isNetworkConnected(mActivity)) {
			showToast("网络根本没连,赶紧检查");
			enableCodeBtn();
			return;
		}
		showProgressDialog();
		try 
		{
			 // phoneReq and checkCodeResult are fields so the @UiThread method getCheckCodeResult
			 // can read the result after this background call returns.
			 phoneReq = new PhoneReq();
		        phoneReq.setPhone(phoneEdit.getText().toString());
			checkCodeResult = mUserModel.getCheckCode(phoneReq);  //网络请求返回验证结果
			getCheckCodeResult();
		} 
		catch (RetrofitError e) 
		{
			// 请求失败后恢复按钮为可点击状态（在主线程）
			enableCodeBtn();
			dismissProgressDialog();
			// NETWORK and HTTP failures show the network toast. CONVERSION and UNEXPECTED failures
			// show the server toast.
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

	@UiThread
	void enableCodeBtn() {
		codeBtn.setEnabled(true);
	}

	CodeResult checkCodeResult;
	PhoneReq phoneReq;
	
    @UiThread
	void getCheckCodeResult() {
	    // Code 1 means the code was sent. The countdown starts from 61, so its first tick, one
	    // second later, shows 60s.
	    if(checkCodeResult.code == 1)
	    {
	        recLen = 61;
            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 1000); // send message
	        dismissProgressDialog();
            showToast(checkCodeResult.msg);
            // getCodeSuccess moves focus to the code field and opens the keyboard for it.
            getCodeSuccess();
	    }
	    else
	    {
	        // 获取失败后恢复按钮为可点击状态
	        codeBtn.setEnabled(true);
            dismissProgressDialog();
            dialog.Toast(mActivity, checkCodeResult.msg);
	    }
	}

	/**
	 * 用户登录
	 */
   LoginReq loginReq;
	@Background
	void userLogin() {
		if (!NetWorkCenter.isNetworkConnected(mActivity)) {
			showToast("网络根本没连,赶紧检查");
			return;
		}
		showProgressDialog();
		try {
		    loginReq = new LoginReq();
		    loginReq.setPhone(phoneEdit.getText().toString());
		    // The three typed code digits are followed by seven fresh random digits, e.g. code
		    // "527" and suffix "1938605" give "5271938605". A new suffix is drawn on every login.
		    String  password = codeEdit.getText().toString()+producePwd(); //三位验证码加七位密码
			loginReq.setPwd(password);
		    String userPhoneToken = DeviceUtils.getPushToken(mContext.getApplicationContext());
		    loginReq.setToken(userPhoneToken );
		    // The code is also sent on its own as vCode, alongside the combined password.
		    loginReq.setvCode(codeEdit.getText().toString());
			CodeResult<UserInfo> result = mUserModel
					.userLogin(loginReq);
			// The dialog is dismissed here, before userLoginResult is posted to the UI thread.
			dismissProgressDialog(); //进度消失
			userLoginResult(result);
			hideSoftInput(mActivity, codeEdit);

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
				default:
					break;
			}
		}
		   catch (Exception e) {
	            e.printStackTrace();
	        }
	}

	/**
	 * 生成不含数字4的七位数密码
	 * @return 
	 */
	public String producePwd() {
	    
        Random random = new SecureRandom();
        int pwd=0;
        do
        {
            // nextDouble is in [0,1), so the product plus 1000000 truncates to 1000000..9999999
            // and always has seven digits. For example, 0.5 gives 5500000.
            pwd=(int) (random.nextDouble()*9000000+1000000);
        }
        while("".concat(String.valueOf(pwd)).contains("4"));    
        return String.valueOf(pwd);
    }

    /**
	 * 登录结果回调
	 * 
	 * @param result
	 */
	@UiThread
	void userLoginResult(final CodeResult<UserInfo> result) {

		
		// Codes 1 and 0 are both treated as success. Stored addresses are copied into list before
		// the shop and address caches are cleared, then queryUserInfo continues the flow.
		if (result.code == 1||result.code ==0) { // 登录成功回调函数
		    list.clear();
		    if(mUserModel.queryAddrList()!= null && mUserModel.queryAddrList().size() > 0)
	        {
	            list.addAll(mUserModel.queryAddrList());
	        }
		    mShopsModel.clearKeys();  //清楚商店表缓存
		    mUserModel.clearAdreessKeys(); //删除地址表缓存
		    queryUserInfo();  //查询用户信息

		} 
		else
		{
			// On failure the code field is emptied and login is disabled, so a new code must be
			// typed. The server message is then shown.
			runOnUI(new Runnable() 
			{
				@Override
				public void run() 
				{
					codeEdit.setText("");
					loginBtn.setBackgroundResource(R.drawable.login_bg);
					loginBtn.setEnabled(false);
					dialog.Toast(mActivity,result.msg);
				}
		   });	
		}

	}

    /**
     * 查询用户信息
     */
   
    @Background
    void queryUserInfo() {
        try {
            PhonePwdReq phonePwdReq= new PhonePwdReq();
           // The coordinates come from the loop service's chosen address, else the last known
           // location, else empty strings.
           if (loopService.getChosenAddr() != null) {
               phonePwdReq.setLat(loopService.getChosenAddr().getLat());
               phonePwdReq.setLng(loopService.getChosenAddr().getLng());
           } else {
               if (mBaiduLocationService.getLastLocation() != null) {
                   phonePwdReq.setLat(mBaiduLocationService.getLastLocation().getLatitude()+"");
                   phonePwdReq.setLng(mBaiduLocationService.getLastLocation().getLongitude()+"");
               } else { // 无定位信息
                   phonePwdReq.setLat("");
                   phonePwdReq.setLng("");
               }
           }
           
           // uId and pwd are read from the user record held by mUserModel, not from the form.
           UserInfo info = mUserModel.getUserInfo();
           phonePwdReq.setuId(info.getuId());
           phonePwdReq.setPwd(info.getPwd());
       
            final Result<UserInfo> result = mUserModel.v2_1queryUserInfo(phonePwdReq);
           
          // The result is posted to the main thread because getUserInfoResult touches views.
          runOnUI(new Runnable() {
                @Override
                public void run() {
                    getUserInfoResult(result);
                }
            });
        } catch (RetrofitError e) {
            showToast("很遗憾，网络不给力！");
            switch (e.getKind()) {
            default:
                break;
            }
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }
    
  
    private void getUserInfoResult(final Result<UserInfo> result) {
        
        // A null result or any code other than 1 shows the server message, or the fallback text
        // when the result is null.
        if(result != null && result.code == 1)
        {
          EventBus.getDefault().post(new EventInfoSetup());
         // When addresses were collected before login, the server's addresses are appended and the
         // whole list is uploaded through managerAddr, which finishes the activity itself.
         // Otherwise the screen finishes here.
         if(list != null && list.size()>0)
         {
            for(int i = 0;i<result.getData().getAddrList().size();i++)
            {
                list.add(result.getData().getAddrList().get(i));
            }
            managerAddr(list);
         } 
        else
        {         
                hideSoftInput(mActivity, codeEdit);
                // finish only schedules the close, so the setText calls that follow still run on
                // the live views.
                this.finish(); 
                phoneEdit.setText("");
                codeEdit.setText("");
                showToast("登录成功");
        }
        }else{
            showToast(result != null ? result.msg : "很抱歉，服务器又任性了！");
        }
    }
    
    public void getCodeSuccess() {
       codeEdit.setFocusable(true);
       codeEdit.setFocusableInTouchMode(true);
       codeEdit.requestFocus();
       // The InputMethodManager is kept in the imm field and used to show the keyboard on the code
       // field.
       imm = (InputMethodManager)mActivity.getSystemService(INPUT_METHOD_SERVICE);
       imm.showSoftInput(codeEdit, 0);
      
    }
    
    InputMethodManager imm = null;
    @Background
    void managerAddr(List<MyAddress> list) {
        
            ManagerAddrReq managerAddrReq = new ManagerAddrReq();
            // Credentials come from the stored user record, as in queryUserInfo.
            managerAddrReq.setUid(mUserModel.getUserInfo().getuId());
            managerAddrReq.setPwd(mUserModel.getUserInfo().getPwd());
            managerAddrReq.setList(list);
        try {
            final CodeListResult<MyAddress> result1 = mUserModel.managerAddr(managerAddrReq);
            // 结果在主线程处理：要清空输入框
            runOnUI(new Runnable() {
                @Override
                public void run() {
            // Success and failure both finish the activity. Only success clears the inputs and
            // shows the success toast.
            if (result1 != null && result1.code == 1) {
                hideSoftInput(mActivity, codeEdit);
                finish(); 
                phoneEdit.setText("");
                codeEdit.setText("");
                showToast("登录成功");
            }
            else{
                hideSoftInput(mActivity, codeEdit);
                finish();
                showToast(result1 != null ? result1.msg : "很抱歉，服务器又任性了！");
            }
                }
            });
        } catch (RetrofitError e) {
            // A network failure also finishes the activity after the toast, so login is not rolled
            // back here.
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    hideSoftInput(mActivity, codeEdit);
                    finish();
                    showToast("很遗憾，网络不给力！");
                }
            });
            switch (e.getKind()) {
            default:
                break;
            }
        }
    }
    
    
     
    /**
     * Held as fields so initView can remove the same instance before adding it. Repeated onResume
     * calls therefore leave exactly one watcher per field.
     */
    PhoneEditChangedListener phoneWatcher = new PhoneEditChangedListener();
    CodeEditChangedListener codeWatcher = new CodeEditChangedListener();

    /**
     * 界面赋值：标题、协议链接和输入监听（每次显示都会调用，监听只挂一次）
     */
    public void initView() {
        head_title.setText("快捷登录");
        fm_login_agreement.setText(Html.fromHtml("<u>《用户服务协议》</u>"));
        phoneEdit.removeTextChangedListener(phoneWatcher);
        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit.removeTextChangedListener(codeWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
    }

    /**
     * Empties both fields, re-checks the agreement and disables both buttons. The setText calls
     * also run the watchers.
     */
    public void cleraView() {

        phoneEdit.setText("");
        codeEdit.setText("");
        isChecked = true;
        login_checked.setBackgroundResource(R.raw.checkbox2);
       
        codeBtn.setBackgroundResource(R.drawable.login_bg);
        codeBtn.setEnabled(false);
        loginBtn.setBackgroundResource(R.drawable.login_bg);
        loginBtn.setEnabled(false);
    }

    /**
     * 登录的时候判断手机号码或验证码是否正确
     * 
     */
    public boolean LoginCheck()
    {
        // The phone number is checked first, then that the code is digits only. Only the first
        // failure is toasted, and code length is not checked here.
        boolean valid = false;
        if (!CharCheckUtil.isPhoneNum(phoneEdit.getText().toString())) 
        {
            dialog.Toast(mActivity, "您输入的手机号码有误，请重新输入！");
        } 
        else if (!CharCheckUtil.isAllDigit(codeEdit.getText().toString())) 
        {
            dialog.Toast(mActivity, "您输入的验证码有误，请重新输入！");
        } 
        else 
        {
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }
    
    
	//监听手机号输入
    class PhoneEditChangedListener implements TextWatcher {
        /**
         * Holds the CharSequence given to beforeTextChanged. Its length is what afterTextChanged
         * tests.
         */
        private CharSequence temp; // 临时监听的值
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 11; // 手机号码长度
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cursor positions are saved so an extra character can be cut at the cursor.
            editStart = phoneEdit.getSelectionStart();
            editEnd = phoneEdit.getSelectionEnd();
            phone=phoneEdit.getText().toString();
            // A valid 11-digit number turns on the code button only when no countdown is running.
            // It turns on login when the code has 3 characters and the agreement is checked.
            if(temp.length() == 11 && CharCheckUtil.isPhoneNum(phoneEdit.getText().toString()))
            {
                if (isSleep)
                {
                    codeBtn.setBackgroundResource(R.drawable.login_bgdown);
                    codeBtn.setEnabled(true);
                }
                                       
                    if(codeEdit.getText().toString().length() ==3 && isChecked)
                    {
                       
                        loginBtn.setBackgroundResource(R.drawable.login_bgdown);
                        loginBtn.setEnabled(true);
                    }
              
        } 
            else if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                phoneEdit.setText(s);
                phoneEdit.setSelection(tempSelection);
            }else {
                // Any other length or an invalid number disables both buttons.
                codeBtn.setBackgroundResource(R.drawable.login_bg);
                codeBtn.setEnabled(false);
                loginBtn.setBackgroundResource(R.drawable.login_bg);
                loginBtn.setEnabled(false);
            }
            // The clear icon is shown only while the field has text.
            if(phoneEdit.length()>0)
            {
                clearphone.setVisibility(View.VISIBLE);
            }
            else
            {
                clearphone.setVisibility(View.GONE);
            }
        
    }
    }

  //监听验证码输入
    class CodeEditChangedListener implements TextWatcher {
        private CharSequence temp; // 临时监听的值
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 3; // 验证码长度
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            temp = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
 
            editStart = codeEdit.getSelectionStart();
            editEnd = codeEdit.getSelectionEnd();
            phone=phoneEdit.getText().toString();
            // Login is enabled when the code has 3 characters, the phone is valid and the
            // agreement is checked. Digit-only checking is left to LoginCheck.
            if(temp.length() == 3 && CharCheckUtil.isPhoneNum(phone) && isChecked)
            {
                loginBtn.setBackgroundResource(R.drawable.login_bgdown);
                loginBtn.setEnabled(true);
            } else if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                codeEdit.setSelection(tempSelection);
                
            }
            else
            {
                // Shorter codes, an invalid phone or an unchecked agreement disable login.
                loginBtn.setBackgroundResource(R.drawable.login_bg);
                loginBtn.setEnabled(false);
            }
            if(codeEdit.length()>0)
            {
                clearpwd.setVisibility(View.VISIBLE);
            }
            else
            {
                clearpwd.setVisibility(View.GONE);
            }

        }

    }
    
    
    @Override
    public boolean backOperate() {
        
        // The form is reset before leaving, so a later return starts empty.
        hideSoftInput(mActivity, phoneEdit);
        cleraView();
        if (hasInfo()) {
            Class originClzz = mInfo.getOriginClzz();
            // When the screen was opened with IndexFragment_ as its origin, HomeActivity_ is
            // opened with LoginActivity_ as the origin. finish runs in every case, and true is
            // returned.
            if (originClzz != null
                    && originClzz.getName().equals(
                            IndexFragment_.class.getName())) {
                // 从首页进入时返回首页
                Info<Class> info = new Info<Class>(
                        IndexFragment_.class);
                info.setOrigin(LoginActivity_.class);
                openActivity(HomeActivity_.class, info);

            }  
              
        }
        finish();
        return true;
    }
    
}
