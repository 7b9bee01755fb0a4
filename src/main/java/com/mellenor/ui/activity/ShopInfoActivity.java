/*
 * Shows one shop's page as a three-page ViewPager (goods menu, shop details, comments) under a tab
 * header with a category popup, a search box and a collect button. onResume reads the shop id and
 * origin from the launch Info in getData, then loadItemInfo resolves coordinates from the chosen
 * address or a Baidu location fix and fetches the shop detail on a background task. On success it
 * chains loadGoodsList, whose result is handed to the menu layout on the UI thread. Fields such as
 * sId, shopDetail, shopItem, goodsTypeList and popFlag carry state between these background tasks,
 * the click handlers and the back handling. Leaving the shop goes through backClearShopCar, which
 * posts cart-clearing events, resets the header and pages, and then finishes or opens the home
 * screen.
 */
package com.mellenor.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mironor.ideliver.R;
import com.mellenor.Constant;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Goods;
import com.mellenor.bean.GoodsType;
import com.mellenor.bean.Info;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.rpc.GoodsListReq;
import com.mellenor.bean.rpc.ShopCollectReq;
import com.mellenor.bean.rpc.ShopDetailReq;
import com.mellenor.service.LocationLoopService;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.adapter.SuperViewPagerAdapter;
import com.mellenor.ui.api.IKeyEventStrategy;
import com.mellenor.ui.component.DishesTypePop;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.SuperUI;
import com.mellenor.ui.fragment.IndexFragment_;
import com.mellenor.ui.fragment.ShopInfoCommentLayout;
import com.mellenor.ui.fragment.ShopInfoDetailLayout;
import com.mellenor.ui.fragment.ShopInfoMenuLayout;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mellenor.utils.CharCheckUtil;
import com.mellenor.utils.eventbus.EventClearShoppingCar;
import com.mellenor.utils.eventbus.EventGoodsDetails;
import com.mellenor.utils.eventbus.EventRestConfirm;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Implements IKeyEventStrategy; the overridden eventOperate and backOperate return true when they
 * consume a key.
 */
public class ShopInfoActivity extends BaseActivity implements IKeyEventStrategy{
	public static final String TAG = "ShopInfoActivity";

	private ViewPager mViewPager;

	/**
	 * shopinfodetail and goodssearchview occupy the same header slot: exactly one of them is
	 * shown, depending on whether search mode is on.
	 */
	private LinearLayout headView,shopinfodetail,goodskeysearchbtn;

	/**
	 * collection is shown on the info and comment tabs, and goodssearchrelayout on the goods tab.
	 */
	private RelativeLayout collection,goodssearchview,goodssearchrelayout;

	/**
	 * dishesIv, infoIv and commentsIv mark the current tab; dishesImage being VISIBLE is the test
	 * back() and backOperate use for "goods tab is current".
	 */
	private ImageView dishesIv, infoIv, commentsIv, dishesImage, collection_iv,goodssearch;

	private TextView headTitle, dishesType, infoTv, commentsTv;
	private View dishes, info, comments,bgShade;

	/**
	 * Pager pages, held in the order added in initView: index 0 menu, 1 detail, 2 comments.
	 */
	ShopInfoMenuLayout menuListView;
	ShopInfoDetailLayout shopDetailView;
	ShopInfoCommentLayout commentView;

	/**
	 * Supplies the chosen delivery address; when it has none, loadItemInfo falls back to the last
	 * Baidu location.
	 */
	private LocationLoopService loopService;
	/**
	 * Class name of the launching screen; it decides whether setUpShopItem runs and whether
	 * backClearShopCar finishes or opens the home screen.
	 */
	private String oriClassName;

	/**
	 * Either comes from the launch Info or is built by setUpShopItem; it stays null when an id
	 * string or map was passed and the origin takes none of those branches.
	 */
	private ShopItem shopItem;

	private EditText goodskeydetail;
	private LinearLayout clearkey;
	/**
	 * 1 asks the server to collect and 2 to uncollect; it is written on the worker thread and read
	 * in the UI callback.
	 */
	private int isCollection = 0;

	private DishesTypePop dishesPop;

	/**
	 * When false, the next tap on the goods tab opens the category popup; when true, the tap
	 * switches back to page 0 and hides the popup. It is shared with DishesTypePop through
	 * FragmentControllerListener.
	 */
	boolean popFlag = false;
	/**
	 * infoFlag and commentFlag make the detail and comment pages load only once per shop; reset()
	 * sets both back to true.
	 */
	boolean infoFlag = true;
	boolean commentFlag = true;

