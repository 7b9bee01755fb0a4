/*
 * Shows a form for adding a new delivery address or editing or deleting an existing one, chosen
 * from the info bean passed to the activity. initView fills the form, either from the user's
 * profile (add) or from the passed MyAddress (edit), then attaches watchers that cap field
 * lengths. Submitting runs checkParams, then setParam, which builds a ManagerAddrReq carrying the
 * user's whole cached address list with the affected entry flagged by state (1 new, 3 changed, 2
 * deleted). getResult sends it on a background thread, and showView reacts to the result code on
 * the UI thread. A location button fills the address text and the lat/lng fields from a single
 * location fix.
 */
package com.mellenor.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mironor.ideliver.R;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.ManagerAddrReq;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.EditDialog;
import com.mellenor.utils.CharCheckUtil;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.eventbus.EventRefreshAddrList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.fm_putaddr)
public class PutAddrActivity extends BaseActivity implements IBackEventStrategy {
    @ViewById
    TextView head_title;
    @ViewById
    RelativeLayout myback;
    @ViewById
    EditText putaddr_name;
    @ViewById
    LinearLayout putaddr_nan;
    @ViewById
    LinearLayout putaddr_nv;
    @ViewById
    RadioButton sexnan_radiobtn;
    @ViewById
    RadioButton sexnv_radioButton;
    @ViewById
    EditText addrphone;
    @ViewById
    EditText putaddr_addr;
    @ViewById
    LinearLayout putaddr_delete;
    @ViewById
    LinearLayout submitbtn;
    @ViewById
    LinearLayout putaddr_namedle;
    @ViewById
    LinearLayout putaddr_latlngdle;
    @ViewById
    LinearLayout putaddr_latlngbtn;
    @ViewById
    LinearLayout putaddr_phonedle;
    @ViewById
    TextView deletetext;
    /**
     * Shows the login prompt when the result code is -3, and is dismissed in onPause.
     */
    Dialog dialog = new Dialog();
    /**
     * Confirmation dialog for deleting and for leaving an edited form; the listener set in init
     * acts only when the OK button is pressed.
     */
    EditDialog editDialog = new EditDialog();
    /**
     * Coordinates are kept as strings and sent unchanged with a new address when no location fix
     * was taken; edit mode and each fix overwrite them.
     */
    private String lng = "0.00000000";
    private String lat = "0.00000000";
    /**
     * Written by getResult on the background thread and read by showView on the UI thread.
     */
    CodeListResult<MyAddress> result;
    /**
     * Built by setParam or setDeleteParam; setDeleteParam leaves it null on failure, so deleteView
     * then sends nothing.
     */
    ManagerAddrReq managerAddrReq;
    /**
     * Set just before finish, holding either the single remaining address or the address typed in
     * the form.
     */
    FmInfoBean fmInfoBean = null;
    /**
     * Stays null until init runs, so onResume uses it as a marker that the form is already built.
     */
    protected ProgressDialog progress;
    /**
     * Created on the first location request and reused for later ones.
     */
    protected ProgressDialog locationProgress;
    private String lastAddr = null;
    /**
     * Non-null only while a location request is waiting; the fix callback and onDestroy clear it.
     */
    private MyLocationListener mListener;
    /**
     * In edit mode this is the address being edited, and its addrId picks the matching cached
     * entry; in add mode setParam replaces it with a new object.
     */
    private MyAddress newAddr;

