/*
 * Shows the signed-in user's saved shops as a list, with an edit mode for removing several shops
 * in one request. Once the views are bound, MyShopList picks coordinates from a chosen address or
 * the last device fix, fetches one page and passes the data to refreshUI. showViewById switches
 * the screen among the loaded, empty, loading and error states, and each error state offers a
 * retry that reloads the list. Edit mode is held only in the text of deleteshoptext: "编辑" means
 * browsing and "完成" means editing. Entering edit mode snapshots shopItems into shopItemsBackUp;
 * leaving it submits the removed ids, while pressing back or a server refusal restores the
 * snapshot.
 */
package com.mellenor.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Info;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.MyShopListReq;
import com.mellenor.bean.rpc.ShopCollectReq;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.adapter.MyShopListAdapter;
import com.mellenor.ui.api.AdjustListViewHeight;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.fastscroll.FastScrollView;
import com.mellenor.ui.component.fastscroll.IdleListDetector;
import com.mellenor.ui.component.fastscroll.IdleListener;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.eventbus.EventDeleteShop;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * 我的收藏页面
 * 
 */
@EActivity(R.layout.fm_collection)
public class CollectionActivity extends BaseActivity implements AdjustListViewHeight{
	@ViewById(R.id.shop_list)
	ListView shopList;
	@ViewById
	LinearLayout deleteshop,noshop;
	@ViewById
	FastScrollView isscroll;
	@ViewById(R.id.loading_iv)
	ImageView loading_iv;
	@ViewById
	TextView head_title;
	@ViewById(R.id.hintView)
	ErrorHintView mErrorHintView;
	@ViewById
	RelativeLayout myback;
	@ViewById
	TextView lookshop;
	@ViewById(R.id.load_loading)
	RelativeLayout loading;
	/**
	 * Created on the first startRotateAnim call and reused after that; it stays null until then,
	 * which stopRotateAnim checks for.
	 */
	RotateAnimation rotateAnimation;
	@ViewById TextView deleteshoptext;
	/**
	 * Rebuilt over the same shopItems list whenever edit mode ends or is undone, so the adapter
	 * and this activity always share one list.
	 */
	private MyShopListAdapter shopAdapter;
	private FastScrollView fastScroller;
	private IdleListener idleListener;
	private IdleListDetector mPostScrollLoader;
	private boolean isLocationReady = false;
	/**
	 * One request object is reused by every load, so only the fields set in MyShopList change
	 * between calls.
	 */
	private MyShopListReq myShopListReq = new MyShopListReq();

	

	/**
	 * Backing list of the adapter; it is cleared and refilled in place rather than replaced, so
	 * the adapter keeps seeing the current contents.
	 */
	private List<ShopItem> shopItems = new ArrayList<ShopItem>();
	/**
	 * Copy of shopItems taken when edit mode starts, used to put the list back when editing is
	 * abandoned or the server rejects the removal.
	 */
	private List<ShopItem> shopItemsBackUp = new ArrayList<ShopItem>();
	Dialog dialog=new Dialog();
	double lat, lng;
	/**
	 * Kept as a field so the Runnables posted from the background load can read the latest
	 * response.
	 */
	Result<List<ShopItem>> result = null;

	/**
	 * Page sent with the next load; it starts at 1 and is replaced by the page value of each
	 * non-empty response.
	 */
	private int pageNext = 1;
	
	/**
	 * Expects the list's parent to be a FastScrollView, otherwise the cast fails; a fresh
	 * IdleListener and detector are attached each time the adapter is rebuilt.
	 */
	protected void setupIdleListener(AbsListView list) {
		idleListener = new IdleListener(list, 0);
		mPostScrollLoader = new IdleListDetector(idleListener);
		fastScroller = (FastScrollView) list.getParent();
		fastScroller.setOnIdleListDetector(mPostScrollLoader);
	}

	/**
	 * The adapter must exist before the first load, so the list is set up before MyShopList is
	 * called.
	 */
	@AfterViews
	void afterView() {
		initListView();
		MyShopList();
	}

	
	/**
	 * A null or empty data list shows the empty view and leaves shopItems and pageNext untouched;
	 * otherwise the list is replaced rather than appended to, and scrolled back to the top.
	 */
	@UiThread
	void refreshUI(Result<List<ShopItem>> result) {
		dismissProgressDialog();
		List<ShopItem> list = result.getData();
		if (list == null || list.size() == 0) {
			showViewById(5);
		} else {
			shopItems.clear();
			pageNext = result.page;
			shopItems.addAll(list);
			shopAdapter.notifyDataSetChanged();
			shopList.setSelection(0);
			showViewById(1);
		}
	}

