/*
 * Converts server JSON responses into nested HashMap and ArrayList structures. Each public static
 * method reads the payload under the key "object" and copies a fixed set of keys through
 * Tools.findValue into a fresh HashMap. JSON arrays become lists of such maps, kept in array
 * order. The methods share no state, so they can be called in any order. A missing or wrongly
 * typed nested object or array makes the org.json getters throw JSONException, so the caller gets
 * no partial result; the exceptions are PARSEWATCHADS, which returns an empty map when there is no
 * advert, and PARSEDUIHUANTWO, which returns null for a JSON null payload. Several output keys
 * differ from the JSON keys they come from, so readers of a result must use the output names.
 */
package com.calvenia.app.service;

import com.calvenia.app.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//解析JSON
public class ParseJSONData {

	//首页数据解析
	public static Map<String, Object> PARSEINDEXDATA(JSONObject jsonObj) throws JSONException{
		// The result keys are newnums, ads, mAds, goods, sales and coupons. Each list key is put
		// even when its source array is empty, so a caller gets an empty list rather than a
		// missing key.
		Map<String, Object> map = new HashMap<String, Object>();
		// getJSONObject throws JSONException when "object" is absent or is not a JSON object; the
		// exception leaves the method, so no half-built map is returned.
		JSONObject obj = jsonObj.getJSONObject("object");
		// newnums is stored exactly as Tools.findValue returns it; no conversion happens here.
		map.put("newnums", Tools.findValue(obj, "newnums"));
		//轮播广告
		JSONArray ads = obj.getJSONArray("headerAdverts");
		// The "headerAdverts" array ends up under the key "ads". getJSONArray throws if that key
		// is absent, so this section is never skipped silently.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// When the array is empty the loop is skipped and "ads" maps to an empty list. Two adverts
		// in the response give a two-element list in the same order.
		if (ads != null && ads.length() > 0) {
			for (int i = 0; i < ads.length(); i++) {
				Map<String, Object> mMap = new HashMap<String, Object>();
				// getJSONObject(i) throws JSONException if an element is not an object, which
				// aborts the whole parse rather than skipping that element.
				JSONObject mObj = ads.getJSONObject(i);
				// Each advert keeps only id and src_url; any other fields in the element are
				// dropped.
				mMap.put("id", Tools.findValue(mObj, "id"));
				mMap.put("src_url", Tools.findValue(mObj, "src_url"));
				list.add(mMap);
			}
		}
		// The list is stored after the loop, so it always holds every element that was parsed.
		map.put("ads", list);
		//中部广告
		JSONArray mAds = obj.getJSONArray("middleAdverts");
		// Middle adverts come from "middleAdverts" and are stored under "mAds", with the same
		// two-key entry shape as the header adverts.
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		if (mAds != null && mAds.length() > 0) {
			for (int i = 0; i < mAds.length(); i++) {
				Map<String, Object> mMap = new HashMap<String, Object>();
				JSONObject mObj = mAds.getJSONObject(i);
				mMap.put("id", Tools.findValue(mObj, "id"));
				mMap.put("src_url", Tools.findValue(mObj, "src_url"));
				mList.add(mMap);
			}
		}
		map.put("mAds", mList);
		//推荐商品
		JSONArray goods = obj.getJSONArray("goods");
		// Recommended goods keep id, small picture, name and change_price_yb; goods_price_rmb is
		// not copied for this view.
		List<Map<String, Object>> gList = new ArrayList<Map<String, Object>>();
		if (goods != null && goods.length() > 0) {
			for (int i = 0; i < goods.length(); i++) {
				Map<String, Object> mMap = new HashMap<String, Object>();
				JSONObject mObj = goods.getJSONObject(i);
				mMap.put("id", Tools.findValue(mObj, "id"));
				mMap.put("goods_picsmall", Tools.findValue(mObj, "goods_picsmall"));
				mMap.put("goods_name", Tools.findValue(mObj, "goods_name"));
				mMap.put("change_price_yb", Tools.findValue(mObj, "change_price_yb"));
				gList.add(mMap);
			}
		}
		// An empty "goods" array still yields the "goods" key with an empty list.
		map.put("goods", gList);
		//推荐商家
		JSONArray sales = obj.getJSONArray("companys");
		// Entries read from the "companys" array are published under the key "sales", so callers
		// must look up "sales", not the JSON name.
		List<Map<String, Object>> sList = new ArrayList<Map<String, Object>>();
		if (sales != null && sales.length() > 0) {
			for (int i = 0; i < sales.length(); i++) {
				Map<String, Object> mMap = new HashMap<String, Object>();
				JSONObject mObj = sales.getJSONObject(i);
				mMap.put("id", Tools.findValue(mObj, "id"));
				mMap.put("company_logo", Tools.findValue(mObj, "company_logo"));
				mMap.put("company_name", Tools.findValue(mObj, "company_name"));
				sList.add(mMap);
			}
		}
		map.put("sales", sList);
		//优惠券
		JSONArray coupons = obj.getJSONArray("coupons");
		// Coupons keep seven fields, including company_id and state. The start and end times are
		// stored as Tools.findValue returns them, without being parsed as dates.
		List<Map<String, Object>> cList = new ArrayList<Map<String, Object>>();
		if (coupons != null && coupons.length() > 0) {
			for (int i = 0; i < coupons.length(); i++) {
				Map<String, Object> mMap = new HashMap<String, Object>();
				JSONObject mObj = coupons.getJSONObject(i);
				mMap.put("id", Tools.findValue(mObj, "id"));
				mMap.put("coupon_title", Tools.findValue(mObj, "coupon_title"));
				mMap.put("coupon_starttime", Tools.findValue(mObj, "coupon_starttime"));
				mMap.put("coupon_endtime", Tools.findValue(mObj, "coupon_endtime"));
				mMap.put("company_id", Tools.findValue(mObj, "company_id"));
				mMap.put("coupon_money", Tools.findValue(mObj, "coupon_money"));
				mMap.put("state", Tools.findValue(mObj, "state"));
				cList.add(mMap);
			}
		}
		map.put("coupons", cList);
		// The map is built fresh on each call and nothing else keeps a reference to it.
		return map;
	}
	
