// Stand-in for the app's backend server: the OrderService calls (place, track, pay, cancel, confirm, comment orders; delivery times; coupons).
package com.mellenor.server;

import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Comment;
import com.mellenor.bean.CommentsCon;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.DeliverTime;
import com.mellenor.bean.Gift;
import com.mellenor.bean.Goods;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.OrderCouponItem;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.OrderGiftItem;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.OrderOptionItem;
import com.mellenor.bean.OrderSubGoodsItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.CouponReq;
import com.mellenor.bean.rpc.OrderCommentsReq;
import com.mellenor.bean.rpc.OrderConfirmReq;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.bean.rpc.PayResultReq;
import com.mellenor.bean.rpc.QueryActUrlReq;
import com.mellenor.bean.rpc.QueryActUrlRes;
import com.mellenor.bean.rpc.QueryOrderNoReq;
import com.mellenor.bean.rpc.QueryOrderNoRes;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.bean.rpc.ShoppingTimeReq;
import com.mellenor.server.Store.GoodsD;
import com.mellenor.server.Store.GroupD;
import com.mellenor.server.Store.LadderD;
import com.mellenor.server.Store.OptD;
import com.mellenor.server.Store.Order;
import com.mellenor.server.Store.ShopD;
import com.mellenor.server.Store.User;
import com.mellenor.server.Store.UserCoupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the order calls that BackendServer routes here: each method reads a request bean from
 * the Wire and returns a result bean that the server sends back as JSON. sendOrder checks a new
 * order against the Store's shop data, prices it from the data file, then takes stock and coupons
 * and opens the order with Store.setState. Calls on an existing order mostly go through own, which
 * checks the login and ownership and runs Store.tick before any state is read. Every change goes
 * to the one Store; BackendServer makes each call inside synchronized (store), so no method here
 * takes a lock of its own.
 */
class OrderApi {

	private final Store st;

	OrderApi(Store st) {
		this.st = st;
	}

	// ---- helpers shared with ShopApi ----
	static OptD option(GoodsD g, String optId) {
		// The goods' option groups are copied so that adding the spec group does not change
		// g.options; the spec group is searched last, and the first option with a matching id
		// wins, or null when none matches.
		List<GroupD> groups = new ArrayList<GroupD>(g.options);
		if (g.spec != null) {
			groups.add(g.spec);
		}
		for (GroupD gd : groups) {
			for (OptD o : gd.options) {
				if (o.id.equals(optId)) {
					return o;
				}
			}
		}
		return null;
	}

	/** What an option adds to the unit price: a spec option its price over the goods price. */
	static float optionPrice(GoodsD g, OptD o) {
		// Spec options carry the full unit price, other options a surcharge. Example: goods at 12
		// with a spec option at 15 adds 3; an ordinary option at 2 adds 2.
		return g.spec != null && g.spec.options.contains(o) ? o.price - g.price : o.price;
	}

	static Gift gift(Store.GiftD gd, int qty) {
		Gift g = new Gift();
		g.setaId(gd.aId);
		g.setaName(gd.name);
		g.setPrice(gd.price);
		g.setUnit(gd.unit);
		g.setMaxQty(gd.maxQty);
		g.setQty(qty);
		return g;
	}

	/**
	 * Delivery times: "尽快送达" (id 0) while the shop is open, then today's slots still ahead, then tomorrow's;
	 * a slot's content is its bare time (the app puts "明天" before a slot of another date).
	 */
	List<DeliverTime> times(ShopD s) {
		List<DeliverTime> list = new ArrayList<DeliverTime>();
		// Store.now() is in seconds here: one day is added as 86400, and the ready time adds the
		// shop's avg[2] as minutes.
		long now = Store.now();
		String today = Store.date(now, "yyyy-MM-dd"), tomorrow = Store.date(now + 86400, "yyyy-MM-dd");
		String ready = Store.date(now + s.avg[2] * 60L, "HH:mm");
		// A shop with no state counts as open; "busy" and "rest" get no "尽快送达" entry, so they can
		// only take a booked slot.
		if ("open".equals(s.state) || s.state == null) {
			list.add(time(0, today, "尽快送达"));
		}
		for (int i = 0; i < s.slots.size(); i++) {
			String slot = s.slots.get(i);
			// The first five characters of a slot are compared as zero-padded HH:mm text, so a
			// slot must be at least that long. Example: at 11:20 with avg[2] = 30, ready is
			// "11:50"; "11:30-12:00" is dropped and "12:00-12:30" (index 1) stays with id 2.
			if (slot.substring(0, 5).compareTo(ready) >= 0) {
				list.add(time(i + 1, today, slot));
			}
		}
		for (int i = 0; i < s.slots.size(); i++) {
			// Today's ids are index + 1 and tomorrow's 101 + index; sendOrder reads an id above
			// 100 as tomorrow, which holds only while a shop has at most 100 slots.
			list.add(time(101 + i, tomorrow, s.slots.get(i)));
		}
		return list;
	}

