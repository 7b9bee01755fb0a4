/*
 * Shop-category dropdown kept per activity: getInstance returns one instance per context and
 * rebinds the anchor and shade on each call. loadShopType fetches categories on a worker thread,
 * puts an all-types entry first and swaps the list in on the UI thread. showPop opens the window
 * only when at least one real category exists. Picking a row calls the listener, writes the name
 * into the anchor and dismisses, which hides the shade; a lifecycle callback drops the static
 * instance when its activity is destroyed.
 */
package com.mellenor.ui.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.ShopType;
import com.mellenor.bean.rpc.ShopTypeReq;
import com.mellenor.model.ShopsModel;
import com.mellenor.model.ShopsModel_;
import com.mellenor.service.ThreadPoolManager_;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * 商家分类列表弹框
 *
 */
public class ShopTypePop {

    /**
     * Static, so it holds its activity until the destroy callback in registerRelease clears it.
     */
    private static ShopTypePop instance;

    private Context mContext;
    private Activity mActivity;
    private View mAnchor;//锚point view
    private FrameLayout mBgShade;//背景遮挡图

    private View typePopView;
    private PopupWindow mPopupWindow;
    private ListView mListView;

    private List<ShopType> mList = new ArrayList<>();//分类list, 第一项为全部类型

    private ShopTypeAdapter typeAdapter;
    private ShopsModel mShopsModel;
    private ShopTypeListener mListener;

    private ShopTypePop(Context context) {
        mContext = context;
        // The context must be an Activity, or this cast throws; the activity is needed for
        // runOnUiThread and its lifecycle callbacks.
        mActivity = (Activity) context;
        initView();
        registerRelease();
    }

    private void registerRelease() {
        // Registered on the Application, so it hears about every activity and has to pick out its
        // own.
        mActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == mActivity) {
                    // Unregistering stops the Application from keeping this pop alive after its
                    // activity is gone.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    // Clears the static field only if it still points here, so a newer instance
                    // made for another context is kept.
                    if (instance == ShopTypePop.this) {
                        instance = null;
                    }
                }
            }
        });
    }

    public static ShopTypePop getInstance(Context context, View anchor, FrameLayout bgShade) {
        // Contexts are compared by identity; a different activity gets a fresh pop.
        if (instance == null || instance.mContext != context) {
            instance = new ShopTypePop(context);
        }
        // Anchor and shade are replaced on every call, so the latest caller's views are the ones
        // used.
        instance.mAnchor = anchor;
        instance.mBgShade = bgShade;
        return instance;
    }

    private void initView() {
        mShopsModel = ShopsModel_.getInstance_(mContext);

        typePopView = View.inflate(mContext, R.layout.pop_type_bar, null);
        mListView = (ListView) typePopView.findViewById(R.id.type_listview);

        typeAdapter = new ShopTypeAdapter();
        mListView.setAdapter(typeAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopType item = mList.get(position);
                if (mListener != null) {
                    // The listener runs before the anchor text changes and the window closes.
                    mListener.itemClick(item);
                }
                TextView text = (TextView) mAnchor.findViewById(R.id.shops_filter_type_tv);
                text.setText(item.getsTypeName());
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 查询当前位置的商家分类
     */
    public void loadShopType(final ShopTypeReq shopTypeReq, final ImageView imageView) {
        ThreadPoolManager_.getInstance_(mContext).executeTask(new Runnable() {
            @Override
            public void run() {
                // Built on the worker thread and handed over whole, so mList itself changes only
                // on the UI thread, where the adapter reads it.
                final List<ShopType> types = new ArrayList<>();
                ShopType all = new ShopType();
                // The all-types entry has an empty id and always comes first, even when the query
                // fails.
                all.setsTypeId("");
                all.setsTypeName("全部类型");
                types.add(all);
                try {
                    CodeListResult<ShopType> result = mShopsModel.queryShopType(shopTypeReq);
                    // Only a code of 1 with a non-null list counts; otherwise just the all-types
                    // entry remains.
                    if (result != null && result.getCode() == 1 && result.getList() != null) {
                        types.addAll(result.getList());
                    }
                } catch (RetrofitError e) {
                    // 分类查询失败, 只保留全部类型
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mList.clear();
                        mList.addAll(types);
                        typeAdapter.notifyDataSetChanged();
                        // The indicator shows only when real categories follow the all-types
                        // entry, e.g. two returned types give size 3 and VISIBLE.
                        imageView.setVisibility(mList.size() > 1 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    public void showPop() {
        // A size below 2 means only the all-types entry, or nothing loaded yet, so a toast shows
        // instead of the window.
        if (mList.size() < 2) {
            Toast.makeText(mContext, "很遗憾，本区域没有商家分类", Toast.LENGTH_LONG).show();
            return;
        }
        if (mPopupWindow == null) {
            int h = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The height is set once, when the window is first built: more than 10 entries, e.g.
            // 13, give a fixed dimension, otherwise it wraps; later list sizes keep that first
            // height.
            if (mList.size() > 10) {
                h = (int) mContext.getResources().getDimension(R.dimen.dp1100);
            }
            mPopupWindow = new PopupWindow(typePopView, ViewGroup.LayoutParams.WRAP_CONTENT, h);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mBgShade.setVisibility(View.GONE);
                }
            });
        }
        mBgShade.setVisibility(View.VISIBLE);
        // A zero ColorDrawable is fully transparent; it and focus are set on each show, before the
        // window drops below the anchor at a dimension offset.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        int h = (int) mContext.getResources().getDimension(R.dimen.dp0);
        mPopupWindow.showAsDropDown(mAnchor, 0, h);
    }

    public void dismissPop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setItemClickListener(ShopTypeListener l) {
        this.mListener = l;
    }

    public interface ShopTypeListener {
        void itemClick(ShopType item);
    }

    /**
     * An inner class reading mList directly, so notifyDataSetChanged after each swap is enough to
     * refresh it.
     */
    class ShopTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_type_pop, null);
                holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
                holder.typeNum = (TextView) convertView.findViewById(R.id.type_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShopType shopType = mList.get(position);
            holder.typeName.setText(shopType.getsTypeName());
            // A null or empty count shows as blank text.
            holder.typeNum.setText(TextUtils.isEmpty(shopType.getNum()) ? "" : shopType.getNum());

            return convertView;
        }
    }

    static class ViewHolder {
        TextView typeName;
        TextView typeNum;
    }
}
