/*
 * Helpers for web pages and screens. They build a page URL carrying a request's signature fields,
 * decide whether a tapped link stays in the web view or goes to the browser, check whether the app
 * process is in the foreground, and start an activity with an optional info value.
 */
package com.mellenor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.rpc.MD5Req;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 通用工具
 */
public class Utils {

	/**
	 * 网页地址加上签名参数，格式与接口请求相同
	 */
	public static String getWebUrl(String url, MD5Req<?> req) throws UnsupportedEncodingException {
		// The parameters appear in a fixed order. Only the JSON params are URL-encoded; the other
		// fields are appended as their string forms.
		return url + "?isEncrypted=" + req.isEncrypted + "&timeStamp=" + req.timeStamp
				+ "&randomNum=" + req.randomNum + "&sign=" + req.sign
				+ "&params=" + URLEncoder.encode(req.jsonParams, "UTF-8");
	}

	/**
	 * 网页里点开的链接：与当前页面同一主机的在 WebView 中打开，其他网站交给浏览器，外站页面拿不到 JS 接口
	 */
	public static void loadLink(WebView view, String url) {
		String page = view.getUrl();
		// Hosts are compared exactly, so a subdomain counts as another site. With no current page,
		// the link always goes to the browser.
		if (page != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(page).getHost())) {
			view.loadUrl(url);
		} else {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	/** 应用是否在后台 */
	public static boolean isBackgroundRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only the process whose name equals the package name is checked.
				if (process.processName.equals(context.getPackageName())) {
					// Any importance other than foreground, including visible, counts as
					// background.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// If the list is missing or has no matching process, the app counts as in the background.
		return true;
	}

	public static void openActivity(Context context, Class<?> clazz, Info<?> info) {
		// Passes no extra flags.
		openActivity(context, clazz, info, 0);
	}

	/**
	 * 打开界面，info 不为空时放在 "info" 中；context 不是 Activity 时在新任务中打开
	 */
	public static void openActivity(Context context, Class<?> clazz, Info<?> info, int flags) {
		Intent intent = new Intent(context, clazz);
		if (info != null) {
			intent.putExtra(Constant.INFO_NAME, info);
		}
		// Starting an activity from a non-activity context, such as the application, requires the
		// new-task flag.
		if (!(context instanceof Activity)) {
			flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
		}
		intent.addFlags(flags);
		context.startActivity(intent);
	}
}