	private static DeliverTime time(int id, String date, String content) {
		DeliverTime t = new DeliverTime();
		t.setId(id);
		t.setDate(date);
		t.setContent(content);
		return t;
	}

	CodeListResult<DeliverTime> queryTime(Wire w) {
		ShoppingTimeReq req = w.bean(ShoppingTimeReq.class);
		ShopD s = st.shop(req.getsId());
		if (s == null) {
			CodeListResult<DeliverTime> r = new CodeListResult<DeliverTime>();
			r.code = -2;
			r.msg = "商家不存在";
			return r;
		}
		return ShopApi.list(times(s), 1, Integer.MAX_VALUE);
	}

	/**
	 * A plain refusal: code -2, the text in msg and no data.
	 */
	private static Result<SendOrderRes> fail(String msg) {
		Result<SendOrderRes> r = new Result<SendOrderRes>();
		r.code = -2;
		r.msg = msg;
		return r;
	}

	/**
	 * Places an order: shop open (or booking with a time), goods known and in stock, options valid,
	 * user logged in (-3), delivery range, minimum spend, gifts, coupons; prices from the data file.
	 * Sold-out or unknown goods give -2 with every ordered goods and its state in data.goodsList.
	 * Cash orders start at 1 (new), online ones at 14 (unpaid).
	 */
	Result<SendOrderRes> sendOrder(Wire w) {
		SendOrderReq req = w.bean(SendOrderReq.class);
		User u = st.auth(req.getuId(), req.getPwd());
		if (u == null) {
			Result<SendOrderRes> r = fail(st.staleMsg(req.getuId()));
			r.code = -3;
			return r;
		}
		ShopD s = st.shop(req.getsId());
		if (s == null) {
			return fail("商家不存在");
		}
		// A "busy" shop passes here; it is refused further down only when it is asked for the
		// immediate-delivery time.
		if ("rest".equals(s.state)) {
			return fail("商家休息中，暂不接单");
		}
		// payType 1 is online payment; any other value is later stored as 2.
		if (req.getPayType() == 1 && !s.onlinePay) {
			return fail("商家不支持在线支付");
		}
		if (req.getGoodsList() == null || req.getGoodsList().isEmpty()) {
			return fail("请选择商品");
		}
		// goods: known, in stock, options valid, within limits
		Map<String, Integer> wanted = new HashMap<String, Integer>();
		// Quantities are summed per goods id, so the same goods on two lines (say with different
		// options) is checked against stock and the limit as one total. Example: lines of 2 and 3
		// against 4 left in stock gives state 2.
		for (OrderGoodsItem it : req.getGoodsList()) {
			Integer n = wanted.get(it.getgId());
			wanted.put(it.getgId(), (n == null ? 0 : n) + it.getQty());
		}
		List<Goods> states = new ArrayList<Goods>();
		boolean unavailable = false;
		for (String gId : wanted.keySet()) {
			GoodsD g = st.goods(s, gId);
			Goods b;
			if (g == null) {
				b = new Goods();
				b.setgId(gId);
				b.setgName(nameSent(req, gId));
				b.setState(5);
			} else {
				b = st.goodsBean(g, w.base());
				// A goods absent from the stock map has no stock limit. State 1 is available, 2
				// not enough left, 5 unknown to the shop.
				Integer left = st.stock.get(gId);
				b.setState(left != null && left < wanted.get(gId) ? 2 : 1);
				// The per-order limit refuses at once, before the other goods are checked.
				if (g.limit != null && wanted.get(gId) > g.limit) {
					return fail(g.name + "每单限购" + g.limit + g.unit);
				}
			}
			unavailable |= b.getState() != 1;
			states.add(b);
		}
		// The list follows HashMap order, not the order of the request lines.
		if (unavailable) {
			Result<SendOrderRes> r = fail("部分商品已售完，请调整订单");
			SendOrderRes res = new SendOrderRes();
			res.setGoodsList(states);
			r.data = res;
			return r;
		}
		Order o = new Order();
		for (OrderGoodsItem it : req.getGoodsList()) {
			// Every goods is known here, since an unknown one has already refused the order;
			// priceItem rewrites the line in place with the data file's names and prices.
			GoodsD g = st.goods(s, it.getgId());
			String bad = priceItem(g, it);
			if (bad != null) {
				return fail(bad);
			}
			if (it.getQty() <= 0) {
				return fail("商品数量有误");
			}
			o.goods.add(it);
			// goodsSum adds each line's unit price, options and sub-goods included, times its
			// quantity.
			o.goodsSum += it.getPrice() * it.getQty();
		}
		// delivery time
		String tmId = req.getTmId() == null || req.getTmId().isEmpty() ? "0" : req.getTmId();
		String when = null;
		// The chosen id is looked up in a freshly computed list, so a slot that has passed since
		// the app showed it is refused. "明天 " or "今天 " goes before a slot; "尽快送达" gets nothing.
		for (DeliverTime t : times(s)) {
			if (String.valueOf(t.getId()).equals(tmId)) {
				when = (t.getId() > 100 ? "明天 " : t.getId() > 0 ? "今天 " : "") + t.getContent();
			}
		}
		if (when == null) {
			return fail("busy".equals(s.state) && "0".equals(tmId) ? "商家仅接受预订，请选择送达时间" : "送达时间已过，请重新选择");
		}
		// address and delivery range
		MyAddress addr = null;
		// The address is found by id among the user's saved ones; with no match the distance stays
		// NaN, and Store.ladder's answer for NaN decides whether the order passes the range check.
		for (MyAddress a : u.addrs) {
			if (a.getAddrId() != null && a.getAddrId().equals(req.getAddrId())) {
				addr = a;
			}
		}
		double dist = Double.NaN;
		if (addr != null) {
			dist = st.distanceTo(s, Store.parse(addr.getLat()), Store.parse(addr.getLng()));
		}
		LadderD ladder = Store.ladder(s, dist);
		if (ladder == null) {
			return fail("收货地址超出商家配送范围");
		}
		// priced with the ladder the app names: the one at the phone's position, as its confirm screen shows
		for (LadderD l : s.ladders) {
			if (Store.ladderId(s, l).equals(req.getModeId())) {
				ladder = l;
			}
		}
		int count = 0;
		for (OrderGoodsItem it : o.goods) {
			count += it.getQty();
		}
		// Box fee type 1 is one fee per order, type 2 a fee per item, anything else none. Example:
		// fee 1, type 2, three items gives 3.
		o.boxFee = s.mealsBoxFeeType == 1 ? s.mealsBoxFee : s.mealsBoxFeeType == 2 ? s.mealsBoxFee * count : 0;
		// The 0.005 allowance keeps float rounding from refusing an order that meets the minimum
		// exactly, such as a sum worked out as 19.9999 against 20.
		if (o.goodsSum + o.boxFee + 0.005f < ladder.spending) {
			return fail("未达到起送价" + Store.money(ladder.spending) + "元");
		}
		o.deliverFee = ladder.sendFee;
		// gifts and add-on offers
		if (req.getActyList() != null) {
			for (OrderGiftItem gi : req.getActyList()) {
				Store.GiftD gd = null;
				// The last gift with a matching id wins; a line with quantity 0 or less is skipped
				// before any check, even for an unknown gift.
				for (Store.GiftD x : s.gifts) {
					if (x.aId.equals(gi.getaId())) {
						gd = x;
					}
				}
				if (gi.getQty() <= 0) {
					continue;
				}
				if (gd == null || o.goodsSum < gd.minSpend || gi.getQty() > Math.max(gd.maxQty, 1)) {
					return fail("活动已变更，请重新下单");
				}
				o.gifts.add(gift(gd, gi.getQty()));
				// A positive price is a paid add-on charged per unit; a negative price is a shop
				// discount added to shopDiscount as its absolute value; a zero price is a free
				// gift that is only listed.
				if (gd.price > 0) {
					o.giftSum += gd.price * gi.getQty();
				} else if (gd.price < 0) {
					o.shopDiscount -= gd.price;
				}
			}
		}
		// coupons
		if (req.getCouponList() != null) {
			for (OrderCouponItem ci : req.getCouponList()) {
				UserCoupon uc = null;
				for (UserCoupon x : u.coupons) {
					// Only an unused copy not already taken by this order matches, so asking for
					// the same coupon id twice needs two copies. A coupon with an empty shop list
					// is good at any shop; the minimum spend counts goods and box fee but not
					// delivery.
					if (x.c.cId.equals(ci.getcId()) && x.usedBy == null && !o.coupons.contains(x)) {
						uc = x;
					}
				}
				if (uc == null || !(uc.c.shops.isEmpty() || uc.c.shops.contains(s.sId))
						|| o.goodsSum + o.boxFee < uc.c.minSpend) {
					return fail("优惠券不可用");
				}
				o.coupons.add(uc);
				o.couponSum += uc.c.value;
			}
		}
		// Example: goods 30, box 2, delivery 5, no add-ons, discount 3, coupon 10 gives 24; a sum
		// below zero is paid as 0.
		o.total = Math.max(0, o.goodsSum + o.boxFee + o.deliverFee + o.giftSum - o.shopDiscount - o.couponSum);
		// accepted: take stock and coupons, open the order
		o.oId = s.sId + "DC" + Store.date(Store.now(), "yyMMdd") + (++st.seq);
		o.sId = s.sId;
		o.uId = u.uId;
		o.payType = req.getPayType() == 1 ? 1 : 2;
		o.created = Store.now();
		// Contact details come from the saved address when one was found, else from the request's
		// own fields.
		o.contact = addr != null ? addr.getContact() : req.getContactor();
		o.sex = addr != null ? addr.getSex() : req.getSex();
		o.phone = addr != null ? addr.getPhone() : req.getPhone();
		o.addr = addr != null ? addr.getAddrName() : req.getAddrName();
		o.selectedTime = when;
		o.remarks = req.getRemarks();
		for (Map.Entry<String, Integer> e : wanted.entrySet()) {
			Integer left = st.stock.get(e.getKey());
			if (left != null) {
				st.stock.put(e.getKey(), left - e.getValue());
			}
		}
		// Marking coupons with the order id makes queryCoupons count them as used and keeps them
		// out of later orders.
		for (UserCoupon uc : o.coupons) {
			uc.usedBy = o.oId;
		}
		Integer n = st.sales.get(s.sId);
		st.sales.put(s.sId, (n == null ? 0 : n) + 1);
		st.orders.put(o.oId, o);
		// setState also writes the order's first log entry: online orders wait unpaid at 14, cash
		// orders start at 1.
		st.setState(o, o.payType == 1 ? 14 : 1, null);
		Result<SendOrderRes> r = new Result<SendOrderRes>();
		SendOrderRes res = new SendOrderRes();
		res.setOrderNo(o.oId);
		res.setCreateTime(o.created);
		res.setGoodsList(new ArrayList<Goods>());
		r.code = 1;
		r.msg = "下单成功";
		r.data = res;
		return r;
	}

