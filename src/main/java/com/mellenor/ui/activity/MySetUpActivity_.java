/*
 * Subclass of the setup screen that binds its layout views to the parent's fields, routes their
 * clicks into one handler and moves two parent methods onto the right threads. onCreate registers
 * this object with its own view-change notifier and then sets the layout. Every setContentView
 * overload fires that notifier, which calls onViewChanged to look up views, attach click listeners
 * and finally call init. showView is reposted to the main thread, and checkUpdate is run on a
 * background executor. The nested builder makes intents that launch this class from a Context or a
 * support Fragment.
 */
package com.mellenor.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.rpc.CheckUpdateRes;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MySetUpActivity_ extends MySetUpActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance: the listener registered during onCreate is attached here,
     * and each setContentView call fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * showView.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the registration in init_ and
        // anything the parent registers in its onCreate attach to it; the previous notifier is
        // restored right after, before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; the overridden setContentView then fires
        // onViewChanged, so the view fields stay null until this line has run.
        setContentView(R.layout.fm_setup);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies only after the parent has installed the content, so replacing the
     * content view rebinds all fields and listeners to the new views.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MySetUpActivity_.IntentBuilder_ intent(Context context) {
        return new MySetUpActivity_.IntentBuilder_(context);
    }

    /**
     * Remembers the fragment, so a later startForResult delivers the result to that fragment
     * rather than to its activity.
     */
    public static MySetUpActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new MySetUpActivity_.IntentBuilder_(fragment);
    }

    /**
     * Runs once the views exist: fields are looked up by id, and a missing id leaves its field
     * null. Every clickable view below goes to the same loginOnClick handler, and init is called
     * last so it can rely on the bound fields.
     */
    public void onViewChanged(HasViews hasViews) {
        updatelog = ((TextView) hasViews.findViewById(R.id.updatelog));
        head_title = ((TextView) hasViews.findViewById(R.id.head_title));
        cancle_button = ((Button) hasViews.findViewById(R.id.cancle_button));
        versionno = ((TextView) hasViews.findViewById(R.id.versionno));
        myback = ((RelativeLayout) hasViews.findViewById(R.id.myback));
        fm_set_picqualitybtn = ((LinearLayout) hasViews.findViewById(R.id.fm_set_picqualitybtn));
        versionsize = ((TextView) hasViews.findViewById(R.id.versionsize));
        fm_set_checkupdatebtn = ((LinearLayout) hasViews.findViewById(R.id.fm_set_checkupdatebtn));
        updatetime = ((TextView) hasViews.findViewById(R.id.updatetime));
        ok_button = ((Button) hasViews.findViewById(R.id.ok_button));
        updatedialog = ((LinearLayout) hasViews.findViewById(R.id.updatedialog));
        fm_set_checkupdatetext = ((TextView) hasViews.findViewById(R.id.fm_set_checkupdatetext));
        fm_set_removepictext = ((TextView) hasViews.findViewById(R.id.fm_set_removepictext));
        fm_set_picqualitytext = ((TextView) hasViews.findViewById(R.id.fm_set_picqualitytext));
        {
            View view = hasViews.findViewById(R.id.fm_set_removepicbtn);
            // Views absent from the layout are skipped instead of causing a failure.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        MySetUpActivity_.this.loginOnClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.fm_set_picqualitybtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        MySetUpActivity_.this.loginOnClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.fm_set_checkupdatebtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        MySetUpActivity_.this.loginOnClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.myback);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        MySetUpActivity_.this.loginOnClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.coveronclick);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        MySetUpActivity_.this.loginOnClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.cancle_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        MySetUpActivity_.this.loginOnClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ok_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        MySetUpActivity_.this.loginOnClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.updatedialog);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        MySetUpActivity_.this.loginOnClick(view);
                    }

                }
                );
            }
        }
        // Called only after every field and listener above is in place.
        init();
    }

    /**
     * Defers the parent's showView to the main thread, so it can be called from any thread; this
     * call returns before the parent's method has run.
     */
    public void showView(final CodeResult<CheckUpdateRes> reuslt) {
        handler_.post(new Runnable() {


            public void run() {
                MySetUpActivity_.super.showView(reuslt);
            }

        }
        );
    }

    /**
     * Runs the parent's checkUpdate as a BackgroundExecutor task and returns at once; any
     * Throwable is passed to the default uncaught-exception handler instead of staying inside the
     * task.
     */
    public void checkUpdate() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MySetUpActivity_.super.checkUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<MySetUpActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MySetUpActivity_.class);
        }

        /**
         * Uses the fragment's host activity as the Context, so the fragment must already be
         * attached when the builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MySetUpActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * With a fragment, the request goes through the fragment so its onActivityResult receives
         * the answer; otherwise the parent builder starts it from the Context.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
