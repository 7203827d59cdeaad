/*
 * Backend stand-in (part of the replacement for the app's server), personal centre: changing the
 * user's name and phone (table "users"), complaints and the property's replies (table "complaints"),
 * and visitor passes (table "visitors"), a pass being expired ("2") once its deadline has passed.
 */
package com.ralvotia.realty.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Personal {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("public/registered/common_modifyName", f -> modify(f, "name"));
		routes.put("public/registered/common_modifyPhone", f -> modify(f, "phone"));
		routes.put("public/registered/common_feedBack", Personal::feedBack);
		routes.put("public/registered/common_selectfeedback", Personal::selectfeedback);
		routes.put("public/registered/common_selectOpinionreply", Personal::opinionreply);
		routes.put("public/registered/common_visitor", Personal::visitor);
		routes.put("public/registered/common_addVisitor", Personal::addVisitor);
		routes.put("public/registered/common_visitorDetails", Personal::visitorDetails);
	}

	/**
	 * Sets the user's name or phone; a phone another user has is refused ("2"). A phone comes with the user's
	 * password (pwd) and the code last sent to the new phone (code), else "0".
	 */
	static JSONObject modify(Map<String, String> form, String field) throws Exception {
		JSONObject user = Backend.find("users", "user_id", form.getOrDefault("user_id", ""));
		String value = form.getOrDefault(field, "").trim();
		if (user == null || value.isEmpty()) {
			return Backend.answer("0", null);
		}
		if (field.equals("phone")) {
			JSONObject other = Backend.find("users", "phone", value);
			if (other != null && other != user) {
				return Backend.answer("2", null);
			}
			if (!form.getOrDefault("pwd", "").equals(user.optString("pwd"))
					|| !form.getOrDefault("code", "").equals(Accounts.codeOf(value))) {
				return Backend.answer("0", null);
			}
		}
		user.put(field, value);
		return Backend.answer("1", null);
	}

	/** A new complaint, kept unanswered (replier "null"). */
	static JSONObject feedBack(Map<String, String> form) throws Exception {
		String content = form.getOrDefault("content", "").trim();
		if (content.isEmpty() || Backend.find("users", "user_id", form.getOrDefault("user_id", "")) == null) {
			return Backend.answer("0", null);
		}
		JSONObject row = new JSONObject();
		row.put("id", Backend.newId());
		row.put("user_id", form.get("user_id"));
		row.put("project_id", form.getOrDefault("project_id", ""));
		row.put("property_id", form.getOrDefault("property_id", ""));
		row.put("username", form.getOrDefault("username", ""));
		row.put("phone", form.getOrDefault("phone", ""));
		row.put("content", content);
		row.put("create_time", Backend.now());
		row.put("replier", "null");
		row.put("remark", "");
		row.put("createdate", "");
		Backend.table("complaints").put(row);
		return Backend.answer("1", null);
	}

	/** The user's complaints in the project, newest first. */
	static JSONObject selectfeedback(Map<String, String> form) throws Exception {
		List<JSONObject> found = rows("complaints", "user_id", form.get("user_id"), form.get("project_id"));
		found.sort((a, b) -> {
			int c = b.optString("create_time").compareTo(a.optString("create_time"));
			return c != 0 ? c : Long.compare(Long.parseLong(b.optString("id")), Long.parseLong(a.optString("id")));
		});
		JSONArray data = new JSONArray();
		for (JSONObject r : found) {
			JSONObject o = new JSONObject();
			o.put("id", r.optString("id"));
			o.put("create_time", r.optString("create_time"));
			o.put("content", r.optString("content"));
			data.put(o);
		}
		return Backend.answer(data.length() == 0 ? "0" : "1", data);
	}

	/** One complaint with the property's reply, if any. */
	static JSONObject opinionreply(Map<String, String> form) throws Exception {
		JSONObject r = Backend.find("complaints", "id", form.getOrDefault("id", ""));
		JSONArray data = new JSONArray();
		if (r == null) {
			return Backend.answer("0", data);
		}
		JSONObject o = new JSONObject();
		o.put("users_name", r.optString("username"));
		o.put("name", r.optString("replier"));
		o.put("complaint_content", r.optString("content"));
		o.put("create_time", r.optString("create_time"));
		o.put("createdate", r.optString("createdate"));
		o.put("remark", r.optString("remark"));
		data.put(o);
		return Backend.answer("1", data);
	}

	/** The user's visitor passes in the project, newest first; "2" once the deadline has passed. */
	static JSONObject visitor(Map<String, String> form) throws Exception {
		List<JSONObject> found = rows("visitors", "users_id", form.get("users_id"), form.get("project_id"));
		found.sort((a, b) -> b.optString("visit_time").compareTo(a.optString("visit_time")));
		JSONArray data = new JSONArray();
		for (JSONObject r : found) {
			data.put(pass(r));
		}
		return Backend.answer(data.length() == 0 ? "0" : "1", data);
	}

	/** A new pass: users_id, project_id, property_id, name, phone, visitor_num, visit_time, valid_time. */
	static JSONObject addVisitor(Map<String, String> form) throws Exception {
		String[] fields = { "users_id", "project_id", "visitor_num", "visit_time", "valid_time" };
		for (String f : fields) {
			if (form.getOrDefault(f, "").trim().isEmpty()) {
				return Backend.answer("0", null);
			}
		}
		if (Backend.find("users", "user_id", form.get("users_id")) == null) {
			return Backend.answer("0", null);
		}
		JSONObject project = Backend.find("projects", "id", form.get("project_id"));
		JSONObject row = new JSONObject();
		row.put("id", Backend.newId());
		for (String f : fields) {
			row.put(f, form.get(f).trim());
		}
		row.put("property_id", form.getOrDefault("property_id", ""));
		row.put("name", form.getOrDefault("name", ""));
		row.put("phone", form.getOrDefault("phone", ""));
		row.put("pname", project != null ? project.optString("name") : "");
		row.put("create_time", Backend.now());
		Backend.table("visitors").put(row);
		return Backend.answer("1", row.getString("id"));
	}

	/** One pass by its id. */
	static JSONObject visitorDetails(Map<String, String> form) throws Exception {
		JSONObject r = Backend.find("visitors", "id", form.getOrDefault("id", ""));
		JSONArray data = new JSONArray();
		if (r == null) {
			return Backend.answer("0", data);
		}
		data.put(pass(r));
		return Backend.answer("1", data);
	}

	private static JSONObject pass(JSONObject r) throws Exception {
		JSONObject o = new JSONObject();
		for (String f : new String[] { "id", "valid_time", "visit_time", "visitor_num", "name", "pname", "phone" }) {
			o.put(f, r.optString(f));
		}
		o.put("status", expired(r.optString("valid_time")) ? "2" : "1");
		return o;
	}

	private static boolean expired(String validTime) {
		try {
			String t = validTime.length() > 16 ? validTime.substring(0, 16) : validTime;
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t).before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	private static List<JSONObject> rows(String table, String userField, String userId, String projectId) {
		List<JSONObject> found = Backend.where(table, userField, userId);
		found.removeIf(r -> !r.optString("project_id").equals(projectId));
		return found;
	}
}