	/**
	 * Falls back to the goods id when no line for it sent a name.
	 */
	private static String nameSent(SendOrderReq req, String gId) {
		for (OrderGoodsItem it : req.getGoodsList()) {
			if (gId.equals(it.getgId()) && it.getgName() != null) {
				return it.getgName();
			}
		}
		return gId;
	}

	/**
	 * Checks the item's options and sub-goods against the goods and rewrites the item with the data
	 * file's names and prices. Returns an error text, or null.
	 */
	private static String priceItem(GoodsD g, OrderGoodsItem it) {
		it.setgName(g.name);
		it.setPrice(g.price);
		List<OrderOptionItem> opts = it.getOptList() == null ? new ArrayList<OrderOptionItem>() : it.getOptList();
		Map<GroupD, Integer> picked = new HashMap<GroupD, Integer>();
		float unit = g.price;
		for (OrderOptionItem oi : opts) {
			OptD od = option(g, oi.getOptId());
			if (od == null) {
				return g.name + "的选项已变更，请重新选择";
			}
			// The group is the spec when the option is in it, but an option group holding the same
			// option overrides it, the last such group winning.
			GroupD group = g.spec != null && g.spec.options.contains(od) ? g.spec : null;
			for (GroupD gd : g.options) {
				if (gd.options.contains(od)) {
					group = gd;
				}
			}
			Integer n = picked.get(group);
			picked.put(group, (n == null ? 0 : n) + 1);
			oi.setOptName(od.name);
			oi.setPrice(optionPrice(g, od));
			unit += oi.getPrice();
		}
		// The spec needs exactly one pick. An option group allows at most its select count, and a
		// required group exactly that count. Example: a required group with select 2 and one pick
		// is refused.
		if (g.spec != null && !Integer.valueOf(1).equals(picked.get(g.spec))) {
			return "请选择" + g.name + "的" + g.spec.name;
		}
		for (GroupD gd : g.options) {
			Integer n = picked.get(gd);
			int k = n == null ? 0 : n;
			if (k > gd.select || (gd.required && k != gd.select)) {
				return "请选择" + g.name + "的" + gd.name;
			}
		}
		List<OrderSubGoodsItem> subs = it.getSubGList() == null ? new ArrayList<OrderSubGoodsItem>() : it.getSubGList();
		for (OrderSubGoodsItem si : subs) {
			Store.SubD sd = null;
			for (Store.SubD x : g.subGoods) {
				if (x.gId.equals(si.getgId())) {
					sd = x;
				}
			}
			if (sd == null || si.getQty() <= 0) {
				return g.name + "的配菜已变更，请重新选择";
			}
			si.setgName(sd.name);
			si.setPrice(sd.price);
			// Example: base 10, spec option at 15 (adds 5), an option at 1 and two sub-goods at
			// 1.5 give a unit price of 19.
			unit += sd.price * si.getQty();
		}
		if (g.subRequired && subs.isEmpty()) {
			return "请为" + g.name + "选择配菜";
		}
		// Setting the lists back turns missing option and sub-goods lists into empty ones.
		it.setOptList(opts);
		it.setSubGList(subs);
		it.setPrice(unit);
		return null;
	}

