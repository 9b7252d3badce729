// Part of the backend stand-in: the user app's coupons (车帮券, m=coupon): the list by shop, city, area,
// scope, keyword and visibility (a="" sorted newest first, order=hot by downloads; paged), a coupon's
// detail with its shop and place, and claiming it once per user, a member's coupon (visible 2) by members
// (level 4 up) only (the answer is its picture's URL).
package backend;

import static backend.VehicleManagerArea.record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CouponArea {

	static final int SIZE = 5;

	static void register(BackendServer s) {
		Store store = s.store;
		s.on("coupon", "", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : store.where("cbcoupons", "visible", req.get("visible", "1"))) {
				if (match(c, "uid", req.get("uid")) && match(c, "area", req.get("area")) && match(c, "scope", req.get("scope"))
						&& match(store.first("shops", "uid", c.get("uid")), "city", req.get("city"))
						&& str(c, "title").contains(req.get("keyword", ""))) {
					Map<String, Object> row = record("shop", store.first("shops", "uid", c.get("uid")).get("shopname"));
					row.putAll(c);
					rows.add(row);
				}
			}
			rows.sort("hot".equals(req.get("order")) ? Comparator.comparing((Map<String, Object> r) -> num(r, "downs")).reversed()
					: Comparator.comparing((Map<String, Object> r) -> num(r, "id")).reversed());
			return Request.ok(page(rows, req));
		});
		s.on("coupon", "show", req -> {
			Map<String, Object> c = store.first("cbcoupons", "id", req.get("id"));
			if (c == null) {
				return Request.err("3", "该优惠券不存在");
			}
			Map<String, Object> shop = store.first("shops", "uid", c.get("uid"));
			Map<String, Object> info = record("shop", shop.get("shopname"), "address", shop.get("address"), "tel", shop.get("tel"),
					"mobile", shop.get("mobile"), "mapx", shop.get("mapx"), "mapy", shop.get("mapy"),
					"effective_time", day(c, "startdate") + " 至 " + day(c, "perioddate"),
					"isdownload", num(c, "downs") < num(c, "nums") ? "0" : "1");
			info.putAll(c);
			return Request.ok(info);
		});
		s.on("coupon", "down", req -> {
			Map<String, Object> user = req.user();
			Map<String, Object> c = store.first("cbcoupons", "id", req.get("yid"));
			if (user == null) {
				return Request.notLoggedIn();
			}
			if (c == null) {
				return Request.err("3", "该优惠券不存在");
			}
			if ("2".equals(c.get("visible")) && Integer.parseInt(str(user, "level")) < 4) {
				return Request.err("6", "该优惠券为会员专享,请先成为会员");
			}
			synchronized (store) {
				for (Map<String, Object> d : store.where("cbcoupon_downs", "yid", c.get("id"))) {
					if (d.get("uid").equals(user.get("uid"))) {
						return Request.err("4", "您已下载过该优惠券,请勿重复下载");
					}
				}
				if (num(c, "downs") >= num(c, "nums")) {
					return Request.err("5", "该优惠券已被全部下完");
				}
				store.table("cbcoupon_downs").add(record("yid", c.get("id"), "uid", user.get("uid"), "dateline", VehicleManagerArea.now()));
				c.put("downs", String.valueOf(num(c, "downs") + 1));
			}
			return Request.ok(s.url() + "api?m=majordomo&a=img&iid=" + c.get("iid"));
		});
	}

	static boolean match(Map<String, Object> r, String field, String wanted) {
		return wanted == null || wanted.isEmpty() || wanted.equals(r.get(field));
	}

	static String str(Map<String, Object> r, String field) {
		return String.valueOf(r.get(field));
	}

	static long num(Map<String, Object> r, String field) {
		return Long.parseLong(str(r, field));
	}

	static String day(Map<String, Object> r, String field) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(num(r, field) * 1000));
	}

	/** Page "page" (from 1) of the rows, SIZE a page, with the page and row counts as strings. */
	static Map<String, Object> page(List<Map<String, Object>> rows, Request req) {
		int from = Math.min(rows.size(), (Math.max(1, req.getInt("page", 1)) - 1) * SIZE);
		return record("pages", String.valueOf((rows.size() + SIZE - 1) / SIZE), "count", String.valueOf(rows.size()),
				"lists", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + SIZE))));
	}
}
