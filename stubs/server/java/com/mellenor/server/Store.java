// Stand-in for the app's backend server: the data file and the state that changes with what the app sends.
package com.mellenor.server;

import com.mellenor.bean.City;
import com.mellenor.bean.Comment;
import com.mellenor.bean.CommentsCon;
import com.mellenor.bean.Gift;
import com.mellenor.bean.Goods;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.OrderStateLog;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.UserInfo;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Everything the server knows: the data file (shops, goods, comments, coupons, ad, campaigns,
 * version, FAQ) and, in memory, users, SMS codes, addresses, favourites, orders, feedback, uploaded
 * pictures, stock, added comments and campaign shares. Callers hold the lock (synchronized on this).
 */
class Store {

	// ---- the data file ----
	static class Data {
		List<CityD> cities = new ArrayList<CityD>();
		double listRadius = 20000;
		List<Named> shopTypes = new ArrayList<Named>();
		List<ActTypeD> activityTypes = new ArrayList<ActTypeD>();
		List<ShopD> shops = new ArrayList<ShopD>();
		List<CouponD> coupons = new ArrayList<CouponD>();
		AdD ad;
		List<CampaignD> campaigns = new ArrayList<CampaignD>();
		VersionD version;
		List<FaqD> faq = new ArrayList<FaqD>();
	}
	static class CityD { String city, cityCode; double lat, lng; }
	static class Named { String id, name; }
	static class ActTypeD { String name; List<String> codes = new ArrayList<String>(); }
	static class ShopD {
		String sId, name, type, state, city, addr, phone, hours, notice, info, pic, bookedTime;
		double lat, lng;
		boolean onlinePay;
		float mealsBoxFee, score;
		int mealsBoxFeeType, monthSales;
		int[] avg = {20, 25, 45};
		List<String> scope = new ArrayList<String>(), licences = new ArrayList<String>(),
				acts = new ArrayList<String>(), slots = new ArrayList<String>();
		List<SupportD> supports = new ArrayList<SupportD>();
		List<LadderD> ladders = new ArrayList<LadderD>();
		List<Named> goodsTypes = new ArrayList<Named>();
		List<GoodsD> goods = new ArrayList<GoodsD>();
		List<GiftD> gifts = new ArrayList<GiftD>();
		List<CommentD> comments = new ArrayList<CommentD>();
	}
	static class SupportD { String pic, text; }
	static class LadderD { float radius, spending, sendFee; }
	static class GoodsD {
		String gId, name, type, unit, pic, promo;
		float price;
		int sales;
		Integer stock, limit;
		boolean subRequired;
		List<String> detail;
		GroupD spec;
		List<GroupD> options = new ArrayList<GroupD>();
		List<SubD> subGoods = new ArrayList<SubD>();
	}
	static class GroupD { String id, name; boolean required; int select = 1; List<OptD> options = new ArrayList<OptD>(); }
	static class OptD { String id, name; float price; }
	static class SubD { String gId, name, unit, pic; float price; }
	static class GiftD { String aId, name, unit; float price, minSpend; int maxQty; }
	static class CommentD { String user, text, reply, date, replyDate; float score; int minutes, level = 1; }
	static class CouponD { String cId, title; float value, minSpend; List<String> shops = new ArrayList<String>(); }
	static class AdD { String image, campaign, shareTitle, shareText; }
	static class CampaignD { String id, title, text, link; boolean afterOrder; List<String> shops = new ArrayList<String>(); }
	static class VersionD { int code; String name, info, releaseDate; }
	static class FaqD { String q, a; }

	// ---- in memory ----
	static class User {
		String uId, phone, pwd, token, vCode, name = "", nick = "", birth = "", pic = "", cityName = "";
		int sex;
		List<MyAddress> addrs = new ArrayList<MyAddress>();
		List<String> favs = new ArrayList<String>(); // newest first
		List<UserCoupon> coupons = new ArrayList<UserCoupon>();
	}
	static class UserCoupon { CouponD c; String usedBy; }
	static class Sms { String code; long time; }
	static class Order {
		String oId, sId, uId, contact, phone, addr, selectedTime, remarks;
		int state, payType, sex, cancelType, acceptTime, minutes, reminders;
		long created;
		boolean paid, released;
		float goodsSum, boxFee, deliverFee, giftSum, shopDiscount, couponSum, total;
		List<OrderGoodsItem> goods = new ArrayList<OrderGoodsItem>();
		List<Gift> gifts = new ArrayList<Gift>();
		List<UserCoupon> coupons = new ArrayList<UserCoupon>();
		ArrayList<OrderStateLog> log = new ArrayList<OrderStateLog>();
		Comment comment;
	}
	static class Feedback { String id, uId, text; int type; List<String> pics = new ArrayList<String>(); }

