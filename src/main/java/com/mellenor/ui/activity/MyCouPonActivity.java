/*
 * Shows the user's coupons in a web page and, when the page picks a coupon, loads the shops that
 * accept it into an overlay list. Each resume builds the page URL from the user's id, password and
 * a chosen address or last located position, and loads it into a WebView that exposes this
 * activity to page scripts under the name ideliver. Scripts call messageFromJS; a coupon choice
 * clears the shop list and queues loadShopList on a serial background queue, whose successful
 * result refreshUI appends and then reveals the overlay. The back row and back key hide the
 * overlay first, then finish the screen.
 */
package com.mellenor.ui.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellenor.Constant;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.Info;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.bean.rpc.ShopListReq;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.adapter.ShopListAdapter;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mellenor.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

@EActivity(R.layout.fm_coupon)
public class MyCouPonActivity extends BaseActivity implements
        IBackEventStrategy {

    @ViewById(R.id.coupon_webview)
    WebView mWeb;
    @ViewById(R.id.jump_shop_ll)
    LinearLayout markLin;
    @ViewById(R.id.coupon_jump_shops)
    RelativeLayout jumpShops;
    @ViewById(R.id.coupon_shop_list)
    ListView shopList;
    @ViewById(R.id.coupon_close)
    LinearLayout close;
    @ViewById
    RelativeLayout myback;
    @ViewById
    TextView head_title;
    @ViewById(R.id.hintView)
    ErrorHintView hintView;
    private ShopListAdapter shopAdapter;

    /**
     * Backing list for shopAdapter; every change to it is made inside runOnUI and followed by
     * notifyDataSetChanged.
     */
    private List<ShopItem> shopItems = new ArrayList<ShopItem>();
    /**
     * One request object reused by every load; each load overwrites its fields before sending the
     * query.
     */
    private ShopListReq shopListReq = new ShopListReq();
    /**
     * Page number sent with the next shop query: reset to 1 on each coupon choice, set from
     * result.page after a non-empty result, and a value of 0 makes loadShopList return without
     * querying.
     */
    private int pageNext = 1;

    @Override
    public void onResume() {
        super.onResume();
        // initView runs on every resume, so coming back to this screen shows the loading hint
        // again and reloads the coupon page.
        initView();
    }

    @Click(R.id.myback)
    void back() {
        backOperate();
    }

    @Click({R.id.jump_shop_ll, R.id.coupon_close})
    void closeShops() {
        jumpShops.setVisibility(View.GONE);
    }

    private void initListView() {
        // The adapter is created only once and bound to shopItems; later resumes reuse it, so the
        // shops already listed stay across page reloads.
        if (shopAdapter == null) {
            shopAdapter = new ShopListAdapter(shopItems, mContext);
            shopList.setAdapter(shopAdapter);
        }
    }

    private void initView() {
        hintView.loadingData();
        head_title.setText("我的优惠券");
        initListView();
        String url = "http://" + Constant.WEB_SERVER + "/ResultMyCoupon2/";
        UserInfo userInfo = mUserModel.getUserInfo();
        Params params = new Params();
        params.uId = userInfo.getuId();
        params.pwd = userInfo.getPwd();
        // Location source order: the address chosen in LocationLoopService first, then the last
        // fix from the location service; if neither exists, lat, lng and cityName stay null.
        if (LocationLoopService.getInstance(mContext).getChosenAddr() != null) {
            params.lat = LocationLoopService.getInstance(mContext).getChosenAddr().getLat();
            params.lng = LocationLoopService.getInstance(mContext).getChosenAddr().getLng();
            params.cityName = LocationLoopService.getInstance(mContext).getChosenAddr().getCityName();
        } else if (mBaiduLocationService.getLastLocation() != null) {
            params.lat = mBaiduLocationService.getLastLocation().getLatitude() + "";
            params.lng = mBaiduLocationService.getLastLocation().getLongitude() + "";
            params.cityName = mBaiduLocationService.getLastLocation().getCity();
        }
        MD5Req<Params> req = new MD5Req<Params>(params);
        // If encoding fails the trace is printed and the plain base URL, with no parameters, is
        // loaded instead.
        try {
            url = Utils.getWebUrl(url, req);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        initWebView(url);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView(String webUrl) {
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb.requestFocus();
        mWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWeb.loadUrl(webUrl);
        mWeb.getSettings().setSupportZoom(false);
        mWeb.getSettings().setBuiltInZoomControls(false);

        mWeb.setWebViewClient(new MyWebViewClient());
        //js调用java
        mWeb.setWebChromeClient(new WebChromeClient());
        // Registers this activity under the name ideliver, so page scripts reach messageFromJS
        // through that name.
        mWeb.addJavascriptInterface(this, "ideliver");
    }

    /**
     * Parses a JSON message from the page: messageType selects the action, and for selectCoupon
     * the params field holds a JSON array of coupons.
     */
    public void messageFromJS(String params) {
        JSONObject object;
        try {
            object = new JSONObject(params);
            String messageType = object.getString("messageType");
            if ("selectCoupon".equals(messageType)) {
                String paramsStr = object.getString("params");
                Gson g = new Gson();
                List<Coupon> couponList = g.fromJson(paramsStr,
                        new TypeToken<List<Coupon>>() {
                        }.getType());
                if (couponList != null && couponList.size() > 0) {
                    int couponsize = couponList.size();
                    // Each coupon posts a clear of the shop list, resets pageNext to 1 and queues
                    // a load for that coupon's shop ids; a coupon with no id list is sent as an
                    // empty array.
                    for (int i = 0; i < couponsize; i++) {
                        Coupon coupon = couponList.get(i);
                        List<String> cids = coupon.getsIdList();
                        if (null == cids) {
                            cids = new ArrayList<String>();
                        }
                        // The bridge runs on its own thread; the adapter's list is cleared on the UI thread.
                        runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                shopItems.clear();
                                shopAdapter.notifyDataSetChanged();
                            }
                        });
                        pageNext = 1;
                        loadShopList(cids);
                    }
                } else {
                    showToast("选择优惠券失败!");
                }
            } else if ("tryAgain".equals(messageType)) {
                showProgressDialog();
                mBaiduLocationService.startLocation();
            } else if ("browseShops".equals(messageType)) {
                Info<Class> it = new Info<Class>();
                it.setData(ShopsFragment_.class);
                openActivity(HomeActivity_.class, it);
            }
        } catch (JSONException e) {
            // Malformed JSON, or a missing messageType or params key, lands here and the message
            // is dropped.
            e.printStackTrace();
        }
    }

    // One load at a time, as all of them fill the one shopListReq.
    @Background(serial = "shopList")
    void loadShopList(List<String> cids) {
        // The dialog is shown before the pageNext check, and both the early return and the finally
        // block dismiss it.
        showProgressDialog();
        int cidsLength = cids.size();

        // pageNext reaches 0 only when the server returns page 0 in a non-empty result, since
        // empty results leave it unchanged and a coupon choice sets it to 1.
        if (pageNext == 0) {
            dismissProgressDialog();
            return;
        }

        try {
            if (LocationLoopService.getInstance(mContext).getChosenAddr() != null) {
                shopListReq.setLat(LocationLoopService.getInstance(mContext).getChosenAddr().getLat());
                shopListReq.setLng(LocationLoopService.getInstance(mContext).getChosenAddr().getLng());
            } else if (mBaiduLocationService.getLastLocation() != null) {
                shopListReq.setLat(mBaiduLocationService.getLastLocation().getLatitude() + "");
                shopListReq.setLng(mBaiduLocationService.getLastLocation().getLongitude() + "");
            }

            // Search fields unrelated to coupons go out as empty strings; only the location, the
            // page and the coupon shop ids vary between loads.
            shopListReq.setuId("");
            shopListReq.setKey("");
            shopListReq.setScope("");
            shopListReq.setSortType("");
            shopListReq.setPage(pageNext);
            // For example, cids holding "12" and "40" gives a code list of two strings, while an
            // empty cids gives an empty array.
            shopListReq.setCodeList(cids.toArray(new String[cidsLength]));
            CodeListResult<ShopItem> result = mShopsModel
                    .v2_3queryShopList(shopListReq);
            // Only a non-null result with code 1 updates the UI; any other code, and any
            // RetrofitError, leaves the list as it was.
            if (null != result && result.code == 1) {
                refreshUI(result);
            }
        } catch (RetrofitError e) {
            switch (e.getKind()) {
                default:
                    break;
            }
        } finally {
            dismissProgressDialog();
        }
    }

    @ItemClick(R.id.coupon_shop_list)
    public void shopListItemClick(int position) {
        // The adapter is built on shopItems, so the clicked row's position indexes that list
        // directly.
        ShopItem shopItem = shopItems.get(position);
        Info<ShopItem> info = new Info<ShopItem>(shopItem);
        info.setOrigin(MyCouPonActivity_.class);
        openActivity(ShopInfoActivity.class, info);
        // The overlay is hidden here, so the coupon page is what shows when the user comes back
        // from the shop screen.
        jumpShops.setVisibility(View.GONE);
    }

    private void refreshUI(final CodeListResult<ShopItem> result) {
        runOnUI(new Runnable() {

            @Override
            public void run() {
                List<ShopItem> list = result.getList();
                // An empty or missing page clears the list without touching pageNext or the
                // overlay; a non-empty page is appended, stores result.page in pageNext, shows the
                // overlay and scrolls to the first row.
                if (list == null || list.size() == 0) {
                    shopItems.clear();
                    shopAdapter.notifyDataSetChanged();
                } else {
                    pageNext = result.page;
                    shopItems.addAll(list);
                    shopAdapter.notifyDataSetChanged();
                    jumpShops.setVisibility(View.VISIBLE);
                    shopList.setSelection(0);
                }

            }
        });
    }

    @Override
    public boolean backOperate() {
        // Always returns true: back closes the shop overlay if it is showing and finishes the
        // screen only when it is already hidden.
        if (jumpShops.getVisibility() == View.VISIBLE) {
            jumpShops.setVisibility(View.GONE);
        } else {
            finish();
        }
        return true;
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation inside the page is handed to Utils.loadLink, and returning true
            // stops the WebView from loading it itself; an empty URL is dropped.
            if (!TextUtils.isEmpty(url)) {
                Utils.loadLink(mWeb, url);
            }
            return true;
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hintView.hideLoading();
            String title = view.getTitle();
            // A finished page whose title is non-empty and lacks ideliver is treated as an error
            // page: the hint shows a network error or a load failure by connectivity, and its
            // retry runs initView to rebuild the URL and reload.
            if(!TextUtils.isEmpty(title) && !title.contains("ideliver")){
                if(!NetWorkCenter.isNetworkConnected(mContext)){
                    hintView.netError(new ErrorHintView.OperateListener() {
                        @Override
                        public void operate() {
                            initView();
                        }
                    });
                }else {
                    hintView.loadFailure(new ErrorHintView.OperateListener() {
                        @Override
                        public void operate() {
                            initView();
                        }
                    });
                }

            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors also choose the hint by connectivity, and retry again runs initView.
            if(NetWorkCenter.isNetworkConnected(mContext)){
                hintView.loadFailure(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        initView();
                    }
                });
            }else {
                hintView.netError(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        initView();
                    }
                });
            }
        }
    }

    /**
     * Query parameters for the coupon page URL, filled in initView and wrapped in MD5Req before
     * encoding.
     */
    class Params {
        public String uId;
        public String pwd;
        public String lat;
        public String lng;
        public String cityName;
        public String sId;
    }
}
