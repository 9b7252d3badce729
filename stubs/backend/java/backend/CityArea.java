// Part of the backend stand-in: the city list (m=city a=list): type "0" the provinces, otherwise
// the places under cityid, as {key, value} rows.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityArea {

	static void register(BackendServer s) {
		s.on("city", "list", req -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : s.store.where("cities", "parent", "0".equals(req.get("type")) ? "0" : req.get("cityid", ""))) {
				rows.add(Map.of("key", c.get("id"), "value", c.get("name")));
			}
			return Request.ok(rows);
		});
	}
}
