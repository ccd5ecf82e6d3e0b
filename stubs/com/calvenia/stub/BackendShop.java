/*
 * Stand-in for the app's backend server, part B: the shop side of the "jointInterface" HTTP API
 * (market, goods, collections, orders and exchanges, the merchant's own pages, adverts, bean
 * pickups and coupons), answering from the in-memory tables of Backend. Review and
 * approval, which no client call performs, are the public static methods approveCompany,
 * approveGoods and approveAdvert (and refuseCompany), run under the lock of the request handlers.
 */
package com.calvenia.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendShop {

	private BackendShop() {
	}

	// ------------------------------------------------------------------ field lists

	static final String GOODS = "id company_id goods_category goods_type goods_name goods_picsmall goods_picsrc"
			+ " goods_price_rmb change_price_rmb change_price_yb goods_remark goods_createtime goods_uptime"
			+ " goods_downtime goods_stock change_book change_amount change_sellamount change_useramount"
			+ " change_address goods_refund goods_refunddays goods_status goods_returninfo goods_mail"
			+ " goods_online goods_coupon state";
	static final String GOODS_SHORT = "id goods_name goods_picsmall goods_price_rmb change_price_yb";
	static final String PLACE = "id company_id change_address change_phone change_time user_id state";
	static final String COMPANY = "id user_id city_id company_category company_logo company_name company_bank"
			+ " company_bankname company_bankaccount company_address company_cityaddress company_phone"
			+ " company_info company_photo company_property company_special company_index company_validation"
			+ " company_returninfo company_balance_rmb company_balance_yb company_withdraw_q company_withdraw_a"
			+ " company_regtime company_successtime company_ybstatus company_status state";
	static final String COUPON = "id company_id coupon_title coupon_starttime coupon_endtime coupon_money"
			+ " coupon_amount coupon_stock coupon_createtime";
	static final String ORDER = "id user_id company_id goods_id goods_count goods_price goods_price_yb goods_type"
			+ " order_code order_payfortype order_remark order_status order_refundinfo order_createtime"
			+ " order_mailmoney order_address order_addressee order_uphone state use_coupon coupon_money";
	static final String BUSINESS = "id city_id user_id company_id business_title business_investment business_phone"
			+ " business_conteng business_titlesub business_picurl business_createtime business_updatetime seq state";
	static final String ADVERT = "id company_id advert_picpath advert_title advert_message advert_content"
			+ " advert_companyurl advert_phone advert_address advert_createtime advert_returninfo advert_status"
			+ " advert_look_yb advert_share_yb state";

	/** Fields that hold picture paths: answered as absolute URLs (comma-joined lists each). */
	static final Set<String> IMAGES = new HashSet<String>(Arrays.asList("goods_picsmall", "goods_picsrc",
			"change_book", "company_logo", "company_photo", "advert_picpath", "business_picurl", "icon_url",
			"sharepic", "category_logo"));

	static final String NOT_LOGGED_IN = "请先登录";
	static final String NOT_COMPANY = "您还不是认证商家";

	// ------------------------------------------------------------------ routes

	static void register() {
		// goods, market, collections
		r("commoditysell/QueryGoods.htm", BackendShop::queryGoods);
		r("goodsinfo/GetGoodsInfo.htm", BackendShop::goodsInfo);
		r("goodsinfo/queryMoregoods.do", BackendShop::moreGoods);
		r("collect/InsertUserCollect.htm", BackendShop::insertCollect);
		r("collect/deleteUserCollect.htm", BackendShop::deleteCollect);
		r("collect/GetUserCollect.htm", BackendShop::listCollect);
		// orders
		r("order/createone.do", BackendShop::createOne);
		r("order/createtwo.do", BackendShop::createTwo);
		r("order/createthree.do", BackendShop::createThree);
		r("order/GetUserOrderInfos.htm", q -> userOrders(q, "1"));
		r("order/GetUserChageInfo.htm", q -> userOrders(q, "2"));
		r("order/GetUserOrderInfoOne.htm", q -> userOrderOne(q, false));
		r("order/GetUserChageInfoOne.htm", q -> userOrderOne(q, true));
		r("order/goPayFor.do", BackendShop::goPayFor);
		r("companyorder/setOverForMail.do", q -> moveOrder(q, "2", "3", "确认收货成功"));
		r("companyorder/setSend.do", q -> moveOrder(q, "1", "2", "发货成功"));
		r("companyorder/setOverForLocal.do", q -> moveOrder(q, "4", "5", "兑换成功"));
		r("companyorder/setClose.do", BackendShop::closeOrder);
		// company side
		r("company/admin.do", BackendShop::admin);
		r("company/RegisterCompany.htm", BackendShop::registerCompany);
		r("company/getComPanyByToken.htm", BackendShop::companyByToken);
		r("company/UpdateCompany.htm", BackendShop::updateCompany);
		r("company/updateBankInfo.htm", BackendShop::updateBank);
		r("company/showinfo.do", BackendShop::companyShow);
		r("company/search.do", BackendShop::companySearch);
		r("company/listChangeAddress.do", BackendShop::listPlaces);
		r("company/saveChangeAddress.do", BackendShop::savePlace);
		r("company/delChangeAddress.do", BackendShop::delPlace);
		r("goodsinfo/InsertGoodsInfo.htm", BackendShop::insertGoods);
		r("goodsinfo/QueryGoodsInfos.htm", BackendShop::ownGoods);
		r("goodsinfo/ShelvesGoodsInfo.htm", q -> shelf(q, "1", "2", "goods_downtime", "下架成功"));
		r("goodsinfo/AddedGoodsInfo.htm", q -> shelf(q, "2", "1", "goods_uptime", "上架成功"));
		r("goodsinfo/DeleteGoodsInfo.htm", BackendShop::deleteGoods);
		r("business/InsertCompanyBusiness.htm", BackendShop::insertBusiness);
		r("business/QueryCompanyBusiness.htm", BackendShop::ownBusiness);
		r("business/GetCompanyBusiness.htm", BackendShop::publicBusiness);
		r("business/GetCompanyBusinessOne.htm", BackendShop::businessOne);
		r("companyorder/search.do", BackendShop::companyOrders);
		r("companyorder/info.do", BackendShop::companyOrderInfo);
		r("coupon/save.do", BackendShop::saveCoupon);
		r("coupon/companylist.do", BackendShop::companyCoupons);
		r("advert/saveAd.do", BackendShop::saveAd);
		r("advert/saveAdLink.do", BackendShop::adLink);
		r("advert/searchByStatus.do", BackendShop::adsByStatus);
		// adverts, beans, coupons (user side)
		r("advert/classify.do", BackendShop::classify);
		r("advert/showinfo.do", BackendShop::adShow);
		r("advert/pickup.do", BackendShop::pickup);
		r("advert/pickupAction.do", q -> pickupAction(q, "1"));
		r("advert/shareAction.do", q -> pickupAction(q, "2"));
		r("coupon/search.do", BackendShop::couponSearch);
		r("coupon/receive.do", BackendShop::couponReceive);
		r("coupon/userlist.do", BackendShop::userCoupons);
	}

	private static void r(String path, Backend.Route route) {
		Backend.route(path, route);
	}

	// ------------------------------------------------------------------ review (no client call)

	/** Approves the company application of the user given by phone (user_name/user_phone) or id. */
	public static void approveCompany(String userPhoneOrId) {
		synchronized (Backend.LOCK) {
			try {
				JSONObject c = companyForReview(userPhoneOrId);
				if (c == null) {
					throw new IllegalArgumentException("no company application for " + userPhoneOrId);
				}
				c.put("company_status", "1");
				c.put("company_validation", "1");
				c.put("company_returninfo", "");
				c.put("company_successtime", Backend.now());
				JSONObject u = Backend.find("user", "id", s(c, "user_id"));
				if (u != null) {
					u.put("level_code", "COMPANY");
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Refuses the company application of that user, with a reason shown to the merchant. */
	public static void refuseCompany(String userPhoneOrId, String reason) {
		synchronized (Backend.LOCK) {
			try {
				JSONObject c = companyForReview(userPhoneOrId);
				if (c == null) {
					throw new IllegalArgumentException("no company application for " + userPhoneOrId);
				}
				c.put("company_status", "2");
				c.put("company_returninfo", reason == null ? "" : reason);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Approves goods awaiting review: they go on shelf (goods_status 1). */
	public static void approveGoods(String goodsId) {
		synchronized (Backend.LOCK) {
			try {
				JSONObject g = Backend.find("goodsinfo", "id", goodsId);
				if (g == null) {
					throw new IllegalArgumentException("no goods " + goodsId);
				}
				g.put("goods_status", "1");
				g.put("goods_returninfo", "");
				g.put("goods_uptime", Backend.now());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Approves an advert (advert_status 1). */
	public static void approveAdvert(String advertId) {
		synchronized (Backend.LOCK) {
			try {
				JSONObject a = Backend.find("advert", "id", advertId);
				if (a == null) {
					throw new IllegalArgumentException("no advert " + advertId);
				}
				a.put("advert_status", "1");
				a.put("advert_returninfo", "");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static JSONObject companyForReview(String ref) {
		JSONObject u = userByPhoneOrId(ref);
		if (u != null) {
			JSONObject c = Backend.find("company", "user_id", s(u, "id"));
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject userByPhoneOrId(String ref) {
		JSONObject u = Backend.find("user", "user_name", ref);
		if (u == null) {
			u = Backend.find("user", "user_phone", ref);
		}
		if (u == null) {
			u = Backend.find("user", "id", ref);
		}
		return u;
	}

	// ------------------------------------------------------------------ goods and collections

	private static JSONObject queryGoods(Backend.Req q) throws Exception {
		String name = q.p("goods_name");
		String category = q.p("goods_category");
		String type = q.p("type");
		String city = q.p("city_id");
		double[] range = priceRange(q.p("priceScope"));
		JSONObject u = q.user();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : rows("goodsinfo")) {
			JSONObject c = Backend.find("company", "id", s(g, "company_id"));
			if (!"1".equals(s(g, "goods_status")) || !approved(c)) {
				continue;
			}
			if (!blank(type) && !type.equals(s(g, "goods_type"))) {
				continue;
			}
			if (!blank(city) && !city.equals(s(c, "city_id"))) {
				continue;
			}
			if (!blank(category) && !category.equals(s(g, "goods_category"))) {
				continue;
			}
			if (!blank(name) && !s(g, "goods_name").contains(name.trim())) {
				continue;
			}
			if (range != null) {
				// the ranges of the money tab are in yuan, those of the bean tabs in beans
				double price = "1".equals(s(g, "goods_type")) ? rmbPrice(g) : num(s(g, "change_price_yb"));
				if (price < range[0] || price > range[1]) {
					continue;
				}
			}
			out.add(goodsRow(g, u));
		}
		return Backend.ok("查询成功", Backend.page(out, q));
	}

	/**
	 * A range_code names its bounds with numbers: "100-500" (between), "1000-" / "1000+" /
	 * "1000以上" (from), "-100" / "100以下" (up to). Returns null for no filter.
	 */
	static double[] priceRange(String code) {
		if (blank(code)) {
			return null;
		}
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(code);
		List<Double> n = new ArrayList<Double>();
		while (m.find()) {
			n.add(Double.valueOf(m.group()));
		}
		if (n.isEmpty()) {
			return null;
		}
		if (n.size() >= 2) {
			return new double[] {Math.min(n.get(0), n.get(1)), Math.max(n.get(0), n.get(1))};
		}
		String c = code.trim();
		if (c.startsWith("-") || c.startsWith("<") || c.contains("以下") || c.contains("以内")) {
			return new double[] {0, n.get(0)};
		}
		return new double[] {n.get(0), Double.MAX_VALUE};
	}

	private static JSONObject goodsRow(JSONObject g, JSONObject user) throws JSONException {
		JSONObject o = pick(g, GOODS);
		JSONObject c = Backend.find("company", "id", s(g, "company_id"));
		o.put("company_name", s(c, "company_name"));
		o.put("company_logo", img(s(c, "company_logo")));
		o.put("isCollect", collectOf(user, "1", s(g, "id")) != null ? "1" : "0");
		return o;
	}

	private static JSONObject goodsInfo(Backend.Req q) throws Exception {
		JSONObject g = Backend.find("goodsinfo", "id", q.p("goods_id"));
		if (g == null) {
			return Backend.fail("商品不存在");
		}
		JSONObject info = goodsRow(g, q.user());
		info.put("goods_mailmoney", s(g, "goods_mailmoney"));
		JSONObject obj = new JSONObject();
		obj.put("goodsInfo", info);
		obj.put("addresses", places(s(g, "company_id"), false));
		return Backend.ok("获取成功", obj);
	}

	private static JSONArray places(String companyId, boolean withState) throws JSONException {
		JSONArray arr = new JSONArray();
		for (JSONObject p : Backend.where("changeaddress", "company_id", companyId)) {
			arr.put(pick(p, withState ? PLACE : "id company_id change_address change_phone change_time user_id"));
		}
		return arr;
	}

	private static JSONObject moreGoods(Backend.Req q) throws Exception {
		String type = q.p("goods_type");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : Backend.where("goodsinfo", "company_id", q.p("company_id"))) {
			if ("1".equals(s(g, "goods_status")) && (blank(type) || type.equals(s(g, "goods_type")))) {
				out.add(pick(g, "id company_id goods_type goods_name goods_price_rmb change_price_rmb change_price_yb"
						+ " goods_picsmall"));
			}
		}
		return Backend.ok("查询成功", Backend.page(out, q));
	}

	private static JSONObject collectOf(JSONObject user, String type, String someId) {
		if (user == null) {
			return null;
		}
		for (JSONObject c : Backend.where("collect", "user_id", s(user, "id"))) {
			if (type.equals(s(c, "collect_type")) && someId.equals(s(c, "collect_someid"))) {
				return c;
			}
		}
		return null;
	}

	private static String collectState(JSONObject user, String type, String someId) {
		return collectOf(user, type, someId) != null ? "已收藏" : "未收藏";
	}

	private static JSONObject insertCollect(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		String type = q.p("collect_type");
		String id = q.p("collect_someid");
		String table = "1".equals(type) ? "goodsinfo" : "2".equals(type) ? "company" : "3".equals(type) ? "advert" : null;
		if (table == null || Backend.find(table, "id", id) == null) {
			return Backend.fail("收藏的内容不存在");
		}
		if (collectOf(u, type, id) != null) {
			return Backend.fail("您已经收藏过了");
		}
		JSONObject row = new JSONObject();
		row.put("user_id", s(u, "id"));
		row.put("collect_someid", id);
		row.put("collect_goodstype", "1".equals(type) ? q.p("collect_goodstype") : "");
		row.put("collect_type", type);
		row.put("collect_time", Backend.now());
		Backend.insert("collect", "id", row);
		return Backend.ok("收藏成功", "");
	}

	private static JSONObject deleteCollect(Backend.Req q) throws Exception {
		JSONObject c = Backend.find("collect", "id", q.p("cllect_id"));
		if (c == null) {
			return Backend.fail("收藏记录不存在");
		}
		remove("collect", c);
		return Backend.ok("取消收藏成功", "");
	}

	private static JSONObject listCollect(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		String type = q.p("collect_type");
		JSONArray arr = new JSONArray();
		List<JSONObject> mine = Backend.where("collect", "user_id", s(u, "id"));
		for (int i = mine.size() - 1; i >= 0; i--) {
			JSONObject c = mine.get(i);
			if (!type.equals(s(c, "collect_type"))) {
				continue;
			}
			String someId = s(c, "collect_someid");
			String icon = "";
			String name = "";
			String companyName = "";
			if ("1".equals(type)) {
				JSONObject g = Backend.find("goodsinfo", "id", someId);
				icon = s(g, "goods_picsmall");
				name = s(g, "goods_name");
				companyName = s(Backend.find("company", "id", s(g, "company_id")), "company_name");
			} else if ("2".equals(type)) {
				JSONObject co = Backend.find("company", "id", someId);
				icon = s(co, "company_logo");
				name = s(co, "company_name");
				companyName = name;
			} else {
				JSONObject a = Backend.find("advert", "id", someId);
				icon = first(s(a, "advert_picpath"));
				name = s(a, "advert_title");
				companyName = s(Backend.find("company", "id", s(a, "company_id")), "company_name");
			}
			JSONObject o = pick(c, "id collect_someid collect_goodstype collect_type collect_time");
			o.put("icon_url", img(icon));
			o.put("name", name);
			o.put("company_name", companyName);
			arr.put(o);
		}
		return Backend.ok("查询成功", arr);
	}

	// ------------------------------------------------------------------ orders

	/** Goods the user already holds (orders not closed), towards the per-user limit. */
	private static int boughtCount(JSONObject u, String goodsId) {
		int n = 0;
		for (JSONObject o : Backend.where("order", "user_id", s(u, "id"))) {
			if (goodsId.equals(s(o, "goods_id")) && !"7".equals(s(o, "order_status"))) {
				n += intv(s(o, "goods_count"));
			}
		}
		return n;
	}

	private static JSONObject createOne(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		JSONObject g = Backend.find("goodsinfo", "id", q.p("goods_id"));
		if (g == null || !"1".equals(s(g, "goods_status"))) {
			return Backend.fail("商品已下架");
		}
		if (intv(s(g, "goods_stock")) <= 0) {
			return Backend.fail("商品库存不足");
		}
		int limit = intv(s(g, "change_useramount"));
		if (limit > 0 && boughtCount(u, s(g, "id")) >= limit) {
			return Backend.fail("您已达到该商品的兑换上限");
		}
		JSONObject info = new JSONObject();
		info.put("user_yb", s(u, "user_yb"));
		info.put("user_rmb", s(u, "user_rmb"));
		JSONArray ucs = new JSONArray();
		if ("1".equals(s(g, "goods_coupon"))) {
			for (JSONObject uc : Backend.where("user_coupon", "user_id", s(u, "id"))) {
				if (s(g, "company_id").equals(s(uc, "company_id")) && "未使用".equals(s(uc, "coupon_status"))
						&& !expired(s(uc, "coupon_endtime"))) {
					ucs.put(pick(uc, "id coupon_title coupon_money coupon_starttime coupon_endtime"));
				}
			}
		}
		JSONObject obj = new JSONObject();
		obj.put("userinfo", info);
		obj.put("ucs", ucs);
		return Backend.ok("请选择兑换数量", obj);
	}

	private static JSONObject createTwo(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		JSONObject g = Backend.find("goodsinfo", "id", q.p("goods_id"));
		if (g == null || !"1".equals(s(g, "goods_status"))) {
			return Backend.fail("商品已下架");
		}
		int count = intv(q.p("goods_count"));
		if (count <= 0) {
			return Backend.fail("请选择兑换数量");
		}
		if (count > intv(s(g, "goods_stock"))) {
			return Backend.fail("商品库存不足");
		}
		int limit = intv(s(g, "change_useramount"));
		if (limit > 0 && boughtCount(u, s(g, "id")) + count > limit) {
			return Backend.fail("超出每人限兑数量");
		}
		if ("1".equals(q.p("goods_mail")) && !"1".equals(s(g, "goods_mail"))) {
			return Backend.fail("该商品不支持邮寄");
		}
		Object obj = "";
		if ("1".equals(q.p("goods_mail"))) {
			obj = JSONObject.NULL;
			for (JSONObject a : Backend.where("receiving", "user_id", s(u, "id"))) {
				if ("1".equals(s(a, "isdefault"))) {
					obj = pick(a, "user_cityAddress user_streetAddress user_receiver user_phone");
				}
			}
		}
		return Backend.ok("请确认订单", obj);
	}

	static double rmbPrice(JSONObject g) {
		String p = s(g, "change_price_rmb");
		return blank(p) ? num(s(g, "goods_price_rmb")) : num(p);
	}

	private static JSONObject createThree(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		if (!blank(q.p("order_code")) && blank(q.p("goods_id"))) {
			return payExisting(q, u);
		}
		JSONObject g = Backend.find("goodsinfo", "id", q.p("goods_id"));
		if (g == null || !"1".equals(s(g, "goods_status"))) {
			return Backend.fail("商品已下架");
		}
		String pass = s(u, "user_payforpass");
		if (blank(pass)) {
			return Backend.fail("请先设置支付密码");
		}
		if (!pass.equals(q.p("payforpass"))) {
			return Backend.fail("支付密码错误");
		}
		int count = intv(q.p("goods_count"));
		if (count <= 0) {
			return Backend.fail("请选择兑换数量");
		}
		if (count > intv(s(g, "goods_stock"))) {
			return Backend.fail("商品库存不足");
		}
		int limit = intv(s(g, "change_useramount"));
		if (limit > 0 && boughtCount(u, s(g, "id")) + count > limit) {
			return Backend.fail("超出每人限兑数量");
		}
		String type = s(g, "goods_type");
		boolean mail = "1".equals(q.p("goods_mail"));
		if (mail && !"1".equals(s(g, "goods_mail"))) {
			return Backend.fail("该商品不支持邮寄");
		}
		if (mail && blank(q.p("order_address"))) {
			return Backend.fail("请先填写收货人信息");
		}
		double unitYb = "1".equals(type) ? 0 : num(s(g, "change_price_yb"));
		double unitRmb = "0".equals(type) ? 0 : rmbPrice(g);
		double mailMoney = mail ? num(s(g, "goods_mailmoney")) : 0;
		JSONObject uc = null;
		if (!blank(q.p("user_coupon_id"))) {
			uc = Backend.find("user_coupon", "id", q.p("user_coupon_id"));
			if (uc == null || !s(u, "id").equals(s(uc, "user_id")) || !"未使用".equals(s(uc, "coupon_status"))
					|| expired(s(uc, "coupon_endtime")) || !s(g, "company_id").equals(s(uc, "company_id"))
					|| !"1".equals(s(g, "goods_coupon"))) {
				return Backend.fail("优惠券不可用");
			}
		}
		String pay = q.p("rmbpayfortype");
		double rmbTotal = unitRmb * count + mailMoney;
		if (uc != null) {
			rmbTotal = Math.max(0, rmbTotal - num(s(uc, "coupon_money")));
		}
		// beans-only goods offer no pay method: their postage comes from the cash balance
		boolean external = rmbTotal > 0 && ("1".equals(pay) || "2".equals(pay));
		if (!external && !canPay(u, unitYb * count, rmbTotal)) {
			return Backend.fail(num(s(u, "user_yb")) < unitYb * count ? "金豆余额不足" : "现金余额不足");
		}

		JSONObject o = new JSONObject();
		o.put("user_id", s(u, "id"));
		o.put("company_id", s(g, "company_id"));
		o.put("goods_id", s(g, "id"));
		o.put("goods_count", String.valueOf(count));
		o.put("goods_price", "0".equals(type) ? "" : fmt(unitRmb));
		o.put("goods_price_yb", "1".equals(type) ? "" : fmt(unitYb));
		o.put("goods_type", type);
		o.put("order_payfortype", mail ? "1" : "2");
		o.put("order_remark", "");
		o.put("order_status", "0");
		o.put("order_refundinfo", "");
		o.put("order_createtime", Backend.now());
		o.put("order_mailmoney", mail ? s(g, "goods_mailmoney") : "");
		o.put("order_address", mail ? q.p("order_address") : "");
		o.put("order_addressee", mail ? q.p("order_addressee") : "");
		o.put("order_uphone", mail ? q.p("order_uphone") : "");
		o.put("order_closeinfo", "");
		o.put("use_coupon", uc != null ? s(uc, "id") : "");
		o.put("coupon_money", uc != null ? s(uc, "coupon_money") : "");
		o.put("state", "1");
		Backend.insert("order", "id", o);
		o.put("order_code", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ String.format(Locale.US, "%04d", intv(s(o, "id")) % 10000));
		if (uc != null) {
			uc.put("coupon_status", "已使用");
		}
		g.put("goods_stock", String.valueOf(intv(s(g, "goods_stock")) - count));
		g.put("change_sellamount", String.valueOf(intv(s(g, "change_sellamount")) + count));
		if (external) {
			return Backend.ok("订单已创建，请完成支付", charge(o, rmbTotal, pay));
		}
		settle(u, o, unitYb * count, rmbTotal);
		return Backend.ok("1".equals(s(o, "order_payfortype")) ? "兑换成功，等待商家发货" : "兑换成功，请到兑换地点兑换",
				s(o, "order_code"));
	}

	private static boolean canPay(JSONObject u, double yb, double rmb) {
		return num(s(u, "user_yb")) + 1e-9 >= yb && num(s(u, "user_rmb")) + 1e-9 >= rmb;
	}

	/** Debits the user, credits the company and marks the order paid. */
	private static void settle(JSONObject u, JSONObject o, double yb, double rmb) throws JSONException {
		u.put("user_yb", fmt(num(s(u, "user_yb")) - yb));
		u.put("user_rmb", fmt(num(s(u, "user_rmb")) - rmb));
		JSONObject c = Backend.find("company", "id", s(o, "company_id"));
		if (c != null) {
			c.put("company_balance_yb", fmt(num(s(c, "company_balance_yb")) + yb));
			c.put("company_balance_rmb", fmt(num(s(c, "company_balance_rmb")) + rmb));
		}
		o.put("order_status", "1".equals(s(o, "order_payfortype")) ? "1" : "4");
	}

	/** The text handed to the payment stand-in as its charge; nothing is paid here. */
	private static String charge(JSONObject o, double rmb, String pay) throws JSONException {
		JSONObject ch = new JSONObject();
		ch.put("id", "ch_" + s(o, "order_code"));
		ch.put("object", "charge");
		ch.put("order_no", s(o, "order_code"));
		ch.put("channel", "1".equals(pay) ? "alipay" : "wx");
		ch.put("amount", Math.round(rmb * 100));
		ch.put("currency", "cny");
		ch.put("paid", false);
		ch.put("livemode", false);
		ch.put("created", System.currentTimeMillis() / 1000);
		return ch.toString();
	}

	private static double[] orderTotals(JSONObject o) {
		int count = intv(s(o, "goods_count"));
		double yb = num(s(o, "goods_price_yb")) * count;
		double rmb = num(s(o, "goods_price")) * count + num(s(o, "order_mailmoney")) - num(s(o, "coupon_money"));
		return new double[] {yb, Math.max(0, rmb)};
	}

	private static JSONObject payExisting(Backend.Req q, JSONObject u) throws Exception {
		JSONObject o = Backend.find("order", "order_code", q.p("order_code"));
		if (o == null || !s(u, "id").equals(s(o, "user_id"))) {
			return Backend.fail("订单不存在");
		}
		if (!"0".equals(s(o, "order_status"))) {
			return Backend.fail("该订单不是待付款状态");
		}
		String pass = s(u, "user_payforpass");
		if (blank(pass)) {
			return Backend.fail("请先设置支付密码");
		}
		if (!pass.equals(q.p("payforpass"))) {
			return Backend.fail("支付密码错误");
		}
		if ("1".equals(s(o, "order_payfortype")) && !blank(q.p("order_address"))) {
			o.put("order_address", q.p("order_address"));
			o.put("order_addressee", q.p("order_addressee"));
			o.put("order_uphone", q.p("order_uphone"));
		}
		if ("1".equals(s(o, "order_payfortype")) && blank(s(o, "order_address"))) {
			return Backend.fail("请先填写收货人信息");
		}
		double[] t = orderTotals(o);
		String pay = q.p("rmbpayfortype");
		if (t[1] > 0 && ("1".equals(pay) || "2".equals(pay))) {
			return Backend.ok("请完成支付", charge(o, t[1], pay));
		}
		if (!canPay(u, t[0], t[1])) {
			return Backend.fail(num(s(u, "user_yb")) < t[0] ? "金豆余额不足" : "现金余额不足");
		}
		settle(u, o, t[0], t[1]);
		return Backend.ok("支付成功", s(o, "order_code"));
	}

	private static JSONObject orderRow(JSONObject o, boolean closeInfo) throws JSONException {
		JSONObject r = pick(o, ORDER);
		JSONObject g = Backend.find("goodsinfo", "id", s(o, "goods_id"));
		JSONObject c = Backend.find("company", "id", s(o, "company_id"));
		r.put("goods_name", s(g, "goods_name"));
		r.put("goods_picsmall", img(s(g, "goods_picsmall")));
		r.put("company_name", s(c, "company_name"));
		r.put("company_phone", s(c, "company_phone"));
		if (closeInfo) {
			r.put("order_closeinfo", s(o, "order_closeinfo"));
		}
		return r;
	}

	private static JSONObject exchangeDetail(JSONObject o) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("change", orderRow(o, true));
		obj.put("addresses", places(s(o, "company_id"), true));
		return obj;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> l = new ArrayList<JSONObject>(rows);
		Collections.reverse(l);
		return l;
	}

	private static JSONObject userOrders(Backend.Req q, String payType) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		String status = q.p("order_status");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : newestFirst(Backend.where("order", "user_id", s(u, "id")))) {
			if (payType.equals(s(o, "order_payfortype")) && statusMatches(status, s(o, "order_status"))) {
				out.add(orderRow(o, false));
			}
		}
		return Backend.ok("查询成功", Backend.page(out, q));
	}

	/** An empty, "null" or negative filter means every status. */
	private static boolean statusMatches(String filter, String status) {
		return blank(filter) || filter.startsWith("-") || filter.equals(status);
	}

	private static JSONObject userOrderOne(Backend.Req q, boolean exchange) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		JSONObject o = Backend.find("order", "id", q.p("order_id"));
		if (o == null || !s(u, "id").equals(s(o, "user_id"))) {
			return Backend.fail("订单不存在");
		}
		return Backend.ok("查询成功", exchange ? exchangeDetail(o) : orderRow(o, true));
	}

	private static JSONObject goPayFor(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		JSONObject o = Backend.find("order", "order_code", q.p("order_code"));
		if (o == null || !s(u, "id").equals(s(o, "user_id"))) {
			return Backend.fail("订单不存在");
		}
		if (!"0".equals(s(o, "order_status"))) {
			return Backend.fail("该订单不是待付款状态");
		}
		JSONObject r = orderRow(o, false);
		return Backend.ok("获取成功", pick(r, "user_id goods_count goods_price goods_price_yb goods_type order_code"
				+ " order_payfortype order_createtime order_address order_addressee order_uphone use_coupon coupon_money"
				+ " goods_name goods_picsmall company_name order_mailmoney"));
	}

	private static JSONObject moveOrder(Backend.Req q, String from, String to, String msg) throws Exception {
		JSONObject o = Backend.find("order", "order_code", q.p("order_code"));
		if (o == null) {
			return Backend.fail("订单不存在");
		}
		if (!from.equals(s(o, "order_status"))) {
			return Backend.fail("订单状态不允许此操作");
		}
		o.put("order_status", to);
		if (!blank(q.p("order_overwho"))) {
			o.put("order_overwho", q.p("order_overwho"));
		}
		return Backend.ok(msg, "");
	}

	private static JSONObject closeOrder(Backend.Req q) throws Exception {
		JSONObject o = Backend.find("order", "id", q.p("order_id"));
		if (o == null) {
			return Backend.fail("订单不存在");
		}
		String st = s(o, "order_status");
		if (!"0".equals(st) && !"1".equals(st) && !"4".equals(st)) {
			return Backend.fail("订单状态不允许关闭");
		}
		if (!"0".equals(st)) {
			// paid but not yet shipped or exchanged: pay everything back
			double[] t = orderTotals(o);
			JSONObject u = Backend.find("user", "id", s(o, "user_id"));
			if (u != null) {
				u.put("user_yb", fmt(num(s(u, "user_yb")) + t[0]));
				u.put("user_rmb", fmt(num(s(u, "user_rmb")) + t[1]));
			}
			JSONObject c = Backend.find("company", "id", s(o, "company_id"));
			if (c != null) {
				c.put("company_balance_yb", fmt(num(s(c, "company_balance_yb")) - t[0]));
				c.put("company_balance_rmb", fmt(num(s(c, "company_balance_rmb")) - t[1]));
			}
		}
		JSONObject g = Backend.find("goodsinfo", "id", s(o, "goods_id"));
		if (g != null) {
			int count = intv(s(o, "goods_count"));
			g.put("goods_stock", String.valueOf(intv(s(g, "goods_stock")) + count));
			g.put("change_sellamount", String.valueOf(Math.max(0, intv(s(g, "change_sellamount")) - count)));
		}
		JSONObject uc = blank(s(o, "use_coupon")) ? null : Backend.find("user_coupon", "id", s(o, "use_coupon"));
		if (uc != null) {
			uc.put("coupon_status", "未使用");
		}
		o.put("order_status", "7");
		o.put("order_closeinfo", q.p("order_closeinfo"));
		o.put("order_closewho", q.p("order_closewho"));
		return Backend.ok("订单已关闭", "");
	}

	// ------------------------------------------------------------------ company side

	static boolean approved(JSONObject c) {
		return c != null && "1".equals(s(c, "company_status"));
	}

	private static JSONObject companyOf(JSONObject u) {
		return u == null ? null : Backend.find("company", "user_id", s(u, "id"));
	}

	/** The approved company of the token's user, or null. */
	private static JSONObject myCompany(Backend.Req q) {
		JSONObject c = companyOf(q.user());
		return approved(c) ? c : null;
	}

	static String categoryName(String id) {
		JSONObject c = Backend.find("category", "id", id);
		return c == null ? "" : s(c, "category_name");
	}

	private static JSONObject companyRow(JSONObject c, String state) throws JSONException {
		JSONObject o = pick(c, COMPANY);
		o.put("category_name", categoryName(s(c, "company_category")));
		o.put("state", state);
		return o;
	}

	private static JSONObject admin(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		JSONObject c = companyOf(u);
		JSONObject r;
		if (c == null) {
			// never applied: a message, no panel
			r = Backend.fail("您还没有申请成为商家");
		} else if ("1".equals(s(c, "company_status"))) {
			r = Backend.ok("您已是认证商家", "");
		} else if ("2".equals(s(c, "company_status"))) {
			r = Backend.ok("审核未通过：" + s(c, "company_returninfo"), "");
			r.put("status", 4);
		} else {
			// under review: the panel the app shows right after applying
			r = Backend.ok("您的申请正在审核中", "");
			r.put("status", 3);
		}
		return r;
	}

	private static JSONObject registerCompany(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		if (blank(q.p("company_name")) || blank(q.p("company_phone"))) {
			return Backend.fail("请填写商家名称和电话");
		}
		JSONObject c = companyOf(u);
		if (c != null && !"2".equals(s(c, "company_status"))) {
			return Backend.fail("1".equals(s(c, "company_status")) ? "您已是认证商家" : "您的申请正在审核中");
		}
		boolean fresh = c == null;
		if (fresh) {
			c = new JSONObject();
			for (String f : COMPANY.split(" ")) {
				c.put(f, "");
			}
			c.put("company_balance_rmb", "0");
			c.put("company_balance_yb", "0");
			c.put("company_ybstatus", "0");
			c.put("state", "1");
		}
		c.put("user_id", s(u, "id"));
		for (String f : new String[] {"city_id", "company_name", "company_phone", "company_cityaddress",
				"company_address", "company_category", "company_info", "company_property", "company_special",
				"company_index"}) {
			c.put(f, q.p(f));
		}
		c.put("company_validation", "0");
		c.put("company_status", "0");
		c.put("company_returninfo", "");
		c.put("company_regtime", Backend.now());
		if (fresh) {
			Backend.insert("company", "id", c);
		}
		return Backend.ok("申请已提交，请等待审核", "");
	}

	private static JSONObject companyByToken(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		JSONObject c = companyOf(u);
		if (c == null) {
			return Backend.fail("您还不是商家");
		}
		return Backend.ok("获取成功", companyRow(c, s(c, "state")));
	}

	private static JSONObject updateCompany(Backend.Req q) throws Exception {
		JSONObject c = Backend.find("company", "id", q.p("company_id"));
		if (c == null) {
			return Backend.fail("商家不存在");
		}
		int n = 0;
		for (String f : new String[] {"company_logo", "company_name", "company_address", "company_phone",
				"company_property", "company_special", "company_index", "company_withdraw_q", "company_withdraw_a",
				"company_info", "company_cityaddress", "company_photo"}) {
			if (q.params.containsKey(f)) {
				c.put(f, q.p(f));
				n++;
			}
		}
		return n == 0 ? Backend.fail("没有要修改的内容") : Backend.ok("修改成功", "");
	}

	private static JSONObject updateBank(Backend.Req q) throws Exception {
		JSONObject c = Backend.find("company", "id", q.p("company_id"));
		if (c == null) {
			return Backend.fail("商家不存在");
		}
		if (blank(q.p("company_bank")) || blank(q.p("company_bankname")) || blank(q.p("company_bankaccount"))) {
			return Backend.fail("请填写完整的银行卡信息");
		}
		c.put("company_bank", q.p("company_bank"));
		c.put("company_bankname", q.p("company_bankname"));
		c.put("company_bankaccount", q.p("company_bankaccount"));
		return Backend.ok("银行卡设置成功", "");
	}

	private static JSONArray shelfGoods(String companyId, String type) throws JSONException {
		JSONArray arr = new JSONArray();
		for (JSONObject g : Backend.where("goodsinfo", "company_id", companyId)) {
			if ("1".equals(s(g, "goods_status")) && type.equals(s(g, "goods_type"))) {
				arr.put(pick(g, GOODS_SHORT));
			}
		}
		return arr;
	}

	private static JSONArray companyCouponList(String companyId, JSONObject u) throws JSONException {
		JSONArray arr = new JSONArray();
		for (JSONObject cp : newestFirst(Backend.where("coupon", "company_id", companyId))) {
			arr.put(couponRow(cp, u, "id coupon_title coupon_starttime coupon_endtime coupon_money company_id"));
		}
		return arr;
	}

	private static JSONObject companyShow(Backend.Req q) throws Exception {
		JSONObject c = Backend.find("company", "id", q.p("company_id"));
		if (!approved(c)) {
			return Backend.fail("商家不存在");
		}
		JSONObject u = q.user();
		JSONObject info = pick(c, "id company_logo company_name company_address company_cityaddress company_phone"
				+ " company_info company_photo company_validation");
		info.put("state", collectState(u, "2", s(c, "id")));
		JSONObject obj = new JSONObject();
		obj.put("companyInfo", info);
		obj.put("coupons", companyCouponList(s(c, "id"), u));
		obj.put("changegoods", shelfGoods(s(c, "id"), "0"));
		obj.put("rmbgoods", shelfGoods(s(c, "id"), "1"));
		return Backend.ok("获取成功", obj);
	}

	private static JSONObject companySearch(Backend.Req q) throws Exception {
		String city = q.p("city_id");
		String name = q.p("company_name");
		String category = q.p("company_category");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : rows("company")) {
			if (!approved(c) || (!blank(city) && !city.equals(s(c, "city_id")))
					|| (!blank(category) && !category.equals(s(c, "company_category")))
					|| (!blank(name) && !s(c, "company_name").contains(name.trim()))) {
				continue;
			}
			out.add(pick(c, "id company_logo company_name company_address company_cityaddress"));
		}
		JSONObject obj = new JSONObject();
		obj.put("companys", Backend.page(out, q));
		return Backend.ok("查询成功", obj);
	}

	private static JSONObject listPlaces(Backend.Req q) throws Exception {
		JSONObject c = myCompany(q);
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : Backend.where("changeaddress", "company_id", s(c, "id"))) {
			out.add(pick(p, PLACE));
		}
		return Backend.ok("查询成功", Backend.page(out, q));
	}

	private static JSONObject savePlace(Backend.Req q) throws Exception {
		JSONObject c = myCompany(q);
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		if (blank(q.p("change_address")) || blank(q.p("change_phone"))) {
			return Backend.fail("请填写兑换地点和联系电话");
		}
		JSONObject p = new JSONObject();
		p.put("company_id", s(c, "id"));
		p.put("change_address", q.p("change_address"));
		p.put("change_phone", q.p("change_phone"));
		p.put("change_time", q.p("change_time"));
		p.put("user_id", s(c, "user_id"));
		p.put("state", "1");
		Backend.insert("changeaddress", "id", p);
		return Backend.ok("添加成功", "");
	}

	private static JSONObject delPlace(Backend.Req q) throws Exception {
		JSONObject c = myCompany(q);
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		JSONObject p = Backend.find("changeaddress", "id", q.p("id"));
		if (p == null || !s(c, "id").equals(s(p, "company_id"))) {
			return Backend.fail("兑换地点不存在");
		}
		remove("changeaddress", p);
		return Backend.ok("删除成功", "");
	}

	private static JSONObject insertGoods(Backend.Req q) throws Exception {
		JSONObject c = myCompany(q);
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		String type = q.p("goods_type");
		if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) {
			return Backend.fail("商品类型错误");
		}
		if (blank(q.p("goods_name"))) {
			return Backend.fail("请填写商品名称");
		}
		if (!"1".equals(type) && num(q.p("change_price_yb")) <= 0) {
			return Backend.fail("请填写兑换所需金豆");
		}
		if (!"0".equals(type) && num(q.p("change_price_rmb")) <= 0 && num(q.p("goods_price_rmb")) <= 0) {
			return Backend.fail("请填写商品价格");
		}
		if (intv(q.p("goods_stock")) <= 0) {
			return Backend.fail("请填写商品库存");
		}
		JSONObject g = new JSONObject();
		for (String f : GOODS.split(" ")) {
			g.put(f, "");
		}
		g.put("goods_mailmoney", "");
		for (String f : new String[] {"goods_type", "goods_name", "goods_category", "goods_picsmall", "goods_picsrc",
				"goods_price_rmb", "change_price_yb", "change_price_rmb", "goods_coupon", "goods_remark",
				"goods_stock", "change_book", "change_useramount", "goods_mailmoney", "goods_mail", "goods_refund"}) {
			g.put(f, q.p(f));
		}
		if ("1".equals(type)) {
			g.put("change_price_yb", "");
		}
		if ("0".equals(type)) {
			g.put("change_price_rmb", "");
			g.put("goods_coupon", "0");
		}
		g.put("goods_stock", String.valueOf(intv(q.p("goods_stock"))));
		g.put("change_useramount", String.valueOf(intv(q.p("change_useramount"))));
		for (String f : new String[] {"goods_coupon", "goods_mail", "goods_refund"}) {
			g.put(f, "1".equals(s(g, f)) ? "1" : "0");
		}
		if (blank(s(g, "goods_picsmall"))) {
			g.put("goods_picsmall", first(s(g, "goods_picsrc")));
		}
		g.put("company_id", s(c, "id"));
		g.put("goods_createtime", Backend.now());
		g.put("change_amount", s(g, "goods_stock"));
		g.put("change_sellamount", "0");
		g.put("change_address", s(c, "company_address"));
		g.put("goods_refunddays", "1".equals(s(g, "goods_refund")) ? "7" : "0");
		g.put("goods_status", "0");
		g.put("goods_online", "1");
		g.put("state", "1");
		Backend.insert("goodsinfo", "id", g);
		return Backend.ok("商品已提交，等待审核", "");
	}

	private static JSONObject ownGoods(Backend.Req q) throws Exception {
		JSONObject c = companyOf(q.user());
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		String type = q.p("goods_type");
		String status = q.p("goods_status");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : newestFirst(Backend.where("goodsinfo", "company_id", s(c, "id")))) {
			if ((blank(type) || type.equals(s(g, "goods_type"))) && (blank(status) || status.equals(s(g, "goods_status")))) {
				out.add(goodsRow(g, null));
			}
		}
		return Backend.ok("查询成功", Backend.page(out, q));
	}

	private static JSONObject shelf(Backend.Req q, String from, String to, String timeField, String msg)
			throws Exception {
		JSONObject g = Backend.find("goodsinfo", "id", q.p("goodsinfo_id"));
		if (g == null) {
			return Backend.fail("商品不存在");
		}
		if (!from.equals(s(g, "goods_status"))) {
			return Backend.fail("0".equals(s(g, "goods_status")) ? "商品正在审核中" : "商品状态不允许此操作");
		}
		g.put("goods_status", to);
		g.put(timeField, Backend.now());
		return Backend.ok(msg, "");
	}

	private static JSONObject deleteGoods(Backend.Req q) throws Exception {
		JSONObject g = Backend.find("goodsinfo", "id", q.p("goodsinfo_id"));
		if (g == null) {
			return Backend.fail("商品不存在");
		}
		remove("goodsinfo", g);
		return Backend.ok("删除成功", "");
	}

	private static JSONObject businessRow(JSONObject b, String fields) throws JSONException {
		JSONObject o = pick(b, fields);
		JSONObject c = Backend.find("company", "id", s(b, "company_id"));
		o.put("company_name", s(c, "company_name"));
		o.put("company_logo", img(s(c, "company_logo")));
		o.put("category_name", categoryName(s(c, "company_category")));
		o.put("company_cityaddress", s(c, "company_cityaddress"));
		return o;
	}

	private static JSONObject insertBusiness(Backend.Req q) throws Exception {
		JSONObject c = myCompany(q);
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		if (blank(q.p("business_title"))) {
			return Backend.fail("请填写标题");
		}
		JSONObject b = new JSONObject();
		b.put("city_id", s(c, "city_id"));
		b.put("user_id", s(c, "user_id"));
		b.put("company_id", s(c, "id"));
		for (String f : new String[] {"business_title", "business_investment", "business_phone", "business_conteng",
				"business_picurl"}) {
			b.put(f, q.p(f));
		}
		b.put("business_titlesub", "");
		b.put("business_createtime", Backend.now());
		b.put("business_updatetime", Backend.now());
		b.put("seq", "0");
		b.put("state", "1");
		Backend.insert("business", "id", b);
		return Backend.ok("发布成功", "");
	}

	private static JSONObject ownBusiness(Backend.Req q) throws Exception {
		JSONObject c = companyOf(q.user());
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject b : newestFirst(Backend.where("business", "company_id", s(c, "id")))) {
			out.add(businessRow(b, "id company_id business_title business_investment business_phone business_conteng"
					+ " business_picurl business_createtime"));
		}
		return Backend.ok("查询成功", Backend.page(out, q));
	}

	private static JSONObject publicBusiness(Backend.Req q) throws Exception {
		String category = q.p("company_category");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject b : newestFirst(rows("business"))) {
			JSONObject c = Backend.find("company", "id", s(b, "company_id"));
			if (approved(c) && (blank(category) || category.equals(s(c, "company_category")))) {
				out.add(businessRow(b, "id company_id business_title business_createtime"));
			}
		}
		return Backend.ok("查询成功", Backend.page(out, q));
	}

	private static JSONObject businessOne(Backend.Req q) throws Exception {
		JSONObject b = Backend.find("business", "id", q.p("business_id"));
		if (b == null) {
			return Backend.fail("信息不存在");
		}
		JSONObject c = Backend.find("company", "id", s(b, "company_id"));
		JSONObject bo = businessRow(b, BUSINESS);
		bo.put("company_address", s(c, "company_address"));
		bo.put("company_index", s(c, "company_index"));
		JSONObject obj = new JSONObject();
		obj.put("business", bo);
		obj.put("companyInfo", companyRow(c == null ? new JSONObject() : c, "未收藏"));
		return Backend.ok("获取成功", obj);
	}

	private static JSONObject companyOrders(Backend.Req q) throws Exception {
		JSONObject c = companyOf(q.user());
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		String payType = q.p("order_payfortype");
		String status = q.p("order_status");
		String code = q.p("order_code").trim();
		boolean change = "change".equals(q.p("searchType"));
		if (change && blank(code)) {
			return Backend.fail("请输入兑换码");
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : newestFirst(Backend.where("order", "company_id", s(c, "id")))) {
			if (change) {
				if (!"2".equals(s(o, "order_payfortype")) || !code.equals(s(o, "order_code"))) {
					continue;
				}
			} else if ((!blank(payType) && !payType.equals(s(o, "order_payfortype")))
					|| !statusMatches(status, s(o, "order_status"))
					|| (!blank(code) && !s(o, "order_code").contains(code))) {
				continue;
			}
			JSONObject r = pick(o, "id order_code order_payfortype order_status order_createtime");
			r.put("daysofnopayfor", "0".equals(s(o, "order_status")) ? String.valueOf(daysSince(s(o, "order_createtime"))) : "0");
			out.add(r);
		}
		return Backend.ok("查询成功", Backend.page(out, q));
	}

	private static JSONObject companyOrderInfo(Backend.Req q) throws Exception {
		JSONObject o = Backend.find("order", "id", q.p("order_id"));
		if (o == null) {
			return Backend.fail("订单不存在");
		}
		return Backend.ok("查询成功", "1".equals(q.p("order_payfortype")) ? orderRow(o, true) : exchangeDetail(o));
	}

	private static JSONObject saveCoupon(Backend.Req q) throws Exception {
		JSONObject c = myCompany(q);
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		if (blank(q.p("coupon_title"))) {
			return Backend.fail("请填写优惠券名称");
		}
		if (num(q.p("coupon_money")) <= 0) {
			return Backend.fail("请填写优惠金额");
		}
		if (intv(q.p("coupon_amount")) <= 0) {
			return Backend.fail("请填写发放数量");
		}
		if (blank(q.p("coupon_starttime")) || blank(q.p("coupon_endtime"))) {
			return Backend.fail("请选择有效期");
		}
		JSONObject cp = new JSONObject();
		cp.put("company_id", s(c, "id"));
		cp.put("coupon_title", q.p("coupon_title"));
		cp.put("coupon_starttime", q.p("coupon_starttime"));
		cp.put("coupon_endtime", q.p("coupon_endtime"));
		cp.put("coupon_money", q.p("coupon_money"));
		cp.put("coupon_amount", String.valueOf(intv(q.p("coupon_amount"))));
		cp.put("coupon_stock", String.valueOf(intv(q.p("coupon_amount"))));
		cp.put("coupon_createtime", Backend.now());
		Backend.insert("coupon", "id", cp);
		return Backend.ok("优惠券发布成功", "");
	}

	private static JSONObject companyCoupons(Backend.Req q) throws Exception {
		JSONObject c = companyOf(q.user());
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject cp : newestFirst(Backend.where("coupon", "company_id", s(c, "id")))) {
			out.add(pick(cp, COUPON));
		}
		return Backend.ok("查询成功", Backend.page(out, q));
	}

	private static JSONObject saveAd(Backend.Req q) throws Exception {
		JSONObject c = myCompany(q);
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		if (blank(q.p("advert_title"))) {
			return Backend.fail("请填写广告名称");
		}
		String id = q.p("advert_id");
		if (!blank(id)) {
			JSONObject a = Backend.find("advert", "id", id);
			if (a == null || !s(c, "id").equals(s(a, "company_id"))) {
				return Backend.fail("广告不存在");
			}
			for (String f : new String[] {"advert_title", "advert_message", "advert_content", "advert_companyurl",
					"advert_picpath", "advert_phone", "advert_address"}) {
				if (q.params.containsKey(f)) {
					a.put(f, q.p(f));
				}
			}
			a.put("advert_status", "0");
			a.put("advert_returninfo", "");
			return Backend.ok("修改成功，等待审核", "");
		}
		if (blank(q.p("advert_picpath"))) {
			return Backend.fail("请上传广告图片");
		}
		JSONObject a = new JSONObject();
		a.put("company_id", s(c, "id"));
		for (String f : new String[] {"advert_picpath", "advert_title", "advert_message", "advert_content",
				"advert_companyurl", "advert_phone", "advert_address"}) {
			a.put(f, q.p(f));
		}
		a.put("advert_createtime", Backend.now());
		a.put("advert_returninfo", "");
		a.put("advert_status", "0");
		a.put("advert_look_yb", "5");
		a.put("advert_share_yb", "10");
		a.put("state", "1");
		Backend.insert("advert", "id", a);
		return Backend.ok("广告已提交，等待审核", "");
	}

	private static JSONObject adLink(Backend.Req q) throws Exception {
		JSONObject c = myCompany(q);
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		return Backend.ok("获取成功", pick(c, "company_cityaddress company_address company_phone"));
	}

	private static JSONObject adsByStatus(Backend.Req q) throws Exception {
		JSONObject c = companyOf(q.user());
		if (c == null) {
			return Backend.fail(q.user() == null ? NOT_LOGGED_IN : NOT_COMPANY);
		}
		String status = q.p("advert_status");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : newestFirst(Backend.where("advert", "company_id", s(c, "id")))) {
			if (blank(status) || status.equals(s(a, "advert_status"))) {
				out.add(pick(a, "id advert_title advert_createtime advert_message advert_content advert_companyurl"
						+ " advert_returninfo"));
			}
		}
		return Backend.ok("查询成功", Backend.page(out, q));
	}

	// ------------------------------------------------------------------ adverts, beans, coupons

	/** Approved adverts of approved companies in the city (any city when none is given). */
	private static List<JSONObject> liveAds(String city) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : rows("advert")) {
			JSONObject c = Backend.find("company", "id", s(a, "company_id"));
			if ("1".equals(s(a, "advert_status")) && approved(c) && (blank(city) || city.equals(s(c, "city_id")))) {
				out.add(a);
			}
		}
		return out;
	}

	/**
	 * The home page's banners: the city's live adverts as {id, src_url} (their first picture), the
	 * first three at the top of the page, the others in its middle.
	 */
	static JSONArray banners(String city, boolean top) throws Exception {
		List<JSONObject> ads = liveAds(city);
		int n = Math.min(3, ads.size());
		JSONArray out = new JSONArray();
		for (JSONObject a : top ? ads.subList(0, n) : ads.subList(n, ads.size())) {
			JSONObject b = new JSONObject();
			b.put("id", s(a, "id"));
			b.put("src_url", img(first(s(a, "advert_picpath"))));
			out.put(b);
		}
		return out;
	}

	private static JSONObject classify(Backend.Req q) throws Exception {
		String torn = q.p("torn");
		String typeId = q.p("typeid");
		JSONObject best = null;
		for (JSONObject a : liveAds(q.p("city_id"))) {
			if ("1".equals(torn)) {
				// recommended: the richest reward, the earliest on ties
				if (best == null || reward(a) > reward(best)) {
					best = a;
				}
			} else if ("2".equals(torn)) {
				// latest: the newest one
				if (best == null || s(a, "advert_createtime").compareTo(s(best, "advert_createtime")) >= 0) {
					best = a;
				}
			} else {
				JSONObject c = Backend.find("company", "id", s(a, "company_id"));
				if (typeId.equals(s(c, "company_category"))
						&& (best == null || s(a, "advert_createtime").compareTo(s(best, "advert_createtime")) >= 0)) {
					best = a;
				}
			}
		}
		JSONObject obj = new JSONObject();
		if (best == null) {
			obj.put("advertInfo", JSONObject.NULL);
			return Backend.ok("暂无广告", obj);
		}
		JSONObject info = new JSONObject();
		info.put("id", s(best, "id"));
		info.put("advert_picpath", img(first(s(best, "advert_picpath"))));
		obj.put("advertInfo", info);
		return Backend.ok("获取成功", obj);
	}

	private static double reward(JSONObject a) {
		return num(s(a, "advert_look_yb")) + num(s(a, "advert_share_yb"));
	}

	private static JSONObject adShow(Backend.Req q) throws Exception {
		JSONObject a = Backend.find("advert", "id", q.p("advert_id"));
		JSONObject c = a == null ? null : Backend.find("company", "id", s(a, "company_id"));
		if (a == null || !"1".equals(s(a, "advert_status")) || !approved(c)) {
			return Backend.fail("广告不存在或未通过审核");
		}
		JSONObject u = q.user();
		JSONObject info = pick(a, "id advert_picpath advert_title advert_message advert_content company_id");
		info.put("state", collectState(u, "3", s(a, "id")));
		info.put("company_logo", img(s(c, "company_logo")));
		info.put("company_name", s(c, "company_name"));
		info.put("company_phone", blank(s(a, "advert_phone")) ? s(c, "company_phone") : s(a, "advert_phone"));
		info.put("company_address", blank(s(a, "advert_address")) ? s(c, "company_address") : s(a, "advert_address"));
		String index = blank(s(a, "advert_companyurl")) ? s(c, "company_index") : s(a, "advert_companyurl");
		info.put("company_index", index);
		JSONObject yb = new JSONObject();
		yb.put("advert_share_yb", s(a, "advert_share_yb"));
		yb.put("advert_look_yb", s(a, "advert_look_yb"));
		JSONObject share = new JSONObject();
		share.put("sharelink", Backend.url("views/lookAdvert.jsp?advert_id=" + s(a, "id")));
		share.put("sharecontent", blank(s(a, "advert_message")) ? s(a, "advert_content") : s(a, "advert_message"));
		share.put("sharepic", img(first(s(a, "advert_picpath"))));
		share.put("sharetitle", s(a, "advert_title"));
		JSONObject obj = new JSONObject();
		obj.put("advertinfo", info);
		obj.put("coupons", companyCouponList(s(c, "id"), u));
		obj.put("changegoods", shelfGoods(s(c, "id"), "0"));
		obj.put("rmbgoods", shelfGoods(s(c, "id"), "1"));
		obj.put("ybnumbers", yb);
		obj.put("shareinfo", share);
		return Backend.ok("获取成功", obj);
	}

	private static JSONObject pickup(Backend.Req q) throws Exception {
		JSONObject c = Backend.find("company", "id", q.p("company_id"));
		if (!approved(c)) {
			return Backend.fail("该商家暂不能发放金豆");
		}
		double need = num(q.p("advert_look_yb")) + num(q.p("advert_share_yb"));
		if (num(s(c, "company_balance_yb")) < need) {
			return Backend.fail("该商家的金豆已发放完毕");
		}
		return Backend.ok("可以领取金豆", "");
	}

	private static JSONObject pickupAction(Backend.Req q, String type) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		JSONObject a = Backend.find("advert", "id", q.p("advert_id"));
		JSONObject c = a == null ? null : Backend.find("company", "id", s(a, "company_id"));
		if (a == null || !"1".equals(s(a, "advert_status")) || !approved(c)) {
			return Backend.fail("广告不存在或未通过审核");
		}
		for (JSONObject p : Backend.where("advert_pickup", "advert_id", s(a, "id"))) {
			if (s(u, "id").equals(s(p, "user_id")) && type.equals(s(p, "getmoney_type"))) {
				return Backend.fail("1".equals(type) ? "您已领取过该广告的金豆" : "您已领取过该广告的分享金豆");
			}
		}
		double beans = num(s(a, "1".equals(type) ? "advert_look_yb" : "advert_share_yb"));
		if (num(s(c, "company_balance_yb")) < beans) {
			return Backend.fail("该商家的金豆已发放完毕");
		}
		c.put("company_balance_yb", fmt(num(s(c, "company_balance_yb")) - beans));
		JSONObject p = new JSONObject();
		p.put("user_id", s(u, "id"));
		p.put("advert_id", s(a, "id"));
		p.put("getmoney_type", type);
		p.put("getmoney_time", Backend.now());
		Backend.insert("advert_pickup", "id", p);
		Backend.addRecord(u, type, s(a, "id"), beans, 0);
		return Backend.ok("恭喜您获得" + fmt(beans) + "金豆", "");
	}

	/** The user's claim state of a coupon: 已领取 / 已使用 / 已失效, else 未领取. */
	private static JSONObject couponRow(JSONObject cp, JSONObject u, String fields) throws JSONException {
		JSONObject o = pick(cp, fields);
		String state = "未领取";
		JSONObject uc = null;
		if (u != null) {
			for (JSONObject x : Backend.where("user_coupon", "coupon_id", s(cp, "id"))) {
				if (s(u, "id").equals(s(x, "user_id"))) {
					uc = x;
				}
			}
		}
		if (uc != null) {
			state = "已使用".equals(s(uc, "coupon_status")) ? "已使用" : expired(s(cp, "coupon_endtime")) ? "已失效" : "已领取";
		} else if (expired(s(cp, "coupon_endtime"))) {
			state = "已失效";
		}
		o.put("state", state);
		return o;
	}

	private static JSONObject couponSearch(Backend.Req q) throws Exception {
		String city = q.p("city_id");
		String companyId = q.p("company_id");
		String category = q.p("company_category");
		JSONObject u = q.user();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject cp : newestFirst(rows("coupon"))) {
			JSONObject c = Backend.find("company", "id", s(cp, "company_id"));
			if (!approved(c)) {
				continue;
			}
			if (!blank(companyId)) {
				if (!companyId.equals(s(c, "id"))) {
					continue;
				}
			} else if ((!blank(city) && !city.equals(s(c, "city_id")))
					|| (!blank(category) && !category.equals(s(c, "company_category")))) {
				continue;
			}
			out.add(couponRow(cp, u, "id coupon_title coupon_starttime coupon_endtime coupon_money"));
		}
		JSONObject obj = new JSONObject();
		obj.put("coupons", Backend.page(out, q));
		return Backend.ok("查询成功", obj);
	}

	private static JSONObject couponReceive(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		JSONObject cp = Backend.find("coupon", "id", q.p("coupon_id"));
		if (cp == null) {
			return Backend.fail("优惠券不存在");
		}
		for (JSONObject x : Backend.where("user_coupon", "coupon_id", s(cp, "id"))) {
			if (s(u, "id").equals(s(x, "user_id"))) {
				return Backend.fail("您已领取过该优惠券");
			}
		}
		if (expired(s(cp, "coupon_endtime"))) {
			return Backend.fail("优惠券已失效");
		}
		int stock = intv(s(cp, "coupon_stock"));
		if (stock <= 0) {
			return Backend.fail("优惠券已领完");
		}
		cp.put("coupon_stock", String.valueOf(stock - 1));
		JSONObject uc = new JSONObject();
		uc.put("user_id", s(u, "id"));
		uc.put("coupon_id", s(cp, "id"));
		uc.put("company_id", s(cp, "company_id"));
		uc.put("coupon_title", s(cp, "coupon_title"));
		uc.put("coupon_money", s(cp, "coupon_money"));
		uc.put("coupon_starttime", s(cp, "coupon_starttime"));
		uc.put("coupon_endtime", s(cp, "coupon_endtime"));
		uc.put("coupon_status", "未使用");
		uc.put("create_time", Backend.now());
		Backend.insert("user_coupon", "id", uc);
		return Backend.ok("领取成功", "");
	}

	private static JSONObject userCoupons(Backend.Req q) throws Exception {
		JSONObject u = q.user();
		if (u == null) {
			return Backend.fail(NOT_LOGGED_IN);
		}
		JSONArray arr = new JSONArray();
		for (JSONObject uc : newestFirst(Backend.where("user_coupon", "user_id", s(u, "id")))) {
			JSONObject o = pick(uc, "id coupon_status coupon_title coupon_starttime coupon_endtime coupon_money");
			if ("未使用".equals(s(uc, "coupon_status")) && expired(s(uc, "coupon_endtime"))) {
				o.put("coupon_status", "已过期");
			}
			arr.put(o);
		}
		return Backend.ok("查询成功", arr);
	}

	// ------------------------------------------------------------------ helpers

	static String s(JSONObject o, String k) {
		if (o == null) {
			return "";
		}
		Object v = o.opt(k);
		return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
	}

	static boolean blank(String v) {
		return v == null || v.trim().isEmpty() || "null".equals(v.trim());
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static int intv(String v) {
		return (int) num(v);
	}

	/** A plain number: "12", "12.5", never "12.0". */
	static String fmt(double d) {
		BigDecimal b = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return b.signum() == 0 ? "0" : b.toPlainString();
	}

	static String first(String csv) {
		if (blank(csv)) {
			return "";
		}
		return csv.split(",")[0].trim();
	}

	/** Stored pictures are paths of served files; answers carry absolute URLs. */
	static String img(String v) {
		if (blank(v)) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (String part : v.split(",")) {
			String p = part.trim();
			if (p.isEmpty()) {
				continue;
			}
			if (b.length() > 0) {
				b.append(',');
			}
			b.append(p.startsWith("http://") || p.startsWith("https://") ? p : Backend.url(p));
		}
		return b.toString();
	}

	/** A new object with each named field of the row ("" when absent), pictures made absolute. */
	static JSONObject pick(JSONObject src, String fields) throws JSONException {
		JSONObject o = new JSONObject();
		for (String f : fields.split(" ")) {
			String v = s(src, f);
			o.put(f, IMAGES.contains(f) ? img(v) : v);
		}
		return o;
	}

	static List<JSONObject> rows(String table) {
		return Backend.rows(table);
	}

	static void remove(String table, JSONObject row) {
		Backend.remove(table, row);
	}

	/** Whether the day of a date text (any y-m-d form, e.g. 2016-05-01 or 2016年5月1日) is past. */
	static boolean expired(String end) {
		int day = dayOf(end);
		return day > 0 && day < dayOf(Backend.now());
	}

	private static int dayOf(String text) {
		if (text == null) {
			return 0;
		}
		Matcher m = Pattern.compile("\\d+").matcher(text);
		int[] n = new int[3];
		int i = 0;
		while (i < 3 && m.find()) {
			n[i++] = Integer.parseInt(m.group().length() > 6 ? m.group().substring(0, 6) : m.group());
		}
		if (i < 3 || n[0] < 1000) {
			return 0;
		}
		return n[0] * 10000 + n[1] * 100 + n[2];
	}

	private static long daysSince(String time) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
			return Math.max(0, (System.currentTimeMillis() - d.getTime()) / 86400000L);
		} catch (Exception e) {
			return 0;
		}
	}
}
