/*
 * Backend stand-in, reservations: each project's appointment types, booking one (kept as waiting,
 * reply "0"), and listing a user's bookings in a project by state ("0" waiting, "1" passed,
 * "2" refused).
 */
package com.ralvotia.realty.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class Reservations {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("public/registered/common_appointmentType", Reservations::types);
		routes.put("public/registered/common_createReservation", Reservations::create);
		routes.put("public/registered/common_selectReservation", Reservations::select);
	}

	static JSONObject types(Map<String, String> form) throws Exception {
		return typesOf("appointment_types", form);
	}

	/** The project's types kept in the table; a project without any answers code "0". */
	static JSONObject typesOf(String table, Map<String, String> form) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject t : Backend.where(table, "project_id", form.get("project_id"))) {
			data.put(new JSONObject().put("id", t.optString("id")).put("typename", t.optString("typename")));
		}
		return Backend.answer(data.length() == 0 ? "0" : "1", data);
	}

	/** Keeps the booking as waiting; a type not of the project, or no user, is refused with code "0". */
	static JSONObject create(Map<String, String> form) throws Exception {
		JSONObject type = Backend.find("appointment_types", "id", form.get("appointmentID"));
		String user = form.getOrDefault("user_id", "");
		if (type == null || !type.optString("project_id").equals(form.get("project_id")) || user.isEmpty()) {
			return Backend.answer("0", null);
		}
		JSONObject row = new JSONObject();
		row.put("id", Backend.newId());
		row.put("user_id", user);
		row.put("project_id", form.get("project_id"));
		row.put("property_id", form.getOrDefault("property_id", ""));
		row.put("userName", form.getOrDefault("username", ""));
		row.put("phone", form.getOrDefault("phone", ""));
		row.put("problem", form.getOrDefault("problem", ""));
		row.put("appointmentID", type.optString("id"));
		row.put("typename", type.optString("typename"));
		row.put("create_time", form.getOrDefault("create_time", ""));
		row.put("reply", "0");
		Backend.table("reservations").put(row);
		return Backend.answer("1", null);
	}

	/** The user's bookings in the project in the asked state, newest first. */
	static JSONObject select(Map<String, String> form) throws Exception {
		JSONArray rows = Backend.table("reservations");
		JSONArray data = new JSONArray();
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject r = rows.getJSONObject(i);
			if (r.optString("user_id").equals(form.get("user_id"))
					&& r.optString("project_id").equals(form.get("project_id"))
					&& r.optString("reply").equals(form.get("reply"))) {
				data.put(r);
			}
		}
		return Backend.answer("1", data);
	}
}