	static final int PAY_SECONDS = 30 * 60;
	static final String[][] STATE_LOG = {
			{"", ""},
			{"订单已提交", "等待商家接单"},
			{"订单已推送", "商家已收到订单"},
			{"商家未接通", "订单未能送达商家"},
			{"商家未应答", "商家暂未处理订单"},
			{"商家已拒绝", "商家暂时无法接单，请选择其他商家"},
			{"商家已返单", "部分商品暂缺，请调整订单"},
			{"商家已接单", "商家正在准备餐品"},
			{"订单已取消", "订单已取消"},
			{"订单已送出", "餐品正在配送"},
			{"已确认收货", "订单已完成"},
			{"已评价", "感谢您的评价"},
			{"订单自动完成", "订单已完成"},
			{"申请取消中", "等待商家处理"},
			{"订单已提交，等待支付", "请在30分钟内完成支付"},
			{"订单已取消", "未在规定时间内支付"},
			{"支付成功", "等待商家接单"}};

	final Data data;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Sms> sms = new HashMap<String, Sms>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final Map<String, Feedback> feedback = new LinkedHashMap<String, Feedback>();
	final Map<String, byte[]> pics = new HashMap<String, byte[]>();
	final Map<String, Integer> stock = new HashMap<String, Integer>();
	final Map<String, Integer> sales = new HashMap<String, Integer>();
	final Map<String, List<CommentsCon>> addedComments = new HashMap<String, List<CommentsCon>>();
	final Map<String, Integer> shares = new HashMap<String, Integer>();
	final Random random = new Random();
	int seq = 1000;

