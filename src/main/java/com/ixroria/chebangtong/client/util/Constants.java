/*
 * Holds the client's global state as mutable static fields and builds every API request URL. Each
 * xxxparamsdata method passes its module, action and name/value pairs to url. url encodes the
 * values, appends the current sid and returns the full URL under Application.severUrl. Some
 * builders also add shared location or city fields. post is a separate multipart uploader, and
 * templogin runs ApiAccessor.tempverify with imei on a background thread.
 */
package com.ixroria.chebangtong.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.client.Login;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.model.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全局状态与接口地址.
 * 每个请求: Application.severUrl?m=..&a=..&参数=值(UTF-8编码)..&sid=当前sid
 * m=user   login(username,password) verifyreg(step,mobile,code) templogin(imei) logout()
 *          email(mail) sendpm(content) changepwd(pwd,newpwd) setpwd(pwd,fupwd,mobile,code)
 *          sysmessage(id) birthdate(birthyear,birthmonth,birthday) signature(type,values) account(values)
 * m=app    version(version)
 * m=city   list(type,cityid,citypy) cbcity()
 * m=car    list(carid) brand()
 * m=wenda  tjmaster(istj,limitnum) reply(fid,content,pic,srcpath) edit(id,content,pic,srcpath)
 *          auth(name,introduction,manyi) add(type,mid,title,introduction,scope,classid,carclass,pic,srcpath)
 *          searchhot(type) mydatum() myself() manyi(fid,aid,manyi) updatecontent(fid,content,pic,srcpath)
 *          zhuiwen(fid,aid,content) zhuiwenanswer(fid,aid,content) census() mastershow(type,mid)
 *          faqask(aid) cheyou(uid,type,page) class(type,id)
 * m=ygx    show(uid,stype,page) ordershow(id) ordercomment(content,idtype,linkid,orderid,manyi) class(type)
 *          orderygxadd(stype,username,mobile,ordertime,euid,priceid,service,orderprice,carclass,chexing,remark)
 * m=coupon show(id) down(yid)
 * m=tong   add(type,content,typename,statusname,price,pic,srcpath,mapx,mapy) show(mbid) commentlist(mbid,page)
 *          commentadd(mbid,content,comment) vote(mbid,type)
 * m=weibo  selectsub(typeid,page) selectsubadd(type,content)
 * m 与 a 由调用者给出 (方法: 参数):
 *   couponlist: uid,area,scope,order,keyword,visible,page   wendalist: type,sfid,status,keyword,classid,carclass,order,page
 *   wendamasterlis: type,byanswers,byletter,letter,keyword,goodfield,brand,page   wendatjmasterlis: user,type,istj,limitnum
 *   tonglist: tid,keyword,page,mapx,mapy (mapx/mapy: 定位的纬度/经度)   ygxlist: keyword,city,area,stype,ser,page,lng,lat   orderygxlist: page   del: id
 *   chashowlist: page   chareclist, scanbanzhenweilist: catid,page   chaprlist, chachelist: serialnum,page
 *   chaappralist: serialnum,gid,page   scanshowitem: cnewsid   scanseclore: catid   scansecitem: catid,secloreid
 *   scanrecitem: recitem   scanmyitem: -   scanserialnum: serialnum,uid   chefeed: serialnum,shopname,addr,reason
 *   chaappraise: serialnum,gid,voicepath,content   cheaddpr: serialnum,shopname,addr,price
 */
public class Constants {

	/**
	 * Set by each activity in onCreate. doLogin casts it to Activity and starts the login screen
	 * from it, so it must be a non-null Activity when that runs.
	 */
	public static Context context;
	/**
	 * Session id added as the last parameter of every URL built by url. It is empty until set,
	 * which sends "sid=" with no value.
	 */
	public static String sid = "";
	public static String version = "1.0";
	/** 以"1"结尾时必须升级 */
	public static String updatestatus = "0";
	public static String imsi = "";
	public static String imei = "";
	public static String channelid = "";
	public static String deviceinfo = "";

	/**
	 * When true, BaseAuthenticationHttpClient.goRequest routes requests through Proxy_host with an
	 * X-Online-Host header instead of connecting directly.
	 */
	public static boolean Type_Mobile_Wap = false;
	/** WAP 代理, 由系统属性 chebangtong.proxy 和 chebangtong.proxy.cdma 设定, 默认本机 */
	public static String Proxy_host = System.getProperty("chebangtong.proxy", "127.0.0.1:80");
	public static String Proxy_host_cmda = System.getProperty("chebangtong.proxy.cdma", "127.0.0.1:80");