	// 收藏商家列表
	@Background
	void MyShopList() {
		// The spinner is shown before any check, so it stays up while the network, user and
		// location are being checked.
		showViewById(4);// 加载过程中
		if (!NetWorkCenter.isNetworkConnected(mActivity)) {
			runOnUI(new Runnable() {

				@Override
				public void run() {
					showViewById(2);
				}
			});
		} else {
			UserInfo userInfo = mUserModel.getUserInfo();
			if (null != userInfo && null != userInfo.getuId()) {
				// A last device fix is required even when a chosen address exists; without one the
				// location-failure view is shown and no request is sent.
				if (mBaiduLocationService.getLastLocation() == null){
					showViewById(7);
					return;
				}
				try {
					// A chosen address takes priority over the device fix, and its coordinates are
					// converted with Double.valueOf.
					if(LocationLoopService.getInstance(mContext)
							.getChosenAddr()!=null){
						lat = Double.valueOf(LocationLoopService.getInstance(mContext)
							.getChosenAddr().getLat());
						lng = Double.valueOf(LocationLoopService.getInstance(mContext)
							.getChosenAddr().getLng());
					}else if (mBaiduLocationService.getLastLocation()!=null){
					 lat = mBaiduLocationService.getLastLocation()
								.getLatitude();
					 lng = mBaiduLocationService.getLastLocation()
								.getLongitude();
					}

					myShopListReq.setuId(userInfo.getuId());
					myShopListReq.setPwd(userInfo.getPwd());
					// Coordinates are sent in their decimal string form, so 31.2 becomes "31.2".
					myShopListReq.setLat(lat+"");
					myShopListReq.setLng(lng+"");
					myShopListReq.setPage(pageNext);
					result = mUserModel.v2_3myShopList(myShopListReq);
					// Code 1 goes to refreshUI, and -3 shows the login prompt and closes the
					// screen. A "暂无收藏" message maps to the empty view, and anything else,
					// including a null result, maps to the load-failure view.
					if (null != result && result.code == 1) {
						runOnUI(new Runnable() {

							@Override
							public void run() {
								refreshUI(result);
							}
						});

					} else if (result != null && result.code == -3){
						runOnUI(new Runnable() {
							@Override
							public void run() {
								dialog.LoginToast(mContext,result.msg);
								finish();
							}
						});
					} else if(result != null && "暂无收藏".equals(result.msg)){
						showViewById(5);
					}else{
						showViewById(3);
					}
				} catch (RetrofitError e) {
					// Network and HTTP failures both show the timeout view, whose retry also
					// restarts location; conversion and unexpected failures show the load-failure
					// view.
					switch (e.getKind()) {
					case NETWORK:
						showViewById(6);
						break;
					case CONVERSION:
						showViewById(3);
						break;
					case HTTP:
						showViewById(6);
						break;
					case UNEXPECTED:
						showViewById(3);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	@Click({ R.id.lookshop,R.id.myback,R.id.deleteshop})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lookshop:
			finish();
			break;
		case R.id.myback:
			Info<Class> info = new Info<Class>();
			info.setData(MyInfoActivity_.class);
			openActivity(HomeActivity_.class, info);
			finish();
			break;
		case R.id.deleteshop:
			// Entering edit mode posts EventDeleteShop on the default EventBus and resets the
			// shared buffer in MyShopListAdapter, so it holds only ids chosen in this session. The
			// snapshot is taken before any removal happens.
			if(deleteshoptext.getText().toString().equals("编辑")){
				EventBus.getDefault().post(new EventDeleteShop());
				shopItemsBackUp.clear();
				MyShopListAdapter.sb=new StringBuffer();
				shopItemsBackUp.addAll(shopItems);
				deleteshoptext.setText("完成");
			}else if(deleteshoptext.getText().toString().equals("完成")){
				if(shopItems.size()==0){
					showViewById(5);
				}else{
					deleteshoptext.setText("编辑");
				}
				shopAdapter = new MyShopListAdapter(shopItems,
						mContext);
				shopList.setAdapter(shopAdapter);
				setupIdleListener(shopList);
				shopCollect();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before MyShopList so that refreshUI has an adapter to notify.
	 */
	private void initListView() {
		head_title.setText("我的收藏");
		deleteshoptext.setText("编辑");
		shopAdapter = new MyShopListAdapter(shopItems,
				mContext);
		shopList.setAdapter(shopAdapter);
		setupIdleListener(shopList);
	}

	@ItemClick(R.id.shop_list)
	public void shopListItemClick(int position) {
		// Taps open the shop details only in browse mode; in edit mode this method does nothing.
		if(deleteshoptext.getText().toString().equals("编辑")){
			ShopItem shopItem = shopItems.get(position);
			Info<ShopItem> info = new Info<ShopItem>(shopItem);
			info.setOrigin(CollectionActivity_.class);
			openActivity(ShopInfoActivity.class, info);
		}
	}

	/**
	 * Sends the ids collected in MyShopListAdapter.sb as one request with iscollect set to 2, and
	 * sends nothing if no id was collected. The buffer is pipe-separated, so "12|34" becomes
	 * {"12","34"}.
	 */
	private void shopCollect() {
		if (!NetWorkCenter.isNetworkConnected(mActivity)) {
			showToast("请检查你的网络!");
		} else {
			executeTask(new Runnable() {
				@Override
				public void run() {
					// The finally block dismisses the progress dialog whether the request
					// succeeded, failed or was skipped.
					showProgressDialog();
					try {
						ShopCollectReq shopCollectReq = new ShopCollectReq();
						UserInfo userInfo = mUserModel.getUserInfo();
						shopCollectReq.setuId(userInfo.getuId());
						shopCollectReq.setPwd(userInfo.getPwd());
						if(MyShopListAdapter.sb.toString().length()>0){
							shopCollectReq.setsIdList(MyShopListAdapter.sb.toString().split("\\|"));
							shopCollectReq.setIscollect(2);
	
							CodeResult result = mShopsModel
									.shopCollect(shopCollectReq);
							shopCollectResult(result);
						}
					} catch (RetrofitError e) {
						// A Retrofit error during removal shows the load-failure view, and the
						// local list keeps its edited state.
						showViewById(3);
					} finally {
						dismissProgressDialog();
					}
				}
			});
		}
	}

	/**
	 * Runs on the UI thread. On code 1 the edited list stays as it is, and on -3 the login prompt
	 * is shown and the screen closes. Any other non-null code restores shopItemsBackUp and binds a
	 * new adapter, while a null result changes nothing.
	 */
	private void shopCollectResult(final CodeResult result) {
		runOnUI(new Runnable() {

			@Override
			public void run() {
				if (result != null && result.code == 1) {
					showToast(result.msg);
				} else if (result != null && result.code == -3){
					dialog.LoginToast(mContext,result.msg);
					finish();
				} else if(result != null){
					showToast(result.msg);
					shopItems.clear();
					shopItems.addAll(shopItemsBackUp);
					shopAdapter = new MyShopListAdapter(shopItems,
							mContext);
					shopList.setAdapter(shopAdapter);
					setupIdleListener(shopList);
				}
			}
		});
	}

	@Override
	public boolean backOperate() {
		if(deleteshoptext.getText().toString().equals("编辑")){
			finish();
			return false;
		}else if(deleteshoptext.getText().toString().equals("完成")){
			deleteshoptext.setText("编辑");
			shopItems.clear();
			shopItems.addAll(shopItemsBackUp);
			shopAdapter = new MyShopListAdapter(shopItems,
					mContext);
			shopList.setAdapter(shopAdapter);
			setupIdleListener(shopList);
			showToast("编辑被放弃了");
		}
		return true;
		}
	@Override
	public void adjust(ListView myListView) {
		ListAdapter mListAdapter = myListView.getAdapter();
		if (mListAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < mListAdapter.getCount(); i++) {
			int h = (int) mContext.getResources().getDimension(R.dimen.dp385);
			totalHeight += h;
		}
		totalHeight += myListView.getDividerHeight()
				* (mListAdapter.getCount() - 1);

		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		params.height = totalHeight;
		myListView.setLayoutParams(params);
	}
	
	@UiThread
	public void showViewById(int type) {
		// Every call first hides the list, the loading layout, the empty view and the edit button,
		// so only the parts chosen by type become visible; an unknown type leaves them all hidden.
		hideLoading();
		isscroll.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		noshop.setVisibility(View.GONE);
		deleteshop.setVisibility(View.GONE);
		switch (type) {
		case 1:// 加载完成
			stopRotateAnim();
			deleteshop.setVisibility(View.VISIBLE);
			isscroll.setVisibility(View.VISIBLE);
			mErrorHintView.close();
			break;
		case 2:// 网络不可用
			stopRotateAnim();
			// Each error view gets a retry that restarts the spinner and calls MyShopList again.
			mErrorHintView.netError(new ErrorHintView.OperateListener() {

				@Override
				public void operate() {
					startRotateAnim();
					MyShopList();
				}
			});
			break;
		case 3:// 加载失败
			stopRotateAnim();
			mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					startRotateAnim();
					MyShopList();
				}
			});
			break;
		case 4:// 加载中
			mErrorHintView.close();
			loading.setVisibility(View.VISIBLE);
			showLoading(loading_iv);
			break;
		case 5:// 列表没有数据
			deleteshop.setVisibility(View.GONE);
			noshop.setVisibility(View.VISIBLE);
			break;
		case 6:// 超时
			stopRotateAnim();
			mErrorHintView.timeOut(new ErrorHintView.OperateListener(){
				@Override
				public void operate() {
					// Timeout retry restarts location and reloads the list.
					isLocationReady = false;
					mBaiduLocationService.startLocation();
					startRotateAnim();
					MyShopList();
				}
			});
			break;
		case 7:// 定位失败
			stopRotateAnim();
			mErrorHintView.locationFail(new ErrorHintView.OperateListener(){
				@Override
				public void operate() {
					startRotateAnim();
					MyShopList();
				}
			});
			break;
		default:
			break;
		}
	}
	@UiThread
	void startRotateAnim() {
		loading.setVisibility(View.VISIBLE);
		if (null == rotateAnimation) {
			rotateAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(1000);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			loading_iv.setAnimation(rotateAnimation);
		}
		rotateAnimation.start();
	}

	@UiThread
	void stopRotateAnim() {
		// Does nothing if the animation has not been created yet.
		if (null != rotateAnimation) {
			rotateAnimation.cancel();
		}
	}
}