	/** The caller's order, or null (with r filled: -3 not logged in, -2 no such order). */
	private Order own(CodeResult<?> cr, Result<?> rr, String uId, String pwd, String oId) {
		User u = st.auth(uId, pwd);
		Order o = oId == null ? null : st.orders.get(oId);
		// A failed login wins over a missing order; another user's order gets the same -2 as an
		// unknown one. The result goes into cr when given, else into rr.
		int code = u == null ? -3 : o == null || !o.uId.equals(u.uId) ? -2 : 0;
		String msg = u == null ? st.staleMsg(uId) : "订单不存在";
		if (code != 0) {
			if (cr != null) {
				cr.code = code;
				cr.msg = msg;
			} else {
				rr.code = code;
				rr.msg = msg;
			}
			return null;
		}
		st.tick(o);
		return o;
	}

	private static <T extends CodeResult<?>> T answer(T r, int code, String msg) {
		r.code = code;
		r.msg = msg;
		return r;
	}

	/** code = the order's state; refused orders carry the shop's word in msg; returned ones the goods to adjust. */
	CodeResult<QueryOrderNoRes> queryOrderStatus(Wire w) {
		QueryOrderNoReq req = w.bean(QueryOrderNoReq.class);
		CodeResult<QueryOrderNoRes> r = new CodeResult<QueryOrderNoRes>();
		// No login is asked for: any order number can be queried.
		Order o = req.getOrderNo() == null ? null : st.orders.get(req.getOrderNo());
		if (o == null) {
			return answer(r, -2, "订单不存在");
		}
		st.tick(o);
		r.code = o.state;
		// The shop's reason is the details of the last log entry, so the order's log must not be
		// empty.
		r.msg = o.state == 5 ? o.log.get(o.log.size() - 1).getLogDetails() : "成功";
		QueryOrderNoRes res = new QueryOrderNoRes();
		List<Goods> goods = new ArrayList<Goods>();
		if (o.state == 6) {
			ShopD s = st.shop(o.sId);
			for (OrderGoodsItem it : o.goods) {
				GoodsD g = st.goods(s, it.getgId());
				if (g != null) {
					goods.add(st.goodsBean(g, w.base()));
				}
			}
		}
		res.setGoodsList(goods);
		r.bean = res;
		return r;
	}

