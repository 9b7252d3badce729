// Part of the backend stand-in: places (m=city). list: type 0 the provinces, 1 the cities of the
// province cityid, 2 the districts of the city cityid (those whose pinyin starts with citypy, when
// given), as key/value pairs; cbcity: the cities the
// service runs in, as cityid/cityname.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityArea {

	static void register(BackendServer s) {
		Store store = s.store;
		s.on("city", "list", req -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : store.where("cities", "parent", req.get("type", "0").equals("0") ? "0" : req.get("cityid", ""))) {
				if (!String.valueOf(c.get("py")).startsWith(req.get("citypy", ""))) {
					continue;
				}
				Map<String, Object> kv = new LinkedHashMap<>();
				kv.put("key", c.get("id"));
				kv.put("value", c.get("name"));
				out.add(kv);
			}
			return Request.ok(out);
		});
		s.on("city", "cbcity", req -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : store.where("cities", "cb", "1")) {
				Map<String, Object> kv = new LinkedHashMap<>();
				kv.put("cityid", c.get("id"));
				kv.put("cityname", c.get("name"));
				out.add(kv);
			}
			return Request.ok(out);
		});
	}
}
