/*
 * Gives the app's screen views one shared base that implements SuperUI on top of a FrameLayout.
 * Each of the three constructors calls _init, which keeps the hosting Activity and fetches the
 * thread pool, location service and model singletons. The SuperUI methods hand background work to
 * the thread pool and UI work to Activity.runOnUiThread. Images load through Picasso, and
 * navigation uses Intents that carry an Info extra under the key "info". A single progress dialog
 * is created on first use and then reused. A concrete subclass must implement onClick, because
 * getClickListener returns the view itself.
 */
package com.mellenor.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;
import com.mellenor.bean.Info;
import com.mellenor.model.ActivitiesModel;
import com.mellenor.model.ActivitiesModel_;
import com.mellenor.model.FileModel;
import com.mellenor.model.FileModel_;
import com.mellenor.model.GoodsModel;
import com.mellenor.model.GoodsModel_;
import com.mellenor.model.OrderModel;
import com.mellenor.model.OrderModel_;
import com.mellenor.model.PropPanelModel;
import com.mellenor.model.PropPanelModel_;
import com.mellenor.model.ShoppingCarModel;
import com.mellenor.model.ShoppingCarModel_;
import com.mellenor.model.ShopsModel;
import com.mellenor.model.ShopsModel_;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.service.ThreadPoolManager;
import com.mellenor.service.ThreadPoolManager_;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.service.location.BaiduLocationService_;
import com.mellenor.utils.BitmapUtils;
import com.mellenor.utils.ShareUtils;
import com.mellenor.utils.Task;

import java.io.File;

public abstract class SuperLayout  extends FrameLayout implements SuperUI ,View.OnClickListener {

    /**
     * Cast from the view's context in _init, so the view must be created with an Activity context;
     * any other context fails with a ClassCastException during construction.
     */
    public Activity mActivity;
    protected Context mContext;
    protected ThreadPoolManager mThreadPoolManager ;
    protected ShareUtils mShareUtils;
    protected BaiduLocationService mBaiduLocationService;
    protected BitmapUtils mBitmapUtils;

    protected ShopsModel mShopsModel;
    protected ShoppingCarModel mShoppingCarModel;
    protected GoodsModel mGoodsModel;
    protected ActivitiesModel mActivitiesModel;
    protected FileModel mFileModel;  //文件操作 model
    protected PropPanelModel mPropPanelModel;
    protected OrderModel mOrderModel;
    protected UserModel mUserModel;

    /**
     * Key under which openActivity, openActivity4Result and closeActivity4Result store the Info
     * extra; the receiving screen must read the same key.
     */
    protected final String INFO_NAME = "info";

    public SuperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public SuperLayout(Context context) {
        super(context);
        _init();
    }

    public SuperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    /**
     * Runs from the superclass constructor, so a subclass override executes before the subclass's
     * own field initializers. The singletons are fetched with the application context, so every
     * view shares the same instances rather than ones tied to this Activity. ShareUtils is the
     * exception and receives the Activity.
     */
    protected void _init(){
        mContext = getContext();
        mActivity = (Activity)mContext;
        mThreadPoolManager = ThreadPoolManager_.getInstance_(mContext.getApplicationContext());
        mShareUtils = ShareUtils.getInstance(mActivity);
        mBaiduLocationService = BaiduLocationService_.getInstance_(mContext.getApplicationContext());
        mBitmapUtils = new BitmapUtils(mContext);
        mShopsModel = ShopsModel_.getInstance_(getContext().getApplicationContext());
        mShoppingCarModel = ShoppingCarModel_.getInstance_(getContext().getApplicationContext());
        mGoodsModel = GoodsModel_.getInstance_(getContext().getApplicationContext());
        mActivitiesModel = ActivitiesModel_.getInstance_(getContext().getApplicationContext());
        mFileModel = FileModel_.getInstance_(getContext().getApplicationContext());
        mPropPanelModel = PropPanelModel_.getInstance_(getContext().getApplicationContext());
        mOrderModel = OrderModel_.getInstance_(getContext().getApplicationContext());
        mUserModel = UserModel_.getInstance_(getContext().getApplicationContext());
    }

