/*
 * Backend stand-in (part of the replacement for the app's server), staff tools: spending records of
 * a project 10 a page and one record's details ("finance"), the patrols of a project on a day
 * ("patrols"), a property's departments ("departments"), the staff work logs of a department on a
 * day ("worklogs") with their plans ("work_plans"), records ("work_records") and summary.
 * Seeded patrols and logs carry days_ago (0 today, 1 yesterday, ...) so the data always holds today.
 */
package com.ralvotia.realty.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Staff {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("public/finance/finance_list", Staff::financeList);
		routes.put("public/finance/finance_details", Staff::financeDetails);
		routes.put("public/registered/common_patrol", Staff::patrol);
		routes.put("public/registered/common_department", Staff::department);
		routes.put("public/registered/common_logbook", Staff::logbook);
		routes.put("public/registered/common_checklog", Staff::checklog);
	}

	/** The day a row belongs to: its date, or today less its days_ago. */
	static String day(JSONObject row) {
		if (row.has("date")) {
			return row.optString("date");
		}
		return LocalDate.now().minusDays(row.optInt("days_ago")).toString();
	}

	/** propertyID, projectID, page (from 0): that page of the project's records, newest first. */
	static JSONArray financeList(Map<String, String> form) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : Backend.where("finance", "project_id", form.getOrDefault("projectID", ""))) {
			if (row.optString("property_id").equals(form.get("propertyID"))) {
				found.add(row);
			}
		}
		found.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		int page;
		try {
			page = Math.max(0, Integer.parseInt(form.getOrDefault("page", "0")));
		} catch (NumberFormatException e) {
			page = 0;
		}
		JSONArray out = new JSONArray();
		for (int i = page * 10; i < Math.min(found.size(), page * 10 + 10); i++) {
			JSONObject row = found.get(i);
			out.put(new JSONObject().put("id", row.optString("id")).put("title", row.optString("title"))
					.put("time", row.optString("time")).put("money", row.optString("money")));
		}
		return out;
	}

	static JSONObject financeDetails(Map<String, String> form) throws Exception {
		JSONObject row = Backend.find("finance", "id", form.getOrDefault("id", ""));
		return row == null ? new JSONObject() : row;
	}

	/** organize_id (project), datetime (yyyy-MM-dd): that day's patrols, earliest first. */
	static JSONObject patrol(Map<String, String> form) throws Exception {
		String date = form.getOrDefault("datetime", "");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : Backend.where("patrols", "organize_id", form.getOrDefault("organize_id", ""))) {
			if (day(row).equals(date)) {
				found.add(row);
			}
		}
		found.sort((a, b) -> a.optString("start").compareTo(b.optString("start")));
		JSONArray data = new JSONArray();
		for (JSONObject row : found) {
			data.put(new JSONObject().put("patrolOfficer", row.optString("patrolOfficer"))
					.put("startTime", date + " " + row.optString("start"))
					.put("finishTime", date + " " + row.optString("finish"))
					.put("patrolTime", row.optString("patrolTime"))
					.put("patrolDistance", row.optString("patrolDistance"))
					.put("patrol_maps", row.optString("patrol_maps")));
		}
		return Backend.answer(data.length() > 0 ? "1" : "0", data);
	}

	static JSONObject department(Map<String, String> form) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject row : Backend.where("departments", "property_id", form.getOrDefault("property_id", ""))) {
			data.put(new JSONObject().put("id", row.optString("id")).put("name", row.optString("name")));
		}
		return Backend.answer(data.length() > 0 ? "1" : "0", data);
	}

	/** The contents of a log's rows joined for the list, "" when it has none. */
	static String joined(String table, String myworkId) throws Exception {
		StringBuilder out = new StringBuilder();
		for (JSONObject row : Backend.where(table, "mywork_id", myworkId)) {
			out.append(out.length() > 0 ? "；" : "").append(row.optString("content"));
		}
		return out.toString();
	}

	/** workdate, department: the department's staff logs of that day. */
	static JSONObject logbook(Map<String, String> form) throws Exception {
		String date = form.getOrDefault("workdate", "");
		JSONArray data = new JSONArray();
		for (JSONObject row : Backend.where("worklogs", "department", form.getOrDefault("department", ""))) {
			if (!day(row).equals(date)) {
				continue;
			}
			String id = row.optString("mywork_id");
			data.put(new JSONObject().put("mywork_id", id).put("user_img", row.optString("user_img"))
					.put("name", row.optString("name")).put("organize_name", row.optString("organize_name"))
					.put("work_content_0", joined("work_plans", id))
					.put("work_content_1", joined("work_records", id))
					.put("mcontent", row.optString("mcontent")));
		}
		return Backend.answer(data.length() > 0 ? "1" : "0", data);
	}

	/** mywork_id: the log's plans (data_0), records (data_1) and summary (data_2); empty when none. */
	static JSONObject checklog(Map<String, String> form) throws Exception {
		String id = form.getOrDefault("mywork_id", "");
		JSONObject log = Backend.find("worklogs", "mywork_id", id);
		JSONArray plans = new JSONArray();
		JSONArray records = new JSONArray();
		JSONArray summary = new JSONArray();
		if (log != null) {
			for (JSONObject row : Backend.where("work_plans", "mywork_id", id)) {
				plans.put(new JSONObject().put("id", row.optString("id")).put("content", row.optString("content"))
						.put("state", row.optString("state")));
			}
			for (JSONObject row : Backend.where("work_records", "mywork_id", id)) {
				records.put(new JSONObject().put("content", row.optString("content"))
						.put("addTime", day(log) + " " + row.optString("time")));
			}
			if (!log.optString("mcontent").isEmpty()) {
				summary.put(new JSONObject().put("mcontent", log.optString("mcontent")));
			}
		}
		return new JSONObject().put("code", log == null ? "0" : "1").put("data_0", plans).put("data_1", records)
				.put("data_2", summary);
	}
}
