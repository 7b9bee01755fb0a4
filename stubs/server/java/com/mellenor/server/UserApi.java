// Stand-in for the app's backend server: the UserService calls (SMS log-in, profile, addresses, favourites, my orders, update check, feedback) and the picture upload.
package com.mellenor.server;

import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.CheckUpdateReq;
import com.mellenor.bean.rpc.CheckUpdateRes;
import com.mellenor.bean.rpc.FeedBackReq;
import com.mellenor.bean.rpc.FeedBackRes;
import com.mellenor.bean.rpc.LoginReq;
import com.mellenor.bean.rpc.ManagerAddrReq;
import com.mellenor.bean.rpc.MyOrderReq;
import com.mellenor.bean.rpc.MyShopListReq;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.bean.rpc.PhoneReq;
import com.mellenor.bean.rpc.PwdCheckReq;
import com.mellenor.bean.rpc.UpdateUserInfoReq;
import com.mellenor.bean.rpc.UploadPicReq;
import com.mellenor.server.Store.CityD;
import com.mellenor.server.Store.Order;
import com.mellenor.server.Store.ShopD;
import com.mellenor.server.Store.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class UserApi {

	static final int CODE_SECONDS = 10 * 60, PAGE = 10;
	/** Anonymous feedback sends this uId. */
	static final String ANONYMOUS = "woyouxinxi";

	private final Store st;

	UserApi(Store st) {
		this.st = st;
	}

	private static <T extends CodeResult> T stale(T r, Store st, String uId) {
		r.code = -3;
		r.msg = st.staleMsg(uId);
		return r;
	}

	/** Issues a 3-digit code for the phone (the SMS gateway): kept for userLogin and printed. */
	CodeResult getCheckCode(Wire w) {
		PhoneReq req = w.bean(PhoneReq.class);
		CodeResult r = new CodeResult();
		String phone = req.getPhone() == null ? "" : req.getPhone().trim();
		if (!phone.matches("1\\d{10}")) {
			r.code = 0;
			r.msg = "手机号码格式不正确";
			return r;
		}
		Store.Sms sms = new Store.Sms();
		sms.code = String.format("%03d", st.random.nextInt(1000));
		sms.time = Store.now();
		st.sms.put(phone, sms);
		System.out.println("[SMS] " + phone + " 验证码 " + sms.code);
		r.code = 1;
		r.msg = "验证码已发送";
		return r;
	}

	/**
	 * Logs in with the code the server sent: code 0 for a new account, 1 for a known one. The pwd the
	 * client made becomes the only current one, so any older pwd is stale from now on.
	 */
	CodeResult<UserInfo> userLogin(Wire w) {
		LoginReq req = w.bean(LoginReq.class);
		CodeResult<UserInfo> r = new CodeResult<UserInfo>();
		String phone = req.getPhone() == null ? "" : req.getPhone().trim();
		Store.Sms sms = st.sms.get(phone);
		if (sms == null || Store.now() - sms.time > CODE_SECONDS || !sms.code.equals(req.getvCode())) {
			r.code = 2;
			r.msg = "验证码错误或已失效";
			return r;
		}
		if (req.getPwd() == null || req.getPwd().isEmpty()) {
			r.code = 2;
			r.msg = "参数错误";
			return r;
		}
		st.sms.remove(phone);
		User u = st.userByPhone(phone);
		r.code = 1;
		r.msg = "登录成功";
		if (u == null) {
			u = new User();
			u.uId = st.nextId("U");
			u.phone = phone;
			u.nick = phone.substring(0, 3) + "****" + phone.substring(7);
			for (Store.CouponD c : st.data.coupons) {
				Store.UserCoupon uc = new Store.UserCoupon();
				uc.c = c;
				u.coupons.add(uc);
			}
			st.users.put(u.uId, u);
			r.code = 0;
			r.msg = "注册成功";
		}
		u.pwd = req.getPwd();
		u.token = req.getToken();
		u.vCode = req.getvCode();
		r.bean = st.userInfo(u, w.base());
		return r;
	}

	Result<UserInfo> queryUserInfo(Wire w) {
		PhonePwdReq req = w.bean(PhonePwdReq.class);
		Result<UserInfo> r = new Result<UserInfo>();
		User u = st.auth(req.getuId(), req.getPwd());
		if (u == null) {
			r.code = -3;
			r.msg = st.staleMsg(req.getuId());
			return r;
		}
		double lat = Store.parse(req.getLat()), lng = Store.parse(req.getLng());
		if (Store.known(lat, lng)) {
			CityD c = st.nearestCity(lat, lng);
			u.cityName = c == null ? "" : c.city;
		}
		r.code = 1;
		r.msg = "成功";
		r.data = st.userInfo(u, w.base());
		return r;
	}

	CodeResult updateUserInfo(Wire w) {
		UpdateUserInfoReq req = w.bean(UpdateUserInfoReq.class);
		CodeResult r = new CodeResult();
		User u = st.auth(req.getuId(), req.getPwd());
		if (u == null) {
			return stale(r, st, req.getuId());
		}
		String phone = req.getPhone() == null ? "" : req.getPhone().trim();
		if (!phone.isEmpty() && !phone.equals(u.phone)) {
			if (!phone.matches("1\\d{10}") || st.userByPhone(phone) != null) {
				r.code = -2;
				r.msg = "手机号码不可用";
				return r;
			}
			u.phone = phone;
		}
		if (req.getName() != null) {
			u.name = req.getName();
		}
		if (req.getNick() != null) {
			u.nick = req.getNick();
		}
		if (req.getBirth() != null) {
			u.birth = req.getBirth();
		}
		u.sex = req.getSex();
		r.code = 1;
		r.msg = "修改成功";
		return r;
	}

	/** -1 when the pair is not current (the callers of pwdCheck read -1 as "logged in elsewhere"). */
	CodeResult pwdCheck(Wire w) {
		PwdCheckReq req = w.bean(PwdCheckReq.class);
		CodeResult r = new CodeResult();
		if (st.auth(req.getuId(), req.getPwd()) == null) {
			r.code = -1;
			r.msg = st.staleMsg(req.getuId());
		} else {
			r.code = 1;
			r.msg = "成功";
		}
		return r;
	}

	/**
	 * The app sends its whole list; item state 1 adds, 2 deletes, 3 edits, anything else keeps. The
	 * server then holds the sent list (less deletions, new items with server ids) and answers it.
	 */
	CodeListResult<MyAddress> managerAddr(Wire w) {
		ManagerAddrReq req = w.bean(ManagerAddrReq.class);
		CodeListResult<MyAddress> r = new CodeListResult<MyAddress>();
		User u = st.auth(req.getUid(), req.getPwd());
		if (u == null) {
			r.code = -3;
			r.msg = st.staleMsg(req.getUid());
			return r;
		}
		List<String> held = new ArrayList<String>();
		for (MyAddress a : u.addrs) {
			held.add(a.getAddrId());
		}
		List<MyAddress> now = new ArrayList<MyAddress>();
		if (req.getList() != null) {
			for (MyAddress a : req.getList()) {
				if (a == null || a.getState() == 2) {
					continue;
				}
				boolean isNew = a.getAddrId() == null || !held.contains(a.getAddrId());
				if (isNew && now.contains(a)) {
					continue; // the same place sent twice in one list
				}
				if (isNew) {
					a.setAddrId(st.nextId("A"));
				}
				if (a.getCityName() == null || a.getCityName().isEmpty()) {
					double lat = Store.parse(a.getLat()), lng = Store.parse(a.getLng());
					CityD c = Store.known(lat, lng) ? st.nearestCity(lat, lng) : null;
					if (c != null) {
						a.setCityName(c.city);
						a.setCityCode(c.cityCode);
					}
				}
				a.setState(0);
				now.add(a);
			}
		}
		u.addrs = now;
		r.code = 1;
		r.msg = "保存成功";
		r.list = new ArrayList<MyAddress>(now);
		return r;
	}

	Result<List<ShopItem>> myShopList(Wire w) {
		MyShopListReq req = w.bean(MyShopListReq.class);
		Result<List<ShopItem>> r = new Result<List<ShopItem>>();
		User u = st.auth(req.getuId(), req.getPwd());
		if (u == null) {
			r.code = -3;
			r.msg = st.staleMsg(req.getuId());
			return r;
		}
		double lat = Store.parse(req.getLat()), lng = Store.parse(req.getLng());
		List<ShopItem> items = new ArrayList<ShopItem>();
		for (String sId : u.favs) {
			ShopD s = st.shop(sId);
			if (s != null) {
				items.add(st.shopItem(s, lat, lng, w.base()));
			}
		}
		r.code = 1;
		r.msg = "成功";
		r.data = ShopApi.page(items, req.getPage(), PAGE);
		r.page = ShopApi.next(items.size(), req.getPage(), PAGE);
		return r;
	}

	Result<List<MyOrderItem>> queryMyOrder(Wire w) {
		MyOrderReq req = w.bean(MyOrderReq.class);
		Result<List<MyOrderItem>> r = new Result<List<MyOrderItem>>();
		User u = st.auth(req.getuId(), req.getPwd());
		if (u == null) {
			r.code = -3;
			r.msg = st.staleMsg(req.getuId());
			return r;
		}
		List<MyOrderItem> items = new ArrayList<MyOrderItem>();
		List<Order> mine = new ArrayList<Order>();
		for (Order o : st.orders.values()) {
			if (o.uId.equals(u.uId)) {
				mine.add(0, o); // newest first
			}
		}
		for (Order o : mine) {
			st.tick(o);
			ShopD s = st.shop(o.sId);
			MyOrderItem it = new MyOrderItem();
			it.setoId(o.oId);
			it.setsId(o.sId);
			it.setsName(s.name);
			it.setoTimeStamp((int) o.created);
			it.setoTime(Store.date(o.created, "yyyy-MM-dd HH:mm"));
			it.setoDate(Store.date(o.created, "yyyy-MM-dd"));
			int num = 0;
			StringBuilder summary = new StringBuilder();
			for (OrderGoodsItem g : o.goods) {
				num += g.getQty();
				summary.append(summary.length() > 0 ? "，" : "").append(g.getgName()).append(g.getQty()).append("份");
			}
			it.setNum(num);
			it.setSummary(summary.toString());
			it.setoPrice(o.total);
			it.setState(o.state);
			it.setPhone(s.phone);
			it.setAcceptTime(o.acceptTime);
			it.setRemainTime(o.state == 14 ? (int) Math.max(0, o.created + Store.PAY_SECONDS - Store.now()) : 0);
			items.add(it);
		}
		r.code = 1;
		r.msg = "成功";
		r.data = ShopApi.page(items, req.getPage(), PAGE);
		r.page = ShopApi.next(items.size(), req.getPage(), PAGE);
		return r;
	}

	CodeResult<CheckUpdateRes> checkUpdate(Wire w) {
		CheckUpdateReq req = w.bean(CheckUpdateReq.class);
		CodeResult<CheckUpdateRes> r = new CodeResult<CheckUpdateRes>();
		Store.VersionD v = st.data.version;
		CheckUpdateRes res = new CheckUpdateRes();
		res.setIsUpdate(v != null && v.code > req.getVersionCode() ? 1 : 0);
		if (v != null) {
			res.setVersionName(v.name);
			res.setUpdateInfo(v.info);
			res.setSize((WebPages.apk(v).length + 1023) / 1024);
			try {
				res.setReleaseTime(new SimpleDateFormat("yyyy-MM-dd").parse(v.releaseDate).getTime() / 1000L);
			} catch (ParseException e) {
				res.setReleaseTime(0);
			}
			res.setDownloadUrl(w.base() + "/download/" + WebPages.apkName(v));
		}
		r.code = 1;
		r.msg = "成功";
		r.bean = res;
		return r;
	}

	Result<FeedBackRes> feedback(Wire w) {
		FeedBackReq req = w.bean(FeedBackReq.class);
		Result<FeedBackRes> r = new Result<FeedBackRes>();
		String uId = req.getuId() == null || req.getuId().isEmpty() ? ANONYMOUS : req.getuId();
		if (!ANONYMOUS.equals(uId) && st.auth(uId, req.getPwd()) == null) {
			r.code = -3;
			r.msg = st.staleMsg(uId);
			return r;
		}
		if (req.getFeedback() == null || req.getFeedback().trim().isEmpty()) {
			r.code = -2;
			r.msg = "请填写反馈内容";
			return r;
		}
		Store.Feedback f = new Store.Feedback();
		f.id = st.nextId("F");
		f.uId = uId;
		f.text = req.getFeedback();
		f.type = req.getType();
		st.feedback.put(f.id, f);
		FeedBackRes res = new FeedBackRes();
		res.setId(f.id);
		r.code = 1;
		r.msg = "感谢您的反馈";
		r.data = res;
		return r;
	}

	/** Multipart field file1. typeId 2: a photo of feedback id; otherwise the avatar of user id. */
	Result<UserInfo> uploadPic(Wire w) {
		UploadPicReq req = w.bean(UploadPicReq.class);
		Result<UserInfo> r = new Result<UserInfo>();
		byte[] file = w.multipartFile("file1");
		if (file == null || file.length == 0) {
			r.code = -2;
			r.msg = "没有收到图片";
			return r;
		}
		String id = req.getId() == null ? "" : req.getId();
		Store.Feedback f = req.getTypeId() == 2 ? st.feedback.get(id) : null;
		User u = req.getTypeId() == 2 ? null : st.users.get(id);
		if (f == null && u == null) {
			r.code = -2;
			r.msg = req.getTypeId() == 2 ? "反馈不存在" : "用户不存在";
			return r;
		}
		String picId = st.nextId("P");
		st.pics.put(picId, file);
		UserInfo info;
		if (f != null) {
			f.pics.add(picId);
			info = new UserInfo();
		} else {
			u.pic = picId;
			info = st.userInfo(u, w.base());
		}
		info.setPicUrl(w.base() + "/pic/" + picId + ".png");
		info.setBigPicUrl(info.getPicUrl());
		r.code = 1;
		r.msg = "上传成功";
		r.data = info;
		return r;
	}
}
