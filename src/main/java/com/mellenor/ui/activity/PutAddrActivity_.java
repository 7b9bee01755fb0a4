/*
 * Binds the address-entry screen's views and click handlers once its layout is set, and changes
 * which thread showView and getResult run on. During onCreate this instance's notifier is
 * installed, this object registers with it, and the notifier is then restored. setContentView
 * inflates the layout and fires the notifier, which calls onViewChanged to look up the view
 * fields, route every click to loginOnClick and then call init(). showView is posted to the main
 * looper and getResult runs through BackgroundExecutor. IntentBuilder_ starts the screen from a
 * Context or a support Fragment.
 */
package com.mellenor.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PutAddrActivity_
    extends PutAddrActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while onCreate has it installed, and fires them each time
     * a setContentView overload runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, registerOnViewChangedListener calls made by init_ and
        // super.onCreate attach to onViewChangedNotifier_. Restoring the previous notifier
        // afterwards leaves the shared static slot as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the swap is undone, but notification goes straight through
        // onViewChangedNotifier_, so onViewChanged still fires once the layout is inflated.
        setContentView(R.layout.fm_putaddr);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is installed at this moment, which is
        // onViewChangedNotifier_ because onCreate swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload inflates first and notifies second, so findViewById in onViewChanged sees
        // the new views.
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

    public static PutAddrActivity_.IntentBuilder_ intent(Context context) {
        return new PutAddrActivity_.IntentBuilder_(context);
    }

    /**
     * Keeps the fragment so that startForResult delivers the result to the fragment rather than to
     * its activity.
     */
    public static PutAddrActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PutAddrActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the current layout gives a null field here, and the null checks
        // below then skip wiring a listener for it.
        head_title = ((TextView) hasViews.findViewById(R.id.head_title));
        deletetext = ((TextView) hasViews.findViewById(R.id.deletetext));
        submitbtn = ((LinearLayout) hasViews.findViewById(R.id.submitbtn));
        putaddr_addr = ((EditText) hasViews.findViewById(R.id.putaddr_addr));
        putaddr_nan = ((LinearLayout) hasViews.findViewById(R.id.putaddr_nan));
        putaddr_namedle = ((LinearLayout) hasViews.findViewById(R.id.putaddr_namedle));
        sexnv_radioButton = ((RadioButton) hasViews.findViewById(R.id.sexnv_radioButton));
        sexnan_radiobtn = ((RadioButton) hasViews.findViewById(R.id.sexnan_radiobtn));
        putaddr_delete = ((LinearLayout) hasViews.findViewById(R.id.putaddr_delete));
        putaddr_name = ((EditText) hasViews.findViewById(R.id.putaddr_name));
        putaddr_nv = ((LinearLayout) hasViews.findViewById(R.id.putaddr_nv));
        myback = ((RelativeLayout) hasViews.findViewById(R.id.myback));
        putaddr_phonedle = ((LinearLayout) hasViews.findViewById(R.id.putaddr_phonedle));
        putaddr_latlngbtn = ((LinearLayout) hasViews.findViewById(R.id.putaddr_latlngbtn));
        addrphone = ((EditText) hasViews.findViewById(R.id.addrphone));
        putaddr_latlngdle = ((LinearLayout) hasViews.findViewById(R.id.putaddr_latlngdle));
        // Every listener in this method forwards the clicked view to loginOnClick, so that one
        // handler serves all of these ids.
        if (myback!= null) {
            myback.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        if (submitbtn!= null) {
            submitbtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        if (putaddr_latlngbtn!= null) {
            putaddr_latlngbtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        // cancle_button and ok_button are only looked up to attach clicks and are never stored in
        // fields.
        View view_cancle_button = hasViews.findViewById(R.id.cancle_button);
        if (view_cancle_button!= null) {
            view_cancle_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        View view_ok_button = hasViews.findViewById(R.id.ok_button);
        if (view_ok_button!= null) {
            view_ok_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        if (putaddr_nan!= null) {
            putaddr_nan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        if (putaddr_nv!= null) {
            putaddr_nv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        if (putaddr_namedle!= null) {
            putaddr_namedle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        if (putaddr_latlngdle!= null) {
            putaddr_latlngdle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        if (putaddr_phonedle!= null) {
            putaddr_phonedle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        if (putaddr_delete!= null) {
            putaddr_delete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PutAddrActivity_.this.loginOnClick(view);
                }

            }
            );
        }
        // Called last, so init() can rely on every view field and click listener already being
        // set.
        init();
    }

    @Override
    public void showView() {
        // Posting queues super.showView on the main thread, so it runs later even when showView is
        // called from the main thread itself.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                PutAddrActivity_.super.showView();
            }
        });
    }

    @Override
    public void getResult() {
        // super.getResult runs off the calling thread, and the call returns at once without
        // waiting for it to finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PutAddrActivity_.super.getResult();
                } catch (Throwable e) {
                    // A Throwable thrown by the background work is handed to the thread's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PutAddrActivity_.IntentBuilder_>
    {

        /**
         * Null when the builder is made from a Context, which makes startForResult fall back to
         * the superclass path.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PutAddrActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's host activity serves as the Context for the intent.
            super(fragment.getActivity(), PutAddrActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment, the request goes through the fragment so its onActivityResult
            // receives the result; otherwise the Context-based start is used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
