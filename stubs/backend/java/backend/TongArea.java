// Part of the backend stand-in: road reports (路况通, m=tong): the list by kind and keyword near the
// sender's position (tonglist, 50 km, newest first, ten a page, each with its distance in metres),
// a report's detail (show), publishing one (add), its comments (commentlist, commentadd) and votes
// (vote good/poor); and the subscriptions by kind (m=weibo selectsub, selectsubadd).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TongArea {

	static final int PAGE = 10;
	static final double NEAR = 50000;

	static void register(BackendServer s) {
		Store store = s.store;
		s.on("tong", "tonglist", req -> {
			String kw = req.get("keyword", "");
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> r : store.where("tong", "type", req.get("tid", "62"))) {
				double d = distance(req, r);
				if ((str(r, "typename") + str(r, "content")).contains(kw) && (Double.isNaN(d) || d <= NEAR)) {
					Map<String, Object> row = new LinkedHashMap<>(r);
					row.put("distance", Double.isNaN(d) ? "" : String.valueOf(Math.round(d)));
					out.add(row);
				}
			}
			return Request.ok(page(newestFirst(out), req.getInt("page", 1), "pages", "count"));
		});
		s.on("tong", "show", req -> {
			Map<String, Object> r = store.first("tong", "mbid", req.get("mbid"));
			if (r == null) {
				return Request.err("1", "该路况不存在");
			}
			Map<String, Object> row = withNickname(store, r);
			Map<String, Object> u = store.first("users", "uid", r.get("uid"));
			row.put("avatar", u == null ? "" : u.getOrDefault("avatar", ""));
			row.put("thumb", row.get("avatar"));
			row.put("comments", String.valueOf(store.where("tong_comments", "mbid", r.get("mbid")).size()));
			List<Object> info = new ArrayList<>();
			info.add(row);
			return Request.ok(info);
		});
		s.on("tong", "add", req -> {
			Map<String, Object> u = req.user();
			String name = req.get("typename", "").trim();
			if (u == null) {
				return Request.notLoggedIn();
			}
			if (name.length() < 5 || name.length() > 50) {
				return Request.err("1", "请输入问题描述(5~50字)");
			}
			Map<String, Object> r = new LinkedHashMap<>();
			synchronized (store) {
				r.put("mbid", String.valueOf(store.table("tong").size() + 1));
				r.put("uid", u.get("uid"));
				r.put("type", req.get("type", "62"));
				r.put("typename", name);
				for (String k : new String[] { "content", "statusname", "price", "pic", "srcpath", "mapx", "mapy" }) {
					r.put(k.equals("pic") ? "picture" : k, req.get(k, ""));
				}
				r.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
				r.put("good", "0");
				r.put("poor", "0");
				store.table("tong").add(r);
			}
			return Request.ok(r.get("mbid"));
		});
		s.on("tong", "commentlist", req -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : store.where("tong_comments", "mbid", req.get("mbid"))) {
				out.add(withNickname(store, c));
			}
			return Request.ok(page(newestFirst(out), req.getInt("page", 1), "pagetotal", "num"));
		});
		s.on("tong", "commentadd", req -> store.first("tong", "mbid", req.get("mbid")) == null ? Request.err("1", "该路况不存在")
				: add(store, req, "tong_comments", "mbid", req.get("mbid")));
		s.on("tong", "vote", req -> {
			Map<String, Object> r = store.first("tong", "mbid", req.get("mbid"));
			String type = req.get("type", "");
			if (req.user() == null) {
				return Request.notLoggedIn();
			}
			if (r == null || !(type.equals("good") || type.equals("poor"))) {
				return Request.err("1", "该路况不存在");
			}
			synchronized (store) {
				r.put(type, String.valueOf(Integer.parseInt(str(r, type)) + 1));
			}
			return Request.ok(r.get(type));
		});
		s.on("weibo", "selectsub", req -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : store.where("subscriptions", "type", req.get("typeid", "1"))) {
				out.add(withNickname(store, c));
			}
			return Request.ok(page(newestFirst(out), req.getInt("page", 1), "pages", "count"));
		});
		s.on("weibo", "selectsubadd", req -> add(store, req, "subscriptions", "type", req.get("type", "1")));
	}

	static String str(Map<String, Object> r, String k) {
		return String.valueOf(r.getOrDefault(k, ""));
	}

	/** Metres from the sender's position (mapx latitude, mapy longitude) to the report's, or NaN. */
	static double distance(Request req, Map<String, Object> r) {
		try {
			double la1 = Math.toRadians(Double.parseDouble(req.get("mapx"))), lo1 = Math.toRadians(Double.parseDouble(req.get("mapy")));
			double la2 = Math.toRadians(Double.parseDouble(str(r, "mapx"))), lo2 = Math.toRadians(Double.parseDouble(str(r, "mapy")));
			double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
			return 6371000 * 2 * Math.asin(Math.sqrt(h));
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
		l.sort(Comparator.comparing((Map<String, Object> r) -> Long.parseLong(str(r, "dateline"))).reversed());
		return l;
	}

	static Map<String, Object> page(List<Map<String, Object>> all, int page, String pagesKey, String countKey) {
		Map<String, Object> info = new LinkedHashMap<>();
		info.put(pagesKey, String.valueOf(Math.max(1, (all.size() + PAGE - 1) / PAGE)));
		info.put(countKey, String.valueOf(all.size()));
		int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE));
		info.put("lists", all.subList(from, Math.min(all.size(), from + PAGE)));
		return info;
	}

	static Map<String, Object> withNickname(Store store, Map<String, Object> c) {
		Map<String, Object> row = new LinkedHashMap<>(c);
		Map<String, Object> u = store.first("users", "uid", c.get("uid"));
		row.put("nickname", u == null ? "" : u.getOrDefault("nickname", u.get("username")));
		return row;
	}

	/** Adds the sender's text (a comment or a subscription) under the given key. */
	static Map<String, Object> add(Store store, Request req, String table, String key, String value) {
		Map<String, Object> u = req.user();
		String content = req.get("content", "").trim();
		if (u == null) {
			return Request.notLoggedIn();
		}
		if (content.isEmpty()) {
			return Request.err("1", "请输入内容");
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put(key, value);
		c.put("uid", u.get("uid"));
		c.put("content", content);
		c.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
		store.table(table).add(c);
		return Request.ok(c);
	}
}
