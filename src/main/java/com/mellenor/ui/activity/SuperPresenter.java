/*
 * Base for presenters that keep the current activity across its lifecycle and route messages and
 * work to its UI thread. onCreate and onActivityResume set mActivity, while resume and pause flip
 * mPaused, which starts as true.
 */
package com.mellenor.ui.activity;

import android.app.Activity;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.androidannotations.annotations.EBean;
import org.apache.http.HttpException;

/**
 * 抽象父类
 */
@EBean
public abstract class SuperPresenter {

    public final static int MAX_WAIT_FOR_WIFI = 20;
    public static final String TAG = "AbstractController";

    protected Activity mActivity;
    protected boolean mPaused = true;

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void onActivityResume(Activity newActivity) {
        mActivity = newActivity;
        mPaused = false;
    }

    public void onActivityPause() {
        mPaused = true;
    }

    public void onActivityDestory() {
    }

    /**
     * Rethrows e only to sort it by type; every branch prints the stack trace, and nothing happens
     * while no activity is set.
     */
    public void onError(Exception e) {
        if (mActivity != null) {
            try {
                throw e;

            } catch (SocketTimeoutException | ConnectException e1) {// 连接超时异常
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (HttpException e1) {// 请求异常
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            } catch (Throwable t) {
                e.printStackTrace();
                throw t;
            }
        }

    }

    /**
     * Needs mActivity to be set by onCreate or onActivityResume first, unlike runOnUI, which drops
     * the runnable when no activity is set.
     */
    public void showToast(final String message){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public void runOnUI(Runnable r) {
        if (mActivity != null) {
            mActivity.runOnUiThread(r);
        }
    }
}
