/*
 * Backend stand-in, repairs: each project's repair types, a user's repair applications (kept as new,
 * reply "1", with the uploaded photo served back), listing them by tab, one repair's details with
 * its progress log, agreeing to or refusing its fee, and rating a done one. Each repair row keeps
 * its log in "repair_log". States: "1" new, "2" in hand, "3" done, "4" done and rated.
 * Fees: is_pay "0" none, "1" asked (pay_status "0" waiting, "1" agreed, "2" refused), "2" paid.
 */
package com.ralvotia.realty.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class Repairs {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("public/registered/common_repairType", Repairs::types);
		routes.put("public/registered/common_createRepair", Repairs::create);
		routes.put("public/registered/common_selectRepair", Repairs::select);
		routes.put("public/registered/common_repairDetails", Repairs::details);
		routes.put("public/registered/common_setpay_status", Repairs::setPayStatus);
		routes.put("public/registered/common_completion", Repairs::completion);
	}

	static JSONObject types(Map<String, String> form) throws Exception {
		return Reservations.typesOf("repair_types", form);
	}

	/**
	 * Keeps the application as new. No user, a type not of the project, no description or no
	 * address is refused with code "0".
	 */
	static JSONObject create(Map<String, String> form) throws Exception {
		JSONObject type = Backend.find("repair_types", "id", form.getOrDefault("repairtype", ""));
		String user = form.getOrDefault("user_id", "");
		String problem = form.getOrDefault("problem", "").trim();
		String address = form.getOrDefault("address", "").trim();
		if (user.isEmpty() || type == null || !type.optString("project_id").equals(form.get("project_id"))
				|| problem.isEmpty() || address.isEmpty() || address.equals("null")) {
			return Backend.answer("0", null);
		}
		String base = form.getOrDefault("base", "0");
		String now = Backend.now();
		JSONObject row = new JSONObject();
		row.put("id", Backend.newId());
		row.put("user_id", user);
		row.put("project_id", form.get("project_id"));
		row.put("property_id", form.getOrDefault("property_id", ""));
		row.put("userName", form.getOrDefault("username", ""));
		row.put("phone", form.getOrDefault("phone", ""));
		row.put("problem", problem);
		row.put("repairtype", type.optString("id"));
		row.put("typename", type.optString("typename"));
		row.put("repair_img", base.isEmpty() || base.equals("0") ? "0" : Backend.keepPicture(base));
		row.put("building_id", form.getOrDefault("building_id", "0"));
		row.put("unit_floor_id", form.getOrDefault("unit_floor_id", "0"));
		row.put("number_id", form.getOrDefault("number_id", "0"));
		row.put("address", address);
		row.put("create_time", now);
		row.put("reply", "1");
		row.put("money", "0");
		row.put("is_pay", "0");
		row.put("pay_status", "0");
		row.put("repairName", "");
		row.put("repairPhone", "");
		row.put("material", "");
		row.put("repair_log", new JSONArray().put(log("报修已提交，等待物业处理", now)));
		Backend.table("repairs").put(row);
		return Backend.answer("1", null);
	}

	/**
	 * The user's repairs in the project, newest first: reply "1" the new ones, "2" those in hand,
	 * "3" every one the property has taken up (in hand, done, rated).
	 */
	static JSONObject select(Map<String, String> form) throws Exception {
		String asked = form.getOrDefault("reply", "");
		JSONArray rows = Backend.table("repairs");
		JSONArray data = new JSONArray();
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject r = rows.getJSONObject(i);
			String reply = r.optString("reply");
			boolean wanted = asked.equals("3") ? !reply.equals("1") : reply.equals(asked);
			if (wanted && r.optString("user_id").equals(form.get("user_id"))
					&& r.optString("project_id").equals(form.get("project_id"))) {
				JSONObject o = new JSONObject();
				for (String f : new String[] { "id", "money", "pay_status", "is_pay", "repair_img", "problem",
						"create_time", "typename", "reply", "repairName", "address" }) {
					o.put(f, r.optString(f));
				}
				data.put(o);
			}
		}
		return Backend.answer("1", data);
	}

	/**
	 * One repair and its log, newest step first; an unknown id answers code "0" with nothing. A
	 * repair with no step logged yet comes without the "repair_log" array.
	 */
	static JSONObject details(Map<String, String> form) throws Exception {
		JSONObject r = Backend.find("repairs", "id", form.getOrDefault("repair_id", ""));
		JSONObject o = Backend.answer(r == null ? "0" : "1", new JSONArray());
		JSONArray logs = new JSONArray();
		if (r != null) {
			JSONArray kept = r.optJSONArray("repair_log");
			for (int i = kept == null ? -1 : kept.length() - 1; i >= 0; i--) {
				logs.put(kept.getJSONObject(i));
			}
			JSONObject d = new JSONObject();
			for (String f : new String[] { "userName", "repairPhone", "address", "typename", "create_time",
					"money", "repairName", "reply", "is_pay", "pay_status", "material" }) {
				d.put(f, r.optString(f));
			}
			o.getJSONArray("data").put(d);
		}
		if (logs.length() > 0) {
			o.put("repair_log", logs);
		}
		return o;
	}

	/**
	 * Agrees to (1) or refuses (2) the fee of a repair in hand whose fee waits for an answer;
	 * anything else is refused with code "0".
	 */
	static JSONObject setPayStatus(Map<String, String> form) throws Exception {
		JSONObject r = Backend.find("repairs", "id", form.getOrDefault("repair_id", ""));
		String pay = form.getOrDefault("pay_status", "");
		if (r == null || !r.optString("reply").equals("2") || !r.optString("is_pay").equals("1")
				|| !r.optString("pay_status").equals("0") || !(pay.equals("1") || pay.equals("2"))) {
			return Backend.answer("0", null);
		}
		r.put("pay_status", pay);
		addLog(r, form.getOrDefault("username", "") + (pay.equals("1") ? "同意" : "拒绝") + "维修费用"
				+ r.optString("money") + "元");
		return Backend.answer("1", null);
	}

	/** Rates a done repair satisfied (1) or not (0) with a remark; it is then rated ("4"). */
	static JSONObject completion(Map<String, String> form) throws Exception {
		JSONObject r = Backend.find("repairs", "id", form.getOrDefault("repair_id", ""));
		String reply = form.getOrDefault("reply", "");
		if (r == null || !r.optString("reply").equals("3") || !(reply.equals("1") || reply.equals("0"))) {
			return Backend.answer("0", null);
		}
		String remarks = form.getOrDefault("Remarks", "");
		r.put("reply", "4");
		r.put("satisfied", reply);
		r.put("remarks", remarks);
		addLog(r, "业主评价：" + (reply.equals("1") ? "满意" : "不满意") + (remarks.isEmpty() ? "" : "，" + remarks));
		return Backend.answer("1", null);
	}

	private static void addLog(JSONObject repair, String text) throws Exception {
		JSONArray logs = repair.optJSONArray("repair_log");
		if (logs == null) {
			logs = new JSONArray();
			repair.put("repair_log", logs);
		}
		logs.put(log(text, Backend.now()));
	}

	private static JSONObject log(String text, String time) throws Exception {
		return new JSONObject().put("operatings", text).put("createDate", time);
	}
}
