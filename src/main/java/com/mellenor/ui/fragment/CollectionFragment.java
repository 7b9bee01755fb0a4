/*
 * Shows the signed-in user's favourite shops in a list, with an edit mode for removing them and
 * error views that offer a retry. On first view creation, and each time the fragment is unhidden,
 * afterView registers with the Otto bus, attaches an adapter over shopItems and starts the
 * background MyShopList load. That load ends in refreshUI or in one of the numbered states of
 * showViewById. The text of deleteshoptext doubles as the mode flag: entering edit mode snapshots
 * shopItems into shopItemsBackUp and clears the adapter's shared id buffer, and finishing sends
 * that buffer to shopCollect, whose failure restores the snapshot. Navigation goes through bus
 * events built from the clazz field, so clazz must be set immediately before each post.
 */
package com.mellenor.ui.fragment;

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
import com.squareup.otto.Produce;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.rpc.MyShopListReq;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.ShopCollectReq;
import com.mellenor.bean.ShopItem;
import com.mellenor.controller.ShoppingCarController;
import com.mellenor.controller.ShopsController;
import com.mellenor.controller.UserController;
import com.mellenor.bean.UserInfo;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.ui.adapter.MyShopListAdapter;
import com.mellenor.ui.api.AdjustListViewHeight;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.fastscroll.FastScrollView;
import com.mellenor.ui.component.fastscroll.IdleListDetector;
import com.mellenor.ui.component.fastscroll.IdleListener;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventDeleteShop;
import com.mellenor.utils.eventbus.EventOpenFM;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * 我的收藏
 */

@EFragment(R.layout.fm_collection)
public class CollectionFragment extends SuperFragment implements IBackEventStrategy ,AdjustListViewHeight {


    private static final String TAG = "CollectionFragment";

    @Bean
    ShopsController shopsController;
    @ViewById(R.id.shop_list)
    ListView shopList;
    @Bean
    BaiduLocationService locationService;
    @Bean
    UserController userController;
    @ViewById(R.id.load_loading)
    RelativeLayout loading;
    @ViewById
    TextView head_title, lookshop, deleteshoptext;
    @ViewById
    RelativeLayout myback;
    @ViewById
    LinearLayout deleteshop, noshop;
    @ViewById
    FastScrollView isscroll;
    private boolean isLocationReady = false;
    private boolean isBusRegistered = false;
    /**
     * Reused across loads; each MyShopList call overwrites its user, coordinate and page fields
     * before sending it.
     */
    private MyShopListReq myShopListReq = new MyShopListReq();
    private MyShopListAdapter shopAdapter;
    /**
     * Backing list of the adapter; refreshUI changes it in place, so the adapter built in
     * initListView sees new rows after notifyDataSetChanged.
     */
    private List<ShopItem> shopItems = new ArrayList<ShopItem>();
    /**
     * Snapshot of shopItems taken when edit mode starts; copied back when the server rejects the
     * removal or the user backs out of edit mode.
     */
    private List<ShopItem> shopItemsBackUp = new ArrayList<ShopItem>();
    Dialog dialog = new Dialog();
    /**
     * Latest response of MyShopList, written from the background thread.
     */
    Result<List<ShopItem>> result = null;
    /**
     * Filled in MyShopList before each request, from the chosen address first and the last
     * location fix otherwise.
     */
    double lat;
    double lng;
    @ViewById(R.id.hintView)
    ErrorHintView mErrorHintView;
    private IdleListDetector mPostScrollLoader;
    private IdleListener idleListener;
    private FastScrollView fastScroller;
    /**
     * Row chosen in shopListItemClick, passed on by jump2ShopInfoFM and cleared once the open
     * event is posted.
     */
    private ShopItem shopItem;
    /**
     * fmInfoBean and clazz are read by openFM, closeFM and DestoryFM at the moment they build
     * their events, so each post must directly follow the assignment it depends on.
     */
    FmInfoBean fmInfoBean = null;
    Class clazz;
    @ViewById(R.id.loading_iv)
    ImageView loading_iv;
    /**
     * Created lazily by startRotateAnim and shared by later start and stop calls.
     */
    RotateAnimation rotateAnimation;
    @Bean
    ShoppingCarController shoppingCarController;

