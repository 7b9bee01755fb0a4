/*
 * Shows one shop across three ViewPager pages: the goods menu, the shop details and the comments.
 * obtainInfo reads the incoming FmInfoBean to set sId, and sometimes shopItem or the title.
 * loadItemInfo then fetches the shop detail on a background thread, stores it in shopDetail and
 * the shopping car controller, and chains into loadGoodsList, which hands page one of the goods to
 * the menu layout. Loading, failure and empty states go through showViewById, whose retry actions
 * rerun loadItemInfo. popFlag, isClose and the per-tab arrow visibility decide what the goods tab,
 * the back button and the back key do next, ending in a full reset and a close event posted on the
 * Otto bus.
 */
package com.mellenor.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.squareup.otto.Produce;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.rpc.GoodsListReq;
import com.mellenor.bean.GoodsType;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.ShopCollectReq;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.rpc.ShopDetailReq;
import com.mellenor.bean.ShopItem;
import com.mellenor.controller.ActivitiesController;
import com.mellenor.controller.OrderController;
import com.mellenor.controller.ShoppingCarController;
import com.mellenor.controller.ShopsController;
import com.mellenor.controller.UserController;
import com.mellenor.bean.Goods;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.ThreadPoolManager_;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.ui.adapter.SuperViewPagerAdapter;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.api.IKeyEventStrategy;
import com.mellenor.ui.component.DishesTypePop;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.SuperUI;
import com.mellenor.utils.CharCheckUtil;
import com.mellenor.Constant;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventClearShoppingCar;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventGoodsDetails;
import com.mellenor.utils.eventbus.EventOpenFM;
import com.mellenor.utils.eventbus.EventRestConfirm;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * The store information interface
 */
@EFragment
public class ShopInfoFragment extends SuperFragment implements View.OnClickListener, IBackEventStrategy, IKeyEventStrategy {

  @Bean
  ActivitiesController activitiesController;

  public static final String TAG = "ShopInfoFragment";

  /**
   * Implemented by mFragmentControl below and handed to the menu layout in initView; closeBtn sets
   * isClose so that back() ignores clicks, and openBtn clears it again.
   */
  public interface FragmentControl {
    void closeBtn();

    void openBtn();
  }

  /**
   * Lets DishesTypePop read and write this fragment's popFlag; findView passes an anonymous
   * implementation backed by that field.
   */
  public interface FragmentControllerListener {

    void setPopFlag(boolean flag);

    boolean getPopFlag();
  }

  /**
   * Root view inflated in onCreateView; findView looks up every non-annotated view from it, so it
   * must exist before initView runs.
   */
  private View mainView;

  @ViewById(R.id.shopinfo_dish_head)
  LinearLayout headView;

  @Bean
  ShopsController mShopsController;

  @Bean
  OrderController orderController;

  @Bean
  UserController mUserController;
  @Bean
  BaiduLocationService locationService;
  @Bean
  ShoppingCarController shoppingCarController;
  @ViewById(R.id.shade)
  View bgShade;

  /**
   * The three pages are built in initView and added in the order menu, detail, comments, so
   * setCurrentItem indexes 0, 1 and 2 refer to them in that order.
   */
  ShopInfoDetailLayout shopDetailView;

  ShopInfoMenuLayout menuListView;

  ShopInfoCommentLayout commentView;

  /**
   * Written by loadShopDetail and loadItemInfo on a background thread and read on the UI thread;
   * stays null until the first successful load, which is why the info tab and collectionShopReq
   * check it.
   */
  private ShopDetail shopDetail = null;

  /**
   * Category list taken from shopDetail; shopInfoView opens the category popup only when it is
   * non-empty, and reset empties it.
   */
  private List<GoodsType> goodsTypeList = null;

  /**
   * Value sent with the collect request: 1 to collect, 2 to uncollect, chosen as the opposite of
   * shopDetail's current flag.
   */
  private int isCollection = 0;

  private RelativeLayout collection;

  private ImageView collection_iv;

  /**
   * Store information
   */
  private ShopItem shopItem = null;
  /**
   * Product Information
   */
  private Result<List<Goods>> goodsList = null;

  /**
   * Category popup anchored to the goods tab, dimming bgShade and using dishesIv as its arrow.
   */
  private DishesTypePop dishesPop = null;

  @ViewById(R.id.shopinfo_vp)
  ViewPager mViewPager;

  private SuperViewPagerAdapter pagerAdapter;

  private ErrorHintView hintView;

  private View dishes;
  private View info;
  private View comments;

  private ImageView dishesImage;
  private TextView dishesType;
  private ImageView dishesIv;
  private ImageView infoIv;
  private ImageView commentsIv;
  private TextView infoTv;
  private TextView commentsTv;

