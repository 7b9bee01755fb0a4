// Stand-in for the app's backend server (Constant.SERVER and Constant.WEB_SERVER): answers the app's calls from stubs/server/data.json and in-memory state.
package com.mellenor.server;

import com.mellenor.bean.CodeResult;
import com.mellenor.server.Store.Order;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One HTTP server on 127.0.0.1 for both the API (POST or GET /&lt;method&gt;, the five MD5Req fields as
 * form body or query) and the web pages. Tests: start(0), then lastCode(phone) for the SMS the
 * server sent and setOrderState(oId, state) for what the shop does; stop() at the end.
 */
public class BackendServer {

	public static final String DATA_FILE = "stubs/server/data.json";

	private interface Api {
		Object call(Wire w) throws IOException;
	}

	final Store store;
	private final Map<String, Api> api = new HashMap<String, Api>();
	private final WebPages web;
	private HttpServer http;
	private ExecutorService pool;

	public BackendServer() throws IOException {
		this(DATA_FILE);
	}

	public BackendServer(String dataFile) throws IOException {
		store = new Store(dataFile);
		web = new WebPages(store);
		final ShopApi shop = new ShopApi(store);
		final UserApi user = new UserApi(store);
		final OrderApi order = new OrderApi(store);
		api.put("v2_3queryShopList", w -> shop.queryShopList(w));
		api.put("queryShopList", w -> shop.queryShopList(w));
		api.put("queryActTypeList", w -> shop.queryActTypeList(w));
		api.put("queryShopType", w -> shop.queryShopType(w));
		api.put("v2_5queryShopInfo", w -> shop.queryShopInfo(w));
		api.put("v2_1queryShopInfo", w -> shop.queryShopInfo(w));
		api.put("v2_2queryGoodsList", w -> shop.queryGoodsList(w));
		api.put("v2_1queryComments", w -> shop.queryComments(w));
		api.put("shopCollect", w -> shop.shopCollect(w));
		api.put("v2_1queryRadius", w -> shop.queryRadius(w));
		api.put("queryActivity", w -> shop.queryActivity(w));
		api.put("getCheckCode", w -> user.getCheckCode(w));
		api.put("userLogin", w -> user.userLogin(w));
		api.put("v2_1queryUserInfo", w -> user.queryUserInfo(w));
		api.put("updateUserInfo", w -> user.updateUserInfo(w));
		api.put("pwdCheck", w -> user.pwdCheck(w));
		api.put("managerAddr", w -> user.managerAddr(w));
		api.put("v2_3myShopList", w -> user.myShopList(w));
		api.put("v2_1myShopList", w -> user.myShopList(w));
		api.put("v2_3queryMyOrder", w -> user.queryMyOrder(w));
		api.put("v2_1queryMyOrder", w -> user.queryMyOrder(w));
		api.put("checkUpdate", w -> user.checkUpdate(w));
		api.put("v2_1feedback", w -> user.feedback(w));
		api.put("v2_1uploadPic", w -> user.uploadPic(w));
		api.put("v2_3sendOrder", w -> order.sendOrder(w));
		api.put("queryTime", w -> order.queryTime(w));
		api.put("queryOrderStatus", w -> order.queryOrderStatus(w));
		api.put("queryPayResult", w -> order.queryPayResult(w));
		api.put("refund", w -> order.refund(w));
		api.put("onlinePayRetryPushOrder", w -> order.retryPush(w));
		api.put("v2_3queryOrderDetail", w -> order.queryOrderDetail(w));
		api.put("v2_1cancelOrder", w -> order.cancelOrder(w));
		api.put("orderConfirm", w -> order.orderConfirm(w));
		api.put("orderComments", w -> order.orderComments(w));
		api.put("reminder", w -> order.reminder(w));
		api.put("queryActByOrder", w -> order.queryActByOrder(w));
		api.put("queryCoupons", w -> order.queryCoupons(w));
		api.put("v2_4queryAD", w -> ad(w));
	}

	/** Starts on 127.0.0.1; port 0 picks a free one. Returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex);
				} catch (Exception e) {
					e.printStackTrace();
					ex.sendResponseHeaders(500, -1);
				} finally {
					ex.close();
				}
			}
		});
		http.start();
		return port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	/** The last SMS code the server sent to this phone, or null. */
	public String lastCode(String phone) {
		synchronized (store) {
			Store.Sms sms = store.sms.get(phone);
			return sms == null ? null : sms.code;
		}
	}

	/** The number of pictures kept with the feedback of this text, or null when no such feedback was kept. */
	public Integer feedbackPictures(String text) {
		synchronized (store) {
			for (Store.Feedback f : store.feedback.values()) {
				if (f.text.equals(text)) {
					return f.pics.size();
				}
			}
			return null;
		}
	}

