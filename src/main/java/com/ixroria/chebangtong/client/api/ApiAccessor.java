/*
 * Wraps the app's server calls as static methods that share one process-wide state. Each call
 * builds a request body with a Constants helper, trims it, sends it through
 * BaseAuthenticationHttpClient.doRequest, parses the reply as JSON and branches on errCode, where
 * 0 means success. On failure most calls store the server's errMessage in reqstrinfo and return
 * that code, null or an empty list, so callers read reqstrinfo after a non-success result. Login
 * calls fill user_req, Constants.sid and Application.sessionUser, which setingpwd, setpwd and
 * getApp rely on. Paged lists go through jsonlistget, which sets pagetotal and num and caches
 * first pages in LocalAccessor for cachellistget to replay. The rest builds the service menu from
 * a fixed table and an ini file of chosen ids, opens screens by id and uploads files.
 */
package com.ixroria.chebangtong.client.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.baiduapi.LukuangOverlayview;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.model.SessionUser;
import com.ixroria.chebangtong.ckt.ui.LoginActivity;
import com.ixroria.chebangtong.ckt.ui.TiYanActivity;
import com.ixroria.chebangtong.client.model.FormFile;
import com.ixroria.chebangtong.client.model.JEException;
import com.ixroria.chebangtong.client.model.User;
import com.ixroria.chebangtong.client.ui.CouponHome;
import com.ixroria.chebangtong.client.ui.ScanHome;
import com.ixroria.chebangtong.client.ui.WenDaHome;
import com.ixroria.chebangtong.client.ui.YgxList;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.FileUtils;
import com.ixroria.chebangtong.client.xml.XMLNode;
import com.ixroria.chebangtong.client.xml.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the fields below are one shared state that every screen reads and
 * writes, and the last call to finish decides their values.
 */
public class ApiAccessor {
	private static final String LOG_TAG = "ApiAccessor";
	public static int userid = -1;
	public static String username = "";
	public static String sessionid = ""; 

	/**
	 * Replaced on every uploadfiles call.
	 */
	private static XMLParser parser; 
	public static JSONArray weibotopiclistjson=null;
	/**
	 * Holds the errMessage of the most recent failed call. No method here clears it on success, so
	 * it can still show an older failure; wendaUpdateContentget also writes its success info here.
	 */
	public static String reqstrinfo = ""; 
	public static boolean loading = false;

	/**
	 * Page count of the last list loaded. jsonlistget and weibocommentsendlist reset it to 1
	 * before each request, so a failed request leaves 1.
	 */
	public static int pagetotal=1;
	/**
	 * Item count of the last list loaded. It is reset to 0 before each request, and a list's items
	 * are read only when it is above 0.
	 */
	public static int num=0;
	public static String upadaimagesurl = "";
	public static String updatesoundurl = "";
	public static byte[] imgesbuffer =null;

	public static String recordfiels = "";

	public static String returnrecordfiles = "";
	public static boolean islukuang=false;

	public static JSONObject indextjmaster =null;  
	public static String datestr="";
	
	/**
	 * The logged-in user. verify, tempverify and templogin set it on success and logout sets it to
	 * null. getApp treats null as no session, and setingpwd and setpwd write into it without a
	 * null check, so those two need a prior login.
	 */
	public static User user_req  = null;
	
	public static ArrayList<JSONObject> updates_che =null;
	/**
	 * Logs in and returns the server's errCode. Constants.sid and user_req are cleared first, so a
	 * failed attempt leaves no earlier session behind. On errCode 0, the info object's uid,
	 * usertype, userlevel, username, message, sid, avatar and email are copied into a new User. If
	 * any of those keys is missing, getInt or getString throws JSONException and the method
	 * returns no code.
	 */
	public static int verify(String username,String password) throws Exception {		
		Constants.sid = "";
		user_req = null;
		String datapost = Constants.loginparamsdata(username, password).trim(); 
		String  jsonString=null;
		try{
			// A JEException from the request is caught and dropped, so the parse below runs on
			// whatever jsonString holds at that point.
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}

		User user = new User();
		JSONObject json = new JSONObject(jsonString);		 
		int errCode =json.getInt("errCode");
		if(errCode==0){   	 
			JSONObject info =json.getJSONObject("info"); 
			user.uid = info.getInt("uid");
			// staffid is not in the reply and is always set to 0.
			user.staffid = 0;
			user.utype = info.getInt("usertype");
			user.userlevel = info.getInt("userlevel");
			user.username = info.getString("username");
			user.Message = info.getString("message");
			user.sid = info.getString("sid");
			user.icon = info.getString("avatar");
			user.email = info.getString("email");
			
			// The sid ends up in three places: the User, Constants.sid and a new SessionUser. The
			// password calls later replace it in all three together.
			Constants.sid = info.getString("sid");
			SessionUser  sessionuser = new SessionUser();
			sessionuser.setSid(info.getString("sid"));
			sessionuser.setUid(info.getString("uid"));
			sessionuser.setUserName(info.getString("username"));
			Application.sessionUser = sessionuser;
			user_req = user;
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  errCode;
	} 
	 
	/**
	 * Sends one step of the registration check with the mobile number and code, and returns
	 * errCode. Nothing from a successful reply is kept.
	 */
	public static int verifyreg(String step,String mobile,String code) throws Exception {
		String datapost = Constants.verifyregparamsdata(step,mobile,code).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
 
		int errCode =json.getInt("errCode");
		if(errCode != 0){
			 reqstrinfo = json.getString("errMessage");
		} 
		return  errCode;
	}
	
	
	/**
	 * Logs in by device identifier with the same field copy as verify, but returns the raw reply
	 * text on success and an empty string on failure. A caller can store that text and replay it
	 * through templogin later without a new request. Unlike verify, it does not clear
	 * Constants.sid or user_req first, so a failed call keeps any earlier session.
	 */
	public static String tempverify(String imei) throws Exception {
		User user = new User();
		String datapost = Constants.temploginparamsdata(imei).trim(); 
		String  jsonString="";
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,"");
		}catch(JEException e){}
		
		JSONObject json = new JSONObject(jsonString);		 

