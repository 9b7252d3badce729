// Part of the backend stand-in: the vehicle half's product purchase: products and prices, the regions
// for the address, orders and their payment parameters, and whether an order is paid. Orders are kept
// unpaid: no request here marks one paid (only the billing service's word could, and there is none).
package backend;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class PayArea {

	static void register(BackendServer s) {
		Store store = s.store;
		KeyPair keys = keyPair();
		String prirsa = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
		String pubrsa = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		s.on("home", "payget", req -> VehicleHomeArea.withUser(req, user -> {
			Map<String, Object> hj = store.first("products", "type", "3"), bj = store.first("products", "type", "4");
			return Request.ok(VehicleManagerArea.record("priceone", hj.get("price"), "pricetwo", bj.get("price"),
					"burl", s.url() + bj.get("url"), "yurl", s.url() + hj.get("url")));
		}));
		s.on("home", "getcity", req -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> r : store.where("regions", "parent", "0".equals(req.get("type")) ? "0" : req.get("cityid", ""))) {
				out.add(VehicleManagerArea.record("key", r.get("id"), "value", r.get("name")));
			}
			return Request.ok(out);
		});
		s.on("home", "payadd", req -> VehicleHomeArea.withUser(req, user -> {
			Map<String, Object> p = store.first("products", "type", req.get("type"));
			if (p == null) {
				return Request.err("3", "没有该产品");
			}
			String no = VehicleManagerArea.now().replaceAll("\\D", "") + (store.table("payorders").size() + 1);
			store.table("payorders").add(VehicleManagerArea.record("out_trade_no", no, "uid", user.get("uid"), "type", p.get("type"),
					"total_fee", p.get("price"), "name", req.get("name", ""), "mobile", req.get("mobile", ""), "address", req.get("address", ""),
					"status", "0"));
			return Request.ok(VehicleManagerArea.record("partner", "2088000000000000", "seller", "pay@chebangtong.example", "prirsa", prirsa,
					"pubrsa", pubrsa, "out_trade_no", no, "subject", p.get("name"), "body", p.get("body"), "total_fee", p.get("price"),
					"notify_url", s.url() + "api?m=home&a=paynotify"));
		}));
		s.on("home", "paycheck", req -> VehicleHomeArea.withUser(req, user -> {
			Map<String, Object> o = store.first("payorders", "out_trade_no", req.get("out_trade_no"));
			if (o == null || !o.get("uid").equals(user.get("uid"))) {
				return Request.err("3", "没有该订单");
			}
			// the app's word that it paid is not payment: an unpaid order stays unpaid
			if ("1".equals(req.get("status")) && !"1".equals(o.get("status"))) {
				return Request.err("4", "订单未支付");
			}
			return Request.ok(VehicleManagerArea.record("out_trade_no", o.get("out_trade_no"), "status", o.get("status")));
		}));
	}

	/** The merchant's signing key pair, made afresh for each stand-in. */
	static KeyPair keyPair() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
