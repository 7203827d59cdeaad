/*
 * Backend stand-in, places: the projects (residential estates) kept in places.json, listed nearest
 * first from the coordinates the app sends, searched by name, and the project a user chooses.
 */
package com.ralvotia.realty.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Places {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("public/registered/common_selectcell", Places::selectCell);
		routes.put("public/registered/common_selectProject", Places::selectProject);
		routes.put("public/registered/common_modifyProject", Places::modifyProject);
	}

	/** Every project, nearest first. */
	static JSONObject selectCell(Map<String, String> form) throws Exception {
		return Backend.answer("1", nearest(form, ""));
	}

	/** Projects whose name holds the name sent, nearest first; code "0" when none. */
	static JSONObject selectProject(Map<String, String> form) throws Exception {
		String name = form.get("name") == null ? "" : form.get("name").trim();
		JSONArray found = nearest(form, name);
		return found.length() == 0 ? Backend.answer("0", new JSONArray()) : Backend.answer("1", found);
	}

	/** Records the chosen project for a signed-in user and answers the project. */
	static JSONObject modifyProject(Map<String, String> form) throws Exception {
		JSONObject project = Backend.find("projects", "id", form.get("project_id"));
		if (project == null) {
			return Backend.answer("0", new JSONArray());
		}
		String userId = form.get("user_id");
		JSONObject user = userId == null || userId.isEmpty() || userId.equals("0") ? null
				: Backend.find("users", "user_id", userId);
		if (user != null) {
			Accounts.putProject(user, project);
		}
		return Backend.answer("1", new JSONArray().put(new JSONObject(project.toString())));
	}

	/** Projects whose name holds the text, each with jl = km from the sent point, nearest first. */
	private static JSONArray nearest(Map<String, String> form, String text) throws Exception {
		double lat = number(form.get("latitude"));
		double lng = number(form.get("longitude"));
		JSONArray rows = Backend.table("projects");
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject p = rows.getJSONObject(i);
			if (p.getString("name").contains(text)) {
				JSONObject o = new JSONObject(p.toString());
				double d = Home.distance(lat, lng, p.getDouble("latitude"), p.getDouble("longitude"));
				o.put("distance", d);
				o.put("jl", String.format(Locale.US, "%.2f", d));
				found.add(o);
			}
		}
		found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
		JSONArray out = new JSONArray();
		for (JSONObject o : found) {
			o.remove("distance");
			out.put(o);
		}
		return out;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