	/**
	 * Written by the loadItemInfo task and sent to the server as strings.
	 */
	private double lat;
	private double lng;
	/**
	 * Shop id taken from the launch Info; every request in this class uses it.
	 */
	private String sId;

	private List<GoodsType> goodsTypeList;
	private ShopDetail shopDetail;
	/**
	 * Last category picked in the popup; loadGoodsList uses it only when called with isType true.
	 */
	public GoodsType goodsType;

	private ErrorHintView hintView;
	/**
	 * Status codes for showViewById, whose switch matches the literals 1 to 6, so these values and
	 * those cases must stay in step.
	 */
	private int VIEW_SHOPLIST = 1, VIEW_WIFIFAILUER = 2,
			VIEW_LOADFAILURE = 3, VIEW_LOADING = 4, VIEW_OUTTIME = 5,
			VIEW_UNDATE = 6;

	/**
	 * Set through mFragmentControl; while true, back() does nothing. onResume calls openBtn, which
	 * clears it.
	 */
	private boolean isClose = false;

	private SuperViewPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initEvent wires views that initView looks up, so the order matters; data is loaded in
		// onResume, not here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_shopinfo);
		initView();
		initEvent();
	}

	private void initView() {
		loopService = LocationLoopService.getInstance(mContext);
		headTitle = (TextView) findViewById(R.id.head_title);
		mViewPager = (ViewPager) findViewById(R.id.shopinfo_vp);
		headView = (LinearLayout) findViewById(R.id.shopinfo_dish_head);
		bgShade = findViewById(R.id.shade);
		hintView=(ErrorHintView)findViewById(R.id.hintView);
		collection = (RelativeLayout) findViewById(R.id.collection);
		collection_iv = (ImageView) findViewById(R.id.collection_iv);
		goodssearchrelayout=(RelativeLayout) findViewById(R.id.goodssearchrelayout);
		goodssearch=(ImageView) findViewById(R.id.goodssearch);
		dishes = headView.findViewById(R.id.shopinfo_dishes);
		info = headView.findViewById(R.id.shopinfo_infos);
		comments = headView.findViewById(R.id.shopinfo_comment);
		dishesImage = (ImageView) headView
				.findViewById(R.id.shopinfo_dishes_image);
		dishesType = (TextView) headView.findViewById(R.id.dishes_type);
		dishesIv = (ImageView) headView.findViewById(R.id.shopinfo_dishes_iv);
		infoIv = (ImageView) headView.findViewById(R.id.shopinfo_info_iv);
		commentsIv = (ImageView) headView
				.findViewById(R.id.shopinfo_comment_iv);
		infoTv = (TextView) headView.findViewById(R.id.shopinfo_info_tv);
		commentsTv = (TextView) headView
				.findViewById(R.id.shopinfo_comment_tv);
		shopinfodetail=(LinearLayout) headView.findViewById(R.id.shopinfodetail);
		goodskeysearchbtn=(LinearLayout) headView.findViewById(R.id.goodskeysearchbtn);
		goodssearchview=(RelativeLayout) headView.findViewById(R.id.goodssearchview);
		goodskeydetail=(EditText) headView.findViewById(R.id.goodskeydetail);
		clearkey=(LinearLayout) headView.findViewById(R.id.clearkey);
		// Starts in the goods-tab layout: the search button is shown and the collect button
		// hidden.
		goodssearchrelayout.setVisibility(View.VISIBLE);
		collection.setVisibility(View.GONE);

		ArrayList<View> views = new ArrayList<View>();

		menuListView = new ShopInfoMenuLayout(getContext());
		// Gives the menu layout the control object it can use to switch back handling off and on
		// through isClose.
		menuListView.setFragmentControl(mFragmentControl);
		shopDetailView = new ShopInfoDetailLayout(getContext());
		commentView = new ShopInfoCommentLayout(getContext());

		views.add(menuListView);
		views.add(shopDetailView);
		views.add(commentView);

		// The order of views in the adapter fixes the indexes later passed to setCurrentItem.
		pagerAdapter = new SuperViewPagerAdapter(views);
		mViewPager.setAdapter(pagerAdapter);
	}

	private void initEvent() {
		findViewById(R.id.back).setOnClickListener(this);
		headTitle.setOnClickListener(this);
		goodssearchrelayout.setOnClickListener(this);
		collection.setOnClickListener(this);
		goodskeydetail.addTextChangedListener(new keyEditChangedListener());
		dishes.setOnClickListener(this);
		info.setOnClickListener(this);
		comments.setOnClickListener(this);
		goodskeysearchbtn.setOnClickListener(this);
		clearkey.setOnClickListener(this);
		// The popup is anchored on the goods tab and gets bgShade and dishesIv; its callback reads
		// and writes popFlag so the popup and the tab share one toggle state.
		dishesPop = DishesTypePop.getInstance(getContext(), dishes, bgShade,
				dishesIv, new FragmentControllerListener() {
					@Override
					public void setPopFlag(boolean flag) {
						popFlag = flag;
					}

					@Override
					public boolean getPopFlag() {
						return popFlag;
					}
				});
		dishesPop.setmListItemClick(new DishesTypePop.ListItemClick() {

			@Override
			public void ItemClick(GoodsType goodsType) {
				// Picking a category clears the menu and lets the menu layout reload it filtered
				// by the type id, with a loading overlay shown in the meantime.
				menuListView.clear();
				ShopInfoActivity.this.goodsType = goodsType;
				menuListView.setSType(goodsType.gettId());
				menuListView.showViewById(VIEW_LOADING);
				menuListView.refreshData(true);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume and unregistered in onPause, so onEvent is delivered only
		// while the screen is in the foreground.
		EventBus.getDefault().register(this);
		// Must run before loadItemInfo, which reads sId and oriClassName.
		getData();
		// dishesIv is visible only while the goods tab is current, so the header buttons follow
		// the tab that was open.
		if (dishesIv.getVisibility() == View.VISIBLE) {
			goodssearchrelayout.setVisibility(View.VISIBLE);
			collection.setVisibility(View.GONE);
		} else {
			goodssearchrelayout.setVisibility(View.GONE);
			collection.setVisibility(View.VISIBLE);
		}
		mFragmentControl.openBtn();
		hideSoftInput(mActivity, goodskeydetail);
		// With an empty cart, search mode is left and the keyword is cleared.
		if(mShoppingCarModel.getChosenGoodsList().size()==0){
			goodskeydetail.setText("");
			shopinfodetail.setVisibility(View.VISIBLE);
			goodssearchview.setVisibility(View.GONE);
		}
		if(goodssearchview.getVisibility()==View.VISIBLE){
			goodssearch.setImageResource(R.raw.goodssearch2);
		}else{
			goodssearch.setImageResource(R.raw.goodssearch1);
		}
		// On the first resume goodsTypeList is still null, so only the title is set, and only when
		// shopItem carries a name.
		initHead();
		loadItemInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume: the popup, keyboard and search mode are all reset so the next resume
		// starts from the plain header.
		EventBus.getDefault().unregister(this);
		dishesPop.hidePopup();
		hideSoftInput(mActivity, goodskeydetail);
		goodskeydetail.setText("");
		shopinfodetail.setVisibility(View.VISIBLE);
		goodssearchview.setVisibility(View.GONE);
		goodssearch.setImageResource(R.raw.goodssearch1);
	}

	@Override
	protected void onDestroy() {
		// The menu layout and its shopping-car child are taken off EventBus before the activity is
		// destroyed.
		EventBus.getDefault().unregister(menuListView.layout_menulist_shoppingcar);
		EventBus.getDefault().unregister(menuListView);
		super.onDestroy();
	}

	private void loadItemInfo() {
		// The work runs through executeTask, and every view change inside it goes through runOnUI
		// or showViewById.
		executeTask(new Runnable() {
			@Override
			public void run() {
				showViewById(VIEW_LOADING);
				try {
					if (loopService.getChosenAddr() != null) {
						lat = Double
								.parseDouble(loopService.getChosenAddr()
										.getLat());
						lng = Double
								.parseDouble(loopService.getChosenAddr()
										.getLng());
					} else {
						BDLocation bdLocation = mBaiduLocationService
								.getLastLocation();
						// With no known location, this starts Baidu location and returns; the
						// listener removes itself and calls loadItemInfo again once a fix arrives.
						if (bdLocation == null) {
							mBaiduLocationService.startLocation();
							mBaiduLocationService
							.registerLocationListenner(new BDLocationListener() {
								
								@Override
								public void onReceiveLocation(
										BDLocation bdLocation) {
									mBaiduLocationService.unRegisterLocationListener(this);
									loadItemInfo();
								}
							});
							return;
						}
						lat = bdLocation.getLatitude();
						lng = bdLocation.getLongitude();
					}


					ShopDetailReq shopDetailReq = new ShopDetailReq();
					String uid = mUserModel.getUserInfo().getuId();
					shopDetailReq.setuId(uid);
					shopDetailReq.setsId(sId);
					// Coordinates are sent as Java double strings, for example 31.2 becomes
					// "31.2".
					shopDetailReq.setLng(lng + "");
					shopDetailReq.setLat(lat + "");
					Result<ShopDetail> result = mShopsModel
							.v2_5queryShopInfo(shopDetailReq);
					// Only code 1 counts as success; a null result or any other code shows the
					// load-failure overlay with a retry.
					if (result != null && result.getCode() == 1) {
						shopDetail = result.getData();

						// shopItem is rebuilt from the detail only for these three origins; for
						// any other origin it stays as getData left it.
						if (!TextUtils.isEmpty(oriClassName)
								&& oriClassName
								.equals(OrderDetailActivity.class.getName())) {
							setUpShopItem(shopDetail);
						}else if(!TextUtils.isEmpty(oriClassName)
								&& oriClassName
								.equals(ActivitiesActivity_.class.getName())){
							// The ActivitiesActivity_ and IndexFragment_ branches also set the
							// title from the detail; the OrderDetailActivity branch does not.
							runOnUI(new Runnable() {
								
								@Override
								public void run() {
									headTitle.setText(shopDetail.getsName());
								}
							});
							
							setUpShopItem(shopDetail);
						}else if(!TextUtils.isEmpty(oriClassName)
								&& oriClassName
								.equals(IndexFragment_.class.getName())){
							runOnUI(new Runnable() {
								
								@Override
								public void run() {
									headTitle.setText(shopDetail.getsName());
								}
							});
							setUpShopItem(shopDetail);
						}
						goodsTypeList = shopDetail.getGoodsTypeList();
						// The detail is also stored in mShoppingCarModel, and the goods list is
						// loaded only after this step.
						mShoppingCarModel.setShopDetail(shopDetail);
						// Reuses the current keyword so a reload keeps the search filter; isType
						// false means no category filter.
						loadGoodsList(goodskeydetail.getText().toString(),false);
						runOnUI(new Runnable() {
							@Override
							public void run() {
								shopDetailView.fillData(shopDetail);
								if (shopDetail.getIsCollection() == 1) {
									collection_iv
											.setImageResource(R.raw.collection);
								} else {
									collection_iv
											.setImageResource(R.raw.uncollection);
								}
							}
						});
					} else {
						showViewById(VIEW_LOADFAILURE);
					}
				} catch (RetrofitError e) {
					// NETWORK shows the no-network overlay, HTTP the timeout overlay, and
					// CONVERSION or UNEXPECTED the load-failure overlay; each one offers a retry
					// that calls loadItemInfo again.
					switch (e.getKind()) {
					case NETWORK:
						showViewById(VIEW_WIFIFAILUER);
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
		});
	}

	/**
	 * Posted to the UI thread; it creates shopItem if needed and keeps the launch sId in
	 * preference to the id in the detail.
	 */
	private void setUpShopItem(final ShopDetail detail) {
		runOnUI(new Runnable() {

			@Override
			public void run() {
				if (shopItem == null) {
					shopItem = new ShopItem();
				}
				if (!TextUtils.isEmpty(sId)) {
					shopItem.setsId(sId);
				} else {
					shopItem.setsId(detail.getsId());
				}
				shopItem.setsName(detail.getsName());
				shopItem.setState(detail.getState());
				shopItem.setSpending(detail.getToSendPrice());
				shopItem.setAvgSend(detail.getAvgSend());
			}
		});

	}

	/**
	 * Always requests page 1; key may be empty. sType is the selected type id as a string (for
	 * example tId 5 gives "5") only when isType is true and a category is set, otherwise "".
	 */
	private void loadGoodsList(final String key,final boolean isType) {
		executeTask(new Runnable() {
			@Override
			public void run() {
				showViewById(VIEW_LOADING);
				try {
					final GoodsListReq goodsListReq = new GoodsListReq();
					goodsListReq.setsId(sId);
					goodsListReq.setPage(1);
					goodsListReq.setKey(key);
					if(goodsType != null && isType){
						goodsListReq.setsType(goodsType.gettId()+"");
					}else{
						goodsListReq.setsType("");
					}
					final Result<List<Goods>> goodsList = mShopsModel.v2_2queryGoodsList(goodsListReq);
					// A success with null data shows the no-data overlay, whose retry reloads the
					// whole shop through loadItemInfo, not just the goods list.
					if (goodsList != null && goodsList.getCode() == 1) {
						if (goodsList.getData() != null) {
							runOnUI(new Runnable() {
								@Override
								public void run() {
									showViewById(VIEW_SHOPLIST);
									menuListView.initView(shopItem,shopDetail, goodsList);
								}
							});
						} else {
							showViewById(VIEW_UNDATE);
						}
					} else {
						showViewById(VIEW_LOADFAILURE);
					}
				} catch (RetrofitError e) {
					// Here a NETWORK failure shows the timeout overlay, unlike in loadItemInfo.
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
		});
	}

	/**
	 * Sets the title from shopItem and rebuilds the category popup from goodsTypeList, resetting
	 * the tab label to the all-goods text.
	 */
	private void initHead() {
		if (shopItem != null && !TextUtils.isEmpty(shopItem.getsName())) {
			headTitle.setText(shopItem.getsName());
		}
		if (goodsTypeList!= null) {
			dishesType.setText("全部商品");
			dishesPop.clear();
			dishesPop.init(goodsTypeList);
		} 
	}

	/**
	 * Does nothing while isClose is set. On the goods tab, each call closes one layer: the cart,
	 * then the prop panel, then asks before clearing a non-empty cart, then leaves search mode,
	 * and only then leaves the shop. On the other tabs it returns to the goods tab through
	 * shopInfoView.
	 */
	private void back() {
		hideSoftInput(mActivity, goodskeydetail);
		if(!isClose){
			if (dishesImage.getVisibility() == View.VISIBLE) {
				if (menuListView.isShoppingCarShow()) {
					menuListView.hideShoppingCar();
				} else if (menuListView.isPropPanelShow()) {
					menuListView.hidePropPanel();
				} else {
					if (mShoppingCarModel.getChosenGoodsList().size() > 0) {
						SuperUI.openBottomDialog(mContext, "确认要清空购物篮吗？", "",
								new View.OnClickListener() {
							@Override
							public void onClick(
									View arg0) {
								SuperUI.dismiss();
							}
						}, "",
						new View.OnClickListener() {

							@Override
							public void onClick(
									View arg0) {
								// Confirm button: shows loading, leaves the shop through
								// backClearShopCar, and clears the menu.
								showViewById(VIEW_LOADING);
								backClearShopCar();
								menuListView.clear();
								SuperUI.dismiss();
							}
						});
					} else{
						// Leaving search clears the keyword and reloads the full list while
						// staying on the shop page.
						if(goodssearchview.getVisibility()==View.VISIBLE){
							hideSoftInput(mActivity, goodskeydetail);
							goodskeydetail.setText("");
							loadGoodsList(goodskeydetail.getText().toString(),false);
							shopinfodetail.setVisibility(View.VISIBLE);
							goodssearchview.setVisibility(View.GONE);
							goodssearch.setImageResource(R.raw.goodssearch1);
							TextView dishesType=(TextView) dishes.findViewById(R.id.dishes_type);
							dishesType.setText("全部商品");
						}else{
							showViewById(VIEW_LOADING);
							menuListView.clear();
							backClearShopCar();
						}
					}
				}
			} else {
				shopInfoView();
			}
		}
	}

	/**
	 * If the prop panel is open, it only closes it. Otherwise it clears the menu, posts
	 * EventClearShoppingCar and EventRestConfirm to subscribers, resets this screen to page 0, and
	 * leaves.
	 */
	public void backClearShopCar() {
		if (menuListView.isPropPanelShow()) {
			menuListView.hidePropPanel();
		} else {
			menuListView.clear();
			EventBus.getDefault().post(new EventClearShoppingCar());
			EventBus.getDefault().post(new EventRestConfirm());
			reset();
			mViewPager.setCurrentItem(0);
			// For these three origins finishing returns to them; any other origin opens
			// HomeActivity_ with ShopsFragment_ as the Info data before finishing.
			if (oriClassName.equals(ShopsSearchActivity_.class.getName())||oriClassName.equals(CollectionActivity_.class.getName())||
					oriClassName.equals(OrderDetailActivity.class.getName())) {
				finish();
			} else {
				Info<Class> info = new Info<Class>();
				info.setData(ShopsFragment_.class);
				openActivity(HomeActivity_.class, info);
				finish();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The goods tab hides the overlay and hands off to shopInfoView, which either switches
		// pages or toggles the popup.
		case R.id.shopinfo_dishes:
			hintView.setVisibility(View.GONE);
			goodssearchrelayout.setVisibility(View.VISIBLE);
			collection.setVisibility(View.GONE);
			shopInfoView();
			break;
		case R.id.shopinfo_infos:
			hintView.setVisibility(View.GONE);
			dishesType.setTextColor(getResources().getColor(
					R.color.light_grey));
			infoTv.setTextColor(getResources().getColor(R.color.black));
			commentsTv.setTextColor(getResources().getColor(
					R.color.light_grey));
			goodssearchrelayout.setVisibility(View.GONE);
			collection.setVisibility(View.VISIBLE);
			// The info tab switches only after the detail has loaded; the first switch for each
			// shop fills the page.
			if (shopDetail != null) {
				if (infoFlag) {
					shopDetailView.fillData(shopDetail);
					infoFlag = false;
				}
				mViewPager.setCurrentItem(1);
				dishesImage.setVisibility(View.INVISIBLE);
				dishesIv.setVisibility(View.INVISIBLE);
				infoIv.setVisibility(View.VISIBLE);
				commentsIv.setVisibility(View.INVISIBLE);
				popFlag = true;
			}
			break;
		case R.id.shopinfo_comment:
			hintView.setVisibility(View.GONE);
			dishesType.setTextColor(getResources().getColor(
					R.color.light_grey));
			infoTv.setTextColor(getResources().getColor(R.color.light_grey));
			commentsTv.setTextColor(getResources().getColor(R.color.black));
			goodssearchrelayout.setVisibility(View.GONE);
			collection.setVisibility(View.VISIBLE);
			// The first visit to the comments tab for each shop initialises the page with shopItem
			// and loads all comments.
			if (commentFlag) {
				commentView.initView(shopItem);
				commentView.loadAllCommentsData(true);
				commentFlag = false;
			}
			mViewPager.setCurrentItem(2);

			dishesImage.setVisibility(View.INVISIBLE);
			dishesIv.setVisibility(View.INVISIBLE);
			infoIv.setVisibility(View.INVISIBLE);
			commentsIv.setVisibility(View.VISIBLE);
			popFlag = true;
			break;
		case R.id.clearkey:
			goodskeydetail.setText("");
			clearkey.setVisibility(View.GONE);
			break;
		case R.id.goodskeysearchbtn:
			// A blank keyword only shows a toast; otherwise the keyboard is hidden and the list is
			// reloaded with the keyword and no category.
			if(TextUtils.isEmpty(goodskeydetail.getText().toString()) || CharCheckUtil.isEmpty(goodskeydetail.getText().toString())){
				showToast("湿主，洒家还不知道您要搜什么?");
			}else{
				hideSoftInput(mActivity, goodskeydetail);
				loadGoodsList(goodskeydetail.getText().toString(),false);
			}
			break;
		// Tapping the title behaves like the back button.
		case R.id.head_title:
		case R.id.back:
			back();
			break;
		case R.id.collection:
			// Without a user id it opens login and sends no request.
			if (mUserModel.getUserInfo().getuId() == null
					|| mUserModel.getUserInfo().getuId().equals("")) {
				openActivity(LoginActivity_.class, null);
				return;
			}
			collectionShopReq();

			break;
		case R.id.goodssearchrelayout:
			// Entering search hides the prop panel and swaps the header; leaving clears the
			// keyword and reloads with isType true, so the chosen category filter is restored.
			if(goodssearchview.getVisibility()==View.GONE){
				menuListView.hidePropPanel();
				shopinfodetail.setVisibility(View.GONE);
				goodssearchview.setVisibility(View.VISIBLE);
				goodssearch.setImageResource(R.raw.goodssearch2);
			}else{
				hideSoftInput(mActivity, goodskeydetail);
				goodskeydetail.setText("");
				loadGoodsList(goodskeydetail.getText().toString(),true);
				shopinfodetail.setVisibility(View.VISIBLE);
				goodssearchview.setVisibility(View.GONE);
				goodssearch.setImageResource(R.raw.goodssearch1);
			}
			break;
		default:
			break;
		}
	}
	
	//切换到商品页，或展开商品分类弹窗
	public void shopInfoView(){
		collection.setVisibility(View.GONE);
		goodssearchrelayout.setVisibility(View.VISIBLE);
		dishesType.setTextColor(getResources().getColor(
				R.color.black));
		infoTv.setTextColor(getResources().getColor(
				R.color.light_grey));
		commentsTv.setTextColor(getResources().getColor(
				R.color.light_grey));
		menuListView.hideShoppingCar();
		menuListView.hidePropPanel();
		if (popFlag) {
			mViewPager.setCurrentItem(0);
			// Refreshes the menu list's adapter as page 0 is shown again.
			menuListView.listAdapter.notifyDataSetChanged();
			dishesImage.setVisibility(View.VISIBLE);
			dishesIv.setVisibility(View.VISIBLE);
			infoIv.setVisibility(View.INVISIBLE);
			commentsIv.setVisibility(View.INVISIBLE);
			dishesPop.hidePopup();
			popFlag = false;
		} else {
			if (goodsTypeList != null && goodsTypeList.size() > 0) {
				dishesPop.init(goodsTypeList);
				dishesPop.showPopup();
				dishesIv.setVisibility(View.GONE);
			} else {
				dishesIv.setVisibility(View.INVISIBLE);
			}
			popFlag = true;
		}
	}
	
	//店铺收藏
	public void collectionShopReq() {
		// Runs on a worker thread and flips the current state: a shop with isCollection 1 is sent
		// 2, and any other value sends 1. The result is applied on the UI thread.
		executeTask(new Runnable() {

			@Override
			public void run() {
				try {
					// Nothing is sent before the shop detail has loaded.
					if (shopDetail == null) {
						return;
					}
					if (shopDetail.getIsCollection()==1) {
						isCollection = 2;
					} else {
						isCollection = 1;
					}
					ShopCollectReq  shopCollectReq=new ShopCollectReq();
					shopCollectReq.setuId(mUserModel.getUserInfo().getuId());
					shopCollectReq.setPwd(mUserModel.getUserInfo().getPwd());
					// The request carries a one-element id list holding this shop.
					String [] sId={shopDetail.getsId()};
					shopCollectReq.setsIdList(sId);
					shopCollectReq.setIscollect(isCollection);
					final CodeResult result = mShopsModel.shopCollect(shopCollectReq);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Code 1 updates the local detail and icon to the requested state;
							// code -3 shows the server message and opens login; anything else
							// shows a generic error toast.
							if (result != null && result.getCode() == 1) {
								if (isCollection == 1) {
									shopDetail.setIsCollection(1);
									collection_iv
									.setImageResource(R.raw.collection);
									SuperUI.showCollectionUI(getContext());
								} else {
									shopDetail.setIsCollection(2);
									collection_iv
									.setImageResource(R.raw.uncollection);
									SuperUI.showUncollectionUI(getContext());
								}
							}else if(result != null && -3 == result.code){
								showToast(result.getMsg());
								openActivity(LoginActivity_.class, null);
							} else {
								showToast("很抱歉,服务器又任性了");
							}}
					});
				} catch (RetrofitError e) {
					switch (e.getKind()) {
					case NETWORK:
						showToastOnUI("很遗憾,网络不给力");
						break;
					case CONVERSION:
						showToastOnUI("很抱歉,服务器又任性了");
						break;
					case HTTP:
						showToastOnUI("很遗憾,网络不给力");
						break;
					case UNEXPECTED:
						showToastOnUI("很抱歉,服务器又任性了");
						break;
					}
				}

			}

		});
	}

	/**
	 * Returns the header to the goods-tab state, drops the categories and the chosen type, and
	 * clears all three pages, so another shop opened in this screen starts from nothing.
	 */
	private void reset() {
		dishesImage.setVisibility(View.VISIBLE);
		dishesIv.setVisibility(View.VISIBLE);
		infoIv.setVisibility(View.INVISIBLE);
		commentsIv.setVisibility(View.INVISIBLE);
		headTitle.setText("");
		popFlag = false;
		menuListView.clearData();
		if(goodsTypeList!=null){
			goodsTypeList.clear();
		}
		goodsType=null;
		dishesType.setText("全部商品");
		dishesPop.clear();
		dishesType.setTextColor(getResources().getColor(
				R.color.light_grey));
		infoTv.setTextColor(getResources().getColor(
				R.color.light_black));
		commentsTv.setTextColor(getResources().getColor(
				R.color.light_black));
		commentFlag = true;
		commentView.clearCommentsList();
		infoFlag = true;
		shopDetailView.clear();
		System.gc();
	}

	/**
	 * Delivered by EventBus while registered; opens the goods detail screen with the event URL and
	 * this class as the origin.
	 */
	public void onEvent(EventGoodsDetails event) {
		Info<String> info = new Info<String>(event.getUrl());
		info.setOrigin(ShopInfoActivity.class);
		openActivity(GoodsDetailsActivity_.class, info);
	}


	/**
	 * Launch data may be a ShopItem, a String id, or a Map with "sId" and "sName" keys; any other
	 * type leaves sId and the title unchanged.
	 */
	protected void getData() {
		if (hasInfo()) {
			Object obj = mInfo.getData();

			Class originClzz = mInfo.getOriginClzz();

			if (originClzz != null) {
				oriClassName = originClzz.getName();
			}

			if (obj instanceof ShopItem) {
				shopItem = (ShopItem) obj;
				sId = shopItem.getsId();
			}else if(obj instanceof String){
				sId=(String) obj;
			} else if(obj instanceof Map){
				Map<String,String> map=(Map<String, String>) obj;
				sId=map.get("sId");
				headTitle.setText(map.get("sName"));
				
			}
		}
	}

	@Override
	public boolean backOperate() {
		if (dishesImage.getVisibility() == View.VISIBLE) {
			if (menuListView.isShoppingCarShow()) {
				menuListView.hideShoppingCar();
			} else if (menuListView.isPropPanelShow()) {
				menuListView.hidePropPanel();
			} else {
				if (mShoppingCarModel.getChosenGoodsList().size() > 0) {
					SuperUI.openBottomDialog(mContext, "确认要清空购物篮吗？", "",
							new View.OnClickListener() {
						@Override
						public void onClick(
								View arg0) {
							SuperUI.dismiss();
						}
					}, "",
					new View.OnClickListener() {

						@Override
						public void onClick(
								View arg0) {
							showViewById(VIEW_LOADING);
							backClearShopCar();
							menuListView.clear();
							SuperUI.dismiss();
						}
					});
				} else{
					if(goodssearchview.getVisibility()==View.VISIBLE){
						hideSoftInput(mActivity, goodskeydetail);
						goodskeydetail.setText("");
						loadGoodsList(goodskeydetail.getText().toString(),false);
						shopinfodetail.setVisibility(View.VISIBLE);
						goodssearchview.setVisibility(View.GONE);
						goodssearch.setImageResource(R.raw.goodssearch1);
					}else{
						showViewById(VIEW_LOADING);
						menuListView.clear();
						backClearShopCar();
					}
				}
			}
		} else {
			shopInfoView();
		}
		return true;
	}

	public void showViewById(final int viewId) {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				// The hint view is made visible before the switch, so an id outside 1 to 6 leaves
				// it showing in whatever state it was.
				hintView.setVisibility(View.VISIBLE);
				switch (viewId) {
				case 1:
					// Code 1 closes the overlay so the loaded list is visible; 2, 3, 5 and 6 show
					// an error state whose retry reloads the shop.
					hintView.close();
					break;
				case 2:
					hintView.netError(new ErrorHintView.OperateListener() {

						@Override
						public void operate() {
							showViewById(VIEW_LOADING);
							loadItemInfo();
						}
					});
					break;
				case 3:
					hintView.loadFailure(new ErrorHintView.OperateListener() {
						@Override
						public void operate() {
							showViewById(VIEW_LOADING);
							loadItemInfo();
						}
					});
					break;
				case 4:
					hintView.loadingData();
					break;
				case 5:
					hintView.timeOut(new ErrorHintView.OperateListener() {

						@Override
						public void operate() {
							showViewById(VIEW_LOADING);
							loadItemInfo();
						}
					});
					break;
				case 6:
					hintView.noData(new ErrorHintView.OperateListener() {

						@Override
						public void operate() {
							showViewById(VIEW_LOADING);
							loadItemInfo();
						}
					});
					break;
				}
			}
		});
	}

	/**
	 * Copies the keyword into the global Constant.shoppingkey after each edit, or "" when it is
	 * empty, and shows the clear button only when there is text.
	 */
	class keyEditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(goodskeydetail.getText().toString().length()>0){
				Constant.shoppingkey=goodskeydetail.getText().toString();
				clearkey.setVisibility(View.VISIBLE);
			}else{
				Constant.shoppingkey="";
				clearkey.setVisibility(View.GONE);
			}
		}

	}
	
	@Override
	public boolean eventOperate(KeyEvent event) {
		boolean flag=false;
		// Only Enter is consumed; it runs the same blank check and search as the search button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			String searchKey=goodskeydetail.getText().toString();
			if(TextUtils.isEmpty(searchKey) || CharCheckUtil.isEmpty(searchKey)){
				showToast("湿主，洒家还不知道您要搜什么?");
			}else{
				hideSoftInput(mActivity, goodskeydetail);
				loadGoodsList(goodskeydetail.getText().toString(),false);
			}
			flag=true;
		}
		return flag;
	}

	/**
	 * Passed to the menu layout: closeBtn makes back() a no-op until openBtn runs, and onResume
	 * always calls openBtn.
	 */
	public interface FragmentControl {
		public void closeBtn();

		public void openBtn();
	}

	/**
	 * Lets DishesTypePop read and set this activity's popFlag.
	 */
	public interface FragmentControllerListener {
		void setPopFlag(boolean flag);

		boolean getPopFlag();
	}

	FragmentControl mFragmentControl = new FragmentControl() {

		@Override
		public void closeBtn() {
			isClose = true;
		}

		@Override
		public void openBtn() {
			isClose = false;
		}
	};
}
