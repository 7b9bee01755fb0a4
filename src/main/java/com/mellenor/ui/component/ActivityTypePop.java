/*
 * Singleton drop-down of discount-activity types shown under a filter bar. loadActType fetches the
 * types on a worker thread, then on the UI thread builds actList: a fixed "全部商家" entry, a built
 * "全部优惠" entry holding every code, then the server types. mList, which the adapter shows, is
 * actList minus the currently selected entry. showPop checks the row count and shows the popup and
 * background shade. An item click reports the choice to ActTypeListener, relabels the anchor's
 * text view and dismisses.
 */
package com.mellenor.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.mellenor.bean.ActivityType;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.rpc.LatLngReq;
import com.mellenor.model.ShopsModel;
import com.mellenor.model.ShopsModel_;
import com.mellenor.service.ThreadPoolManager_;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * 优惠活动类型列表弹框
 *
 */
public class ActivityTypePop {

    private static Context mContext;
    private static Activity mActivity;
    private static View mAnchor;//锚point view
    private static View mBgShade;//背景遮挡图
    private static ActivityTypePop instance;

    private View actScopePopView;
    private PopupWindow mPopupWindow;
    private ListView mListView;

    /**
     * Rows the adapter shows: actList without the entry currently hidden by refreshList.
     */
    private List<ActivityType> mList = new ArrayList<>();
    /**
     * Full ordered list: index 0 "全部商家", index 1 "全部优惠" after a successful load, then the server
     * types.
     */
    private List<ActivityType> actList = new ArrayList<>();//活动类型list

    private ActTypeAdapter actTypeAdapter;
    private ShopsModel mShopsController;
    private boolean isFirst = true;
    private ActTypeListener mListener;
    private boolean isAllShops = false;//是否全部商家

    /**
     * Union of every server type's code list, used as the codes of the "全部优惠" entry.
     */
    List<String> allActList = new ArrayList<>();

    /**
     * Currently selected entry, which refreshList removes from mList; null means default to
     * actList index 0.
     */
    private ActivityType removeItem;
    ActivityType topItem = null;

    /**
     * Incremented by each loadActType call so only the newest request's UI callback applies its
     * results.
     */
    private volatile int loadSeq;

    private ActivityTypePop() {
        initView();
    }

    /**
     * Every call overwrites the static context, activity, anchor and shade. A new instance and its
     * views are built only on first use or when a different context object is passed. The context
     * must be an Activity because of the cast. The statics are assigned before construction
     * because initView reads mContext.
     */
    public static ActivityTypePop getInstance(Context context, View anchor, View bgShade) {
        boolean contextChanged = mContext != context;
        mContext = context;
        mActivity = (Activity) mContext;
        mAnchor = anchor;
        mBgShade = bgShade;
        if (instance == null || contextChanged) {
            instance = new ActivityTypePop();
        }
        return instance;
    }

