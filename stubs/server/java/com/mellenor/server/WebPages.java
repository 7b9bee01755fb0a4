// Stand-in for the app's backend server: the web pages the app's WebViews load (home, coupons, FAQ, campaigns), the share report, the APK and the pictures.
package com.mellenor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellenor.server.Store.CampaignD;
import com.mellenor.server.Store.CityD;
import com.mellenor.server.Store.Order;
import com.mellenor.server.Store.ShopD;
import com.mellenor.server.Store.User;
import com.mellenor.server.Store.UserCoupon;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages talk to the app only through its JS interface "ideliver": every button calls
 * ideliver.messageFromJS(JSON.stringify({messageType: .., params: JSON.stringify(..)})). A page
 * counts as loaded in the app only when its title contains "ideliver"; error pages leave it out.
 */
class WebPages {

	private static final String[] STATE = {"", "营业", "休息", "仅预定", "超出范围"};
	private final Store st;

	WebPages(Store st) {
		this.st = st;
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title>"
				+ "<script>function send(t,p){ideliver.messageFromJS(JSON.stringify({messageType:t,params:JSON.stringify(p)}));}"
				+ "</script></head><body>" + body + "</body></html>";
	}

	/** A button that sends one message to the app. */
	static String button(String label, String type, JsonElement params) {
		String js = "send('" + type + "'," + Wire.GSON.toJson(params) + ")";
		return "<button class=\"" + type + "\" onclick=\"" + esc(js) + "\">" + esc(label) + "</button>";
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JsonArray arr(List<String> items) {
		JsonArray a = new JsonArray();
		for (String s : items) {
			a.add(s);
		}
		return a;
	}

	/** selectAd as IndexFragment and ActivitiesActivity read it: AdUrl (a web page) or codeList (shops). */
	private static String selectAd(String label, String url, List<String> codes) {
		JsonObject p = obj("AdUrl", url);
		p.add("codeList", arr(codes));
		return button(label, "selectAd", p);
	}

	static String error(String why) {
		return page("出错了", "<p>" + esc(why) + "</p>");
	}

	/** The signed params of a web URL as JSON, or null with the error page sent. */
	private static JsonObject signed(Wire w) throws IOException {
		String bad = w.verify();
		if (bad != null) {
			w.sendHtml(error(bad));
			return null;
		}
		JsonElement e = JsonParser.parseString(w.json == null || w.json.isEmpty() ? "{}" : w.json);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/**
	 * http://WEB_SERVER/MainPage?<signed uId, pwd, lat, lng, cityName, deviceType, versionCode>, redirected to /MainPage/.
	 * The app later calls refreshUI_A (uId, pwd) and refreshUI_B (phone, lat, lng, cityName) with
	 * DES-encrypted, URL-encoded JSON: the page reloads with it as a or b, and those fields win
	 * (except an empty place in b).
	 */
	void mainPage(Wire w) throws IOException {
		JsonObject p = signed(w);
		if (p == null) {
			return;
		}
		for (String k : new String[] {"a", "b"}) {
			if (!w.field(k).isEmpty()) {
				try {
					JsonObject more = JsonParser.parseString(Wire.decrypt(w.field(k))).getAsJsonObject();
					for (String key : more.keySet()) {
						// a: uId/pwd as they are now (empty = logged out); b: an empty place keeps the page's own
						if (k.equals("a") || !str(more, key).isEmpty()) {
							p.add(key, more.get(key));
						}
					}
				} catch (Exception e) {
					w.sendHtml(error("参数无法解密"));
					return;
				}
			}
		}
		double lat = Store.parse(str(p, "lat")), lng = Store.parse(str(p, "lng"));
		CityD city = st.cityByName(str(p, "cityName"));
		if (city == null && Store.known(lat, lng)) {
			city = st.nearestCity(lat, lng);
		}
		StringBuilder b = new StringBuilder("<h1>ideliver 我有外卖</h1>");
		b.append("<p id=\"city\">当前城市：").append(city == null ? "未定位" : esc(city.city)).append("</p><p>");
		for (CityD c : st.data.cities) {
			b.append(button(c.city, "cityClick", obj("name", c.city, "lat", String.valueOf(c.lat), "lng", String.valueOf(c.lng))));
		}
		b.append(button("重新定位", "tryAgain", new JsonObject())).append("</p>");
		User u = st.auth(str(p, "uId"), str(p, "pwd"));
		if (u != null) {
			b.append("<p id=\"user\">你好，").append(esc(u.nick)).append(" ").append(button("我的订单", "orderList", new JsonObject()));
			int n = 0;
			List<Order> all = new ArrayList<Order>(st.orders.values());
			for (int i = all.size() - 1; i >= 0 && n < 3; i--) {
				Order o = all.get(i);
				if (o.uId.equals(u.uId)) {
					st.tick(o);
					n++;
					b.append(button(st.shop(o.sId).name + " " + Store.STATE_LOG[o.state][0], "orderDetails", obj("oId", o.oId)));
				}
			}
			b.append("</p>");
		} else {
			b.append("<p id=\"user\">").append(button("登录", "userclick", new JsonObject())).append("</p>");
		}
		if (st.data.ad != null) {
			String url = w.base() + "/act/" + st.data.ad.campaign;
			b.append("<p class=\"ad\"><img src=\"").append(esc(Store.img(w.base(), st.data.ad.image))).append("\" width=\"48\">")
					.append(selectAd(st.data.ad.shareTitle, url, new ArrayList<String>())).append("</p>");
		}
		for (CampaignD c : st.data.campaigns) {
			if (!c.afterOrder) {
				b.append("<p class=\"campaign\">").append(selectAd(c.title, w.base() + "/act/" + c.id, new ArrayList<String>()))
						.append(c.shops.isEmpty() ? "" : selectAd("活动商家", "", c.shops)).append("</p>");
			}
		}
		b.append("<h2>").append(city == null ? "全部商家" : esc(city.city) + "的商家").append("</h2><ul>");
		for (ShopD s : st.data.shops) {
			if (city == null || city.city.equals(s.city)) {
				double d = st.distanceTo(s, lat, lng);
				b.append("<li class=\"shop\">").append(selectAd(s.name, "", java.util.Collections.singletonList(s.sId)))
						.append(" ").append(STATE[Store.shopState(s, d)])
						.append(Double.isNaN(d) ? "" : " " + Math.round(d) + "m").append("</li>");
			}
		}
		b.append("</ul><p>").append(button("浏览全部商家", "browseShops2", new JsonObject()))
				.append(button("意见反馈", "feedback", new JsonObject())).append("</p>");
		b.append("<script>function reloadWith(k,d){var q=location.search.replace(/&(a|b)=[^&]*/g,'');"
				+ "location.replace(location.pathname+q+'&'+k+'='+d);}"
				+ "function refreshUI_A(d){reloadWith('a',d);}function refreshUI_B(d){reloadWith('b',d);}</script>");
		w.sendHtml(page("ideliver 首页", b.toString()));
	}

	private String shopNames(List<String> ids) {
		if (ids.isEmpty()) {
			return "全部商家可用";
		}
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			ShopD s = st.shop(id);
			sb.append(sb.length() > 0 ? "、" : "").append(s == null ? id : s.name);
		}
		return sb.toString();
	}

	private static JsonElement couponJson(Store.CouponD c) {
		JsonArray a = new JsonArray();
		a.add(Wire.GSON.toJsonTree(OrderApi.coupon(c)));
		return a;
	}

	/** /ResultMyCoupon2/?<signed uId, pwd, lat, lng, cityName>: the user's coupons; each unused one shows its shops. */
	void myCoupons(Wire w) throws IOException {
		JsonObject p = signed(w);
		if (p == null) {
			return;
		}
		User u = st.auth(str(p, "uId"), str(p, "pwd"));
		StringBuilder b = new StringBuilder("<h1>我的优惠券</h1>");
		if (u == null) {
			b.append("<p id=\"login\">").append(esc(st.staleMsg(str(p, "uId")))).append("</p>");
		} else {
			b.append("<ul>");
			for (UserCoupon uc : u.coupons) {
				b.append("<li class=\"coupon\">").append(esc(uc.c.title)).append(" ￥").append(Store.money(uc.c.value))
						.append(" 满").append(Store.money(uc.c.minSpend)).append("可用，").append(esc(shopNames(uc.c.shops)));
				b.append(uc.usedBy != null ? " （已使用）" : " " + button("查看可用商家", "selectCoupon", couponJson(uc.c)));
				b.append("</li>");
			}
			b.append("</ul>").append(button("去逛逛", "browseShops", new JsonObject()));
		}
		w.sendHtml(page("ideliver 我的优惠券", b.toString()));
	}

	/** /ResultMyCoupon2/getCoupon.php?<signed uId, pwd, sId, lat, lng, cityName, totalPrice>: coupons usable on this order. */
	void useCoupon(Wire w) throws IOException {
		JsonObject p = signed(w);
		if (p == null) {
			return;
		}
		User u = st.auth(str(p, "uId"), str(p, "pwd"));
		String sId = str(p, "sId");
		double total = Store.parse(str(p, "totalPrice"));
		StringBuilder b = new StringBuilder("<h1>选择优惠券</h1>");
		if (u == null) {
			b.append("<p id=\"login\">").append(esc(st.staleMsg(str(p, "uId")))).append("</p>");
		} else {
			b.append("<ul>");
			for (UserCoupon uc : u.coupons) {
				if (uc.usedBy != null) {
					continue;
				}
				b.append("<li class=\"coupon\">").append(esc(uc.c.title)).append(" ￥").append(Store.money(uc.c.value)).append(" ");
				if (!uc.c.shops.isEmpty() && !uc.c.shops.contains(sId)) {
					b.append("本店不可用");
				} else if (Double.isNaN(total) || total < uc.c.minSpend) {
					b.append("满").append(Store.money(uc.c.minSpend)).append("可用");
				} else {
					b.append(button("使用", "selectCoupon", couponJson(uc.c)));
				}
				b.append("</li>");
			}
			b.append("</ul>");
		}
		w.sendHtml(page("ideliver 选择优惠券", b.toString()));
	}

	void faq(Wire w) throws IOException {
		StringBuilder b = new StringBuilder("<h1>常见问题</h1><dl>");
		for (Store.FaqD f : st.data.faq) {
			b.append("<dt>").append(esc(f.q)).append("</dt><dd>").append(esc(f.a)).append("</dd>");
		}
		w.sendHtml(page("ideliver 常见问题", b.append("</dl>").toString()));
	}

	/**
	 * /act/<id>[/key=value...]: a campaign page; path segments carry what the app appends (stPhone,
	 * stLng, stLat, platform, version, oId). A last segment fx=1 is the share report: it counts the
	 * share and answers {"code":1}.
	 */
	void campaign(Wire w, String path) throws IOException {
		String[] segs = path.substring("/act/".length()).split("/");
		CampaignD c = st.campaign(segs[0]);
		String oId = "";
		boolean share = false;
		for (int i = 1; i < segs.length; i++) {
			if (segs[i].equals("fx=1")) {
				share = true;
			} else if (segs[i].startsWith("oId=")) {
				oId = segs[i].substring(4);
			}
		}
		if (share) {
			JsonObject o = new JsonObject();
			if (c == null) {
				o.addProperty("code", -2);
				o.addProperty("msg", "活动不存在");
			} else {
				Integer n = st.shares.get(c.id);
				st.shares.put(c.id, n == null ? 1 : n + 1);
				o.addProperty("code", 1);
				o.addProperty("msg", "成功");
				o.addProperty("shares", st.shares.get(c.id));
			}
			w.sendJson(o);
			return;
		}
		if (c == null) {
			w.send(404, "text/html; charset=utf-8", error("活动不存在").getBytes(StandardCharsets.UTF_8));
			return;
		}
		Integer shares = st.shares.get(c.id);
		StringBuilder b = new StringBuilder("<h1>").append(esc(c.title)).append("</h1><p>").append(esc(c.text)).append("</p>");
		b.append("<p id=\"shares\">已有").append(shares == null ? 0 : shares).append("人分享</p>");
		Order o = st.orders.get(oId);
		if (o != null) {
			b.append("<p id=\"order\">订单 ").append(esc(o.oId)).append(" ￥").append(Store.money(o.total)).append(" ")
					.append(button("查看订单", "orderDetails", obj("oId", o.oId))).append("</p>");
		}
		if (!c.shops.isEmpty()) {
			b.append("<ul>");
			for (String id : c.shops) {
				ShopD s = st.shop(id);
				if (s != null) {
					b.append("<li class=\"shop\">").append(selectAd(s.name, "", java.util.Collections.singletonList(id))).append("</li>");
				}
			}
			b.append("</ul>").append(selectAd("全部活动商家", "", c.shops));
		}
		CampaignD link = c.link == null ? null : st.campaign(c.link);
		if (link != null) {
			b.append("<p class=\"campaign\">").append(selectAd(link.title, w.base() + "/act/" + link.id, new ArrayList<String>())).append("</p>");
		}
		b.append("<p>").append(button("检查更新", "checkUpdate", new JsonObject())).append("</p>");
		w.sendHtml(page("ideliver " + c.title, b.toString()));
	}

	static String apkName(Store.VersionD v) {
		return "ideliver-" + v.name + ".apk";
	}

	/** The downloadable package: a small file naming the version. */
	static byte[] apk(Store.VersionD v) {
		return ("ideliver " + v.name + " (" + v.code + ")\n" + v.info.replace("<LF>", "\n") + "\n").getBytes(StandardCharsets.UTF_8);
	}

	void download(Wire w, String name) throws IOException {
		Store.VersionD v = st.data.version;
		if (v == null || !name.equals(apkName(v))) {
			w.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		w.send(200, "application/vnd.android.package-archive", apk(v));
	}

	/** /img/<name>.png: a generated picture; /pic/<id>.png: an uploaded one. */
	void picture(Wire w, String path) throws IOException {
		String name = path.substring(path.indexOf('/', 1) + 1).replaceAll("\\.png$", "");
		if (path.startsWith("/pic/")) {
			byte[] data = st.pics.get(name);
			if (data == null) {
				w.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				w.send(200, "image/png", data);
			}
			return;
		}
		w.send(200, "image/png", Wire.png(name));
	}
}
