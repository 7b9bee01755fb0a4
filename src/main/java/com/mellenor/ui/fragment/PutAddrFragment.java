/*
 * Shows a form for adding or editing one address entry (contact name, a two-button sex choice,
 * address text and phone) and submits it as part of the user's whole address list through
 * UserController. initView picks add mode or edit mode from getInfoBean(), and submit or delete
 * first builds a ManagerAddrReq into managerAddrReq. getResult then sends it on a background
 * thread and passes the reply to showView on the UI thread. The fragment closes itself by setting
 * clazz and posting DestoryFM() on the Otto bus, which also unregisters it; init registers it
 * again each time the fragment is shown.
 */
package com.mellenor.ui.fragment;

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
import com.squareup.otto.Produce;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.rpc.ManagerAddrReq;
import com.mellenor.controller.UserController;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.UserInfo;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.EditDialog;
import com.mellenor.utils.CharCheckUtil;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventOpenFM;
import com.mellenor.utils.eventbus.EventRefreshAddrList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.fm_putaddr)
public class PutAddrFragment extends SuperFragment implements
		IBackEventStrategy{
	@ViewById
	RelativeLayout myback;
	@ViewById
	TextView deletetext;
	@ViewById
	TextView head_title;
	@ViewById
	EditText putaddr_name, putaddr_addr, addrphone;// 姓名，地址
	@ViewById
	LinearLayout submitbtn, putaddr_delete;
	@ViewById
	LinearLayout putaddr_latlngbtn, putaddr_latlngdle, putaddr_namedle,
			putaddr_phonedle, putaddr_nan, putaddr_nv;
	@ViewById
	RadioButton sexnan_radiobtn, sexnv_radioButton;

	@Bean
	UserController userController;
	@Bean
	BaiduLocationService locationService;

	/**
	 * Used only for the login prompt shown when the server returns code -3.
	 */
	Dialog dialog = new Dialog();
	/**
	 * Confirmation dialog; what its OK button does is decided by the tag string in the listener
	 * set in init.
	 */
	EditDialog editDialog = new EditDialog();
	
	private MyLocationListener mListener;
	/**
	 * These defaults stay until a location fix overwrites them, and setParam copies them into a
	 * new address, so an address typed by hand carries them.
	 */
	private String lng = "0.00000000", lat = "0.00000000";
	/**
	 * Filled by setParam or setDeleteParam and read by getResult; a null value after
	 * setDeleteParam means building the request failed.
	 */
	ManagerAddrReq managerAddrReq;
	/**
	 * Written on the background thread in getResult and read afterwards in showView.
	 */
	CodeListResult<MyAddress> result;
	/**
	 * Attached to every close event; it is set only when showView finds exactly one stored
	 * address, or on the local-save path of getResult.
	 */
	FmInfoBean fmInfoBean = null;
	private String lastAddr = null;
	protected ProgressDialog progress;
	/**
	 * In edit mode this is the address being edited, and its addrId picks the list entry to update
	 * or delete.
	 */
	private MyAddress newAddr;
	/**
	 * Keeps bus registration to once, because init runs again on every unhide while DestoryFM
	 * unregisters.
	 */
	private boolean busRegistered = false;
	/**
	 * Kept so initView can remove the previous watchers before adding new ones; otherwise each
	 * re-init would stack another watcher on every field.
	 */
	private TextWatcher nameWatcher, addrWatcher, phoneWatcher;

	@AfterViews
	public void init() {

		if (!busRegistered) {
			BusProvider.getInstance().register(this);
			busRegistered = true;
		}
		initView();
		progress = getProgressDialog("正在加载,请稍后...");
		progress.setCancelable(false);
		// The listener is replaced on each init; only the OK button acts, and any tag other than
		// the two checked here does nothing.
		editDialog.setBtnListener(new EditDialog.BtnListener() {

			@Override
			public void pressBtn(int id,String tag) {
				switch (id) {
				case R.id.ok_button:
					if(tag.equals("putaddr_delete")){
						deleteView();
					}else if(tag.equals("putaddr_back")){
						// clazz must be set before posting because DestoryFM reads it into the
						// event it builds.
						clazz = PutAddrFragment_.class;
						BusProvider.getInstance().post(DestoryFM());
					}
					break;

				}

			}

		});

	}
	
	/**
	 * Showing the fragment again re-runs init, which refreshes the form and registers the bus
	 * again; hiding it dismisses both dialogs.
	 */
	@Override
	public void onHiddenChanged(boolean hidden){
		if(!hidden){
			init();
		}else{
			dialog.dismiss();
			editDialog.dismiss();
		}
	}

	/**
	 * Clicks from all listed ids arrive here and are told apart by the switch; an id with no case
	 * is ignored.
	 */
	@Click({ 2131165955, 2131165956, 2131165419, 2131165227, 2131165228,
			2131165411, 2131165413, 2131165408, 2131165420, 2131165424,
			2131165425 })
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
		// Any earlier listener is removed first so only one listener receives the next fix.
		case R.id.putaddr_latlngbtn:
			showLocationDialog();
			if (mListener != null) {
				locationService.unRegisterLocationListener(mListener);
			}
			mListener = new MyLocationListener();
			locationService.registerLocationListenner(mListener);
			locationService.startLocation();
			hideSoftInput(mContext, putaddr_name);
			break;
		case R.id.putaddr_latlngdle:
			putaddr_addr.setText("");
			break;
		case R.id.putaddr_phonedle:
			addrphone.setText("");
			break;
		case R.id.putaddr_delete:
			editDialog.Dialog(mContext, deletetext, R.id.deletetext, "您是否要删除该条记录？", "isDialog");
			break;
		case R.id.myback:
			backOperate();
			break;
		case R.id.submitbtn:
			hideSoftInput(mContext,putaddr_name);
			// checkParams shows its own toast on failure, so nothing is submitted then.
			if (checkParams()) {
				submitView();
			}
			break;
		}

	}

	/**
	 * The two buttons form an exclusive pair kept by hand: the first is checked and the second
	 * unchecked, and their background images are swapped to match.
	 */
	public void setCheck(RadioButton truebtn, RadioButton flasebtn) {
		truebtn.setChecked(true);
		truebtn.setBackgroundResource(R.raw.rediobox1);
		flasebtn.setChecked(false);
		flasebtn.setBackgroundResource(R.raw.rediobox2);
	}

	/**
	 * All three watchers work alike: beforeTextChanged saves the text before each edit, and if the
	 * new text is too long afterTextChanged restores it and puts the cursor at its end. Example:
	 * with 10 name characters, typing an 11th gives length 11 > 10, so the saved 10-character text
	 * comes back.
	 */
	class NameEditChangedListener implements TextWatcher {
		private String temp;
		private boolean flag = false;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (flag) {

			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// While flag is set the restoring setText is in progress, so the saved text is left as
			// it is.
			if (!flag) {
				temp = s.toString();
			}

		}

		public void afterTextChanged(Editable s) {
			if (flag) {
				flag = false;
			} else {
				if (putaddr_name.getText().toString().length() > 10) {
					showToast("不要输入太长的名字喔");
					flag = true;
					// This setText re-enters the watcher at once; that nested call sees flag true,
					// only clears it, and the outer call goes on with the restored text.
					putaddr_name.setText(temp);
					putaddr_name.setSelection(temp.length());

				}

				// Runs after any restore, so the clear button follows the final text.
				if (putaddr_name.getText().toString().length() == 0) {
					putaddr_namedle.setVisibility(View.GONE);
				} else {
					putaddr_namedle.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	class AddrEditChangedListener implements TextWatcher {
		private String temp;
		private boolean flag = false;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (flag) {

			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (!flag) {
				temp = s.toString();
			}

		}

		public void afterTextChanged(Editable s) {
			if (flag) {
				flag = false;
			} else {
				// The 200 limit is checked by CharCheckUtil rather than by a plain length
				// comparison.
				if (!CharCheckUtil.allowMaxLenthOfString(
						putaddr_addr.getText().toString(), 200)) {
					showToast("不要输入太长的地址喔");
					flag = true;
					putaddr_addr.setText(temp);
					putaddr_addr.setSelection(temp.length());

				}
				// The clear button and the locate button swap, so only one of them shows at a
				// time.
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

	class phoneEditChangedListener implements TextWatcher {
		private String temp;
		private boolean flag = false;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (flag) {

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (!flag) {
				temp = s.toString();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (flag) {
				flag = false;
			} else {
				// Same restore pattern as the name watcher, with an 11-character limit.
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
	 * Resets both sex buttons, fills the fields for the chosen mode and then attaches fresh
	 * watchers.
	 */
	public void initView() {
		head_title.setText("新增配送地址");
		sexnan_radiobtn.setBackgroundResource(R.raw.rediobox2);
		sexnan_radiobtn.setChecked(false);
		sexnv_radioButton.setBackgroundResource(R.raw.rediobox2);
		sexnv_radioButton.setChecked(false);
		// Add mode is used when there is no info bean or its data is the string
		// "ConfirmOrderFragment"; any other data is cast to MyAddress in updateInitView.
		if ((getInfoBean() == null || getInfoBean().equals(""))
				|| getInfoBean().getData().equals("ConfirmOrderFragment")) {

			addInitView();
		} else {
			head_title.setText("管理配送地址");
			updateInitView();

		}

		putaddr_name.removeTextChangedListener(nameWatcher);
		putaddr_addr.removeTextChangedListener(addrWatcher);
		addrphone.removeTextChangedListener(phoneWatcher);
		nameWatcher = new NameEditChangedListener();
		addrWatcher = new AddrEditChangedListener();
		phoneWatcher = new phoneEditChangedListener();
		putaddr_name.addTextChangedListener(nameWatcher);
		putaddr_addr.addTextChangedListener(addrWatcher);
		addrphone.addTextChangedListener(phoneWatcher);
		submitbtn.setVisibility(View.VISIBLE);

	}

	/**
	 * Sex 2 checks sexnan_radiobtn and 1 checks sexnv_radioButton; any other value leaves both
	 * unchecked as initView reset them. Text is black here and gray in add mode.
	 */
	public void updateInitView() {
		newAddr = (MyAddress) getInfoBean().getData();
		putaddr_name.setTextColor(Color.BLACK);
		putaddr_addr.setTextColor(Color.BLACK);
		addrphone.setTextColor(Color.BLACK);
		putaddr_name.setText(newAddr.getContact());
		if (newAddr.getSex() == 2) {
			setCheck(sexnan_radiobtn, sexnv_radioButton);
		} else if (newAddr.getSex() == 1) {
			setCheck(sexnv_radioButton, sexnan_radiobtn);
		}
		addrphone.setText(newAddr.getPhone());
		putaddr_addr.setText(newAddr.getAddrName());
		putaddr_latlngbtn.setVisibility(View.GONE);
		putaddr_namedle.setVisibility(View.VISIBLE);
		putaddr_latlngdle.setVisibility(View.VISIBLE);
		putaddr_phonedle.setVisibility(View.VISIBLE);
		putaddr_delete.setVisibility(View.VISIBLE);
	}

	/**
	 * The name is pre-filled only when it is non-empty and at most 10 characters, the same limit
	 * the name watcher enforces; the phone is pre-filled with no length check.
	 */
	public void addInitView() {
		UserInfo userInfo = userController.getUserInfo();
		if (userInfo.getName() != null && !userInfo.getName().equals("")
				&& userInfo.getName().length() <= 10) {
			putaddr_name.setText(userInfo.getName());
			putaddr_namedle.setVisibility(View.VISIBLE);
		} else {
			putaddr_name.setText("");
			putaddr_namedle.setVisibility(View.GONE);
		}

		if (userInfo.getPhone() != null
				&& !userInfo.getPhone().equalsIgnoreCase("")) {
			addrphone.setText(userInfo.getPhone());
			putaddr_phonedle.setVisibility(View.VISIBLE);
		} else {
			addrphone.setText("");
			putaddr_phonedle.setVisibility(View.GONE);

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
	 * If setDeleteParam failed it has already dismissed the progress dialog and cleared
	 * managerAddrReq, so no request is sent.
	 */
	public void deleteView() {
		
		progress.show();
		setDeleteParam();
		if (managerAddrReq != null) {
			getResult();
		}
	
	}

	/**
	 * Deletion sends the full stored list with the matching entry, found by addrId, set to state 2
	 * and all others unchanged; any exception clears the request and shows a toast.
	 */
	public void setDeleteParam() {

		try {
			ArrayList<MyAddress> myaddrList = new ArrayList<MyAddress>();

			myaddrList.addAll(userController.queryAddrList());

			for (int i = 0; i < myaddrList.size(); i++) {
				if (myaddrList.get(i).getAddrId().equals(newAddr.getAddrId())) {
					myaddrList.get(i).setState(2);
					
				}
			}
			
			
			managerAddrReq = new ManagerAddrReq();
			managerAddrReq.setUid(userController.getUserInfo().getuId());
			managerAddrReq.setPwd(userController.getUserInfo().getPwd());
			managerAddrReq.setList(myaddrList);
		
		} catch (Exception e) {
			managerAddrReq = null;
			progress.dismiss();
			showToast("参数异常");

		}

	}

	/**
	 * Unlike deleteView, getResult is called with no null check on managerAddrReq.
	 */
	public void submitView() {
	
		progress.show();
		setParam();
		getResult();
		
	}

	/**
	 * Sex is encoded as 2 for sexnan_radiobtn, 1 for sexnv_radioButton and 0 for neither, the same
	 * values updateInitView reads back.
	 */
	public void setParam() {
		try {
			ArrayList<MyAddress> myaddrList = new ArrayList<MyAddress>();
			// Add mode appends a new state-1 address after the stored ones; otherwise the entry
			// matching newAddr's addrId gets the form values and state 3, keeping its own city and
			// coordinates.
			if (getInfoBean() == null || getInfoBean().getData() == null
					|| getInfoBean().getData().equals("ConfirmOrderFragment")) {
				newAddr = new MyAddress();

				newAddr.setContact(putaddr_name.getText().toString());
				if (sexnan_radiobtn.isChecked()) {
					newAddr.setSex(2);
				} else if (sexnv_radioButton.isChecked()) {
					newAddr.setSex(1);

				} else {
					newAddr.setSex(0);

				}
				newAddr.setPhone(addrphone.getText().toString());
				newAddr.setAddrName(putaddr_addr.getText().toString());
				// A new address is sent with an empty city code and name.
				newAddr.setCityCode("");
				newAddr.setCityName("");
				newAddr.setLat(lat);
				newAddr.setLng(lng);
				newAddr.setState(1);

				if (userController.queryAddrList() != null
						&& userController.queryAddrList().size() > 0) {
					myaddrList.addAll(userController.queryAddrList());
				}
				myaddrList.add(newAddr);
				LogUtil.d("newAddr", newAddr.toString());
			} else {
				List<MyAddress> addrList = new ArrayList<MyAddress>();
				if (userController.queryAddrList() != null
						&& userController.queryAddrList().size() > 0) {
					addrList.addAll(userController.queryAddrList());
				}
				for (int i = 0; i < addrList.size(); i++) {
					if (addrList.get(i).getAddrId().equals(newAddr.getAddrId())) {
						addrList.get(i).setAddrId(
								addrList.get(i).getAddrId());
						addrList.get(i).setContact(
								putaddr_name.getText().toString());
						if (sexnan_radiobtn.isChecked()) {
							addrList.get(i).setSex(2);
						} else if (sexnv_radioButton.isChecked()) {
							addrList.get(i).setSex(1);

						} else {
							addrList.get(i).setSex(0);

						}
						addrList.get(i).setPhone(addrphone.getText().toString());
						addrList.get(i).setAddrName(
								putaddr_addr.getText().toString());
						addrList.get(i).setCityCode(
								addrList.get(i).getCityCode());
						addrList.get(i).setCityName(
								addrList.get(i).getCityName());
						addrList.get(i).setLat(addrList.get(i).getLat());
						addrList.get(i).setLng(addrList.get(i).getLng());
						addrList.get(i).setState(3);
					}
					// Every stored entry goes into the request, not only the edited one.
					myaddrList.add(addrList.get(i));
				}
			}

			managerAddrReq = new ManagerAddrReq();
			managerAddrReq.setUid(userController.getUserInfo().getuId());
			managerAddrReq.setPwd(userController.getUserInfo().getPwd());
			managerAddrReq.setList(myaddrList);

		} catch (RetrofitError e) {
			progress.dismiss();
			switch (e.getKind()) {

			default:

				break;
			}

		}

	}

	@Background
	public void getResult() {
		try {
			// An empty uId skips the server and saves the request's list, less a deleted entry
			// (state 2), locally, then closes with the form's address attached.
			if (!userController.getUserInfo().getuId().equals("")) {

				// Results are shown through showView, which @UiThread runs on the UI thread.
				result = userController.managerAddr(managerAddrReq);
				showView();
				
			} else {
				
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
				userController.saveAddrList(list);
				// The address attached here is built from the form alone, without coordinates or
				// an id.
				fmInfoBean = new FmInfoBean<MyAddress>(myaddr,
						PutAddrFragment_.class);
				clazz = PutAddrFragment_.class;
				BusProvider.getInstance().post(DestoryFM());

			}
		} catch (RetrofitError e) {
			// A network failure gets its own toast; conversion, HTTP and unexpected failures share
			// one.
			switch (e.getKind()) {

			case NETWORK:
				showToast("网络异常，请检查您的网络是否已开启!");
				break;
			case CONVERSION:
			case HTTP:
			case UNEXPECTED:
				showToast("请求失败，请稍后再试!");
				break;

			default:

				break;
			}
		} finally {
			progress.dismiss();
		}

	}

	/**
	 * Code 1 means success, and -3 closes both the address list and this form before showing the
	 * login prompt; any other code only shows the message and keeps the form open.
	 */
	@UiThread
	public void showView() {
		if (result != null && result.code == 1) {
			showToast(result.msg);

			// The single remaining address, if the stored list now holds exactly one, rides along
			// with the close event.
			List<MyAddress> myaddrList = userController.queryAddrList();
			if (myaddrList.size() == 1) {
				fmInfoBean = new FmInfoBean<MyAddress>(myaddrList.get(0),
						PutAddrFragment_.class);
			}
			clazz = PutAddrFragment_.class;
			BusProvider.getInstance().post(DestoryFM());
			// The list refresh goes through greenrobot EventBus, while closing goes through the
			// Otto bus.
			EventBus.getDefault().post(new EventRefreshAddrList());

		} else if (result != null && result.code == -3) {
			// clazz is set before each post because each DestoryFM call captures its current
			// value.
			clazz = MyAddrFragment_.class;
			BusProvider.getInstance().post(DestoryFM());
			clazz = PutAddrFragment_.class;
			BusProvider.getInstance().post(DestoryFM());
			dialog.LoginToast(mContext, result.msg);
		} else if (result != null) {
			showToast(result.msg);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Otto calls producers for new subscribers; each one reads clazz and fmInfoBean at the moment
	 * it is called.
	 */
	@Produce
	public EventCloseFM<Class, FmInfoBean<MyAddress>> closeFmInfoBeanFM() {
		return new EventCloseFM<Class, FmInfoBean<MyAddress>>(clazz,
				(FmInfoBean<MyAddress>) fmInfoBean);
	}

	@Produce
	public EventCloseFM closeFM() {
		return new EventCloseFM(clazz);
	}

	/**
	 * Besides building a destroy-flagged close event, calling this unregisters the fragment from
	 * the bus.
	 */
	@Produce
	public EventCloseFM<Class, FmInfoBean<MyAddress>> DestoryFM() {
		EventCloseFM closefm = new EventCloseFM<Class, FmInfoBean<MyAddress>>(
				clazz, (FmInfoBean<MyAddress>) fmInfoBean);
		closefm.setDestory(true);
		if (busRegistered) {
			BusProvider.getInstance().unregister(this);
			busRegistered = false;
		}
		return closefm;

	}

	@Produce
	public EventOpenFM<Class, FmInfoBean> openFM() {
		return new EventOpenFM<Class, FmInfoBean>(clazz, null);

	}

	@Override
	protected void obtainInfo() {

	}
	

	/**
	 * Checks run in order and the first failure shows a toast and returns false. An address of
	 * only spaces such as "   " splits into zero pieces because trailing empty strings are
	 * dropped, so it is rejected too.
	 */
	public boolean checkParams() {
		boolean state = false;

		
		if(putaddr_name.getText().toString().equals("")){
			showToast("请输入姓名!");
		}else if (!CharCheckUtil.CheckStrType(putaddr_name.getText().toString())) {
			showToast("您录入的联系人姓名有误，请重新录入!");
		} else if(putaddr_addr.getText().toString().equals("")||putaddr_addr.getText().toString().split(" ").length==0){
			showToast("地址不能为空或者全部为空格");
		}else if(addrphone.getText().toString().equals("")){
			showToast("请输入手机号!");
		}else if (!CharCheckUtil.isPhoneNum(addrphone.getText().toString())) {
			showToast("您录入的手机号码有误，请重新录入!");
		} else {
			state = true;
		}

		return state;

	}

	/**
	 * One-shot listener: the first callback stops the service and unregisters it. A non-null
	 * location updates lat and lng even when it has no address string.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			locationService.stop();
			dismissLocationDialog();
			locationService.unRegisterLocationListener(mListener);
			mListener = null;
			if (location != null) {
				lastAddr = location.getAddrStr();
				lat = String.valueOf(location.getLatitude());
				lng = String.valueOf(location.getLongitude());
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

	@Override
	public void pwdError() {

	}

	@Override
	public void retry() {

	}

	@Override
	public void netError() {

	}

	/**
	 * Always returns true so the back press is consumed. The form closes directly only when all
	 * three fields are empty and neither sex button is checked; otherwise a confirmation dialog
	 * opens.
	 */
	@Override
	public boolean backOperate() {
		hideSoftInput(mContext, putaddr_name);
		if (putaddr_name.getText().toString().equals("")
				&& putaddr_addr.getText().toString().equals("")
				&& addrphone.getText().toString().equals("")&&!sexnan_radiobtn.isChecked()&&!sexnv_radioButton.isChecked()) {
			clazz = PutAddrFragment_.class;
			BusProvider.getInstance().post(DestoryFM());
			hideSoftInput(mContext, putaddr_name);
		} else {
			editDialog.Dialog(mContext, head_title, R.id.head_title, "是否放弃编辑？", "isDialog");
		}
		return true;
	}

}