		int errCode =json.getInt("errCode");
		if(errCode==0){
			JSONObject info =json.getJSONObject("info"); 
			user.uid = info.getInt("uid");
			user.staffid = 0;
			user.utype = info.getInt("usertype");
			user.userlevel = info.getInt("userlevel");
			user.username = info.getString("username");
			user.Message = info.getString("message");
			user.sid = info.getString("sid");
			user.icon = info.getString("avatar");
			user.email = info.getString("email");
			
			Constants.sid = info.getString("sid");
			SessionUser  sessionuser = new SessionUser();
			sessionuser.setSid(info.getString("sid"));
			sessionuser.setUid(info.getString("uid"));
			sessionuser.setUserName(info.getString("username"));
			Application.sessionUser = sessionuser; 
			user_req = user;
		}else{
			// Blanking the result on failure lets callers test for success by checking whether the
			// returned string is empty.
			jsonString ="";
			reqstrinfo = json.getString("errMessage");
		}
		return jsonString;
	}
	
	/**
	 * Applies a reply saved from tempverify without any network call, using the same field copy as
	 * verify. An empty or malformed string makes the JSONObject constructor throw instead of
	 * returning a code.
	 */
	public static int templogin(String jsonString) throws Exception {
		User user = new User();
		JSONObject json = new JSONObject(jsonString);		 
		int errCode =json.getInt("errCode");
		if(errCode==0){  
			JSONObject info =json.getJSONObject("info"); 
			user.uid = info.getInt("uid");
			user.staffid = 0;
			user.utype = info.getInt("usertype");
			user.userlevel = info.getInt("userlevel");
			user.username = info.getString("username");
			user.Message = info.getString("message");
			user.sid = info.getString("sid");
			user.icon = info.getString("avatar");
			user.email = info.getString("email");
			Constants.sid = info.getString("sid");
			SessionUser  sessionuser = new SessionUser();
			sessionuser.setSid(info.getString("sid"));
			sessionuser.setUid(info.getString("uid"));
			sessionuser.setUserName(info.getString("username"));
			Application.sessionUser = sessionuser; 
			user_req = user;
		}else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
	/**
	 * Ends the session on the server. Only errCode 0 clears Constants.sid and user_req, so after a
	 * failed logout the user stays signed in locally. Application.sessionUser is left as it was in
	 * both cases.
	 */
	public static int logout(Activity context) throws Exception {
		String datapost = Constants.logoutparamsdata().trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		int errCode =json.getInt("errCode");
		if(errCode==0){
			Constants.sid = "";
			user_req   = null; 
			
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  errCode;
	}
	/**
	 * Sends a new e-mail address and returns errCode. The reply's info is not read.
	 */
	public static int setingemail(String mail) throws Exception {
		  
		String datapost = Constants.setingemailparamsdata(mail).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		int errCode =json.getInt("errCode");
		if(errCode==0){ 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  errCode;
	}
	/**
	 * Sends a message text and returns errCode. Nothing from a successful reply is kept.
	 */
	public static int sendpm(String content) throws Exception {
		 

		String datapost = Constants.setingsendpmparamsdata(content).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		int errCode =json.getInt("errCode");
		if(errCode==0){ 
		 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  errCode;
	}
	
	/**
	 * Changes the password. On success the server issues a new sid, which replaces the old one in
	 * user_req, Constants.sid and Application.sessionUser. Both user_req and
	 * Application.sessionUser must already be set, as after verify, tempverify or templogin, or
	 * the assignments throw NullPointerException.
	 */
	public static int setingpwd(String pwd,String newpwd) throws Exception {
		 
		String datapost = Constants.setingpwdparamsdata(pwd, newpwd).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		int errCode =json.getInt("errCode");
		if(errCode==0){  
			JSONObject info =json.getJSONObject("info"); 
			user_req.sid = info.getString("sid");
			Constants.sid = info.getString("sid");
			Application.sessionUser.setSid(info.getString("sid"));
		}else{
			reqstrinfo = json.getString("errMessage");
		}  
		return  errCode;
	}
	
		/**
		 * Sets a password using a mobile verification code. Besides the new sid, it copies the
		 * reply's userlevel into user_req, and getApp reads that value when it decides where
		 * service id 1 leads.
		 */
		public static int setpwd(String pwd,String fupwd,String mobile,String code) throws Exception {
			 
			String datapost = Constants.setpwdparamsdata(pwd,fupwd,mobile,code).trim(); 
			String  jsonString=null;
			try{
				jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
			}catch(JEException e){}
			JSONObject json = new JSONObject(jsonString);
			int errCode =json.getInt("errCode");
			if(errCode==0){  
				JSONObject info =json.getJSONObject("info"); 
				user_req.sid = info.getString("sid");
				user_req.userlevel = info.getInt("userlevel");
				Constants.sid = info.getString("sid");
				Application.sessionUser.setSid(info.getString("sid"));
			}else{
				reqstrinfo = json.getString("errMessage");
			}  
			return  errCode;
		}
		/**
		 * Returns the reply's info object, or null with reqstrinfo set when errCode is non-zero.
		 * The other object getters below follow this same shape.
		 */
		public static JSONObject sysmessage(String id) throws Exception {
			
			JSONObject userjson=null;
			String datapost = Constants.sysmessageparamsdata(id).trim(); 
			String  jsonString=null;
			try{
				jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
			}catch(JEException e){}
			JSONObject json = new JSONObject(jsonString);
			int errCode =json.getInt("errCode");
			if(errCode==0){ 
				// On Android, org.json's getString returns a nested object as its JSON text, so
				// rebuilding a JSONObject from it works whether info arrives as an object or as a
				// JSON string.
				userjson = new JSONObject(json.getString("info").toString());  
			}else{
				reqstrinfo = json.getString("errMessage");
			}   
			
			return  userjson;
		}
		
		/**
		 * Posts a comment and rating for an order and returns errCode only.
		 */
		public static int ygxordercomment(String content,String idtype,String linkid,String orderid,String manyi) throws Exception {
			  
			String datapost = Constants.ygxordercommentparamsdata(content,idtype,linkid,orderid,manyi).trim(); 
			String  jsonString=null;
			try{
				jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
			}catch(JEException e){}
			JSONObject json = new JSONObject(jsonString);
			int errCode =json.getInt("errCode");
			if(errCode==0){  
			}else{  
				reqstrinfo = json.getString("errMessage");
			}  
			return  errCode;
		}
	/**
	 * Returns the info object or null. The static field with the same name is not assigned here.
	 */
	public static JSONObject indextjmaster(String istj,String limitnum) throws Exception {
		  
	
		JSONObject userjson=null;
		String datapost = Constants.indextjmasterparamsdata(istj,limitnum).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		int errCode =json.getInt("errCode");
		if(errCode==0){ 
			userjson = new JSONObject(json.getString("info").toString());  
		}else{
			reqstrinfo = json.getString("errMessage");
		}   
		
		return  userjson;
	}
	
	/**
	 * Deletes the entry id under the m and a pair the caller chooses, and returns errCode.
	 */
	public static int orderdel(String m,String a,String id) throws Exception {
		 
		String datapost = Constants.delparamsdata(m,a,id).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString); 
		int errCode =json.getInt("errCode");
		if(errCode==0){  
		}else{  
			reqstrinfo = json.getString("errMessage");
		}  
		return  errCode;
	}
	
		/**
		 * Forwards all eleven order fields positionally to the Constants helper. An argument in
		 * the wrong place would be sent under the wrong field without any error here.
		 */
		public static int orderygxadd(String stype, String username,String mobile,String ordertime,String euid,String priceid,String service, String orderprice,String carclass,String chexing, String remark) throws Exception {
			  
			String datapost = Constants.orderygxaddparamsdata(stype,username,mobile,ordertime,euid,priceid,service,orderprice,carclass,chexing,remark).trim(); 
			String  jsonString=null;
			try{
				jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
			}catch(JEException e){}
			JSONObject json = new JSONObject(jsonString);
			int errCode =json.getInt("errCode");
			if(errCode==0){  
			}else{  
				reqstrinfo = json.getString("errMessage");
			}  
			return  errCode;
		}
	/**
	 * Sends a reply to question fid. pic and srcpath are forwarded unchanged, and only errCode
	 * comes back.
	 */
	public static int wendareply(String fid, String content, String pic,String srcpath) throws Exception {
		 
		String datapost = Constants.wendareplyparamsdata(fid,content,pic,srcpath).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString); 
		int errCode =json.getInt("errCode");
		if(errCode==0){  
		}else{  
			reqstrinfo = json.getString("errMessage");
		}  
		return  errCode;
	}
	
	/**
	 * Edits entry id with new content and picture strings, and returns errCode.
	 */
	public static int wendaedit(String id,String content,String pic,String srcpath) throws Exception {
		 
		String datapost = Constants.wendaeditparamsdata(id,content,pic,srcpath).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString); 
		int errCode =json.getInt("errCode");
		if(errCode==0){  
		}else{  
			reqstrinfo = json.getString("errMessage");
		}  
		return  errCode;
	}
	/**
	 * Sends name, introduction and manyi as one request and returns errCode.
	 */
	public static int wendaauth(String name,String introduction,String manyi) throws Exception {
		 
		String datapost = Constants.wendaauthparamsdata(name,introduction,manyi).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString); 
		int errCode =json.getInt("errCode");
		if(errCode==0){  
		}else{  
			reqstrinfo = json.getString("errMessage");
		}  
		return  errCode;
	}
	/**
	 * Adds an item of the given type and returns errCode. weiboselectsub reads the matching list.
	 */
	public static int weiboselectsubadd(String type,String content) throws Exception {
		 
		String datapost = Constants.weiboselectsubaddparamsdata(type,content).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString); 
		int errCode =json.getInt("errCode");
		if(errCode==0){  
		}else{  
			reqstrinfo = json.getString("errMessage");
		}  
		return  errCode;
	}
	/**
	 * Forwards nine question fields positionally to the Constants helper and returns errCode. No
	 * field is checked here.
	 */
	public static int wendadd(String type, String mid,String title, String introduction,String scope,String classid, String carclass,String pic,String srcpath) throws Exception {
		 
		String datapost = Constants.wendaddparamsdata(type,mid,title,introduction,scope,classid,carclass,pic,srcpath).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString); 
		int errCode =json.getInt("errCode");
		if(errCode==0){  
		}else{  
			reqstrinfo = json.getString("errMessage");
		}  
		return  errCode;
	}
	/**
	 * Forwards seven fields positionally to the Constants helper and returns errCode.
	 */
	public static int tongadd(String type,String content,String typename, String statusname,String price,String pic,String srcpath) throws Exception {
		 
		String datapost = Constants.tongaddparamsdata(type,content,typename,statusname,price,pic,srcpath).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString); 
		int errCode =json.getInt("errCode");
		if(errCode==0){  
		}else{  
			reqstrinfo = json.getString("errMessage");
		}  
		return  errCode;
	}
	
	/**
	 * Passes m through as the cache key prefix for jsonlistget. When the caller's m is coupon, the
	 * page is never cached.
	 */
	public static  ArrayList<JSONObject> couponlist(String m,String a,String uid, String area, String scope,String order, String keyword,String visible,String page) throws Exception{
		 	String datapost = Constants.couponlistparamsdata(m,a,uid,area,scope,order,keyword,visible,page).trim(); 
			return jsonlistget(m,a,datapost,page,"lists");
	}
	
	/**
	 * Passes empty m and a, so a first page fetched here is cached under the key _ and shares that
	 * slot with any other caller that does the same.
	 */
	public static  ArrayList<JSONObject> weiboselectsub(String typeid,String page ) throws Exception{
		String datapost = Constants.weiboselectsubparamsdata(typeid,page).trim(); 
		return jsonlistget("","",datapost,page,"lists");
	}
	public static  ArrayList<JSONObject> chashowlist(String m,String a ,String page) throws Exception{
		String datapost = Constants.chashowlistparamsdata(m,a,page).trim(); 
		return jsonlistget(m,a,datapost,page,"lists");
	} 
	public static  ArrayList<JSONObject> chareclist(String m,String a,String catid,String page) throws Exception{
		String datapost = Constants.chareclistparamsdata(m,a,catid,page).trim(); 
		return jsonlistget(m,a,datapost,page,"lists");
	}
	/**
	 * Uses the single-argument jsonlistget, where info is the array itself and pagetotal and num
	 * are not touched.
	 */
	public static  ArrayList<JSONObject> wendasearchhot(String type) throws Exception{
		String datapost = Constants.wendasearchhotparamsdata(type).trim(); 
		return jsonlistget(datapost);
	}
	public static  ArrayList<JSONObject> wendamasterlistget(String m,String a,String type,String byanswers,String byletter,String letter,String keyword,String goodfield,String brand,String page) throws Exception{
		String datapost = Constants.wendamasterlisparamsdata(m,a,type,byanswers,byletter,letter,keyword,goodfield,brand,page).trim(); 
		return jsonlistget(m,a,datapost,page,"lists");
	}
	/**
	 * page is not part of the request body. It only decides, inside jsonlistget, whether the reply
	 * is cached, so passing 1 caches it under m_a.
	 */
	public static  ArrayList<JSONObject> wendatjmasterlistget(String m,String a,String constUser,String type,String istj,String limitNum,String page) throws Exception{
		String datapost = Constants.wendatjmasterlisparamsdata(m,a,constUser,type,istj,limitNum).trim(); 
		return jsonlistget(m,a,datapost,page,"lists");
	}
	
	
	/**
	 * Ten filters go into the request, and page 1 is cached under m_a like the other paged lists.
	 */
	public static  ArrayList<JSONObject> wendalist(String m,String a,String type,String sfid,String status,String keyword,String classid,String carclass,String order,String page) throws Exception{
		String datapost = Constants.wendalistparamsdata(m,a,type,sfid,status,keyword,classid,carclass,order,page).trim(); 
		return jsonlistget(m,a,datapost,page,"lists");
	} 
		
	public static  ArrayList<JSONObject> scanbanzhenweilist(String m,String a,String catid,String page) throws Exception{
		String datapost = Constants.scanbanzhenweilistparamsdata(m,a,catid,page).trim(); 
				return jsonlistget(m,a,datapost,page,"lists");
	} 
	
	/**
	 * Paged list keyed by serialnum. Its first page is cached under m_a regardless of serialnum,
	 * so a later serialnum replaces the earlier cached one.
	 */
	public static ArrayList<JSONObject> chaprlist(String m,String a,String serialnum,String page) throws Exception{
		String datapost = Constants.chaprlistparamsdata(m,a,serialnum,page).trim(); 
		
		return jsonlistget(m,a,datapost,page,"lists");
	} 
	
	public static  ArrayList<JSONObject> tonglist(String m,String a,String tid,String keyword,String page) throws Exception{
		String datapost = Constants.tonglistparamsdata(m,a,tid,keyword,page).trim(); 
		return jsonlistget(m,a,datapost,page,"lists");
	}
	/**
	 * Paged list filtered by keyword, city, area, stype and ser. Only the m and a values decide
	 * the cache key.
	 */
	public static  ArrayList<JSONObject> ygxlist(String m,String a,String keyword,String city,String area,String stype,String ser,String page) throws Exception{
		String datapost = Constants.ygxlistparamsdata(m,a,keyword,city,area,stype,ser,page).trim();
		return jsonlistget(m,a,datapost,page,"lists");
	}

	public static  ArrayList<JSONObject> chaappralistget(String m,String a,String serialnum,String gid,String page) throws Exception{
		String datapost = Constants.chaappralistparamsdata(m,a,serialnum,gid,page).trim();
		return jsonlistget(m,a,datapost,page,"lists");
	}
	public static  ArrayList<JSONObject> chachelistget(String m,String a,String serialnum,String page) throws Exception{
		String datapost = Constants.chachelistparamsdata(m,a,serialnum,page).trim();
		return jsonlistget(m,a,datapost,page,"lists");
	}
	public static  ArrayList<JSONObject> orderygxlist(String m,String a,String page) throws Exception{
		String datapost = Constants.orderygxlistparamsdata(m,a,page).trim(); 
		return jsonlistget(m,a,datapost,page,"lists");
	} 
	
	/**
	 * Returns the download URL only when info.new equals the string 1. Both an up-to-date version
	 * and a server error give an empty string, and only reqstrinfo tells them apart.
	 */
	public static String getversion(String version) throws Exception {
		  
		String reqversioninfo="";
		String datapost = Constants.versionparamsdata(version).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			JSONObject info =json.getJSONObject("info"); 
			if(info.getString("new").equals("1")){
				reqversioninfo = info.getString("downurl");
			}
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  reqversioninfo;
	}
	
	/**
	 * Returns the info object for uid and stype, or null when errCode is non-zero.
	 */
	public static JSONObject getygxtailget(String uid,String stype,String page) throws Exception {
		JSONObject   userjson =null; 
		String datapost = Constants.ygxtailgetparamsdata(uid, stype,page).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			userjson = new JSONObject(json.getString("info").toString()); 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  userjson;
	}
	/**
	 * Returns one item's info object by cnewsid, or null with reqstrinfo set.
	 */
	public static JSONObject scanshowitemget(String m,String a,String cnewsid) throws Exception {
		JSONObject   userjson =null; 
		String datapost = Constants.scanshowitemparamsdata(m, a,cnewsid).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			userjson = new JSONObject(json.getString("info").toString()); 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  userjson;
	}
	
	
	
	/**
	 * Returns the info object for catid, or null on a non-zero errCode.
	 */
	public static JSONObject scansecloreget(String m,String a,String catid) throws Exception {
		JSONObject   userjson =null; 
		String datapost = Constants.scansecloreparamsdata(m, a,catid).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			userjson = new JSONObject(json.getString("info").toString()); 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  userjson;
	}
	public static JSONObject scansecitemget(String m,String a,String catid,String secloreid) throws Exception {
		JSONObject   userjson =null; 
		String datapost = Constants.scansecitemparamsdata(m, a,catid,secloreid).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			userjson = new JSONObject(json.getString("info").toString()); 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  userjson;
	}
	
	/**
	 * Same shape as the getters above, keyed by recitem.
	 */
	public static JSONObject scanrecitemmget(String m,String a,String recitem) throws Exception {
		JSONObject   userjson =null; 
		String datapost = Constants.scanrecitemparamsdata(m, a,recitem).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			userjson = new JSONObject(json.getString("info").toString()); 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  userjson;
	}
	
	
	/**
	 * Sends only m and a. Any user context comes from the Constants helper.
	 */
	public static JSONObject scanmyitemget(String m ,String a) throws Exception {
		JSONObject   userjson =null; 
		String datapost = Constants.scanmyitemparamsdata(m,a).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			userjson = new JSONObject(json.getString("info").toString()); 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  userjson;
	}
	
	/**
	 * Looks up serialnum for uid and returns the info object, or null when errCode is non-zero.
	 */
	public static JSONObject scanresultget(String m,String a,String serialnum,String uid) throws Exception {
		JSONObject   userjson =null; 
		String datapost = Constants.scanserialnumparamsdata(m,a,serialnum,uid).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			userjson = new JSONObject(json.getString("info").toString()); 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  userjson;
	}
	/**
	 * Takes no arguments and returns the info object or null. What is asked for comes entirely
	 * from the Constants helper.
	 */
	public static JSONObject wendamydatumget() throws Exception{ 
		JSONObject   userjson =null; 
		String datapost = Constants.wendamydatumparamsdata().trim();  
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			userjson = new JSONObject(json.getString("info").toString()); 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  userjson;
	}
	public static JSONObject wendamyselfget() throws Exception {
		JSONObject   userjson =null; 
		String datapost = Constants.wendamyselfparamsdata().trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			userjson = new JSONObject(json.getString("info").toString()); 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  userjson; 
	}
	/**
	 * Returns the info object for order id, or null with reqstrinfo set.
	 */
	public static JSONObject getygxordertailget(String id) throws Exception {
		JSONObject   userjson =null; 
		String datapost = Constants.ygxordertailgetparamsdata(id).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);		 
		if(json.getInt("errCode")==0){   
			userjson = new JSONObject(json.getString("info").toString()); 
		}else{
			reqstrinfo = json.getString("errMessage");
		} 
		return  userjson;
	}
	/**
	 * The starting value 0 is always replaced by the reply's errCode before it is returned, and a
	 * successful reply's content is ignored.
	 */
	public static int wendaUpdateManYi(String fid,String aid,String manyi) throws Exception {
		int errCode =0;		  
		String datapost = Constants.wendaUpdateManYigetparamsdata(fid,aid,manyi).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){
			
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
	
	/**
	 * Sends the three date parts as given, with no range check here, and returns errCode.
	 */
	public static int userbirthdateget(String birthyear,String birthmonth,String birthday) throws Exception {
		int errCode =0;		  
		String datapost = Constants.userbirthdateparamsdata(birthyear,birthmonth,birthday).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){
			
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
	/**
	 * Sends a type and value pair and returns errCode only.
	 */
	public static int usersignatureget(String type,String values) throws Exception {
		int errCode =0;		  
		String datapost = Constants.usersignatureparamsdata(type,values).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){
			
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}

	/**
	 * Sends one value and returns errCode. Nothing is stored on success.
	 */
	public static int UserAccountget(String values) throws Exception {
		int errCode =0;		  
		String datapost = Constants.UserAccountparamsdata(values).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){
			
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
	
	/**
	 * The only int-returning call here that keeps data on success. The reply's info string goes
	 * into reqstrinfo, so that field then holds a success text rather than an error.
	 */
	public static int wendaUpdateContentget(String fid, String content,String pic, String srcpath) throws Exception {
		int errCode =0;		  
		String datapost = Constants.wendaUpdateContentgetparamsdata(fid,content,pic,srcpath).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){
			reqstrinfo = json.getString("info");
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
	/**
	 * Sends serialnum with shop name, address and reason, and returns errCode.
	 */
	public static int ChaFeed(String m,String a,String serialnum, String shopname ,String addr,String reason   ) throws Exception {
		int errCode =0;		  
		String datapost = Constants.chefeedgetparamsdata(m,a,serialnum,shopname,addr,reason).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){
 
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
	/**
	 * voicepath is forwarded as a string. uploadfiles returns such a name after sending a
	 * recording.
	 */
	public static int chaAppraise(String m,String a,String serialnum, String gid,String voicepath,String content) throws Exception {
		int errCode =0;		  
		String datapost = Constants.chaappraiseparamsdata(m,a,serialnum,gid,voicepath,content).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){
			 
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
		/**
		 * Sends serialnum, shop name, address and price as strings, and returns errCode.
		 */
		public static int ChaAddpr(String m,String a,String serialnum, String shopname,String addr,String price) throws Exception {
			int errCode =0;		  
			String datapost = Constants.cheaddprgetparamsdata(m,a,serialnum,shopname,addr,price).trim(); 
			String  jsonString=null;
			try{
				jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
			}catch(JEException e){}
			JSONObject json = new JSONObject(jsonString);
			errCode =json.getInt("errCode");
			if(errCode == 0){
				 
			}
			else{
				reqstrinfo = json.getString("errMessage");
			}
			return  errCode;
		}
	
	/**
	 * Sends a follow-up to answer aid of question fid and returns errCode.
	 */
	public static int wendazhuiwen(String fid,String aid,String zhuiwen_content) throws Exception {
		int errCode =0;		  
		String datapost = Constants.wendazhuiwengetparamsdata(fid,aid,zhuiwen_content).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){
			 
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
	/**
	 * Returns the info object or null. It takes no arguments, so the request is fixed by the
	 * Constants helper.
	 */
	public static JSONObject wendacensus() throws Exception {
		JSONObject userjson =null;
		String datapost = Constants.wendacensusgetparamsdata().trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
	 
		if(json.getInt("errCode") == 0){
			userjson = new JSONObject(json.getString("info").toString());  
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  userjson;
	}
	
	/**
	 * Same request shape as wendazhuiwen but built by a different Constants helper, and also
	 * returns errCode only.
	 */
	public static int wendazhuiwennanswer(String fid, String aid,String zhuiwen_content) throws Exception {
		int errCode =0;		  
		String datapost = Constants.wendazhuiwennanswergetparamsdata(fid,aid,zhuiwen_content).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){
			
		}
		else{
			reqstrinfo = json.getString("errMessage"); 
		}
		return  errCode;
	}

	
	// returns the whole response, also when the request failed
	public static JSONObject  tongdetail(String mbid  ) throws Exception {
		String datapost = Constants.tongdetailgetparamsdata(mbid).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		if(json.getInt("errCode") != 0){
			reqstrinfo = json.getString("errMessage");
		}
		return  json;
	}
	/**
	 * Returns the info object for type and mid, or null when errCode is non-zero.
	 */
	public static JSONObject getgaoshoutailget(String type,String mid) throws Exception {
		JSONObject userjson =null;
		String datapost = Constants.gaoshoutailgetparamsdata(type,mid).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		if(json.getInt("errCode") == 0){
			userjson = new JSONObject(json.getString("info").toString());  
			
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  userjson;
	}
	/**
	 * Returns the info object for aid, or null with reqstrinfo set.
	 */
	public static JSONObject getwendafaqask(String aid) throws Exception {
		JSONObject userjson =null;
		String datapost = Constants.wendafaqaskparamsdata(aid).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		if(json.getInt("errCode") == 0){
			userjson = new JSONObject(json.getString("info").toString());  
			
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  userjson;
	}
	/**
	 * Returns one page's info object as a whole, unlike the list calls, so pagetotal and num are
	 * not updated here.
	 */
	public static JSONObject WenDacheYoushow(String uid,String type,String page  ) throws Exception {
		JSONObject userjson =null;
		String datapost = Constants.cheyoutailgetparamsdata(uid,type,page).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		if(json.getInt("errCode") == 0){
			userjson = new JSONObject(json.getString("info").toString());  
			
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  userjson;
	}
	
	/**
	 * Returns the info object for coupon id, or null on a non-zero errCode.
	 */
	public static JSONObject getcoupondetail(String id ) throws Exception {
		JSONObject userjson =null;
		String datapost = Constants.coupondetailgetparamsdata(id).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		if(json.getInt("errCode") == 0){
			userjson = new JSONObject(json.getString("info").toString());  
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  userjson;
	}
	
	/**
	 * Works like jsonlistget, but reads the counts from pagetotal and num inside info instead of
	 * pages and count, and never caches. For example, info {pagetotal:3, num:2, lists:[a,b]} sets
	 * pagetotal 3 and num 2 and returns a two-item list.
	 */
	public static  ArrayList<JSONObject> weibocommentsendlist(String mbid,String page) throws Exception{
		String datapost = Constants.weibocommentsendlistparamsdata(mbid,page).trim(); 
		String  jsonString=null;
		pagetotal=1;
		num=0;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString); 
		
		ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
		
		if(json.getInt("errCode") == 0){
			// Here info is expected to be an object holding the counts and lists, not the array
			// itself.
			JSONObject info =	new JSONObject(json.getString("info").toString());  
			pagetotal =	info.getInt("pagetotal");
			num =	info.getInt("num"); 
			if(num>0){
				JSONArray jsonArray  = new JSONArray(info.getString("lists").toString());
				JSONObject weibofojson =null;
				for (int i = 0; i != jsonArray.length(); i++) {
					weibofojson = jsonArray.getJSONObject(i);
					ret.add(weibofojson);  
				}  
			}
		}else{ 
			reqstrinfo = json.getString("errMessage");
		}  
	
		return ret;
	}
	
	/**
	 * Posts a comment to mbid and returns errCode only.
	 */
	public static int weibocommentadd(String mbid,String content,String comment) throws Exception {
		String datapost = Constants.weibocommentaddparamsdata(mbid,content,comment).trim(); 
 		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		int errCode =json.getInt("errCode");
		if(errCode==0){
		}else{
			reqstrinfo = json.getString("errMessage");
		}		
		return  errCode;
	}
	
	/**
	 * Fills one of Constants.carlist0, carlist1 or carlist2 from the info array, chosen by type 0,
	 * 1 or 2. Any other type parses the reply but stores nothing, and only carid goes into the
	 * request. For example, info [{key:k1,value:v1},{key:k2,value:v2}] with type 1 gives carlist1
	 * = {{k1,k2},{v1,v2}}.
	 */
	public static int getcarget(String carid,String type) throws Exception {
		String datapost = Constants.carparamsdata(carid).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		int errCode =json.getInt("errCode");
		if(errCode==0){
			// In this reply info is an array, unlike the object-valued info of most calls.
			JSONArray jsonArray =new JSONArray(json.getString("info").toString()); 
			JSONObject retjson =null;
			// row 0 holds the keys, row 1 the values
			if(type.equals("0")){
				// A new table sized to the reply replaces the old one, so no entries from an
				// earlier load are kept.
				Constants.carlist0 = new String[2][jsonArray.length()];
				for (int i = 0; i != jsonArray.length(); i++) {
					retjson = jsonArray.getJSONObject(i);
					Constants.carlist0[0][i] = retjson.getString("key");
					Constants.carlist0[1][i] = retjson.getString("value");
				}
			}else if(type.equals("1")){
				Constants.carlist1 = new String[2][jsonArray.length()];
				for (int i = 0; i != jsonArray.length(); i++) {
					retjson = jsonArray.getJSONObject(i);
					Constants.carlist1[0][i] = retjson.getString("key");
					Constants.carlist1[1][i] = retjson.getString("value");
				}
			}else if(type.equals("2")){
				Constants.carlist2 = new String[2][jsonArray.length()];
				for (int i = 0; i != jsonArray.length(); i++) {
					retjson = jsonArray.getJSONObject(i);
					Constants.carlist2[0][i] = retjson.getString("key");
					Constants.carlist2[1][i] = retjson.getString("value");
				}
			}
		}else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
	
	/**
	 * Returns the whole reply object on success, not just info, and null on failure.
	 */
	public static JSONObject couponadd(String yid) throws Exception {
		JSONObject userjson =null;
		String datapost = Constants.coupondowngetparamsdata(yid).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		if(json.getInt("errCode") == 0){
			userjson = json;
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  userjson;
	}
	
	/**
	 * Sends mbid and type and returns errCode. The reply body is otherwise ignored.
	 */
	public static int updatecomment(String mbid,String type) throws Exception {
		int errCode =0;		  
		String datapost = Constants.updatecommentgetparamsdata(mbid,type).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){
			
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
	
	
	/**
	 * Reads info.lists without checking a count, so an empty array gives an empty list. pagetotal,
	 * num and the cache are left untouched.
	 */
	public static  ArrayList<JSONObject> homebrand() throws Exception{ 
		String  jsonString=null;
		String datapost = Constants.brandparamsdata().trim(); 
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		
		ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
		
		if(json.getInt("errCode") == 0){
			JSONObject info =	new JSONObject(json.getString("info").toString());    
			JSONArray jsonArray  = new JSONArray(info.getString("lists").toString());
			JSONObject weibofojson =null;
			for (int i = 0; i != jsonArray.length(); i++) {
				weibofojson = jsonArray.getJSONObject(i);
				ret.add(weibofojson);  
			}   
		}else{
			reqstrinfo = json.getString("errMessage");
		}  
		return ret;
	}
	
	/**
	 * On success, replaces Constants.wenclasslist with the objects of the info array and
	 * Constants.wenclassliststatus with a parallel array of the same length, every entry set to 0.
	 * Index i of both then refers to the same class. On failure, both keep their previous
	 * contents.
	 */
	public static int classwendalistget(String type,String id    ) throws Exception {
		int errCode =0;		  
		String datapost = Constants.classwendaparamsdata(type,id).trim(); 
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);
		errCode =json.getInt("errCode");
		if(errCode == 0){ 
			Constants.wenclasslist = new ArrayList<JSONObject>();
			Constants.wenclassliststatus = null;
			JSONArray jsonArray =new JSONArray(json.getString("info").toString()); 
			Constants.wenclassliststatus = new String[jsonArray.length()];
			JSONObject weibofojson =null;
			for (int i = 0; i != jsonArray.length(); i++) {
				weibofojson   = jsonArray.getJSONObject(i);
				Constants.wenclasslist.add(weibofojson);
				Constants.wenclassliststatus[i] = "0";
			} 
		}
		else{
			reqstrinfo = json.getString("errMessage");
		}
		return  errCode;
	}
	
	
	/**
	 * This getter and citylistget build the identical request and return the same kind of list.
	 */
	public static  ArrayList<JSONObject> citypylistget(String type,String cityid,String citypy) throws Exception{
		String datapost = Constants.citylistparamsdata(type,cityid,citypy).trim(); 
		return jsonlistget(datapost);
	} 
	
	public static  ArrayList<JSONObject> citylistget(String type,String cityid,String citypy) throws Exception{
		String datapost = Constants.citylistparamsdata(type,cityid,citypy).trim(); 
		return jsonlistget(datapost); 
		
	} 
	
	/**
	 * Unpaged list. info must be the array itself.
	 */
	public static  ArrayList<JSONObject> ygxclasslistget(String type) throws Exception{
		String datapost = Constants.ygxclassparamsdata(type).trim(); 
		return jsonlistget(datapost); 
		
	} 
	/**
	 * Takes no arguments. The request is fixed by the Constants helper, and info must be an array.
	 */
	public static  ArrayList<JSONObject> getcbcityget() throws Exception{
		String datapost = Constants.cbcityparamsdata().trim(); 
		return jsonlistget(datapost); 
		
	} 
	
	/**
	 * Shared by the paged list wrappers. It resets pagetotal to 1 and num to 0, sends the request
	 * and caches page 1 under m_a unless m is coupon. On errCode 0 it takes pages and count from
	 * info and, when count is above 0, the array named by types. For example, info {pages:4,
	 * count:37, lists:[...]} sets pagetotal 4 and num 37. m and page must not be null, since
	 * equals is called on them.
	 */
	public static  ArrayList<JSONObject> jsonlistget(String m,String a,String datapost,String page,String types) throws Exception{
		
				
		String  jsonString=null;
		pagetotal=1;
		num=0; 
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
			// the first page of every list except coupons is cached locally
			if(!m.equals("coupon")){
				// Caching happens before errCode is checked, so an error reply on page 1 also
				// replaces the cached copy. page is compared as the exact string 1.
				if(page.equals("1")) setCaCheLists(m,a,jsonString);
			} 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString); 
		
		ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
		
		if(json.getInt("errCode") == 0){
			JSONObject info =	new JSONObject(json.getString("info").toString());  
			pagetotal =	info.getInt("pages");
			num =	info.getInt("count"); 
			// A count of 0 skips reading the array, so an empty reply may leave out the types key
			// without an exception.
			if(num>0){
				JSONArray jsonArray  = new JSONArray(info.getString(types).toString());
				JSONObject weibofojson =null;
				for (int i = 0; i != jsonArray.length(); i++) {
					weibofojson = jsonArray.getJSONObject(i);
					ret.add(weibofojson);  
				} 
			}  
		}else{ 
			reqstrinfo = json.getString("errMessage");
		}  
		return ret;
	}
	
	
	/**
	 * Replays the reply that jsonlistget stored under m_a and parses it the same way, with no
	 * network call. Stored text of 10 characters or fewer counts as no cache: an empty list comes
	 * back, and pagetotal and num keep whatever the previous call left.
	 */
	public static  ArrayList<JSONObject> cachellistget(String m,String a,String types) throws Exception{
		
				
		String  jsonString=getCaCheLists(m,a);  
		ArrayList<JSONObject> ret = new ArrayList<JSONObject>();		
		
		// Assumes getCaCheLists returns a string, since length is called on it directly.
		if(jsonString.length()>10){ 
			
			pagetotal=1;
			num=0; 
			JSONObject json = new JSONObject(jsonString);
					
			
			if(json.getInt("errCode") == 0){
				JSONObject info =	new JSONObject(json.getString("info").toString());  
				pagetotal =	info.getInt("pages");
				num =	info.getInt("count"); 
				if(num>0){
					JSONArray jsonArray  = new JSONArray(info.getString(types).toString());
					JSONObject weibofojson =null;
					for (int i = 0; i != jsonArray.length(); i++) {
						weibofojson = jsonArray.getJSONObject(i);
						ret.add(weibofojson);  
					}  
				} 
			}else{
				reqstrinfo = json.getString("errMessage");
			} 
			
		}
		return ret;
	}
	
	
	
	/**
	 * For unpaged lists. info must be the array itself rather than an object holding lists, and
	 * pagetotal, num and the cache are left alone.
	 */
	public static  ArrayList<JSONObject> jsonlistget(String datapost) throws Exception{
		String  jsonString=null;
		try{
			jsonString =	BaseAuthenticationHttpClient.doRequest(datapost,""); 
		}catch(JEException e){}
		JSONObject json = new JSONObject(jsonString);

		ArrayList<JSONObject> ret = new ArrayList<JSONObject>();

		if(json.getInt("errCode") == 0){
			JSONArray jsonArray  = new JSONArray(json.getString("info").toString());
			JSONObject weibofojson =null;
			for (int i = 0; i != jsonArray.length(); i++) {
				weibofojson = jsonArray.getJSONObject(i);
				ret.add(weibofojson);  
			}   
		}else{ 
			reqstrinfo = json.getString("errMessage");
		}  
		return ret;
	}
	/**
	 * Builds the full service menu from the fixed table, one JSONObject per row with serviceid,
	 * servicetitle, serviceinfo and a drawable id as servicelogo. Row i's serviceid equals i, and
	 * the getters below look services up by using a parsed id as a list index, so rows must stay
	 * in id order.
	 */
	public static  ArrayList<JSONObject> getListApp() throws Exception{
		
		String[][] servicelist ={
			  {"0","问  师  傅","车的问题,专业师傅免费解答"}, 
			  {"1","车  况  通","实时掌握车况,及时维护爱车"}, 
			  {"2","阳  光  修","爱车维修保养预订,实惠放心"},  
			  {"3","记  账  本","专业问答，专业服务"}, 
			  {"4","车  帮  券","乐享用车生活优惠,做精明车主"},
			  {"5","上  微  博","在线学习，同行高手"},
			  {"6","加  油  通","及时掌控，及时回馈"}, 
			  {"7","路  况  通","随时随地分享城市,高速路况"}, 
			  {"8","停  车  通","提高效率，保障服务"},
			
			  {"9","买  保  险","及时掌控，及时回馈"}, 
			  {"10","买  车  惠","及时跟进，提升效率"}, 
			  {"11","学  车  通","专业问答，专业服务"},
			  {"12","招  代  驾","在线学习，同行高手"},
			  {"13","租  汽  车","展品牌形象，传信息价值"},
			  {"14","查  真  伪","展品牌形象，传信息价值"},
			  {"15","车  型  库","展品牌形象，传信息价值"},
			  {"16","车  帮  查","展品牌形象，传信息价值"},
			  {"17","改  装  帮","展品牌形象，传信息价值"},
			  {"18","估  车  通","展品牌形象，传信息价值"},
			  {"19","学  车  通","展品牌形象，传信息价值"},
			  
			};
		
		
		// icon[i] pairs with servicelist[i], so both arrays must keep the same order and length. A
		// shorter icon array would throw ArrayIndexOutOfBoundsException in the loop below.
		int[] icon = new int[]{
				R.drawable.servicelogo0,
				R.drawable.pr_04,
				R.drawable.servicelogo1,
				R.drawable.servicelogo3,
				R.drawable.servicelogo4,
				R.drawable.servicelogo5,
				R.drawable.servicelogo6,
				R.drawable.servicelogo7,
				R.drawable.servicelogo8,
				R.drawable.servicelogo9,
				R.drawable.servicelogo10,
				R.drawable.servicelogo11,
				R.drawable.servicelogo12,
				R.drawable.servicelogo13,
				R.drawable.servicelogo14,
				R.drawable.servicelogo15,
				R.drawable.servicelogo16,
				R.drawable.servicelogo17,
				R.drawable.servicelogo18,
				R.drawable.servicelogo19,
				
				
		};
		ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
		for (int i = 0; i != servicelist.length; i++) {
			JSONObject paramsObject = new JSONObject();
            try { 
				paramsObject.put("serviceid", servicelist[i][0]);
				paramsObject.put("servicetitle", servicelist[i][1]); 
				paramsObject.put("serviceinfo", servicelist[i][2]); 
				paramsObject.put("servicelogo", icon[i]);  
            } catch (JSONException e) {
                e.printStackTrace();
            } 
			ret.add(paramsObject);  
		}
		
		return ret;
	}
	
		/**
		 * Returns the services chosen for the main screen, stored in app/mainapp.ini as a run of
		 * ,|id| entries. Stored text shorter than 4 characters is replaced by the default list,
		 * which is also written back so later reads find it.
		 */
		public static  ArrayList<JSONObject> getListMain() throws Exception{
			FileUtils fileutils = new FileUtils();    
			String apparrstr = ",|0|,|1|,|2|,|4|";
			String ydingapp = fileutils.readString("app/","mainapp.ini");   
			if(ydingapp.length()<4) {
				ydingapp =apparrstr;
				fileutils.writeString("app/","mainapp.ini",apparrstr); 
			}
			// For example, the default loses its pipes to ,0,1,2,4 and splits into "", 0, 1, 2 and
			// 4. The loop below skips the empty first entry and yields services 0, 1, 2 and 4.
			String[] apparr = ydingapp.replace("|", "").split(",");   
			
			ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
			JSONObject paramsObject = new JSONObject();
			ArrayList<JSONObject> listapp = getListApp();
			// the stored list starts with a separator, so entry 0 is empty
			for (int i = 1; i != apparr.length; i++) { 
				// Each id is used directly as an index into getListApp's list, so an id outside 0
				// to 19 or a non-numeric entry throws.
				paramsObject =listapp.get(Integer.parseInt(apparr[i]));
				ret.add(paramsObject);   
			}
			
			return ret;
		}
	
		/**
		 * Fixed selection of services 1, 10 and 11, in that order. Each id must stay below the
		 * table size of 20.
		 */
		public static  ArrayList<JSONObject> getListYiding() throws Exception{
		 
			String[] apparr = {"1","10","11"}; 

			ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
			JSONObject paramsObject = new JSONObject();
			ArrayList<JSONObject> listapp = getListApp();
			for (int i = 0; i != apparr.length; i++) { 
				paramsObject =listapp.get(Integer.parseInt(apparr[i]));
				ret.add(paramsObject);  
			}
			
			return ret;
		}
		/**
		 * Eleven fixed ids, returned in the listed order rather than in numeric order. Every id
		 * must index a row of getListApp.
		 */
		public static  ArrayList<JSONObject> getApplicationAppList() throws Exception{
			
			
			String[] apparr = {"0","2","5","3","4","7","8","6","15","16","19"};  
			
			ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
			JSONObject paramsObject = new JSONObject();
			ArrayList<JSONObject> listapp = getListApp();
			for (int i = 0; i != apparr.length; i++) { 
				paramsObject =listapp.get(Integer.parseInt(apparr[i]));
				ret.add(paramsObject);  
			}
			return ret;
		}

		/**
		 * Opens the screen for a service id. With no user_req it only shows a toast and calls
		 * Constants.templogin, and no screen opens on that path. Ids 0, 2, 4, 7 and 16 open their
		 * screens for result 21 and then finish the calling activity. Any other id except 1 shows
		 * a toast and returns.
		 */
		public static void getApp(Activity context,String appname){
			if(user_req  ==null){
				 		Toast toast= Toast.makeText(context, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38,\u8bf7\u7a0d\u540e\u518d\u8bd5.", Toast.LENGTH_SHORT);
					    toast.setGravity(Gravity.CENTER, 0, 0); 
					    toast.show();  
				Constants.templogin();
			}else{
			Intent intent =new Intent();
			if(appname.equals("0")){
				  intent.setClass(context,  WenDaHome.class);
			}else if(appname.equals("1")){
				// For id 1, userlevel 5 opens LoginActivity for result 21 and any other level
				// opens TiYanActivity with reset set to 1. Both branches return without finishing
				// the caller.
				if(user_req.userlevel ==5){ 
					intent.setClass(context,  LoginActivity.class); 
					context.startActivityForResult(intent,21);
				}else{		
					Bundle b=new Bundle();
					b.putInt("reset", 1);
					intent.setClass(context,  TiYanActivity.class);	
					intent.putExtras(b); 
					context.startActivity(intent); 
				}
				return;
			}else if(appname.equals("2")){
				  intent.setClass(context,  YgxList.class);
			}else if(appname.equals("4")){
			  intent.setClass(context,  CouponHome.class);
		    }else if(appname.equals("7")){
			  intent.setClass(context,  LukuangOverlayview.class); 
	        }else if(appname.equals("16")){
			  intent.setClass(context,  ScanHome.class); 
	        }else{
			 		Toast toast= Toast.makeText(context, " \u656c\u8bf7\u671f\u5f85...... ", Toast.LENGTH_SHORT);
			    	toast.setGravity(Gravity.CENTER, 0, 0);  
			    	toast.show(); 
			    	return;
			}  
			// Request code 21 is shared by every screen opened here, so the result's request code
			// does not tell which service was chosen.
			context.startActivityForResult(intent,21);
			context.finish();
			}
		}
		
		/**
		 * Edits the main-screen list in app/mainapp.ini. Action 0 appends ,|appid| unless |appid|
		 * already occurs, action 1 removes every ,|appid|, and any other action writes the text
		 * back unchanged and returns an empty message. For example, ,|0|,|1| with appid 7 and
		 * action 0 becomes ,|0|,|1|,|7|.
		 */
		public static String getSetListMain(String appid,int action) throws Exception{ 
			String res="";
			FileUtils fileutils = new FileUtils();   
			String ydingapp = fileutils.readString("app/","mainapp.ini"); 
			if(action==0){
				// The pipes around the id keep 1 from matching inside |11|, so only an exact id
				// counts as already present.
				if(ydingapp.indexOf("|"+appid+"|")>-1){ 
					res = " 此功能已在主界面 " ;
				}else{
					ydingapp=ydingapp+",|"+appid+"|";
					res = " 此功能已成功加入主界面 " ;
				} 
			}else if(action==1){
				ydingapp=ydingapp.replace(",|"+appid+"|", "");
				res = " 此功能已从主界面移除 " ;
			}  
			fileutils.writeString("app/","mainapp.ini",ydingapp);  
			return res;
		}
	
		/**
		 * Uploads one file as a multipart form and returns the filename attribute from the XML
		 * reply. The file is read fully into memory, and the top-level child nodes of the reply
		 * are scanned. If several carry filename, the last one wins; if none does, the result is
		 * an empty string.
		 */
		public static String uploadfiles(String posturl,String filename,String filepath) throws Exception { 
			
			String  jsonString=null;
			String reqmessagereq = "";
			Map<String, String> map = new HashMap<String, String>();    
			FormFile[] formfile = new FormFile[1];
			// The form part gets the given name, the file's bytes from read, the field name
			// upload_field and the type audio/amr. The same name is also sent as the plain
			// filename value.
			formfile[0] =  new FormFile(filename, read(filepath), "upload_field", "audio/amr");
		    map.put("filename", filename);
			
			try{
				jsonString =  Constants.post(posturl, map, formfile);		
			}catch(Exception e){}
			
			// The reply is parsed as XML, not JSON, unlike every other call in this class.
			parser = new XMLParser(jsonString);
			XMLNode root = parser.parse(); 
			Vector nodes = root.getChildNodes(); 
			for(int i = 0;i < nodes.size();i++){
				XMLNode tNode = (XMLNode)nodes.elementAt(i); 
				@SuppressWarnings("rawtypes")
				Enumeration  keys = tNode.getAttributes().keys(); 
				while(keys.hasMoreElements()){
					String key = (String)keys.nextElement();
					String value = tNode.getAttribute(key);
					if(key.equals("filename")){
						reqmessagereq = value;
					}
				} 
			} 
			return reqmessagereq;
		}
		
		   /**
		    * Copies a file into a byte array 1024 bytes at a time. A missing file or a read error
		    * is swallowed and yields the bytes read so far, which is empty for a missing file.
		    */
		   public static byte[] read(String file) {
			   ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        DataOutputStream dos = new DataOutputStream(baos);
		        try {
		            FileInputStream stream = new FileInputStream(file);
		            byte[] b = new byte[1024];
		            // read returns -1 at end of file. Writing only len bytes keeps the last,
		            // partly filled chunk from adding stale bytes from the buffer.
		            for (int len = -1; (len = stream.read(b)) != -1; ) {
		                dos.write(b, 0, len);
		            }
		        } catch (FileNotFoundException e) {
		        } catch (IOException e) {
		        }
		        // DataOutputStream writes straight through to the ByteArrayOutputStream, so
		        // toByteArray sees every byte without a flush.
		        byte[] bytes = baos.toByteArray();
		        return bytes;
		    }
		   /**
		    * Cache entries are keyed m_a in the LocalAccessor store. Constants.context must be set
		    * before any cache read or any page-1 list call.
		    */
		   public static String getCaCheLists(String m,String a) throws Exception { 
				LocalAccessor mLocalDB = LocalAccessor.getInstance(Constants.context);
				return mLocalDB.getLogListdata(m+"_"+a);
			}
		   /**
		    * Overwrites the entry for m_a with the raw reply text. jsonlistget calls it only for
		    * page 1.
		    */
		   public static void setCaCheLists(String m,String a,String jsonString) throws Exception { 
				LocalAccessor mLocalDB = LocalAccessor.getInstance(Constants.context);
				mLocalDB.updateLogListdata(m+"_"+a,jsonString); 
			}
		   
			/**
			 * Shows a centred toast when there is no active network or it is not available. It
			 * returns nothing, so callers cannot branch on the outcome, and it does not stop a
			 * request that follows.
			 */
			public static void onGetNetworkState()
			{
				ConnectivityManager connManager = (ConnectivityManager) Constants.context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
				if(networkinfo == null||!networkinfo.isAvailable()){
					
			 		Toast toast= Toast.makeText(Constants.context, "当前无可用网络连接,请检查网络设置. ", Toast.LENGTH_SHORT);
			    	toast.setGravity(Gravity.CENTER, 0, 0);
			    	toast.show(); 
				}
			}
}
