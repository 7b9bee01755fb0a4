// Stand-in for the app's backend server: the ShopService calls (shops, types, goods, comments, favourites, ladders, gifts).
package com.mellenor.server;

import com.mellenor.bean.ActivityType;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Comments;
import com.mellenor.bean.CommentsCon;
import com.mellenor.bean.Gift;
import com.mellenor.bean.Goods;
import com.mellenor.bean.GoodsType;
import com.mellenor.bean.Ladder;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.OrderOptionItem;
import com.mellenor.bean.OrderSubGoodsItem;
import com.mellenor.bean.PointList;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.ShopType;
import com.mellenor.bean.Support;
import com.mellenor.bean.rpc.ActivitiesReq;
import com.mellenor.bean.rpc.CommentsReq;
import com.mellenor.bean.rpc.GoodsListReq;
import com.mellenor.bean.rpc.LatLngReq;
import com.mellenor.bean.rpc.QueryRadiusReq;
import com.mellenor.bean.rpc.ShopCollectReq;
import com.mellenor.bean.rpc.ShopDetailReq;
import com.mellenor.bean.rpc.ShopListReq;
import com.mellenor.bean.rpc.ShopTypeReq;
import com.mellenor.server.Store.GoodsD;
import com.mellenor.server.Store.LadderD;
import com.mellenor.server.Store.ShopD;
import com.mellenor.server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ShopApi {

	/** Three shops or comments a page, so that a city's few shops and a shop's few comments still fill more than one page. */
	static final int SHOP_PAGE = 3, GOODS_PAGE = 10, COMMENT_PAGE = 3;

	private final Store st;

	ShopApi(Store st) {
		this.st = st;
	}

	/** Items of a 1-based page; the caller reads the next page number from next(). */
	static <T> List<T> page(List<T> all, int page, int size) {
		int p = Math.max(page, 1);
		int from = Math.min((p - 1) * size, all.size());
		return new ArrayList<T>(all.subList(from, Math.min(from + size, all.size())));
	}

	static int next(int total, int page, int size) {
		int p = Math.max(page, 1);
		return p * size < total ? p + 1 : 0;
	}

	static <T> CodeListResult<T> list(List<T> all, int page, int size) {
		CodeListResult<T> r = new CodeListResult<T>();
		r.code = 1;
		r.msg = "成功";
		r.list = page(all, page, size);
		r.page = next(all.size(), page, size);
		return r;
	}

	/** Shops the app may see from a position: within listRadius, or all when the position is unknown. */
	private List<ShopD> near(double lat, double lng) {
		List<ShopD> out = new ArrayList<ShopD>();
		for (ShopD s : st.data.shops) {
			double d = st.distanceTo(s, lat, lng);
			if (Double.isNaN(d) || d <= st.data.listRadius) {
				out.add(s);
			}
		}
		return out;
	}

	private String typeName(String id) {
		for (Store.Named n : st.data.shopTypes) {
			if (n.id.equals(id)) {
				return n.name;
			}
		}
		return "";
	}

	private boolean matches(ShopD s, String key) {
		if (s.name.contains(key) || typeName(s.type).contains(key)) {
			return true;
		}
		for (GoodsD g : s.goods) {
			if (g.name.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/** codeList holds shop ids (ads, coupons) or activity codes (activity types); a shop matches either. */
	private static boolean inCodes(ShopD s, List<String> codes) {
		if (codes.contains(s.sId)) {
			return true;
		}
		for (String a : s.acts) {
			if (codes.contains(a)) {
				return true;
			}
		}
		return false;
	}

	private boolean namesShops(List<String> codes) {
		for (String c : codes) {
			if (st.shop(c) != null) {
				return true;
			}
		}
		return false;
	}

	CodeListResult<ShopItem> queryShopList(Wire w) {
		ShopListReq req = w.bean(ShopListReq.class);
		final double lat = Store.parse(req.getLat()), lng = Store.parse(req.getLng());
		List<String> codes = req.getCodeList() == null ? new ArrayList<String>() : Arrays.asList(req.getCodeList());
		String key = req.getKey() == null ? "" : req.getKey().trim();
		String scope = req.getScope() == null ? "" : req.getScope();
		// Activity codes narrow the shops near the position; shop ids (ads, coupons) name shops wherever they are.
		List<ShopD> shops = !namesShops(codes) ? near(lat, lng) : new ArrayList<ShopD>(st.data.shops);
		List<ShopItem> items = new ArrayList<ShopItem>();
		for (ShopD s : shops) {
			if ((codes.isEmpty() || inCodes(s, codes)) && (key.isEmpty() || matches(s, key))
					&& (scope.isEmpty() || scope.equals(s.type))) {
				items.add(st.shopItem(s, lat, lng, w.base()));
			}
		}
		final String sort = req.getSortType() == null ? "" : req.getSortType();
		final String k = key;
		Collections.sort(items, new Comparator<ShopItem>() {
			@Override
			public int compare(ShopItem a, ShopItem b) {
				switch (sort) {
				case "1":
					return Double.compare(dist(a), dist(b));
				case "2":
					return Integer.parseInt(b.salesQty) - Integer.parseInt(a.salesQty);
				case "3":
					return Float.compare(a.spending < 0 ? Float.MAX_VALUE : a.spending,
							b.spending < 0 ? Float.MAX_VALUE : b.spending);
				case "4":
					return Boolean.compare(!a.sName.contains(k), !b.sName.contains(k));
				case "5":
					return Float.compare(b.score, a.score);
				default:
					int ra = rank(a.state), rb = rank(b.state);
					return ra != rb ? ra - rb : Double.compare(dist(a), dist(b));
				}
			}
		});
		return list(items, req.getPage(), SHOP_PAGE);
	}

	private static double dist(ShopItem i) {
		return i.distance.isEmpty() ? 0 : Double.parseDouble(i.distance);
	}

	/** Default order: open, booking only, resting, out of range. */
	private static int rank(int state) {
		return state == 1 ? 0 : state == 3 ? 1 : state == 2 ? 2 : 3;
	}

	CodeListResult<ShopType> queryShopType(Wire w) {
		ShopTypeReq req = w.bean(ShopTypeReq.class);
		List<ShopD> shops = near(Store.parse(req.getLat()), Store.parse(req.getLng()));
		List<ShopType> types = new ArrayList<ShopType>();
		for (Store.Named n : st.data.shopTypes) {
			int num = 0;
			for (ShopD s : shops) {
				if (n.id.equals(s.type)) {
					num++;
				}
			}
			ShopType t = new ShopType();
			t.setsTypeId(n.id);
			t.setsTypeName(n.name);
			t.setNum(String.valueOf(num));
			types.add(t);
		}
		return list(types, 1, Integer.MAX_VALUE);
	}

	CodeListResult<ActivityType> queryActTypeList(Wire w) {
		LatLngReq req = w.bean(LatLngReq.class);
		List<ShopD> shops = near(req.getLat(), req.getLng());
		List<ActivityType> types = new ArrayList<ActivityType>();
		for (Store.ActTypeD a : st.data.activityTypes) {
			int num = 0;
			for (ShopD s : shops) {
				if (inCodes(s, a.codes)) {
					num++;
				}
			}
			ActivityType t = new ActivityType();
			t.setaTypeName(a.name);
			t.setCodeList(new ArrayList<String>(a.codes));
			t.setNum(String.valueOf(num));
			types.add(t);
		}
		return list(types, 1, Integer.MAX_VALUE);
	}

	Result<ShopDetail> queryShopInfo(Wire w) {
		ShopDetailReq req = w.bean(ShopDetailReq.class);
		Result<ShopDetail> r = new Result<ShopDetail>();
		ShopD s = st.shop(req.getsId());
		if (s == null) {
			r.code = -2;
			r.msg = "商家不存在";
			return r;
		}
		double dist = st.distanceTo(s, Store.parse(req.getLat()), Store.parse(req.getLng()));
		LadderD l = Store.ladder(s, dist);
		ShopDetail d = new ShopDetail();
		d.setsId(s.sId);
		d.setsName(s.name);
		d.setShopPic(Store.img(w.base(), s.pic));
		d.setState(Store.shopState(s, dist));
		d.setScore(st.score(s));
		d.setCommentsNum(String.valueOf(st.comments(s).size()));
		d.setMonthSales(String.valueOf(st.monthSales(s)));
		d.setHours(s.hours);
		d.setAddr(s.addr);
		d.setPhone(s.phone);
		d.setLat((float) s.lat);
		d.setLng((float) s.lng);
		d.setInfo(s.info);
		d.setNotice(s.notice);
		List<Support> supports = new ArrayList<Support>();
		for (Store.SupportD sd : s.supports) {
			Support sp = new Support();
			sp.setPicUrl(Store.img(w.base(), sd.pic));
			sp.setSuppor(sd.text);
			supports.add(sp);
		}
		d.setSupportList(supports);
		d.setAvgReceive(String.valueOf(s.avg[0]));
		d.setAvgSend(String.valueOf(s.avg[1]));
		d.setAvgDeliver(String.valueOf(s.avg[2]));
		d.setSendFee(l == null ? -1 : l.sendFee);
		d.setToSendPrice(l == null ? -1 : l.spending);
		d.setMealsBoxFee(s.mealsBoxFee);
		d.setMealsBoxFeeType(s.mealsBoxFeeType);
		d.setScopeList(s.scope.toArray(new String[0]));
		List<String> licences = new ArrayList<String>();
		for (String p : s.licences) {
			licences.add(Store.img(w.base(), p));
		}
		d.setCrpicList(licences);
		List<GoodsType> types = new ArrayList<GoodsType>();
		// The app's type list starts with "all goods": its empty id asks for goods of every type.
		GoodsType allTypes = new GoodsType();
		allTypes.settId("");
		allTypes.settName("全部商品");
		allTypes.setNum(String.valueOf(s.goods.size()));
		types.add(allTypes);
		for (Store.Named n : s.goodsTypes) {
			int num = 0;
			for (GoodsD g : s.goods) {
				if (n.id.equals(g.type)) {
					num++;
				}
			}
			GoodsType t = new GoodsType();
			t.settId(n.id);
			t.settName(n.name);
			t.setNum(String.valueOf(num));
			types.add(t);
		}
		d.setGoodsTypeList(types);
		d.setBookedTime("busy".equals(s.state) && s.bookedTime != null ? s.bookedTime : "");
		d.setModeId(l == null ? "" : Store.ladderId(s, l));
		User u = req.getuId() == null ? null : st.users.get(req.getuId());
		d.setIsCollection(u != null && u.favs.contains(s.sId) ? 1 : 0);
		d.setIsOnlinePay(s.onlinePay ? 1 : 0);
		r.code = 1;
		r.msg = "成功";
		r.data = d;
		return r;
	}

	Result<List<Goods>> queryGoodsList(Wire w) {
		GoodsListReq req = w.bean(GoodsListReq.class);
		Result<List<Goods>> r = new Result<List<Goods>>();
		ShopD s = st.shop(req.getsId());
		if (s == null) {
			r.code = -2;
			r.msg = "商家不存在";
			return r;
		}
		String type = req.getsType() == null ? "" : req.getsType();
		String key = req.getKey() == null ? "" : req.getKey().trim();
		List<Goods> all = new ArrayList<Goods>();
		for (GoodsD g : s.goods) {
			if ((type.isEmpty() || type.equals(g.type)) && (key.isEmpty() || g.name.contains(key))) {
				all.add(st.goodsBean(g, w.base()));
			}
		}
		r.code = 1;
		r.msg = "成功";
		r.data = page(all, req.getPage(), GOODS_PAGE);
		r.page = next(all.size(), req.getPage(), GOODS_PAGE);
		return r;
	}

	/** filter 0 all, 1 good (score 8-10), 2 middle (4 to under 8), 3 bad (under 4), on the 0-10 scale. */
	static int grade(float score) {
		return score >= 8 ? 1 : score >= 4 ? 2 : 3;
	}

	Result<Comments> queryComments(Wire w) {
		CommentsReq req = w.bean(CommentsReq.class);
		Result<Comments> r = new Result<Comments>();
		ShopD s = st.shop(req.getsId());
		if (s == null) {
			r.code = -2;
			r.msg = "商家不存在";
			return r;
		}
		List<CommentsCon> all = st.comments(s);
		List<CommentsCon> chosen = new ArrayList<CommentsCon>();
		int[] counts = new int[4];
		for (CommentsCon c : all) {
			int g = grade(c.getScore());
			counts[g]++;
			if (req.getFilter() == 0 || req.getFilter() == g) {
				chosen.add(c);
			}
		}
		for (CommentsCon c : chosen) {
			c.setuPic(Store.img(w.base(), "user-" + Math.abs(c.getuName().hashCode() % 6)));
		}
		Comments cs = new Comments();
		cs.setAllNum(all.size());
		cs.setGoodNum(counts[1]);
		cs.setMidNum(counts[2]);
		cs.setBadNum(counts[3]);
		cs.setList(page(chosen, req.getPage(), COMMENT_PAGE).toArray(new CommentsCon[0]));
		cs.setPage(next(chosen.size(), req.getPage(), COMMENT_PAGE));
		r.code = 1;
		r.msg = "成功";
		r.data = cs;
		r.page = cs.getPage();
		return r;
	}

	/** iscollect 1 adds, 2 removes. */
	CodeResult shopCollect(Wire w) {
		ShopCollectReq req = w.bean(ShopCollectReq.class);
		CodeResult r = new CodeResult();
		User u = st.auth(req.getuId(), req.getPwd());
		if (u == null) {
			r.code = -3;
			r.msg = st.staleMsg(req.getuId());
			return r;
		}
		String[] ids = req.getsIdList() == null ? new String[0] : req.getsIdList();
		for (String id : ids) {
			if (st.shop(id) == null) {
				r.code = -2;
				r.msg = "商家不存在";
				return r;
			}
		}
		for (String id : ids) {
			u.favs.remove(id);
			if (req.getIscollect() == 1) {
				u.favs.add(0, id);
			}
		}
		r.code = 1;
		r.msg = req.getIscollect() == 1 ? "收藏成功" : "已取消收藏";
		return r;
	}

	Result<List<Ladder>> queryRadius(Wire w) {
		QueryRadiusReq req = w.bean(QueryRadiusReq.class);
		Result<List<Ladder>> r = new Result<List<Ladder>>();
		ShopD s = st.shop(req.getsId());
		if (s == null) {
			r.code = -2;
			r.msg = "商家不存在";
			return r;
		}
		List<Ladder> ladders = new ArrayList<Ladder>();
		for (LadderD ld : s.ladders) {
			Ladder l = new Ladder();
			l.setlId(Store.ladderId(s, ld));
			l.setRadius(ld.radius);
			l.setSpending(ld.spending);
			l.setSendFee(ld.sendFee);
			l.setShapeType(1);
			PointList p = new PointList();
			p.setLat((float) s.lat);
			p.setLng((float) s.lng);
			l.setPointList(p);
			ladders.add(l);
		}
		r.code = 1;
		r.msg = "成功";
		r.data = ladders;
		return r;
	}

	/** Goods value of a cart at the data file's prices: base price plus options plus sub-goods, times quantity. */
	static float goodsValue(ShopD s, List<OrderGoodsItem> items) {
		float sum = 0;
		if (items == null) {
			return 0;
		}
		for (OrderGoodsItem it : items) {
			GoodsD g = null;
			for (GoodsD x : s.goods) {
				if (x.gId.equals(it.getgId())) {
					g = x;
				}
			}
			if (g == null) {
				continue;
			}
			float unit = g.price;
			if (it.getOptList() != null) {
				for (OrderOptionItem o : it.getOptList()) {
					Store.OptD od = OrderApi.option(g, o.getOptId());
					if (od != null) {
						unit += OrderApi.optionPrice(g, od);
					}
				}
			}
			if (it.getSubGList() != null) {
				for (OrderSubGoodsItem sg : it.getSubGList()) {
					for (Store.SubD sd : g.subGoods) {
						if (sd.gId.equals(sg.getgId())) {
							unit += sd.price * Math.max(sg.getQty(), 1);
						}
					}
				}
			}
			sum += unit * it.getQty();
		}
		return sum;
	}

	/** Gifts and add-on offers whose threshold the cart reaches. */
	CodeListResult<Gift> queryActivity(Wire w) {
		ActivitiesReq req = w.bean(ActivitiesReq.class);
		ShopD s = st.shop(req.getsId());
		if (s == null) {
			CodeListResult<Gift> r = new CodeListResult<Gift>();
			r.code = -2;
			r.msg = "商家不存在";
			return r;
		}
		float value = goodsValue(s, req.getGoodsList());
		List<Gift> gifts = new ArrayList<Gift>();
		for (Store.GiftD gd : s.gifts) {
			if (value > 0 && value >= gd.minSpend) {
				gifts.add(OrderApi.gift(gd, 0));
			}
		}
		return list(gifts, 1, Integer.MAX_VALUE);
	}
}
