/*
 * Lets the user pick coupons for a shop order in a web page and returns the choice to the calling
 * activity. init takes the ShopItem from the Info. initView then gathers user, shop, location and
 * cart total into Params and builds a URL through MD5Req and Utils.getWebUrl, and initWebView
 * loads it with this activity exposed to scripts. Page scripts call messageFromJS to return the
 * selected coupons, retry location or browse shops. MyWebViewClient and the retry listeners in
 * showViewById move the screen between the page, loading and error hints, and couponPwdCheck
 * re-checks credentials in the background before rebuilding the page.
 */
package com.mellenor.ui.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellenor.Constant;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.Info;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.bean.rpc.PwdCheckReq;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

@EActivity(R.layout.fm_coupon)
public class UseCouPonActivity extends BaseActivity {

    @ViewById
    RelativeLayout myback;
    @ViewById
    TextView head_title;
    @ViewById(R.id.coupon_webview)
    WebView mWeb;
    @ViewById(R.id.hintView)
    ErrorHintView hintView;
    private ShopItem shopItem;
    private UserInfo userInfo;
    private Dialog dialog = new Dialog();

    /**
     * View ids for showViewById, whose switch matches the literal values 1 to 5.
     */
    private int VIEW_COUPON = 1;
    private int VIEW_WIFIFAILUER = 2;
    private int VIEW_LOADFAILURE = 3;
    private int VIEW_LOADING = 4;
    private int VIEW_OUTTIME = 5;

    @AfterViews
    public void init(){
        // Any data other than a ShopItem leaves shopItem null, and initView then throws on
        // shopItem.sId.
        if(hasInfo()){
            Object obj =  mInfo.getData();
            if (obj instanceof ShopItem)
                shopItem = (ShopItem) obj;
        }
        head_title.setText("选择优惠券");
        initView();
    }

