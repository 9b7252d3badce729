// Part of the backend stand-in: the tracking map's request: the car's current position and state.
package backend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleTrackArea {

	static void register(BackendServer s) {
		Store store = s.store;
		Map<String, Integer> asked = new HashMap<>();
		s.on("drive", "immverb", req -> VehicleHomeArea.withUser(req, user -> {
			// the device's position: the user's track points in turn, one a request
			List<Map<String, Object>> points = store.where("tracks", "uid", VehicleHomeArea.carUid(store, user));
			if (points.isEmpty()) {
				return Request.err("3", "没有车辆位置");
			}
			int n = asked.merge(String.valueOf(user.get("uid")), 1, Integer::sum);
			Map<String, Object> p = points.get((n - 1) % points.size());
			Map<String, Object> info = VehicleManagerArea.record("datetime", VehicleManagerArea.now(), "mapx", p.get("mapx"), "mapy", p.get("mapy"),
					"speed", p.get("speed"), "rpm", p.get("rpm"), "status", "0".equals(p.get("speed")) ? "0" : "1");
			System.out.println("[backend] drive/immverb position " + info);
			return Request.ok(info);
		}));
	}
}