    /**
     * Runs after view injection: the form is filled first, then the blocking progress dialog and
     * the confirmation handler are set up.
     */
    @AfterViews
    public void init() {
        initView();
        // Not cancelable, so the user cannot dismiss it while a request runs; getResult's finally
        // block closes it.
        progress = getProgressDialog("正在加载,请稍后...");
        progress.setCancelable(false);
        editDialog.setBtnListener(new EditDialog.BtnListener() {
            @Override
            public void pressBtn(int id, String tag) {
                switch (id) {
                    case R.id.ok_button:
                        // Any other tag is ignored, so OK does nothing for dialogs opened with a
                        // different tag.
                        if (tag.equals("putaddr_delete")) {
                            deleteView();
                        } else {
                            if (tag.equals("putaddr_back"))
                                finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs after view injection; on resume it only runs if the form was not built yet,
        // so the user's edits and the text watchers are kept.
        if (progress == null) {
            init();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes both dialogs so neither stays on screen once the activity leaves the foreground.
        dialog.dismiss();
        editDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // The service is stopped only when a request is still waiting; after a fix the callback
        // has already stopped it and cleared the listener.
        if (mListener != null) {
            mBaiduLocationService.stop();
            mBaiduLocationService.unRegisterLocationListener(mListener);
            mListener = null;
        }
        super.onDestroy();
    }

    /**
     * Dispatches the form's clickable views: the clear icons empty their field, the sex rows pick
     * a radio button, and submit is gated by validation.
     */
    @Click({R.id.putaddr_namedle, R.id.putaddr_latlngdle, R.id.head_back, R.id.myback, R.id.submit_button, R.id.submitbtn,
            R.id.putaddr_phonedle,
            R.id.putaddr_delete, R.id.putaddr_nan, R.id.putaddr_nv, R.id.putaddr_latlngbtn})
    void loginOnClick(View v) {
        switch (v.getId()) {
            case R.id.putaddr_namedle:
                putaddr_name.setText("");
                break;
            case R.id.putaddr_nan:
                setCheck(sexnan_radiobtn, sexnv_radioButton);
                hideSoftInput(mContext, putaddr_name);
                break;
            case R.id.putaddr_nv:
                setCheck(sexnv_radioButton, sexnan_radiobtn);
                hideSoftInput(mContext, putaddr_name);
                break;
            case R.id.putaddr_latlngbtn:
                // Any earlier listener is unregistered before the new one is registered, so only
                // one listener receives the next fix.
                showLocationDialog();
                if (mListener != null) {
                    mBaiduLocationService.unRegisterLocationListener(mListener);
                }
                mListener = new MyLocationListener();
                mBaiduLocationService.registerLocationListenner(mListener);
                mBaiduLocationService.startLocation();
                hideSoftInput(mContext, putaddr_name);
                break;
            case R.id.putaddr_latlngdle:
                putaddr_addr.setText("");
                break;
            case R.id.putaddr_phonedle:
                addrphone.setText("");
                break;
            case R.id.putaddr_delete:
                // Only opens the confirmation; the request is sent from the dialog listener
                // through deleteView.
                editDialog.Dialog(mContext, deletetext, R.id.deletetext, "您是否要删除该条记录？", "isDialog");
                break;
            case R.id.myback:
                backOperate();
                break;
            case R.id.submitbtn:
                hideSoftInput(mContext, putaddr_name);
                // On a failed check, checkParams has already shown a toast naming the problem, and
                // nothing is sent.
                if (checkParams()) {
                    submitView();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Keeps the two radio buttons exclusive by hand: one is checked and the other cleared, and
     * their backgrounds are swapped to match.
     */
    public void setCheck(RadioButton truebtn, RadioButton flasebtn) {
        truebtn.setChecked(true);
        truebtn.setBackgroundResource(R.raw.rediobox1);
        flasebtn.setChecked(false);
        flasebtn.setBackgroundResource(R.raw.rediobox2);
    }

    /**
     * Both radio buttons start unchecked, so no sex is chosen until the user picks one or edit
     * mode restores it.
     */
    public void initView() {
        head_title.setText("新增配送地址");
        sexnan_radiobtn.setBackgroundResource(R.raw.rediobox2);
        sexnan_radiobtn.setChecked(false);
        sexnv_radioButton.setBackgroundResource(R.raw.rediobox2);
        sexnv_radioButton.setChecked(false);

        // Add mode is used when there is no info bean or its data is the string
        // "ConfirmOrderFragment"; any other data is cast to MyAddress by updateInitView.
        if (getInfoBean() == null || getInfoBean().equals("") || getInfoBean().getData().equals("ConfirmOrderFragment")) {
            addInitView();
        } else {
            head_title.setText("管理配送地址");
            updateInitView();
        }
        // Watchers are attached after the fields are filled, so pre-filled text causes no length
        // toasts; for that reason the add and edit setup set the clear icons' visibility
        // themselves.
        putaddr_name.addTextChangedListener(new NameEditChangedListener());
        putaddr_addr.addTextChangedListener(new AddrEditChangedListener());
        addrphone.addTextChangedListener(new phoneEditChangedListener());
        submitbtn.setVisibility(View.VISIBLE);

    }

    public void updateInitView() {
        newAddr = (MyAddress) getInfoBean().getData();
        putaddr_name.setTextColor(Color.BLACK);
        putaddr_addr.setTextColor(Color.BLACK);
        addrphone.setTextColor(Color.BLACK);
        putaddr_name.setText(newAddr.getContact());
        // Sex 2 maps to sexnan_radiobtn and 1 to sexnv_radioButton; any other value leaves both
        // unchecked, which setParam sends back as 0.
        if (newAddr.getSex() == 2) {
            setCheck(sexnan_radiobtn, sexnv_radioButton);
        } else if (newAddr.getSex() == 1) {
            setCheck(sexnv_radioButton, sexnan_radiobtn);
        }
        addrphone.setText(newAddr.getPhone());
        putaddr_addr.setText(newAddr.getAddrName());
        // Copying the stored coordinates means an edit without a new fix resubmits the old
        // lat/lng.
        lat = newAddr.getLat();
        lng = newAddr.getLng();
        putaddr_latlngbtn.setVisibility(View.GONE);
        putaddr_namedle.setVisibility(View.VISIBLE);
        putaddr_latlngdle.setVisibility(View.VISIBLE);
        putaddr_phonedle.setVisibility(View.VISIBLE);
        putaddr_delete.setVisibility(View.VISIBLE);
    }

    public void addInitView() {
        UserInfo userInfo = mUserModel.getUserInfo();
        // A profile name longer than 10 characters is not pre-filled, because the name watcher
        // would reject it anyway.
        if (userInfo.getName() == null
                || userInfo.getName().equals("")
                || (userInfo.getName().length() > 10)) {
            putaddr_name.setText("");
            putaddr_namedle.setVisibility(View.GONE);
        } else {
            putaddr_name.setText(userInfo.getName());
            putaddr_namedle.setVisibility(View.VISIBLE);
        }
        if (userInfo.getPhone() == null || userInfo.getPhone().equalsIgnoreCase("")) {
            addrphone.setText("");
            putaddr_phonedle.setVisibility(View.GONE);
        } else {
            addrphone.setText(userInfo.getPhone());
            putaddr_phonedle.setVisibility(View.VISIBLE);
        }
        putaddr_addr.setText("");
        putaddr_name.setTextColor(Color.GRAY);
        putaddr_addr.setTextColor(Color.GRAY);
        addrphone.setTextColor(Color.GRAY);
        putaddr_latlngbtn.setVisibility(View.VISIBLE);
        putaddr_latlngdle.setVisibility(View.GONE);
        putaddr_delete.setVisibility(View.GONE);
    }

    /**
     * The spinner is shown first; if setDeleteParam fails it dismisses the spinner itself and
     * leaves the request null, so getResult is skipped.
     */
    public void deleteView() {
        progress.show();
        setDeleteParam();
        if (managerAddrReq != null) {
            getResult();
        }
    }

    public void setDeleteParam() {
        ArrayList<MyAddress> myaddrList = null;
        try {
            myaddrList = new ArrayList<MyAddress>();
            myaddrList.addAll(mUserModel.queryAddrList());
            for (int i = 0; i < myaddrList.size(); i++) {
                // The whole cached list is sent, with the matching entry flagged state 2 rather
                // than removed.
                if (myaddrList.get(i).getAddrId().equals(newAddr.getAddrId())) {
                    myaddrList.get(i).setState(2);
                }
            }
            managerAddrReq = new ManagerAddrReq();
            managerAddrReq.setUid(mUserModel.getUserInfo().getuId());
            managerAddrReq.setPwd(mUserModel.getUserInfo().getPwd());
            managerAddrReq.setList(myaddrList);
        } catch (Exception e) {
            managerAddrReq = null;
            progress.dismiss();
            showToast("参数异常");
        }

    }

    public void submitView() {
        progress.show();
        setParam();
        getResult();
    }

    /**
     * Builds the request from the form; it uses the same add-mode test as initView but checks the
     * bean's data for null rather than the bean for an empty string.
     */
    public void setParam() {
        ArrayList<MyAddress> myaddrList = null;
        try {
            myaddrList = new ArrayList<MyAddress>();
            if (getInfoBean() == null || getInfoBean().getData() == null || getInfoBean().getData().equals("ConfirmOrderFragment")) {
                newAddr = new MyAddress();
                newAddr.setContact(putaddr_name.getText().toString());
                // Sex is encoded as 2 or 1 from the checked button, or 0 when neither is checked.
                if (sexnan_radiobtn.isChecked()) {
                    newAddr.setSex(2);
                } else if (sexnv_radioButton.isChecked()) {
                    newAddr.setSex(1);
                } else {
                    newAddr.setSex(0);
                }
                newAddr.setPhone(addrphone.getText().toString());
                newAddr.setAddrName(putaddr_addr.getText().toString());
                newAddr.setCityCode("");
                newAddr.setCityName("");
                newAddr.setLat(lat);
                newAddr.setLng(lng);
                newAddr.setState(1);
                // Example: a cache of [A, B] gives [A, B, new] with the new entry in state 1; an
                // empty or null cache gives just [new].
                if (mUserModel.queryAddrList() != null && mUserModel.queryAddrList().size() > 0) {
                    myaddrList.addAll(mUserModel.queryAddrList());
                }
                myaddrList.add(newAddr);
                LogUtil.d("newAddr", newAddr.toString());
            } else {
                List<MyAddress> addrList = new ArrayList<MyAddress>();
                if (mUserModel.queryAddrList() != null && mUserModel.queryAddrList().size() > 0) {
                    addrList.addAll(mUserModel.queryAddrList());
                }
                // Every cached entry is copied into the request, and only the one whose addrId
                // matches is overwritten; for example, editing B in [A, B] sends [A, B] with B in
                // state 3 and A's state unchanged.
                for (int i = 0; i < addrList.size(); i++) {
                    if (addrList.get(i).getAddrId().equals(newAddr.getAddrId())) {
                        addrList.get(i).setAddrId(addrList.get(i).getAddrId());
                        addrList.get(i).setContact(putaddr_name.getText().toString());
                        if (sexnan_radiobtn.isChecked()) {
                            addrList.get(i).setSex(2);
                        } else if (sexnv_radioButton.isChecked()) {
                            addrList.get(i).setSex(1);
                        } else {
                            addrList.get(i).setSex(0);
                        }
                        addrList.get(i).setPhone(addrphone.getText().toString());
                        addrList.get(i).setAddrName(putaddr_addr.getText().toString());
                        addrList.get(i).setCityCode(addrList.get(i).getCityCode());
                        addrList.get(i).setCityName(addrList.get(i).getCityName());
                        addrList.get(i).setLat(lat);
                        addrList.get(i).setLng(lng);
                        addrList.get(i).setState(3);
                    }
                    myaddrList.add(addrList.get(i));
                }
            }
            // Uid and password come from the cached user info and travel with every address
            // request.
            managerAddrReq = new ManagerAddrReq();
            managerAddrReq.setUid(mUserModel.getUserInfo().getuId());
            managerAddrReq.setPwd(mUserModel.getUserInfo().getPwd());
            managerAddrReq.setList(myaddrList);
        } catch (RetrofitError e) {
            progress.dismiss();
            switch (e.getKind()) {
            }
        }
    }

    /**
     * Runs off the UI thread, so the network call does not block the screen; when the uid is empty
     * no request is made at all.
     */
    @Background
    public void getResult() {
        try {
            // An empty uid skips the request; the request's list, less a deleted entry (state 2),
            // is saved through saveAddrList and the screen closes.
            if(!mUserModel.getUserInfo().getuId().equals("")){
                // showView is a @UiThread method, so this call only queues the result handling on
                // the UI thread.
                result = mUserModel.managerAddr(managerAddrReq);
                showView();
            }else {
                List<MyAddress> list = new ArrayList<MyAddress>();
                MyAddress myaddr = new MyAddress();
                myaddr.setContact(putaddr_name.getText().toString());
                if (sexnan_radiobtn.isChecked()) {
                    myaddr.setSex(2);
                } else if (sexnv_radioButton.isChecked()) {
                    myaddr.setSex(1);
                } else {
                    myaddr.setSex(0);
                }
                myaddr.setPhone(addrphone.getText().toString());
                myaddr.setAddrName(putaddr_addr.getText().toString());
                myaddr.setState(1);
                for (MyAddress a : managerAddrReq.getList()) {
                    if (a.getState() != 2) list.add(a);
                }
                mUserModel.saveAddrList(list);
                fmInfoBean = new FmInfoBean<MyAddress>(myaddr, PutAddrActivity_.class);
                finish();
            }
        } catch (RetrofitError e) {
            // Only network failures are reported to the user; HTTP, conversion and unexpected
            // failures close the spinner with no message.
            switch (e.getKind()) {
                case NETWORK:
                    showToast("网络异常，请检查您的网络是否已开启!");
                    break;
                case HTTP:
                    break;
                case CONVERSION:
                    break;
                case UNEXPECTED:
                    break;
            }
        } finally {
            // Dismissing here covers success, the no-uid path and every failure.
            progress.dismiss();
        }
    }

    /**
     * Reacts to the server result: code 1 closes the form, -3 closes it and shows a login prompt,
     * any other code shows the message and keeps the form open so the user can retry.
     */
    @UiThread
    public void showView() {
        if (result != null && result.code == 1) {
            showToast(result.msg);
            List<MyAddress> myaddrList = mUserModel.queryAddrList();
            // The address is carried back only when exactly one address is cached, for example
            // after adding the first address.
            if (myaddrList.size() == 1) {
                fmInfoBean = new FmInfoBean<MyAddress>(myaddrList.get(0), PutAddrActivity_.class);
            }
            finish();
            // Posted after finish so screens listening for EventRefreshAddrList reload the address
            // list.
            EventBus.getDefault().post(new EventRefreshAddrList());
        } else if (result != null && result.code == -3) {
            finish();
            dialog.LoginToast(mContext, result.msg);
        } else if (result != null) {
            showToast(result.msg);
        }
    }

    /**
     * Caps the contact name at 10 characters by restoring the text as it was before the change;
     * for example, typing an 11th character onto a 10-character name puts the 10-character name
     * back with the cursor at the end.
     */
    class NameEditChangedListener implements TextWatcher {
        private String temp;
        private boolean flag = false;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (flag) {
                ;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The snapshot is skipped while a restore is under way, so the rejected text never
            // becomes the value to restore.
            if (!flag) {
                temp = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The setText call inside this watcher fires it again; the flag makes that second pass
            // skip the checks once and then resets.
            if (flag) {
                flag = false;
            } else {
                // Restoring before the visibility check lets the clear icon reflect the text that
                // actually remains.
                if (putaddr_name.getText().toString().length() > 10) {
                    showToast("不要输入太长的名字喔");
                    flag = true;
                    putaddr_name.setText(temp);
                    putaddr_name.setSelection(temp.length());
                }
                if (putaddr_name.getText().toString().length() == 0) {
                    putaddr_namedle.setVisibility(View.GONE);
                } else {
                    putaddr_namedle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Caps the address through CharCheckUtil.allowMaxLenthOfString with a limit of 200, using the
     * same snapshot-and-restore scheme as the name watcher.
     */
    class AddrEditChangedListener implements TextWatcher {
        private String temp;
        private boolean flag = false;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (flag) {
                ;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!flag) {
                temp = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (flag) {
                flag = false;
            } else {
                if (!CharCheckUtil.allowMaxLenthOfString(putaddr_addr.getText().toString(), 200)) {
                    showToast("不要输入太长的地址喔");
                    flag = true;
                    putaddr_addr.setText(temp);
                    putaddr_addr.setSelection(temp.length());
                }
                // The clear icon and the location button swap places, so a location can only be
                // requested while the address field is empty.
                if (putaddr_addr.getText().toString().length() > 0) {
                    putaddr_latlngdle.setVisibility(View.VISIBLE);
                    putaddr_latlngbtn.setVisibility(View.GONE);
                } else {
                    putaddr_latlngdle.setVisibility(View.GONE);
                    putaddr_latlngbtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Caps the phone number at 11 characters with the same snapshot-and-restore scheme.
     */
    class phoneEditChangedListener implements TextWatcher {
        private String temp;
        private boolean flag = false;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (flag) {
                ;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!flag) {
                temp = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (flag) {
                flag = false;

            } else {
                if (addrphone.getText().toString().length() > 11) {
                    showToast("不要输入太长的手机号喔");
                    flag = true;
                    addrphone.setText(temp);
                    addrphone.setSelection(temp.length());
                }
                if (addrphone.getText().toString().length() == 0) {
                    putaddr_phonedle.setVisibility(View.GONE);
                } else {
                    putaddr_phonedle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Handles a single fix per request: it stops and unregisters itself first, then writes the
     * coordinates and the address text into the form.
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            mBaiduLocationService.stop();
            dismissLocationDialog();
            mBaiduLocationService.unRegisterLocationListener(mListener);
            mListener = null;
            // Coordinates are taken from any non-null fix, even one whose address string is empty.
            if (location != null) {
                lastAddr = location.getAddrStr();
                lat = String.valueOf(location.getLatitude());
                lng = String.valueOf(location.getLongitude());
                // When there is no address string, the field gets a failure text instead, which
                // also shows the clear icon through the address watcher.
                if (!TextUtils.isEmpty(lastAddr)) {
                    putaddr_addr.setText(lastAddr);
                    showToast("定位成功");
                } else {
                    putaddr_addr.setText("定位失败");
                    showToast("定位失败，请重新定位!");
                }
            }
        }
    }

    /**
     * Goes through runOnUI so it can be called from any thread; the dialog is built only once and
     * is then shown again for each request.
     */
    void showLocationDialog() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                try {
                    if (locationProgress == null) {
                        locationProgress = new ProgressDialog(
                                mContext);
                        locationProgress.setMessage("正在定位,请稍后...");
                        locationProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    }
                    // Cancelable, unlike the submit spinner, so the user can close it while
                    // waiting for a fix.
                    locationProgress.setCancelable(true);
                    locationProgress.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing if no location request was ever started, because the dialog is then still null.
     */
    void dismissLocationDialog() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (locationProgress != null) {
                    locationProgress.dismiss();
                }
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure, which shows its own toast; true
     * only when every check passes.
     */
    public boolean checkParams() {

        boolean isSuccess = false;
        if (putaddr_name.getText().toString().equals("")) {
            showToast("请输入姓名!");
        } else if (!CharCheckUtil.CheckStrType(putaddr_name.getText().toString())) {
            showToast("您录入的联系人姓名有误，请重新录入!");
        } else if (putaddr_addr.getText().toString().equals("") || putaddr_addr.getText().toString().split(" ").length == 0) {
            showToast("地址不能为空或者全部为空格");
        } else if (addrphone.getText().toString().equals("")) {
            showToast("请输入手机号!");
        } else if (!CharCheckUtil.isPhoneNum(addrphone.getText().toString())) {
            showToast("您录入的手机号码有误，请重新录入!");
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Always returns true, so the back event counts as handled here.
     */
    @Override
    public boolean backOperate() {
        hideSoftInput(mContext, putaddr_name);
        // The screen closes at once only when all three fields are empty and no sex is chosen; a
        // pre-filled name or phone in add mode therefore triggers the confirmation.
        if (putaddr_name.getText().toString().equals("") && putaddr_addr.getText().toString().equals("") && addrphone.getText().toString().equals("") && sexnan_radiobtn.isChecked() == false && sexnv_radioButton.isChecked() == false) {
            finish();
            hideSoftInput(mContext, putaddr_name);
        } else {
            editDialog.Dialog(mContext, head_title, R.id.head_title, "是否放弃编辑？", "isDialog");
        }
        return true;
    }
}