    private void initView() {
        mShopsController = ShopsModel_.getInstance_(mContext);

        actScopePopView = View.inflate(mContext, R.layout.pop_act_bar, null);
        mListView = (ListView) actScopePopView.findViewById(R.id.act_listview);

        actTypeAdapter = new ActTypeAdapter();
        mListView.setAdapter(actTypeAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mList, the same list the adapter renders, so the clicked row
                // maps to the entry shown.
                removeItem = mList.get(position);
                if (mListener != null) {
                    mListener.itemClick(removeItem);
                }
                refreshList();
                TextView text = (TextView) mAnchor.findViewById(R.id.shops_filter_activities_tv);
                // Choosing "全部商家" sets the anchor label to "特色优惠"; any other choice shows its own
                // type name.
                if (!TextUtils.isEmpty(removeItem.getaTypeName()) && removeItem.getaTypeName().equals("全部商家")) {
                    text.setText("特色优惠");
                } else {
                    text.setText(removeItem.getaTypeName());
                }

                mPopupWindow.dismiss();
            }
        });

    }

    public void setAllShops(boolean isAllShops) {
        this.isAllShops = isAllShops;
    }

    public void loadActType(final LatLngReq latLngReq,final ImageView imageView) {
        // State is reset synchronously, so a popup opened before the response arrives finds mList
        // empty and shows the no-activities toast.
        final int seq = ++loadSeq;
        actList.clear();

        ActivityType activityType = new ActivityType();
        activityType.setaTypeName("全部商家");
        activityType.setCodeList(new ArrayList<String>());
        actList.add(0, activityType);

        mList.clear();
        allActList.clear();
        removeItem = null;

        ThreadPoolManager_.getInstance_(mContext).executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    CodeListResult<ActivityType> result = mShopsController.queryActTypeList(latLngReq);
                    if (result != null && result.getCode() == 1) {
                        final List<ActivityType> list = result.getList();
                        if (list != null && list.size() > 0) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A later loadActType call has bumped loadSeq, so this
                                    // response is stale and dropped.
                                    if (seq != loadSeq) {
                                        return;
                                    }
                                    for (ActivityType type : list) {
                                        List<String> codeList = type.getCodeList();
                                        allActList.addAll(codeList);
                                    }
                                    ActivityType actType = new ActivityType();
                                    actType.setaTypeName("全部优惠");
                                    actType.setCodeList(allActList);
                                    // Example: if the server returns 3 types, actList becomes
                                    // [全部商家, 全部优惠, t1, t2, t3] and mList holds all 5 until
                                    // refreshList hides one.
                                    actList.add(1, actType);
                                    topItem = actType;

                                    actList.addAll(list);
                                    mList.addAll(actList);
                                    actTypeAdapter.notifyDataSetChanged();

                                    // When setAllShops(true) was called, the listener immediately
                                    // receives the "全部优惠" entry.
                                    if(mListener != null && isAllShops) {
                                        mListener.showAllShops(topItem);
                                    }
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            // An empty type list hides the image, as does a RetrofitError. A null
                            // result or a code other than 1 changes nothing, leaving actList with
                            // only "全部商家".
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } catch (RetrofitError e) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setVisibility(View.GONE);
                        }
                    });
                    switch (e.getKind()) {
                        case NETWORK:
                            break;
                    }
                }
            }
        });
    }

    public void showPop() {

        // Before the first show, mList still holds all of actList, so it needs at least 3 rows
        // ("全部商家", "全部優惠" and one server type). After that, refreshList has removed one entry, so
        // 2 rows are enough.
        if (mList != null && !isFirst) {
            if (mList.size() < 2) {
                Toast.makeText(mContext, "很遗憾，本区域没有支持优惠活动的商家", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            if (mList.size() < 3) {
                Toast.makeText(mContext, "很遗憾，本区域没有支持优惠活动的商家", Toast.LENGTH_LONG).show();
                return;
            }
        }


        // The window is created once. Its height is fixed to dp1100 only if mList has more than 10
        // rows at that moment, and later reloads do not resize it.
        if (mPopupWindow == null) {

            int h = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (mList.size() > 10) {
                h = (int) mContext.getResources().getDimension(R.dimen.dp1100);
            }
            mPopupWindow = new PopupWindow(actScopePopView,ViewGroup.LayoutParams.WRAP_CONTENT, h);
            // Dismissing by any path, including a touch outside the popup, hides the background
            // shade shown below.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mBgShade.setVisibility(View.GONE);
                }
            });
        }
        mBgShade.setVisibility(View.VISIBLE);
        refreshList();
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        int h = (int) mContext.getResources().getDimension(R.dimen.dp0);
        mPopupWindow.showAsDropDown(mAnchor, 0, h);

        isFirst = false;
    }

    /**
     * Rebuilds mList from actList minus one entry, normally the selected one, which defaults to
     * "全部商家". In all-shops mode the "全部优惠" entry is hidden instead, only once, and the flag is
     * cleared so later refreshes fall back to the selected entry.
     */
    private void refreshList() {
        if (removeItem == null) {
            removeItem = actList.get(0);
        }

        if(isAllShops) {
            if(topItem != null) {
                mList.clear();
                mList.addAll(actList);
                mList.remove(topItem);
                isAllShops = false;
            }
        } else {
            mList.clear();
            mList.addAll(actList);
            mList.remove(removeItem);
        }

        // Notification is posted to the UI thread and skipped when nothing is left to show.
        if(mList.size() != 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actTypeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void dismissPop() {
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setItemClickListener(ActTypeListener l) {
        this.mListener = l;
    }

    public interface ActTypeListener {
        void itemClick(ActivityType item);
        void showAllShops(ActivityType item);
    }

    class ActTypeAdapter extends BaseAdapter {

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
            // Rows are recycled through a ViewHolder kept in the view's tag; only the name text is
            // filled in.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_act_pop, null);
                holder.actText = (TextView) convertView.findViewById(R.id.act_name);
                holder.actNum = (TextView) convertView.findViewById(R.id.act_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ActivityType activityType = mList.get(position);

            if (!TextUtils.isEmpty(activityType.getaTypeName())) {
                holder.actText.setText(activityType.getaTypeName());
            }

            return convertView;
        }
    }

    static class ViewHolder {
        TextView actText;
        TextView actNum;
    }
}