	/** The billing side never takes money: 1 once paid (only test code marks that), 0 while unpaid, 2 when the order lapsed or was cancelled. */
	CodeResult queryPayResult(Wire w) {
		PayResultReq req = w.bean(PayResultReq.class);
		CodeResult r = new CodeResult();
		Order o = own(r, null, req.getuId(), req.getPwd(), req.getoId());
		if (o == null) {
			return r;
		}
		if (o.paid) {
			return answer(r, 1, "支付成功");
		}
		// Any other unpaid state answers 2 with the first text of that state's STATE_LOG row.
		return o.state == 14 ? answer(r, 0, "等待支付") : answer(r, 2, Store.STATE_LOG[o.state][0]);
	}

	CodeResult refund(Wire w) {
		PayResultReq req = w.bean(PayResultReq.class);
		CodeResult r = new CodeResult();
		Order o = own(r, null, req.getuId(), req.getPwd(), req.getoId());
		if (o == null) {
			return r;
		}
		// An unpaid online order is cancelled rather than refunded; a paid one can be refunded
		// only in states 16, 3, 4, 5 or 6, and moves to 8.
		if (o.state == 14) {
			st.setState(o, 15, "订单未支付，已取消");
			return answer(r, 1, "订单未支付，已取消");
		}
		if (o.paid && (o.state == 16 || o.state == 3 || o.state == 4 || o.state == 5 || o.state == 6)) {
			st.setState(o, 8, "已退款");
			return answer(r, 1, "退款成功");
		}
		return answer(r, 0, "订单当前状态不能退款");
	}