    /**
     * Wires idle-scroll detection for the list; the list's direct parent must be a FastScrollView,
     * or the cast fails with ClassCastException. Called again each time a new adapter is
     * installed.
     */
    protected void setupIdleListener(AbsListView list) {
        idleListener = new IdleListener(list,0);
        mPostScrollLoader = new IdleListDetector(idleListener);
        fastScroller = ((FastScrollView) list.getParent());
        fastScroller.setOnIdleListDetector(mPostScrollLoader);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible again reruns the whole setup through afterView: bus registration if
        // needed, a fresh adapter over shopItems and a new list request.
        super.onHiddenChanged(hidden);
        if (hidden) {
            System.out.println("隐藏");
        } else {
            afterView();
        }
    }

    @AfterViews
    void afterView() {
        // The flag pairs with onResume and onPause so this fragment is registered on the bus at
        // most once at a time, even though afterView can run repeatedly.
        if (!isBusRegistered) {
            BusProvider.getInstance().register(this);
            isBusRegistered = true;
        }
        initListView();
        MyShopList();
    }

    /**
     * Runs off the UI thread; showViewById is a UiThread method, so calling it here posts the view
     * change instead of touching views directly. The steps go loading state, network check, user
     * check, location check, request, then one view state per outcome.
     */
    @Background
    void MyShopList() {
        showViewById(4);
        if (!NetWorkCenter.isNetworkConnected(getActivity())) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    showViewById(2);
                }
            });
        } else {
            UserInfo userInfo = userController.getUserInfo();
            // Without a user id no request is made and no further state is shown from here.
            if (userInfo == null || userInfo.getuId() == null) {
            } else {
                // A location fix is required even when a chosen address would supply coordinates;
                // without one the location-failure state 7 is shown.
                if (locationService.getLastLocation() == null) {
                    showViewById(7);
                } else {
                    try {
                        /**
                         * 获取经纬度：优先使用所选地址，否则使用最近一次定位
                         */
                        if(LocationLoopService.getInstance(mContext).getChosenAddr()!=null){
                            lat = Double.valueOf(LocationLoopService.getInstance(mContext).getChosenAddr().getLat());
                            lng = Double.valueOf(LocationLoopService.getInstance(mContext).getChosenAddr().getLng());
                        }else if(locationService.getLastLocation()!=null){
                            lat = (locationService.getLastLocation().getLatitude());
                            lng = (locationService.getLastLocation().getLongitude());
                        }
                        // Credentials, the coordinates as strings (lat 31.2 becomes "31.2") and
                        // the current page all go into the shared request.
                        myShopListReq.setuId(userInfo.getuId());
                        myShopListReq.setPwd(userInfo.getPwd());
                        myShopListReq.setLat("" + lat);
                        myShopListReq.setLng("" + lng);
                        myShopListReq.setPage(pageNext);
                        final Result<List<ShopItem>> currentResult = userController.v2_1myShopList(myShopListReq);
                        result = currentResult;
                        // Code 1 shows the list; -3 closes this fragment and shows a login prompt
                        // with the server message; the no-favourites message shows the empty view;
                        // anything else, including a null result, shows the load-failure view.
                        if(currentResult!=null&&currentResult.code==1){
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the local copy of this call's response, so a later
                                    // MyShopList call cannot replace it before this runs.
                                    refreshUI(currentResult);
                                }
                            });
                        }else if(currentResult!=null&&currentResult.code==-3){
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // clazz has to hold this fragment's class before DestoryFM
                                    // builds the close event.
                                    clazz = CollectionFragment_.class;
                                    BusProvider.getInstance().post(DestoryFM());
                                    dialog.LoginToast(mContext, currentResult.msg);
                                }
                            });
                        }else if(currentResult!=null&&"暂无收藏".equals(currentResult.msg)){
                            showViewById(5);
                        }else{
                            showViewById(3);
                        }
                    } catch (RetrofitError error) {
                        // Network and HTTP errors show the timeout view, whose retry also restarts
                        // location; conversion and unexpected errors show the load-failure view.
                        switch (error.getKind()) {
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
                        }
                    }
                }
            }
        }
    }

    /**
     * For lookshop there are two posts in order: the first closes this fragment while clazz names
     * it, then clazz is switched so openFM builds the open event for the shops list.
     */
    @Click({R.id.lookshop, R.id.myback, R.id.deleteshop})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.lookshop:
                clazz = CollectionFragment_.class;
                BusProvider.getInstance().post(DestoryFM());
                clazz = ShopsFragment_.class;
                BusProvider.getInstance().post(openFM());
                break;
            case R.id.myback:
                isscroll.setVisibility(View.GONE);
                deleteshoptext.setText("编辑");
                clazz = CollectionFragment_.class;
                BusProvider.getInstance().post(DestoryFM());
                break;
            case R.id.deleteshop:
                // The edit label means edit mode is starting: EventDeleteShop goes out on the
                // default EventBus, the adapter's static id buffer is reset, and shopItems is
                // copied so it can be restored.
                if (deleteshoptext.getText().toString().equals("编辑")) {
                    EventBus.getDefault().post(new EventDeleteShop());
                    shopItemsBackUp.clear();
                    MyShopListAdapter.sb=new StringBuffer();
                    shopItemsBackUp.addAll(shopItems);
                    deleteshoptext.setText("完成");
                }else if(deleteshoptext.getText().toString().equals("完成")){
                    // On finishing, an empty list shows the no-shop view and leaves the label
                    // unchanged; otherwise the label returns to edit. A new adapter over the
                    // current shopItems is installed before shopCollect sends the buffered ids.
                    if(shopItems.size()==0){
                        showViewById(5);
                    }else{
                        deleteshoptext.setText("编辑");
                    }
                    shopAdapter = new MyShopListAdapter(shopItems,mContext);
                    shopList.setAdapter(shopAdapter);
                    setupIdleListener(shopList);
                    shopCollect();
                }
                break;
        }
    }

    /**
     * Each call installs a new adapter over the same shopItems list and resets the title and the
     * label, so an edit session in progress is dropped.
     */
    private void initListView() {
        head_title.setText("我的收藏");
        deleteshoptext.setText("编辑");
        shopAdapter = new MyShopListAdapter(shopItems,mContext);
        shopList.setAdapter(shopAdapter);
        setupIdleListener(shopList);
    }

    @ItemClick(R.id.shop_list)
    public void shopListItemClick(int position) {
        // Rows open the shop page only outside edit mode; taps during editing do nothing here.
        if(deleteshoptext.getText().toString().equals("编辑")){
            shopItem = shopItems.get(position);
            jump2ShopInfoFM();
        }
    }

    /**
     * The map carries the tapped item under the key shopItem, with ShopsFragment_ as the second
     * FmInfoBean argument. openFM reads clazz and fmInfoBean during the post and they are cleared
     * afterwards, so a later producer call returns an event with null fields.
     */
    @UiThread
    public void jump2ShopInfoFM(){
        final Map<String, Object> map = new HashMap<>();
        map.put("shopItem", shopItem);
        clazz = ShopInfoFragment_.class;
        fmInfoBean = new FmInfoBean<>(map, ShopsFragment_.class);
        BusProvider.getInstance().post(openFM());
        clazz = null;fmInfoBean = null;shopItem = null;
        isscroll.setVisibility(View.GONE);
    }

    /**
     * Otto calls this producer when a subscriber for this event type registers, so the event
     * reflects whatever clazz and fmInfoBean hold at that moment.
     */
    @Produce
    public EventOpenFM<Class, FmInfoBean> openFM() {
        return new EventOpenFM<>(clazz, fmInfoBean);
    }

    @Produce
    public EventCloseFM closeFM() {
        return new EventCloseFM<>(clazz, null);
    }

    /**
     * Same event as closeFM but flagged for destruction; it is not a producer, so it is delivered
     * only when posted explicitly.
     */
    public EventCloseFM DestoryFM() {
        EventCloseFM eventCloseFM = new EventCloseFM<>(clazz, null);
        eventCloseFM.setDestory(true);
        return eventCloseFM;
    }

    /**
     * Sends the removals collected in MyShopListAdapter.sb with iscollect 2. Ids are
     * pipe-separated, with the pipe escaped for the regex: "12|34|" splits to ["12", "34"] because
     * Java drops trailing empty strings. An empty buffer sends nothing. The outer finally
     * dismisses the progress dialog on every path, including a RetrofitError, which shows the
     * load-failure view.
     */
    @Background
    void shopCollect(){
        if(!NetWorkCenter.isNetworkConnected(getActivity())){
            runOnUi(new Runnable() {
                @Override
                public void run() {
                   showToast("请检查你的网络!");
                }
            });
        }else{
            showProgressDialog();
            try {
                try{
                    ShopCollectReq shopCollectReq = new ShopCollectReq();
                    UserInfo userInfo  = userController.getUserInfo();
                    shopCollectReq.setuId(userInfo.getuId());
                    shopCollectReq.setPwd(userInfo.getPwd());
                    if(MyShopListAdapter.sb.toString().length()>0){
                        shopCollectReq.setsIdList(MyShopListAdapter.sb.toString().split("\\|"));
                        shopCollectReq.setIscollect(2);
                        CodeResult result = shopsController.shopCollect(shopCollectReq);
                        shopCollectResult(result);
                    }
                }catch (RetrofitError e){
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            showViewById(3);
                        }
                    });
                }
            }finally {
                dismissProgressDialog();
            }

        }
    }

    /**
     * A null result changes nothing. Code 1 only shows a toast, and -3 closes this fragment and
     * prompts for login. Any other code shows a toast and rolls back to the snapshot with a fresh
     * adapter.
     */
    @UiThread
    void shopCollectResult(CodeResult result){
        if(result!=null&&result.code==1){
            showToast(result.msg);
        }else if(result!=null&&result.code==-3) {
            clazz = CollectionFragment_.class;
            BusProvider.getInstance().post(DestoryFM());
            dialog.LoginToast(mContext, result.msg);
        }else if(result!=null){
            showToast(result.msg);
            shopItems.clear();
            shopItems.addAll(shopItemsBackUp);
            shopAdapter = new MyShopListAdapter(shopItems,mContext);
            shopList.setAdapter(shopAdapter);
            setupIdleListener(shopList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers after a pause; the flag keeps this from doubling a registration already
        // made by afterView.
        if (!isBusRegistered) {
            BusProvider.getInstance().register(this);
            isBusRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused stops bus events and producer calls from reaching this
        // fragment until onResume.
        if (isBusRegistered) {
            BusProvider.getInstance().unregister(this);
            isBusRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void retry() {

    }

    @Override
    public void pwdError() {

    }

    /**
     * Replaces rows in place so the existing adapter only needs notifying, and takes pageNext from
     * the server for the next request. Null or empty data shows the empty view and leaves
     * shopItems as it was.
     */
    @UiThread
    void refreshUI(Result<List<ShopItem>> result) {
        dismissProgressDialog();
        List<ShopItem> items = result.getData();
        if (items == null || items.size() == 0) {
            showViewById(5);
        } else {
            shopItems.clear();
            pageNext = result.page;
            shopItems.addAll(items);
            shopAdapter.notifyDataSetChanged();
            shopList.setSelection(0);
            showViewById(1);
        }
    }

    @Override
    protected void obtainInfo() {

    }

    /**
     * Outside edit mode, posts a close for this fragment and returns false. In edit mode, it
     * cancels editing by restoring the snapshot and rebuilding the adapter, then returns true. Any
     * other label also returns true.
     */
    @Override
    public boolean backOperate() {
        if(deleteshoptext.getText().toString().equals("编辑")){
            clazz = CollectionFragment_.class;
            BusProvider.getInstance().post(DestoryFM());
            return false;
        }else if(deleteshoptext.getText().toString().equals("完成")){
            deleteshoptext.setText("编辑");
            shopItems.clear();
            shopItems.addAll(shopItemsBackUp);
            shopAdapter = new MyShopListAdapter(shopItems,mContext);
            shopList.setAdapter(shopAdapter);
            setupIdleListener(shopList);
            showToast("编辑被放弃了");
            return true;
        }
        return true;
    }

    /**
     * Page number sent by MyShopList; it starts at 1 and refreshUI replaces it with the page value
     * of each successful response.
     */
    private int pageNext =1 ;

    @Override
    public void netError() {

    }

    /**
     * Sets the list height from one fixed row height per item plus dividers, without measuring the
     * real rows. With 3 rows, the dimension resolving to 300 px and 2 px dividers, the height is
     * 3*300 + 2*2 = 904 px.
     */
    @Override
    public void adjust(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        } else {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                int numInt = (int) mContext.getResources().getDimension(R.dimen.dp385);
                totalHeight += numInt;
            }
            // With an empty adapter, count minus one is -1, so this term adds minus one divider
            // height.
            totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);
        }
    }

    /**
     * Each call first hides the loading panel, the list, the empty view and the edit button, then
     * shows only what the state needs. The states are 1 list with edit button, 2 no network, 3
     * load failure, 4 spinner, 5 empty, 6 timeout and 7 location failure. The retry listeners of
     * 2, 3, 6 and 7 restart the spinner and call MyShopList again.
     */
    @UiThread
    public void showViewById(int type) {
        hideLoading();
        isscroll.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        noshop.setVisibility(View.GONE);
        deleteshop.setVisibility(View.GONE);
        switch (type) {
            case 1:
                stopRotateAnim();
                deleteshop.setVisibility(View.VISIBLE);
                isscroll.setVisibility(View.VISIBLE);
                mErrorHintView.close();
                break;
            case 2:
                stopRotateAnim();
                mErrorHintView.netError(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        startRotateAnim();
                        MyShopList();
                    }
                });
                break;
            case 3:
                stopRotateAnim();
                mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        startRotateAnim();
                        MyShopList();
                    }
                });
                break;
            case 4:
                mErrorHintView.close();
                loading.setVisibility(View.VISIBLE);
                showLoading(loading_iv);
                break;
            case 5:
                deleteshop.setVisibility(View.GONE);
                noshop.setVisibility(View.VISIBLE);
                break;
            case 6:
                stopRotateAnim();
                mErrorHintView.timeOut(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        // Retry here restarts location and reloads the list.
                        isLocationReady = false;
                        locationService.startLocation();
                        startRotateAnim();
                        MyShopList();
                    }
                });
                break;
            case 7:
                stopRotateAnim();
                mErrorHintView.locationFail(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        startRotateAnim();
                        MyShopList();
                    }
                });
                break;

        }
    }

    /**
     * Builds the spinner once: one full turn about the icon centre every 1000 ms at linear speed,
     * with repeat count -1 so it runs until cancelled. Later calls restart that same instance.
     */
    @UiThread
    void startRotateAnim() {
        loading.setVisibility(View.VISIBLE);
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(-1);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loading_iv.setAnimation(rotateAnimation);
        }
        rotateAnimation.start();
    }

    @UiThread
    void stopRotateAnim() {
        // Does nothing before the first startRotateAnim has created the animation.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }
}
