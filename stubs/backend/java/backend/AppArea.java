// Part of the backend stand-in: app-wide requests: the version check (m=app) and the car list
// (m=car a=list: the brands, or the series of one brand, as key/value pairs).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppArea {

	static void register(BackendServer s) {
		Store store = s.store;
		s.on("app", "version", req -> {
			Map<String, Object> latest = store.table("appversion").get(0);
			boolean newer = compare(String.valueOf(latest.get("version")), req.get("version", "0")) > 0;
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("new", newer ? "1" : "0");
			info.put("downurl", newer ? s.url() + latest.get("downurl") : "");
			return Request.ok(info);
		});
		s.on("car", "list", req -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : store.where("carclasses", "parent", req.get("carid", "0"))) {
				Map<String, Object> kv = new LinkedHashMap<>();
				kv.put("key", c.get("id"));
				kv.put("value", c.get("name"));
				out.add(kv);
			}
			return Request.ok(out);
		});
	}

	/** Compares dotted version numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}
}