	/** Pushes a paid online order to the shop again. */
	CodeResult retryPush(Wire w) {
		OrderDefaultReq req = w.bean(OrderDefaultReq.class);
		CodeResult r = new CodeResult();
		Order o = own(r, null, req.getuId(), req.getPwd(), req.getoId());
		if (o == null) {
			return r;
		}
		if (!o.paid) {
			return answer(r, 0, "订单未支付");
		}
		// Only from states 16, 3 or 4 does a paid order go back to 2.
		if (o.state == 16 || o.state == 3 || o.state == 4) {
			st.setState(o, 2, null);
			return answer(r, 1, "订单已重新推送");
		}
		return answer(r, 0, "订单当前状态不能重新推送");
	}

	Result<OrderDetail> queryOrderDetail(Wire w) {
		OrderDefaultReq req = w.bean(OrderDefaultReq.class);
		Result<OrderDetail> r = new Result<OrderDetail>();
		Order o = own(null, r, req.getuId(), req.getPwd(), req.getoId());
		if (o == null) {
			return r;
		}
		ShopD s = st.shop(o.sId);
		OrderDetail d = new OrderDetail();
		d.setoId(o.oId);
		d.setsId(o.sId);
		d.setsName(s.name);
		d.setsPhone(s.phone);
		d.setState(o.state);
		d.setPayType(o.payType);
		d.setCancelType(o.cancelType);
		d.setTotalPrice(Store.money(o.total));
		d.setDeliverFee(Store.money(o.deliverFee));
		d.setMealsBoxSum(Store.money(o.boxFee));
		d.setpCoupon(Store.money(o.couponSum));
		d.setsCoupon(Store.money(o.shopDiscount));
		d.setGoodsList(new ArrayList<OrderGoodsItem>(o.goods));
		d.setActyList(new ArrayList<Gift>(o.gifts));
		d.setContact(o.contact);
		d.setSex(o.sex);
		d.setuPhone(o.phone);
		d.setDeliverAddr(o.addr);
		d.setSelectedTime(o.selectedTime);
		d.setRemarks(o.remarks);
		d.setAcceptTime(o.acceptTime);
		// The seconds left to pay, only while unpaid. Example: with PAY_SECONDS 900 and the order
		// made 600 seconds ago, 300; past the window, 0.
		d.setInvalidTime(o.state == 14 ? (int) Math.max(0, o.created + Store.PAY_SECONDS - Store.now()) : 0);
		d.setOrderStateLog(new ArrayList<com.mellenor.bean.OrderStateLog>(o.log));
		d.setComment(o.comment);
		r.code = 1;
		r.msg = "成功";
		r.data = d;
		return r;
	}

