// Part of the backend stand-in: the vehicle home screen's requests: the car's systems and the
// detection result, one system's report and its resend, alarms, and the butler's notices.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VehicleHomeArea {

	static final int PAGE_SIZE = 10;

	static void register(BackendServer s) {
		Store store = s.store;
		s.on("home", "syslist", req -> withUser(req, user -> {
			List<Object> lists = new ArrayList<>();
			for (Map<String, Object> sys : store.where("systems", "uid", carUid(store, user))) {
				lists.add(pick(sys, "systemid", "sysname"));
			}
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("counts", String.valueOf(lists.size()));
			info.put("lists", lists);
			return Request.ok(info);
		}));
		s.on("home", "index", req -> withUser(req, user -> {
			// Score: the mean health index (1..5) of the car's systems, as a percentage.
			List<Object> lists = new ArrayList<>();
			int sum = 0;
			for (Map<String, Object> sys : store.where("systems", "uid", carUid(store, user))) {
				int h = Integer.parseInt((String) sys.get("healindices"));
				sum += h;
				Map<String, Object> row = pick(sys, "systemid", "sysname", "healindices");
				row.put("status", h <= 2 ? "0" : "1");
				lists.add(row);
			}
			String n = String.valueOf(lists.size());
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("score", String.valueOf(lists.isEmpty() ? 0 : sum * 20 / lists.size()));
			info.put("counts", n);
			info.put("count", n);
			info.put("alarm", String.valueOf(newAlarms(store, user).size()));
			info.put("attention", String.valueOf(store.where("notices", "uid", carUid(store, user)).size()));
			info.put("lists", lists);
			return Request.ok(info);
		}));
		s.on("home", "detitem", req -> withSystem(req, store, (user, sys) -> {
			Map<String, Object> info = pick(sys, "systemid", "sysname", "healindices", "items");
			List<Object> lists = new ArrayList<>();
			for (Map<String, Object> it : store.where("sysitems", "systemid", sys.get("systemid"))) {
				lists.add(pick(it, "prid", "content"));
			}
			info.put("oddnums", String.valueOf(lists.size()));
			info.put("lists", lists);
			return Request.ok(info);
		}));
		s.on("home", "resend", req -> withSystem(req, store, (user, sys) -> {
			Map<String, Object> rec = pick(sys, "systemid");
			rec.put("uid", user.get("uid"));
			rec.put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			store.table("resends").add(rec);
			System.out.println("[backend] device asked to resend system " + sys.get("systemid") + " of user " + user.get("uid"));
			return Request.ok(rec);
		}));
		s.on("home", "alarm", req -> withUser(req, user -> {
			List<Map<String, Object>> all = store.where("alarms", "uid", carUid(store, user));
			all.sort(Comparator.comparing((Map<String, Object> a) -> num(a, "aid")).reversed());
			return Request.ok(page(req, all, "lists", "content", "datetime"));
		}));
		s.on("home", "alalater", req -> withUser(req, user -> {
			List<Map<String, Object>> later = newAlarms(store, user);
			List<Object> lists = new ArrayList<>();
			for (Map<String, Object> a : later) {
				lists.add(pick(a, "aid", "datetime", "content"));
			}
			if (!later.isEmpty()) {
				seen(store, user).put("aid", later.get(later.size() - 1).get("aid"));
			}
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("count", String.valueOf(lists.size()));
			info.put("lists", lists);
			return Request.ok(info);
		}));
		s.on("majordomo", "remind", req -> withUser(req, user -> {
			List<Map<String, Object>> all = store.where("notices", "uid", carUid(store, user));
			all.sort(Comparator.comparing((Map<String, Object> n) -> num(n, "cid")).reversed());
			Map<String, Object> info = page(req, all, "sinfo", "cid", "title", "content", "dateline", "imgs");
			for (Object o : (List<?>) info.get("sinfo")) {
				Map<String, Object> row = (Map<String, Object>) o;
				row.put("imgurl", imgUrl(s, ((String) row.remove("imgs")).split(",")[0]));
			}
			return Request.ok(info);
		}));
		s.on("majordomo", "detailed", req -> withUser(req, user -> {
			Map<String, Object> n = store.first("notices", "cid", req.get("cid"));
			if (n == null || !n.get("uid").equals(carUid(store, user))) {
				return Request.err("3", "没有该提醒");
			}
			Map<String, Object> info = pick(n, "cid", "title", "dateline", "content");
			List<Object> list = new ArrayList<>();
			for (String iid : ((String) n.get("imgs")).split(",")) {
				Map<String, Object> img = new LinkedHashMap<>();
				img.put("imgurl", imgUrl(s, iid));
				list.add(img);
			}
			info.put("list", list);
			return Request.ok(info);
		}));
		s.on("majordomo", "img", req -> {
			Map<String, Object> img = store.first("images", "iid", req.get("iid"));
			return img == null ? Request.err("3", "没有该图片") : Base64.getDecoder().decode((String) img.get("png"));
		});
	}

	interface UserHandler {
		Object handle(Map<String, Object> user) throws Exception;
	}

	interface SystemHandler {
		Object handle(Map<String, Object> user, Map<String, Object> sys) throws Exception;
	}

	static Object withUser(Request req, UserHandler h) throws Exception {
		Map<String, Object> user = req.user();
		return user == null ? Request.notLoggedIn() : h.handle(user);
	}

	static Object withSystem(Request req, Store store, SystemHandler h) throws Exception {
		return withUser(req, user -> {
			Map<String, Object> sys = store.first("systems", "systemid", req.get("systemid"));
			if (sys == null || !sys.get("uid").equals(carUid(store, user))) {
				return Request.err("3", "没有该系统");
			}
			return h.handle(user, sys);
		});
	}

	/** Whose car records the user sees, through the terminal bound to the user: the user's own, the experience
	 * terminal's test car's (the uid the terminal names), or none while no terminal is bound. */
	static Object carUid(Store store, Map<String, Object> user) {
		Map<String, Object> b = store.first("bindings", "uid", user.get("uid"));
		Map<String, Object> t = b == null ? null : store.first("terminals", "icid", b.get("icid"));
		return t == null ? null : t.getOrDefault("uid", user.get("uid"));
	}

	/** The user's record of the last alarm the app was told about. */
	static Map<String, Object> seen(Store store, Map<String, Object> user) {
		Map<String, Object> r = store.first("alarmseen", "uid", user.get("uid"));
		if (r == null) {
			r = new LinkedHashMap<>();
			r.put("uid", user.get("uid"));
			r.put("aid", "0");
			store.table("alarmseen").add(r);
		}
		return r;
	}

	/** The user's alarms newer than the last one the app saw, oldest first. */
	static List<Map<String, Object>> newAlarms(Store store, Map<String, Object> user) {
		int last = num(seen(store, user), "aid");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> a : store.where("alarms", "uid", carUid(store, user))) {
			if (num(a, "aid") > last) {
				out.add(a);
			}
		}
		out.sort(Comparator.comparing(a -> num(a, "aid")));
		return out;
	}

	/** Page p (from 1) of the records: {pages, count, listKey: rows with the given fields}. */
	static Map<String, Object> page(Request req, List<Map<String, Object>> all, String listKey, String... fields) {
		int p = Math.max(req.getInt("p", 1), 1);
		List<Object> rows = new ArrayList<>();
		for (int i = (p - 1) * PAGE_SIZE; i < Math.min(all.size(), p * PAGE_SIZE); i++) {
			rows.add(pick(all.get(i), fields));
		}
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("pages", String.valueOf((all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		info.put("count", String.valueOf(all.size()));
		info.put(listKey, rows);
		return info;
	}

	static Map<String, Object> pick(Map<String, Object> r, String... fields) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String f : fields) {
			m.put(f, r.get(f));
		}
		return m;
	}

	static int num(Map<String, Object> r, String field) {
		return Integer.parseInt(String.valueOf(r.get(field)));
	}

	static String imgUrl(BackendServer s, String iid) {
		return s.url() + "api?m=majordomo&a=img&iid=" + iid;
	}
}
