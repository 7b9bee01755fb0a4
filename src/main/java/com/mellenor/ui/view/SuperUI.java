/*
 * Declares the contract that SuperLayout fulfils for screen views: switching to the UI thread,
 * background tasks, progress dialogs, image loading, Info-carrying navigation and resource
 * lookups. getContext has the same signature as View.getContext, so a View subclass satisfies it
 * without extra code.
 */
package com.mellenor.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mellenor.bean.Info;
import com.mellenor.utils.Task;

import java.io.File;

public interface SuperUI {

    void runOnUI(Runnable run);

    float getDimens(int id);

    int getDimensPixelSize(int id);

    /**
     * Takes a Task, in addition to the Runnable overload below; SuperLayout records only this kind
     * as its most recent task.
     */
    void executeTask(Task task);

    void showProgressDialog();

    public void dismissProgressDialog();

    public void hideSoftInput(Context context, View achor);

    public boolean hasInfo();

    public void closeActivity4Result(int resultCode, Info data);

    public void loadIMG(ImageView img, String url, int errorId);

    public void loadIMG(ImageView img, File file);

    public View.OnClickListener getClickListener();

    public void loadIMG(ImageView img, String url, int placeholder, int errorId);

    public String getStaticMapUrl(String w, String h, String center, String markers, String zoom);

    public void executeTask(Runnable run);

    public void loadIMG(ImageView img, String url);

    public void loadIMG(ImageView img, int id);

    public void openActivity(Class clazz, Info info);

    public void openActivity4Result(Class clazz, Info info, int requestCode);

    Context getContext();

    void showToastOnUI(String msg);
}