	/**
	 * Before the shop accepts, the order is cancelled at once (1); an unpaid online order lapses to
	 * 15. Once accepted or sent out, it becomes a cancel request (13) for the shop to decide (2).
	 */
	Result cancelOrder(Wire w) {
		OrderDefaultReq req = w.bean(OrderDefaultReq.class);
		Result r = new Result();
		Order o = own(null, r, req.getuId(), req.getPwd(), req.getoId());
		if (o == null) {
			return r;
		}
		r.code = 1;
		switch (o.state) {
		case 14:
			st.setState(o, 15, "用户取消");
			r.msg = "订单已取消";
			break;
		// States 1 to 4, 6 and 16 cancel at once to 8; the log notes the refund only for a paid
		// order.
		case 1: case 2: case 3: case 4: case 6: case 16:
			st.setState(o, 8, o.paid ? "用户取消，款项将原路退回" : "用户取消");
			r.msg = "订单已取消";
			break;
		case 7: case 9:
			// A second request for an accepted order is refused; state 13 itself falls to the
			// default and cannot be cancelled again.
			if (o.cancelType == 1) {
				r.code = 0;
				r.msg = "已申请过取消";
				break;
			}
			o.cancelType = 1;
			st.setState(o, 13, null);
			r.code = 2;
			r.msg = "已申请取消，等待商家处理";
			break;
		default:
			r.code = 0;
			r.msg = "订单当前状态不能取消";
		}
		return r;
	}

	/** Receipt confirmed with the real waiting time in minutes. */
	CodeResult orderConfirm(Wire w) {
		OrderConfirmReq req = w.bean(OrderConfirmReq.class);
		CodeResult r = new CodeResult();
		Order o = own(r, null, req.getuId(), req.getPwd(), req.getoId());
		if (o == null) {
			return r;
		}
		// State 13 is accepted too, so confirming receipt settles a pending cancel request.
		if (o.state != 7 && o.state != 9 && o.state != 13) {
			return answer(r, 0, "订单当前状态不能确认收货");
		}
		// The minutes are kept for orderComments, which shows them as the comment's delivery time.
		o.minutes = req.getMin();
		st.setState(o, 10, req.getMin() > 0 ? "送餐用时" + req.getMin() + "分钟" : null);
		return answer(r, 1, "已确认收货");
	}

	/** A delivered order gets one comment; it also joins the shop's comments. Score is 0-10. */
	CodeResult orderComments(Wire w) {
		OrderCommentsReq req = w.bean(OrderCommentsReq.class);
		CodeResult r = new CodeResult();
		Order o = own(r, null, req.getuId(), req.getPwd(), req.getoId());
		if (o == null) {
			return r;
		}
		// Commenting moves the order to 11, so a second comment is refused. Scores are clamped: 12
		// becomes 10 and -1 becomes 0.
		if (o.state != 10 && o.state != 12) {
			return answer(r, 0, "订单当前状态不能评价");
		}
		float score = Math.max(0, Math.min(10, req.getScore()));
		Comment c = new Comment();
		c.setComment(req.getComments());
		c.setScore(score);
		c.setcTime((int) Store.now());
		o.comment = c;
		st.setState(o, 11, null);
		User u = st.users.get(o.uId);
		CommentsCon con = new CommentsCon();
		con.setcId(o.oId);
		con.setuName(u.nick == null || u.nick.isEmpty() ? "匿名用户" : u.nick);
		con.setuLevel(1);
		con.setScore(score);
		con.setDeliveryTime(o.minutes > 0 ? String.valueOf(o.minutes) : "");
		con.setcTime(Store.date(Store.now(), "yyyy-MM-dd"));
		con.setComments(req.getComments());
		List<CommentsCon> list = st.addedComments.get(o.sId);
		if (list == null) {
			list = new ArrayList<CommentsCon>();
			st.addedComments.put(o.sId, list);
		}
		// Added at the front, so the shop's added comments run newest first; the order id stands
		// as the comment id.
		list.add(0, con);
		return answer(r, 1, "评价成功");
	}

