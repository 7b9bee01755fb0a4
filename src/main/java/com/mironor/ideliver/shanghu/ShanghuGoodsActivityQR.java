/*
 * Shows one shop's goods as a paged list and lets the user build a cart, choose product options,
 * view shop details, and go to checkout. onCreate works out which shop to show, from the intent or
 * from app-level reorder state. init then fetches shop info on a pool thread, stores the
 * categories and posts a message to the main-thread handler. That message starts page loads on a
 * MyThread, and each finished page comes back through the handler, which appends it to goodsList.
 * The static OrderCounter map is the cart and is shared with other screens. Its counts are copied
 * into list rows after every load. A choice of options creates a cloned variant whose code is
 * "base++ids", and the variant is inserted right after its base row.
 */
package com.mironor.ideliver.shanghu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.ListResult;
import com.mironor.ideliver.R;
import com.mironor.ideliver.api.TryAgain;
import com.mironor.ideliver.bean.BackInfo;
import com.mironor.ideliver.bean.Goods;
import com.mironor.ideliver.bean.GoodsCategory;
import com.mironor.ideliver.bean.GoodsProp;
import com.mironor.ideliver.bean.OrderDetail;
import com.mironor.ideliver.bean.ReturnGoods;
import com.mironor.ideliver.bean.ShopInfo;
import com.mironor.ideliver.bean.ShopItem;
import com.mironor.ideliver.factory.ReturnPathFactory;
import com.mironor.ideliver.geren.LoginActivity;
import com.mironor.ideliver.geren.RegiestActivity;
import com.mironor.ideliver.util.CategoryUtil;
import com.mellenor.utils.Configure;
import com.mironor.ideliver.util.DataCacheUtil;
import com.mironor.ideliver.util.DefScrollHolder;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.MyThread;
import com.mironor.ideliver.util.OrderCounter;
import com.mironor.ideliver.util.QuickReturnScrollHolder;
import com.mironor.ideliver.util.SharedpreferncesUtil;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;
import com.mironor.ideliver.view.GoodsSearchPopView;
import com.mellenor.ui.fragment.HintView;
import com.mironor.ideliver.view.SearchPopView;
import com.mironor.ideliver.view.StrokenTextView;
import com.map.LocationUtils;
import com.map.MyAddress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.selrizo.IQuickReturn;
import com.selrizo.QuickReturn;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

/**
 * One activity handles every click through onClick, which switches on the view id. It also drives
 * the sticky quick-return bar through the IQuickReturn methods.
 */
