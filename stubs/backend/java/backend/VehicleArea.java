// Part of the backend stand-in: the vehicle half's login and home (car) requests.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class VehicleArea {

	static void register(BackendServer s) {
		Store store = s.store;
		s.on("login", "login", req -> {
			Map<String, Object> user = store.login(req.get("username"), req.get("password"));
			if (user == null) {
				return Request.err("1", "用户名或密码错误");
			}
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("sid", store.newSession(user));
			info.put("uid", user.get("uid"));
			info.put("username", user.get("username"));
			return Request.ok(info);
		});
		s.on("home", "basefile", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			Map<String, Object> car = store.first("cars", "uid", VehicleHomeArea.carUid(store, user));
			return car == null ? Request.err("3", "没有车辆信息") : Request.ok(car);
		});
	}
}