  //半屏搜索窗口
  private LinearLayout shopinfodetail;
  private LinearLayout goodskeysearchbtn;
  private RelativeLayout goodssearchview;
  private RelativeLayout goodssearchrelayout;
  private ImageView goodssearch;
  private LinearLayout clearkey;
  private EditText goodskeydetail;


  /**
   * True while the category popup is open or while the info or comment page is showing; in that
   * state the next goods-tab tap returns to page 0 and closes the popup instead of opening it.
   */
  boolean popFlag = false;

  /**
   * While true, the first tap on the info tab fills the detail page; reset sets it back to true.
   */
  boolean infoFlag = true;

  /**
   * While true, the first tap on the comment tab loads the comments; reset sets it back to true so
   * the next shop reloads them.
   */
  boolean commentFlag = true;
  /**
   * Category picked in the popup; loadGoodsList sends its id only when called with isType true.
   */
  public GoodsType goodsType;

  /**
   * These codes match the cases in showViewById: 1 hides the overlay, 2 network error, 3 load
   * failure, 4 loading, 5 timeout, 6 no data.
   */
  private int VIEW_SHOPLIST = 1;
  private int VIEW_WIFIFAILUER = 2;
  private int VIEW_LOADFAILURE = 3;
  private int VIEW_LOADING = 4;
  private int VIEW_OUTTIME = 5;
  private int VIEW_UNDATE = 6;

  /**
   * Shop id set by obtainInfo and sent with every shop, goods and detail request.
   */
  private String sId;
  /**
   * Coordinates filled just before each shop detail request and sent as strings.
   */
  private double lat;
  private double lng;

  private FragmentControllerListener mListener;
  @ViewById(R.id.search)
  RelativeLayout search;

