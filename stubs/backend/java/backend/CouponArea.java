// Part of the backend stand-in: the user app's coupon list (m=coupon, a empty) as the VIP list asks
// for it: the coupons of one visibility (all when none is given), ten a page.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponArea {

	static final int SIZE = 10;

	static void register(BackendServer s) {
		s.on("coupon", "", req -> {
			List<Map<String, Object>> rows = new ArrayList<>(s.store.table("shopcoupons"));
			String visible = req.get("visible", "");
			rows.removeIf(r -> !visible.isEmpty() && !visible.equals(r.get("visible")));
			int from = Math.min(rows.size(), (Math.max(1, req.getInt("page", 1)) - 1) * SIZE);
			return Request.ok(VehicleManagerArea.record("pages", String.valueOf((rows.size() + SIZE - 1) / SIZE), "count", String.valueOf(rows.size()),
					"lists", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + SIZE)))));
		});
	}
}
