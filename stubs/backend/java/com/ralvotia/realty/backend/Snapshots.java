/*
 * Backend stand-in (part of the replacement for the app's server), snapshots ("随手拍"): a user's
 * snapshots by status (0 open, 1 handled), one snapshot's details, and reporting a new one, which is
 * kept open with its picture served back as a URL. Rows live in the table "snapshots".
 */
package com.ralvotia.realty.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

class Snapshots {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("public/Maintain/maintain", Snapshots::maintain);
		routes.put("public/Maintain/maintaincontent", Snapshots::maintaincontent);
		routes.put("public/Maintain/addmaintain", Snapshots::addmaintain);
	}

	/** The user's snapshots with the status asked for, newest first. */
	static JSONArray maintain(Map<String, String> form) throws Exception {
		List<JSONObject> found = Backend.where("snapshots", "user_id", form.get("userid"));
		found.removeIf(row -> !row.optString("status").equals(form.get("status")));
		found.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
		return new JSONArray(found);
	}

	static JSONArray maintaincontent(Map<String, String> form) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject row = Backend.find("snapshots", "id", form.get("id"));
		if (row != null) {
			out.put(row);
		}
		return out;
	}

	/** A new snapshot: userid, problem, base ("0" or a Base64 picture); kept open. */
	static JSONObject addmaintain(Map<String, String> form) throws Exception {
		String userId = form.getOrDefault("userid", "");
		String problem = form.getOrDefault("problem", "").trim();
		JSONObject user = Backend.find("users", "user_id", userId);
		if (user == null || problem.isEmpty()) {
			return Backend.answer("0", null);
		}
		JSONObject project = Backend.find("projects", "id", user.optString("select_project_id"));
		String base = form.getOrDefault("base", "0");
		JSONObject row = new JSONObject();
		row.put("id", Backend.newId());
		row.put("user_id", userId);
		row.put("uname", user.optString("name"));
		row.put("uphone", user.optString("phone"));
		row.put("pname", project != null ? project.optString("name") : user.optString("villagename"));
		row.put("create_time", Backend.now());
		row.put("problem", problem);
		row.put("imgUrl", base.isEmpty() || base.equals("0") ? "" : Backend.keepPicture(base));
		row.put("status", "0");
		row.put("oname", "");
		row.put("cname", "");
		row.put("cphone", "");
		row.put("update_time", "");
		row.put("content", "");
		row.put("finishImgUrl", "");
		Backend.table("snapshots").put(row);
		return Backend.answer("1", row.getString("id"));
	}
}