	CodeResult reminder(Wire w) {
		OrderDefaultReq req = w.bean(OrderDefaultReq.class);
		CodeResult r = new CodeResult();
		Order o = own(r, null, req.getuId(), req.getPwd(), req.getoId());
		if (o == null) {
			return r;
		}
		if (o.state != 1 && o.state != 2 && o.state != 7 && o.state != 9 && o.state != 16) {
			return answer(r, 0, "订单当前状态不能催单");
		}
		// A reminder changes no state: it only counts up and adds a log entry.
		o.reminders++;
		com.mellenor.bean.OrderStateLog log = new com.mellenor.bean.OrderStateLog();
		log.setLogName("已催单");
		log.setLogDetails("第" + o.reminders + "次催单，商家会尽快处理");
		log.setLogTime((int) Store.now());
		o.log.add(log);
		return answer(r, 1, "已催单");
	}

	/** The after-order campaign page for an order the shop has accepted. */
	CodeResult<QueryActUrlRes> queryActByOrder(Wire w) {
		QueryActUrlReq req = w.bean(QueryActUrlReq.class);
		CodeResult<QueryActUrlRes> r = new CodeResult<QueryActUrlRes>();
		Order o = req.getoId() == null ? null : st.orders.get(req.getoId());
		if (o == null) {
			return answer(r, -2, "订单不存在");
		}
		Store.CampaignD camp = null;
		// The first campaign marked afterOrder is used, and only once the order is in state 7, 9,
		// 10, 11 or 12; no login is asked for.
		for (Store.CampaignD c : st.data.campaigns) {
			if (c.afterOrder && camp == null) {
				camp = c;
			}
		}
		boolean done = o.state == 7 || o.state == 9 || o.state == 10 || o.state == 11 || o.state == 12;
		if (camp == null || !done) {
			return answer(r, 0, "暂无活动");
		}
		QueryActUrlRes res = new QueryActUrlRes();
		// The page falls under the /act/ prefix that BackendServer serves through
		// WebPages.campaign.
		res.setActiveUrl(w.base() + "/act/" + camp.id + "/oId=" + o.oId);
		r.bean = res;
		return answer(r, 1, "成功");
	}

	static Coupon coupon(Store.CouponD c) {
		Coupon cp = new Coupon();
		cp.setcId(c.cId);
		// Whole values print without a decimal part: 5.0 gives "5", 2.5 gives "2.5".
		cp.setcValue(c.value == (int) c.value ? String.valueOf((int) c.value) : String.valueOf(c.value));
		cp.setsIdList(new ArrayList<String>(c.shops));
		return cp;
	}

	/** filter 1 unused, 2 used, anything else all. */
	CodeListResult<Coupon> queryCoupons(Wire w) {
		CouponReq req = w.bean(CouponReq.class);
		CodeListResult<Coupon> r = new CodeListResult<Coupon>();
		User u = st.auth(req.getuId(), req.getPwd());
		if (u == null) {
			r.code = -3;
			r.msg = st.staleMsg(req.getuId());
			return r;
		}
		List<Coupon> list = new ArrayList<Coupon>();
		for (UserCoupon uc : u.coupons) {
			boolean used = uc.usedBy != null;
			// Filter 1 keeps only unused coupons, filter 2 only used ones; any other filter value
			// passes both tests.
			if ((req.getFilter() != 1 || !used) && (req.getFilter() != 2 || used)) {
				list.add(coupon(uc.c));
			}
		}
		return ShopApi.list(list, 1, Integer.MAX_VALUE);
	}
}