    @Override
    public void showToastOnUI(final String msg) {
        // Posts the toast to the UI thread, so pool threads can call this; showToast below must
        // itself be called on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
            });
    }

    public void showToast(String msg){
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Empty hook that subclasses may override; the base class does nothing here.
     */
    protected void hintNoNetWork() {
    }

    /**
     * Returns the dimension resource converted to pixels for the current screen metrics, as a
     * float; getDimens below does the same.
     */
    protected float getDimen(int id) {
        return getResources().getDimension(id);
    }

    @Override
    public void executeTask(Runnable run) {
        mThreadPoolManager.executeTask(run);
    }

    @Override
    public void loadIMG(ImageView img, String url) {
        // Picasso loads asynchronously and shows R.drawable.error if the load fails; no
        // placeholder is set in this overload.
        Picasso.with(mContext).load(url).error(R.drawable.error).into(img);
    }

    @Override
    public void loadIMG(ImageView img, int id) {
        Picasso.with(mContext).load(id).error(R.drawable.error).into(img);
    }

    @Override
    public void openActivity(final Class clazz, final Info info) {
        // The Intent is built and started on the UI thread. When info is null the "info" extra is
        // simply absent. Starting from the Activity context keeps the new screen in the same task.
        runOnUI(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(mContext, clazz);
                if(info != null)
                {
                    intent.putExtra(INFO_NAME, info);
                }

                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public void openActivity4Result(final Class clazz, final Info info, final int requestCode) {
        runOnUI(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(mContext, clazz);
                if(info!=null) {
                    intent.putExtra(INFO_NAME, info);
                }
                // Started from mActivity so that the result comes back to that Activity's
                // onActivityResult with the same requestCode.
                mActivity.startActivityForResult(intent,requestCode);
            }
        });
    }

    /**
     * Empty hook for subclasses.
     */
    public void obtainInfo(){}

    @Override
    public void runOnUI(Runnable run) {
        mActivity.runOnUiThread(run);

    }

    @Override
    public float getDimens(int id) {
        return getResources().getDimension(id);
    }

    @Override
    public int getDimensPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    // 最近一次提交执行的任务，初始为空任务
    protected Task lastTask = new Task(0) {
        @Override
        public void run() {

        }
    };
    /**
     * Only this overload records the task in lastTask before queueing it; executeTask(Runnable)
     * leaves lastTask unchanged. lastTask starts as an empty Task, so it is never null.
     */
    @Override
    public void executeTask(Task task) {
        lastTask = task;
        mThreadPoolManager.executeTask(task);
    }

    /**
     * Created on the first showProgressDialog call and reused afterwards; its message and spinner
     * style are set only at creation.
     */
    protected ProgressDialog progress;
    @Override
    public void showProgressDialog() {

        // Runs on the UI thread. setCancelable(true) is reapplied on every show, so the back key
        // can close the dialog. Any exception from show, such as one raised when the Activity's
        // window is gone, is printed and ignored.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if(progress == null)
                {
                    progress = new ProgressDialog(mContext);
                    progress.setMessage("正在加载,请稍后...");
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }

                progress.setCancelable(true);
                try {
                    progress.show();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing if the dialog was never shown; the instance is kept for reuse by the next
        // show.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if(progress != null)
                {
                    progress.dismiss();
                }
            }
        });
    }

    @Override
    public void hideSoftInput(Context context ,View achor) {
        // Uses the anchor view's window token. HIDE_NOT_ALWAYS leaves the keyboard open if the
        // user opened it explicitly.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(achor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public boolean hasInfo() {
        // Default answer for subclasses that do not override it.
        return false;
    }

    @Override
    public void closeActivity4Result(int resultCode, Info data) {
        // Reuses the Intent that started this Activity, adds data under "info", sets the result
        // and finishes. Unlike openActivity, this runs on the calling thread.
        Intent intent = mActivity.getIntent();
        intent.putExtra(INFO_NAME, data);
        mActivity.setResult(resultCode, intent);
        mActivity.finish();
    }

    @Override
    public void loadIMG(ImageView img, String url, int errorId) {
        // The errorId argument is shown as the placeholder while the image loads; a failed load
        // still shows R.drawable.error.
        Picasso.with(mContext).load(url).error(R.drawable.error).placeholder(errorId).into(img);
    }

    @Override
    public void loadIMG(ImageView img, File file) {
        // R.drawable.error serves both as the placeholder and as the failure image.
        Picasso.with(mContext).load(file).error(R.drawable.error).placeholder(R.drawable.error).into(img);

    }

    @Override
    public View.OnClickListener getClickListener() {
        return this;
    }

    @Override
    public void loadIMG(ImageView img, String url, int placeholder, int errorId) {
        // The only overload in which the caller chooses both the placeholder and the failure
        // drawable.
        Picasso.with(mContext).load(url).error(errorId).placeholder(placeholder).into(img);
    }

    @Override
    public String getStaticMapUrl(String w, String h, String center, String markers, String zoom) {
        // The five strings are substituted in order. For example, w "300", h "200", center "c",
        // markers "m" and zoom "15" give width=300&height=200&center=c&markers=m&zoom=15 in the
        // query.
        String url = "http://api.map.baidu.com/staticimage?width=%s&height=%s&center=%s&markers=%s&zoom=%s";
        return String.format(url, w, h, center, markers, zoom);
    }

}
