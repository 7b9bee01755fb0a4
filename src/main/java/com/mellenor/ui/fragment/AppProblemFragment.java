/*
 * Runs a screen where the user writes feedback about the app, optionally attaches cropped images,
 * and can switch to a web page of other users' feedback. Submitting sends the text first: feedBack
 * builds the request, feedBackResult posts it on a background thread, and if images are pending,
 * uploadImage sends each stored file under the id the server returned. Images come from the camera
 * or gallery, pass through a system crop step in onActivityResult, and are saved by saveImage.
 * bitmapList and pathList must stay index-aligned for the gallery strip built by picInitView.
 * Closing always sets clazz before posting the event from DestoryFM on the Otto bus.
 */
package com.mellenor.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.squareup.otto.Produce;
import com.mellenor.bean.rpc.FeedBackReq;
import com.mellenor.bean.rpc.FeedBackRes;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.UploadPicReq;
import com.mellenor.controller.UserController;
import com.mellenor.bean.UserInfo;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.EditDialog;
import com.mellenor.Constant;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventInfoSetup;
import com.mellenor.utils.eventbus.EventOpenFM;
import com.mellenor.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**app问题fragment
 * app意见
 *
 */
@EFragment(R.layout.fm_appproblem)
public class AppProblemFragment extends SuperFragment implements
        IBackEventStrategy{
    @ViewById
    TextView head_title;
    @ViewById
    LinearLayout rl;
    @ViewById
    RelativeLayout mysaybtn;
    @ViewById
    RelativeLayout everyonesaybtn;
    @ViewById
    LinearLayout gag;
    @ViewById
    LinearLayout problem;
    @ViewById
    EditText problemcontext;
    @ViewById
    Button sumbitbtn;
    @ViewById
    WebView everyoneweb;
    @ViewById
    ImageView feed_picbtn;
    @ViewById
    RelativeLayout myback;
    @ViewById
    TextView mysaytext;
    @ViewById
    TextView everyonesaytext;
    @ViewById
    TextView picfeed;
    @ViewById
    TextView mysaypic;
    @ViewById
    TextView everyonesaypic;
    @ViewById
    LinearLayout id_gallery;
    /**
     * Refreshed in init and again on each submit; feedBack reads its uId to decide which account
     * the feedback is sent under.
     */
    UserInfo userInfo;
    @Bean
    UserController userController;

    /**
     * 跳转的时候选择跳转到哪个页面
     */
    Class clazz;
    /**
     * Shared by the camera and gallery listeners in the popup; each click overwrites it before
     * starting the activity.
     */
    Intent intent;
    Dialog dialog = new Dialog();
    EditDialog editDialog = new EditDialog();

    protected ProgressDialog progress;
    // 图片选择界面
    private View imageContent;

    /**
     * Request codes that route results in onActivityResult: camera and gallery results both start
     * a crop with PHOTO_RESOULT, whose result is then saved.
     */
    private static final int PHOTO_GRAPH = 1;// 拍照
    private static final int PHOTO_ZOOM = 2; // 从相册选择
    private static final int PHOTO_RESOULT = 3;// 结果
    private static final String IMAGE_UNSPECIFIED = "image/*";

    private PopupWindow mPopupWindow;

    /**
     * Parallel lists: index i in bitmapList is the thumbnail for the file at index i in pathList,
     * so every add and remove must touch both at the same index.
     */
    List<Bitmap> bitmapList=new ArrayList<Bitmap>();
    List<String> pathList=new ArrayList<String>();
    /**
     * LayoutInflater
     */
    LayoutInflater mInflater;
    /**
     * Holds the source file path of the last camera or gallery pick, set in onActivityResult just
     * before the crop starts.
     */
    String path=null;
    /**
     * Suffix for saved file names, incremented after each save and never decreased on delete, so
     * saves in one instance get testPng0, testPng1, and so on.
     */
    int picId=0;

    /**
     * Runs after views are bound, and again from onHiddenChanged each time the fragment is shown.
     * mInflater must be set before picInitView, because picInitView inflates one row per stored
     * image. The dialog listener closes the fragment only for the ok button with tag
     * "appproblem_back".
     */
    @AfterViews
    public void init() {
        initView();
        userInfo=userController.getUserInfo();
        progress = getProgressDialog("正在加载,请稍后...");
        progress.setCancelable(false);
        mInflater = LayoutInflater.from(mActivity);
        picInitView();
    	editDialog.setBtnListener(new EditDialog.BtnListener() {

			@Override
			public void pressBtn(int id, String tag) {
				switch (id) {
				case R.id.ok_button:
					if (tag.equals("appproblem_back")) {
						clazz=AppProblemFragment_.class;
						BusProvider.getInstance().post(DestoryFM());
					}
					break;

				default:
					break;
				}
				

			}
		});
    }

    /**
     * When the fragment becomes visible again, init reloads the web page and rebuilds the popup,
     * then the view is reset to the "my feedback" tab with empty text. The image lists are not
     * cleared here, so picInitView redraws any images still stored.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            init();
            problemcontext.setText("");
            problem.setVisibility(View.VISIBLE);
            mysaypic.setVisibility(View.VISIBLE);
            mysaytext.setTextColor(mysaytext.getResources().getColor(R.color.datetitleblack));
            gag.setVisibility(View.GONE);
            everyonesaypic.setVisibility(View.GONE);
            everyonesaytext.setTextColor(everyonesaytext.getResources().getColor(R.color.youaresay));
        }
    }

    /**
     * The two tab buttons swap which panel is visible: problem holds the input, and gag holds the
     * web view. The text colors and underline views are swapped the same way. The back button
     * closes at once when the text is empty; otherwise it asks for confirmation through
     * editDialog.
     */
    @Click({ R.id.mysaybtn, R.id.everyonesaybtn, R.id.sumbitbtn,R.id.feed_picbtn,R.id.myback,R.id.rl})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.rl:
                hideSoftInput(mActivity, problemcontext);
                break;
            case R.id.mysaybtn:
                problem.setVisibility(View.VISIBLE);
                mysaypic.setVisibility(View.VISIBLE);
                mysaytext.setTextColor(mysaytext.getResources().getColor(R.color.datetitleblack));
                gag.setVisibility(View.GONE);
                everyonesaypic.setVisibility(View.GONE);
                everyonesaytext.setTextColor(everyonesaytext.getResources().getColor(R.color.youaresay));
                break;
            case R.id.everyonesaybtn:
                hideSoftInput(mActivity, problemcontext);
                gag.setVisibility(View.VISIBLE);
                everyonesaypic.setVisibility(View.VISIBLE);
                everyonesaytext.setTextColor(everyonesaytext.getResources().getColor(R.color.datetitleblack));
                problem.setVisibility(View.GONE);
                mysaypic.setVisibility(View.GONE);
                mysaytext.setTextColor(mysaytext.getResources().getColor(R.color.youaresay));
                break;
            case R.id.sumbitbtn:
                userInfo=userController.getUserInfo();
                // An empty text only shows a toast; any non-empty text, even whitespace, goes to
                // feedBack.
                if (problemcontext.getText().toString().equals("")||problemcontext.getText().toString().length()<=0) {
                    showToast("请先输入反馈内容");
                }else {

                    feedBack();
                }

                break;
            case R.id.feed_picbtn:
                showImageSelect();
                break;
            case R.id.myback:
                hideSoftInput(mActivity, problemcontext);
                if (problemcontext.getText().toString().equals("")||problemcontext.getText().toString().length()<=0) {
                    clazz=AppProblemFragment_.class;
                    BusProvider.getInstance().post(DestoryFM());
				// Posted on the greenrobot EventBus, separate from the Otto close event above it.
				EventBus.getDefault().post(new EventInfoSetup());
                } else {
                    editDialog.Dialog(mContext,problemcontext,R.id.problemcontext,"是否放弃输入？", "isDialog");
                }
                break;
            default:
                break;
        }
    }

    @Produce
    public EventCloseFM closeFM() {
        return new EventCloseFM<Class, FmInfoBean>(clazz, null);
    }
    /**
     * Also called directly to build the event that is posted. setDestory(true) marks the close as
     * a destroy rather than a plain close.
     */
    @Produce
    public EventCloseFM DestoryFM() {
        EventCloseFM closeFM=new EventCloseFM<Class, FmInfoBean>(clazz, null);
        closeFM.setDestory(true);
        return closeFM;
    }

    @Produce
    public EventOpenFM<Class, FmInfoBean> openFM() {
        return new EventOpenFM<Class, FmInfoBean>(clazz, null);
    }

    /**
     * Sets the title, builds the image popup content, and loads the shared feedback page from
     * Constant.WEB_SERVER over plain http.
     */
    public void initView() {
        head_title.setText("APP问题");
        initImageSelect();
        String every_url = "http://" + Constant.WEB_SERVER + "/FAQ/words.php";
        initWebView(every_url);
    }

    /**
     * When the user has no uId, the request uses the fixed id "woyouxinxi" with an empty password.
     * Type is always 1. Any exception while building the request, including a NullPointerException
     * from a null userInfo, is caught here, so nothing is sent.
     */
    public void feedBack() {
        FeedBackReq feedback =  null;
        try {
            feedback = new FeedBackReq();
            if (userInfo.getuId() != null && userInfo.getuId().length() > 0) {
                feedback.setuId(userInfo.getuId());
                feedback.setPwd(userInfo.getPwd());
            }else{
                feedback.setuId("woyouxinxi");
                feedback.setPwd("");
            }
            feedback.setFeedback(problemcontext.getText().toString());
            feedback.setType(1);
            feedBackResult(feedback);
        } catch (Exception e) {

        }

    }

    @Background
    void feedBackResult(FeedBackReq feedBackReq) {
        boolean isConnected=NetWorkCenter.isNetworkConnected(getActivity());
        if (!isConnected) {
            showToast("请检查你的网络!");
            return;
        }
        showProgressDialog();
        Result<FeedBackRes> result = null;
        try {
            result = userController.v2_1feedback(feedBackReq);
            if (result != null && result.code == 1) {
                // Hiding the keyboard touches a view, so it is posted to the UI thread.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftInput(getActivity(), problemcontext);
                    }
                });
                FeedBackRes feedBackRes=result.getData();
                if (pathList!=null&&pathList.size()>0) {
                    // uploadImage is itself @Background and runs as a separate task, so
                    // dismissProgressDialog below can run before the upload ends; uploadImage
                    // shows the dialog again itself.
                    uploadImage(feedBackRes.getId(), result.getMsg());
                } else {
                    showToast(result.getMsg());
                    clazz=AppProblemFragment_.class;
                    BusProvider.getInstance().post(DestoryFM());
                }


            } else if(result != null && result.code==-3){
                dialog.LoginToast(mContext,result.msg);
            } else {
                showToast(result != null ? result.msg : "很抱歉，服务器又任性了！");
            }
            dismissProgressDialog();
        } catch (RetrofitError e) {
            dismissProgressDialog();
            // NETWORK and HTTP errors share the network message, while CONVERSION and UNEXPECTED
            // share the server message.
            switch (e.getKind()) {
                case NETWORK:
                    showToast("很遗憾，网路不给力！");
                    break;
                case CONVERSION:
                    showToast("很抱歉，服务器又任性了！");
                    break;
                case HTTP:
                    showToast("很遗憾，网路不给力！");
                    break;
                case UNEXPECTED:
                    showToast("很抱歉，服务器又任性了！");
                    break;
            }
        }

    }

    @Override
    public void retry() {

    }

    @Override
    public void pwdError() {

    }

    /**
     * JavaScript is enabled, and this fragment is exposed to the page as the object "ideliver",
     * which is how page scripts reach messageFromJS. Link clicks and load errors are routed
     * through MyWebViewClient.
     */
    private void initWebView(String web_url) {
        everyoneweb.getSettings().setJavaScriptEnabled(true);
        everyoneweb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        everyoneweb.requestFocus();
        everyoneweb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        everyoneweb.loadUrl(web_url);

        everyoneweb.getSettings().setSupportZoom(false);
        everyoneweb.getSettings().setBuiltInZoomControls(false);
        everyoneweb.setWebViewClient(new MyWebViewClient());
        everyoneweb.setWebChromeClient(new WebChromeClient());
        everyoneweb.addJavascriptInterface(this, "ideliver");

    }

    @Override
    protected void obtainInfo() {

    }

    @Override
    public void netError() {

    }

    /**
     * Same choice as the back button in OnClick. It returns true in both branches, so the back
     * press counts as consumed whether or not the fragment closes.
     */
    @Override
    public boolean backOperate() {
        if (problemcontext.getText().toString().equals("")||problemcontext.getText().toString().length()<=0) {
            clazz=AppProblemFragment_.class;
            BusProvider.getInstance().post(DestoryFM());
            EventBus.getDefault().post(new EventInfoSetup());
        } else {
            editDialog.Dialog(mContext,problemcontext,R.id.problemcontext,"是否放弃输入？", "isDialog");
        }
        return true;
    }

    /* the interface between WebView and Js code */
    public void messageFromJS(String json) {
        String messageType;
        try {
            messageType = new JSONObject(json).getString("messageType");
            if ("".equals(messageType)) {

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL itself;
     * Utils.loadLink receives every non-empty URL, and an empty one loads nothing.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // 同一网站的链接继续在当前browser中响应，其他网站的链接在Android的系统browser中打开
            if (!TextUtils.isEmpty(url)) {
                Utils.loadLink(everyoneweb, url);
            }
            return true;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the page with the 404.html file bundled in the app's assets.
            everyoneweb.loadUrl("file:///android_asset/404.html");
        }
    };

    /**
     * 初始化图片选择界面
     */
    @SuppressLint("NewApi")
    private void initImageSelect() {
        imageContent = View.inflate(mActivity,R.layout.get_image, null);
        imageContent.findViewById(R.id.take_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // 指定调用相机拍照后照片的储存路径
                        intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(),
                                        "temp.jpg")));
                        startActivityForResult(intent, PHOTO_GRAPH);
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
        imageContent.findViewById(R.id.upload).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent("android.intent.action.PICK", null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                IMAGE_UNSPECIFIED);
                        startActivityForResult(intent, PHOTO_ZOOM);
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
        imageContent.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                });
        imageContent.findViewById(R.id.get_imagelayout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                });
    }

    /**
     * 显示图片选择
     */
    private void showImageSelect() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = new PopupWindow(imageContent,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 点击其他地方消失
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(rl, // 要依附的控件
                Gravity.BOTTOM, // 位置
                0, // x轴偏移0
                0);// y轴偏移0
    }
    /*照相获取图片和访问相册获取图片*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_GRAPH) {
            if (resultCode == Activity.RESULT_OK) {
                File picture = new File(Environment
                        .getExternalStorageDirectory() + "/temp.jpg");
                path=picture.getPath();
                startPhotoZoom(Uri.fromFile(picture));
            }
        }
        if (requestCode == PHOTO_ZOOM) {
            if (data != null) {
                Uri originalUri = data.getData();        //获得图片的uri
                String[] proj = {MediaStore.Images.Media.DATA};
                // Queries the DATA column of the picked image URI to get its file path.
                // moveToFirst must run before getString, because the cursor starts before the
                // first row.
                Cursor cursor = mActivity.managedQuery(originalUri, proj, null, null, null);
                //获得图片路径所在列的索引
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                //将光标移至开头 ，这个很重要，不小心很容易引起越界
                cursor.moveToFirst();
                //最后根据索引值获取图片路径
                path = cursor.getString(column_index);
                startPhotoZoom(data.getData());
            }
        }
        /**
         * 截取结果保存入文件
         */
        if (requestCode == PHOTO_RESOULT && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The crop returns the bitmap inline under "data" because startPhotoZoom sets
                // return-data to true. A failed save leaves both lists unchanged and shows a retry
                // toast.
                Bitmap photo = extras.getParcelable("data");
                try {
                    saveImage(photo, path);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("图片保存失败，请重新选择！");
                }

            }
        }
    }
    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESOULT);
    }
    /**
     * 保存方法
     * @throws IOException
     */
    private void saveImage(Bitmap bmp, String path) throws IOException {
        File fImage = new File(Environment
                .getExternalStorageDirectory(), "testPng" + picId);
        fImage.createNewFile();
        FileOutputStream iStream = new FileOutputStream(fImage);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, iStream);
        iStream.close();
        bitmapList.add(bmp);
        pathList.add(fImage.getPath());
        picId++;
        picInitView();
    }
    /**
     * Rebuilds the whole strip on every change. The add button hides only when there are more than
     * 3 images: with 3 it stays visible, so a 4th can be added, and at 4 it hides. An empty list
     * just clears the strip.
     */
    private void picInitView() {
        if (bitmapList != null && bitmapList.size() > 0) {
            if (bitmapList.size()>3) {
                feed_picbtn.setVisibility(View.GONE);
            }else {
                feed_picbtn.setVisibility(View.VISIBLE);
            }
            id_gallery.removeAllViews();
            // 添加图片集合
            for (int i = 0; i < bitmapList.size(); i++) {
                View view = mInflater.inflate(R.layout.item_gallery,
                        id_gallery, false);
                ImageView img = (ImageView) view
                        .findViewById(R.id.id_index_gallery_item_image);
                ImageButton imgbtn = (ImageButton) view.findViewById(R.id.deletepic);
                // The tag stores the row index. Each delete triggers a full rebuild, so the tags
                // are renumbered and stay in step with the lists.
                imgbtn.setTag(i);
                imgbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unboxing to int makes List.remove take an index rather than an object.
                        // For example, deleting tag 1 from three images removes the second entry
                        // from both lists.
                        int no = (Integer) v.getTag();
                        bitmapList.remove(no);
                        pathList.remove(no);
                        picInitView();
                    }
                });
                img.setImageBitmap(bitmapList.get(i));
                id_gallery.addView(view);
            }
        } else {
            id_gallery.removeAllViews();
        }
    }
    /**
     * Runs on a background thread, sending each file under the feedback id with type 2. The
     * network is checked before every file, and the loop stops at the first response whose code is
     * not 1. Only the last result decides the outcome: success shows the feedback message and
     * closes the fragment. Any exception, including one from a null result, shows the upload error
     * toast, and the finally block hides the progress dialog on every exit, including the early
     * return.
     */
    @Background
    void uploadImage(String id,String msg){
        showProgressDialog();
        UploadPicReq uploadPicReq=new UploadPicReq();
        uploadPicReq.setId(id);
        uploadPicReq.setTypeId(2);
        Result<UserInfo> result=null;
        try {
            for (int i = 0; i <pathList.size() ; i++) {
                boolean isConnected=NetWorkCenter.isNetworkConnected(getActivity());
                if (!isConnected) {
                    showToast("请检查你的网络!");
                    return;
                }
                result = userController.v2_1uploadUserPic(uploadPicReq, pathList.get(i));
                if (result.getCode() != 1) {
                    break;
                }
            }
            if (result.getCode()==1){
                showToast(msg);
                clazz=AppProblemFragment_.class;
                BusProvider.getInstance().post(DestoryFM());
                dismissProgressDialog();
            }else{
                showToast(result.getMsg());
            }
        } catch (Exception e) {
            showToast("上传图片异常，请重新上传！");
        } finally {
            dismissProgressDialog();
        }
    }
}
