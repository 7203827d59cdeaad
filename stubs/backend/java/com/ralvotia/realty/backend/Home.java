/*
 * Backend stand-in, home screen: the weather of the nearest station kept in home.json, and the
 * drawer's counts of the user's new repairs and waiting reservations.
 */
package com.ralvotia.realty.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Home {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("public/registered/common_weather", Home::weather);
		routes.put("public/registered/common_prompt", Home::prompt);
	}

	/** Distance in km between two points on the earth. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static JSONObject weather(Map<String, String> form) throws JSONException {
		double lat = Double.parseDouble(form.get("latitude"));
		double lng = Double.parseDouble(form.get("longitude"));
		JSONArray stations = Backend.table("weather");
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < stations.length(); i++) {
			JSONObject s = stations.getJSONObject(i);
			double d = distance(lat, lng, s.getDouble("latitude"), s.getDouble("longitude"));
			if (d < best) {
				best = d;
				nearest = s;
			}
		}
		JSONObject o = new JSONObject();
		o.put("weather", nearest.getString("weather"));
		o.put("temperature", nearest.getString("temperature"));
		o.put("wind", nearest.getString("wind"));
		o.put("dayPictureUrl", "http://realty.example/files/weather_" + nearest.getString("city") + ".png");
		return o;
	}

	static JSONObject prompt(Map<String, String> form) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("repair", String.valueOf(count("repairs", form, "1")));
		data.put("reservation", String.valueOf(count("reservations", form, "0")));
		JSONObject user = Backend.find("users", "user_id", form.get("users_id"));
		data.put("device_token", user == null ? "" : user.optString("device_token"));
		return Backend.answer("1", data);
	}

	private static int count(String table, Map<String, String> form, String reply) {
		int n = 0;
		for (JSONObject r : Backend.where(table, "user_id", form.get("users_id"))) {
			if (r.optString("project_id").equals(form.get("project_id")) && r.optString("reply").equals(reply)) {
				n++;
			}
		}
		return n;
	}
}
