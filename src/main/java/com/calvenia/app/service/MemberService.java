/*
 * Wraps the app's backend HTTP endpoints. Each public method builds a parameter map, appends an
 * endpoint path to URLConstants.NAMESPACE, and posts it through a NetService. The NetService's
 * NetCallback turns the JSON reply into a status code, a message and either a Map or a List of
 * Maps, delivered to the caller's ReturnCallback or ReturnCallbackForList. Replies are read as
 * objects with status, msg and object fields, and many methods read object only when status is
 * "1". The class keeps no instance state; the shared state is the login token that login writes
 * into the User singleton and that getUserInfo, myCouponsList and paihangList read back.
 */
package com.calvenia.app.service;

import android.content.Context;

import com.calvenia.app.applications.User;
import com.calvenia.app.callback.NetCallback;
import com.calvenia.app.callback.NetService;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.callback.ReturnCallbackForList;
import com.calvenia.app.constant.Constants;
import com.calvenia.app.constant.URLConstants;
import com.calvenia.app.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers learn outcomes only through the callback's int code: the server's own status parsed with
 * Integer.parseInt, Constants.NO_RESPONSE_CODE when NetService reports FAILURE_CODE, or
 * Constants.EXCEPTION_CODE when anything inside the try block throws. Because the caller's
 * callback is invoked inside that try block, an exception thrown by the caller's own handler is
 * caught too, and the same callback then runs a second time with EXCEPTION_CODE. Nested response
 * shapes are handed to ParseJSONData, while flat ones are unpacked inline with Tools.findValue.
 */
public class MemberService {

	// Base address of the backend interface
	private static final String MAINADDRESS = URLConstants.NAMESPACE;

