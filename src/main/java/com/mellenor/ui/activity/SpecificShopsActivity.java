/*
 * Shows a paged list of shops limited to a list of shop codes, loading pages in background tasks
 * and switching one visible view between the list and a loading or error hint. onResume has
 * getData rebuild the request and load page 1, then initListView wires the adapter and a scroll
 * listener whose callback loads the next page. Each RefreshDataTask fills shopListReq with
 * location and page, calls the shop model, and passes a good result to refreshUI on the UI thread;
 * failures pick a hint through showViewById. pageNext is shared: the task sends it and refreshUI
 * advances it from the server reply.
 */
package com.mellenor.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.Info;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.rpc.ShopListReq;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.adapter.ShopListAdapter;
import com.mellenor.ui.api.DefScrollListener;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.fastscroll.FastScrollView;
import com.mellenor.ui.component.fastscroll.IdleListDetector;
import com.mellenor.ui.component.fastscroll.IdleListener;
import com.mellenor.ui.fragment.IndexFragment_;
import com.mellenor.utils.Task;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.fm_specificshops)
public class SpecificShopsActivity extends BaseActivity {

    @ViewById(R.id.head_title)
    TextView headTitle;
    @ViewById(R.id.specific_shoplist)
    ListView shopListView;
    @ViewById(R.id.specific_hintView)
    ErrorHintView mErrorHintView;
    @ViewById(R.id.specific_fastscroll)
    FastScrollView fastScrollView;
    private IdleListDetector mPostScrollLoader;
    private IdleListener idleListener;
    private FastScrollView fastScroller;
    /**
     * Backing list handed to both the adapter and the scroll listener; refreshUI changes it in
     * place and then notifies the adapter, so this same instance must be kept rather than
     * reassigned.
     */
    private List<ShopItem> shopItems = new ArrayList<ShopItem>();
    private ShopItem shopItem;
    /**
     * Reused by every task, so anything a task does not set, such as the code list or earlier
     * coordinates, carries over from previous requests.
     */
    private ShopListReq shopListReq = new ShopListReq();

    private ShopListAdapter shopAdapter;

    /**
     * View ids passed to showViewById; its switch matches the literal values 1 to 6, so changing a
     * value here means changing that switch too.
     */
    private int VIEW_SHOPLIST = 1;
    private int VIEW_WIFIFAILUER = 2;
    private int VIEW_LOADFAILURE = 3;
    private int VIEW_LOADING = 4;
    private int VIEW_OUTTIME = 5;
    private int VIEW_NOSHOPS = 6;

    /**
     * Page to request next: set to 1 on a full refresh, then replaced by result.page after each
     * non-empty reply; a value of 0 makes later tasks return without sending a request.
     */
    private int pageNext = 1;
    @Override
    public void onResume() {
        super.onResume();
        headTitle.setText("活动店铺");
        getData();
        initListView();
        shopListView.setSelection(0);
    }

    /**
     * Does nothing without an Info. Only when opened from IndexFragment_ are paging and filters
     * reset and the code list replaced from the Info's data, which must be a List<String>; from
     * any other origin the previous code list is reused. In both cases page 1 is loaded behind the
     * loading hint.
     */
    private void getData() {
        if (hasInfo()){
            Class originClzz = mInfo.getOriginClzz();
            if (originClzz != null && TextUtils.equals(IndexFragment_.class.getName(), originClzz.getName())){
                defParams();
                List<String> shopList = (List<String>) mInfo.getData();
                // Copied into an array because the request takes String[]; an empty list gives an
                // empty array.
                String[] shopArr = new String[shopList.size()];
                for (int i = 0; i < shopList.size(); i++){
                    shopArr[i] = shopList.get(i);
                }
                shopListReq.setCodeList(shopArr);
            }
            showViewById(VIEW_LOADING);
            refreshData(true);
        }
    }

    private void initListView() {
        // The adapter and idle detection are created once, but the scroll listener is replaced on
        // every resume.
        if (shopAdapter == null){
            shopAdapter = new ShopListAdapter(shopItems, mContext);
            shopListView.setAdapter(shopAdapter);
            setupIdleListener(shopListView);
        }
        fastScrollView.setScrollListener(new DefScrollListener(shopItems, mContext, new DefScrollListener.DefScrollCallBack() {
            @Override
            public void callBack() {
                // Load-more passes false so refreshUI appends instead of replacing; the dialog is
                // dismissed in the task's finally block.
                showProgressDialog();
                refreshData(false);
            }
        }));
    }

    @Override
    public boolean backOperate() {
        return false;
    }

    /**
     * The list's parent must be a FastScrollView; otherwise the cast throws ClassCastException.
     */
    protected void setupIdleListener(AbsListView list) {
        idleListener = new IdleListener(list, 0);
        mPostScrollLoader = new IdleListDetector(idleListener);

        fastScroller = (FastScrollView)list.getParent();
        fastScroller.setOnIdleListDetector(mPostScrollLoader);
    }

    @Click(R.id.myback)
    void exitFm(){
        finish();
    }