	/**
	 * The shop's side: moves an order to a state (1..15, see the app's orderdetail/State), logging
	 * it; 7 stamps the accept time, 8 and 15 give back stock and coupons. Nothing here pays an order
	 * (16): the billing side never takes money. Returns false for an unknown order or state.
	 */
	public boolean setOrderState(String oId, int state) {
		synchronized (store) {
			Order o = store.orders.get(oId);
			if (o == null || state < 1 || state > 15) {
				return false;
			}
			store.setState(o, state, null);
			return true;
		}
	}

	private void route(HttpExchange ex) throws IOException {
		Wire w = new Wire(ex);
		String path = ex.getRequestURI().getPath();
		synchronized (store) {
			Api call = api.get(path.substring(1));
			if (call != null) {
				String bad = w.verify();
				if (bad != null) {
					CodeResult err = new CodeResult();
					err.code = -2;
					err.msg = bad;
					w.sendJson(err);
				} else {
					w.sendJson(call.call(w));
				}
			} else if (path.equals("/MainPage")) {
				// a folder asked for without its slash is redirected, as web servers do: the app's WebView
				// takes the home page as loaded only after such a navigation (IndexFragment.MyWebViewClient)
				String query = ex.getRequestURI().getRawQuery();
				ex.getResponseHeaders().set("Location", w.base() + "/MainPage/" + (query == null ? "" : "?" + query));
				ex.sendResponseHeaders(301, -1);
			} else if (path.equals("/MainPage/")) {
				web.mainPage(w);
			} else if (path.equals("/ResultMyCoupon2/getCoupon.php")) {
				web.useCoupon(w);
			} else if (path.equals("/ResultMyCoupon2") || path.equals("/ResultMyCoupon2/")) {
				web.myCoupons(w);
			} else if (path.equals("/FAQ/words.php")) {
				web.faq(w);
			} else if (path.startsWith("/act/")) {
				web.campaign(w, path);
			} else if (path.startsWith("/download/")) {
				web.download(w, path.substring("/download/".length()));
			} else if (path.startsWith("/img/") || path.startsWith("/pic/")) {
				web.picture(w, path);
			} else {
				w.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** The splash ad; its page is the campaign it names. */
	private Object ad(Wire w) {
		com.mellenor.bean.Result<com.mellenor.bean.AdDetails> r = new com.mellenor.bean.Result<com.mellenor.bean.AdDetails>();
		Store.AdD ad = store.data.ad;
		if (ad == null) {
			r.code = 0;
			r.msg = "暂无广告";
			return r;
		}
		com.mellenor.bean.AdDetails d = new com.mellenor.bean.AdDetails();
		d.setAdImageUrl(Store.img(w.base(), ad.image));
		d.setAdDetailUrl(w.base() + "/act/" + ad.campaign);
		d.setShareADImage(d.getAdImageUrl());
		d.setShareADTitle(ad.shareTitle);
		d.setShareADText(ad.shareText);
		r.code = 1;
		r.msg = "成功";
		r.data = d;
		return r;
	}

	/** Args: [port (default 8088)] [data file (default stubs/server/data.json)]. Reads console commands from stdin. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		BackendServer server = new BackendServer(args.length > 1 ? args[1] : DATA_FILE);
		port = server.start(port);
		System.out.println("Replacement backend server on http://127.0.0.1:" + port + "/ (home page /MainPage)");
		System.out.println("App override file <external storage>/ideliver/config.properties:");
		System.out.println("  SERVER_ADDRESS=127.0.0.1\n  SJ_PORT=" + port + "\n  WEB_ADDRESS=127.0.0.1\n  WEB_PORT=" + port);
		System.out.println("SMS codes print as [SMS] lines. Commands: code <phone> | state <orderNo> <1-15> | orders | quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] a = line.trim().split("\\s+");
			if (a[0].equals("quit")) {
				break;
			} else if (a[0].equals("code") && a.length == 2) {
				System.out.println(server.lastCode(a[1]));
			} else if (a[0].equals("state") && a.length == 3 && a[2].matches("\\d+")) {
				System.out.println(server.setOrderState(a[1], Integer.parseInt(a[2])) ? "ok" : "no such order or state");
			} else if (a[0].equals("orders")) {
				synchronized (server.store) {
					for (Order o : server.store.orders.values()) {
						System.out.println(o.oId + " " + o.sId + " state " + o.state + " " + Store.money(o.total));
					}
				}
			} else if (!a[0].isEmpty()) {
				System.out.println("commands: code <phone> | state <orderNo> <1-15> | orders | quit");
			}
		}
		if (line == null) {
			// stdin closed (started in the background): keep serving until the process is stopped
			try {
				Thread.currentThread().join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		server.stop();
	}
}
