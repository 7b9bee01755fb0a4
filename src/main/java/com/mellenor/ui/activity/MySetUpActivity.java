/*
 * Provides a settings screen that shows the app version and the image cache size, offers cache and
 * picture-quality dialogs, and checks for updates. initView fills the labels and caches a latitude
 * and longitude. It runs once the views are bound and again on every onResume. A click on the
 * update row calls checkUpdate off the UI thread, which sends the stored user credentials, city,
 * device info and those coordinates to the server. The result goes to showView on the UI thread,
 * which opens the update dialog when the server reports a newer version. On back, an open update
 * panel is hidden first; otherwise EventInfoSetup is posted and the screen closes.
 */
package com.mellenor.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.Constant;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.CheckUpdateReq;
import com.mellenor.bean.rpc.CheckUpdateRes;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.CheckUpdateDialog;
import com.mellenor.ui.component.EditDialog;
import com.mellenor.utils.DeviceUtils;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.FileUtils;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.eventbus.EventInfoSetup;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.fm_setup)
public class MySetUpActivity extends BaseActivity implements IBackEventStrategy {

    @ViewById
    RelativeLayout myback;
    @ViewById
    LinearLayout fm_set_checkupdatebtn;
    @ViewById
    LinearLayout fm_set_picqualitybtn;
    @ViewById
    TextView head_title;
    @ViewById
    TextView fm_set_picqualitytext;
    @ViewById
    TextView fm_set_removepictext;
    @ViewById
    LinearLayout updatedialog;//更新应用的dialog(最外面的部分 )
    @ViewById
    TextView versionno;// 版本号
    @ViewById TextView updatetime;// 更新时间
    @ViewById TextView versionsize;// 更新大小
    @ViewById TextView updatelog;// 更新内容
    @ViewById Button cancle_button;// 功能向导按钮
    @ViewById Button ok_button;//照常使用按钮
    @ViewById TextView fm_set_checkupdatetext;
    
    Dialog dialog = new Dialog();
    EditDialog editDialog = new EditDialog();
    String downloadUrl;
    String UPDATE_SERVERAPK = "ideliver.apk";// 下载安装包的名称
    ProgressDialog pd = null;
    CheckUpdateDialog checkDialog = new CheckUpdateDialog();

    @AfterViews
    public void init() {
        initView();
    }

    /**
     * Calling init again here refreshes the cache size and the coordinates each time the screen
     * returns to the foreground. On first start, initView therefore runs twice: once after the
     * views are bound, then here.
     */
    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    /**
     * Dismisses every dialog and hides the update panel, so none of them is still showing when the
     * screen returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        editDialog.dismiss();
        dialog.dismiss();
        updatedialog.setVisibility(View.GONE);
        checkDialog.dismiss();
    }
    
    /**
     * Both stay 0.0 until initView finds a location source. If neither source is available, they
     * keep their previous values.
     */
    double lat;
    double lng;

    /**
     * The coveronclick, cancle_button and ok_button ids are registered here but have no case
     * below, so clicking them does nothing in this method.
     */
    @Click({R.id.fm_set_removepicbtn, R.id.fm_set_picqualitybtn, R.id.fm_set_checkupdatebtn, R.id.myback, R.id.coveronclick, R.id.cancle_button, R.id.ok_button, R.id.updatedialog})
    void loginOnClick(View v) {
        switch (v.getId()) {
        case R.id.fm_set_removepicbtn:// 清除图片缓存
            editDialog.Dialog(mActivity, fm_set_removepictext,
                    R.id.fm_set_removepictext, "确认清除图片缓存吗？", "isDialog");
            break;
        case R.id.fm_set_picqualitybtn:// 非wifi下图片质量
            editDialog.Dialog(mActivity, fm_set_picqualitytext,
                    R.id.fm_set_picqualitytext, "非WiFi下图片质量", "isRadio");
            break;
        case R.id.fm_set_checkupdatebtn:// 检查更新
            checkUpdate();
            break;
        case R.id.myback:
            finish();
            break;
        case R.id.updatedialog://更新应用的dialog是否显示
            updatedialog.setVisibility(View.GONE);
            break;
        }
    }