public class ShanghuGoodsActivityQR extends BaseActivity implements OnClickListener, OnItemClickListener,
        IQuickReturn {
    private static final String TAG = "ShanghuGoodsActivity";
    /**
     * Backs the adapter and the scroll holders. It holds the fetched pages plus option variants,
     * each placed directly after its base row. Searches and refreshAll clear it.
     */
    private List<Goods> goodsList = new ArrayList<Goods>(); // 获取或添加的数据
    private GoodsAdapter adapter;
    /**
     * Non-null while a page load is running. refreshData starts nothing while it is set, and
     * refreshAll flags it to stop and drops it.
     */
    private MyThread shopRefreshThread;
    private ProgressDialog progress;
    private ShopItem shop;
    private TextView num, price, right_1, right, checkout, tv1, tv2;
    private StrokenTextView title;
    private BackInfo backInfo;
    private LocationUtils locationUtils;
    private String shopID;
    private ImageView left;
    private HintView hintView;
    /**
     * Next page to request. It is set to 1 on a fresh load and then taken from the server's Page
     * field; a value of zero or less means no more pages are loaded.
     */
    private int pageNext = -1;
    private String key;
    private String cate;
    private boolean isRefreshing = false;
    private GoodsSearchPopView mSearchPopView;
    private PopupWindow mPopupWindow;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * True between onStart/onResume and onStop/onPause. A loader thread shows the progress dialog
     * only while this is true.
     */
    private boolean active = false;
    private View home, bottom, rightHint, black, prop_panel, prop_bg, black_bg,
            prop_ok, prop_cancel; // 规格选购 背景
    private InputMethodManager imm;
    private LinearLayout prop_container; // 规格属性容器
    private TextView prop_goods_name, prop_goods_price; // 规格属性容器标题
    private FrameLayout mContainer;
    private BiandangAPP app;
    private ListView goods;
    private ShopInfo info;
    private OrderDetail orderDetail;
    private boolean fandan;
    private DataCacheUtil dataCacheUtil;
    private ShopInfoView mShopInfoView;
    /**
     * Current screen mode, using the SINFO/SMENU/SCOMM constants. It starts as the goods menu, and
     * the plus, minus and add buttons act only in that mode.
     */
    private int smode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        home = View.inflate(this, R.layout.shanghu_goods_quickreturn, null);
        setContentView(home);
        app = (BiandangAPP) getApplication();
        app.addBackActivity(this);
        locationUtils = LocationUtils.getInstance();
        // A "shop" extra is one way to open this screen; without it the shop is rebuilt below from
        // app state or from an order detail.
        shop = (ShopItem) getIntent().getSerializableExtra("shop");
        shopID = getIntent().getStringExtra("ShopCode");
        info = (ShopInfo) getIntent().getSerializableExtra("info");
        progress = getProgressDialog("加载中，请稍等!");
        progress.show();
        dataCacheUtil = DataCacheUtil.getInstance();
        orderDetail = (OrderDetail) getIntent().getSerializableExtra("detail");

        // With no shop extra, a reorder (app.fandan) copies code and name from app.backInfo.
        // Otherwise an order detail supplies the first seven characters of its number as the shop
        // id; for example "ABCDEFG99" gives "ABCDEFG".
        if (shop == null) {
            backInfo = app.backInfo;
            fandan = app.fandan;
            if (fandan) {
                app.addBackActivity(this);
                shop = new ShopItem();
                // A reorder without back info has no shop to show, so the activity closes before
                // init runs.
                if (backInfo == null) {
                    finish();
                    return;
                }
                shop.ShopId = backInfo.ShopCode;
                shop.ShopName = backInfo.ShopName;
            } else if (orderDetail != null) {
                app.addBackActivity(this);
                shop = new ShopItem();
                shop.ShopId = orderDetail.No.substring(0, 7);
                shop.ShopName = orderDetail.ShopName;
            }
        }

        // An explicit "ShopCode" extra takes priority over the id of the shop object.
        if (TextUtils.isEmpty(shopID)) {
            shopID = shop.ShopId;
        }

        init();
    }

    private static final int SCOMM = 2;
    private static final int SMENU = 1;
    private static final int SINFO = 0;

    @Override
    protected void onPause() {
        super.onPause();
        // The static BiandangAPP.now is set in onResume and cleared here, so it points at this
        // activity only while it is in the foreground.
        BiandangAPP.now = null;
        active = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * activity退出时将该页面的引用从集合中删除
     */
    @Override
    protected void onDestroy() {
        // Undoes the registration in the app's back-activity collection made in onCreate.
        app.removeBackActivity(this);
        super.onDestroy();
    }

    /**
     * 获取店铺信息并初始化商品分类
     */
    private void initShopInfo() {
        // Without an id, neither shop info nor goods are loaded, because the first goods page is
        // started from the category step below.
        if (TextUtils.isEmpty(shopID)) {
            Log.e(TAG, "shop id is empty");
            return;
        }
        // The network call runs off the main thread. Info passed in the intent is reused rather
        // than fetched again. The result is cached under the shop id, even when it is null.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {
                if (info == null) {
                    info = WebService.getInstance(ShanghuGoodsActivityQR.this)
                            .getShopInfo(shopID);
                }
                dataCacheUtil.saveObjectCache(shopID, info);

                // This hands over to the handler, which calls initGoods on the main thread, so
                // goods loading always comes after the shop info attempt.
                initGoodsCategory(info);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The cart bar needs the shop's minimum spend from info, so it is
                        // refreshed here on the UI thread once info exists.
                        refCounterDisplay();
                    }
                });
            }
        });
    }

    /**
     * 商品分类
     *
     * @param info
     */
    private void initGoodsCategory(ShopInfo info) {
        // Categories are stored only when info arrived. The message is sent in every case, so
        // goods still load without shop info.
        if (info != null) {
            CategoryUtil.setCategoryList(info.GoodsCategory);
        }
        handler.sendEmptyMessage(MSG_REFRESH_GOODS_CATEGORY);
    }

    /**
     * 搜索菜单
     */
    private void showSearchPop() {
        // Popup height is 47% of the screen height, truncated; a 1920-pixel screen gives 902.
        int h = (int) (Configure.screenHeight * 0.47);

        // The search view is built once. The level-1 categories are read only at that point, so
        // categories stored later do not reach the view.
        if (mSearchPopView == null) {
            mSearchPopView = new GoodsSearchPopView(this);
            mSearchPopView.setOnMyKeyListener(new SearchPopView.OnMyKeyListener() {

                // A search with a scope stores the keyword and category, which getData adds to
                // every request URL. It then empties the list and reloads from page 1.
                @Override
                public void onSearch(String _key, String scope) {
                    mPopupWindow.dismiss();
                    key = _key;
                    cate = scope;
                    goodsList.clear();
                    refreshAll();
                }

                @Override
                public void onSearch(String _key) {
                }

                @Override
                public void onScope(String key) {
                }

                @Override
                public void onKey(int id) {
                    switch (id) {
                        case R.id.hbg:
                            mPopupWindow.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            });

            List<GoodsCategory> data = CategoryUtil.getCategoryByLevel("1");
            if (data != null) {
                mSearchPopView.refData(data);
            }
        }

        // The popup is reused between searches. Dismissing it hides the keyboard through the
        // search view.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mSearchPopView, LayoutParams.FILL_PARENT, h);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mSearchPopView.hiddenInput();
                }
            });
        }
        // A background drawable plus focusable lets the popup take key input and close on an
        // outside touch. It is placed under shadow_head and pulled up by dp12 so it overlaps the
        // header.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(findViewById(R.id.shadow_head), 0,
                (int) -getResources().getDimension(R.dimen.dp12));
    }

    /**
     * Page number of the last request, or -999 when nothing has been requested since the last
     * reset. refreshData stops when it equals pageNext, so the same page is not fetched twice.
     */
    private int firstPage = -999;

    /**
     * Loads pageNext on a background thread and reports through MSG_REFRESH_SHOPS. With clear,
     * paging restarts at page 1. Without clear, it continues with the next page, as the scroll
     * callbacks do.
     */
    private void refreshData(final boolean clear) {
        if (clear) {
            firstPage = -999;
            pageNext = 1;
        }

        // pageNext drops to zero or below once the server reports no next page. A late scroll
        // callback then only hides the progress dialog.
        if (pageNext <= 0) {
            Log.d(TAG, "has get all data now");
            isRefreshing = false;
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            return;
        }

        // Only one loader runs at a time. A second call while one is active is simply dropped.
        if (shopRefreshThread != null) {
            Log.d(TAG, "data refresh thread is running");
            return;
        }

        // Example: page 3 is loaded, so getData sets firstPage to 3. If the server then answers
        // with Page 3, pageNext equals firstPage and further scroll callbacks end here.
        if (firstPage == pageNext) {
            isRefreshing = false;
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            return;
        }
        System.out.println("htc: call refresh all");

        // Posted to the UI thread because scroll callbacks may call in from outside it. The active
        // check keeps the dialog from appearing after the activity has paused or stopped.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (active)
                    progress.show();
            }
        });

        isRefreshing = true;
        // MyThread carries a stop flag that refreshAll sets. Each result path checks it before
        // touching the UI, so a cancelled load does not add a stale page.
        shopRefreshThread = new MyThread() {

            @Override
            public void run() {

                ListResult<Goods> res;
                try {
                    res = getData(pageNext);
                } catch (HttpHostConnectException e1) {
                    if (isNeedStop()) return;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hintView.setHint("哎呀!网络不给力了...");
                            Message message = new Message();
                            message.what = MSG_REFRESH_SHOPS;
                            handler.sendMessage(message);
                        }
                    });
                    return;
                } catch (IOException e1) {
                    if (isNeedStop()) return;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hintView.setHint("加载出错了...");
                            Message message = new Message();
                            message.what = MSG_REFRESH_SHOPS;
                            handler.sendMessage(message);
                        }
                    });
                    return;
                } catch (JSONException e1) {
                    if (isNeedStop()) return;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hintView.setHint("呃…找不到商品了");
                            Message message = new Message();
                            message.obj = new ArrayList<Goods>();
                            message.what = MSG_REFRESH_SHOPS;
                            handler.sendMessage(message);
                        }
                    });
                    return;
                }

                // The field is cleared only if it still points at this thread. refreshAll may
                // already have replaced it with a newer loader, and clearing it here would let a
                // third load start.
                if (shopRefreshThread == this) {
                    shopRefreshThread = null;
                    isRefreshing = false;
                }

                // A stopped load only hides the progress dialog and leaves the list alone.
                if (isNeedStop()) {
                    handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                } else {
                    if (res != null) {
                        // The server's Page value becomes the next page to request, so zero or
                        // less ends paging.
                        pageNext = res.page;
                        final List<Goods> result = res.result;

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // An empty page only changes the hint text here. The handler then
                                // decides what the list and hint view show.
                                if (result.size() == 0) {
                                    hintView.setHint("呃…找不到商品了");
                                }
                            }
                        });
                    } else {
                        // A null result means getData got no goods list. firstPage moves back one
                        // page, so pageNext 4 gives firstPage 3 and the same page can be retried.
                        // On a fresh load it also shows the "no goods found" toast.
                        Log.d(TAG, "no data get, with params page:" + pageNext);
                        firstPage = pageNext - 1;
                        if (clear)
                            handler.sendEmptyMessage(MSG_EMPTY);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hintView.setHint("加载出错了...");
                            }
                        });
                    }

                    // obj stays null when nothing came back. The handler reads null as a load
                    // error and shows the retry button.
                    Message message = new Message();
                    message.what = MSG_REFRESH_SHOPS;
                    if (res != null)
                        message.obj = res.result;
                    handler.sendMessage(message);
                }
            }
        };

        shopRefreshThread.start();// 开始线程
    }

    /**
     * Runs after each page is appended. It marks unavailable goods (Status "2") as not selected
     * (-1 pieces), both in the list and in the cart. Cart variants with a positive count are put
     * back after their base rows, because a reload only brings back base goods.
     */
    private void resetGoodsList() {
        for (Goods g : goodsList) {
            if (g.Status.equalsIgnoreCase("2")) {
                g.setBookPieces(-1);
            }
        }

        Set<String> tmp = OrderCounter.IGOODS.keySet();
        for (String s : tmp) {
            Goods t = OrderCounter.IGOODS.get(s);
            if (t.Status.equalsIgnoreCase("2")) {
                t.setBookPieces(-1);
            } else if (s.contains("++") && t.getBookPieces() > 0)
                addPropGoods(t);
        }
    }

    /**
     * The base code is the part of the variant code before "++", so "G100++A:B" belongs to "G100".
     * The variant is inserted after an available base row (Status "1"); a base that is not
     * available resets the variant to -1. Nothing happens if the base is not in the list yet. A
     * variant already in the list is removed when its Status is "2". contains and remove depend on
     * Goods equality.
     */
    private void addPropGoods(Goods g) {
        if (goodsList != null) {
            if (!goodsList.contains(g)) {
                int j = g.GoodsCode.indexOf("++");
                String code = g.GoodsCode.substring(0, j);
                for (int i = 0; i < goodsList.size(); i++) {
                    Goods t = goodsList.get(i);
                    if (t.GoodsCode.equalsIgnoreCase(code)) {
                        if (t.Status.equals("1")) {
                            goodsList.add(i + 1, g);
                        } else
                            g.setBookPieces(-1);
                        break;
                    }
                }
            } else if (g.Status.equals("2")) {
                goodsList.remove(g);
            }
        }
    }

    /**
     * 根据商家编号获取该商家的物品列表
     *
     * @param page
     * @return
     * @throws IOException
     * @throws JSONException
     * @throws HttpHostConnectException
     */
    private ListResult<Goods> getData(int page) throws IOException,
            JSONException, HttpHostConnectException {
        // The URL template takes shop.ShopId and the page number. Category and keyword are
        // URL-encoded as UTF-8 and added only when non-empty.
        String url = String.format(Constant.SearchShopGoodsList, shop.ShopId,
                page);

        if (!TextUtils.isEmpty(cate))
            url += ("&stCategory=" + URLEncoder.encode(cate, "UTF-8"));

        if (!TextUtils.isEmpty(key))
            url += ("&stKey=" + URLEncoder.encode(key, "UTF-8"));

        ReturnGoods returnGoods = HttpUtil.httpObject(url, ReturnGoods.class);
        // Set only once the HTTP call returns without throwing, so a failed request does not count
        // as the page already fetched.
        firstPage = page;
        // Both a null response and a missing GoodsList give null, and the loader treats that as an
        // error.
        if (returnGoods != null && returnGoods.GoodsList != null) {
            List<Goods> goodsList = new ArrayList<Goods>();
            for (Goods goods : returnGoods.GoodsList) {
                goodsList.add(goods);
            }
            return new ListResult<Goods>(
                    Utils.ParseInt(returnGoods.Page), goodsList);
        }
        return null;
    }

    @Override
    public void makeQuickReturn() {
        quickReturnView.setVisibility(View.VISIBLE);
        // API 11 and later use the animated QuickReturn. Older versions get the plain
        // DefScrollHolder, and both call refreshData(false) from their callbacks.
        if (Build.VERSION.SDK_INT >= 11)
            effects();
        else
            noEffects();
    }

    private void noEffects() {
        goods.setOnScrollListener(new DefScrollHolder<Goods>(goodsList, this,
                new DefScrollHolder.DefScrollCallBack() {

                    @Override
                    public void callBack() {
                        Log.d(TAG, "onScroll to bottom ,with page " + pageNext);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                refreshData(false);
                            }
                        });
                    }
                }));
    }

    @TargetApi(11)
    private void effects() {
        // QuickReturn moves quickReturnView relative to the list header's placeholder. The global
        // layout listener lets it track the placeholder's position after layout.
        final QuickReturn<Goods> quickReturn = new QuickReturn<Goods>(
                goods, quickReturnView, placeHolder);
        goods.getViewTreeObserver().addOnGlobalLayoutListener(
                quickReturn.makeOnGlobalLayoutListener());

        goods.setOnScrollListener(quickReturn
                .makeOnScrollListener(new QuickReturnScrollHolder<Goods>(
                        goodsList, this,
                        new QuickReturnScrollHolder.ScrollCallBack() {

                            @Override
                            public void callBack(int last) {
                                refreshData(false);
                            }
                        })));
    }

    /**
     * Sticky bar over the list, shown once the first load is handled.
     */
    private View quickReturnView; // 菜单数量 / 价格
    /**
     * View inside the list header that QuickReturn follows to position the sticky bar.
     */
    private View placeHolder;

    private void init() {
        // Views are looked up in an order that matters. The goods ListView must exist before
        // initShopInfo, because the handler chain that follows uses it. initQuickReturn adds the
        // list header while no adapter is set yet.
        mContainer = (FrameLayout) findViewById(R.id.container);
        bottom = findViewById(R.id.bottom);
        num = (TextView) findViewById(R.id.num);
        price = (TextView) findViewById(R.id.price);
        // For a closed shop the price field shows a notice instead of a total. calc therefore
        // leaves it visible while the cart is empty.
        if (checkShopStatus()) {
            price.setText(getString(R.string.hint_12));
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }
        goods = (ListView) findViewById(R.id.goods);
        initHead();
        initShopInfo();
        hintView = (HintView) findViewById(R.id.hint_view);
        hintView.setTryAgainListener(new TryAgain() {

            @Override
            public void tryAgain() {
                // Retry restarts from page 1 only when nothing is loaded yet. Otherwise it asks
                // for the next page and keeps the rows already shown.
                refreshData(goodsList.isEmpty());
            }
        });
        rightHint = findViewById(R.id.right_hint);
        rightHint.setVisibility(View.VISIBLE);
        rightHint.setOnClickListener(ShanghuGoodsActivityQR.this);
        checkout = (TextView) findViewById(R.id.checkout); // 结算
        checkout.setOnClickListener(ShanghuGoodsActivityQR.this);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        black = findViewById(R.id.black);
        black.setOnClickListener(ShanghuGoodsActivityQR.this);
        prop_panel = findViewById(R.id.prop_panel);
        prop_bg = findViewById(R.id.prop_bg);
        black_bg = findViewById(R.id.black_bg);
        prop_ok = findViewById(R.id.prop_ok);
        prop_cancel = findViewById(R.id.prop_cancel);
        prop_ok.setOnClickListener(ShanghuGoodsActivityQR.this);
        prop_cancel.setOnClickListener(ShanghuGoodsActivityQR.this);
        prop_container = (LinearLayout) findViewById(R.id.prop_container);
        prop_goods_name = (TextView) findViewById(R.id.prop_goods_name);
        prop_goods_price = (TextView) findViewById(R.id.prop_goods_price);
        Configure.init(this); // 初始化
        initQuickReturn();
    }

    /**
     * 初始化标题栏
     */
    private void initHead() {
        title = (StrokenTextView) findViewById(R.id.title); // 商家标题
        initTitle(shop.ShopName);
        right = (TextView) findViewById(R.id.right); // 搜索
        right.setBackgroundResource(R.drawable.bar_search);
        right.setText("");
        right_1 = (TextView) findViewById(R.id.right_1);
        left = (ImageView) findViewById(R.id.left); // 返回
        left.setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        right.setOnClickListener(this);
        right_1.setOnClickListener(this);
    }

    /**
     * Splits the name at the first "(". For example "Shop(East)" puts "Shop" in the main title and
     * "(East)" in the second line; a name without a bracket hides the second line. A null name
     * becomes empty.
     */
    private void initTitle(String text) {
        StrokenTextView titleDown = (StrokenTextView) findViewById(R.id.title_down);
        String shopName, branch = "";
        if (text == null) {
            text = "";
        }
        int indexOf = text.indexOf("(");
        if (indexOf != -1) {
            shopName = text.substring(0, indexOf);
            branch = text.substring(indexOf);
        } else {
            shopName = text;
        }

        if (TextUtils.isEmpty(branch)) {
            title.setText(shopName);
            title.setText(shopName);
            titleDown.setVisibility(View.GONE);
        } else {
            titleDown.setVisibility(View.VISIBLE);
            title.setText(shopName);
            titleDown.setText(branch);
        }
        // re_title stays hidden in menu mode and is shown only by setMode(SINFO).
        findViewById(R.id.re_title).setVisibility(View.GONE);
    }

    // 实现QuickReturn接口的方法
    @SuppressLint("InflateParams")
    @Override
    public void initQuickReturn() {
        // The sticky bar starts INVISIBLE, so it still takes up its space, and the first page
        // result makes it visible.
        quickReturnView = findViewById(R.id.sticky);
        quickReturnView.setVisibility(View.INVISIBLE);

        View header = getLayoutInflater().inflate(R.layout.nevigation_head_placeholder,
                null);
        placeHolder = header.findViewById(R.id.placeholder);
        // The header goes in before any adapter is set. Adapter positions in getView still match
        // goodsList indexes, because the list wraps the adapter and offsets the header itself.
        goods.addHeaderView(header);
    }

    /**
     * 处理底部菜单价格之类的可见性
     *
     * @param flag
     */
    private void bottomVisibility(int flag) {
        // When the cart bar is shown, the list gets a dp110 bottom margin so its last rows are not
        // hidden behind the bar. GONE removes the margin, and INVISIBLE leaves it as it is.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) goods
                .getLayoutParams();
        bottom.setVisibility(flag);
        if (flag == View.VISIBLE) {
            params.setMargins(0, 0, 0,
                    (int) getResources().getDimension(R.dimen.dp110));
        } else if (flag == View.GONE) {
            params.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * 商家是否是关店状态
     *
     * @return
     */
    private boolean checkShopStatus() {
        // A shop counts as closed only when Status equals the closed text exactly. A null shop
        // counts as open.
        return shop != null && TextUtils.equals("关店", shop.Status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        BiandangAPP.now = this;
        // OrderCounter is static state that other screens can change, so the cart bar is
        // recalculated on each return. This happens only once info is known, because it needs the
        // minimum spend.
        if (info != null) {
            refCounterDisplay();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    /**
     * 商品列表重新加载
     */
    public void refreshAll() {
        if (shopRefreshThread != null) {
            shopRefreshThread.setNeedStop(true);
            shopRefreshThread = null;
        }

        pageNext = 1;
        firstPage = -999;
        goodsList.clear();
        calc();
        refreshData(true);
    }

    /**
     * Reached from the handler after the shop info step, so the first goods request always comes
     * after category setup.
     */
    private void initGoods() {

        pageNext = 1;
        goods.setOnItemClickListener(this);
        refreshData(true);
    }

    /**
     * Message codes the handler switches on. MSG_REFRESH_SHOPS carries a page list, an empty list,
     * or null for an error.
     */
    private static final int MSG_REFRESH_SHOPS = 0, MSG_REFRESH_GOODS_CATEGORY = 1,
            MSG_EMPTY = 3, MSG_HIDE_PROGRESS = 9;

    /**
     * Created as a field on the main thread, so it runs on the UI thread. All list changes from
     * page loads happen here rather than on the loader thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_SHOPS:
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    quickReturnView.setVisibility(View.VISIBLE);
                    if (msg.obj != null) {
                        // An empty page replaces the list with the hint and no retry button. This
                        // branch leaves shopRefreshThread as it is.
                        if (((List<Goods>) msg.obj).size() == 0) {
                            hintView.setVisibility(View.VISIBLE);
                            hintView.disTryAgain();
                            goods.setVisibility(View.GONE);
                            break;
                        } else {
                            // 显示商品列表，隐藏提示
                            goods.setVisibility(View.VISIBLE);
                            hintView.setVisibility(View.GONE);

                            // The new page is appended before resetGoodsList, so variants can be
                            // placed next to base rows from this page.
                            goodsList.addAll((Collection<? extends Goods>) msg.obj);
                            resetGoodsList();

                            if (goodsList != null) {
                                // Cart counts are copied by exact code. For example, a cart entry
                                // "G100" with 2 pieces makes the "G100" row show 2.
                                for (int i = 0; i < goodsList.size(); i++) {
                                    Goods g = goodsList.get(i);
                                    if (OrderCounter.IGOODS != null && OrderCounter.IGOODS.containsKey(g.GoodsCode)) {
                                        g.setBookPieces(OrderCounter.IGOODS.get(g.GoodsCode).getBookPieces());
                                    }
                                }
                            }
                            // The adapter and the quick-return scroll listener are created with
                            // the first non-empty page only. Later pages just notify the adapter.
                            if (adapter == null) {
                                adapter = new GoodsAdapter();
                                goods.setAdapter(adapter);
                                makeQuickReturn();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null list means a load error, so the hint shows with its retry button.
                        hintView.setVisibility(View.VISIBLE);
                        hintView.openButton();
                        goods.setVisibility(View.GONE);
                    }
                    // Clears the loader reference so the next scroll can start another page.
                    shopRefreshThread = null;
                    break;
                case MSG_REFRESH_GOODS_CATEGORY:
                    initGoods();
                    break;
                case MSG_EMPTY:
                    quickReturnView.setVisibility(View.VISIBLE);
                    Toast.makeText(ShanghuGoodsActivityQR.this, "没有找到任何商品",
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_HIDE_PROGRESS:// 隐藏进度条
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                default:
                    break;
            }

        }

        ;
    };

    /**
     * Binds goodsList rows. Three tags on goods_container hold the item, its list index and its
     * count TextView. onClick finds them through each button's parent, so the buttons must stay
     * direct children of goods_container.
     */
    class GoodsAdapter extends BaseAdapter {

        public GoodsAdapter() {
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"InflateParams", "NewApi"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                try {
                    convertView = View.inflate(ShanghuGoodsActivityQR.this,
                            R.layout.goods_item, null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    return convertView;
                }
            }
            View goods_container = convertView
                    .findViewById(R.id.goods_container);
            if (goodsList.size() != 0) {
                Goods item = goodsList.get(position);// 获得商品对象
                // A null entry gets a placeholder item, but the recycled view is returned without
                // binding anything to it.
                if (item == null) { // 没有商品
                    item = new Goods();
                    item.Status = "2";
                } else {
                    final ImageView logo = (ImageView) convertView
                            .findViewById(R.id.logo); // 获得商品logo图片
                    // The default image is set first, so a recycled row never shows the previous
                    // row's picture while loading.
                    logo.setImageResource(R.drawable.tu);
                    final ImageView signurl = (ImageView) convertView
                            .findViewById(R.id.signurl);
                    TextView name = (TextView) convertView.findViewById(R.id.name); // 商品的名字
                    TextView unit = (TextView) convertView.findViewById(R.id.unit); // 价格,g重量,件
                    final TextView qty = (TextView) convertView.findViewById(R.id.num);
                    // Font size depends on name length: 14 or more characters use 14, 10 to 13 use
                    // 16, and fewer than 10 use 18; a 12-character name gets 16.
                    int lenght = item.GoodsName.length();
                    if (lenght >= 14) {
                        name.setTextSize(14);
                    } else if (lenght >= 10) {
                        name.setTextSize(16);
                    } else if (lenght < 10) {
                        name.setTextSize(18);
                    }
                    name.setText(item.GoodsName);
                    goods_container.setTag(R.id.tag_goods_item, item);
                    goods_container.setTag(R.id.tag_goods_index, position);
                    goods_container.setTag(R.id.tag_goods_num, qty);
                    View number = convertView.findViewById(R.id.number);
                    View zanqu = convertView.findViewById(R.id.zanqu); // 暂缺
                    TextView proplist = (TextView) convertView
                            .findViewById(R.id.proplist); // 规格属性提示
                    View hasprop = convertView.findViewById(R.id.hasprop); // 规格属性
                    View goods_zoom = convertView.findViewById(R.id.goods_zoom); // 商品详情
                    View all = convertView.findViewById(R.id.all);
                    convertView.findViewById(R.id.reduce1).setOnClickListener(
                            ShanghuGoodsActivityQR.this); // 普通商品的减1
                    convertView.findViewById(R.id.plus1).setOnClickListener(
                            ShanghuGoodsActivityQR.this); // 普通商品的加1
                    convertView.findViewById(R.id.goods_info).setOnClickListener(
                            ShanghuGoodsActivityQR.this); // 获取商品图片
                    all.setOnClickListener(ShanghuGoodsActivityQR.this);

                    // The price shown includes the variant's option surcharge. For example,
                    // SalePrice "12.5" with a 3 surcharge gives 15.5 before formatting and the
                    // "/unit" suffix.
                    float price = Utils.ParseFloat(item.SalePrice)
                            + item.getExtendedPropQtum(); // 合并带属性商品价格之和的价格
                    String unitString = "￥" + Utils.formatPrice(price) + "/"
                            + item.Unit;// 价格/单位

                    // Available goods with -1 pieces show the add button. Goods in the cart show
                    // the counter. Any other count is reset to -1, so a row is never counted as
                    // selected without a cart entry. Unavailable goods show the out-of-stock
                    // marker and lose any count.
                    if (TextUtils.equals("1", item.Status)) {
                        if (item.getBookPieces() == -1) {
                            number.setVisibility(View.GONE);
                            all.setVisibility(View.VISIBLE);
                        } else if (OrderCounter.hasGoods(item.GoodsCode)) { // 已加入购物车的商品
                            qty.setText("" + item.getBookPieces());
                            number.setVisibility(View.VISIBLE);
                            all.setVisibility(View.GONE);
                        } else {
                            item.setBookPieces(-1);
                            number.setVisibility(View.GONE);
                            all.setVisibility(View.VISIBLE);
                        }
                        zanqu.setVisibility(View.GONE);
                    } else {
                        number.setVisibility(View.GONE);
                        all.setVisibility(View.GONE);
                        zanqu.setVisibility(View.VISIBLE);
                        item.setBookPieces(-1);
                    }
                    proplist.setText("");
                    proplist.setTextSize(18);
                    unit.setTextSize(20);
                    // 处理带有属性的商品的样式，以及大于2行文字的处理
                    if (item.HasExtProp()) { // 本商品带属性
                        if (number.getVisibility() != View.VISIBLE) {// 没有选中
                            hasprop.setVisibility(View.VISIBLE);
                        } else {// 选中
                            hasprop.setVisibility(View.GONE);
                            String _extendedPropName = item
                                    .getExtendedPropName();
                            if (!TextUtils.isEmpty(_extendedPropName)) {
                                // length() here is the length of the name text already set on the
                                // TextView, so long goods names also shrink the option and price
                                // text.
                                if (name.length() > 7) {// 字数稍多
                                    proplist.setTextSize(14);
                                    unit.setTextSize(18);
                                }

                                if (_extendedPropName.length() >= 9) {
                                    proplist.setTextSize(14);
                                }
                                if (_extendedPropName.length() >= 14) {
                                    proplist.setTextSize(12);
                                }
                                if (_extendedPropName.length() >= 30) {
                                    _extendedPropName = _extendedPropName
                                            .substring(0, 28) + "...)";
                                    proplist.setTextSize(12);
                                }
                                if (TextUtils.isEmpty(_extendedPropName)) {
                                    proplist.setVisibility(View.GONE);
                                } else {
                                    proplist.setVisibility(View.VISIBLE);
                                    proplist.setText(_extendedPropName);
                                }
                            }
                        }
                        // Unavailable goods never show the options marker, even when they have
                        // options.
                        if (item.Status.equalsIgnoreCase("2")) {
                            hasprop.setVisibility(View.GONE);
                        }
                    } else { // 本商品不带属性.
                        hasprop.setVisibility(View.GONE);
                    }
                    unit.setText(unitString);
                    final String picUrl = item.PicUrl;
                    // The URL is stored on the recycled ImageView. Each callback compares it with
                    // the URL it started with, so a late image is not drawn into a row that now
                    // shows other goods.
                    logo.setTag(picUrl);
                    imageLoader.loadImage(item.PicUrl,
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    if (!TextUtils.equals(picUrl, (String) logo.getTag()))
                                        return;
                                    logo.setImageResource(R.drawable.tu);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    if (!TextUtils.equals(picUrl, (String) logo.getTag()))
                                        return;
                                    try {
                                        if (loadedImage != null) {
                                            logo.setImageBitmap(loadedImage);
                                        } else {
                                            logo.setImageResource(R.drawable.tu);
                                        }
                                    } catch (Exception e) {
                                    }
                                    ;
                                }
                            });
                    // The brand image is loaded only when LogoUrl is set; otherwise the view is
                    // hidden. The same tag check keeps late results out of recycled rows.
                    if (!TextUtils.isEmpty(item.LogoUrl)) {
                        signurl.setVisibility(View.VISIBLE);
                        final String logoUrl = item.LogoUrl;
                        signurl.setTag(logoUrl);
                        imageLoader.loadImage(item.LogoUrl,
                                new SimpleImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri,
                                                                 View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view, FailReason failReason) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view, Bitmap loadedImage) {
                                        if (!TextUtils.equals(logoUrl, (String) signurl.getTag()))
                                            return;
                                        try {
                                            signurl.setImageBitmap(loadedImage);
                                        } catch (Exception e) {
                                        }
                                        ;
                                    }
                                });
                    } else
                        signurl.setVisibility(View.GONE);

                    // The zoom marker means tapping goods_info opens a detail image page instead
                    // of adding the goods.
                    if (TextUtils.isEmpty(item.DetailPicUrl)) {
                        goods_zoom.setVisibility(View.GONE);
                    } else {
                        goods_zoom.setVisibility(View.VISIBLE);
                    }
                    convertView.findViewById(R.id.conrner).setBackgroundResource(
                            R.drawable.shanghu_conrner);
                }
            }
            return convertView;// 返回该view

        }

    }

    /**
     * 增减商品的件数
     *
     * @param v     显示件数的控件
     * @param goods
     * @param flag  是否是add
     */
    private void plusGoods(TextView v, Goods goods, boolean flag) {
        if (checkShopStatus()) {
            UIUtils.showPopDialog(this, home, "下单提示", getString(R.string.hint_10),
                    getString(R.string.hint_08), null, null, null);
            return;
        }
        int pieces = goods.getBookPieces();
        if (pieces < 0)
            pieces = 0;
        float salePrice = Float.parseFloat(goods.SalePrice);
        float propPrice = goods.getExtendedPropQtum();
        // The map stores the same Goods instance the row shows, so setting pieces afterwards
        // updates the cart entry as well. The price added includes the surcharge, for example 12.5
        // + 3 = 15.5.
        if (flag) {
            bottomVisibility(View.VISIBLE);
            pieces++;
            OrderCounter.IGOODS.put(goods.GoodsCode, goods);
            OrderCounter.addPrice(salePrice + propPrice);
        } else {
            pieces--;
            // Going from 1 to 0 stores -1, so the row shows the add button again. A variant row is
            // also removed from the list, and the goods leave the cart map.
            if (pieces == 0) {
                pieces = -1;
                if (goods.GoodsCode.contains("++"))
                    goodsList.remove(goods);

                OrderCounter.IGOODS.remove(goods.GoodsCode);
            }
            OrderCounter.minusGoods(goods.GoodsCode);
            OrderCounter.minusPrice(salePrice + propPrice);
        }
        v.setText(pieces + "");
        goods.setBookPieces(pieces);
        // calc runs before the adapter refresh, so the bar and the rows show the same new counts.
        calc();
        adapter.notifyDataSetChanged();
    }

    /**
     * 重新计算件数和价格
     */
    private void calc() {
        // Adds up the positive counts in the cart and writes the total into num. It then calls
        // refCounterDisplay, which overwrites num with the remaining amount while the total is
        // under the minimum spend. num therefore holds either a piece count or an amount.
        int pieces = 0;
        if (OrderCounter.IGOODS != null && OrderCounter.IGOODS.values() != null) {
            for (Goods goods : OrderCounter.IGOODS.values()) {
                int piece = goods.getBookPieces();
                if (piece > 0) {
                    pieces += piece;
                }
            }
            num.setText("" + pieces);
            if (pieces != 0) {
                price.setText("￥"
                        + Utils.formatPrice(OrderCounter.getTotalPrice()));
                price.setVisibility(View.VISIBLE);
            } else if (!checkShopStatus()) {
                price.setVisibility(View.GONE);
            }
            refCounterDisplay();
        }
    }

    private void _back() {
        finish();
        overridePendingTransition(R.anim.no_change,
                R.anim.left2right);
    }

    /**
     * back方法
     */
    private void back() {
        String t = num.getText().toString();
        int visibility = bottom.getVisibility();
        if (visibility == View.VISIBLE && !TextUtils.equals("0", t)) {
            UIUtils.showPopDialog(this, home, "放弃订单", "您正在填写订单，要放弃订单吗？", "取消",
                    null, "确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UIUtils.closePopDialog();
                            OrderCounter.clearAll();
                            goodsList.clear();
                            finish();
                            overridePendingTransition(R.anim.no_change,
                                    R.anim.left2right);
                        }
                    });
        } else {
            OrderCounter.clearAll();
            finish();
            overridePendingTransition(R.anim.no_change,
                    R.anim.left2right);
        }
    }

    /**
     * Switches between shop details and the goods menu inside mContainer. The container is emptied
     * first, so only one mode's view is shown at a time.
     */
    @SuppressLint("ResourceAsColor")
    private void setMode(int mode) {
        right_1.setText("");
        smode = mode;
        mContainer.setBackgroundResource(android.R.color.transparent);
        mContainer.removeAllViews();
        switch (mode) {
            case SINFO:// shop info
                // The detail view needs info. Without it a toast is shown and the container stays
                // empty.
                if (info == null) {
                    Toast.makeText(ShanghuGoodsActivityQR.this, "取不到店铺信息",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                findViewById(R.id.re_title).setVisibility(View.VISIBLE);
                bottomVisibility(View.GONE);
                // Fan count comes from the list item, not the fetched info, so the detail view
                // shows the value the shop list had.
                info.Fans = shop.Fans;
                mShopInfoView = new ShopInfoView(ShanghuGoodsActivityQR.this);
                mShopInfoView._checkCollect();
                mShopInfoView.init(info);

                right.setVisibility(View.INVISIBLE);
                // In detail mode the second title-bar button is handled by the detail view. The
                // search button is hidden and the cart bar is removed.
                right_1.setOnClickListener(mShopInfoView);
                rightHint.setVisibility(View.GONE);
                mContainer.setBackgroundResource(R.color.COLOR_5);
                mContainer.addView(mShopInfoView);
                break;

            case SMENU:
                // Menu mode restores the title, the search button and the detail entry.
                // refCounterDisplay brings the cart bar back if the total is above zero.
                findViewById(R.id.re_title).setVisibility(View.GONE);
                refCounterDisplay();
                rightHint.setVisibility(View.VISIBLE);
                right.setVisibility(View.VISIBLE);
                right_1.setVisibility(View.INVISIBLE);
                right.setOnClickListener(this);

                break;
            default:
                break;
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        // All clicks arrive here. Row buttons are told apart by id, and their row data comes from
        // the tags set in getView.
        switch (v.getId()) {
            case R.id.left:
                if (null != mSearchPopView)
                    mSearchPopView.hideSoftInput();
                // Back from detail or SCOMM mode returns to the menu. Only in menu mode does it
                // leave the screen through back().
                if (smode == SINFO) {
                    MobclickAgent.onEvent(this, "event_show_menu");
                    setMode(SMENU);
                } else if (smode == SCOMM) {
                    setMode(SMENU);
                } else
                    back();
                break;
            case R.id.right:
                showSearchPop();
                break;
            case R.id.plus1: { // 普通商品的加1
                if (smode != SMENU)
                    return;

                View goods_container = (View) v.getParent();
                Goods item = (Goods) goods_container
                        .getTag(R.id.tag_goods_item);
                TextView qty = (TextView) goods_container
                        .getTag(R.id.tag_goods_num);
                if (item != null) {
                    plusGoods(qty, item, true);
                }
                break;
            }
            case R.id.reduce1: { // 普通商品的减1
                if (smode != SMENU)
                    return;

                View goods_container = (View) v.getParent();
                Goods item = (Goods) goods_container
                        .getTag(R.id.tag_goods_item);
                TextView qty = (TextView) goods_container
                        .getTag(R.id.tag_goods_num);
                if (item != null) {
                    plusGoods(qty, item, false);
                }
                break;
            }
            // Goods with options and no pieces yet open the options overlay. The row index is kept
            // on prop_ok so a new variant can be inserted after it. Otherwise, or once selected,
            // the count goes up by one.
            case R.id.all: { // 规格商品的选择
                if (smode != SMENU)
                    return;

                View goods_container = (View) v.getParent();
                Goods item = (Goods) goods_container
                        .getTag(R.id.tag_goods_item);
                TextView qty = (TextView) goods_container
                        .getTag(R.id.tag_goods_num);
                int position = (Integer) goods_container
                        .getTag(R.id.tag_goods_index);
                if (item != null && TextUtils.equals(item.Status, "1")) {
                    if (item.PropList != null && item.getBookPieces() < 1) {
                        showPropBG(item);
                        prop_ok.setTag(position);
                        return;
                    }

                    plusGoods(qty, item, true);
                }
                break;
            }
            // With a detail image this opens the image page and passes the sold count. Without one
            // it acts like the add button, but only in menu mode.
            case R.id.goods_info: { // 规格商品的详细信息图
                View goods_container = (View) v.getParent();
                Goods item = (Goods) goods_container
                        .getTag(R.id.tag_goods_item);
                TextView qty = (TextView) goods_container
                        .getTag(R.id.tag_goods_num);
                int position = (Integer) goods_container
                        .getTag(R.id.tag_goods_index);

                String url = item.DetailPicUrl;
                String sends = item.SendPieces + "人已购买";
                if (!TextUtils.isEmpty(url)) {
                    Intent k = new Intent(ShanghuGoodsActivityQR.this,
                            GoodsInfoActivity.class);
                    k.putExtra("picUrl", url);
                    k.putExtra("sendQty", sends);
                    startActivity(k);
                } else {
                    if (smode != SMENU)
                        return;

                    if (item != null && TextUtils.equals(item.Status, "1")) {
                        if (item.PropList != null && item.getBookPieces() < 1) {
                            showPropBG(item);
                            prop_ok.setTag(position);
                            return;
                        }

                        plusGoods(qty, item, true);
                    }

                }

                break;
            }
            case R.id.right_hint:
                setMode(SINFO);
                MobclickAgent.onEvent(this, "event_show_shop_info");
                break;

            case R.id.prop_check_item:
                checkedPropCheck(v);
                break;

            case R.id.prop_radio_item:
                checkedPropRadio(v);
                break;
            case R.id.checkout:
                checkout();
                break;
            // Cancelling closes the overlay and clears any option selection left from an earlier
            // confirm.
            case R.id.prop_cancel:
                black.setVisibility(View.GONE);
                ExtendedPropQtum = 0;
                ExtendedPropId = "";
                ExtendedPropName = "";
                break;

            // Confirms the overlay's choices as one cart variant. A closed shop, or goods whose
            // options are all unavailable, leave everything unchanged, and in the second case the
            // overlay stays open.
            case R.id.prop_ok:
                if (checkShopStatus()) {
                    UIUtils.showPopDialog(this, home, "下单提示",
                            getString(R.string.hint_10), getString(R.string.hint_08), null,
                            null, null);
                    return;
                }

                // prop_cancel's tag holds the base goods, set by showPropBG.
                Goods tmp = (Goods) prop_cancel.getTag();
                if (isALLPropZQ(tmp)) {
                    return;
                }

                refreshExtendedProp();
                // Variant code is the base code, "++", and the chosen option ids joined by ":".
                // For example "G100" with options A and B gives "G100++A:B".
                String goodsCode = tmp.GoodsCode + "++" + ExtendedPropId;
                Goods obj = null;
                // Choosing the same options again adds one piece to the existing variant instead
                // of creating another row.
                if (OrderCounter.IGOODS.containsKey(goodsCode)) {
                    obj = OrderCounter.IGOODS.get(goodsCode);
                    obj.setBookPieces(obj.getBookPieces() + 1);
                    black.setVisibility(View.GONE);
                    OrderCounter.IGOODS.put(obj.GoodsCode, obj);
                    float salePrice = Float.parseFloat(obj.SalePrice);
                    float propPrice = obj.getExtendedPropQtum();
                    OrderCounter.addPrice(salePrice + propPrice);
                    adapter.notifyDataSetChanged();
                    calc();
                    return;
                }

                try {
                    // A clone keeps the base goods unchanged while the variant gets its own code,
                    // count, option names and surcharge.
                    obj = (Goods) tmp.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (obj != null) {
                    obj.GoodsCode = goodsCode;
                    obj.setBookPieces(1);
                    obj.setExtendedPropId(ExtendedPropId);
                    // Option names are shown in brackets, for example "(X/Y)". With no names the
                    // string stays empty, so the row shows no option text.
                    if (TextUtils.isEmpty(ExtendedPropName))
                        obj.setExtendedPropName("");
                    else
                        obj.setExtendedPropName("(" + ExtendedPropName + ")");

                    obj.setExtendedPropQtum(ExtendedPropQtum);

                    // Inserted right after the base row, using the index stored when the overlay
                    // opened.
                    goodsList.add((Integer) prop_ok.getTag() + 1, obj);
                    black.setVisibility(View.GONE);
                    OrderCounter.IGOODS.put(obj.GoodsCode, obj);
                    float salePrice = Float
                            .parseFloat(obj.SalePrice);
                    float propPrice = obj.getExtendedPropQtum();

                    OrderCounter.addPrice(salePrice + propPrice);
                    adapter.notifyDataSetChanged();
                    calc();
                }

                break;
        }
    }

    /**
     * 查看商品的属性是否全部为暂缺状态
     *
     * @param tmp
     * @return
     */
    private boolean isALLPropZQ(Goods tmp) {
        // True when every option has Status "2". An empty option array also gives true, which
        // blocks confirmation.
        for (GoodsProp gp : tmp.PropList) {
            if (!gp.Status.equals("2")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 购物车内显示的值
     */
    private void refCounterDisplay() {
        // Compares the cart total with the shop's minimum spend. For example, a minimum of 20 with
        // a total of 12.5 shows 7.5 still to go and disables checkout by removing its listener. At
        // or above the minimum, checkout is re-enabled and num keeps the piece count from calc.
        // The bar is shown only while the total is above zero.
        if (info != null) {
            float minimumSpending = Float.valueOf(info.getMinimumSpending());
            float totalPrice = OrderCounter.getTotalPrice();
            if (totalPrice < minimumSpending) {
                String price = Utils.formatPrice(minimumSpending - totalPrice);
                tv1.setText(getResources().getString(R.string.haicha));
                tv2.setText(getResources().getString(R.string.unit));
                num.setText("" + price);
                checkout.setBackgroundResource(R.raw.counter_checkout_flase);
                checkout.setOnClickListener(null);
            } else {
                tv1.setText(getResources().getString(R.string.yidian));
                tv2.setText(getResources().getString(R.string.unit_1));
                checkout.setBackgroundResource(R.raw.counter_checkout_true);
                checkout.setOnClickListener(this);
            }
            if (totalPrice > 0) {
                bottomVisibility(View.VISIBLE);
            } else {
                bottomVisibility(View.GONE);
            }
        }
    }

    /**
     * 点击购物车的结算
     */
    private void checkout() {
        // Checkout is clickable only at or above the minimum spend, so num then holds the piece
        // count, and "0" or empty means nothing was chosen.
        if (TextUtils.equals("关店", shop.Status)) {
            Toast.makeText(this, getString(R.string.hint_10), Toast.LENGTH_LONG)
                    .show();
        } else {
            String t = num.getText().toString();
            if (TextUtils.equals(t, "0") || TextUtils.isEmpty(t)) {
                Toast.makeText(this, "您尚未选择商品！", Toast.LENGTH_LONG).show();
            } else if (!UserUtils.getIsLogin(getApplication())) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
                Intent i = new Intent(ShanghuGoodsActivityQR.this,
                        LoginActivity.class);
                startActivity(i);
                ReturnPathFactory.getReturnPath(RegiestActivity.class)
                        .setReturnPath(ShanghuGoodsActivityQR.class);
            } else {
                // Orders are blocked when the located city differs from the selected city, except
                // for shops that Utils.isTest accepts.
                String city = LocationUtils.getInstance().getMyAddress(this).city;
                if (!city.equals(BiandangAPP.selectCity.CityName)
                        && !Utils.isTest(shop.ShopId)) {
                    Toast.makeText(this, "不同城市不允许下单.", Toast.LENGTH_LONG)
                            .show();
                } else {
                    MyAddress address = SharedpreferncesUtil
                            .getAddress(getApplicationContext());
                    // A notice stops the order only when all of these hold. Area-free ordering is
                    // off, and the saved address has a city different from the selected one. The
                    // shop id is not found in the fixed code string, and the parsed distance is
                    // above 10000.
                    if (!app.anyAreaOrder && address != null
                            && address.city != null
                            && !address.city.equals(BiandangAPP.selectCity.CityName)
                            && !"STDP001.STDP002.STDP009.STDP030"
                            .contains(shop.ShopId)
                            && Utils.ParseInt(shop.Distance) > 10000) {
                        UIUtils.showPopDialog(this, home, "下单提示",
                                getString(R.string.hint_21),
                                getString(R.string.hint_08), null, null, null);
                        return;
                    }

                    // The minimum spend is checked again before OrderDetailActivity opens. Request
                    // code 99 is what onActivityResult expects back.
                    if (OrderCounter.getTotalPrice() < Float.valueOf(info
                            .getMinimumSpending())) {
                        UIUtils.showPopDialog(this, home, "下单提示",
                                getString(R.string.hint_06)
                                        + shop.getMinimumSpending(),
                                getString(R.string.hint_08), null, null, null);
                    } else {
                        Intent i = new Intent(ShanghuGoodsActivityQR.this,
                                OrderDetailActivity.class);
                        i.putExtra("shop", info);
                        startActivityForResult(i, 99);
                        overridePendingTransition(R.anim.right2left,
                                R.anim.no_change);
                    }
                }
            }
        }
    }

    /**
     * Checkbox rows keep their state as a "T"/"F" tag. refreshPropPrice and refreshExtendedProp
     * read these tags, and the overlay price changes on each toggle.
     */
    private void checkedPropCheck(View v) {
        View img = v.findViewById(R.id.prop_check);
        if (TextUtils.equals("T", (String) v.getTag())) {
            img.setBackgroundResource(R.drawable.prop_checkbox_f);
            v.setTag("F");
        } else {
            img.setBackgroundResource(R.drawable.prop_checkbox_t);
            v.setTag("T");
        }
        refreshPropPrice();
    }

    /**
     * Radio rows act as a group found by option name. Every tagged row in the group is cleared
     * before this one is selected. Separator lines have no tag and are skipped. Selecting the row
     * that is already chosen does nothing.
     */
    private void checkedPropRadio(View v) {
        if (!TextUtils.equals("T", (String) v.getTag())) {
            View img = v.findViewById(R.id.prop_radio);
            View prop_name = v.findViewById(R.id.prop_name);
            GoodsProp prop = (GoodsProp) prop_name.getTag();
            LinearLayout container = getPropGroupContainer1(prop.PropName);

            View item;
            for (int i = 0; i < container.getChildCount(); i++) {
                item = container.getChildAt(i);
                if (item.getTag() != null) {
                    item.setTag("F");
                    item.findViewById(R.id.prop_radio)
                            .setBackgroundResource(R.drawable.prop_radio_f);
                }
            }
            v.setTag("T");
            img.setBackgroundResource(R.drawable.prop_radio_t);

            refreshPropPrice();
        }
    }

    /**
     * 显示属性图层
     */
    @SuppressWarnings("deprecation")
    private void showPropBG(Goods item) {
        prop_bg.setTag(item.GoodsCode);
        prop_cancel.setTag(item);
        prop_goods_name.setText(item.GoodsName);
        prop_goods_price.setTag(item.SalePrice);
        prop_container.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams linear_params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 36 * Configure.densityDpi / 160);

        LinearLayout v;
        GoodsProp gp;
        boolean isChecked = false;
        for (int i = 0; i < item.PropList.length; i++) {
            gp = item.PropList[i];
            v = getPropGroupContainer1(gp.PropName);
            if (v.getChildCount() > 0) {
                View hline = new View(ShanghuGoodsActivityQR.this);
                hline.setBackgroundResource(R.drawable.prop_line);
                hline.setLayoutParams(params);
                v.addView(hline);
            }

            View tmp;
            if ("3".equals(gp.PropType)) {
                tmp = View.inflate(ShanghuGoodsActivityQR.this,
                        R.layout.prop_check_item, null);
                View img = tmp.findViewById(R.id.prop_check);
                tmp.setTag("F");
            } else {
                tmp = View.inflate(ShanghuGoodsActivityQR.this,
                        R.layout.prop_radio_item, null);
                View img = tmp.findViewById(R.id.prop_radio);
                // A new, empty group resets the flag, so each radio group gets its own default
                // choice.
                if (v.getChildCount() == 0)
                    isChecked = false;

                if (!isChecked && gp.Status.equals("1")) {
                    img.setBackgroundResource(R.drawable.prop_radio_t);
                    tmp.setTag("T");
                    isChecked = true;
                } else
                    tmp.setTag("F");
            }
            TextView prop_name = (TextView) tmp
                    .findViewById(R.id.prop_name);
            TextView prop_price = (TextView) tmp
                    .findViewById(R.id.prop_price);
            prop_name.setText(gp.ItemName);
            // Available type "1" options show the full price, base plus option. Other types show a
            // signed surcharge. Unavailable items are greyed and get no click listener, so they
            // cannot be selected; their empty price tag adds nothing.
            if (gp.Status.equals("1")) {
                if ("1".equals(gp.PropType)) {
                    float p = Utils.ParseFloat(gp.PropPrice)
                            + Utils.ParseFloat(item.SalePrice);
                    prop_price.setText(Utils.formatPrice(p) + " 元");
                } else {
                    if (Utils.ParseFloat(gp.PropPrice) >= 0) {
                        prop_price.setText("+ "
                                + Utils.formatPrice(gp.PropPrice) + " 元");
                    } else {
                        prop_price.setText(Utils.formatPrice(gp.PropPrice)
                                + " 元");
                    }
                }

                prop_price.setTag(gp.PropPrice);
                tmp.setOnClickListener(this);
            } else {
                prop_price.setTag("");
                prop_price.setText("暂缺");
                prop_price.setTextColor(0xffcccccc);
                prop_name.setTextColor(0xffcccccc);
            }
            RelativeLayout.LayoutParams tmpLayout = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, (int) getDimen(R.dimen.dp72));
            tmp.setLayoutParams(tmpLayout);

            // The option object is stored on the name view, where the radio handler and
            // refreshExtendedProp read it back.
            prop_name.setTag(gp);
            v.addView(tmp);// 属性的名字的单选或多选

        }
        refreshPropPrice();

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) prop_panel
                .getLayoutParams();
        // Estimated height is 40 dp per group plus 36 dp per option, converted to pixels. For
        // example, 2 groups and 5 options give 260 dp, which is 520 px at densityDpi 320. It is
        // capped at the scroll view height, and anything shorter wraps its content.
        int height = ((prop_container.getChildCount()) * 40 + item.PropList.length * 36)
                * Configure.densityDpi / 160;
        if (height >= Configure.getScrollViewHeight()) {
            linearParams.height = Configure.getScrollViewHeight();
        } else {
            linearParams.height = LayoutParams.WRAP_CONTENT;
        }
        Log.i(TAG + " ScrollViewHeight", height + ":"
                + Configure.getScrollViewHeight());
        prop_panel.setLayoutParams(linearParams);
        black.setVisibility(View.VISIBLE);
    }

    /**
     * Selection collected by refreshExtendedProp and used by prop_ok: surcharge total, ids joined
     * by ":", and names joined by "/". Cancel resets them.
     */
    private float ExtendedPropQtum = 0;
    private String ExtendedPropId = "";
    private String ExtendedPropName = "";

    /**
     * Walks each group, a RelativeLayout whose first child is the item list, and each selected
     * item in it. Surcharges are added and ids and names joined in group order. For example, items
     * A (+2) and B (+1) give 3, "A:B" and "nameA/nameB".
     */
    private void refreshExtendedProp() {
        ExtendedPropQtum = 0;
        ExtendedPropId = "";
        ExtendedPropName = "";
        for (int i = 0; i < prop_container.getChildCount(); i++) {
            LinearLayout v = (LinearLayout) ((RelativeLayout) prop_container
                    .getChildAt(i)).getChildAt(0);
            for (int j = 0; j < v.getChildCount(); j++) {
                View item = v.getChildAt(j);
                if (TextUtils.equals("T", (String) item.getTag())) {
                    View prop_name = item.findViewById(R.id.prop_name);
                    GoodsProp prop = (GoodsProp) prop_name.getTag();

                    ExtendedPropQtum += Utils.ParseFloat(prop.PropPrice);
                    if (TextUtils.isEmpty(ExtendedPropId)) {
                        ExtendedPropId = prop.PropId;
                        ExtendedPropName = prop.ItemName;
                    } else {
                        ExtendedPropId += (":" + prop.PropId);
                        ExtendedPropName += ("/" + prop.ItemName);
                    }
                }
            }
        }
    }

    /**
     * Same walk as refreshExtendedProp, but it adds the price tags of selected items to the base
     * price and shows the result as the overlay total.
     */
    private void refreshPropPrice() {
        float price = 0;
        for (int i = 0; i < prop_container.getChildCount(); i++) {
            LinearLayout v = (LinearLayout) ((RelativeLayout) prop_container
                    .getChildAt(i)).getChildAt(0);
            for (int j = 0; j < v.getChildCount(); j++) {
                View item = v.getChildAt(j);
                if (TextUtils.equals("T", (String) item.getTag())) {
                    View prop_price = item.findViewById(R.id.prop_price);

                    price += Utils.ParseFloat((String) prop_price.getTag());
                }
            }
        }
        price += Utils.ParseFloat((String) prop_goods_price.getTag());
        prop_goods_price.setText("￥" + Utils.formatPrice(price));
    }

    private LinearLayout getPropGroupContainer(String propName) {
        LinearLayout v;
        for (int i = 0; i < prop_container.getChildCount(); i++) {
            v = (LinearLayout) prop_container.getChildAt(i);
            if (TextUtils.equals(propName, (String) v.getTag())) {
                return v;
            }
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 15, 0, 15);
        v = new LinearLayout(ShanghuGoodsActivityQR.this);
        v.setLayoutParams(params);
        v.setBackgroundResource(R.drawable.corner_5);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setPadding(10, 10, 10, 10);
        v.setTag(propName);
        // 添加属性类型名字分组
        prop_container.addView(v);
        return v;
    }

    /**
     * Returns the item list for a group name and creates the group if needed. Each group is a
     * RelativeLayout tagged with the name, with the item list as child 0 and the name label as
     * child 1. Lookup, refreshExtendedProp and refreshPropPrice all depend on that order.
     */
    private LinearLayout getPropGroupContainer1(String propName) {
        LinearLayout v = null;
        RelativeLayout re;
        View child0;
        for (int i = 0; i < prop_container.getChildCount(); i++) {
            re = (RelativeLayout) prop_container.getChildAt(i);
            for (int j = 0; j < re.getChildCount(); j++) {
                child0 = re.getChildAt(0);
                // Only groups whose second child is the label are matched, so other views in
                // prop_container are not mistaken for groups.
                if (!(re.getChildAt(1) instanceof TextView))
                    continue;
                if (TextUtils.equals(propName, (String) re.getTag())) {
                    if (child0 instanceof LinearLayout) {
                        v = (LinearLayout) child0;
                    }
                    return v;
                }
            }
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        int top = (int) getDimen(R.dimen.dp10);
        params.setMargins(0, top, 0, 15);

        re = new RelativeLayout(this);
        re.setTag(propName);
        re.setLayoutParams(params);

        RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A negative top margin under the label pulls the card up beneath it. The dp40 top padding
        // on the card keeps the first item clear of the label.
        reParams.setMargins(0, -(int) getDimen(R.dimen.dp20), 0, 0);
        // The BELOW rule points at the label's id before the label is added. RelativeLayout
        // resolves ids when it lays out, so the order of adding does not matter.
        reParams.addRule(RelativeLayout.BELOW, R.id.tv);
        v = new LinearLayout(ShanghuGoodsActivityQR.this);
        v.setBackgroundResource(R.drawable.corner_5);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setPadding(10, (int) getDimen(R.dimen.dp40), 10, 10);
        v.setTag(propName);
        v.setLayoutParams(reParams);
        re.addView(v);

        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.raw.prop_group_name);
        tv.setText(propName);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.sp34));
        tv.setId(R.id.tv);
        int w = (int) getDimen(R.dimen.dp138), h = (int) getDimen(R.dimen.dp40);
        reParams = new RelativeLayout.LayoutParams(w, h);
        int left = (int) getDimen(R.dimen.dp30);
        reParams.setMargins(left, 0, 0, 0);
        tv.setLayoutParams(reParams);
        re.addView(tv);
        prop_container.addView(re);
        return v;
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same path as the title-bar back button, so leaving
        // always clears or confirms the cart.
        back();
    }

    /**
     * Row taps are handled by the per-view listeners set in getView, so this list-level callback
     * does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void retry() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Result 200 is passed to the shop detail view, which only exists after detail mode
            // has been opened.
            case 200:
                mShopInfoView.onActivityResult(requestCode, resultCode, data);
                break;
            case 999:
                // After checkout returns with 999, goods that became unavailable during a reorder,
                // or that were already marked, are applied to the list. Entries that
                // OrderCounter.removes collected are then removed, and the rows and cart bar are
                // refreshed.
                if (requestCode == 99) {
                    boolean isFandan = data.getBooleanExtra("isFandan", false);
                    boolean alreadyZQP = data.getBooleanExtra("alreadyZQP",
                            false);
                    if (isFandan) {
                        fanDan(alreadyZQP);
                    } else if (alreadyZQP) {
                        fanDan(alreadyZQP);
                    }
                    goodsList.removeAll(OrderCounter.removes);
                    OrderCounter.removes.clear();
                    adapter.notifyDataSetChanged();
                    calc();
                }
                break;
        }
    }

    /**
     * For each cart entry with Status "2", a variant is removed from the cart and the list. Its
     * base row is marked unavailable unless alreadyZQP is set. Plain goods only get their row
     * marked. Codes are collected first and removed after the loop, so the map is not changed
     * while it is being iterated.
     */
    private void fanDan(boolean alreadyZQP) {
        List<String> removes = new ArrayList<String>();
        for (Goods goods : OrderCounter.IGOODS.values()) {
            if (!TextUtils.isEmpty(goods.getExtendedPropId())
                    && TextUtils.equals(goods.Status, "2")) {
                removes.add(goods.GoodsCode);
                if (!alreadyZQP)
                    goodsZQ(goods);
            } else if (TextUtils.equals(goods.Status, "2")) {
                goodsZQ(goods);
            }
        }
        for (String gCode : removes) {
            Goods obj = OrderCounter.removeGoods(gCode);
            goodsList.remove(obj);
        }

    }

    /**
     * Marks every list row with the base code as unavailable, taking the base as the part before
     * "++". For example, "G100++A" marks "G100", and a code without "++" marks itself.
     */
    private void goodsZQ(Goods goods) {
        int index = goods.GoodsCode.indexOf("++");
        String code;
        if (index != -1)
            code = goods.GoodsCode.substring(0, index);
        else
            code = goods.GoodsCode;

        for (Goods g : goodsList) {
            if (TextUtils.equals(g.GoodsCode, code)) {
                g.Status = "2";
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