    @Click(R.id.myback)
    void loginOnClick(View v) {
        switch (v.getId()) {
            case R.id.myback:
                // Closes with code 1 and no Info; a coupon selection also closes with code 1 but
                // passes the list.
                closeActivity4Result(1, null);
                break;
        }
    }
    /**
     * Needs stored user info and a last location; a null from either throws NullPointerException.
     * Every retry also calls this, so the URL is rebuilt from current values each time.
     */
    public void initView() {
        showViewById(VIEW_LOADING);
        String url = "http://" + Constant.WEB_SERVER + "/ResultMyCoupon2/getCoupon.php";
        userInfo = mUserModel.getUserInfo();
        Params params = new Params();
        params.uId = userInfo.getuId();
        params.pwd = userInfo.getPwd();
        params.sId = shopItem.sId;
        params.lat = mBaiduLocationService.getLastLocation().getLatitude()+"";
        params.lng = mBaiduLocationService.getLastLocation().getLongitude()+"";
        params.cityName = mBaiduLocationService.getLastLocation().getCity();
        params.totalPrice = mShoppingCarModel.getBaseCost();
        MD5Req<Params> req = new MD5Req<Params>(params);
        try {
            // If encoding fails, the URL stays the bare address without parameters.
            url = Utils.getWebUrl(url,req);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        initWebView(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url){
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb.requestFocus();
        mWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWeb.loadUrl(url);
        mWeb.getSettings().setSupportZoom(false);
        mWeb.getSettings().setBuiltInZoomControls(false);
        mWeb.setWebViewClient(new MyWebViewClient());
        mWeb.setWebChromeClient(new WebChromeClient());
        // Exposes this activity to page scripts under the name ideliver; this is how messageFromJS
        // is reached.
        mWeb.addJavascriptInterface(this,"ideliver");
    }

    @Override
    public boolean backOperate() {
        return false;
    }

    /**
     * The JSON must carry messageType, and selectCoupon also needs params, a JSON array of Coupon.
     * A non-empty list closes with code 1 and the coupons, while an empty or null list shows a
     * failure toast. tryAgain restarts location, browseShops opens HomeActivity_ set to
     * ShopsFragment_, and other types are ignored. Missing keys raise JSONException, which is
     * printed; the progress dialog is dismissed on every path.
     */
    public void messageFromJS(final String json){
        Gson gson;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String messageType = jsonObject.getString("messageType");
            if("selectCoupon".equals(messageType)){
                String params = jsonObject.getString("params");
                gson = new Gson();
                List<Coupon> coupons = gson.fromJson(params,new TypeToken<List<Coupon>>(){}.getType());
                if (coupons != null && coupons.size() > 0){
                    Info<List<Coupon>> info = new Info<>();
                    info.setData(coupons);
                    info.setOrigin(UseCouPonActivity_.class);
                    closeActivity4Result(1, info);
                }else{
                    Toast.makeText(mContext, "使用优惠券失败!", Toast.LENGTH_SHORT).show();
                }
            }else if("tryAgain".equals(messageType)){
                showProgressDialog();
                mBaiduLocationService.startLocation();
            }else if("browseShops".equals(messageType)){
                Info<Class> info1 = new Info<>();
                info1.setData(ShopsFragment_.class);
                info1.setOrigin(UseCouPonActivity_.class);
                openActivity(HomeActivity_.class, info1);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }finally {
            dismissProgressDialog();
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                Utils.loadLink(mWeb, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showViewById(VIEW_COUPON);
            String title = view.getTitle();
            if(!TextUtils.isEmpty(title) && !title.contains("ideliver")){
                if (!NetWorkCenter.isNetworkConnected(mContext)){
                    showViewById(VIEW_WIFIFAILUER);
                }else{
                    showViewById(VIEW_LOADFAILURE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (!NetWorkCenter.isNetworkConnected(mContext)) {
                showViewById(VIEW_WIFIFAILUER);
            } else {
                showViewById(VIEW_OUTTIME);
            }
        }
    }

    @Background
    void  couponPwdCheck(){
        CodeResult result = null;
        if(!NetWorkCenter.isNetworkConnected(mContext)){
            showViewById(VIEW_WIFIFAILUER);
        }else{
            userInfo = mUserModel.getUserInfo();
            pwdCheckReq.setuId(userInfo.getuId());
            pwdCheckReq.setPwd(userInfo.getPwd());
            try {
                result = mUserModel.pwdCheck(pwdCheckReq);
                if (result != null && result.getCode() == -1) {
                    dialog.LoginToast(mContext, "您的账号已在其他地方登录，请重新登录",
                            UseCouPonActivity_.class);
                } else if (result != null && result.getCode() == 1) {
                    initView();
                } else if (result != null && result.getCode() == -2) {
                    showViewById(VIEW_LOADFAILURE);
                }
            } catch (RetrofitError e) {
                switch (e.getKind()) {
                    case NETWORK:
                        showViewById(VIEW_OUTTIME);
                        break;
                    case CONVERSION:
                        showViewById(VIEW_LOADFAILURE);
                        break;
                    case HTTP:
                        showViewById(VIEW_OUTTIME);
                        break;
                    case UNEXPECTED:
                        showViewById(VIEW_LOADFAILURE);
                        break;
                }
            }
        }
    }

    private PwdCheckReq pwdCheckReq = new PwdCheckReq();

    /**
     * Query values sent to the coupon page; totalPrice is the cart's base cost from
     * mShoppingCarModel.
     */
    class Params{
        public String uId;
        public String pwd;
        public String sId;
        public String lat;
        public String lng;
        public String cityName;
        public float totalPrice;
    }

    @UiThread
    void showViewById(int viewById) {
        hintView.setVisibility(View.GONE);
        mWeb.setVisibility(View.GONE);
        switch (viewById){
            case 1:
                hintView.hideLoading();
                mWeb.setVisibility(View.VISIBLE);
                break;
            case 2:
                hintView.hideLoading();
                hintView.netError(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        showViewById(VIEW_LOADING);
                        initView();
                    }
                });
                break;
            case 3:
                hintView.hideLoading();
                hintView.loadFailure(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        showViewById(VIEW_LOADING);
                        initView();
                    }
                });
                break;
            case 4:
                hintView.loadingData();
                break;
            case 5:
                hintView.hideLoading();
                hintView.timeOut(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        showViewById(VIEW_LOADING);
                        initView();
                    }
                });
                break;
        }
    }


}
