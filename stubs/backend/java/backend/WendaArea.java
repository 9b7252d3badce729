// Part of the backend stand-in: the Q&A (问师傅) requests, m=wenda: the census, question lists (by
// type, status, class, car brand, keyword, asker or answerer; paged), hot search words, asking,
// answering and editing an answer, follow-ups, ratings, the question page, experts (lists, detail,
// recommended, application), question classes and a car friend's page; and m=car a=brand.
// Times are seconds since 1970, as the app reads them.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class WendaArea {

	static final int PAGE = 10;

	static void register(BackendServer s) {
		Store st = s.store;
		s.on("wenda", "census", req -> {
			String today = day(String.valueOf(System.currentTimeMillis() / 1000));
			int n = 0;
			for (Map<String, Object> a : st.table("wenda_answers")) {
				n += day(str(a, "addtime")).equals(today) ? 1 : 0;
			}
			return Request.ok(map("online", String.valueOf(masters(st).size()), "answer", String.valueOf(n)));
		});
		s.on("wenda", "search", req -> {
			String kw = req.get("keyword", ""), sfid = req.get("sfid", ""), car = req.get("carclass", "");
			Set<String> cls = ids(req.get("classid", ""));
			if (!kw.isEmpty()) {
				hot(st, kw);
			}
			return Request.ok(questions(st, req, q -> ofType(req, q) && (sfid.isEmpty() || answered(st, q, sfid))
					&& (str(q, "title") + str(q, "content")).contains(kw) && (car.isEmpty() || car.equals(q.get("carclass")))
					&& (cls.isEmpty() || !Collections.disjoint(cls, ids(str(q, "classid"))))));
		});
		s.on("wenda", "tiwen", req -> {
			String me = uid(req);
			return Request.ok(questions(st, req, q -> ofType(req, q) && !me.equals(q.get("quid"))));
		});
		s.on("wenda", "", req -> {
			String me = uid(req);
			if (me.isEmpty()) {
				return Request.notLoggedIn();
			}
			boolean asked = !"huida".equals(req.get("type"));
			return Request.ok(questions(st, req, q -> asked ? me.equals(q.get("quid")) : answered(st, q, me)));
		});
		s.on("wenda", "searchhot", req -> {
			List<Map<String, Object>> words = new ArrayList<>(st.table("wenda_hotwords"));
			words.sort(Comparator.comparing((Map<String, Object> w) -> Integer.parseInt(str(w, "count"))).reversed());
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> w : words.subList(0, Math.min(10, words.size()))) {
				out.add(map("keyword", w.get("keyword")));
			}
			return Request.ok(out);
		});
		s.on("wenda", "add", req -> {
			String me = uid(req), title = req.get("title", "").trim();
			if (me.isEmpty()) {
				return Request.notLoggedIn();
			}
			if (title.isEmpty()) {
				return Request.err("1", "请输入问题标题");
			}
			if ("master".equals(req.get("type")) && st.first("wenda_masters", "mid", req.get("mid")) == null) {
				return Request.err("1", "没有找到该师傅");
			}
			Map<String, Object> q = map("fid", next(st, "wenda_questions", "fid"), "quid", me, "title", title,
					"content", req.get("introduction", ""), "scope", req.get("scope", "1"), "classid", req.get("classid", ""),
					"carclass", req.get("carclass", ""), "picture", req.get("pic", ""), "srcpath", req.get("srcpath", ""),
					"mid", req.get("mid", ""), "qdate", now());
			st.table("wenda_questions").add(q);
			return Request.ok(map("fid", q.get("fid")));
		});
		s.on("wenda", "updatecontent", req -> {
			Map<String, Object> q = st.first("wenda_questions", "fid", req.get("fid"));
			if (q == null || !uid(req).equals(q.get("quid"))) {
				return Request.err("1", "只能补充自己的问题");
			}
			q.put("content", req.get("content", ""));
			keep(q, req);
			return Request.ok("问题已补充");
		});
		s.on("wenda", "reply", req -> {
			String me = uid(req);
			Map<String, Object> q = st.first("wenda_questions", "fid", req.get("fid"));
			if (me.isEmpty()) {
				return Request.notLoggedIn();
			}
			if (q == null || me.equals(q.get("quid"))) {
				return Request.err("1", "不能回答自己的问题");
			}
			if (answered(st, q, me)) {
				return Request.err("1", "您已回答过该问题,请补充回复");
			}
			st.table("wenda_answers").add(map("id", next(st, "wenda_answers", "id"), "fid", q.get("fid"), "uid", me,
					"content", req.get("content", ""), "picture", req.get("pic", ""), "srcpath", req.get("srcpath", ""), "addtime", now()));
			return Request.ok("回复成功");
		});
		s.on("wenda", "edit", req -> {
			Map<String, Object> a = st.first("wenda_answers", "id", req.get("id"));
			if (a == null || !uid(req).equals(a.get("uid"))) {
				return Request.err("1", "只能修改自己的回答");
			}
			a.put("content", req.get("content", ""));
			keep(a, req);
			return Request.ok("修改成功");
		});
		s.on("wenda", "zhuiwenanswer", req -> thread(st, req));
		s.on("wenda", "manyi", req -> {
			String me = uid(req);
			Map<String, Object> a = st.first("wenda_answers", "id", req.get("aid"));
			if (me.isEmpty()) {
				return Request.notLoggedIn();
			}
			if (a == null || me.equals(a.get("uid"))) {
				return Request.err("1", "不能评价自己的回答");
			}
			for (Map<String, Object> r : st.where("wenda_ratings", "aid", a.get("id"))) {
				if (me.equals(r.get("uid"))) {
					return Request.err("1", "您已评价过该回答");
				}
			}
			st.table("wenda_ratings").add(map("aid", a.get("id"), "uid", me, "manyi", "1".equals(req.get("manyi")) ? "1" : "0"));
			return Request.ok("评价成功");
		});
		s.on("wenda", "mastershow", req -> {
			if ("mid".equals(req.get("type"))) {
				Map<String, Object> m = st.first("wenda_masters", "mid", req.get("mid"));
				return m == null ? Request.err("1", "没有找到相关信息") : Request.ok(expert(st, m));
			}
			Map<String, Object> q = st.first("wenda_questions", "fid", req.get("mid"));
			if (q == null) {
				return Request.err("1", "没有找到相关信息");
			}
			Map<String, Object> list = pick(q, "fid", "title", "content", "picture", "srcpath", "quid", "scope", "qdate");
			Map<String, Object> brand = st.first("brands", "id", q.get("carclass"));
			list.put("qusername", name(st, str(q, "quid")));
			list.put("contact", brand == null ? "" : brand.get("title"));
			list.put("aid", "0");
			List<Object> answers = new ArrayList<>();
			for (Map<String, Object> a : st.where("wenda_answers", "fid", q.get("fid"))) {
				if (uid(req).equals(a.get("uid"))) {
					list.put("aid", a.get("id"));
				}
				answers.add(answer(st, a));
			}
			return Request.ok(map("list", list, "answer", answers));
		});
		s.on("wenda", "faqask", req -> {
			Map<String, Object> a = st.first("wenda_answers", "id", req.get("aid"));
			if (a == null) {
				return Request.err("1", "没有找到相关信息");
			}
			Map<String, Object> q = st.first("wenda_questions", "fid", a.get("fid"));
			String me = uid(req);
			List<Object> talk = new ArrayList<>();
			for (Map<String, Object> z : st.where("wenda_zhuiwen", "aid", a.get("id"))) {
				talk.add(map("uid", z.get("uid"), "content", z.get("content"), "dateline", z.get("dateline"), "avatar", avatar(st, str(z, "uid"))));
			}
			boolean may = !me.isEmpty() && (me.equals(q.get("quid")) || me.equals(a.get("uid")));
			return Request.ok(map("answer", pick(a, "id", "uid", "content"), "list", pick(q, "fid", "quid", "title"),
					"faqask", may ? "1" : "0", "zhuiwen", talk));
		});
		s.on("wenda", "master", req -> {
			String type = req.get("type", ""), letter = req.get("letter", ""), kw = req.get("keyword", ""), brand = req.get("brand", "");
			Set<String> fields = ids(req.get("goodfield", ""));
			if (!kw.isEmpty()) {
				hot(st, kw);
			}
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> m : masters(st)) {
				if ((type.isEmpty() || type.equals(m.get("type"))) && (letter.isEmpty() || letter.equals(m.get("letter")))
						&& (brand.isEmpty() || ids(str(m, "brand")).contains(brand))
						&& (fields.isEmpty() || !Collections.disjoint(fields, ids(str(m, "goodfield"))))
						&& (str(m, "name") + str(m, "goodfielddesc") + str(m, "workername") + str(m, "repairmodels")).contains(kw)) {
					out.add(expert(st, m));
				}
			}
			String by = req.get("byletter", "");
			Comparator<Map<String, Object>> c = Comparator.comparing(m -> str(m, "letter"));
			if (by.isEmpty()) {
				by = req.get("byanswers", "");
				c = Comparator.comparing(m -> Integer.parseInt(str(m, "wendanum")));
			}
			if (!by.isEmpty()) {
				out.sort("desc".equals(by) ? c.reversed() : c);
			}
			return Request.ok(page(req, out));
		});
		s.on("wenda", "tjmaster", req -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> m : masters(st)) {
				if (req.get("istj", "1").equals(m.get("tj")) && out.size() < req.getInt("limitnum", PAGE)) {
					out.add(expert(st, m));
				}
			}
			return Request.ok(map("pages", "1", "count", String.valueOf(out.size()), "lists", out));
		});
		s.on("wenda", "auth", req -> {
			String me = uid(req);
			if (me.isEmpty()) {
				return Request.notLoggedIn();
			}
			if (st.first("wenda_masters", "uid", me) != null) {
				return Request.err("1", "您已提交过师傅认证申请");
			}
			Map<String, Object> m = map("mid", next(st, "wenda_masters", "mid"), "uid", me, "name", req.get("name", ""),
					"introduction", req.get("introduction", ""), "type", req.get("manyi", "3"), "status", "0");
			st.table("wenda_masters").add(m);
			System.out.println("[backend] expert application " + m + " waits for review");
			return Request.ok("申请已提交,请等待审核");
		});
		s.on("wenda", "class", req -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : st.table("wenda_classes")) {
				if (req.get("type", "").isEmpty() || req.get("type").equals(c.get("type"))) {
					out.add(pick(c, "classid", "title"));
				}
			}
			return Request.ok(out);
		});
		s.on("wenda", "cheyou", req -> {
			String uid = req.get("uid", "");
			Map<String, Object> p = st.first("wenda_users", "uid", uid);
			if (p == null) {
				return Request.err("1", "没有找到相关信息");
			}
			boolean asked = !"huida".equals(req.get("type"));
			Map<String, Object> info = pick(p, "lever", "brand", "introduction", "sex", "address", "avatar");
			info.put("name", name(st, uid));
			info.put("answer", questions(st, req, q -> asked ? uid.equals(q.get("quid")) : answered(st, q, uid)));
			return Request.ok(info);
		});
		s.on("car", "brand", req -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> b : st.table("brands")) {
				out.add(pick(b, "id", "title", "letter", "logo"));
			}
			return Request.ok(map("lists", out));
		});
	}

	/** A follow-up or a reply posted into an answer's thread (by its asker or answerer). */
	static Object thread(Store st, Request req) {
		String me = uid(req);
		Map<String, Object> a = st.first("wenda_answers", "id", req.get("aid"));
		if (me.isEmpty()) {
			return Request.notLoggedIn();
		}
		if (a == null) {
			return Request.err("1", "没有找到该回答");
		}
		Map<String, Object> q = st.first("wenda_questions", "fid", a.get("fid"));
		if (!me.equals(q.get("quid")) && !me.equals(a.get("uid"))) {
			return Request.err("1", "只有提问者和回答者可以追问或回复");
		}
		if (req.get("content", "").isEmpty()) {
			return Request.err("1", "请输入内容");
		}
		st.table("wenda_zhuiwen").add(map("aid", a.get("id"), "uid", me, "content", req.get("content"), "dateline", now()));
		return Request.ok("提交成功");
	}

	/** One page of the questions that pass the filter and the status asked for ("0" unanswered, "1" answered), newest first. */
	static Map<String, Object> questions(Store st, Request req, Predicate<Map<String, Object>> filter) {
		String status = req.get("status", "");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> q : st.table("wenda_questions")) {
			boolean done = !st.where("wenda_answers", "fid", q.get("fid")).isEmpty();
			if (filter.test(q) && (status.isEmpty() || status.equals(done ? "1" : "0"))) {
				all.add(q);
			}
		}
		all.sort(Comparator.comparing((Map<String, Object> q) -> Long.parseLong(str(q, "qdate")))
				.thenComparing(q -> Integer.parseInt(str(q, "fid"))).reversed());
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> q : all) {
			String quid = str(q, "quid");
			Map<String, Object> r = pick(q, "fid", "title", "quid", "qdate");
			r.put("qusername", name(st, quid));
			r.put("address", address(st, quid));
			r.put("avatar", avatar(st, quid));
			r.put("status", status(st, q));
			rows.add(r);
		}
		return page(req, rows);
	}

	static String status(Store st, Map<String, Object> q) {
		boolean any = false, expert = false;
		for (Map<String, Object> a : st.where("wenda_answers", "fid", q.get("fid"))) {
			any = true;
			expert |= master(st, str(a, "uid")) != null;
		}
		return expert ? "有专家回答" : any ? "已回答" : "待回答";
	}

	static Map<String, Object> answer(Store st, Map<String, Object> a) {
		String uid = str(a, "uid");
		Map<String, Object> m = master(st, uid);
		Map<String, Object> r = pick(a, "id", "uid", "content", "picture", "srcpath", "addtime");
		int good = 0, bad = 0;
		for (Map<String, Object> rating : st.where("wenda_ratings", "aid", a.get("id"))) {
			good += "1".equals(rating.get("manyi")) ? 1 : 0;
			bad += "1".equals(rating.get("manyi")) ? 0 : 1;
		}
		List<Object> talk = new ArrayList<>();
		for (Map<String, Object> z : st.where("wenda_zhuiwen", "aid", a.get("id"))) {
			talk.add(pick(z, "content", "dateline"));
		}
		r.put("manyi", String.valueOf(good));
		r.put("bumanyi", String.valueOf(bad));
		r.put("name", name(st, uid));
		r.put("avatar", avatar(st, uid));
		r.put("iszj", m == null ? "0" : "1");
		r.put("mid", m == null ? "" : m.get("mid"));
		r.put("workername", m == null ? "" : m.get("workername"));
		r.put("address", address(st, uid));
		r.put("faqask", talk.isEmpty() ? "0" : "1");
		r.put("zhuiwen", talk);
		return r;
	}

	/** An expert's record as the lists and the detail page read it, with answer and praise counts. */
	static Map<String, Object> expert(Store st, Map<String, Object> m) {
		Map<String, Object> r = pick(m, "mid", "uid", "name", "letter", "type", "grade", "workername", "workertype", "address",
				"mobile", "repairmodels", "goodfielddesc", "introduction", "avatar");
		int answers = 0, good = 0;
		for (Map<String, Object> a : st.where("wenda_answers", "uid", m.get("uid"))) {
			answers++;
			for (Map<String, Object> rating : st.where("wenda_ratings", "aid", a.get("id"))) {
				good += "1".equals(rating.get("manyi")) ? 1 : 0;
			}
		}
		r.put("goodfield", r.get("goodfielddesc"));
		r.put("wendanum", String.valueOf(answers));
		r.put("goodnum", String.valueOf(good));
		return r;
	}

	/** Approved experts. */
	static List<Map<String, Object>> masters(Store st) {
		return st.where("wenda_masters", "status", "1");
	}

	static Map<String, Object> master(Store st, String uid) {
		for (Map<String, Object> m : masters(st)) {
			if (uid.equals(m.get("uid"))) {
				return m;
			}
		}
		return null;
	}

	static String name(Store st, String uid) {
		Map<String, Object> m = master(st, uid), p = st.first("wenda_users", "uid", uid), u = st.first("users", "uid", uid);
		return m != null ? str(m, "name") : p != null ? str(p, "name") : u != null ? str(u, "username") : "";
	}

	static String address(Store st, String uid) {
		Map<String, Object> m = master(st, uid), p = st.first("wenda_users", "uid", uid);
		return m != null ? str(m, "address") : p != null ? str(p, "address") : "";
	}

	static String avatar(Store st, String uid) {
		Map<String, Object> p = st.first("wenda_users", "uid", uid);
		return p == null ? "" : str(p, "avatar");
	}

	static boolean ofType(Request req, Map<String, Object> q) {
		return req.get("type", "").isEmpty() || req.get("type").equals(q.get("scope"));
	}

	static boolean answered(Store st, Map<String, Object> q, String uid) {
		for (Map<String, Object> a : st.where("wenda_answers", "fid", q.get("fid"))) {
			if (uid.equals(a.get("uid"))) {
				return true;
			}
		}
		return false;
	}

	/** Counts a searched word for the hot words. */
	static synchronized void hot(Store st, String kw) {
		Map<String, Object> w = st.first("wenda_hotwords", "keyword", kw);
		if (w == null) {
			st.table("wenda_hotwords").add(map("keyword", kw, "count", "1"));
		} else {
			w.put("count", String.valueOf(Integer.parseInt(str(w, "count")) + 1));
		}
	}

	/** A photo or voice clip sent again replaces the kept one. */
	static void keep(Map<String, Object> r, Request req) {
		if (!req.get("pic", "").isEmpty()) {
			r.put("picture", req.get("pic"));
		}
		if (!req.get("srcpath", "").isEmpty()) {
			r.put("srcpath", req.get("srcpath"));
		}
	}

	static Map<String, Object> page(Request req, List<Map<String, Object>> all) {
		int p = Math.max(req.getInt("page", 1), 1);
		return map("pages", String.valueOf((all.size() + PAGE - 1) / PAGE), "count", String.valueOf(all.size()),
				"lists", all.subList(Math.min(all.size(), (p - 1) * PAGE), Math.min(all.size(), p * PAGE)));
	}

	static String uid(Request req) {
		Map<String, Object> u = req.user();
		return u == null ? "" : str(u, "uid");
	}

	static Set<String> ids(String list) {
		Set<String> s = new HashSet<>(Arrays.asList(list.split(",")));
		s.remove("");
		return s;
	}

	static String next(Store st, String table, String field) {
		int max = 0;
		for (Map<String, Object> r : st.table(table)) {
			max = Math.max(max, Integer.parseInt(str(r, field)));
		}
		return String.valueOf(max + 1);
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static String day(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
	}

	static String str(Map<String, Object> r, String field) {
		Object v = r.get(field);
		return v == null ? "" : String.valueOf(v);
	}

	static Map<String, Object> pick(Map<String, Object> r, String... fields) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String f : fields) {
			m.put(f, str(r, f));
		}
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