  private EventOpenFM openEvent;
  private GoodsListReq goodsListReq;
  /**
   * Origin fragment class name, recorded by obtainInfo only for the order detail, activities and
   * index origins; loadItemInfo uses it to rebuild shopItem and, for the last two, to set the
   * title.
   */
  private String affertName;
  /**
   * Target class read by the openFM and closeShopInfoFm producers; callers set it, post the event
   * and set it back to null, so it holds a value only while an event is being built.
   */
  private Class clazz;
  /**
   * Payload paired with clazz in the open and close events.
   */
  private FmInfoBean fmInfoBean;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.fm_shopinfo, container, false);
    return mainView;
  }

  @ViewById(R.id.head_title)
  TextView headTitle;

  @AfterViews
  public void initView() {
    findView();
    mNetWorkCenter.setRetryNetwork(this);
    ArrayList<View> views = new ArrayList<View>();
    menuListView = new ShopInfoMenuLayout(getActivity());
    // Gives the menu layout a way to block back() through isClose.
    menuListView.setFragmentControl(mFragmentControl);
    shopDetailView = new ShopInfoDetailLayout(getActivity());
    commentView = new ShopInfoCommentLayout(getActivity());
    views.add(menuListView);
    views.add(shopDetailView);
    views.add(commentView);
    // The adapter gets the page list in the order it was built, so index 0 is the menu.
    pagerAdapter = new SuperViewPagerAdapter(views);
    mViewPager.setAdapter(pagerAdapter);
    initHead();
    initFilter();
    loadItemInfo();

  }

  /**
   * Called only from initView, after headView has been injected; wires every header control to
   * onClick and creates the category popup.
   */
  private void findView() {
    hintView = (ErrorHintView) mainView.findViewById(R.id.hintView);
    collection = (RelativeLayout) mainView.findViewById(R.id.collection);
    collection_iv = (ImageView) mainView.findViewById(R.id.collection_iv);

    goodssearchrelayout = (RelativeLayout) mainView.findViewById(R.id.goodssearchrelayout);
    goodssearch = (ImageView) mainView.findViewById(R.id.goodssearch);
    // The fragment opens on the goods page, so the search entry is shown and the collect button
    // hidden.
    goodssearchrelayout.setVisibility(View.VISIBLE);
    goodssearchrelayout.setOnClickListener(this);

    collection.setVisibility(View.GONE);
    collection.setOnClickListener(this);
    dishes = headView.findViewById(R.id.shopinfo_dishes);
    info = headView.findViewById(R.id.shopinfo_infos);
    comments = headView.findViewById(R.id.shopinfo_comment);
    dishesImage = (ImageView) headView.findViewById(R.id.shopinfo_dishes_image);
    dishesType = (TextView) headView.findViewById(R.id.dishes_type);
    dishesIv = (ImageView) headView.findViewById(R.id.shopinfo_dishes_iv);
    infoIv = (ImageView) headView.findViewById(R.id.shopinfo_info_iv);
    commentsIv = (ImageView) headView.findViewById(R.id.shopinfo_comment_iv);
    infoTv = (TextView) headView.findViewById(R.id.shopinfo_info_tv);
    commentsTv = (TextView) headView.findViewById(R.id.shopinfo_comment_tv);

    shopinfodetail = (LinearLayout) headView.findViewById(R.id.shopinfodetail);

    goodskeysearchbtn = (LinearLayout) headView.findViewById(R.id.goodskeysearchbtn);
    goodssearchview = (RelativeLayout) headView.findViewById(R.id.goodssearchview);
    goodskeydetail = (EditText) headView.findViewById(R.id.goodskeydetail);
    clearkey = (LinearLayout) headView.findViewById(R.id.clearkey);
    // Keeps the clear button and Constant.shoppingkey in step with the search text.
    goodskeydetail.addTextChangedListener(new keyEditChangedListener());

    dishes.setOnClickListener(this);
    info.setOnClickListener(this);
    comments.setOnClickListener(this);
    goodskeysearchbtn.setOnClickListener(this);
    clearkey.setOnClickListener(this);
    // The listener object bridges the popup to popFlag, so both sides see the same state.
    dishesPop = DishesTypePop.getInstance(getActivity(), dishes, bgShade, dishesIv, new FragmentControllerListener() {

      @Override
      public void setPopFlag(boolean flag) {
        popFlag = flag;

      }

      @Override
      public boolean getPopFlag() {
        return popFlag;
      }
    });
  }


  /**
   * When shown again, restores the header buttons for the current tab, re-enables back, and
   * reloads according to the origin stored in the info bean; when hidden, it closes the popup and
   * search bar and reloads the goods list.
   */
  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      // dishesIv is visible only when the goods page is current, so it decides between the search
      // entry and the collect button.
      if (dishesIv.getVisibility() == View.VISIBLE) {
        goodssearchrelayout.setVisibility(View.VISIBLE);
        collection.setVisibility(View.GONE);
      } else {
        goodssearchrelayout.setVisibility(View.GONE);
        collection.setVisibility(View.VISIBLE);
      }
      mFragmentControl.openBtn();
      hideSoftInput(mActivity, goodskeydetail);
      // Search text and the open search bar are kept only while the cart still holds goods.
      if (shoppingCarController.getChosenGoodsList().size() == 0) {
        goodskeydetail.setText("");
        shopinfodetail.setVisibility(View.VISIBLE);
        goodssearchview.setVisibility(View.GONE);
      }
      if (goodssearchview.getVisibility() == View.VISIBLE) {
        goodssearch.setImageResource(R.raw.goodssearch2);
      } else {
        goodssearch.setImageResource(R.raw.goodssearch1);
      }
      // The shops list and shop search origins reset the title from shopItem and reload
      // everything; the order detail, coupon, activities and index origins reload without touching
      // the title; the login origin, any other origin and a null bean only refresh the collect
      // state through loadShopDetail.
      if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(ShopsFragment_.class.getName()))) {
        initHead();
        loadItemInfo();
      } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(LoginFragment_.class.getName()))) {
        loadShopDetail();
      } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(ShopsSearchFragment_.class.getName()))) {
        initHead();
        loadItemInfo();
      } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(OrderDetailFragment_.class.getName()))) {
        loadItemInfo();
      } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(MyCouPonFragment_.class.getName()))) {
        loadItemInfo();
      } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(ActivitiesFragment_.class.getName()))) {
        loadItemInfo();
      } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(IndexFragment_.class.getName()))) {
        loadItemInfo();
      } else {
        loadShopDetail();
      }
    } else {
      dishesPop.hidePopup();
      hideSoftInput(mActivity, goodskeydetail);
      goodskeydetail.setText("");
      // The key is now empty and isType is true, so this reloads the full list filtered only by
      // the selected category, if any.
      loadGoodsList(goodskeydetail.getText().toString(), true);
      shopinfodetail.setVisibility(View.VISIBLE);
      goodssearchview.setVisibility(View.GONE);
      goodssearch.setImageResource(R.raw.goodssearch1);

    }

  }


  /**
   * Load store details
   */
  @Background
  public void loadShopDetail() {
    try {
      lat = locationService.getLastLocation().getLatitude();
      lng = locationService.getLastLocation().getLongitude();
      ShopDetailReq shopDetailReq = new ShopDetailReq();
      String uid = mUserController.getUserInfo().getuId();
      shopDetailReq.setuId(uid);
      shopDetailReq.setsId(sId);
      // Coordinates go out as strings by concatenation, so 31.25 becomes "31.25".
      shopDetailReq.setLng(lng + "");
      shopDetailReq.setLat(lat + "");
      Result<ShopDetail> result = mShopsController.v2_1queryShopInfo(shopDetailReq);
      if (result.getCode() == 1) {
        shopDetail = result.getData();
        // View changes are posted to the UI thread because this method runs on a background
        // thread.
        runOnUi(new Runnable() {
          @Override
          public void run() {
            // A flag of 1 means collected; any other value shows the uncollected icon.
            if (shopDetail.getIsCollection() == 1) {
              collection_iv.setImageResource(R.raw.collection);
            } else {
              collection_iv.setImageResource(R.raw.uncollection);
            }
          }
        });

      } else {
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
        default:
          break;
      }
    }
  }

  /**
   * Load store information
   */
  @Background
  public void loadItemInfo() {
    showViewById(VIEW_LOADING);
    try {
      // A chosen delivery address wins over the device location; its lat and lng strings are
      // parsed with Double.parseDouble.
      if (LocationLoopService.getInstance(mContext).getChosenAddr() != null) {
        lat = Double.parseDouble(LocationLoopService.getInstance(mContext).getChosenAddr().getLat());
        lng = Double.parseDouble(LocationLoopService.getInstance(mContext).getChosenAddr().getLng());
      } else {
        lat = locationService.getLastLocation().getLatitude();
        lng = locationService.getLastLocation().getLongitude();
      }

      ShopDetailReq shopDetailReq = new ShopDetailReq();
      String uid = mUserController.getUserInfo().getuId();
      shopDetailReq.setuId(uid);
      shopDetailReq.setsId(sId);
      shopDetailReq.setLng(lng + "");
      shopDetailReq.setLat(lat + "");
      Result<ShopDetail> result = mShopsController.v2_1queryShopInfo(shopDetailReq);
      if (result != null) {
        if (result.getCode() == 1) {
          shopDetail = result.getData();
          // Origins that passed only an id or a map get shopItem rebuilt from the server detail;
          // activities and index also take the title from it, while order detail keeps the title
          // that obtainInfo set.
          if (!TextUtils.isEmpty(affertName) && affertName.equals(OrderDetailFragment_.class.getName())) {
            setUpShopItem(shopDetail);
          } else if (!TextUtils.isEmpty(affertName) && affertName.equals(ActivitiesFragment_.class.getName())) {
            runOnUi(new Runnable() {
              @Override
              public void run() {
                headTitle.setText(shopDetail.getsName());
              }
            });
            setUpShopItem(shopDetail);
          } else if (!TextUtils.isEmpty(affertName) && affertName.equals(IndexFragment_.class.getName())) {
            runOnUi(new Runnable() {
              @Override
              public void run() {
                headTitle.setText(shopDetail.getsName());
              }
            });
            setUpShopItem(shopDetail);

          }
          // The detail and its category list are stored, and the cart controller updated, before
          // the goods load begins, so the menu layout receives this shop's detail.
          goodsTypeList = shopDetail.getGoodsTypeList();
          shoppingCarController.setShopDetail(shopDetail);
          // Queued as a separate background task; it keeps the current search text and ignores the
          // category.
          loadGoodsList(goodskeydetail.getText().toString(), false);
          runOnUi(new Runnable() {

            @Override
            public void run() {
              shopDetailView.fullData(shopDetail);
              if (shopDetail.getIsCollection() == 1) {
                collection_iv.setImageResource(R.raw.collection);
              } else {
                collection_iv.setImageResource(R.raw.uncollection);
              }
            }
          });

        } else {
          showViewById(VIEW_LOADFAILURE);
        }
      } else {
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
        default:
          break;
      }
    }

  }

  /**
   * Fills the store item from the store details
   *
   * @param shopDetail
   */
  private void setUpShopItem(ShopDetail shopDetail) {
    if (shopItem == null) {
      shopItem = new ShopItem();
    }
    if (!TextUtils.isEmpty(sId)) {
      shopItem.setsId(sId);
    } else {
      shopItem.setsId(shopDetail.getsId());
    }
    shopItem.setsName(shopDetail.getsName());
    shopItem.setState(shopDetail.getState());
    shopItem.setSpending(shopDetail.getToSendPrice());
    shopItem.setAvgSend(shopDetail.getAvgSend());

  }

  /**
   * Load product information
   */
  @Background
  void loadGoodsList(String key, boolean isType) {
    showViewById(VIEW_LOADING);
    try {
      goodsListReq = new GoodsListReq();
      goodsListReq.setsId(sId);
      goodsListReq.setPage(1);
      goodsListReq.setKey(key);
      if (goodsType != null && isType) {
        goodsListReq.setsType(goodsType.gettId() + "");
      } else {
        goodsListReq.setsType("");
      }
      // Stored in a field because the UI runnable below reads it after this thread continues.
      goodsList = mShopsController.v2_2queryGoodsList(goodsListReq);
      if (goodsList != null) {
        if (goodsList.getCode() == 1) {
          if (goodsList.getData() != null) {
            runOnUi(new Runnable() {
              @Override
              public void run() {
                showViewById(VIEW_SHOPLIST);
                // Passes shopItem, which is null for origins that give only an id until
                // setUpShopItem has run.
                menuListView.initView(shopItem, shopDetail, goodsList);
              }
            });
          } else {
            showViewById(VIEW_UNDATE);
          }
        } else {
          showViewById(VIEW_LOADFAILURE);
        }
      } else {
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
        default:
          break;

      }
    }
  }

  /**
   * Storefront set
   */
  private void initHead() {
    if (shopItem != null && !TextUtils.isEmpty(shopItem.getsName())) {
      headTitle.setText(shopItem.getsName());
    }
  }


  /**
   * A category pick clears the menu and has the menu layout reload itself by type id; goodsType is
   * remembered so later loadGoodsList calls with isType true reuse it.
   */
  private void initFilter() {
    dishesPop.setmListItemClick(new DishesTypePop.ListItemClick() {

      @Override
      public void ItemClick(GoodsType goodsType) {
        menuListView.clear();
        ShopInfoFragment.this.goodsType = goodsType;
        menuListView.setSType(goodsType.gettId());
        menuListView.showViewById(VIEW_LOADING);
        menuListView.refreshData(true);
      }
    });
  }

  /**
   * Registers with the greenrobot EventBus so onEvent receives EventGoodsDetails only while
   * resumed; onPause unregisters. Open and close events use the separate Otto bus from
   * BusProvider.
   */
  @Override
  public void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Set through mFragmentControl; while true, back() does nothing.
   */
  private boolean isClose = false;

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

  /**
   * Back arrow and title click. On the goods page it undoes one layer per tap, in this order: cart
   * panel, prop panel, a confirm dialog when the cart is not empty, the open search bar, and
   * finally reset and close. On the info or comment page it returns to the goods tab. It mirrors
   * backOperate, adding the isClose guard.
   */
  @Click({R.id.back, R.id.head_title})
  void back() {
    hideSoftInput(mActivity, goodskeydetail);
    if (!isClose) {
      if (dishesImage.getVisibility() == View.VISIBLE) {
        if (menuListView.isShoppingCarShow()) {
          menuListView.hideShoppingCar();
        } else if (menuListView.isPropPanelShow()) {
          menuListView.hidePropPanel();
        } else if (shoppingCarController.getChosenGoodsList().size() > 0) {
          // Confirm dialog for emptying the basket; the first button only dismisses it, and the
          // second clears and closes the shop.
          SuperUI.openBottomDialog(mContext, "确认要清空购物篮吗？", "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              SuperUI.dismiss();
            }
          }, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              showViewById(VIEW_LOADING);
              backClearShopCar();
              menuListView.clear();
              SuperUI.dismiss();
            }
          });
        } else if (goodssearchview.getVisibility() == View.VISIBLE) {
          hideSoftInput(mActivity, goodskeydetail);
          goodskeydetail.setText("");
          loadGoodsList(goodskeydetail.getText().toString(), false);
          shopinfodetail.setVisibility(View.VISIBLE);
          goodssearchview.setVisibility(View.GONE);
          goodssearch.setImageResource(R.raw.goodssearch1);
        } else {
          showViewById(VIEW_LOADING);
          menuListView.clear();
          backClearShopCar();
        }
      } else {
        shopInfoView();
      }
    }
  }

  /**
   * With the prop panel open it only closes it. Otherwise it clears the menu, posts the clear-cart
   * and reset events, resets this fragment, moves to page 0, empties the cart, and posts a close
   * event for ShopInfoFragment_ with a null payload.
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
      clazz = ShopInfoFragment_.class;
      fmInfoBean = new FmInfoBean<Object>(null, ShopInfoFragment_.class);
      shoppingCarController.clearShopppingCar();
      // closeShopInfoFm reads clazz and fmInfoBean when called, so both must be set before this
      // line; clazz is cleared right after.
      BusProvider.getInstance().post(closeShopInfoFm());
      clazz = null;
    }
  }

  /**
   * Single click handler for the header tabs, search controls and collect button registered in
   * findView.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The goods tab delegates to shopInfoView, which either opens the category popup or returns
      // to page 0 depending on popFlag.
      case R.id.shopinfo_dishes:
        hintView.setVisibility(View.GONE);
        goodssearchrelayout.setVisibility(View.VISIBLE);
        collection.setVisibility(View.GONE);
        shopInfoView();
        break;
      case R.id.shopinfo_infos:
        hintView.setVisibility(View.GONE);
        dishesType.setTextColor(getResources().getColor(R.color.light_grey));
        infoTv.setTextColor(getResources().getColor(R.color.black));
        commentsTv.setTextColor(getResources().getColor(R.color.light_grey));
        goodssearchrelayout.setVisibility(View.GONE);
        collection.setVisibility(View.VISIBLE);
        // Until the detail has loaded, the info tab only recolours the labels and swaps the header
        // buttons without changing page.
        if (shopDetail != null) {
          if (infoFlag) {
            shopDetailView.fullData(shopDetail);
            infoFlag = false;
          }
          mViewPager.setCurrentItem(1);
          dishesImage.setVisibility(View.INVISIBLE);
          dishesIv.setVisibility(View.INVISIBLE);
          infoIv.setVisibility(View.VISIBLE);
          commentsIv.setVisibility(View.INVISIBLE);
          // Makes the next goods-tab tap go back to page 0 rather than open the category popup.
          popFlag = true;
        }
        break;
      case R.id.shopinfo_comment:
        hintView.setVisibility(View.GONE);
        dishesType.setTextColor(getResources().getColor(R.color.light_grey));
        infoTv.setTextColor(getResources().getColor(R.color.light_grey));
        commentsTv.setTextColor(getResources().getColor(R.color.black));
        goodssearchrelayout.setVisibility(View.GONE);
        collection.setVisibility(View.VISIBLE);

        // Comments are loaded once per shop, using shopItem as it stands at this moment.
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
        // An empty key, or one that CharCheckUtil.isEmpty rejects, shows a toast asking what to
        // search for instead of sending a request.
        if (TextUtils.isEmpty(goodskeydetail.getText().toString()) || CharCheckUtil.isEmpty(goodskeydetail.getText().toString())) {
          Toast.makeText(mContext, "湿主，洒家还不知道您要搜什么?", Toast.LENGTH_LONG).show();
        } else {
          hideSoftInput(mActivity, goodskeydetail);
          // A keyword search ignores the selected category.
          loadGoodsList(goodskeydetail.getText().toString(), false);

        }
        break;
      case R.id.collection:
        // A null or empty user id counts as logged out and opens the login fragment through the
        // openFM producer.
        if (mUserController.getUserInfo().getuId() == null || mUserController.getUserInfo().getuId().equals("")) {
          clazz = LoginFragment_.class;
          BusProvider.getInstance().post(openFM());
          clazz = null;
        } else {
          collectionShopReq();
        }
        break;
      // Toggles the search bar: opening it hides the shop summary and the prop panel; closing it
      // clears the key and reloads using the selected category.
      case R.id.goodssearchrelayout:
        if (goodssearchview.getVisibility() == View.GONE) {
          menuListView.hidePropPanel();
          shopinfodetail.setVisibility(View.GONE);
          goodssearchview.setVisibility(View.VISIBLE);
          goodssearch.setImageResource(R.raw.goodssearch2);
        } else {
          hideSoftInput(mActivity, goodskeydetail);
          goodskeydetail.setText("");
          loadGoodsList(goodskeydetail.getText().toString(), true);
          shopinfodetail.setVisibility(View.VISIBLE);
          goodssearchview.setVisibility(View.GONE);
          goodssearch.setImageResource(R.raw.goodssearch1);
        }
        break;
      default:
        break;

    }

  }

  /**
   * Hides the cart and prop panels first. With popFlag true it returns to page 0, refreshes the
   * list, moves the arrow to the goods tab, closes the popup and clears popFlag. With popFlag
   * false it opens the category popup when categories exist, or hides dishesImage when there are
   * none, and then sets popFlag.
   */
  public void shopInfoView() {
    collection.setVisibility(View.GONE);
    goodssearchrelayout.setVisibility(View.VISIBLE);
    dishesType.setTextColor(getResources().getColor(R.color.black));
    infoTv.setTextColor(getResources().getColor(R.color.light_grey));
    commentsTv.setTextColor(getResources().getColor(R.color.light_grey));
    menuListView.hideShoppingCar();
    menuListView.hidePropPanel();
    if (popFlag) {
      mViewPager.setCurrentItem(0);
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
        dishesImage.setVisibility(View.INVISIBLE);
      }
      popFlag = true;
    }
  }

  /**
   * Does nothing before the detail has loaded. Otherwise it runs on the pool thread and sends the
   * opposite of the current flag: a shop at 1 is sent 2, and on success it is set to 2 with the
   * uncollected icon and message. Code -3 shows the server message and opens login; any other
   * result shows a generic server-error toast.
   */
  public void collectionShopReq() {
    if (shopDetail == null) {
      return;
    }
    ThreadPoolManager_.getInstance_(mActivity).executeTask(new Runnable() {
      @Override
      public void run() {
        try {

          if (shopDetail.getIsCollection() == 1) {
            isCollection = 2;
          } else {
            isCollection = 1;
          }

          ShopCollectReq shopCollectReq = new ShopCollectReq();
          shopCollectReq.setuId(mUserController.getUserInfo().getuId());
          shopCollectReq.setPwd(mUserController.getUserInfo().getPwd());
          // The local array shadows the sId field and holds just the detail's shop id.
          String sId[] = new String[]{shopDetail.getsId()};
          shopCollectReq.setsIdList(sId);
          shopCollectReq.setIscollect(isCollection);
          final CodeResult result = mShopsController.shopCollect(shopCollectReq);
          mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (result != null && result.getCode() == 1) {
                if (isCollection == 1) {
                  shopDetail.setIsCollection(1);
                  collection_iv.setImageResource(R.raw.collection);
                  SuperUI.showCollectionUI(getActivity());
                } else {
                  shopDetail.setIsCollection(2);
                  collection_iv.setImageResource(R.raw.uncollection);
                  SuperUI.showUncollectionUI(getActivity());
                }
              } else if (result != null && (-3 == result.code)) {
                showToast(result.getMsg());
                clazz = LoginFragment_.class;
                openEvent = new EventOpenFM<>(clazz, null);
                BusProvider.getInstance().post(openFM());
                clazz = null;
              } else {
                showToast("很抱歉,服务器又任性了");
              }

            }
          });
        } catch (RetrofitError e) {
          // Network and HTTP errors show the poor-network toast; conversion and unexpected errors
          // show the server-error toast.
          switch (e.getKind()) {
            case NETWORK:
              showToast("很遗憾,网络不给力");
              break;
            case CONVERSION:
              showToast("很抱歉,服务器又任性了");
              break;
            case HTTP:
              showToast("很遗憾,网络不给力");
              break;
            case UNEXPECTED:
              showToast("很抱歉,服务器又任性了");
            default:
              break;
          }
        }

      }
    });
  }

  /**
   * Returns the header to its goods-tab look, clears the title, the category state, the selected
   * type and the three pages, and re-arms the first-visit flags so the next shop starts fresh.
   */
  private void reset() {
    dishesImage.setVisibility(View.VISIBLE);
    dishesIv.setVisibility(View.VISIBLE);
    infoIv.setVisibility(View.INVISIBLE);
    commentsIv.setVisibility(View.INVISIBLE);
    headTitle.setText("");
    popFlag = false;
    menuListView.clearData();
    if (goodsTypeList != null) {
      goodsTypeList.clear();
    }
    goodsType = null;
    // Restores the default label for the all-goods category.
    dishesType.setText("全部商品");
    dishesPop.clear();

    dishesType.setTextColor(getResources().getColor(R.color.light_grey));
    infoTv.setTextColor(getResources().getColor(R.color.light_black));
    commentsTv.setTextColor(getResources().getColor(R.color.light_black));
    commentFlag = true;
    commentView.clearCommentsList();
    infoFlag = true;
    shopDetailView.clear();
    System.gc();
  }

  /**
   * Called by the greenrobot EventBus while resumed; opens the goods details fragment with the
   * event's URL as its payload.
   */
  public void onEvent(EventGoodsDetails event) {
    clazz = GoodsDetailsFragment_.class;
    fmInfoBean = new FmInfoBean<>(event.getUrl(), GoodsDetailsFragment_.class);
    BusProvider.getInstance().post(openFM());
    clazz = null;
  }

  /**
   * Reads the payload by origin: the shops, shop search and coupon origins pass a Map holding a
   * ShopItem under "shopItem"; order detail passes string keys "sId" and "sName" and sets the
   * title directly; activities and index pass the shop id as a plain String, so any other payload
   * type throws ClassCastException. Other origins and a null bean leave sId unchanged.
   */
  @Override
  protected void obtainInfo() {
    if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(ShopsFragment_.class.getName()))) {
      FmInfoBean fmInfoBean = getInfoBean();
      Object obj = fmInfoBean.getData();
      if (obj instanceof Map) {
        shopItem = (ShopItem) ((Map) obj).get("shopItem");
        sId = shopItem.getsId();
      }
    } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(ShopsSearchFragment_.class.getName()))) {
      FmInfoBean fmInfoBean = getInfoBean();
      Object obj = fmInfoBean.getData();
      if (obj instanceof Map) {
        shopItem = (ShopItem) ((Map) obj).get("shopItem");
        sId = shopItem.getsId();
      }
    } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(OrderDetailFragment_.class.getName()))) {
      FmInfoBean fmInfoBean = getInfoBean();
      Object obj = fmInfoBean.getData();
      affertName = getInfoBean().getOriginClzz().getName();
      if (obj instanceof Map) {
        Map<String, String> map = (Map<String, String>) obj;
        sId = map.get("sId");
        headTitle.setText(map.get("sName"));
      }

    } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(MyCouPonFragment_.class.getName()))) {
      FmInfoBean fmInfoBean = getInfoBean();
      Object obj = fmInfoBean.getData();
      if (obj instanceof Map) {
        shopItem = (ShopItem) ((Map) obj).get("shopItem");
        sId = shopItem.getsId();
      }

    } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(ActivitiesFragment_.class.getName()))) {
      FmInfoBean fmInfoBean = getInfoBean();
      String shopId = (String) fmInfoBean.getData();
      affertName = getInfoBean().getOriginClzz().getName();
      if (!TextUtils.isEmpty(shopId)) {
        sId = shopId;
      }
    } else if ((getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(IndexFragment_.class.getName()))) {
      FmInfoBean fmInfoBean = getInfoBean();
      String shopId = (String) fmInfoBean.getData();
      affertName = getInfoBean().getOriginClzz().getName();
      if (!TextUtils.isEmpty(shopId)) {
        sId = shopId;
      }
    }

  }


  /**
   * Hardware back key handler; it follows the same steps as back() without the isClose guard and
   * returns true in every case, so the key is always consumed here.
   */
  @Override
  public boolean backOperate() {
    if (dishesImage.getVisibility() == View.VISIBLE) {
      if (menuListView.isShoppingCarShow()) {
        menuListView.hideShoppingCar();
      } else if (menuListView.isPropPanelShow()) {
        menuListView.hidePropPanel();
      } else if (shoppingCarController.getChosenGoodsList().size() > 0) {
        SuperUI.openBottomDialog(mContext, "确认要清空购物篮吗？", "", new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            SuperUI.dismiss();
          }
        }, "", new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showViewById(VIEW_LOADING);
            backClearShopCar();
            menuListView.clear();
            SuperUI.dismiss();
          }
        });
      } else if (goodssearchview.getVisibility() == View.VISIBLE) {
        hideSoftInput(mActivity, goodskeydetail);
        goodskeydetail.setText("");
        loadGoodsList(goodskeydetail.getText().toString(), false);
        shopinfodetail.setVisibility(View.VISIBLE);
        goodssearchview.setVisibility(View.GONE);
        goodssearch.setImageResource(R.raw.goodssearch1);
      } else {
        showViewById(VIEW_LOADING);
        menuListView.clear();
        backClearShopCar();
      }
    } else {
      shopInfoView();
    }

    return true;
  }

  /**
   * Otto producer: besides explicit posts, Otto calls it when a subscriber for EventOpenFM
   * registers, and at that time clazz is normally null.
   */
  @Produce
  public EventOpenFM openFM() {
    return new EventOpenFM(clazz, fmInfoBean);

  }

  /**
   * Producer for the close event, built from the current clazz and fmInfoBean.
   */
  @Produce
  public EventCloseFM closeShopInfoFm() {
    EventCloseFM closeFM = new EventCloseFM(clazz, fmInfoBean);
    return closeFM;
  }

  /**
   * Consumes every touch it receives, so touches do not pass through to views underneath.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }


  @Override
  public void netError() {

  }

  @Override
  public void retry() {

  }

  @Override
  public void pwdError() {

  }

  @UiThread
  public void showViewById(int viewId) {
    hintView.setVisibility(View.VISIBLE);
    switch (viewId) {
      case 1:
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
      default:
        break;
    }
  }

  /**
   * The Enter key triggers a keyword search while this fragment is visible and returns true even
   * when hidden; any other key returns false so it can be handled elsewhere.
   */
  @Override
  public boolean eventOperate(KeyEvent event) {
    int keyCode = event.getKeyCode();
    if (keyCode == KeyEvent.KEYCODE_ENTER) {
      String searchKey = goodskeydetail.getText().toString();
      if (!isHidden()) {
        if (TextUtils.isEmpty(searchKey) || CharCheckUtil.isEmpty(searchKey)) {
          Toast.makeText(mContext, "湿主，洒家还不知道您要搜什么?", Toast.LENGTH_LONG).show();
        } else {
          hideSoftInput(mActivity, goodskeydetail);
          loadGoodsList(goodskeydetail.getText().toString(), false);
        }
      }
      return true;
    }
    return false;
  }


  /**
   * Copies the search text into the static Constant.shoppingkey after every edit and shows the
   * clear button only while the text is non-empty.
   */
  class keyEditChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      if (goodskeydetail.getText().toString().length() > 0) {
        Constant.shoppingkey = goodskeydetail.getText().toString();
        clearkey.setVisibility(View.VISIBLE);
      } else {
        Constant.shoppingkey = "";
        clearkey.setVisibility(View.GONE);
      }
    }
  }
}
