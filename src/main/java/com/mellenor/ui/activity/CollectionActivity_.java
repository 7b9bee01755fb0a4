/*
 * Subclass of CollectionActivity that binds its views and click handlers, moves UI updates onto
 * the main thread and runs the list load off it. onCreate installs this instance's notifier while
 * init_ registers the activity as a listener. After that, each setContentView fires onViewChanged,
 * which looks up the views by id, attaches listeners and finally calls afterView. refreshUI,
 * showViewById and the two animation methods post to a main-looper Handler, while MyShopList is
 * queued on BackgroundExecutor. IntentBuilder_ builds intents that start this class from a Context
 * or a support Fragment.
 */
package com.mellenor.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopItem;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.fastscroll.FastScrollView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CollectionActivity_
    extends CollectionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; onViewChanged is triggered only through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap wraps init_ and super.onCreate so that listener registration lands on this
        // instance's notifier. The previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, and with it the first load.
        setContentView(R.layout.fm_collection);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every content-view change runs view binding and afterView again, which also starts another
     * load.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CollectionActivity_.IntentBuilder_ intent(Context context) {
        return new CollectionActivity_.IntentBuilder_(context);
    }

    public static CollectionActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CollectionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout comes back null, and the null checks below then skip its
        // listener.
        shopList = ((ListView) hasViews.findViewById(R.id.shop_list));
        deleteshop = ((LinearLayout) hasViews.findViewById(R.id.deleteshop));
        noshop = ((LinearLayout) hasViews.findViewById(R.id.noshop));
        isscroll = ((FastScrollView) hasViews.findViewById(R.id.isscroll));
        loading_iv = ((ImageView) hasViews.findViewById(R.id.loading_iv));
        head_title = ((TextView) hasViews.findViewById(R.id.head_title));
        mErrorHintView = ((ErrorHintView) hasViews.findViewById(R.id.hintView));
        myback = ((RelativeLayout) hasViews.findViewById(R.id.myback));
        lookshop = ((TextView) hasViews.findViewById(R.id.lookshop));
        loading = ((RelativeLayout) hasViews.findViewById(R.id.load_loading));
        deleteshoptext = ((TextView) hasViews.findViewById(R.id.deleteshoptext));
        // All three clickable views share onClick, which tells them apart by their id.
        if (myback!= null) {
            myback.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollectionActivity_.this.onClick(view);
                }

            }
            );
        }
        if (deleteshop!= null) {
            deleteshop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollectionActivity_.this.onClick(view);
                }

            }
            );
        }
        if (lookshop!= null) {
            lookshop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CollectionActivity_.this.onClick(view);
                }

            }
            );
        }
        if (shopList!= null) {
            shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CollectionActivity_.this.shopListItemClick(position);
                }

            }
            );
        }
        // Called last so that initListView sees the bound views.
        afterView();
    }

    @Override
    public void refreshUI(final Result<List<ShopItem>> result) {
        // Always posts, even when called on the UI thread, so the update runs after the current
        // message rather than immediately.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CollectionActivity_.super.refreshUI(result);
            }

        }
        );
    }

    @Override
    public void stopRotateAnim() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CollectionActivity_.super.stopRotateAnim();
            }

        }
        );
    }

    @Override
    public void showViewById(final int type) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CollectionActivity_.super.showViewById(type);
            }

        }
        );
    }

    @Override
    public void startRotateAnim() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CollectionActivity_.super.startRotateAnim();
            }

        }
        );
    }

    @Override
    public void MyShopList() {
        // The load body runs on BackgroundExecutor's threads, and any Throwable it throws is
        // handed to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CollectionActivity_.super.MyShopList();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    /**
     * When built from a Fragment, startForResult goes through that Fragment so the result is
     * delivered to it; otherwise the Context path of ActivityIntentBuilder is used.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CollectionActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CollectionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The Fragment's activity is used as the Context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), CollectionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