	Store(String dataPath) throws IOException {
		Reader r = Files.newBufferedReader(Paths.get(dataPath), StandardCharsets.UTF_8);
		try {
			data = Wire.GSON.fromJson(r, Data.class);
		} finally {
			r.close();
		}
		for (ShopD s : data.shops) {
			for (GoodsD g : s.goods) {
				if (g.stock != null) {
					stock.put(g.gId, g.stock);
				}
			}
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	String nextId(String prefix) {
		return prefix + (++seq);
	}

	// ---- lookups ----
	ShopD shop(String sId) {
		for (ShopD s : data.shops) {
			if (s.sId.equals(sId)) {
				return s;
			}
		}
		return null;
	}

	GoodsD goods(ShopD s, String gId) {
		for (GoodsD g : s.goods) {
			if (g.gId.equals(gId)) {
				return g;
			}
		}
		return null;
	}

	CampaignD campaign(String id) {
		for (CampaignD c : data.campaigns) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** The user when uId and pwd are the current pair, else null (unknown, or pwd made stale by a later login). */
	User auth(String uId, String pwd) {
		User u = uId == null ? null : users.get(uId);
		return u != null && u.pwd != null && u.pwd.equals(pwd) ? u : null;
	}

	String staleMsg(String uId) {
		return uId != null && users.containsKey(uId) ? "您的账号已在别处登录，请重新登录" : "请先登录";
	}

	// ---- places ----
	static double parse(String s) {
		try {
			return s == null || s.trim().isEmpty() ? Double.NaN : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static boolean known(double lat, double lng) {
		return !Double.isNaN(lat) && !Double.isNaN(lng) && Math.abs(lat) > 0.001 && Math.abs(lat) <= 90
				&& Math.abs(lng) <= 180;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	CityD nearestCity(double lat, double lng) {
		CityD best = null;
		double bestD = Double.MAX_VALUE;
		for (CityD c : data.cities) {
			double d = distance(lat, lng, c.lat, c.lng);
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		return best;
	}

	CityD cityByName(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (CityD c : data.cities) {
			if (name.startsWith(c.city) || c.city.startsWith(name)) {
				return c;
			}
		}
		return null;
	}

	/** The delivery ladder that covers the distance; the first one when the distance is unknown; null past the last. */
	static LadderD ladder(ShopD s, double dist) {
		if (s.ladders.isEmpty()) {
			return null;
		}
		if (Double.isNaN(dist)) {
			return s.ladders.get(0);
		}
		for (LadderD l : s.ladders) {
			if (dist <= l.radius) {
				return l;
			}
		}
		return null;
	}

	/** The id a ladder goes by: in the goods call's ladder list and as the shop info's modeId. */
	static String ladderId(ShopD s, LadderD l) {
		return s.sId + "-L" + (s.ladders.indexOf(l) + 1);
	}

	double distanceTo(ShopD s, double lat, double lng) {
		return known(lat, lng) ? distance(lat, lng, s.lat, s.lng) : Double.NaN;
	}

	/** 1 open, 2 rest, 3 booking only (data "busy"), 4 out of delivery range. */
	static int shopState(ShopD s, double dist) {
		if (!Double.isNaN(dist) && ladder(s, dist) == null) {
			return 4;
		}
		if ("rest".equals(s.state)) {
			return 2;
		}
		return "busy".equals(s.state) ? 3 : 1;
	}

	// ---- shop figures ----
	List<CommentsCon> comments(ShopD s) {
		List<CommentsCon> all = new ArrayList<CommentsCon>();
		List<CommentsCon> added = addedComments.get(s.sId);
		if (added != null) {
			all.addAll(added);
		}
		int i = 0;
		for (CommentD c : s.comments) {
			CommentsCon con = new CommentsCon();
			con.setcId(s.sId + "-c" + (++i));
			con.setuName(c.user);
			con.setuLevel(c.level);
			con.setScore(c.score);
			con.setDeliveryTime(c.minutes > 0 ? String.valueOf(c.minutes) : "");
			con.setcTime(c.date);
			con.setComments(c.text);
			con.setReComments(c.reply);
			con.setRetime(c.replyDate);
			all.add(con);
		}
		return all;
	}

	/** Mean comment score on the 0-10 scale, one decimal; the data score when nobody has commented. */
	float score(ShopD s) {
		List<CommentsCon> all = comments(s);
		if (all.isEmpty()) {
			return s.score;
		}
		float sum = 0;
		for (CommentsCon c : all) {
			sum += c.getScore();
		}
		return Math.round(sum / all.size() * 10) / 10f;
	}

	int monthSales(ShopD s) {
		Integer n = sales.get(s.sId);
		return s.monthSales + (n == null ? 0 : n);
	}

	/** Goods state: 1 on sale, 2 sold out. */
	int goodsState(GoodsD g) {
		Integer left = stock.get(g.gId);
		return left != null && left <= 0 ? 2 : 1;
	}

	ShopItem shopItem(ShopD s, double lat, double lng, String base) {
		double dist = distanceTo(s, lat, lng);
		LadderD l = ladder(s, dist);
		ShopItem item = new ShopItem();
		item.setsId(s.sId);
		item.setsName(s.name);
		item.setPicUrl(img(base, s.pic));
		item.setAddress(s.addr);
		item.setPhone(s.phone);
		item.setLat(String.valueOf(s.lat));
		item.setLng(String.valueOf(s.lng));
		item.setDistance(Double.isNaN(dist) ? "" : String.valueOf(Math.round(dist)));
		item.setNotice(s.notice);
		item.setSalesQty(String.valueOf(monthSales(s)));
		item.setScore(score(s));
		item.setCommentsNum(String.valueOf(comments(s).size()));
		item.setSpending(l == null ? -1 : l.spending);
		item.setAvgReceive(String.valueOf(s.avg[0]));
		item.setAvgSend(String.valueOf(s.avg[1]));
		item.setState(shopState(s, dist));
		item.setIsOnlinePay(s.onlinePay ? 1 : 0);
		return item;
	}

	static String img(String base, String name) {
		return name == null || name.isEmpty() ? "" : base + "/img/" + name + ".png";
	}

	// ---- goods as the app's bean ----
	Goods goodsBean(GoodsD g, String base) {
		Goods b = new Goods();
		b.setgId(g.gId);
		b.setgName(g.name);
		b.setPicUrl(img(base, g.pic));
		b.setPrice(g.price);
		b.setUnit(g.unit);
		b.setState(goodsState(g));
		b.setSaleNum(g.sales);
		b.setSalesUrl(img(base, g.promo));
		b.setDetailPic(img(base, g.pic == null ? null : g.pic + "-big"));
		b.setDetailList(g.detail);
		if (g.spec != null) {
			b.setSpecGroup(group(g.spec, g.price, true));
		}
		List<com.mellenor.bean.OptionGroup> groups = new ArrayList<com.mellenor.bean.OptionGroup>();
		for (GroupD gd : g.options) {
			groups.add(group(gd, g.price, false));
		}
		b.setOptGList(groups);
		List<com.mellenor.bean.SubGoods> subs = new ArrayList<com.mellenor.bean.SubGoods>();
		for (SubD sd : g.subGoods) {
			com.mellenor.bean.SubGoods sg = new com.mellenor.bean.SubGoods();
			sg.setgId(sd.gId);
			sg.setgName(sd.name);
			sg.setPicUrl(img(base, sd.pic));
			sg.setPrice(sd.price);
			sg.setUnit(sd.unit);
			sg.setState(1);
			subs.add(sg);
		}
		b.setSubGList(subs);
		b.setSubGoodsRequired(g.subRequired);
		return b;
	}

	/**
	 * A spec group's options carry the full price in specPrice and the surcharge over the goods price
	 * in price (the app adds price to the unit price); other options carry their surcharge.
	 */
	private static com.mellenor.bean.OptionGroup group(GroupD gd, float goodsPrice, boolean spec) {
		com.mellenor.bean.OptionGroup og = new com.mellenor.bean.OptionGroup();
		og.setOptGId(gd.id);
		og.setOptGName(gd.name);
		og.setRequired(spec || gd.required);
		og.setSelectNum(spec ? 1 : gd.select);
		ArrayList<com.mellenor.bean.Option> opts = new ArrayList<com.mellenor.bean.Option>();
		for (OptD od : gd.options) {
			com.mellenor.bean.Option o = new com.mellenor.bean.Option();
			o.setOptId(od.id);
			o.setOptName(od.name);
			o.setState(1);
			o.setSpec(spec);
			if (spec) {
				o.setSpecPrice(od.price);
				o.setPrice(od.price - goodsPrice);
			} else {
				o.setPrice(od.price);
			}
			opts.add(o);
		}
		og.setOptList(opts);
		return og;
	}

	// ---- users ----
	UserInfo userInfo(User u, String base) {
		UserInfo info = new UserInfo();
		info.setuId(u.uId);
		info.setPhone(u.phone);
		info.setName(u.name);
		info.setNick(u.nick);
		info.setSex(u.sex);
		info.setBirth(u.birth);
		info.setvCode(u.vCode);
		info.setToken(u.token);
		info.setPicUrl(u.pic.isEmpty() ? "" : base + "/pic/" + u.pic + ".png");
		info.setBigPicUrl(info.getPicUrl());
		int unused = 0;
		for (UserCoupon c : u.coupons) {
			if (c.usedBy == null) {
				unused++;
			}
		}
		info.setCoupon(unused);
		info.setWallet(0);
		float spent = 0;
		for (Order o : orders.values()) {
			if (o.uId.equals(u.uId) && (o.state == 10 || o.state == 11 || o.state == 12)) {
				spent += o.total;
			}
		}
		info.setIntegral((int) spent);
		City city = new City();
		CityD c = cityByName(u.cityName);
		city.setCity(c == null ? "" : c.city);
		city.setCityCode(c == null ? "" : c.cityCode);
		info.setCity(city);
		info.setAddrList(new ArrayList<MyAddress>(u.addrs));
		return info;
	}

	// ---- orders ----
	/** Unpaid online orders lapse after 30 minutes. */
	void tick(Order o) {
		if (o.state == 14 && now() - o.created >= PAY_SECONDS) {
			setState(o, 15, null);
		}
	}

	/** Moves an order to a state, logs it, and applies what the state implies. */
	void setState(Order o, int state, String detail) {
		o.state = state;
		OrderStateLog log = new OrderStateLog();
		log.setLogName(STATE_LOG[state][0]);
		log.setLogDetails(detail != null ? detail : STATE_LOG[state][1]);
		log.setLogTime((int) now());
		o.log.add(log);
		if (state == 7 && o.acceptTime == 0) {
			o.acceptTime = (int) now();
		}
		if ((state == 8 || state == 15) && !o.released) {
			o.released = true;
			for (OrderGoodsItem it : o.goods) {
				Integer left = stock.get(it.getgId());
				if (left != null) {
					stock.put(it.getgId(), left + it.getQty());
				}
			}
			for (UserCoupon c : o.coupons) {
				c.usedBy = null;
			}
			Integer n = sales.get(o.sId);
			sales.put(o.sId, (n == null ? 0 : n) - 1);
		}
	}

	static String money(float v) {
		return String.format("%.2f", v);
	}

	static String date(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
	}
}