    @ItemClick(R.id.specific_shoplist)
    public void shopListItemClick(int position){
        // Opens the shop detail with this item and then finishes, so going back from the detail
        // does not return here.
        shopItem = shopItems.get(position);
        Info<ShopItem> info = new Info<>();
        info.setData(shopItem);
        info.setOrigin(SpecificShopsActivity_.class);
        openActivity(ShopInfoActivity.class, info);
        finish();
    }

    /**
     * A full refresh (true) restarts at page 1. Each task takes an id one above lastTask and
     * replaces it, so only the newest result is applied. For example, with lastTask id 4 a refresh
     * creates id 5; a task 4 still running then sees 4 < 5 and drops its result.
     */
    private void refreshData(boolean flag){
        if (flag) {
            pageNext = 1;
        }
        lastTask = new RefreshDataTask(lastTask.getID() + 1, flag);
        executeTask(lastTask);
    }

    @UiThread
    void refreshUI(CodeListResult<ShopItem> result,boolean flag){
        List<ShopItem> list = result.getList();
        if (list != null && list.size() != 0) {
            showViewById(VIEW_SHOPLIST);
            if(!flag){
                pageNext = result.page;
                shopItems.addAll(list);
                shopAdapter.notifyDataSetChanged();
            }else{
                shopItems.clear();
                pageNext = result.page;
                shopItems.addAll(list);
                shopAdapter.notifyDataSetChanged();
                shopListView.setSelection(0);
            }
        } else if (flag) {
            shopItems.clear();
            shopAdapter.notifyDataSetChanged();
            showViewById(VIEW_NOSHOPS);
        }
    }

    @UiThread
    void showViewById(int viewById) {
        shopListView.setVisibility(View.GONE);
        mErrorHintView.setVisibility(View.GONE);
        switch (viewById) {
            case 1:
                mErrorHintView.hideLoading();
                shopListView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mErrorHintView.hideLoading();
                mErrorHintView.netError(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        showViewById(VIEW_LOADING);
                        refreshData(true);
                    }
                });
                break;
            case 3:
                mErrorHintView.hideLoading();
                mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        showViewById(VIEW_LOADING);
                        refreshData(true);
                    }
                });
                break;
            case 4:
                mErrorHintView.loadingData();
                break;
            case 5:
                mErrorHintView.hideLoading();
                mErrorHintView.timeOut(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        showViewById(VIEW_LOADING);
                        refreshData(true);
                    }
                });
                break;
            case 6:
                mErrorHintView.hideLoading();
                mErrorHintView.noShops("附近没有此类店铺");
                break;
            default:
                break;
        }
    }

    class RefreshDataTask extends Task {
        /**
         * True for a full refresh and false for load-more; passed on to refreshUI.
         */
        boolean flag = false;

        public RefreshDataTask(int id,boolean flag) {
            super(id);
            this.flag = flag;
        }

        @Override
        public void run() {
            // When offline, shows the network hint and sends no request.
            if (!NetWorkCenter.isNetworkConnected(mContext)){
                dismissProgressDialog();
                showViewById(VIEW_WIFIFAILUER);
            }else {
                // A pageNext of 0 means there are no further pages, so the task ends after
                // dismissing the dialog.
                if (pageNext == 0) {
                    dismissProgressDialog();
                    return;
                }
                CodeListResult<ShopItem> result = null;
                try {
                    // Coordinates come from the chosen address first, otherwise from the last
                    // location in mBaiduLocationService; if both are null, the request keeps its
                    // earlier coordinates.
                    if(LocationLoopService.getInstance(mContext).getChosenAddr() != null){
                        shopListReq.setLat(LocationLoopService.getInstance(mContext).getChosenAddr().getLat());
                        shopListReq.setLng(LocationLoopService.getInstance(mContext).getChosenAddr().getLng());
                    }else if(mBaiduLocationService.getLastLocation() != null){
                        shopListReq.setLat(mBaiduLocationService.getLastLocation().getLatitude() + "");
                        shopListReq.setLng(mBaiduLocationService.getLastLocation().getLongitude() + "");
                    }
                    shopListReq.setKey("");
                    shopListReq.setScope("");
                    shopListReq.setSortType("");

                    shopListReq.setPage(pageNext);

                    result = mShopsModel.v2_3queryShopList(shopListReq);
                } catch (RetrofitError e) {
                    // NETWORK and HTTP errors show the timeout hint, CONVERSION and UNEXPECTED the
                    // load-failure hint; the task then returns, and the finally block still
                    // dismisses the dialog.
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
                    return;
                }finally {
                    dismissProgressDialog();
                }
                // Results from a task that a newer refreshData call has replaced are dropped. A
                // null result or a code other than 1 shows the load-failure hint.
                if (getID() >= lastTask.getID()) {
                    if (result != null && result.code == 1) {
                        refreshUI(result,flag);
                    } else {
                        showViewById(VIEW_LOADFAILURE);
                    }
                }
            }
        }
    }


    /**
     * Restores page 1 and clears key, scope and sort type before a new code list is set.
     */
    private void defParams(){
        pageNext = 1;
        shopListReq.setPage(1);
        shopListReq.setKey("");
        shopListReq.setScope("");
        shopListReq.setSortType("");
    }
}