	/**
	 * Computed once when the class loads, so a storage change afterwards is not reflected.
	 */
	public static String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/chebangtong";

	public static String norenzhen_mobile = "您还未进行手机认证,请先认证手机号码";
	public static String norenzhen_car = "您还未完善车辆资料,请先完善车辆资料";

	/**
	 * Parallel rows: row 0 holds search type codes and row 1 their labels, matched by index, so
	 * "0" pairs with 问题.
	 */
	public static String[][] searchtypearr = { { "0", "1" }, { "问题", "师傅" } };

	public static boolean isedit = false;
	public static boolean iscache = false;

	/**
	 * Sent as city by couponlistparamsdata; an empty selection sends an empty city value.
	 */
	public static String cbcityselect = "";
	public static String city_provinceid = "";
	public static String city_cityid = "";
	public static String city_cityname = "";
	public static String area_areaid = "";
	public static String area_areaname = "";
	public static String ygxclass_typeid = "";
	public static String ygxclass_typename = "";
	/**
	 * Both stay empty until a location is stored, and the list and post builders then send empty
	 * lng, lat, mapx and mapy values.
	 */
	public static String Location_longitude = "";
	public static String Location_latitude = "";

	/** 车型三级: [0]为key, [1]为名称 */
	public static String[][] carlist0 = new String[2][0];
	/**
	 * Like carlist0, each starts as two rows of length 0, so code reading the key and name rows
	 * sees empty arrays rather than null.
	 */
	public static String[][] carlist1 = new String[2][0];
	public static String[][] carlist2 = new String[2][0];

	/**
	 * The categories shown by OptionAdapter. wenclassliststatus runs parallel to it by position.
	 */
	public static ArrayList<JSONObject> wenclasslist;
	/**
	 * Each entry must be non-null, because OptionAdapter calls equals("1") on the entry at each
	 * row's position.
	 */
	public static String[] wenclassliststatus;

	/** 以设备号临时登录 */
	public static void templogin() {
		// A new thread keeps the network call off the caller's thread. Any exception is dropped,
		// so the caller gets neither a result nor an error.
		new Thread() {
			@Override
			public void run() {
				try {
					ApiAccessor.tempverify(imei);
				} catch (Exception e) {}
			}
		}.start();
	}

	/** 打开登录界面, 结果回到请求码21 */
	public static void doLogin() {
		((Activity) context).startActivityForResult(new Intent(context, Login.class), 21);
	}

