/*
 * Shows a bottom-anchored update prompt with version details. On confirm, it downloads the package
 * to external storage on a background thread, then opens the package installer on it. The worker
 * reports to the main-thread Handler by message code: 0 sets up the progress bar, 1 updates
 * progress, 2 closes the prompt and starts the install, and -1 shows an error toast. count and
 * fileSize are written by the worker and read by the handler. cancleUpdate, cleared by the cancel
 * button, stops the copy loop and suppresses the completion steps.
 */
package com.mellenor.ui.component;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.mellenor.utils.Dialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Use: 检查升级对话框
 */
public class CheckUpdateDialog {

    Context context;
    android.app.Dialog dialog;
    TextView versionno, versionsize, updatetime, updatelog;
    Button ok_button, cancle_button;
    Window window;
    ProgressBar pb;
    TextView tv;

    //用来显示正在下载的对话框
    ProgressDialog pd = null;
    Dialog showDialog = new Dialog();

    AlertDialog dlg1 = null;
    long fileSize;

    String UPDATE_SERVERAPK = "ideliver.apk";
    StringBuilder sb = new StringBuilder();
    //计数器，计算下载进度百分比
    int count = 0;
    //下载对话框取消标识。true,未取消，false，取消
    boolean cancleUpdate = true;

    /**
     * Builds and shows the prompt only when no dialog is showing, so calls made while it is
     * visible are ignored. Otherwise each call creates a new dialog and rebinds the view fields.
     * Confirm shows a spinner and starts downFile with the given URL.
     */
    public void Dialog(Context con, String versionnostr, String versionsizestr, String updatetimestr
            , String updatelogstr, final String updateUrlstr) {
        context = con;
        if (dialog == null || !dialog.isShowing()) {
            View DialogView = LayoutInflater.from(con).inflate
                    (R.layout.checkupdatedialog, null);
            dialog = new android.app.Dialog(con, R.style.FullHeightDialog);
            dialog.getWindow().setGravity(Gravity.BOTTOM);//显示在底部
            versionno = (TextView) DialogView.findViewById(R.id.versionno);
            versionsize = (TextView) DialogView.findViewById(R.id.versionsize);
            updatetime = (TextView) DialogView.findViewById(R.id.updatetime);
            updatelog = (TextView) DialogView.findViewById(R.id.updatelog);
            ok_button = (Button) DialogView.findViewById(R.id.ok_button);
            cancle_button = (Button) DialogView.findViewById(R.id.cancle_button);
            pb = (ProgressBar) DialogView.findViewById(R.id.down_pb);
            tv = (TextView) DialogView.findViewById(R.id.tv);

            versionno.setText(versionnostr);
            versionsize.setText(versionsizestr);
            updatetime.setText(updatetimestr);
            updatelog.setText(updatelogstr);


            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    pd = new ProgressDialog(con);
                    pd.setTitle("正在连接");
                    pd.setMessage("请稍后...");
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.show();

                    downFile(updateUrlstr);
                }
            });

            cancle_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clearing the flag stops a running copy loop at its next chunk and skips both
                    // the finished message and the down call.
                    cancleUpdate = false;
                    dialog.dismiss();
                }
            });

            dialog.setContentView(DialogView);
            dialog.setCancelable(true);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // After showing, the decor padding is removed and the width set to match parent, so
            // the prompt spans the bottom of the screen.
            Window win = dialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度
            win.setAttributes(lp);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 下载
     *
     * @param url
     */
    public void downFile(final String url) {
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    entity.getContentLength();
                    // fileSize is the Content-Length, which is -1 when unknown; message 0 then
                    // makes the bar indeterminate, and percentages are skipped.
                    fileSize = (int) entity.getContentLength();
                    is = entity.getContent();
                    if (is != null) {
                        // Saved as ideliver.apk in the external storage root, the same path that
                        // update later hands to the installer.
                        File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SERVERAPK);
                        fileOutputStream = new FileOutputStream(file);
                        byte[] b = new byte[1024];
                        int charb = -1;
                        count = 0;
                        sendMsg(0);
                        // Each chunk of at most 1024 bytes is written, added to count and followed
                        // by message 1. The loop ends at end of stream or when cancel clears
                        // cancleUpdate.
                        while ((charb = is.read(b)) != -1 && cancleUpdate) {
                            fileOutputStream.write(b, 0, charb);
                            count += charb;
                            sendMsg(1);
                        }

                        // Message 2 is sent only for a download that was not cancelled.
                        if (cancleUpdate) {
                            sendMsg(2);
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (cancleUpdate)
                        down();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a network or file error, is reported as message -1
                    // carrying the toast text under key "error".
                    Message msg = new Message();
                    msg.what = -1;
                    Bundle data = new Bundle();
                    data.putString("error", "下载失败");
                    msg.setData(data);
                    handler.sendMessage(msg);
                } finally {
                    // The stream is closed here on every path; closing a FileOutputStream that is
                    // already closed has no effect.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Sends a message without payload; only -1 carries data, so downFile builds that one itself.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    /*定义子线程与主线程进行通信的Handler对象*/
    Handler handler = new Handler() {

        // The handler binds to the looper of the thread that constructs this object, so the object
        // must be created on the UI thread for these view updates.
        @Override
        public void handleMessage(Message msg) {
 /*在UI线程上运行*/
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    // Case 0 falls through into case 1, so the first message both dismisses the
                    // spinner and reveals the progress views.
                    case 0:
                        pd.dismiss();
                        // An unknown length (-1 or 0) gives an indeterminate bar.
                        pb.setIndeterminate(fileSize <= 0);
                        pb.setMax((int) fileSize);
                    case 1:
                        updatelog.setVisibility(View.GONE);
                        ok_button.setVisibility(View.GONE);
                        pb.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        pb.setProgress(count);
                        if (fileSize > 0) {
                            // count*100L avoids int overflow; for example, 524288 of 2097152 bytes
                            // gives 25%.
                            int result = (int) (count * 100L / fileSize);
                            tv.setText(result + "%");
                        }
                        break;
                    case 2:
                        // Closes the prompt and opens the installer on the saved file.
                        dialog.dismiss();
                        update();
                        break;
                    case -1:
                        // downFile is public and can run without the spinner ever being created,
                        // hence the null check.
                        if (pd != null) {
                            pd.dismiss();
                        }
                        String error = msg.getData().getString("error");
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posts a message from a new thread. obtainMessage leaves what at 0, so the handler runs the
     * case 0 and case 1 progress setup again.
     */
    public void down() {
        new Thread() {
            public void run() {
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
            }
        }.start();
    }

    public void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the saved file with the package-archive MIME type; NEW_TASK lets the start work
        // from a context that is not an Activity.
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), UPDATE_SERVERAPK)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
