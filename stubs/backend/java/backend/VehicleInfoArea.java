// Part of the backend stand-in: the vehicle half's terminal binding (the user's terminal, the
// experience mode's test device), the car's file, the settings the switches keep, and fuel figures
// worked out from the trips the car's device recorded.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VehicleInfoArea {

	static void register(BackendServer s) {
		Store store = s.store;
		s.on("home", "jbinding", req -> VehicleHomeArea.withUser(req, user ->
				Request.ok(record("status", store.first("bindings", "uid", user.get("uid")) == null ? "0" : "1"))));
		s.on("home", "getestdsn", req -> {
			Map<String, Object> t = store.first("terminals", "test", "1");
			return t == null ? Request.err("3", "暂无体验设备") : Request.ok(record("icid", t.get("icid"), "chip", t.get("chip")));
		});
		s.on("home", "connect", req -> VehicleHomeArea.withUser(req, user -> {
			Map<String, Object> t = store.first("terminals", "icid", req.get("icid", ""));
			if (t == null) {
				return Request.err("1", "SN号不存在");
			}
			if (!t.get("chip").equals(req.get("chip"))) {
				return Request.err("1", "芯片号与SN号不符");
			}
			Map<String, Object> other = store.first("bindings", "icid", t.get("icid"));
			if (other != null && !other.get("uid").equals(user.get("uid")) && !"1".equals(t.get("test"))) {
				return Request.err("1", "该设备已被其他用户绑定");
			}
			synchronized (store) {
				store.table("bindings").removeIf(b -> b.get("uid").equals(user.get("uid")));
				store.table("bindings").add(record("uid", user.get("uid"), "icid", t.get("icid")));
			}
			System.out.println("[backend] terminal " + t.get("icid") + " bound to user " + user.get("uid"));
			Map<String, Object> car = store.first("cars", "uid", VehicleHomeArea.carUid(store, user));
			return Request.ok(car == null ? null : VehicleHomeArea.pick(car, "brand", "displacement", "carseries", "model",
					"color", "gearboxtype", "oiltype", "emission", "protime", "mileage"));
		}));
		s.on("home", "querydev", req -> VehicleHomeArea.withUser(req, user -> {
			Map<String, Object> b = store.first("bindings", "uid", user.get("uid"));
			if (b == null) {
				return Request.err("3", "尚未绑定检测终端");
			}
			return Request.ok(VehicleHomeArea.pick(store.first("terminals", "icid", b.get("icid")), "icid", "chip"));
		}));
		s.on("home", "carfile", req -> VehicleHomeArea.withUser(req, user -> {
			Map<String, Object> car = store.first("cars", "uid", VehicleHomeArea.carUid(store, user));
			Map<String, Object> f = carfile(store, user);
			Map<String, Object> info = VehicleHomeArea.pick(f, "plateno", "vehicle", "dateline");
			info.put("carname", car == null ? "" : car.get("brand") + " " + car.get("carseries"));
			List<Object> lists = new ArrayList<>();
			for (String iid : String.valueOf(f.get("imgs")).split(",")) {
				if (!iid.isEmpty()) {
					lists.add(record("imgurl", VehicleHomeArea.imgUrl(s, iid)));
				}
			}
			info.put("lists", lists);
			return Request.ok(info);
		}));
		s.on("home", "carfileset", req -> VehicleHomeArea.withUser(req, user -> {
			if (req.get("plateno", "").isEmpty() || req.get("vehicle", "").isEmpty() || req.get("dateline", "").isEmpty()) {
				return Request.err("1", "请填写完整的车辆信息");
			}
			Map<String, Object> f = carfile(store, user);
			for (String k : new String[] {"plateno", "vehicle", "dateline"}) {
				f.put(k, req.get(k));
			}
			// a complete car file makes a registered user (level 2) a certified owner (level 3)
			if ("2".equals(user.get("level"))) {
				user.put("level", "3");
			}
			return Request.ok(record("userlevel", user.get("level")));
		}));
		s.on("home", "getsyncset", req -> VehicleHomeArea.withUser(req, user -> {
			Map<String, Object> set = store.first("syncsets", "uid", user.get("uid"));
			return Request.ok(record("status", set == null ? "1" : set.get("status")));
		}));
		s.on("home", "syncset", req -> VehicleHomeArea.withUser(req, user -> {
			String status = req.get("status", "");
			if (!status.equals("0") && !status.equals("1")) {
				return Request.err("1", "参数错误");
			}
			synchronized (store) {
				store.table("syncsets").removeIf(r -> r.get("uid").equals(user.get("uid")));
				store.table("syncsets").add(record("uid", user.get("uid"), "status", status));
			}
			return Request.ok(null);
		}));
		s.on("home", "oil", req -> VehicleHomeArea.withUser(req, user -> {
			List<Map<String, Object>> trips = store.where("trips", "uid", VehicleHomeArea.carUid(store, user));
			Calendar c = Calendar.getInstance();
			String today = day(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			String monday = day(c.getTime());
			double[] t = sum(trips, today, "9"), w = sum(trips, monday, "9"), m = sum(trips, today.substring(0, 8) + "01", "9"),
					y = sum(trips, today.substring(0, 5) + "01-01", "9");
			Map<String, Object> car = store.first("cars", "uid", VehicleHomeArea.carUid(store, user));
			List<Map<String, Object>> same = new ArrayList<>();
			for (Map<String, Object> other : store.where("cars", "carseries", car == null ? "" : car.get("carseries"))) {
				same.addAll(store.where("trips", "uid", other.get("uid")));
			}
			return Request.ok(record("oiltotal", avg(y), "caroiltotal", avg(sum(same, "", "9")), "imgurl", "",
					"toiltotal", total(t), "todayoil", avg(t), "woiltotal", total(w), "weekoil", avg(w),
					"moiltotal", total(m), "monoil", avg(m)));
		}));
		s.on("home", "oilset", req -> VehicleHomeArea.withUser(req, user -> {
			double[] r = sum(store.where("trips", "uid", VehicleHomeArea.carUid(store, user)), req.get("stime", ""), req.get("etime", "9"));
			return Request.ok(record("oil", total(r), "result", avg(r)));
		}));
	}

	/** The user's car file, made on first use. */
	static Map<String, Object> carfile(Store store, Map<String, Object> user) {
		synchronized (store) {
			Map<String, Object> f = store.first("carfiles", "uid", user.get("uid"));
			if (f == null) {
				f = record("uid", user.get("uid"), "plateno", "", "vehicle", "", "dateline", "", "imgs", "");
				store.table("carfiles").add(f);
			}
			return f;
		}
	}

	/** Litres and kilometres of the trips that start at or after from and end at or before to. */
	static double[] sum(List<Map<String, Object>> trips, String from, String to) {
		double[] r = new double[2];
		for (Map<String, Object> t : trips) {
			if (String.valueOf(t.get("stime")).compareTo(from) >= 0 && String.valueOf(t.get("etime")).compareTo(to) <= 0) {
				r[0] += Double.parseDouble(String.valueOf(t.get("oil")));
				r[1] += Double.parseDouble(String.valueOf(t.get("mileage")));
			}
		}
		return r;
	}

	static String total(double[] r) {
		return String.format(Locale.ROOT, "%.1f", r[0]);
	}

	/** Litres a hundred kilometres. */
	static String avg(double[] r) {
		return String.format(Locale.ROOT, "%.1f", r[1] == 0 ? 0 : r[0] * 100 / r[1]);
	}

	static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	static Map<String, Object> record(Object... kv) {
		return VehicleManagerArea.record(kv);
	}
}
