// Part of the backend stand-in: 车帮查, scan and check (m=cha). The result for a scanned serial number
// (each check is recorded), a product's appraisals, checks, prices and fake reports, my items,
// recommended products, the exposure list and the anti-fake knowledge (classes, lists, items).
package backend;

import static backend.VehicleManagerArea.newest;
import static backend.VehicleManagerArea.now;
import static backend.VehicleManagerArea.record;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChaArea {

	static final int SIZE = 10;

	interface Mine {
		Object handle(Request req, Map<String, Object> user) throws Exception;
	}

	static void register(BackendServer s) {
		Store store = s.store;
		s.on("cha", "result", req -> {
			Map<String, Object> sn = store.first("cha_serials", "serialnum", req.get("serialnum"));
			if (sn == null) {
				return Request.err("3", "没有该商品编码");
			}
			Map<String, Object> user = req.user();
			store.table("cha_checks").add(record("serialnum", sn.get("serialnum"), "uid", user == null ? "0" : user.get("uid"), "chedate", now()));
			Map<String, Object> info = new LinkedHashMap<>(store.first("cha_goods", "gid", sn.get("gid")));
			info.put("serialnum", sn.get("serialnum"));
			info.put("counts", String.valueOf(store.where("cha_checks", "serialnum", sn.get("serialnum")).size()));
			return Request.ok(info);
		});
		s.on("cha", "appralist", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> a : newest(store.where("cha_appraisals", "gid", gid(store, req)), "date")) {
				Map<String, Object> u = user(store, a.get("uid"));
				rows.add(record("avatar", u.getOrDefault("avatar", ""), "name", nick(u), "date", a.get("date"), "content", a.get("content"), "voicepath", a.get("voicepath")));
			}
			return Request.ok(page(rows, req));
		});
		mine(s, "appraise", (req, user) -> {
			if (req.get("content", "").trim().isEmpty() && req.get("voicepath", "").isEmpty()) {
				return Request.err("1", "请输入评论内容");
			}
			String gid = gid(store, req);
			if (store.first("cha_goods", "gid", gid) == null) {
				return Request.err("3", "没有该商品");
			}
			store.table("cha_appraisals").add(record("gid", gid, "uid", user.get("uid"), "content", req.get("content", ""), "voicepath", req.get("voicepath", ""), "date", now()));
			return Request.ok(null);
		});
		s.on("cha", "chelist", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : newest(store.where("cha_checks", "serialnum", req.get("serialnum")), "chedate")) {
				Map<String, Object> u = user(store, c.get("uid")), p = record("addr", "", "price", "");
				for (Map<String, Object> r : store.where("cha_prices", "serialnum", c.get("serialnum"))) {
					p = r.get("uid").equals(c.get("uid")) ? r : p;
				}
				rows.add(record("avatar", u.getOrDefault("avatar", ""), "username", nick(u), "chedate", c.get("chedate"), "addr", p.get("addr"), "price", p.get("price")));
			}
			return Request.ok(page(rows, req));
		});
		mine(s, "feed", (req, user) -> {
			if (req.get("shopname", "").trim().isEmpty() || req.get("reason", "").trim().isEmpty()) {
				return Request.err("1", "请填写购买商家和举报原因");
			}
			store.table("cha_feeds").add(record("gid", gid(store, req), "serialnum", req.get("serialnum"), "uid", user.get("uid"), "shopname", req.get("shopname"),
					"addr", req.get("addr", ""), "reason", req.get("reason"), "time", now()));
			return Request.ok(null);
		});
		s.on("cha", "prlist", req -> Request.ok(page(newest(store.where("cha_prices", "gid", gid(store, req)), "time"), req)));
		mine(s, "addpr", (req, user) -> {
			String gid = gid(store, req);
			if (store.first("cha_goods", "gid", gid) == null) {
				return Request.err("3", "没有该商品");
			}
			if (req.get("shopname", "").trim().isEmpty() || !req.get("price", "").matches("\\d+(\\.\\d+)?")) {
				return Request.err("1", "请填写商家和正确的价格");
			}
			store.table("cha_prices").add(record("gid", gid, "serialnum", req.get("serialnum"), "uid", user.get("uid"), "shopname", req.get("shopname"),
					"addr", req.get("addr", ""), "price", req.get("price"), "time", now()));
			return Request.ok(null);
		});
		mine(s, "myitem", (req, user) -> {
			int given = 0;
			for (String t : new String[] { "cha_appraisals", "cha_feeds", "cha_prices" }) {
				given += store.where(t, "uid", user.get("uid")).size();
			}
			return Request.ok(record("nickname", nick(user), "credit", String.valueOf(given), "groupid", user.get("level"),
					"experience", String.valueOf(store.where("cha_checks", "uid", user.get("uid")).size()), "imgurl", user.getOrDefault("avatar", "")));
		});
		mine(s, "mycheck", (req, user) -> {
			Map<Object, Map<String, Object>> bySerial = new LinkedHashMap<>();
			for (Map<String, Object> c : newest(store.where("cha_checks", "uid", user.get("uid")), "chedate")) {
				Map<String, Object> row = bySerial.computeIfAbsent(c.get("serialnum"), k -> record("avatar", "", "name", product(store, k).get("name"), "date", c.get("chedate"), "count", "0"));
				row.put("count", String.valueOf(Integer.parseInt((String) row.get("count")) + 1));
			}
			return Request.ok(page(new ArrayList<>(bySerial.values()), req));
		});
		mine(s, "myappraise", (req, user) -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> a : newest(store.where("cha_appraisals", "uid", user.get("uid")), "date")) {
				rows.add(record("avatar", user.getOrDefault("avatar", ""), "name", store.first("cha_goods", "gid", a.get("gid")).get("name"), "date", a.get("date"), "content", a.get("content")));
			}
			return Request.ok(page(rows, req));
		});
		mine(s, "myfeeds", (req, user) -> Request.ok(page(newest(store.where("cha_feeds", "uid", user.get("uid")), "time"), req)));
		mine(s, "shareprice", (req, user) -> Request.ok(page(newest(store.where("cha_prices", "uid", user.get("uid")), "time"), req)));
		s.on("cha", "reclist", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> g : store.where("cha_goods", "rec", "1")) {
				rows.add(record("itemid", g.get("gid"), "title", g.get("name"), "imgurl", img(s, g)));
			}
			return Request.ok(page(rows, req));
		});
		s.on("cha", "recitem", req -> {
			Map<String, Object> g = store.first("cha_goods", "gid", req.get("recitem"));
			if (g == null) {
				return Request.err("3", "没有该商品");
			}
			return Request.ok(record("title", g.get("name"), "price", g.get("price"), "des", g.get("des"), "imgurl", img(s, g), "lists", store.where("cha_shops", "gid", g.get("gid"))));
		});
		s.on("cha", "showlist", req -> Request.ok(page(newest(new ArrayList<>(store.table("cha_news")), "time"), req)));
		s.on("cha", "showitem", req -> {
			Map<String, Object> n = store.first("cha_news", "cnewsid", req.get("cnewsid"));
			return n == null ? Request.err("3", "没有该曝光信息") : Request.ok(record("title", n.get("title"), "content", n.get("content"), "imgurl", img(s, n)));
		});
		s.on("cha", "glist", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : store.where("cha_classes", "parent", req.get("catid"))) {
				rows.add(record("catid", c.get("catid"), "name", c.get("name"), "avatar", img(s, c)));
			}
			return Request.ok(page(rows, req));
		});
		s.on("cha", "seclore", req -> {
			Map<String, Object> c = store.first("cha_classes", "catid", req.get("catid"));
			if (c == null) {
				return Request.err("3", "没有该分类");
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> l : store.where("cha_lores", "catid", c.get("catid"))) {
				rows.add(record("secloreid", l.get("secloreid"), "title", l.get("title")));
			}
			return Request.ok(record("htitle", c.get("name"), "lists", rows));
		});
		s.on("cha", "secitem", req -> {
			Map<String, Object> l = store.first("cha_lores", "secloreid", req.get("secloreid"));
			if (l == null) {
				return Request.err("3", "没有该防伪知识");
			}
			List<Map<String, Object>> imgs = new ArrayList<>();
			if (!img(s, l).isEmpty()) {
				imgs.add(record("imgurl", img(s, l), "alt", l.get("alt")));
			}
			return Request.ok(record("title", l.get("title"), "item", l.get("item"), "catnames", store.first("cha_classes", "catid", l.get("catid")).get("name"), "lists", imgs));
		});
	}

	static void mine(BackendServer s, String a, Mine h) {
		s.on("cha", a, req -> {
			Map<String, Object> user = req.user();
			return user == null ? Request.notLoggedIn() : h.handle(req, user);
		});
	}

	/** The product of the request: its gid, or the one its serial number belongs to. */
	static String gid(Store store, Request req) {
		Map<String, Object> sn = store.first("cha_serials", "serialnum", req.get("serialnum"));
		return req.get("gid", sn == null ? "" : (String) sn.get("gid"));
	}

	static Map<String, Object> product(Store store, Object serialnum) {
		return store.first("cha_goods", "gid", store.first("cha_serials", "serialnum", serialnum).get("gid"));
	}

	static Map<String, Object> user(Store store, Object uid) {
		Map<String, Object> u = store.first("users", "uid", uid);
		return u == null ? record("username", "游客") : u;
	}

	static Object nick(Map<String, Object> u) {
		return u.getOrDefault("nickname", u.get("username"));
	}

	static String img(BackendServer s, Map<String, Object> r) {
		String iid = (String) r.getOrDefault("iid", "");
		return iid.isEmpty() ? "" : VehicleHomeArea.imgUrl(s, iid);
	}

	static Map<String, Object> page(List<Map<String, Object>> rows, Request req) {
		int p = Math.max(1, req.getInt("page", 1)), from = Math.min(rows.size(), (p - 1) * SIZE);
		return record("pages", String.valueOf((rows.size() + SIZE - 1) / SIZE), "count", String.valueOf(rows.size()),
				"lists", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + SIZE))));
	}
}
