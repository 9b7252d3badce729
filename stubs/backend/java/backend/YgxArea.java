// Part of the backend stand-in: repair booking (阳光修, m=ygx): the shop list by keyword, city, area,
// class and service with each shop's distance from the sent position (a=near sorts by it; paged),
// the service classes, a shop's page (services, prices and the share of good, middling and poor
// marks), booking a service, my orders (paged), an order's detail, commenting a finished order with a
// mark (3 good, 1 middling, 0 poor) and deleting a commented or cancelled order.
package backend;

import static backend.CouponArea.match;
import static backend.CouponArea.num;
import static backend.CouponArea.page;
import static backend.CouponArea.str;
import static backend.VehicleManagerArea.record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YgxArea {

	static final String[] STATUS = { "待确认", "已确认", "已完成", "已点评", "已取消" };

	static void register(BackendServer s) {
		Store store = s.store;
		BackendServer.Handler list = req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> shop : store.table("shops")) {
				boolean offers = false;
				for (Map<String, Object> p : store.where("ygxprices", "euid", shop.get("uid"))) {
					offers |= match(p, "stype", req.get("stype")) && str(p, "service").contains(req.get("ser", ""));
				}
				if (offers && match(shop, "city", req.get("city")) && match(shop, "area", req.get("area"))
						&& str(shop, "shopname").contains(req.get("keyword", ""))) {
					Map<String, Object> row = new LinkedHashMap<>(shop);
					row.put("distance", req.get("lat", "").isEmpty() ? "" : String.valueOf(metres(shop, req)));
					rows.add(row);
				}
			}
			if ("near".equals(req.get("a")) && !req.get("lat", "").isEmpty()) {
				rows.sort(Comparator.comparing((Map<String, Object> r) -> num(r, "distance")));
			}
			return Request.ok(page(rows, req));
		};
		s.on("ygx", "", list);
		s.on("ygx", "near", list);
		s.on("ygx", "class", req -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : store.where("ygxclasses", "parent", req.get("type", "0"))) {
				out.add(record("stype", c.get("stype"), "title", c.get("title")));
			}
			return Request.ok(out);
		});
		s.on("ygx", "show", req -> {
			Map<String, Object> shop = store.first("shops", "uid", req.get("uid"));
			if (shop == null) {
				return Request.err("3", "该店铺不存在");
			}
			Map<String, Object> info = shopInfo(store, shop);
			info.put("ygxprice", store.where("ygxprices", "euid", shop.get("uid")));
			return Request.ok(info);
		});
		s.on("ygx", "orderygxadd", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			Map<String, Object> price = store.first("ygxprices", "id", req.get("priceid"));
			if (price == null || !price.get("euid").equals(req.get("euid"))) {
				return Request.err("3", "该服务不存在");
			}
			long time;
			try {
				time = new SimpleDateFormat("yyyy-M-d H:m").parse(req.get("ordertime", "")).getTime() / 1000;
			} catch (java.text.ParseException e) {
				return Request.err("1", "请选择预约时间");
			}
			Map<String, Object> order;
			synchronized (store) {
				long id = 1;
				for (Map<String, Object> o : store.table("ygxorders")) {
					id = Math.max(id, num(o, "id") + 1);
				}
				order = record("id", String.valueOf(id), "orderid", "YG" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + String.format("%04d", id),
						"uid", user.get("uid"), "euid", price.get("euid"), "stype", price.get("stype"), "priceid", price.get("id"),
						"service", price.get("service"), "orderprice", price.get("cbyouhui"), "username", req.get("username"),
						"mobile", req.get("mobile"), "ordertime", String.valueOf(time), "carclass", req.get("carclass"),
						"chexing", req.get("chexing"), "remark", req.get("remark"), "status", "0");
				store.table("ygxorders").add(order);
			}
			return Request.ok(record("id", order.get("id")));
		});
		s.on("ygx", "orderygxlist", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> o : store.where("ygxorders", "uid", user.get("uid"))) {
				rows.add(0, withStatus(new LinkedHashMap<>(o)));
			}
			return Request.ok(page(rows, req));
		});
		s.on("ygx", "ordershow", req -> {
			Map<String, Object> order = own(store, req, "id", req.get("id"));
			if (order == null) {
				return Request.err("3", "该订单不存在");
			}
			Map<String, Object> info = shopInfo(store, store.first("shops", "uid", order.get("euid")));
			for (Map.Entry<String, Object> e : order.entrySet()) {
				info.putIfAbsent(e.getKey(), e.getValue());
			}
			return Request.ok(withStatus(info));
		});
		s.on("ygx", "ordercomment", req -> {
			Map<String, Object> order = own(store, req, "orderid", req.get("orderid"));
			if (order == null) {
				return Request.err("3", "该订单不存在");
			}
			if ("3".equals(order.get("status"))) {
				return Request.err("4", "该订单已点评");
			}
			if (!"2".equals(order.get("status"))) {
				return Request.err("4", "该订单尚未完成,暂不能点评");
			}
			if (req.get("content", "").trim().isEmpty() || !req.get("manyi", "").matches("[013]")) {
				return Request.err("1", "请输入点评内容并选择满意度");
			}
			store.table("ygxcomments").add(record("orderid", order.get("orderid"), "euid", order.get("euid"), "uid", order.get("uid"),
					"content", req.get("content"), "manyi", req.get("manyi"), "dateline", VehicleManagerArea.now()));
			order.put("status", "3");
			return Request.ok(null);
		});
		s.on("ygx", "orderygxdel", req -> {
			Map<String, Object> order = own(store, req, "id", req.get("id"));
			if (order == null) {
				return Request.err("3", "该订单不存在");
			}
			if (!"3".equals(order.get("status")) && !"4".equals(order.get("status"))) {
				return Request.err("4", "该订单尚未完成,不能删除");
			}
			store.table("ygxorders").remove(order);
			return Request.ok(null);
		});
	}

	/** The session user's order whose field has the value, or null (also when not logged in). */
	static Map<String, Object> own(Store store, Request req, String field, String value) {
		Map<String, Object> user = req.user();
		for (Map<String, Object> o : store.where("ygxorders", field, value)) {
			if (user != null && o.get("uid").equals(user.get("uid"))) {
				return o;
			}
		}
		return null;
	}

	static Map<String, Object> withStatus(Map<String, Object> order) {
		order.put("statusName", STATUS[Integer.parseInt(str(order, "status"))]);
		return order;
	}

	/** The shop with its marks: count and the good, middling and poor shares as "NN%". */
	static Map<String, Object> shopInfo(Store store, Map<String, Object> shop) {
		int[] marks = new int[4];
		List<Map<String, Object>> comments = store.where("ygxcomments", "euid", shop.get("uid"));
		for (Map<String, Object> c : comments) {
			marks[Integer.parseInt(str(c, "manyi"))]++;
		}
		int n = Math.max(1, comments.size());
		Map<String, Object> info = new LinkedHashMap<>(shop);
		info.put("comment", record("count", String.valueOf(comments.size()), "praise", marks[3] * 100 / n + "%",
				"neuter", marks[1] * 100 / n + "%", "poor", marks[0] * 100 / n + "%"));
		return info;
	}

	/** Metres from the sent position (lat, lng) to the shop (mapx latitude, mapy longitude). */
	static long metres(Map<String, Object> shop, Request req) {
		double la1 = Math.toRadians(Double.parseDouble(req.get("lat"))), la2 = Math.toRadians(Double.parseDouble(str(shop, "mapx")));
		double dlo = Math.toRadians(Double.parseDouble(str(shop, "mapy")) - Double.parseDouble(req.get("lng")));
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
	}
}