	/**
	 * Null becomes an empty value. URLEncoder uses form encoding, so a space becomes "+" and
	 * non-ASCII text is sent as UTF-8 percent escapes.
	 */
	private static String enc(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * params alternates names and values, so it needs an even length; an odd count throws
	 * ArrayIndexOutOfBoundsException. Names are appended raw, and only m, a and the values are
	 * encoded.
	 */
	private static String url(String m, String a, String... params) {
		StringBuffer sb = new StringBuffer(Application.severUrl);
		sb.append("?m=").append(enc(m)).append("&a=").append(enc(a));
		for (int i = 0; i < params.length; i += 2) {
			sb.append('&').append(params[i]).append('=').append(enc(params[i + 1]));
		}
		// sid is read when the URL is built, so a URL built before login keeps the old session id.
		return sb.append("&sid=").append(enc(sid)).toString();
	}

	public static String loginparamsdata(String username, String password) {
		return url("user", "login", "username", username, "password", password);
	}

	public static String verifyregparamsdata(String step, String mobile, String code) {
		return url("user", "verifyreg", "step", step, "mobile", mobile, "code", code);
	}

	public static String temploginparamsdata(String imei) {
		return url("user", "templogin", "imei", imei);
	}

	/**
	 * With an empty sid this gives severUrl + "?m=user&a=logout&sid=".
	 */
	public static String logoutparamsdata() {
		return url("user", "logout");
	}

	public static String setingemailparamsdata(String mail) {
		return url("user", "email", "mail", mail);
	}

	public static String setingsendpmparamsdata(String content) {
		return url("user", "sendpm", "content", content);
	}

	public static String setingpwdparamsdata(String pwd, String newpwd) {
		return url("user", "changepwd", "pwd", pwd, "newpwd", newpwd);
	}

	public static String setpwdparamsdata(String pwd, String fupwd, String mobile, String code) {
		return url("user", "setpwd", "pwd", pwd, "fupwd", fupwd, "mobile", mobile, "code", code);
	}

	public static String sysmessageparamsdata(String id) {
		return url("user", "sysmessage", "id", id);
	}

	public static String userbirthdateparamsdata(String birthyear, String birthmonth, String birthday) {
		return url("user", "birthdate", "birthyear", birthyear, "birthmonth", birthmonth, "birthday", birthday);
	}

	public static String usersignatureparamsdata(String type, String values) {
		return url("user", "signature", "type", type, "values", values);
	}

	public static String UserAccountparamsdata(String values) {
		return url("user", "account", "values", values);
	}

	public static String versionparamsdata(String version) {
		return url("app", "version", "version", version);
	}

	public static String citylistparamsdata(String type, String cityid, String citypy) {
		return url("city", "list", "type", type, "cityid", cityid, "citypy", citypy);
	}

	public static String cbcityparamsdata() {
		return url("city", "cbcity");
	}

	public static String carparamsdata(String carid) {
		return url("car", "list", "carid", carid);
	}

	public static String brandparamsdata() {
		return url("car", "brand");
	}

	public static String indextjmasterparamsdata(String istj, String limitnum) {
		return url("wenda", "tjmaster", "istj", istj, "limitnum", limitnum);
	}

	public static String wendareplyparamsdata(String fid, String content, String pic, String srcpath) {
		return url("wenda", "reply", "fid", fid, "content", content, "pic", pic, "srcpath", srcpath);
	}

	public static String wendaeditparamsdata(String id, String content, String pic, String srcpath) {
		return url("wenda", "edit", "id", id, "content", content, "pic", pic, "srcpath", srcpath);
	}

	public static String wendaauthparamsdata(String name, String introduction, String manyi) {
		return url("wenda", "auth", "name", name, "introduction", introduction, "manyi", manyi);
	}

	/**
	 * Nine values are paired with their names in a fixed order, so every name is always sent, with
	 * null and empty values both sent as empty.
	 */
	public static String wendaddparamsdata(String type, String mid, String title, String introduction, String scope, String classid, String carclass, String pic, String srcpath) {
		return url("wenda", "add", "type", type, "mid", mid, "title", title, "introduction", introduction, "scope", scope,
				"classid", classid, "carclass", carclass, "pic", pic, "srcpath", srcpath);
	}

	public static String wendasearchhotparamsdata(String type) {
		return url("wenda", "searchhot", "type", type);
	}

	public static String wendamydatumparamsdata() {
		return url("wenda", "mydatum");
	}

	public static String wendamyselfparamsdata() {
		return url("wenda", "myself");
	}

	public static String wendaUpdateManYigetparamsdata(String fid, String aid, String manyi) {
		return url("wenda", "manyi", "fid", fid, "aid", aid, "manyi", manyi);
	}

	public static String wendaUpdateContentgetparamsdata(String fid, String content, String pic, String srcpath) {
		return url("wenda", "updatecontent", "fid", fid, "content", content, "pic", pic, "srcpath", srcpath);
	}

	public static String wendazhuiwengetparamsdata(String fid, String aid, String content) {
		return url("wenda", "zhuiwen", "fid", fid, "aid", aid, "content", content);
	}

	public static String wendazhuiwennanswergetparamsdata(String fid, String aid, String content) {
		return url("wenda", "zhuiwenanswer", "fid", fid, "aid", aid, "content", content);
	}

	public static String wendacensusgetparamsdata() {
		return url("wenda", "census");
	}

	public static String gaoshoutailgetparamsdata(String type, String mid) {
		return url("wenda", "mastershow", "type", type, "mid", mid);
	}

	public static String wendafaqaskparamsdata(String aid) {
		return url("wenda", "faqask", "aid", aid);
	}

	public static String cheyoutailgetparamsdata(String uid, String type, String page) {
		return url("wenda", "cheyou", "uid", uid, "type", type, "page", page);
	}

	public static String classwendaparamsdata(String type, String id) {
		return url("wenda", "class", "type", type, "id", id);
	}

	/**
	 * m and a come from the caller, so one parameter set serves several list actions.
	 */
	public static String wendalistparamsdata(String m, String a, String type, String sfid, String status, String keyword, String classid, String carclass, String order, String page) {
		return url(m, a, "type", type, "sfid", sfid, "status", status, "keyword", keyword, "classid", classid,
				"carclass", carclass, "order", order, "page", page);
	}

	public static String wendamasterlisparamsdata(String m, String a, String type, String byanswers, String byletter, String letter, String keyword, String goodfield, String brand, String page) {
		return url(m, a, "type", type, "byanswers", byanswers, "byletter", byletter, "letter", letter, "keyword", keyword,
				"goodfield", goodfield, "brand", brand, "page", page);
	}

	public static String wendatjmasterlisparamsdata(String m, String a, String user, String type, String istj, String limitnum) {
		return url(m, a, "user", user, "type", type, "istj", istj, "limitnum", limitnum);
	}

	public static String ygxtailgetparamsdata(String uid, String stype, String page) {
		return url("ygx", "show", "uid", uid, "stype", stype, "page", page);
	}

	public static String ygxordertailgetparamsdata(String id) {
		return url("ygx", "ordershow", "id", id);
	}

	public static String ygxordercommentparamsdata(String content, String idtype, String linkid, String orderid, String manyi) {
		return url("ygx", "ordercomment", "content", content, "idtype", idtype, "linkid", linkid, "orderid", orderid, "manyi", manyi);
	}

	public static String ygxclassparamsdata(String type) {
		return url("ygx", "class", "type", type);
	}

	public static String orderygxaddparamsdata(String stype, String username, String mobile, String ordertime, String euid, String priceid, String service, String orderprice, String carclass, String chexing, String remark) {
		return url("ygx", "orderygxadd", "stype", stype, "username", username, "mobile", mobile, "ordertime", ordertime,
				"euid", euid, "priceid", priceid, "service", service, "orderprice", orderprice, "carclass", carclass,
				"chexing", chexing, "remark", remark);
	}

	/**
	 * Appends the shared Location_longitude and Location_latitude as lng and lat, read at the
	 * moment the URL is built.
	 */
	public static String ygxlistparamsdata(String m, String a, String keyword, String city, String area, String stype, String ser, String page) {
		return url(m, a, "keyword", keyword, "city", city, "area", area, "stype", stype, "ser", ser, "page", page,
				"lng", Location_longitude, "lat", Location_latitude);
	}

	public static String orderygxlistparamsdata(String m, String a, String page) {
		return url(m, a, "page", page);
	}

	/**
	 * Serves any module's delete action through the caller's m and a.
	 */
	public static String delparamsdata(String m, String a, String id) {
		return url(m, a, "id", id);
	}

	/**
	 * Adds the shared cbcityselect as city, a parameter the caller does not pass.
	 */
	public static String couponlistparamsdata(String m, String a, String uid, String area, String scope, String order, String keyword, String visible, String page) {
		return url(m, a, "uid", uid, "area", area, "scope", scope, "order", order, "keyword", keyword, "visible", visible, "page", page,
				"city", cbcityselect);
	}

	public static String coupondetailgetparamsdata(String id) {
		return url("coupon", "show", "id", id);
	}

	public static String coupondowngetparamsdata(String yid) {
		return url("coupon", "down", "yid", yid);
	}

	/**
	 * mapx carries Location_latitude and mapy carries Location_longitude, the same pairing
	 * tonglistparamsdata uses.
	 */
	public static String tongaddparamsdata(String type, String content, String typename, String statusname, String price, String pic, String srcpath) {
		return url("tong", "add", "type", type, "content", content, "typename", typename, "statusname", statusname,
				"price", price, "pic", pic, "srcpath", srcpath, "mapx", Location_latitude, "mapy", Location_longitude);
	}

	public static String tonglistparamsdata(String m, String a, String tid, String keyword, String page) {
		return url(m, a, "tid", tid, "keyword", keyword, "page", page, "mapx", Location_latitude, "mapy", Location_longitude);
	}

	public static String tongdetailgetparamsdata(String mbid) {
		return url("tong", "show", "mbid", mbid);
	}

	public static String weibocommentsendlistparamsdata(String mbid, String page) {
		return url("tong", "commentlist", "mbid", mbid, "page", page);
	}

	public static String weibocommentaddparamsdata(String mbid, String content, String comment) {
		return url("tong", "commentadd", "mbid", mbid, "content", content, "comment", comment);
	}

	public static String updatecommentgetparamsdata(String mbid, String type) {
		return url("tong", "vote", "mbid", mbid, "type", type);
	}

	public static String weiboselectsubparamsdata(String typeid, String page) {
		return url("weibo", "selectsub", "typeid", typeid, "page", page);
	}

	public static String weiboselectsubaddparamsdata(String type, String content) {
		return url("weibo", "selectsubadd", "type", type, "content", content);
	}

	public static String chashowlistparamsdata(String m, String a, String page) {
		return url(m, a, "page", page);
	}

	public static String chareclistparamsdata(String m, String a, String catid, String page) {
		return url(m, a, "catid", catid, "page", page);
	}

	public static String scanbanzhenweilistparamsdata(String m, String a, String catid, String page) {
		return url(m, a, "catid", catid, "page", page);
	}

	public static String chaprlistparamsdata(String m, String a, String serialnum, String page) {
		return url(m, a, "serialnum", serialnum, "page", page);
	}

	public static String chachelistparamsdata(String m, String a, String serialnum, String page) {
		return url(m, a, "serialnum", serialnum, "page", page);
	}

	public static String chaappralistparamsdata(String m, String a, String serialnum, String gid, String page) {
		return url(m, a, "serialnum", serialnum, "gid", gid, "page", page);
	}

	public static String scanshowitemparamsdata(String m, String a, String cnewsid) {
		return url(m, a, "cnewsid", cnewsid);
	}

	public static String scansecloreparamsdata(String m, String a, String catid) {
		return url(m, a, "catid", catid);
	}

	public static String scansecitemparamsdata(String m, String a, String catid, String secloreid) {
		return url(m, a, "catid", catid, "secloreid", secloreid);
	}

	public static String scanrecitemparamsdata(String m, String a, String recitem) {
		return url(m, a, "recitem", recitem);
	}

	/**
	 * Sends only m, a and sid.
	 */
	public static String scanmyitemparamsdata(String m, String a) {
		return url(m, a);
	}

	public static String scanserialnumparamsdata(String m, String a, String serialnum, String uid) {
		return url(m, a, "serialnum", serialnum, "uid", uid);
	}

	public static String chefeedgetparamsdata(String m, String a, String serialnum, String shopname, String addr, String reason) {
		return url(m, a, "serialnum", serialnum, "shopname", shopname, "addr", addr, "reason", reason);
	}

	public static String chaappraiseparamsdata(String m, String a, String serialnum, String gid, String voicepath, String content) {
		return url(m, a, "serialnum", serialnum, "gid", gid, "voicepath", voicepath, "content", content);
	}

	public static String cheaddprgetparamsdata(String m, String a, String serialnum, String shopname, String addr, String price) {
		return url(m, a, "serialnum", serialnum, "shopname", shopname, "addr", addr, "price", price);
	}

	/** multipart/form-data 上传, 返回应答正文 */
	public static String post(String actionUrl, Map<String, String> params, FormFile[] files) throws Exception {
		// Part edges are found by this fixed boundary, so no field value or file may contain it.
		// params and files must both be non-null, since the loops below iterate them.
		String boundary = "----chebangtong7d4a6d158c9";
		// Input, output, caching and method are all set before the output stream is opened,
		// because a connection's settings cannot change after it connects.
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "close");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> e : params.entrySet()) {
			// For a field k with value v this writes "--", the boundary, CRLF, the header
			// name="k", a blank line, v and a CRLF. Names and values go out as given, unescaped,
			// in UTF-8.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (FormFile f : files) {
			// A file part adds filename and Content-Type to its header, then the raw bytes, then a
			// CRLF that ends the part before the next boundary line.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.parameterName + "\"; filename=\""
					+ f.filname + "\"\r\nContent-Type: " + f.contentType + "\r\n\r\n").getBytes("UTF-8"));
			out.write(f.data);
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The trailing "--" after the boundary tells the server that no parts follow.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// The response is gathered in memory in 1024-byte chunks and decoded only once complete,
		// so a UTF-8 character split across two reads is still decoded whole.
		for (int n; (n = in.read(buf)) != -1;) {
			b.write(buf, 0, n);
		}
		in.close();
		// The connection is dropped after every upload, matching the Connection: close header sent
		// above.
		conn.disconnect();
		return new String(b.toByteArray(), "UTF-8");
	}
}