    public void initView() {
        head_title.setText("设置");
        String versionName = getAppVersionName(mActivity);// 获取版本号
        fm_set_checkupdatetext.setText("当前版本V" + versionName);
        fm_set_removepictext.setText(FileUtils.getDiskCacheSize(mContext));// 把所需缓存大小填进去
        updatelog.setMovementMethod(ScrollingMovementMethod // 让textview拥有滚动效果
                .getInstance());
        
        // A chosen address takes priority over the location service's last location. Its lat and
        // lng getters are converted with Double.valueOf.
        if (LocationLoopService.getInstance(mContext).getChosenAddr() != null) {
            lat = Double.valueOf(LocationLoopService.getInstance(mContext)
                    .getChosenAddr().getLat());
            lng = Double.valueOf(LocationLoopService.getInstance(mContext)
                    .getChosenAddr().getLng());
        } else if (mBaiduLocationService.getLastLocation() != null) {
            lat = mBaiduLocationService.getLastLocation().getLatitude();
            lng = mBaiduLocationService.getLastLocation().getLongitude();
        }

    }

    /**
     * Returns an empty string when the version name is null or empty, or when the package lookup
     * throws. The label then reads just "当前版本V".
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Runs off the UI thread, because the mUserModel.checkUpdate call below is made synchronously.
     */
    @Background
    void checkUpdate() {
        if (!NetWorkCenter.isNetworkConnected(getBaseContext())) {
            showToast("请检查你的网络!");
        } else {
            // The progress dialog opened here is closed either by showView after a reply or by the
            // RetrofitError handler below.
            showProgressDialog();
            try {
                UserInfo userInfo = mUserModel.getUserInfo();
                CheckUpdateReq checkUpdateReq = new CheckUpdateReq();
                checkUpdateReq.setuId(userInfo.getuId());
                checkUpdateReq.setPwd(userInfo.getPwd());
                checkUpdateReq.setCityName(userInfo.getCity().getCity());

                checkUpdateReq.setDeviceInfo(DeviceUtils.getDeviceInfo(mContext));
                // Concatenating with an empty string sends the coordinates as decimal text, for
                // example 0.0 becomes "0.0".
                checkUpdateReq.setLat(lat + "");
                checkUpdateReq.setLng(lng + "");
                checkUpdateReq.setDeviceType("AD_VERSION");
                checkUpdateReq.setVersionCode(Constant.currentVersion);
               CodeResult<CheckUpdateRes> reuslt = mUserModel
                        .checkUpdate(checkUpdateReq);
                showView(reuslt);
            } catch (RetrofitError e) {
                dismissProgressDialog();
                RetrofitError.Kind kind = e.getKind();
                // NETWORK and HTTP errors share one message, and CONVERSION and UNEXPECTED errors
                // share the other.
                switch (kind) {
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
        }
    }

    @UiThread
    void showView(CodeResult<CheckUpdateRes> reuslt) {
        dismissProgressDialog();
        // When the result is null, only the progress dialog is dismissed and nothing else is
        // shown.
        if (reuslt != null) {
            CheckUpdateRes checkUpdateRes = reuslt.getBean();
            // Only a positive isUpdate opens the update dialog. A zero or negative value, or a
            // missing bean, shows the up-to-date toast instead.
            if (checkUpdateRes != null
                    && checkUpdateRes.getIsUpdate() > 0) {
                // The size is divided by 1024 using integer division, so 10240 becomes "10M" and
                // 1500 becomes "1M". The release time is multiplied by 1000 to turn seconds into
                // milliseconds before formatting, and "<LF>" markers in the update notes become
                // line breaks.
                checkDialog.Dialog(mContext, checkUpdateRes.getVersionName(),
                        (int) (checkUpdateRes.getSize() / 1024L) + "M", ParseUtils
                                .convertTime(checkUpdateRes.getReleaseTime() * 1000L,
                                        "yyyy年MM月dd日") + "发布", checkUpdateRes.getUpdateInfo().replace("<LF>", "\n"),
                        checkUpdateRes.getDownloadUrl());
            } else {
                showToast("当前已是最新版本！");
            }
        }
    }

    @Override
    public boolean backOperate() {
        // A visible update panel is hidden without leaving the screen. Both branches return true.
        if (updatedialog.getVisibility() == View.VISIBLE) {
            updatedialog.setVisibility(View.GONE);
        } else {
            EventBus.getDefault().post(new EventInfoSetup());
            finish();
        }
        return true;
    }
}