	/**
	 * Sends user_name to user/getVerificationCode.htm and reports the server's status and msg. The
	 * reply's object field is wrapped in a one-entry map under the key "object", whatever the
	 * status. The Context argument is not read by this method.
	 */
	public void getVerificationCode(Context mContext, String user_name, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user_name", user_name);
		String url = MAINADDRESS + "user/getVerificationCode.htm";
		// A fresh NetService is built per call with the URL, the parameter map and an anonymous
		// NetCallback, and post() sends it. The callback captures the method's final callback
		// parameter, which is why that parameter is declared final.
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				// NetService signals a failed request through the type argument; in that case
				// result is not parsed at all, and the caller gets NO_RESPONSE_CODE, the
				// retry-later message and null data.
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						// getString throws when the key is absent, so a reply that lacks object,
						// even one with a non-success status, ends in the catch branch with
						// EXCEPTION_CODE instead of the server's msg.
						String object = jsonObject.getString("object");
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put("object", object);
						// The status arrives as a string and is converted here: "1" becomes 1 and
						// "0" becomes 0. A value such as "1.0" or "" throws NumberFormatException,
						// which the catch below turns into EXCEPTION_CODE.
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						// Any parse problem collapses to one code and one fixed message with null
						// data, so the caller cannot tell a missing field from malformed JSON or a
						// bad status string.
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Posts user_name together with the code the user typed to user/VerificationCode.htm. The
	 * parameter key is spelled verificatio_code, matching the name updatePass also sends, so
	 * renaming it changes what the server receives. The reply's object is wrapped under "object"
	 * exactly as in getVerificationCode.
	 */
	public void verificationCode(Context mContext, String user_name, String verificatio_code, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user_name", user_name);
		param.put("verificatio_code", verificatio_code);
		String url = MAINADDRESS + "user/VerificationCode.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						String object = jsonObject.getString("object");
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put("object", object);
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Registers an account by posting user_name, user_pass and initial_terminal to
	 * user/UserRegister.htm. The password goes into the map as the caller passed it, with no
	 * transformation here. The reply's object is returned under "object" regardless of status, and
	 * a reply without object ends as EXCEPTION_CODE.
	 */
	public void userRegister(Context mContext, String user_name, String user_pass, String initial_terminal,final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user_name", user_name);
		param.put("user_pass", user_pass);
		param.put("initial_terminal", initial_terminal);
		String url = MAINADDRESS + "user/UserRegister.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						String object = jsonObject.getString("object");
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put("object", object);
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	

	/**
	 * Logs in with user_name, user_pass and login_terminal against user/login.htm. mContext is
	 * final because the callback uses it to reach the User singleton after the reply arrives. The
	 * caller receives only the status and msg; the token is kept in User, not in the callback
	 * data.
	 */
	public void login(final Context mContext, String user_name, String user_pass, String login_terminal,final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user_name", user_name);
		param.put("user_pass", user_pass);
		param.put("login_terminal", login_terminal);
		String url = MAINADDRESS + "user/login.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						// The token is written before the status is examined, so every reply that
						// parses this far overwrites the stored token with whatever
						// Tools.findValue returns for object, including replies whose status is
						// not "1". Later calls that read User's token depend on this step having
						// run.
						User.getInstance(mContext).setToken(Tools.findValue(jsonObject, "object"));
						// Data is null here on purpose: callers that need the token read it from
						// User rather than from this callback.
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Reads the token from the User singleton instead of taking it as an argument, so it sends
	 * whatever the last login stored. The reply's object must be a JSON object; twenty-one named
	 * fields are copied into a flat map using the server's own key names.
	 */
	public void getUserInfo(Context mContext, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", User.getInstance(mContext).getToken());
		String url = MAINADDRESS + "user/GetUserInfo.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						// getJSONObject throws if object is absent or not an object, so a
						// non-success reply that carries a plain string or nothing under object
						// reaches the caller as EXCEPTION_CODE, not with the server's status.
						JSONObject jsonObject2 = jsonObject.getJSONObject("object");
						Map<String, Object> temp = new HashMap<String, Object>();
						// Each field goes through Tools.findValue rather than getString, so the
						// copy loop does not hinge on every key being present; only the outer
						// object lookup above can fail the whole parse.
						temp.put("user_name", Tools.findValue(jsonObject2, "user_name"));
						temp.put("user_icon", Tools.findValue(jsonObject2, "user_icon"));
						temp.put("user_realname", Tools.findValue(jsonObject2, "user_realname"));
						temp.put("user_rmb", Tools.findValue(jsonObject2, "user_rmb"));
						temp.put("user_birthday", Tools.findValue(jsonObject2, "user_birthday"));
						temp.put("id", Tools.findValue(jsonObject2, "id"));
						temp.put("user_income", Tools.findValue(jsonObject2, "user_income"));
						temp.put("user_sex", Tools.findValue(jsonObject2, "user_sex"));
						temp.put("user_address", Tools.findValue(jsonObject2, "user_address"));
						temp.put("user_email", Tools.findValue(jsonObject2, "user_email"));
						temp.put("user_qq", Tools.findValue(jsonObject2, "user_qq"));
						temp.put("user_wx", Tools.findValue(jsonObject2, "user_wx"));
						temp.put("user_area", Tools.findValue(jsonObject2, "user_area"));
						temp.put("user_wb", Tools.findValue(jsonObject2, "user_wb"));
						temp.put("user_phone", Tools.findValue(jsonObject2, "user_phone"));
						temp.put("user_yb", Tools.findValue(jsonObject2, "user_yb"));
						temp.put("level_code", Tools.findValue(jsonObject2, "level_code"));
						temp.put("recommend", Tools.findValue(jsonObject2, "recommend"));
						temp.put("company_bank", Tools.findValue(jsonObject2, "company_bank"));
						temp.put("company_bankname", Tools.findValue(jsonObject2, "company_bankname"));
						temp.put("company_bankaccount", Tools.findValue(jsonObject2, "company_bankaccount"));
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Updates the profile fields at user/updateUserInfo.htm. Unlike getUserInfo, the token is
	 * passed in by the caller rather than read from User. Every argument is put into the map, null
	 * ones included, and the callback gets null data, so a caller that wants the new values must
	 * call getUserInfo again.
	 */
	public void updateUserInfo(Context mContext, String token, String user_realname, String user_sex,
			String user_phone, String user_birthday, String user_income, String user_area,
			String user_address, String user_email, String user_qq, String user_wx, String user_wb,
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user_realname", user_realname);
		param.put("token", token);
		param.put("user_sex", user_sex);
		param.put("user_phone", user_phone);
		param.put("user_birthday", user_birthday);
		param.put("user_income", user_income);
		param.put("user_area", user_area);
		param.put("user_address", user_address);
		param.put("user_email", user_email);
		param.put("user_qq", user_qq);
		param.put("user_wx", user_wx);
		param.put("user_wb", user_wb);
		String url = MAINADDRESS + "user/updateUserInfo.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						// Only status and msg are reported; anything the server puts in object is
						// ignored.
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	
	/**
	 * Fetches the user's delivery addresses from receiving/GetUserReceiving.htm as a list of maps,
	 * one per address, carrying id, user_id, address parts, receiver, phone, create_time,
	 * isdefault and state. The Context argument is unused, and the token comes from the caller.
	 */
	public void GetUserReceiving(Context mContext, String token, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		String url = MAINADDRESS + "receiving/GetUserReceiving.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						// The object array is read only for status "1". For any other status the
						// list stays empty and is still passed on, so callers get an empty list
						// rather than null. For example, a reply of status "0" with a message
						// yields (0, msg, []).
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i++){
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject2, "id"));
									temp.put("user_id", Tools.findValue(jsonObject2, "user_id"));
									temp.put("user_cityAddress", Tools.findValue(jsonObject2, "user_cityAddress"));
									temp.put("user_cityAddress_code", Tools.findValue(jsonObject2, "user_cityAddress_code"));
									temp.put("user_streetAddress", Tools.findValue(jsonObject2, "user_streetAddress"));
									temp.put("user_receiver", Tools.findValue(jsonObject2, "user_receiver"));
									temp.put("user_phone", Tools.findValue(jsonObject2, "user_phone"));
									temp.put("create_time", Tools.findValue(jsonObject2, "create_time"));
									temp.put("isdefault", Tools.findValue(jsonObject2, "isdefault"));
									temp.put("state", Tools.findValue(jsonObject2, "state"));
									list.add(temp);
								}
							}
						}
						// On success with an empty object array the caller receives (1, msg, []),
						// indistinguishable in shape from a failed status except by the code.
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Loads the province, city and district tree from common/GetZnProvince.htm with no parameters.
	 * Each province map has id, name and city; each city map has id, name and country; each
	 * district map has id and name. For example, one province with two cities of three districts
	 * each gives a one-element list whose city list has two entries, each with a three-entry
	 * country list.
	 */
	public void getZnProvince(Context mContext, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		String url = MAINADDRESS + "common/GetZnProvince.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i++){
									JSONObject provinceObj = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(provinceObj, "id"));
									// The server's province_name, city_name and district_name are
									// all stored under the same key name, so one adapter can
									// render any of the three levels.
									temp.put("name", Tools.findValue(provinceObj, "province_name"));
									List<Map<String, Object>> citylist = new ArrayList<Map<String,Object>>();
									// getJSONArray throws if a province has no cities key, which
									// fails the entire tree with EXCEPTION_CODE rather than
									// skipping that province.
									JSONArray citiesArray = provinceObj.getJSONArray("cities");
									if(citiesArray != null && citiesArray.length() > 0){
										for(int j = 0 ; j < citiesArray.length() ; j++){
											JSONObject cityObj = citiesArray.getJSONObject(j);
											Map<String, Object> cTemp = new HashMap<String, Object>();
											cTemp.put("id", Tools.findValue(cityObj, "id"));
											cTemp.put("name", Tools.findValue(cityObj, "city_name"));
											List<Map<String, Object>> coutrylist = new ArrayList<Map<String,Object>>();
											// Districts are read the same strict way: a city
											// without a districts array fails the whole parse. An
											// empty array simply gives an empty country list,
											// because the loop runs zero times.
											JSONArray districtsArray = cityObj.getJSONArray("districts");
											for(int k = 0 ; k < districtsArray.length() ; k ++){
												JSONObject districtObj = districtsArray.getJSONObject(k);
												Map<String, Object> dTemp = new HashMap<String, Object>();
												dTemp.put("id", Tools.findValue(districtObj, "id"));
												dTemp.put("name", Tools.findValue(districtObj, "district_name"));
												coutrylist.add(dTemp);
											}
											// The district list is stored under the key "country",
											// not "district"; consumers of this map must use that
											// key.
											cTemp.put("country", coutrylist);
											citylist.add(cTemp);
										}
									}
									temp.put("city", citylist);
									list.add(temp);
								}
								
							}
						}
						// The tree is delivered only through the list; for a non-"1" status the
						// list is empty.
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Adds a delivery address through receiving/InsertUserReceiving.htm. Both the readable city
	 * address and its code are sent, so the code should come from the same getZnProvince selection
	 * as the text. The callback receives only status and msg, not the new address id; callers
	 * refresh with GetUserReceiving.
	 */
	public void addRecieveAddress(Context mContext, String token, String user_cityAddress, String user_cityAddress_code,
			String user_streetAddress, String user_receiver, String user_phone, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("user_cityAddress", user_cityAddress);
		param.put("user_cityAddress_code", user_cityAddress_code);
		param.put("user_streetAddress", user_streetAddress);
		param.put("user_receiver", user_receiver);
		param.put("user_phone", user_phone);
		String url = MAINADDRESS + "receiving/InsertUserReceiving.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Fetches one address by address_id from receiving/GetUserReceivingOne.htm, sending no token.
	 * The object is read as a JSON object for every status, so a non-success reply without that
	 * object is reported as EXCEPTION_CODE. The field set matches the list entries built by
	 * GetUserReceiving.
	 */
	public void addressDetail(String address_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("address_id", address_id);
		String url = MAINADDRESS + "receiving/GetUserReceivingOne.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						// Same strictness as getUserInfo: the object lookup, not the individual
						// fields, decides whether parsing succeeds.
						JSONObject jsonObject1 = jsonObject.getJSONObject("object");
						Map<String, Object> temp = new HashMap<String, Object>();
						temp.put("id", Tools.findValue(jsonObject1, "id"));
						temp.put("user_id", Tools.findValue(jsonObject1, "user_id"));
						temp.put("user_cityAddress", Tools.findValue(jsonObject1, "user_cityAddress"));
						temp.put("user_cityAddress_code", Tools.findValue(jsonObject1, "user_cityAddress_code"));
						temp.put("user_streetAddress", Tools.findValue(jsonObject1, "user_streetAddress"));
						temp.put("user_receiver", Tools.findValue(jsonObject1, "user_receiver"));
						temp.put("user_phone", Tools.findValue(jsonObject1, "user_phone"));
						temp.put("create_time", Tools.findValue(jsonObject1, "create_time"));
						temp.put("isdefault", Tools.findValue(jsonObject1, "isdefault"));
						temp.put("state", Tools.findValue(jsonObject1, "state"));
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Deletes an address by id at receiving/delete.htm with no token and reports only status and
	 * msg.
	 */
	public void delAddress(String address_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("address_id", address_id);
		String url = MAINADDRESS + "receiving/delete.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Marks an address as default through receiving/updateDefault.htm. The token travels with the
	 * id, so the server can tell which user's default to change; the reply carries no data for the
	 * caller.
	 */
	public void setAddressDefault(String token, String address_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("address_id", address_id);
		String url = MAINADDRESS + "receiving/updateDefault.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Rewrites every field of an existing address at receiving/UpdateUserReceivingOne.htm, keyed
	 * by address_id with no token. All six values are sent each time, so a caller editing one
	 * field must resend the others unchanged.
	 */
	public void updateAddress(String address_id, String user_cityAddress, String user_cityAddress_code, 
			String user_streetAddress, String user_receiver, String user_phone, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("address_id", address_id);
		param.put("user_cityAddress", user_cityAddress);
		param.put("user_cityAddress_code", user_cityAddress_code);
		param.put("user_streetAddress", user_streetAddress);
		param.put("user_receiver", user_receiver);
		param.put("user_phone", user_phone);
		String url = MAINADDRESS + "receiving/UpdateUserReceivingOne.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Loads home-screen data for a city from indexAction.do. Parsing of the payload is delegated
	 * to ParseJSONData.PARSEINDEXDATA, which gets the whole reply object, not just object.
	 */
	public void getIndexData(String city_id, String token, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("city_id", city_id);
		param.put("token", token);
		String url = MAINADDRESS + "indexAction.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						// temp starts null, so a non-"1" status delivers null data; callers must
						// test the code before touching the map. investInfoDetail and salesDetail
						// start with an empty map instead.
						Map<String, Object> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARSEINDEXDATA(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Fetches one goods record from goodsinfo/GetGoodsInfo.htm; the token is sent so the server
	 * can tailor the answer to the user. The map comes from ParseJSONData.PARSEGOODSDETAIL on
	 * success and is null otherwise.
	 */
	public void goodsDetail(String token, String goods_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("goods_id", goods_id);
		String url = MAINADDRESS + "goodsinfo/GetGoodsInfo.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARSEGOODSDETAIL(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Fetches the system category list from common/QuerySystemCategorys.htm with no parameters.
	 * Each entry carries id, name, order, state and category_logo, and a non-"1" status yields an
	 * empty list.
	 */
	public void querySystemCategorys(final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		String url = MAINADDRESS + "common/QuerySystemCategorys.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String ,Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject1, "id"));
									// category_name is stored under name, the same key used for
									// provinces and cities, so list adapters can share rendering
									// code.
									temp.put("name", Tools.findValue(jsonObject1, "category_name"));
									temp.put("order", Tools.findValue(jsonObject1, "order"));
									temp.put("state", Tools.findValue(jsonObject1, "state"));
									temp.put("category_logo", Tools.findValue(jsonObject1, "category_logo"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Pages through business listings for one category at business/GetCompanyBusiness.htm.
	 * currentPage and pageNumber go to the server as strings, so the paging arithmetic happens
	 * there; this method just maps each returned row to eight display fields.
	 */
	public void getCompanyBusiness(String company_category, String currentPage, String pageNumber, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("company_category", company_category);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "business/GetCompanyBusiness.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String ,Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject1, "id"));
									temp.put("company_id", Tools.findValue(jsonObject1, "company_id"));
									temp.put("business_title", Tools.findValue(jsonObject1, "business_title"));
									temp.put("company_name", Tools.findValue(jsonObject1, "company_name"));
									temp.put("company_logo", Tools.findValue(jsonObject1, "company_logo"));
									temp.put("category_name", Tools.findValue(jsonObject1, "category_name"));
									temp.put("company_cityaddress", Tools.findValue(jsonObject1, "company_cityaddress"));
									temp.put("business_createtime", Tools.findValue(jsonObject1, "business_createtime"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Fetches one business listing at business/GetCompanyBusinessOne.htm and delegates parsing to
	 * ParseJSONData.PARSEIVESTINFODETAIL.
	 */
	public void investInfoDetail(String business_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("business_id", business_id);
		String url = MAINADDRESS + "business/GetCompanyBusinessOne.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						// Starting with an empty map means a non-"1" status still delivers a
						// non-null map, so callers can read from it without a null check but must
						// check the code to know whether it holds anything.
						Map<String, Object> temp = new HashMap<String, Object>();
						if("1".equals(status)){
							temp = ParseJSONData.PARSEIVESTINFODETAIL(jsonObject);
						}
						
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Fetches a company's detail from company/showinfo.do with the user's token and the company
	 * id. As in investInfoDetail, a failed status yields an empty map rather than null.
	 */
	public void salesDetail(String token, String company_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("company_id", company_id);
		String url = MAINADDRESS + "company/showinfo.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = new HashMap<String, Object>();
						if("1".equals(status)){
							temp = ParseJSONData.PARSESALESDETAIL(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Searches companies by city, name and category with paging at company/search.do. Unlike the
	 * other list calls, object is itself an object and the rows sit in its companys array; a
	 * success reply without that nesting throws and becomes EXCEPTION_CODE.
	 */
	public void findSalesSearch(String city_id, String company_name, String company_category, 
			String currentPage, String pageNumber, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("city_id", city_id);
		param.put("company_name", company_name);
		param.put("company_category", company_category);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "company/search.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> temp = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							// Both lookups are strict, so object must be a JSON object containing
							// a companys array; an empty array gives an empty list.
							JSONArray jsonArray = jsonObject.getJSONObject("object").getJSONArray("companys");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", Tools.findValue(jsonObject2, "id"));
									map.put("company_logo", Tools.findValue(jsonObject2, "company_logo"));
									map.put("company_name", Tools.findValue(jsonObject2, "company_name"));
									map.put("company_address", Tools.findValue(jsonObject2, "company_address"));
									map.put("company_cityaddress", Tools.findValue(jsonObject2, "company_cityaddress"));
									temp.add(map);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Fetches recommended goods for a type and city from commoditysell/GetCategoryRecommended.htm.
	 * On success the map comes from ParseJSONData.PARSEGOODSRECOMMEND, and on any other status an
	 * empty map is delivered.
	 */
	public void getCategoryRecommendedHead(String type, String city_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("type", type);
		param.put("city_id", city_id);
		String url = MAINADDRESS + "commoditysell/GetCategoryRecommended.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				// Inside onCallback, the int parameter type hides the method's String type, so
				// this comparison always uses the network outcome; the String value has already
				// gone into the parameter map.
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = new HashMap<String, Object>();
						if("1".equals(status)){
							temp = ParseJSONData.PARSEGOODSRECOMMEND(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Searches goods by name, category, price scope, type and city with paging at
	 * commoditysell/QueryGoods.htm. The rows come from ParseJSONData.PARSEGOODSLIST, the same
	 * parser getSalesGoodsList uses. On a non-"1" status the list is null, not empty, unlike most
	 * inline-parsed lists in this class.
	 */
	public void queryGoods(String goods_name, String goods_category, String priceScope, String type, String city_id, 
			String currentPage, String pageNumber, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("goods_name", goods_name);
		param.put("goods_category", goods_category);
		param.put("priceScope", priceScope);
		param.put("type", type);
		param.put("city_id", city_id);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "commoditysell/QueryGoods.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				// Here, too, type means the callback's int argument, not the String type sent with
				// the query.
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARSEGOODSLIST(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Pages through the user's notices at notice/list.do. Each entry keeps the server's keys: id,
	 * notice_title, notice_content, notice_type, notice_time and state. An empty list is delivered
	 * for a non-"1" status.
	 */
	public void getMyMessageList(String token, String currentPage, String pageNumber, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "notice/list.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> temp = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", Tools.findValue(jsonObject2, "id"));
									map.put("notice_title", Tools.findValue(jsonObject2, "notice_title"));
									map.put("notice_content", Tools.findValue(jsonObject2, "notice_content"));
									map.put("notice_type", Tools.findValue(jsonObject2, "notice_type"));
									map.put("notice_time", Tools.findValue(jsonObject2, "notice_time"));
									map.put("state", Tools.findValue(jsonObject2, "state"));
									temp.add(map);
								}
								
							}
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Searches coupons at coupon/search.do with company, city, category and paging filters plus
	 * the token. The rows are built by ParseJSONData.PARSEYOUHUILIST, and null is delivered when
	 * the status is not "1".
	 */
	public void youhuiList(String company_id, String token, String city_id, String company_category, 
			String currentPage, String pageNumber, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("city_id", city_id);
		param.put("company_id", company_id);
		param.put("company_category", company_category);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "coupon/search.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARSEYOUHUILIST(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	
	/**
	 * Adds a favourite through collect/InsertUserCollect.htm; collect_someid names the target and
	 * collect_goodstype and collect_type classify it. The callback gets only status and msg.
	 */
	public void insertUserCollect(String token, String collect_someid, String collect_goodstype, 
			String collect_type, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("collect_someid", collect_someid);
		param.put("collect_goodstype", collect_goodstype);
		param.put("collect_type", collect_type);
		String url = MAINADDRESS + "collect/InsertUserCollect.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				// This handler has no FAILURE_CODE branch, so a failed request goes straight to
				// parsing; whatever result then holds either parses as a reply or lands in the
				// catch below as EXCEPTION_CODE, never as NO_RESPONSE_CODE.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					callback.callback(Integer.parseInt(status), msg, null);
				} catch (Exception e) {
					callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
				}
			}
			
		}).post();
	}

	/**
	 * Removes a favourite through collect/deleteUserCollect.htm. The parameter key is spelled
	 * cllect_id and must stay so for the server to read it. Like insertUserCollect, failures never
	 * produce NO_RESPONSE_CODE.
	 */
	public void deleteUserCollect(String cllect_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cllect_id", cllect_id);
		String url = MAINADDRESS + "collect/deleteUserCollect.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				// Without a failure check, both a network failure and bad JSON surface as
				// EXCEPTION_CODE with the parsing message.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					callback.callback(Integer.parseInt(status), msg, null);
				} catch (Exception e) {
					callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
				}
			}
			
		}).post();
	}
	
	/**
	 * Lists the user's favourites of one collect_type from collect/GetUserCollect.htm. Each row
	 * holds the ids and types needed to reopen the item, plus icon_url, name and company_name for
	 * display. An empty list is delivered for a non-"1" status.
	 */
	public void getUserCollect(String token, String collect_type, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("collect_type", collect_type);
		String url = MAINADDRESS + "collect/GetUserCollect.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> temp = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", Tools.findValue(jsonObject2, "id"));
									map.put("collect_someid", Tools.findValue(jsonObject2, "collect_someid"));
									map.put("collect_goodstype", Tools.findValue(jsonObject2, "collect_goodstype"));
									map.put("collect_type", Tools.findValue(jsonObject2, "collect_type"));
									map.put("collect_time", Tools.findValue(jsonObject2, "collect_time"));
									map.put("icon_url", Tools.findValue(jsonObject2, "icon_url"));
									map.put("name", Tools.findValue(jsonObject2, "name"));
									map.put("company_name", Tools.findValue(jsonObject2, "company_name"));
									temp.add(map);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Fetches advert data for a city from advert/classify.do with the torn and typeid filters
	 * passed through unchanged. On success the map comes from ParseJSONData.PARSEWATCHADS;
	 * otherwise null is delivered.
	 */
	public void watchAds(String city_id, String torn, String typeid, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("city_id", city_id);
		param.put("torn", torn);
		param.put("typeid", typeid);
		String url = MAINADDRESS + "advert/classify.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARSEWATCHADS(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Fetches one advert from advert/showinfo.do by advert_id, with token and city_id. Parsing
	 * goes to ParseJSONData.PARSEADSDETAIL on success, and null is delivered otherwise.
	 */
	public void adsDetail(String token, String city_id, String advert_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("city_id", city_id);
		param.put("advert_id", advert_id);
		String url = MAINADDRESS + "advert/showinfo.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARSEADSDETAIL(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Loads the city list from index.do with no parameters. Each entry carries id, letter and
	 * city_name, where letter lets a picker group cities; the server's order is kept because
	 * entries are appended in array order.
	 */
	public void cityList(final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		String url = MAINADDRESS + "index.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> temp = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", Tools.findValue(jsonObject1, "id"));
									map.put("letter", Tools.findValue(jsonObject1, "letter"));
									map.put("city_name", Tools.findValue(jsonObject1, "city_name"));
									temp.add(map);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Starts the forgotten-password flow at user/ForgotPassword.htm with user_name and token. Only
	 * status and msg come back; the code itself is checked later when updatePass sends it.
	 */
	public void getForgetCheckCode(String user_name, String token, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user_name", user_name);
		param.put("token", token);
		String url = MAINADDRESS + "user/ForgotPassword.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Sets a new password at user/UpdatePassword.htm. It sends the code under verificatio_code,
	 * the same key verificationCode uses, so the user must first receive a code, for example
	 * through getForgetCheckCode. Only status and msg are returned.
	 */
	public void updatePass(String user_name, String token, String user_pass, String verificatio_code, 
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user_name", user_name);
		param.put("token", token);
		param.put("user_pass", user_pass);
		param.put("verificatio_code", verificatio_code);
		String url = MAINADDRESS + "user/UpdatePassword.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Posts a company id and two amounts to advert/pickup.do. The amounts are forwarded as the
	 * caller's strings without conversion or range checks here, and the reply carries no data.
	 */
	public void pickupYb(String company_id, String advert_look_yb, String advert_share_yb, 
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("company_id", company_id);
		param.put("advert_look_yb", advert_look_yb);
		param.put("advert_share_yb", advert_share_yb);
		String url = MAINADDRESS + "advert/pickup.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Sends the same advert parameters to one of two endpoints picked by the int type: 1 selects
	 * advert/pickupAction.do and any other value, such as 2 or 0, selects advert/shareAction.do.
	 * The reply carries only status and msg.
	 */
	public void pickupNext(int type, String token, String city_id, String company_id,
			String advert_id, String advert_look_yb, String advert_share_yb,
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("city_id", city_id);
		param.put("company_id", company_id);
		param.put("advert_id", advert_id);
		param.put("advert_look_yb", advert_look_yb);
		param.put("advert_share_yb", advert_share_yb);
		String url;
		// The endpoint is fixed before the request is built; the type value itself is not sent to
		// the server.
		if(type == 1){
			url = MAINADDRESS + "advert/pickupAction.do";
		}else{
			url = MAINADDRESS + "advert/shareAction.do";
		}
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				// The int parameter type of onCallback hides the method's own int type, so this
				// test sees the network outcome, not the pickup or share choice.
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * First step of the exchange order, posted to order/createone.do. goods_coupon is final
	 * because the callback reads it again: only the exact string "1" sets hasCoupon, so "1" yields
	 * true while null, "0" or "true" yield false. The flag then steers
	 * ParseJSONData.PARESEDUIHUANONE, and null is delivered for a non-"1" status.
	 */
	public void pressDuihuan(String token, String goods_id, String change_useramount, 
			final String goods_coupon, String company_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("goods_id", goods_id);
		param.put("change_useramount", change_useramount);
		param.put("goods_coupon", goods_coupon);
		param.put("company_id", company_id);
		String url = MAINADDRESS + "order/createone.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							boolean hasCoupon = false;
							// The string comparison is written with the constant first, so a null
							// goods_coupon is read as no coupon instead of throwing.
							if("1".equals(goods_coupon)){
								hasCoupon = true;
							}
							temp = ParseJSONData.PARESEDUIHUANONE(jsonObject, hasCoupon);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Second exchange step, posted to order/createtwo.do with count, amount and goods_mail. Data
	 * comes back only when the status is "1" and goods_mail equals "1"; in every other case the
	 * caller gets null data even on success.
	 */
	public void ConfirmDuihuan(String token, String goods_id, String goods_count, String change_useramount, 
			final String goods_mail, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("goods_id", goods_id);
		param.put("goods_count", goods_count);
		param.put("change_useramount", change_useramount);
		param.put("goods_mail", goods_mail);
		String url = MAINADDRESS + "order/createtwo.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							// For example, status "1" with goods_mail "0" gives (1, msg, null);
							// with goods_mail "1" the map comes from
							// ParseJSONData.PARSEDUIHUANTWO.
							if("1".equals(goods_mail)){
								temp = ParseJSONData.PARSEDUIHUANTWO(jsonObject);
							}
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Final exchange step at order/createthree.do, carrying payment password, prices, mail and
	 * address fields, pay type and coupon id as the caller's strings. On success the object field
	 * is returned under "object"; confirmPayOrder2 posts to the same endpoint with a different
	 * parameter set.
	 */
	public void duihuanThree(String token, String payforpass, String company_id, String goods_id,
			String goods_type,	String goods_count, String goods_price_rmb,	String change_price_rmb,
			String change_price_yb,	String goods_mail, String goods_mailmoney, String order_addressee,
			String order_uphone, String order_address, String rmbpayfortype, String user_coupon_id,
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("payforpass", payforpass);
		param.put("company_id", company_id);
		param.put("goods_id", goods_id);
		param.put("goods_type", goods_type);
		param.put("goods_count", goods_count);
		param.put("goods_price_rmb", goods_price_rmb);
		param.put("change_price_rmb", change_price_rmb);
		param.put("change_price_yb", change_price_yb);
		param.put("goods_mail", goods_mail);
		param.put("goods_mailmoney", goods_mailmoney);
		param.put("order_addressee", order_addressee);
		param.put("order_uphone", order_uphone);
		param.put("order_address", order_address);
		param.put("rmbpayfortype", rmbpayfortype);
		param.put("user_coupon_id", user_coupon_id);
		String url = MAINADDRESS + "order/createthree.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							temp = new HashMap<String, Object>();
							// getString is strict here, so a success reply without object fails to
							// parse and reaches the caller as EXCEPTION_CODE instead of status 1.
							temp.put("object", jsonObject.getString("object"));
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Pages through the user's orders filtered by order_status. isDuihuan picks between
	 * order/GetUserChageInfo.htm and order/GetUserOrderInfos.htm, while both replies are parsed by
	 * ParseJSONData.PARSEORDERLIST into one list shape. Null is delivered for a non-"1" status.
	 */
	public void getUserOrderInfos(boolean isDuihuan, String token, String order_status, String currentPage, 
			String pageNumber, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("order_status", order_status);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url;
		if(isDuihuan){
			url = MAINADDRESS + "order/GetUserChageInfo.htm";
		}else{
			url = MAINADDRESS + "order/GetUserOrderInfos.htm";
		}
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> tempList = null;
						if("1".equals(status)){
							tempList = ParseJSONData.PARSEORDERLIST(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, tempList);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Requests payment data for an existing order by order_code from order/goPayFor.do. On success
	 * the map comes from ParseJSONData.PARSEPAYORDER; otherwise null is delivered.
	 */
	public void getPayFpr(String token, String order_code, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("order_code", order_code);
		String url = MAINADDRESS + "order/goPayFor.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARSEPAYORDER(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Closes an order through companyorder/setClose.do, sending order_id and order_closewho but no
	 * order_closeinfo. setClose below uses the same endpoint and adds that field.
	 */
	public void cancelOrder(String order_id, String order_closewho, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_id", order_id);
		param.put("order_closewho", order_closewho);
		String url = MAINADDRESS + "companyorder/setClose.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}

	/**
	 * Fetches one order; isDuihuan picks order/GetUserChageInfoOne.htm or
	 * order/GetUserOrderInfoOne.htm and is also handed to ParseJSONData.PARESEORDERDETAIL, which
	 * is why it is final. salesOrderDetail reuses that parser with a flag derived from the pay
	 * type.
	 */
	public void orderDetail(final boolean isDuihuan, String token, String order_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_id", order_id);
		param.put("token", token);
		String url;
		if(isDuihuan){
			url = MAINADDRESS + "order/GetUserChageInfoOne.htm";
		}else{
			url = MAINADDRESS + "order/GetUserOrderInfoOne.htm";
		}
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARESEORDERDETAIL(jsonObject, isDuihuan);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Pays for an existing order through order/createthree.do, the same endpoint as duihuanThree,
	 * identified here by order_code and user_id. rmbpayfortype is final because the callback
	 * checks it again to decide whether the object field is returned.
	 */
	public void confirmPayOrder2(String token, String payforpass, String order_code, String user_id, 
			String order_payfortype, String goods_count, String goods_price, String order_mailmoney,
			String order_addressee, String order_uphone, String order_address,
			final String rmbpayfortype,
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user_id", user_id);
		param.put("token", token);
		param.put("order_code", order_code);
		param.put("order_payfortype", order_payfortype);
		param.put("goods_count", goods_count);
		param.put("goods_price", goods_price);
		param.put("order_mailmoney", order_mailmoney);
		param.put("order_addressee", order_addressee);
		param.put("order_uphone", order_uphone);
		param.put("order_address", order_address);
		param.put("payforpass", payforpass);
		param.put("rmbpayfortype", rmbpayfortype);
		String url = MAINADDRESS + "order/createthree.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						Map<String, Object> temp = null;
						String msg = jsonObject.getString("msg");
						if("1".equals(status)){
							// Only pay types "1" and "2" return data: status "1" with
							// rmbpayfortype "2" yields a map holding object, while rmbpayfortype
							// "3" or null yields null data on the same success.
							if("1".equals(rmbpayfortype) || "2".equals(rmbpayfortype)){
								temp = new HashMap<String, Object>();
								temp.put("object", jsonObject.getString("object"));
							}
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
			
		}).post();
	}
	
	/**
	 * Asks company/admin.do about the token's account and reports only status and msg, so the
	 * caller reads the answer from the status code alone.
	 */
	public void isSales(String token, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		String url = MAINADDRESS + "company/admin.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Submits a company application to company/RegisterCompany.htm with eleven descriptive fields.
	 * All values are sent as given, null included, and the reply carries no data.
	 */
	public void applySales(String token, String city_id, String company_name, String company_phone,
			String company_cityaddress, String company_address, String company_category, String company_info,
			String company_property, String company_special, String company_index, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("city_id", city_id);
		param.put("company_name", company_name);
		param.put("company_phone", company_phone);
		param.put("company_cityaddress", company_cityaddress);
		param.put("company_address", company_address);
		param.put("company_category", company_category);
		param.put("company_info", company_info);
		param.put("company_property", company_property);
		param.put("company_special", company_special);
		param.put("company_index", company_index);
		String url = MAINADDRESS + "company/RegisterCompany.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Pages through the caller's own business listings at business/QueryCompanyBusiness.htm. Rows
	 * carry the listing fields needed for editing, including investment, phone, content and
	 * picture URL, beyond the eight fields getCompanyBusiness keeps. The content field is read
	 * under the server's key business_conteng.
	 */
	public void queryCompanyBusiness(String token, String currentPage, String pageNumber, 
			final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "business/QueryCompanyBusiness.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject1, "id"));
									temp.put("company_id", Tools.findValue(jsonObject1, "company_id"));
									temp.put("business_title", Tools.findValue(jsonObject1, "business_title"));
									temp.put("business_investment", Tools.findValue(jsonObject1, "business_investment"));
									temp.put("business_phone", Tools.findValue(jsonObject1, "business_phone"));
									temp.put("business_conteng", Tools.findValue(jsonObject1, "business_conteng"));
									temp.put("business_picurl", Tools.findValue(jsonObject1, "business_picurl"));
									temp.put("company_name", Tools.findValue(jsonObject1, "company_name"));
									temp.put("company_logo", Tools.findValue(jsonObject1, "company_logo"));
									temp.put("category_name", Tools.findValue(jsonObject1, "category_name"));
									temp.put("company_cityaddress", Tools.findValue(jsonObject1, "company_cityaddress"));
									temp.put("business_createtime", Tools.findValue(jsonObject1, "business_createtime"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Creates a business listing at business/InsertCompanyBusiness.htm. The keys, including
	 * business_conteng, match those read back by queryCompanyBusiness, so the two methods must
	 * change together.
	 */
	public void addInvestInfo(String token, String business_title, String business_investment, 
			String business_phone, String business_conteng, String business_picurl, 
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("business_title", business_title);
		param.put("business_investment", business_investment);
		param.put("business_phone", business_phone);
		param.put("business_conteng", business_conteng);
		param.put("business_picurl", business_picurl);
		String url = MAINADDRESS + "business/InsertCompanyBusiness.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Pages through the company's exchange places at company/listChangeAddress.do. Each row keeps
	 * change_address, change_phone and change_time along with ids and state, and an empty list is
	 * delivered for a non-"1" status.
	 */
	public void listChangeAddress(String token, String currentPage, String pageNumber, 
			final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "company/listChangeAddress.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject1, "id"));
									temp.put("company_id", Tools.findValue(jsonObject1, "company_id"));
									temp.put("change_address", Tools.findValue(jsonObject1, "change_address"));
									temp.put("change_phone", Tools.findValue(jsonObject1, "change_phone"));
									temp.put("change_time", Tools.findValue(jsonObject1, "change_time"));
									temp.put("user_id", Tools.findValue(jsonObject1, "user_id"));
									temp.put("state", Tools.findValue(jsonObject1, "state"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Adds an exchange place at company/saveChangeAddress.do using the same change_address,
	 * change_time and change_phone keys that listChangeAddress returns.
	 */
	public void addDuihuanPlace(String token, String change_address, String change_time, 
			String change_phone, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("change_address", change_address);
		param.put("change_time", change_time);
		param.put("change_phone", change_phone);
		String url = MAINADDRESS + "company/saveChangeAddress.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Deletes an exchange place by the id from a listChangeAddress row, sending the token as well,
	 * and reports only status and msg.
	 */
	public void delChangeAddress(String token, String id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("id", id);
		String url = MAINADDRESS + "company/delChangeAddress.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Loads the token owner's company record from company/getComPanyByToken.htm. On success every
	 * listed field is copied from object into a flat map, including bank details and balances; any
	 * other status delivers null.
	 */
	public void getSalesInfo(String token, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		String url = MAINADDRESS + "company/getComPanyByToken.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						Map<String, Object> temp = null; 
						String msg = jsonObject.getString("msg");
						if("1".equals(status)){
							temp = new HashMap<String, Object>();
							// The nested object is fetched only after the status check, so a
							// failed status never fails here on a missing object.
							JSONObject jsonObject1 = jsonObject.getJSONObject("object");
							temp.put("id", Tools.findValue(jsonObject1, "id"));
							temp.put("user_id", Tools.findValue(jsonObject1, "user_id"));
							temp.put("city_id", Tools.findValue(jsonObject1, "city_id"));
							temp.put("company_category", Tools.findValue(jsonObject1, "company_category"));
							temp.put("company_logo", Tools.findValue(jsonObject1, "company_logo"));
							temp.put("company_name", Tools.findValue(jsonObject1, "company_name"));
							temp.put("company_bank", Tools.findValue(jsonObject1, "company_bank"));
							temp.put("company_bankname", Tools.findValue(jsonObject1, "company_bankname"));
							temp.put("company_bankaccount", Tools.findValue(jsonObject1, "company_bankaccount"));
							temp.put("company_address", Tools.findValue(jsonObject1, "company_address"));
							temp.put("company_cityaddress", Tools.findValue(jsonObject1, "company_cityaddress"));
							temp.put("company_phone", Tools.findValue(jsonObject1, "company_phone"));
							temp.put("company_info", Tools.findValue(jsonObject1, "company_info"));
							temp.put("company_photo", Tools.findValue(jsonObject1, "company_photo"));
							temp.put("company_property", Tools.findValue(jsonObject1, "company_property"));
							temp.put("company_special", Tools.findValue(jsonObject1, "company_special"));
							temp.put("company_index", Tools.findValue(jsonObject1, "company_index"));
							temp.put("company_validation", Tools.findValue(jsonObject1, "company_validation"));
							temp.put("company_returninfo", Tools.findValue(jsonObject1, "company_returninfo"));
							temp.put("company_balance_rmb", Tools.findValue(jsonObject1, "company_balance_rmb"));
							temp.put("company_balance_yb", Tools.findValue(jsonObject1, "company_balance_yb"));
							temp.put("company_withdraw_q", Tools.findValue(jsonObject1, "company_withdraw_q"));
							temp.put("company_withdraw_a", Tools.findValue(jsonObject1, "company_withdraw_a"));
							temp.put("company_regtime", Tools.findValue(jsonObject1, "company_regtime"));
							temp.put("company_successtime", Tools.findValue(jsonObject1, "company_successtime"));
							temp.put("company_ybstatus", Tools.findValue(jsonObject1, "company_ybstatus"));
							temp.put("company_status", Tools.findValue(jsonObject1, "company_status"));
							temp.put("state", Tools.findValue(jsonObject1, "state"));
							temp.put("category_name", Tools.findValue(jsonObject1, "category_name"));
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	
	/**
	 * Updates a company's bank fields at company/updateBankInfo.htm, keyed by company_id with no
	 * token. The temp variable stays null, so the caller always receives null data.
	 */
	public void updateBankInfo(String company_id, String company_bank, String company_bankname, String company_bankaccount, 
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("company_id", company_id);
		param.put("company_bank", company_bank);
		param.put("company_bankname", company_bankname);
		param.put("company_bankaccount", company_bankaccount);
		String url = MAINADDRESS + "company/updateBankInfo.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						Map<String, Object> temp = null; 
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Posts a parameter map built by the caller to company/UpdateCompany.htm. The map is handed to
	 * NetService as is, so its keys must already match the server's field names, for example those
	 * returned by getSalesInfo.
	 */
	public void updateSalesInfo(Map<String, Object> param, final ReturnCallback callback){
		String url = MAINADDRESS + "company/UpdateCompany.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Creates a goods record at goodsinfo/InsertGoodsInfo.htm from the caller's map, which is sent
	 * without any keys added or checked here.
	 */
	public void addGoods(Map<String, Object> param, final ReturnCallback callback){
		String url = MAINADDRESS + "goodsinfo/InsertGoodsInfo.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Pages through the company's goods by type and status at goodsinfo/QueryGoodsInfos.htm. Rows
	 * come from ParseJSONData.PARSEGOODSLIST, the same parser queryGoods uses, and null is
	 * delivered for a non-"1" status.
	 */
	public void getSalesGoodsList(String token,	String goods_type, 
			String goods_status, String currentPage, String pageNumber,
			final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("goods_type", goods_type);
		param.put("goods_status", goods_status);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "goodsinfo/QueryGoodsInfos.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARSEGOODSLIST(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Sends goodsinfo_id to goodsinfo/ShelvesGoodsInfo.htm. It differs from shangjiaGoods and
	 * delGoods only in the endpoint path; all three return just status and msg.
	 */
	public void shelvesGoods(String goodsinfo_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("goodsinfo_id", goodsinfo_id);
		String url = MAINADDRESS + "goodsinfo/ShelvesGoodsInfo.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Sends goodsinfo_id to goodsinfo/AddedGoodsInfo.htm and reports only status and msg.
	 */
	public void shangjiaGoods(String goodsinfo_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("goodsinfo_id", goodsinfo_id);
		String url = MAINADDRESS + "goodsinfo/AddedGoodsInfo.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Deletes a goods record by goodsinfo_id at goodsinfo/DeleteGoodsInfo.htm, with no token, and
	 * reports only status and msg.
	 */
	public void delGoods(String goodsinfo_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("goodsinfo_id", goodsinfo_id);
		String url = MAINADDRESS + "goodsinfo/DeleteGoodsInfo.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	
	/**
	 * Creates a coupon at coupon/save.do. Start and end times, money and amount are forwarded as
	 * strings, so any date format or numeric range is enforced by the server, not here.
	 */
	public void addCoupon(String token, String coupon_title, String coupon_starttime, 
			String coupon_endtime, String coupon_money, String coupon_amount, 
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("coupon_title", coupon_title);
		param.put("coupon_starttime", coupon_starttime);
		param.put("coupon_endtime", coupon_endtime);
		param.put("coupon_money", coupon_money);
		param.put("coupon_amount", coupon_amount);
		String url = MAINADDRESS + "coupon/save.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	
	/**
	 * Pages through the company's coupons at coupon/companylist.do. Rows include both
	 * coupon_amount and coupon_stock, which lets a caller show how many remain out of the issued
	 * amount.
	 */
	public void getSalesCoupons(String token, String currentPage, String pageNumber, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "coupon/companylist.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject1, "id"));
									temp.put("company_id", Tools.findValue(jsonObject1, "company_id"));
									temp.put("coupon_title", Tools.findValue(jsonObject1, "coupon_title"));
									temp.put("coupon_starttime", Tools.findValue(jsonObject1, "coupon_starttime"));
									temp.put("coupon_endtime", Tools.findValue(jsonObject1, "coupon_endtime"));
									temp.put("coupon_money", Tools.findValue(jsonObject1, "coupon_money"));
									temp.put("coupon_amount", Tools.findValue(jsonObject1, "coupon_amount"));
									temp.put("coupon_stock", Tools.findValue(jsonObject1, "coupon_stock"));
									temp.put("coupon_createtime", Tools.findValue(jsonObject1, "coupon_createtime"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Creates an advert at advert/saveAd.do with picture path, texts, company URL, phone and
	 * address. editAds posts to the same endpoint and adds advert_id, so this method, which sends
	 * none, stands for a new advert.
	 */
	public void addAds(String token, String advert_picpath, String advert_title,
			String advert_content, String advert_message, String advert_companyurl,
			String advert_phone, String advert_address, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("advert_picpath", advert_picpath);
		param.put("advert_title", advert_title);
		param.put("advert_content", advert_content);
		param.put("advert_message", advert_message);
		param.put("advert_companyurl", advert_companyurl);
		param.put("advert_phone", advert_phone);
		param.put("advert_address", advert_address);
		String url = MAINADDRESS + "advert/saveAd.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Asks advert/saveAdLink.do for the company's city address, address and phone. On success
	 * these three fields come back in a map; on any other status an empty map, not null, is
	 * delivered.
	 */
	public void getAddressAndPhone(String token, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		String url = MAINADDRESS + "advert/saveAdLink.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = new HashMap<String, Object>();
						if("1".equals(status)){
							JSONObject jsonObject1 = jsonObject.getJSONObject("object");
							temp.put("company_cityaddress", Tools.findValue(jsonObject1, "company_cityaddress"));
							temp.put("company_address", Tools.findValue(jsonObject1, "company_address"));
							temp.put("company_phone", Tools.findValue(jsonObject1, "company_phone"));
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Pages through the company's adverts filtered by advert_status at advert/searchByStatus.do.
	 * Rows include advert_returninfo next to the editable texts, and an empty list is delivered
	 * for a non-"1" status.
	 */
	public void getSalesAdverts(String token, String advert_status, String currentPage, String pageNumber,
			final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("advert_status", advert_status);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "advert/searchByStatus.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject1, "id"));
									temp.put("advert_title", Tools.findValue(jsonObject1, "advert_title"));
									temp.put("advert_createtime", Tools.findValue(jsonObject1, "advert_createtime"));
									temp.put("advert_message", Tools.findValue(jsonObject1, "advert_message"));
									temp.put("advert_content", Tools.findValue(jsonObject1, "advert_content"));
									temp.put("advert_companyurl", Tools.findValue(jsonObject1, "advert_companyurl"));
									temp.put("advert_returninfo", Tools.findValue(jsonObject1, "advert_returninfo"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Edits an existing advert through advert/saveAd.do, the same endpoint as addAds; advert_id is
	 * the only key that separates an edit from a create. Phone and address are not sent on edit.
	 */
	public void editAds(String token, String advert_id, String advert_title,
			String advert_message, String advert_content, String advert_companyurl, String advert_picpath, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("advert_id", advert_id);
		param.put("advert_picpath", advert_picpath);
		param.put("advert_title", advert_title);
		param.put("advert_message", advert_message);
		param.put("advert_content", advert_content);
		param.put("advert_companyurl", advert_companyurl);
		String url = MAINADDRESS + "advert/saveAd.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	
	/**
	 * Loads the user's balance entries from user/GetmyBalance.htm as a list of maps. Each row
	 * keeps getmoney_code, getmoney_name, getmoney_amount, seq, state and create_time, and an
	 * empty list is delivered for a non-"1" status.
	 */
	public void getmyBalance(String token, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		String url = MAINADDRESS + "user/GetmyBalance.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject1, "id"));
									temp.put("getmoney_code", Tools.findValue(jsonObject1, "getmoney_code"));
									temp.put("getmoney_name", Tools.findValue(jsonObject1, "getmoney_name"));
									temp.put("state", Tools.findValue(jsonObject1, "state"));
									temp.put("seq", Tools.findValue(jsonObject1, "seq"));
									temp.put("create_time", Tools.findValue(jsonObject1, "create_time"));
									temp.put("getmoney_amount", Tools.findValue(jsonObject1, "getmoney_amount"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Lists the user's coupons from coupon/userlist.do. The token is read from the User singleton,
	 * as in getUserInfo, so it sends whatever login last stored. Each row holds id, coupon_status,
	 * title, start and end times and money.
	 */
	public void myCouponsList(Context context, final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", User.getInstance(context).getToken());
		String url = MAINADDRESS + "coupon/userlist.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject1, "id"));
									temp.put("coupon_status", Tools.findValue(jsonObject1, "coupon_status"));
									temp.put("coupon_title", Tools.findValue(jsonObject1, "coupon_title"));
									temp.put("coupon_starttime", Tools.findValue(jsonObject1, "coupon_starttime"));
									temp.put("coupon_endtime", Tools.findValue(jsonObject1, "coupon_endtime"));
									temp.put("coupon_money", Tools.findValue(jsonObject1, "coupon_money"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	

	/**
	 * Loads a ranking page from develop/getmoneyorder/search.do with the token from User. On
	 * success object must be an object with an orderlist array: its rows go under "list", and the
	 * caller's own total and position are copied alongside as mygetmoneytotal and myorder. A
	 * non-"1" status delivers null.
	 */
	public void paihangList(Context context, String currentPage, String pageNumber, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", User.getInstance(context).getToken());
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "develop/getmoneyorder/search.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> map = null;
						if("1".equals(status)){
							map = new HashMap<String, Object>();
							List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
							JSONObject json = jsonObject.getJSONObject("object");
							JSONArray jsonArray = json.getJSONArray("orderlist");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("user_icon", Tools.findValue(jsonObject1, "user_icon"));
									temp.put("user_name", Tools.findValue(jsonObject1, "user_name"));
									temp.put("getmoney_total", Tools.findValue(jsonObject1, "getmoney_total"));
									temp.put("rownum", Tools.findValue(jsonObject1, "rownum"));
									list.add(temp);
								}
							}
							// The three entries are added only after the loop, so a success reply
							// with an empty orderlist still gives a map with an empty list plus
							// the two summary values.
							map.put("list", list);
							map.put("mygetmoneytotal", Tools.findValue(json, "mygetmoneytotal"));
							map.put("myorder", Tools.findValue(json, "myorder"));
						}
						callback.callback(Integer.parseInt(status), msg, map);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Loads red-packet data for the token from briberymoney/query.htm;
	 * ParseJSONData.PARSEHONGBAOLIST builds the map on success, and null is delivered otherwise.
	 */
	public void hongbaoList(String token, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		String url = MAINADDRESS + "briberymoney/query.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARSEHONGBAOLIST(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Posts the caller's parameter map to briberymoney/send.htm without adding the token or any
	 * other key, so the caller must place every field the server expects.
	 */
	public void sendHongbao(Map<String, Object> param, final ReturnCallback callback){
		String url = MAINADDRESS + "briberymoney/send.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Sends a recommend value with the token to user/SetRecommend.htm. getUserInfo returns the
	 * stored value under the same recommend key, so the two can be compared after a call.
	 */
	public void setThanks(String token, String recommend, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("recommend", recommend);
		String url = MAINADDRESS + "user/SetRecommend.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Loads balance details filtered by getmoney_type and getmoney_time from
	 * user/GetmyBalanceDetails.htm. ParseJSONData.PARSEMYBALANCEDETAILS builds the map on success,
	 * and null is delivered otherwise.
	 */
	public void getmyBalanceDetails(String token, String getmoney_type, String getmoney_time, 
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("getmoney_type", getmoney_type);
		param.put("getmoney_time", getmoney_time);
		String url = MAINADDRESS + "user/GetmyBalanceDetails.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							temp = ParseJSONData.PARSEMYBALANCEDETAILS(jsonObject);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Searches the company's orders by pay type, status, code and searchType with paging at
	 * companyorder/search.do. Each row carries daysofnopayfor along with code, type, status and
	 * creation time, and an empty list is delivered for a non-"1" status.
	 */
	public void salesOrderSearch(String token, String order_payfortype, String order_status, String order_code, 
			String searchType, String currentPage, String pageNumber,final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("order_payfortype", order_payfortype);
		param.put("order_status", order_status);
		param.put("order_code", order_code);
		param.put("searchType", searchType);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "companyorder/search.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject1, "id"));
									temp.put("order_code", Tools.findValue(jsonObject1, "order_code"));
									temp.put("order_payfortype", Tools.findValue(jsonObject1, "order_payfortype"));
									temp.put("order_status", Tools.findValue(jsonObject1, "order_status"));
									temp.put("order_createtime", Tools.findValue(jsonObject1, "order_createtime"));
									temp.put("daysofnopayfor", Tools.findValue(jsonObject1, "daysofnopayfor"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Fetches one company-side order from companyorder/info.do. order_payfortype is final because
	 * the callback uses it to pick the parser mode passed to ParseJSONData.PARESEORDERDETAIL, the
	 * same parser orderDetail uses.
	 */
	public void salesOrderDetail(String order_id, final String order_payfortype, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_id", order_id);
		param.put("order_payfortype", order_payfortype);
		String url = MAINADDRESS + "companyorder/info.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							boolean isDuihuan;
							// Only the exact string "1" selects the non-exchange mode: "1" gives
							// isDuihuan false, while "2", "" or null all give true.
							if("1".equals(order_payfortype)){
								isDuihuan = false;
							}else{
								isDuihuan = true;
							}
							temp = ParseJSONData.PARESEORDERDETAIL(jsonObject, isDuihuan);
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Marks an order as sent at companyorder/setSend.do, identified by order_code rather than
	 * order id, and reports only status and msg.
	 */
	public void sendGoods(String order_code, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_code", order_code);
		String url = MAINADDRESS + "companyorder/setSend.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Completes an order at companyorder/setOverForLocal.do by order_code. setOverForMail uses a
	 * separate endpoint and also sends who completed it.
	 */
	public void duihuanSuccess(String order_code, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_code", order_code);
		String url = MAINADDRESS + "companyorder/setOverForLocal.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Closes an order at companyorder/setClose.do with a reason in order_closeinfo and the closing
	 * side in order_closewho. cancelOrder hits the same endpoint without a reason.
	 */
	public void setClose(String order_id, String order_closeinfo, String order_closewho, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_id", order_id);
		param.put("order_closeinfo", order_closeinfo);
		param.put("order_closewho", order_closewho);
		String url = MAINADDRESS + "companyorder/setClose.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Claims a coupon for the token's user at coupon/receive.do, sending both coupon_id and
	 * company_id, and reports only status and msg.
	 */
	public void adaptCoupon(String token, String coupon_id, String company_id, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("coupon_id", coupon_id);
		param.put("company_id", company_id);
		String url = MAINADDRESS + "coupon/receive.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Requests a code for setting the payment password from user/payforpass/getVC.do. On success
	 * object comes back under "object" via Tools.findValue; otherwise null is delivered.
	 */
	public void getPayVersionCode(String token, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		String url = MAINADDRESS + "user/payforpass/getVC.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						Map<String, Object> temp = null; 
						if("1".equals(status)){
							temp = new HashMap<String, Object>();
							temp.put("object", Tools.findValue(jsonObject, "object"));
						}
						// msg is read after the data step, yet a reply without msg still throws
						// here and becomes EXCEPTION_CODE, because the callback has not run yet.
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Saves the payment password together with the code from getPayVersionCode at
	 * user/payforpass/savePayforPass.do. The reply carries no data, and the same password later
	 * travels as payforpass in duihuanThree and confirmPayOrder2.
	 */
	public void savePayforPass(String token, String user_payforpass, String user_validateCode, 
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("user_payforpass", user_payforpass);
		param.put("user_validateCode", user_validateCode);
		String url = MAINADDRESS + "user/payforpass/savePayforPass.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Pages through one company's goods of one goods_type at goodsinfo/queryMoregoods.do. Each row
	 * keeps three price fields and the small picture, and an empty list is delivered for a non-"1"
	 * status.
	 */
	public void queryMoreGoods(String company_id, String goods_type, String currentPage, String pageNumber,
			final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("company_id", company_id);
		param.put("goods_type", goods_type);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "goodsinfo/queryMoregoods.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("id", Tools.findValue(jsonObject1, "id"));
									temp.put("company_id", Tools.findValue(jsonObject1, "company_id"));
									temp.put("goods_type", Tools.findValue(jsonObject1, "goods_type"));
									temp.put("goods_name", Tools.findValue(jsonObject1, "goods_name"));
									temp.put("goods_price_rmb", Tools.findValue(jsonObject1, "goods_price_rmb"));
									temp.put("change_price_rmb", Tools.findValue(jsonObject1, "change_price_rmb"));
									temp.put("change_price_yb", Tools.findValue(jsonObject1, "change_price_yb"));
									temp.put("goods_picsmall", Tools.findValue(jsonObject1, "goods_picsmall"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Pages through the user's recharge records at recharge/queryRecharge.htm. Rows keep
	 * recharge_code, recharge_price, state, create_time and notify_url, the same keys
	 * withdrawRecords fills, so one list layout can show both.
	 */
	public void chongzhiRecord(String token, String currentPage, String pageNumber,
			final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "recharge/queryRecharge.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									temp.put("recharge_code", Tools.findValue(jsonObject1, "recharge_code"));
									temp.put("recharge_price", Tools.findValue(jsonObject1, "recharge_price"));
									temp.put("state", Tools.findValue(jsonObject1, "state"));
									temp.put("create_time", Tools.findValue(jsonObject1, "create_time"));
									temp.put("notify_url", Tools.findValue(jsonObject1, "notify_url"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Creates a recharge order at pay/CreateRechargeOrder.htm with amount and pay type. On success
	 * the object field is returned under "object", and a success reply lacking it fails as
	 * EXCEPTION_CODE because getString is strict.
	 */
	public void chongzhi(String token, String recharge_price, String rmbpayfortype,
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("recharge_price", recharge_price);
		param.put("rmbpayfortype", rmbpayfortype);
		String url = MAINADDRESS + "pay/CreateRechargeOrder.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						Map<String, Object> temp = null;
						if("1".equals(status)){
							temp = new HashMap<String, Object>();
							temp.put("object", jsonObject.getString("object"));
						}
						callback.callback(Integer.parseInt(status), msg, temp);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Requests a withdrawal of withdraw_money at withdrawwho/createWithdrawWho.htm. The String
	 * type goes into the map before the callback exists; inside the callback, type refers to the
	 * int network outcome instead.
	 */
	public void withdrawals(String token, String type, String withdraw_money,
			final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("type", type);
		param.put("withdraw_money", withdraw_money);
		String url = MAINADDRESS + "withdrawwho/createWithdrawWho.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}

	/**
	 * Pages through withdrawal records for a String type at withdrawwho/queryWithdrawWho.htm. As
	 * in withdrawals, the int type in onCallback hides that String parameter, so the failure test
	 * reads the network outcome.
	 */
	public void withdrawRecords(String token, String type, String currentPage, String pageNumber,
			final ReturnCallbackForList callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("type", type);
		param.put("currentPage", currentPage);
		param.put("pageNumber", pageNumber);
		String url = MAINADDRESS + "withdrawwho/queryWithdrawWho.htm";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
						if("1".equals(status)){
							JSONArray jsonArray = jsonObject.getJSONArray("object");
							if(jsonArray != null && jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length() ; i ++){
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									Map<String, Object> temp = new HashMap<String, Object>();
									// withdraw_money is stored under recharge_price and
									// withdraw_time under create_time, so these rows share keys
									// with chongzhiRecord rows; code reading this list must use
									// the recharge key names.
									temp.put("recharge_price", Tools.findValue(jsonObject1, "withdraw_money"));
									temp.put("create_time", Tools.findValue(jsonObject1, "withdraw_time"));
									temp.put("company_bank", Tools.findValue(jsonObject1, "company_bank"));
									temp.put("company_bankname", Tools.findValue(jsonObject1, "company_bankname"));
									temp.put("company_bankaccount", Tools.findValue(jsonObject1, "company_bankaccount"));
									temp.put("recharge_code", Tools.findValue(jsonObject1, "recharge_code"));
									list.add(temp);
								}
							}
						}
						callback.callback(Integer.parseInt(status), msg, list);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Updates the token owner's bank details at user/updateBankInfo.do. It uses the same
	 * company_bank keys as updateBankInfo but identifies the account by token instead of
	 * company_id, and getUserInfo returns these keys too.
	 */
	public void updateUserBankInfo(String token, String company_bank, String company_bankname, 
			String company_bankaccount, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("company_bank", company_bank);
		param.put("company_bankname", company_bankname);
		param.put("company_bankaccount", company_bankaccount);
		String url = MAINADDRESS + "user/updateBankInfo.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
	
	/**
	 * Completes a mailed order at companyorder/setOverForMail.do by order_code, sending
	 * order_overwho to record which side completed it. Only status and msg come back.
	 */
	public void setOverForMail(String order_code, String order_overwho, final ReturnCallback callback){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_code", order_code);
		param.put("order_overwho", order_overwho);
		String url = MAINADDRESS + "companyorder/setOverForMail.do";
		new NetService(url, param, new NetCallback(){
			@Override
			public void onCallback(int type, String result) {
				if(type == NetService.FAILURE_CODE){
					callback.callback(Constants.NO_RESPONSE_CODE, "服务器连接失败，请稍后重试~", null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						callback.callback(Integer.parseInt(status), msg, null);
					} catch (Exception e) {
						callback.callback(Constants.EXCEPTION_CODE, "数据解析异常", null);
					}
				}
			}
		}).post();
	}
}