	//商品详情解析
	public static Map<String, Object> PARSEGOODSDETAIL(JSONObject jsonObj) throws JSONException {
		// The result holds a "goods" map and an "address" list. The JSON array is named
		// "addresses" but is stored under the singular key.
		Map<String, Object> map = new HashMap<String, Object>();
		// Both "object" and its nested "goodsInfo" must be JSON objects; otherwise getJSONObject
		// throws and the whole detail parse fails.
		JSONObject obj = jsonObj.getJSONObject("object");
		//商品信息
		Map<String, Object> goodsInfoMap = new HashMap<String, Object>();
		JSONObject goodsInfo = obj.getJSONObject("goodsInfo");
		// Every goodsInfo field is stored under its JSON name. This includes goods_mailmoney,
		// which the list parser PARSEGOODSLIST does not copy.
		goodsInfoMap.put("id", Tools.findValue(goodsInfo, "id"));
		goodsInfoMap.put("company_id", Tools.findValue(goodsInfo, "company_id"));
		goodsInfoMap.put("goods_category", Tools.findValue(goodsInfo, "goods_category"));
		goodsInfoMap.put("goods_type", Tools.findValue(goodsInfo, "goods_type"));
		goodsInfoMap.put("goods_name", Tools.findValue(goodsInfo, "goods_name"));
		goodsInfoMap.put("goods_picsmall", Tools.findValue(goodsInfo, "goods_picsmall"));
		goodsInfoMap.put("goods_picsrc", Tools.findValue(goodsInfo, "goods_picsrc"));
		goodsInfoMap.put("goods_price_rmb", Tools.findValue(goodsInfo, "goods_price_rmb"));
		goodsInfoMap.put("change_price_rmb", Tools.findValue(goodsInfo, "change_price_rmb"));
		goodsInfoMap.put("change_price_yb", Tools.findValue(goodsInfo, "change_price_yb"));
		goodsInfoMap.put("goods_remark", Tools.findValue(goodsInfo, "goods_remark"));
		goodsInfoMap.put("goods_createtime", Tools.findValue(goodsInfo, "goods_createtime"));
		goodsInfoMap.put("goods_uptime", Tools.findValue(goodsInfo, "goods_uptime"));
		goodsInfoMap.put("goods_downtime", Tools.findValue(goodsInfo, "goods_downtime"));
		goodsInfoMap.put("goods_stock", Tools.findValue(goodsInfo, "goods_stock"));
		goodsInfoMap.put("change_book", Tools.findValue(goodsInfo, "change_book"));
		goodsInfoMap.put("change_amount", Tools.findValue(goodsInfo, "change_amount"));
		goodsInfoMap.put("change_sellamount", Tools.findValue(goodsInfo, "change_sellamount"));
		goodsInfoMap.put("change_useramount", Tools.findValue(goodsInfo, "change_useramount"));
		goodsInfoMap.put("change_address", Tools.findValue(goodsInfo, "change_address"));
		goodsInfoMap.put("goods_refund", Tools.findValue(goodsInfo, "goods_refund"));
		goodsInfoMap.put("goods_refunddays", Tools.findValue(goodsInfo, "goods_refunddays"));
		goodsInfoMap.put("goods_status", Tools.findValue(goodsInfo, "goods_status"));
		goodsInfoMap.put("goods_returninfo", Tools.findValue(goodsInfo, "goods_returninfo"));
		goodsInfoMap.put("goods_mail", Tools.findValue(goodsInfo, "goods_mail"));
		goodsInfoMap.put("goods_mailmoney", Tools.findValue(goodsInfo, "goods_mailmoney"));
		goodsInfoMap.put("goods_online", Tools.findValue(goodsInfo, "goods_online"));
		goodsInfoMap.put("goods_coupon", Tools.findValue(goodsInfo, "goods_coupon"));
		// isCollect is stored as Tools.findValue returns it; whatever values the server uses are
		// passed through unchanged.
		goodsInfoMap.put("isCollect", Tools.findValue(goodsInfo, "isCollect"));
		goodsInfoMap.put("state", Tools.findValue(goodsInfo, "state"));
		goodsInfoMap.put("company_name", Tools.findValue(goodsInfo, "company_name"));
		goodsInfoMap.put("company_logo", Tools.findValue(goodsInfo, "company_logo"));
		map.put("goods", goodsInfoMap);
		//地址信息
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The address array is read after goodsInfo has been copied, but an exception here still
		// discards that work, because the method never returns the map.
		JSONArray arr = obj.getJSONArray("addresses");
		// An empty addresses array leaves "address" as an empty list, not null.
		if (arr != null && arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject addressObj = arr.getJSONObject(i);
				Map<String, Object> addressMap = new HashMap<String, Object>();
				// Each address entry keeps six fields. Unlike the address entries in
				// PARESEORDERDETAIL, it carries no state.
				addressMap.put("id", Tools.findValue(addressObj, "id"));
				addressMap.put("company_id", Tools.findValue(addressObj, "company_id"));
				addressMap.put("change_address", Tools.findValue(addressObj, "change_address"));
				addressMap.put("change_phone", Tools.findValue(addressObj, "change_phone"));
				addressMap.put("change_time", Tools.findValue(addressObj, "change_time"));
				addressMap.put("user_id", Tools.findValue(addressObj, "user_id"));
				list.add(addressMap);
			}
		}
		// The list is stored under "address", the same key PARESEORDERDETAIL uses, so both results
		// can be read with one key name.
		map.put("address", list);
		return map;
	}
	
	//投资项目详情
	public static Map<String, Object> PARSEIVESTINFODETAIL(JSONObject jsonObj) throws JSONException {
		// Two nested objects, "business" and "companyInfo", are both required; either one missing
		// makes getJSONObject throw JSONException.
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject obj = jsonObj.getJSONObject("object");
		//项目信息
		Map<String, Object> business = new HashMap<String, Object>();
		JSONObject businessObj = obj.getJSONObject("business");
		// Every key is stored under the same name it has in the JSON, so readers must use the
		// server's spelling exactly.
		business.put("id", Tools.findValue(businessObj, "id"));
		business.put("city_id", Tools.findValue(businessObj, "city_id"));
		business.put("user_id", Tools.findValue(businessObj, "user_id"));
		business.put("company_id", Tools.findValue(businessObj, "company_id"));
		business.put("business_title", Tools.findValue(businessObj, "business_title"));
		business.put("business_investment", Tools.findValue(businessObj, "business_investment"));
		business.put("business_phone", Tools.findValue(businessObj, "business_phone"));
		business.put("business_conteng", Tools.findValue(businessObj, "business_conteng"));
		business.put("business_titlesub", Tools.findValue(businessObj, "business_titlesub"));
		business.put("business_picurl", Tools.findValue(businessObj, "business_picurl"));
		business.put("business_createtime", Tools.findValue(businessObj, "business_createtime"));
		business.put("business_updatetime", Tools.findValue(businessObj, "business_updatetime"));
		// seq is stored as a plain field; the method applies no ordering based on it.
		business.put("seq", Tools.findValue(businessObj, "seq"));
		business.put("state", Tools.findValue(businessObj, "state"));
		business.put("company_name", Tools.findValue(businessObj, "company_name"));
		business.put("company_logo", Tools.findValue(businessObj, "company_logo"));
		business.put("company_cityaddress", Tools.findValue(businessObj, "company_cityaddress"));
		business.put("category_name", Tools.findValue(businessObj, "category_name"));
		business.put("company_address", Tools.findValue(businessObj, "company_address"));
		business.put("company_index", Tools.findValue(businessObj, "company_index"));
		// The business map is stored before companyInfo is read, but it is lost if that read
		// throws.
		map.put("business", business);
		//公司信息
		Map<String, Object> companyInfo = new HashMap<String, Object>();
		JSONObject companyInfoObj = obj.getJSONObject("companyInfo");
		// This companyInfo map is the widest company copy in this class: it adds the bank,
		// balance, withdrawal and status fields that the other company subsets leave out.
		companyInfo.put("id", Tools.findValue(companyInfoObj, "id"));
		companyInfo.put("user_id", Tools.findValue(companyInfoObj, "user_id"));
		companyInfo.put("city_id", Tools.findValue(companyInfoObj, "city_id"));
		companyInfo.put("company_category", Tools.findValue(companyInfoObj, "company_category"));
		companyInfo.put("company_logo", Tools.findValue(companyInfoObj, "company_logo"));
		companyInfo.put("company_name", Tools.findValue(companyInfoObj, "company_name"));
		companyInfo.put("company_bankname", Tools.findValue(companyInfoObj, "company_bankname"));
		companyInfo.put("company_bankaccount", Tools.findValue(companyInfoObj, "company_bankaccount"));
		companyInfo.put("company_address", Tools.findValue(companyInfoObj, "company_address"));
		companyInfo.put("company_phone", Tools.findValue(companyInfoObj, "company_phone"));
		companyInfo.put("company_info", Tools.findValue(companyInfoObj, "company_info"));
		companyInfo.put("company_photo", Tools.findValue(companyInfoObj, "company_photo"));
		companyInfo.put("company_property", Tools.findValue(companyInfoObj, "company_property"));
		companyInfo.put("company_special", Tools.findValue(companyInfoObj, "company_special"));
		companyInfo.put("company_index", Tools.findValue(companyInfoObj, "company_index"));
		companyInfo.put("company_validation", Tools.findValue(companyInfoObj, "company_validation"));
		companyInfo.put("company_returninfo", Tools.findValue(companyInfoObj, "company_returninfo"));
		companyInfo.put("company_balance_rmb", Tools.findValue(companyInfoObj, "company_balance_rmb"));
		companyInfo.put("company_balance_yb", Tools.findValue(companyInfoObj, "company_balance_yb"));
		companyInfo.put("company_withdraw_q", Tools.findValue(companyInfoObj, "company_withdraw_q"));
		companyInfo.put("company_withdraw_a", Tools.findValue(companyInfoObj, "company_withdraw_a"));
		companyInfo.put("company_regtime", Tools.findValue(companyInfoObj, "company_regtime"));
		companyInfo.put("company_successtime", Tools.findValue(companyInfoObj, "company_successtime"));
		companyInfo.put("company_ybstatus", Tools.findValue(companyInfoObj, "company_ybstatus"));
		companyInfo.put("company_status", Tools.findValue(companyInfoObj, "company_status"));
		companyInfo.put("state", Tools.findValue(companyInfoObj, "state"));
		companyInfo.put("category_name", Tools.findValue(companyInfoObj, "category_name"));
		// The result holds exactly two keys, business and companyInfo, both single maps.
		map.put("companyInfo", companyInfo);
		return map;
	}	
	
	//商家详情
	public static Map<String, Object> PARSESALESDETAIL(JSONObject jsonObj) throws Exception{
		// The result keys are companyInfo, couponsList, changegList and rmbList. The list keys
		// differ from the JSON array names coupons, changegoods and rmbgoods.
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject obj = jsonObj.getJSONObject("object");
		//商家信息
		Map<String, Object> companyMap = new HashMap<String, Object>();
		// This companyInfo is a reduced copy of ten fields. It includes company_cityaddress, which
		// PARSEIVESTINFODETAIL puts on its business map rather than on its companyInfo.
		JSONObject companyObj = obj.getJSONObject("companyInfo");
		companyMap.put("id", Tools.findValue(companyObj, "id"));
		companyMap.put("company_logo", Tools.findValue(companyObj, "company_logo"));
		companyMap.put("company_name", Tools.findValue(companyObj, "company_name"));
		companyMap.put("company_address", Tools.findValue(companyObj, "company_address"));
		companyMap.put("company_cityaddress", Tools.findValue(companyObj, "company_cityaddress"));
		companyMap.put("company_phone", Tools.findValue(companyObj, "company_phone"));
		companyMap.put("company_info", Tools.findValue(companyObj, "company_info"));
		companyMap.put("company_photo", Tools.findValue(companyObj, "company_photo"));
		companyMap.put("company_validation", Tools.findValue(companyObj, "company_validation"));
		companyMap.put("state", Tools.findValue(companyObj, "state"));
		map.put("companyInfo", companyMap);
		//优惠券
		List<Map<String, Object>> couponsList = new ArrayList<Map<String, Object>>();
		// An empty coupons array leaves couponsList as an empty list; a missing one throws.
		JSONArray couponsJSONArray = obj.getJSONArray("coupons");
		if (couponsJSONArray != null && couponsJSONArray.length() > 0) {
			for (int i = 0; i < couponsJSONArray.length(); i++) {
				JSONObject couponsJSONObject = couponsJSONArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				// Coupon entries have the same seven keys as the coupons built in PARSEINDEXDATA
				// and PARSEADSDETAIL.
				tempMap.put("id", Tools.findValue(couponsJSONObject, "id"));
				tempMap.put("coupon_title", Tools.findValue(couponsJSONObject, "coupon_title"));
				tempMap.put("coupon_starttime", Tools.findValue(couponsJSONObject, "coupon_starttime"));
				tempMap.put("coupon_endtime", Tools.findValue(couponsJSONObject, "coupon_endtime"));
				tempMap.put("coupon_money", Tools.findValue(couponsJSONObject, "coupon_money"));
				tempMap.put("company_id", Tools.findValue(couponsJSONObject, "company_id"));
				tempMap.put("state", Tools.findValue(couponsJSONObject, "state"));
				couponsList.add(tempMap);
			}
		}
		map.put("couponsList", couponsList);
		//兑换商品
		List<Map<String, Object>> changegList = new ArrayList<Map<String, Object>>();
		// "changegoods" and "rmbgoods" are read with the same five keys, so both lists have
		// identical entry shapes and differ only by their source array.
		JSONArray changegJSONArray = obj.getJSONArray("changegoods");
		if (changegJSONArray != null && changegJSONArray.length() > 0) {
			for (int i = 0; i < changegJSONArray.length(); i++) {
				JSONObject changegJSONObject = changegJSONArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("id", Tools.findValue(changegJSONObject, "id"));
				tempMap.put("goods_name", Tools.findValue(changegJSONObject, "goods_name"));
				tempMap.put("goods_picsmall", Tools.findValue(changegJSONObject, "goods_picsmall"));
				tempMap.put("goods_price_rmb", Tools.findValue(changegJSONObject, "goods_price_rmb"));
				tempMap.put("change_price_yb", Tools.findValue(changegJSONObject, "change_price_yb"));
				changegList.add(tempMap);
			}
		}
		map.put("changegList", changegList);
		//人民币商品
		List<Map<String, Object>> rmbList = new ArrayList<Map<String, Object>>();
		// The rmb goods list is filled the same way as changegList, one map per element in array
		// order.
		JSONArray rmbJSONArray = obj.getJSONArray("rmbgoods");
		if (rmbJSONArray != null && rmbJSONArray.length() > 0) {
			for (int i = 0; i < rmbJSONArray.length(); i++) {
				JSONObject rmbJSONObject = rmbJSONArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("id", Tools.findValue(rmbJSONObject, "id"));
				tempMap.put("goods_name", Tools.findValue(rmbJSONObject, "goods_name"));
				tempMap.put("goods_picsmall", Tools.findValue(rmbJSONObject, "goods_picsmall"));
				tempMap.put("goods_price_rmb", Tools.findValue(rmbJSONObject, "goods_price_rmb"));
				tempMap.put("change_price_yb", Tools.findValue(rmbJSONObject, "change_price_yb"));
				rmbList.add(tempMap);
			}
		}
		map.put("rmbList", rmbList);
		// All four keys are always present when the method returns normally.
		return map;
	}
	
	//商品筛选条件
	public static Map<String, Object> PARSEGOODSRECOMMEND(JSONObject jsonObj) throws Exception{
		// Three lists are built: featureds, categories and priceranges.
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject obj = jsonObj.getJSONObject("object");
		// One local variable is reused for all three lists. Each section assigns a new ArrayList
		// before filling it, so the three stored lists are distinct objects.
		List<Map<String, Object>> resultList;
		//推荐项
		resultList = new ArrayList<Map<String, Object>>();
		// A missing "featureds" array throws before anything is stored for the other two sections.
		JSONArray featuredsJSONArray = obj.getJSONArray("featureds");
		if (featuredsJSONArray != null && featuredsJSONArray.length() > 0) {
			for (int i = 0; i < featuredsJSONArray.length(); i++) {
				JSONObject resultJSONObject = featuredsJSONArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				// Featured entries carry goods_id separately from their own id, along with
				// show_picture, type, seq, state and create_time.
				tempMap.put("id", Tools.findValue(resultJSONObject, "id"));
				tempMap.put("city_id", Tools.findValue(resultJSONObject, "city_id"));
				tempMap.put("goods_id", Tools.findValue(resultJSONObject, "goods_id"));
				tempMap.put("show_picture", Tools.findValue(resultJSONObject, "show_picture"));
				tempMap.put("type", Tools.findValue(resultJSONObject, "type"));
				tempMap.put("seq", Tools.findValue(resultJSONObject, "seq"));
				tempMap.put("state", Tools.findValue(resultJSONObject, "state"));
				tempMap.put("create_time", Tools.findValue(resultJSONObject, "create_time"));
				resultList.add(tempMap);
			}
		}
		// put stores the current list reference, so later reassigning resultList does not change
		// what "featureds" holds.
		map.put("featureds", resultList);
		//分类
		resultList = new ArrayList<Map<String, Object>>();
		JSONArray categoriesJSONArray = obj.getJSONArray("categories");
		if (categoriesJSONArray != null && categoriesJSONArray.length() > 0) {
			for (int i = 0; i < categoriesJSONArray.length(); i++) {
				JSONObject resultJSONObject = categoriesJSONArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("id", Tools.findValue(resultJSONObject, "id"));
				// category_name is renamed to "name", so category entries and price range entries
				// share a "name" key.
				tempMap.put("name", Tools.findValue(resultJSONObject, "category_name"));
				// order is stored as a field only; the list keeps the array's order and is not
				// sorted by it.
				tempMap.put("order", Tools.findValue(resultJSONObject, "order"));
				tempMap.put("state", Tools.findValue(resultJSONObject, "state"));
				resultList.add(tempMap);
			}
		}
		map.put("categories", resultList);
		//价格区间
		resultList = new ArrayList<Map<String, Object>>();
		JSONArray pricerangesJSONArray = obj.getJSONArray("priceranges");
		if (pricerangesJSONArray != null && pricerangesJSONArray.length() > 0) {
			for (int i = 0; i < pricerangesJSONArray.length(); i++) {
				JSONObject resultJSONObject = pricerangesJSONArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("id", Tools.findValue(resultJSONObject, "id"));
				tempMap.put("range_code", Tools.findValue(resultJSONObject, "range_code"));
				// range_name is likewise renamed to "name", while range_code keeps its own name.
				tempMap.put("name", Tools.findValue(resultJSONObject, "range_name"));
				tempMap.put("type", Tools.findValue(resultJSONObject, "type"));
				tempMap.put("seq", Tools.findValue(resultJSONObject, "seq"));
				tempMap.put("state", Tools.findValue(resultJSONObject, "state"));
				tempMap.put("create_time", Tools.findValue(resultJSONObject, "create_time"));
				resultList.add(tempMap);
			}
		}
		// As with the other sections, an empty "priceranges" array gives an empty list under this
		// key.
		map.put("priceranges", resultList);
		return map;
	}
	
	//商品列表
	public static List<Map<String, Object>> PARSEGOODSLIST(JSONObject jsonObj) throws JSONException {
		// Here "object" is itself the array, unlike the detail parsers where it is an object;
		// getJSONArray throws if the server sends an object or null instead.
		JSONArray arr = jsonObj.getJSONArray("object");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// An empty array yields an empty list, never null, so the return value is always a list
		// when no exception occurs.
		if(arr != null && arr.length() > 0){
			for (int i = 0; i < arr.length(); i++) {
				JSONObject goodsInfo = arr.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// Each entry copies the same keys as the goodsInfo map in PARSEGOODSDETAIL except
				// goods_mailmoney, which list entries do not carry.
				map.put("id", Tools.findValue(goodsInfo, "id"));
				map.put("company_id", Tools.findValue(goodsInfo, "company_id"));
				map.put("goods_category", Tools.findValue(goodsInfo, "goods_category"));
				map.put("goods_type", Tools.findValue(goodsInfo, "goods_type"));
				map.put("goods_name", Tools.findValue(goodsInfo, "goods_name"));
				map.put("goods_picsmall", Tools.findValue(goodsInfo, "goods_picsmall"));
				map.put("goods_picsrc", Tools.findValue(goodsInfo, "goods_picsrc"));
				map.put("goods_price_rmb", Tools.findValue(goodsInfo, "goods_price_rmb"));
				map.put("change_price_rmb", Tools.findValue(goodsInfo, "change_price_rmb"));
				map.put("change_price_yb", Tools.findValue(goodsInfo, "change_price_yb"));
				map.put("goods_remark", Tools.findValue(goodsInfo, "goods_remark"));
				map.put("goods_createtime", Tools.findValue(goodsInfo, "goods_createtime"));
				map.put("goods_uptime", Tools.findValue(goodsInfo, "goods_uptime"));
				map.put("goods_downtime", Tools.findValue(goodsInfo, "goods_downtime"));
				map.put("goods_stock", Tools.findValue(goodsInfo, "goods_stock"));
				map.put("change_book", Tools.findValue(goodsInfo, "change_book"));
				map.put("change_amount", Tools.findValue(goodsInfo, "change_amount"));
				map.put("change_sellamount", Tools.findValue(goodsInfo, "change_sellamount"));
				map.put("change_useramount", Tools.findValue(goodsInfo, "change_useramount"));
				map.put("change_address", Tools.findValue(goodsInfo, "change_address"));
				map.put("goods_refund", Tools.findValue(goodsInfo, "goods_refund"));
				map.put("goods_refunddays", Tools.findValue(goodsInfo, "goods_refunddays"));
				map.put("goods_status", Tools.findValue(goodsInfo, "goods_status"));
				map.put("goods_returninfo", Tools.findValue(goodsInfo, "goods_returninfo"));
				map.put("goods_mail", Tools.findValue(goodsInfo, "goods_mail"));
				map.put("goods_online", Tools.findValue(goodsInfo, "goods_online"));
				map.put("goods_coupon", Tools.findValue(goodsInfo, "goods_coupon"));
				map.put("isCollect", Tools.findValue(goodsInfo, "isCollect"));
				map.put("state", Tools.findValue(goodsInfo, "state"));
				map.put("company_name", Tools.findValue(goodsInfo, "company_name"));
				map.put("company_logo", Tools.findValue(goodsInfo, "company_logo"));
				// Entries are appended in array order, so index i of the result matches element i
				// of the response.
				list.add(map);
			}
		}
		return list;
	}
	
	//优惠券列表
	public static List<Map<String, Object>> PARSEYOUHUILIST(JSONObject jsonObj) throws JSONException {
		// The getters are chained: both "object" and its "coupons" array must exist, or
		// JSONException is thrown before any list is made.
		JSONArray couponsJSONArray = jsonObj.getJSONObject("object").getJSONArray("coupons");
		List<Map<String, Object>> couponsList = new ArrayList<Map<String, Object>>();
		if (couponsJSONArray != null && couponsJSONArray.length() > 0) {
			for (int i = 0; i < couponsJSONArray.length(); i++) {
				Map<String, Object> tempMap = new HashMap<String, Object>();
				JSONObject couponsJSONObject = couponsJSONArray.getJSONObject(i);
				// These coupon entries have six keys; company_id is not copied, unlike the coupons
				// in PARSEINDEXDATA and PARSESALESDETAIL.
				tempMap.put("id", Tools.findValue(couponsJSONObject, "id"));
				tempMap.put("coupon_title", Tools.findValue(couponsJSONObject, "coupon_title"));
				tempMap.put("coupon_starttime", Tools.findValue(couponsJSONObject, "coupon_starttime"));
				tempMap.put("coupon_endtime", Tools.findValue(couponsJSONObject, "coupon_endtime"));
				tempMap.put("coupon_money", Tools.findValue(couponsJSONObject, "coupon_money"));
				tempMap.put("state", Tools.findValue(couponsJSONObject, "state"));
				couponsList.add(tempMap);
			}
		}
		return couponsList;
	}
	
	//查看广告，无广告时返回空Map
	public static Map<String, Object> PARSEWATCHADS(JSONObject jsonObj) throws JSONException {
		// The method returns an empty map when there is no advert, so callers test for the "ad"
		// key rather than for null.
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject obj = jsonObj.getJSONObject("object");
		// opt returns null for an absent key and JSONObject.NULL for a JSON null, whose
		// String.valueOf is "null", so both cases skip the advert. For example,
		// {"object":{"advertInfo":null}} yields an empty map. A string value of "null" is also
		// treated as absent.
		if (obj.opt("advertInfo") != null && !"null".equals(String.valueOf(obj.opt("advertInfo")))) {
			Map<String, Object> adMap = new HashMap<String, Object>();
			// getJSONObject still throws if advertInfo is present but holds some other non-object
			// value, such as a number.
			JSONObject advertInfo = obj.getJSONObject("advertInfo");
			// Only id and advert_picpath are kept here; PARSEADSDETAIL reads more advert fields
			// from a key spelled advertinfo.
			adMap.put("id", Tools.findValue(advertInfo, "id"));
			adMap.put("advert_picpath", Tools.findValue(advertInfo, "advert_picpath"));
			map.put("ad", adMap);
		}
		return map;
	}	
	
	//广告详情页数据解析
	public static Map<String, Object> PARSEADSDETAIL(JSONObject jsonObj) throws JSONException{
		// The result has ads, couponsList, changegList, rmbList, yb and share. The last two are
		// single maps, not lists.
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject obj = jsonObj.getJSONObject("object");
		//广告信息
		Map<String, Object> adsInfo = new HashMap<String, Object>();
		// The key here is lowercase "advertinfo", while PARSEWATCHADS reads "advertInfo". JSON
		// lookups are case-sensitive, so each name must match its response.
		JSONObject advertInfo = obj.getJSONObject("advertinfo");
		// Besides the advert's own fields, the map carries the company's logo, name, phone,
		// address and index copied from the same object.
		adsInfo.put("id", Tools.findValue(advertInfo, "id"));
		adsInfo.put("advert_picpath", Tools.findValue(advertInfo, "advert_picpath"));
		adsInfo.put("advert_title", Tools.findValue(advertInfo, "advert_title"));
		adsInfo.put("advert_message", Tools.findValue(advertInfo, "advert_message"));
		adsInfo.put("advert_content", Tools.findValue(advertInfo, "advert_content"));
		adsInfo.put("state", Tools.findValue(advertInfo, "state"));
		adsInfo.put("company_id", Tools.findValue(advertInfo, "company_id"));
		adsInfo.put("company_logo", Tools.findValue(advertInfo, "company_logo"));
		adsInfo.put("company_name", Tools.findValue(advertInfo, "company_name"));
		adsInfo.put("company_phone", Tools.findValue(advertInfo, "company_phone"));
		adsInfo.put("company_address", Tools.findValue(advertInfo, "company_address"));
		adsInfo.put("company_index", Tools.findValue(advertInfo, "company_index"));
		map.put("ads", adsInfo);
		//优惠券
		List<Map<String, Object>> couponList = new ArrayList<Map<String, Object>>();
		// The coupon, changegoods and rmbgoods sections repeat the shapes used in PARSESALESDETAIL
		// and store under the same output keys.
		JSONArray couponsJSONArray = obj.getJSONArray("coupons");
		if (couponsJSONArray != null && couponsJSONArray.length() > 0) {
			for (int i = 0; i < couponsJSONArray.length(); i++) {
				JSONObject couponsJSONObject = couponsJSONArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				// The same seven coupon keys as in PARSESALESDETAIL, read in a slightly different
				// order, which has no effect on the map.
				tempMap.put("id", Tools.findValue(couponsJSONObject, "id"));
				tempMap.put("coupon_title", Tools.findValue(couponsJSONObject, "coupon_title"));
				tempMap.put("coupon_endtime", Tools.findValue(couponsJSONObject, "coupon_endtime"));
				tempMap.put("coupon_starttime", Tools.findValue(couponsJSONObject, "coupon_starttime"));
				tempMap.put("coupon_money", Tools.findValue(couponsJSONObject, "coupon_money"));
				tempMap.put("company_id", Tools.findValue(couponsJSONObject, "company_id"));
				tempMap.put("state", Tools.findValue(couponsJSONObject, "state"));
				couponList.add(tempMap);
			}
		}
		map.put("couponsList", couponList);
		//兑换商品
		List<Map<String, Object>> changegList = new ArrayList<Map<String, Object>>();
		// A missing changegoods array throws here, and the ads and coupon data parsed above are
		// discarded with it.
		JSONArray changegJSONArray = obj.getJSONArray("changegoods");
		if (changegJSONArray != null && changegJSONArray.length() > 0) {
			for (int i = 0; i < changegJSONArray.length(); i++) {
				JSONObject changegJSONObject = changegJSONArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("id", Tools.findValue(changegJSONObject, "id"));
				tempMap.put("goods_name", Tools.findValue(changegJSONObject, "goods_name"));
				tempMap.put("goods_picsmall", Tools.findValue(changegJSONObject, "goods_picsmall"));
				tempMap.put("goods_price_rmb", Tools.findValue(changegJSONObject, "goods_price_rmb"));
				tempMap.put("change_price_yb", Tools.findValue(changegJSONObject, "change_price_yb"));
				changegList.add(tempMap);
			}
		}
		map.put("changegList", changegList);
		//人民币商品
		List<Map<String, Object>> rmbList = new ArrayList<Map<String, Object>>();
		// The rmbgoods entries use the same five keys as changegoods.
		JSONArray rmbJSONArray = obj.getJSONArray("rmbgoods");
		if (rmbJSONArray != null && rmbJSONArray.length() > 0) {
			for (int i = 0; i < rmbJSONArray.length(); i++) {
				JSONObject rmbJSONObject = rmbJSONArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("id", Tools.findValue(rmbJSONObject, "id"));
				tempMap.put("goods_name", Tools.findValue(rmbJSONObject, "goods_name"));
				tempMap.put("goods_picsmall", Tools.findValue(rmbJSONObject, "goods_picsmall"));
				tempMap.put("goods_price_rmb", Tools.findValue(rmbJSONObject, "goods_price_rmb"));
				tempMap.put("change_price_yb", Tools.findValue(rmbJSONObject, "change_price_yb"));
				rmbList.add(tempMap);
			}
		}
		map.put("rmbList", rmbList);
		//Y币数量
		Map<String, Object> ybMap = new HashMap<String, Object>();
		// ybnumbers and shareinfo are required objects; if either is missing, every list parsed
		// above is lost because the exception leaves the method.
		JSONObject ybJSONObject = obj.getJSONObject("ybnumbers");
		// The two amounts stay in whatever form Tools.findValue returns; no arithmetic is done on
		// them here.
		ybMap.put("advert_share_yb", Tools.findValue(ybJSONObject, "advert_share_yb"));
		ybMap.put("advert_look_yb", Tools.findValue(ybJSONObject, "advert_look_yb"));
		map.put("yb", ybMap);
		//分享信息
		Map<String, Object> shareInfo = new HashMap<String, Object>();
		JSONObject shareInfoJSONObject = obj.getJSONObject("shareinfo");
		// The four share fields keep their JSON names, and the map is stored under "share".
		shareInfo.put("sharelink", Tools.findValue(shareInfoJSONObject, "sharelink"));
		shareInfo.put("sharecontent", Tools.findValue(shareInfoJSONObject, "sharecontent"));
		shareInfo.put("sharepic", Tools.findValue(shareInfoJSONObject, "sharepic"));
		shareInfo.put("sharetitle", Tools.findValue(shareInfoJSONObject, "sharetitle"));
		map.put("share", shareInfo);
		return map;
	}
	
	//兑换第一个界面，hasCoupon为true时解析可用优惠券
	public static Map<String, Object> PARESEDUIHUANONE(JSONObject jsonObj, boolean hasCoupon) throws JSONException {
		// The output shape depends on hasCoupon: when it is true the map also holds a "coupons"
		// list; when it is false that key is absent and "ucs" is never read.
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject obj = jsonObj.getJSONObject("object");
		if (hasCoupon) {
			// With hasCoupon true, a missing "ucs" array throws JSONException; an empty array
			// gives an empty coupons list.
			JSONArray jsonArray = obj.getJSONArray("ucs");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject ucsObj = jsonArray.getJSONObject(i);
					Map<String, Object> tempMap = new HashMap<String, Object>();
					// Each usable coupon keeps only id, title and amount.
					tempMap.put("id", Tools.findValue(ucsObj, "id"));
					tempMap.put("coupon_title", Tools.findValue(ucsObj, "coupon_title"));
					tempMap.put("coupon_money", Tools.findValue(ucsObj, "coupon_money"));
					list.add(tempMap);
				}
			}
			map.put("coupons", list);
		}
		// userinfo is read in both modes, so it must be present whether or not coupons are
		// requested.
		JSONObject userJSONObject = obj.getJSONObject("userinfo");
		// user_yb and user_rmb sit at the top level of the result, next to "coupons", rather than
		// in a nested map.
		map.put("user_yb", Tools.findValue(userJSONObject, "user_yb"));
		map.put("user_rmb", Tools.findValue(userJSONObject, "user_rmb"));
		return map;
	}
	
	//兑换（实物）第二个界面，无地址时返回null
	public static Map<String, Object> PARSEDUIHUANTWO(JSONObject jsonObj) throws JSONException {
		// The method returns null, not an empty map, when the payload is null; PARSEWATCHADS uses
		// an empty map for its no-data case instead.
		Map<String, Object> map = null;
		// JSONObject.get throws JSONException when "object" is absent. A JSON null comes back as
		// JSONObject.NULL, whose String.valueOf is "null", and selects the null result, so
		// {"object":null} returns null.
		if (jsonObj.get("object") == null || "null".equals(String.valueOf(jsonObj.get("object")))) {
			map = null;
		} else {
			// Reaching this branch means "object" is non-null; getJSONObject still throws if it is
			// a non-object value.
			JSONObject obj = jsonObj.getJSONObject("object");
			map = new HashMap<String, Object>();
			// The four address fields are read straight from "object"; there is no nested address
			// object in this response.
			map.put("user_cityAddress", Tools.findValue(obj, "user_cityAddress"));
			map.put("user_streetAddress", Tools.findValue(obj, "user_streetAddress"));
			map.put("user_receiver", Tools.findValue(obj, "user_receiver"));
			map.put("user_phone", Tools.findValue(obj, "user_phone"));
		}
		return map;
	}
	
	//订单列表解析
	public static List<Map<String, Object>> PARSEORDERLIST(JSONObject jsonObj) throws JSONException{
		// An empty array yields an empty list, so only an exception prevents a list from being
		// returned.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// As in PARSEGOODSLIST, "object" must be an array here.
		JSONArray arr = jsonObj.getJSONArray("object");
		if (arr != null && arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject orderObj = arr.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// Each order keeps 22 fields. It omits order_mailmoney, use_coupon, coupon_money
				// and order_closeinfo, which PARESEORDERDETAIL does read.
				map.put("id", Tools.findValue(orderObj, "id"));
				map.put("user_id", Tools.findValue(orderObj, "user_id"));
				map.put("company_id", Tools.findValue(orderObj, "company_id"));
				map.put("goods_id", Tools.findValue(orderObj, "goods_id"));
				map.put("goods_count", Tools.findValue(orderObj, "goods_count"));
				map.put("goods_price", Tools.findValue(orderObj, "goods_price"));
				map.put("goods_price_yb", Tools.findValue(orderObj, "goods_price_yb"));
				map.put("goods_type", Tools.findValue(orderObj, "goods_type"));
				map.put("order_code", Tools.findValue(orderObj, "order_code"));
				map.put("order_payfortype", Tools.findValue(orderObj, "order_payfortype"));
				map.put("order_remark", Tools.findValue(orderObj, "order_remark"));
				map.put("order_status", Tools.findValue(orderObj, "order_status"));
				map.put("order_refundinfo", Tools.findValue(orderObj, "order_refundinfo"));
				map.put("order_createtime", Tools.findValue(orderObj, "order_createtime"));
				map.put("order_address", Tools.findValue(orderObj, "order_address"));
				map.put("order_addressee", Tools.findValue(orderObj, "order_addressee"));
				map.put("order_uphone", Tools.findValue(orderObj, "order_uphone"));
				map.put("state", Tools.findValue(orderObj, "state"));
				map.put("goods_name", Tools.findValue(orderObj, "goods_name"));
				map.put("company_name", Tools.findValue(orderObj, "company_name"));
				map.put("goods_picsmall", Tools.findValue(orderObj, "goods_picsmall"));
				map.put("company_phone", Tools.findValue(orderObj, "company_phone"));
				list.add(map);
			}
		}
		return list;
	}
	
	//提交订单结果
	public static Map<String, Object> PARSEPAYORDER(JSONObject jsonObj) throws JSONException{
		// The submitted order is a single object, so the result is one flat map rather than a
		// list.
		JSONObject obj = jsonObj.getJSONObject("object");
		Map<String, Object> map = new HashMap<String, Object>();
		// There is no "id" key in this result, unlike PARSEORDERLIST entries; order_code is copied
		// instead.
		map.put("user_id", Tools.findValue(obj, "user_id"));
		map.put("goods_count", Tools.findValue(obj, "goods_count"));
		map.put("goods_price", Tools.findValue(obj, "goods_price"));
		map.put("goods_price_yb", Tools.findValue(obj, "goods_price_yb"));
		map.put("goods_type", Tools.findValue(obj, "goods_type"));
		map.put("order_code", Tools.findValue(obj, "order_code"));
		map.put("order_payfortype", Tools.findValue(obj, "order_payfortype"));
		map.put("order_createtime", Tools.findValue(obj, "order_createtime"));
		map.put("order_address", Tools.findValue(obj, "order_address"));
		map.put("order_addressee", Tools.findValue(obj, "order_addressee"));
		map.put("order_uphone", Tools.findValue(obj, "order_uphone"));
		// use_coupon and coupon_money are copied side by side; any discount arithmetic is left to
		// the caller.
		map.put("use_coupon", Tools.findValue(obj, "use_coupon"));
		map.put("coupon_money", Tools.findValue(obj, "coupon_money"));
		map.put("goods_name", Tools.findValue(obj, "goods_name"));
		map.put("goods_picsmall", Tools.findValue(obj, "goods_picsmall"));
		map.put("company_name", Tools.findValue(obj, "company_name"));
		// order_mailmoney is the last of 17 fields; every key is stored under its JSON name.
		map.put("order_mailmoney", Tools.findValue(obj, "order_mailmoney"));
		return map;
	}
	
	//订单详情解析
	public static Map<String, Object> PARESEORDERDETAIL(JSONObject jsonObj, boolean isDuihuan) throws JSONException{
		Map<String, Object> map = new HashMap<String, Object>();
		// The "object" payload is required in both modes.
		JSONObject obj = jsonObj.getJSONObject("object");
		// Two result shapes come from one method. When isDuihuan is false, the order fields sit
		// flat in the map. When it is true, they sit under "change" and an "address" list is
		// added. Callers must read with the same flag they passed in.
		if (!isDuihuan) {
			// The 26 fields in this branch match the "change" map below key for key, so the same
			// key list reads either shape.
			map.put("id", Tools.findValue(obj, "id"));
			map.put("user_id", Tools.findValue(obj, "user_id"));
			map.put("company_id", Tools.findValue(obj, "company_id"));
			map.put("goods_id", Tools.findValue(obj, "goods_id"));
			map.put("goods_count", Tools.findValue(obj, "goods_count"));
			map.put("goods_price", Tools.findValue(obj, "goods_price"));
			map.put("goods_price_yb", Tools.findValue(obj, "goods_price_yb"));
			map.put("goods_type", Tools.findValue(obj, "goods_type"));
			map.put("order_code", Tools.findValue(obj, "order_code"));
			map.put("order_payfortype", Tools.findValue(obj, "order_payfortype"));
			map.put("order_remark", Tools.findValue(obj, "order_remark"));
			map.put("order_status", Tools.findValue(obj, "order_status"));
			map.put("order_refundinfo", Tools.findValue(obj, "order_refundinfo"));
			map.put("order_createtime", Tools.findValue(obj, "order_createtime"));
			map.put("order_mailmoney", Tools.findValue(obj, "order_mailmoney"));
			map.put("order_address", Tools.findValue(obj, "order_address"));
			map.put("order_addressee", Tools.findValue(obj, "order_addressee"));
			map.put("order_uphone", Tools.findValue(obj, "order_uphone"));
			map.put("state", Tools.findValue(obj, "state"));
			map.put("goods_name", Tools.findValue(obj, "goods_name"));
			map.put("goods_picsmall", Tools.findValue(obj, "goods_picsmall"));
			map.put("company_phone", Tools.findValue(obj, "company_phone"));
			map.put("company_name", Tools.findValue(obj, "company_name"));
			map.put("use_coupon", Tools.findValue(obj, "use_coupon"));
			map.put("coupon_money", Tools.findValue(obj, "coupon_money"));
			map.put("order_closeinfo", Tools.findValue(obj, "order_closeinfo"));
		}else{
			//兑换商品
			Map<String, Object> changeMap = new HashMap<String, Object>();
			// In this mode the fields come from the nested "change" object, not from "object"
			// itself; a flat response makes getJSONObject throw here.
			JSONObject changeJSONObject = obj.getJSONObject("change");
			changeMap.put("id", Tools.findValue(changeJSONObject, "id"));
			changeMap.put("user_id", Tools.findValue(changeJSONObject, "user_id"));
			changeMap.put("company_id", Tools.findValue(changeJSONObject, "company_id"));
			changeMap.put("goods_id", Tools.findValue(changeJSONObject, "goods_id"));
			changeMap.put("goods_count", Tools.findValue(changeJSONObject, "goods_count"));
			changeMap.put("goods_price", Tools.findValue(changeJSONObject, "goods_price"));
			changeMap.put("goods_price_yb", Tools.findValue(changeJSONObject, "goods_price_yb"));
			changeMap.put("goods_type", Tools.findValue(changeJSONObject, "goods_type"));
			changeMap.put("order_code", Tools.findValue(changeJSONObject, "order_code"));
			changeMap.put("order_payfortype", Tools.findValue(changeJSONObject, "order_payfortype"));
			changeMap.put("order_remark", Tools.findValue(changeJSONObject, "order_remark"));
			changeMap.put("order_status", Tools.findValue(changeJSONObject, "order_status"));
			changeMap.put("order_refundinfo", Tools.findValue(changeJSONObject, "order_refundinfo"));
			changeMap.put("order_createtime", Tools.findValue(changeJSONObject, "order_createtime"));
			changeMap.put("order_mailmoney", Tools.findValue(changeJSONObject, "order_mailmoney"));
			changeMap.put("order_address", Tools.findValue(changeJSONObject, "order_address"));
			changeMap.put("order_addressee", Tools.findValue(changeJSONObject, "order_addressee"));
			changeMap.put("order_uphone", Tools.findValue(changeJSONObject, "order_uphone"));
			changeMap.put("state", Tools.findValue(changeJSONObject, "state"));
			changeMap.put("goods_name", Tools.findValue(changeJSONObject, "goods_name"));
			changeMap.put("goods_picsmall", Tools.findValue(changeJSONObject, "goods_picsmall"));
			changeMap.put("company_phone", Tools.findValue(changeJSONObject, "company_phone"));
			changeMap.put("company_name", Tools.findValue(changeJSONObject, "company_name"));
			changeMap.put("use_coupon", Tools.findValue(changeJSONObject, "use_coupon"));
			changeMap.put("coupon_money", Tools.findValue(changeJSONObject, "coupon_money"));
			changeMap.put("order_closeinfo", Tools.findValue(changeJSONObject, "order_closeinfo"));
			map.put("change", changeMap);
			//地址
			JSONArray addressJSON = obj.getJSONArray("addresses");
			// An empty addresses array gives an empty "address" list; a missing one throws and
			// discards the change map built above.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (addressJSON != null && addressJSON.length() > 0) {
				for (int i = 0; i < addressJSON.length(); i++) {
					JSONObject addressItemJSONObject = addressJSON.getJSONObject(i);
					Map<String, Object> tempMap = new HashMap<String, Object>();
					// Address entries here include state, a seventh field that PARSEGOODSDETAIL's
					// address entries lack.
					tempMap.put("id", Tools.findValue(addressItemJSONObject, "id"));
					tempMap.put("company_id", Tools.findValue(addressItemJSONObject, "company_id"));
					tempMap.put("change_address", Tools.findValue(addressItemJSONObject, "change_address"));
					tempMap.put("change_phone", Tools.findValue(addressItemJSONObject, "change_phone"));
					tempMap.put("change_time", Tools.findValue(addressItemJSONObject, "change_time"));
					tempMap.put("user_id", Tools.findValue(addressItemJSONObject, "user_id"));
					tempMap.put("state", Tools.findValue(addressItemJSONObject, "state"));
					list.add(tempMap);
				}
			}
			// The list is stored under the singular "address", as in PARSEGOODSDETAIL.
			map.put("address", list);
		}
		return map;
	}
	
	//红包列表解析
	public static Map<String, Object> PARSEHONGBAOLIST(JSONObject jsonObj) throws JSONException {
		// Three maps are built: the outer result and the "send" and "recieve" sub-maps. Each
		// sub-map holds a count, a total and a list.
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> sendMap = new HashMap<String, Object>();
		Map<String, Object> recieveMap = new HashMap<String, Object>();
		// Both "send" and "receiving" must be present inside "object", or JSONException is thrown.
		JSONObject obj = jsonObj.getJSONObject("object");
		//发送
		JSONObject sendJSON = obj.getJSONObject("send");
		// The count and total are stored as Tools.findValue returns them; they are not recomputed
		// from the list entries.
		sendMap.put("sendCount", Tools.findValue(sendJSON, "sendCount"));
		sendMap.put("sendCountPrice", Tools.findValue(sendJSON, "sendCountPrice"));
		// sendList is nested inside the send object, not directly under "object"; if it is
		// missing, getJSONArray throws.
		JSONArray sendArray = sendJSON.getJSONArray("sendList");
		List<Map<String, Object>> sendList = new ArrayList<Map<String, Object>>();
		if (sendArray != null && sendArray.length() > 0) {
			for (int i = 0; i < sendArray.length(); i++) {
				JSONObject sendItemJSON = sendArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				// Each send entry has four fields, and the receive entries below use the same four
				// keys.
				tempMap.put("user_realname", Tools.findValue(sendItemJSON, "user_realname"));
				tempMap.put("price", Tools.findValue(sendItemJSON, "price"));
				tempMap.put("create_time", Tools.findValue(sendItemJSON, "create_time"));
				tempMap.put("user_icon", Tools.findValue(sendItemJSON, "user_icon"));
				sendList.add(tempMap);
			}
		}
		sendMap.put("sendList", sendList);
		//领取
		JSONObject recieveJSON = obj.getJSONObject("receiving");
		// receivingCount and receivingCountPrice keep their JSON names in the sub-map.
		recieveMap.put("receivingCount", Tools.findValue(recieveJSON, "receivingCount"));
		recieveMap.put("receivingCountPrice", Tools.findValue(recieveJSON, "receivingCountPrice"));
		// receivingList must exist inside the receiving object; an empty one gives an empty list.
		JSONArray recieveArray = recieveJSON.getJSONArray("receivingList");
		List<Map<String, Object>> recieveList = new ArrayList<Map<String, Object>>();
		if (recieveArray != null && recieveArray.length() > 0) {
			for (int i = 0; i < recieveArray.length(); i++) {
				JSONObject itemJSON = recieveArray.getJSONObject(i);
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("user_realname", Tools.findValue(itemJSON, "user_realname"));
				tempMap.put("price", Tools.findValue(itemJSON, "price"));
				tempMap.put("create_time", Tools.findValue(itemJSON, "create_time"));
				tempMap.put("user_icon", Tools.findValue(itemJSON, "user_icon"));
				recieveList.add(tempMap);
			}
		}
		// The list goes under "recieveList", not the JSON name "receivingList", while the count
		// and total above keep their JSON names.
		recieveMap.put("recieveList", recieveList);
		map.put("send", sendMap);
		// The outer key is "recieve", spelled as it is in the code, not "receiving" as in the
		// JSON.
		map.put("recieve", recieveMap);
		return map;
	}
	
	//余额明细
	public static Map<String, Object> PARSEMYBALANCEDETAILS(JSONObject jsonObj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject obj = jsonObj.getJSONObject("object");
		// getmoneyCount is copied from the response, not derived from the length of getmoneys.
		map.put("getmoneyCount", Tools.findValue(obj, "getmoneyCount"));
		// A missing getmoneys array throws; an empty one leaves "list" empty while getmoneyCount
		// is still stored.
		JSONArray jsonArray = obj.getJSONArray("getmoneys");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject detailJSONObject = jsonArray.getJSONObject(i);
				Map<String, Object> detailMap = new HashMap<String, Object>();
				// Each record keeps eleven fields, including advert_title and advert_picpath,
				// which sit on the record itself.
				detailMap.put("id", Tools.findValue(detailJSONObject, "id"));
				detailMap.put("user_id", Tools.findValue(detailJSONObject, "user_id"));
				detailMap.put("advert_id", Tools.findValue(detailJSONObject, "advert_id"));
				detailMap.put("getmoney_type", Tools.findValue(detailJSONObject, "getmoney_type"));
				detailMap.put("getmoney_info", Tools.findValue(detailJSONObject, "getmoney_info"));
				detailMap.put("getmoney_amount", Tools.findValue(detailJSONObject, "getmoney_amount"));
				detailMap.put("getmoney_sender", Tools.findValue(detailJSONObject, "getmoney_sender"));
				detailMap.put("getmoney_time", Tools.findValue(detailJSONObject, "getmoney_time"));
				detailMap.put("getmoney_subtype", Tools.findValue(detailJSONObject, "getmoney_subtype"));
				detailMap.put("advert_title", Tools.findValue(detailJSONObject, "advert_title"));
				detailMap.put("advert_picpath", Tools.findValue(detailJSONObject, "advert_picpath"));
				list.add(detailMap);
			}
		}
		// The records go under the generic key "list", alongside the count.
		map.put("list", list);
		return map;
	}
}
