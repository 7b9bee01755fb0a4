/*
 * Performs blocking HTTP GET and POST calls on Apache HttpClient, so callers must be off the main
 * thread. Each call gets a fresh client and connection pool from openHttp, which records it in the
 * shared clients list, and releases it in a finally block. Only a 200 response yields a body
 * string; an empty request or any other status yields null. The typed helpers parse that string
 * with JSONObject and JsonUtils, returning null for an empty body. A GET whose body is "-p" also
 * notifies the registered PwdErrorListener.
 */
package com.mellenor.utils;

import android.text.TextUtils;
import android.util.Log;

import com.mellenor.ui.api.PwdErrorListener;
import com.mironor.ideliver.ListResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	private final static String TAG = "HttpUtil";
	/**
	 * Clients of requests that are still running; every access synchronizes on the list itself.
	 */
	public static List<HttpClient> clients = new ArrayList<HttpClient>();

	/** 服务器回答 "-p"(密码错误，如在别处登录)时通知的界面 */
	private static PwdErrorListener pwdErrorListener;

	/**
	 * A single static slot: a later call replaces the earlier listener, and null turns
	 * notification off.
	 */
	public static void setPwdErrorListener(PwdErrorListener listener) {
		pwdErrorListener = listener;
	}

	/**
	 * Shuts down the connection managers of every client still listed, that is, requests not yet
	 * released. The entries are not removed here; each request's finally block removes its own.
	 */
	public static void closeHttp(){
		synchronized (clients) {
		for (HttpClient client : clients) {
			if(client != null && client.getConnectionManager() != null){
				client.getConnectionManager().shutdown();
			}

		}
		}
	}

	/**
	 * Removes the client under the lock, then shuts down its pool, closing the connections this
	 * client opened.
	 */
	private static void releaseHttp(HttpClient httpClient) {
		synchronized (clients) {
			clients.remove(httpClient);
		}
		httpClient.getConnectionManager().shutdown();
	}
	/**
	 * Builds a new client with its own thread-safe pool on every call, so no connections are
	 * shared between requests.
	 */
	private static HttpClient openHttp(){
		// 创建 HttpParams 以用来设置 HTTP 参数
		Log.i(TAG, "Create HttpClient...");

		HttpParams params = new BasicHttpParams();

		// 设置 HttpClient 支持 HTTP 和 HTTPS 两种模式
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
		// POST requests send an Expect: 100-continue header and wait for the server's go-ahead
		// before sending the body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		SchemeRegistry schReg = new SchemeRegistry();
		// Plain HTTP on port 80 and HTTPS on port 443 with the library's default socket factories.
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // 创建一个线程安全的 HTTP 连接池
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		// Each request gets a new client and pool, which stays in clients until the request ends
		// or closeHttp.
		HttpClient httpClient =  new DefaultHttpClient(conMgr, params);
		// Registered under the list lock so that closeHttp on another thread sees it.
		synchronized (clients) {
			clients.add(httpClient);
		}
		return httpClient;
	}

	public static String httpString(String request) throws IOException,HttpHostConnectException{


		String strResult = null;
        Log.d(TAG, "request: "+ request);
        // An empty or null URL makes no network call and returns null.
        if(!TextUtils.isEmpty(request)) {
			HttpClient httpClient = openHttp();
			if(httpClient==null){
				throw new RuntimeException("please open http connect first");
			}

			try {
			HttpGet httpGet = new HttpGet(request);

            HttpParams httpParameters = new BasicHttpParams();

            httpGet.setParams(httpParameters);
			// Blocks until the response arrives; IOExceptions propagate to the caller after the
			// finally block releases the client.
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// 若状态码为 200 ok

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				// 取出响应字符串
				strResult = EntityUtils.toString(httpResponse.getEntity());
                Log.d(TAG, "strResult: "+ strResult);
				// Compares the whole body to "-p", ignoring case. The listener is called on this
				// network thread, and the body is still returned to the caller.
				if ("-p".equalsIgnoreCase(strResult) && pwdErrorListener != null) {
					pwdErrorListener.pwdError();
				}

            }
			} finally {
				// Runs on success and on failure, so the client never stays in the list after the
				// request ends.
				releaseHttp(httpClient);
			}
        }

		return strResult;
	}

	/**
	 * Unlike httpString, neither POST variant checks the body for "-p".
	 */
	public static String httpStringPost(String request , Map<String,String> params) throws IOException,HttpHostConnectException{
		String strResult = null;
		Log.d(TAG, "request: " + request);

		if (!TextUtils.isEmpty(request)) {
			HttpClient httpClient = openHttp();
			if (httpClient == null) {
				throw new RuntimeException("please open http connect first");
			}

			try {
			// 发 POST 请求
			HttpPost httpPost = new HttpPost(request);

			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			Set<String> keySet = params.keySet();
			// Each map entry becomes one form field, in the map's iteration order.
			for(String key:keySet) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
			// Field names and values are URL-encoded as UTF-8 form data.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList, "UTF-8");
			httpPost.setEntity(entity);

			// 发出 HTTP request

			HttpResponse httpResponse = httpClient.execute(httpPost);

			// 若状态码为 200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG, request + "\n " + strResult);
			}
			} finally {
				releaseHttp(httpClient);
			}

		}

		return strResult;
	}

	public static String httpStringPost(String request,String json) throws IOException,HttpHostConnectException{
		String strResult = null;
		Log.d(TAG, "request: "+ request);

		if(!TextUtils.isEmpty(request)) {
			HttpClient httpClient = openHttp();
			if (httpClient == null) {
				throw new RuntimeException("please open http connect first");
			}

			try {
			// 发 POST 请求
			HttpPost httpPost = new HttpPost(request);

			// The json string is sent as the raw body in UTF-8.
			StringEntity entity = new StringEntity(json, "UTF-8");
			httpPost.setEntity(entity);

			// 发出 HTTP request

			HttpResponse httpResponse = httpClient.execute(httpPost);

			// 若状态码为 200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG, request + "\n " + strResult);
			}
			} finally {
				releaseHttp(httpClient);
			}

		}
		return strResult;
	}
	/**
	 * Returns null for an empty or failed response. The body must be a JSON object holding an
	 * array under tag, or a JSONException is thrown.
	 */
	public static <T> List<T>httpList(String request,Class<T>c,String tag) throws IOException, JSONException {
		List<T> list = null;
		String res = httpString(request);
		if (TextUtils.isEmpty(res)) {
			return null;
		} else {
			JSONObject o = new JSONObject(res);
			JSONArray array = o.getJSONArray(tag);
			list = JsonUtils.getInstance(c, array);
			return list;
		}
	}

    /**
     * Same parsing as httpList, but on a response string the caller has already fetched.
     */
    public static <T> List<T> httpList4Result(String result,Class<T>c,String tag) throws IOException, JSONException {
        List<T> list = null;
        if (TextUtils.isEmpty(result)) {
            return null;
        } else {
            JSONObject o = new JSONObject(result);
            JSONArray array = o.getJSONArray(tag);
            list = JsonUtils.getInstance(c, array);
            return list;
        }
    }

	/**
	 * Parses the whole top-level JSON object into one instance of c.
	 */
	public static <T> T httpObject(String request,Class<T>c) throws IOException, JSONException {
		T object = null;
		String res = httpString(request);
		if (TextUtils.isEmpty(res)) {
			return null;
		} else {
			JSONObject o = new JSONObject(res);
			object = JsonUtils.getInstance(c, o);
			return object;
		}
	}

	public static <T> T httpObjectPost(String request,Class<T>c, Map<String,String> params) throws IOException, JSONException {
		T object = null;
		// The logged time in milliseconds covers the full network round trip, including connecting
		// and reading the body.
		long current = System.currentTimeMillis();
		String res = httpStringPost(request, params);
		long time = System.currentTimeMillis() - current;
		Log.i(TAG, "httpStringPost花了"+time+"毫秒");
		if (TextUtils.isEmpty(res)) {
			return null;
		} else {
			JSONObject o = new JSONObject(res);
			object = JsonUtils.getInstance(c, o);
			return object;
		}
	}

	/**
	 * Delegates with null keys, so this method assigns no result.params.
	 */
	public static <T> ListResult<T> httpListResult(String request, String tag, Class<T> c) throws IOException, JSONException, HttpHostConnectException {
		return httpListResult(request, tag, c, null);
	}

	/**
	 * Same as above; each key in params that the response holds is also returned in result.params,
	 * e.g. "CommentsNum".
	 */
	public static <T> ListResult<T> httpListResult(String request, String tag, Class<T> c, String[] params) throws IOException, JSONException, HttpHostConnectException {
		// For example, the body {"list":[...],"page":2,"CommentsNum":"5"} with tag "list" and keys
		// ["CommentsNum","x"] gives page 2 and params {CommentsNum:"5"}; "x" is skipped.
		ListResult<T> result = null;
		String res = httpString(request);
		int page;
		if (TextUtils.isEmpty(res)) {
			return null;
		} else {
			JSONObject o = new JSONObject(res);
			JSONArray array = o.getJSONArray(tag);
			// A body without "page" gives page 0.
			if (o.has("page")) {
				page = o.getInt("page");
			} else {
				page = 0;
			}
			List<T>list = JsonUtils.getInstance(c, array);
			result = new ListResult<T>(page, list);
			// Only the requested keys that are present are copied, each read through getString.
			if (params != null) {
				result.params = new HashMap<String, String>();
				for (String key : params) {
					if (o.has(key)) {
						result.params.put(key, o.getString(key));
					}
				}
			}
			return result;
		}
	}
}
