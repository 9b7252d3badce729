// Part of the backend stand-in: the vehicle half's car manager (the manager's page, masters, messages,
// maintenance records, service coupons) and trips (trip lists and the car's instant report).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VehicleManagerArea {

	static final int SIZE = 5;

	static void register(BackendServer s) {
		Store store = s.store;
		Map<String, Integer> asked = new HashMap<>();
		s.on("majordomo", "slist", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			Map<String, Object> info = page(newest(store.where("messages", "uid", user.get("uid")), "dateline"), req, "list");
			Map<String, Object> pick = store.first("mymasters", "uid", user.get("uid"));
			info.put("savatar", pick == null ? "" : VehicleHomeArea.imgUrl(s, (String) store.first("masters", "mid", pick.get("mid")).get("img")));
			info.put("mavatar", user.getOrDefault("avatar", ""));
			return Request.ok(info);
		});
		s.on("majordomo", "send", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			if (req.get("content", "").trim().isEmpty()) {
				return Request.err("1", "留言内容不能为空");
			}
			store.table("messages").add(record("uid", user.get("uid"), "type", "1", "content", req.get("content"), "dateline", now()));
			return Request.ok(null);
		});
		s.on("majordomo", "service", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			return Request.ok(page(newest(store.where("maintains", "uid", user.get("uid")), "dateline"), req, "list"));
		});
		s.on("majordomo", "sersend", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			if (req.get("title", "").isEmpty() || req.get("des", "").isEmpty() || !req.get("dtime", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
				return Request.err("1", "请填写标题、内容和时间");
			}
			String id = String.valueOf(store.table("maintains").size() + 1);
			store.table("maintains").add(record("id", id, "uid", user.get("uid"), "title", req.get("title"), "content", req.get("des"), "dateline", req.get("dtime")));
			return Request.ok(record("id", id));
		});
		s.on("majordomo", "serindex", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			List<Map<String, Object>> rows = store.where("coupons", "uid", user.get("uid"));
			rows.removeIf(r -> !r.get("ytype").equals(req.get("ytype", "0")));
			return Request.ok(page(rows, req, "lists"));
		});
		s.on("majordomo", "seritems", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			Map<String, Object> c = store.first("coupons", "id", req.get("id"));
			if (c == null || !c.get("uid").equals(user.get("uid"))) {
				return Request.err("3", "优惠券不存在");
			}
			Map<String, Object> info = new LinkedHashMap<>(c);
			info.put("lists", store.where("coupon_shops", "cid", c.get("id")));
			return Request.ok(info);
		});
		s.on("majordomo", "index", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			// a car on record, or the car file MoreInfoActivity fills (carfileset keeps its plate, VIN and date together)
			Map<String, Object> file = store.first("carfiles", "uid", user.get("uid"));
			if (store.first("cars", "uid", user.get("uid")) == null && (file == null || "".equals(file.get("plateno")))) {
				return Request.err("-1", "请先完善车辆资料");
			}
			Map<String, Object> pick = store.first("mymasters", "uid", user.get("uid"));
			if (pick == null) {
				return Request.err("-3", "请先选择您的专属师傅");
			}
			String outdays = "0";
			if (store.where("payorders", "uid", user.get("uid")).stream().noneMatch(o -> "1".equals(o.get("status")))) {
				// the trial runs for its length in days from when the master was chosen
				long days = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) pick.get("dateline")).getTime()) / 86400000;
				long left = Long.parseLong((String) store.table("trial").get(0).get("days")) - days;
				if (left <= 0) {
					return Request.err("-1000", "服务已过期");
				}
				outdays = String.valueOf(left);
			}
			Map<String, Object> m = master(s, store.first("masters", "mid", pick.get("mid")));
			List<Map<String, Object>> coupons = store.where("coupons", "uid", user.get("uid"));
			return Request.ok(record("mid", m.get("mid"), "name", m.get("workername"), "avatar", m.get("avatar"),
					"addr", m.get("address"), "des", m.get("introduction"), "tel", m.get("tel"),
					"count", String.valueOf(store.where("notices", "uid", VehicleHomeArea.carUid(store, user)).size()), "outdays", outdays,
					"list", new ArrayList<>(coupons.subList(0, Math.min(3, coupons.size())))));
		});
		s.on("majordomo", "saddlist", req -> {
			if (req.user() == null) {
				return Request.notLoggedIn();
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> m : store.table("masters")) {
				rows.add(master(s, m));
			}
			return Request.ok(page(rows, req, "lists"));
		});
		s.on("majordomo", "sitems", req -> {
			if (req.user() == null) {
				return Request.notLoggedIn();
			}
			Map<String, Object> m = store.first("masters", "mid", req.get("mid"));
			return m == null ? Request.err("3", "没有该师傅") : Request.ok(master(s, m));
		});
		s.on("majordomo", "sadd", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			if (store.first("masters", "mid", req.get("mid")) == null) {
				return Request.err("3", "没有该师傅");
			}
			if (store.first("mymasters", "uid", user.get("uid")) != null) {
				return Request.err("4", "您已选择过专属师傅");
			}
			store.table("mymasters").add(record("uid", user.get("uid"), "mid", req.get("mid"), "dateline", now()));
			return Request.ok(null);
		});
		s.on("drive", "rlist", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			List<Map<String, Object>> rows = newest(store.where("trips", "uid", VehicleHomeArea.carUid(store, user)), "stime");
			// a range not sent is today
			String today = now().substring(0, 10);
			String from = req.get("stime", today + " 00:00:00"), to = req.get("etime", today + " 23:59:59");
			rows.removeIf(r -> String.valueOf(r.get("stime")).compareTo(from) < 0 || String.valueOf(r.get("etime")).compareTo(to) > 0);
			return Request.ok(page(rows, req, "list"));
		});
		s.on("drive", "report", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			Map<String, Object> car = store.first("cars", "uid", VehicleHomeArea.carUid(store, user));
			if (car == null) {
				return Request.err("3", "没有车辆信息");
			}
			// the device's readings: the car's track points in turn, one a request, as drive/immverb gives them
			List<Map<String, Object>> points = store.where("tracks", "uid", VehicleHomeArea.carUid(store, user));
			if (points.isEmpty()) {
				return Request.err("3", "没有车辆数据");
			}
			Map<String, Object> p = points.get((asked.merge(String.valueOf(user.get("uid")), 1, Integer::sum) - 1) % points.size());
			List<Map<String, Object>> lists = new ArrayList<>();
			lists.add(reading("总里程", String.valueOf(car.get("mileage")), "km"));
			lists.add(reading("车速", String.valueOf(p.get("speed")), "km/h"));
			lists.add(reading("发动机转速", String.valueOf(p.get("rpm")), "r/min"));
			lists.add(reading("冷却液温度", String.valueOf(p.get("temp")), "℃"));
			System.out.println("[backend] drive/report readings " + lists);
			return Request.ok(record("lists", lists));
		});
	}

	/** A master as the app shows it: the record with its picture's address as avatar. */
	static Map<String, Object> master(BackendServer s, Map<String, Object> m) {
		Map<String, Object> r = new LinkedHashMap<>(m);
		r.put("avatar", VehicleHomeArea.imgUrl(s, (String) m.get("img")));
		return r;
	}

	static Map<String, Object> reading(String name, String value, String unit) {
		return record("sysname", name, "sysvalue", value, "sysunit", unit, "color", "0");
	}

	static Map<String, Object> record(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String field) {
		rows.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get(field))).reversed());
		return rows;
	}

	/** Page p (from 1) of the rows, SIZE a page, with the page and row counts as strings. */
	static Map<String, Object> page(List<Map<String, Object>> rows, Request req, String key) {
		int p = Math.max(1, req.getInt("p", 1));
		int from = Math.min(rows.size(), (p - 1) * SIZE);
		return record("pages", String.valueOf((rows.size() + SIZE - 1) / SIZE), "count", String.valueOf(rows.size()),
				key, new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + SIZE))));
	}
}
