/*
 * Part of the backend stand-in, accounts: the users (sign-in by phone and password or by WeChat
 * unionid, registering, codes sent to a phone, setting a password) and the owners of the projects'
 * rooms, to whom a user binds (buildings, units, rooms, a code to the owner's phone, submit).
 * A code "sent" to a phone is a fresh random one the server keeps in the table codes.
 */
package com.ralvotia.realty.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;

class Accounts {

	private static final SecureRandom random = new SecureRandom();

	static void register(Map<String, Backend.Route> routes) {
		routes.put("public/registered/common_login", Accounts::login);
		routes.put("public/registered/setCode", Accounts::setCode);
		routes.put("public/registered/setPhone", Accounts::setPhone);
		routes.put("public/registered/common_cellPhone", Accounts::cellPhone);
		routes.put("public/registered/common_setPwd", Accounts::setPwd);
		routes.put("administration/Login/users", Accounts::device);
		routes.put("public/registered/common_building", Accounts::buildings);
		routes.put("public/registered/common_unit_floor", Accounts::units);
		routes.put("public/registered/common_number", Accounts::rooms);
		routes.put("public/Registered/common_setcode", Accounts::ownerCode);
		routes.put("public/Registered/common_submit", Accounts::submit);
	}

	/** data: [the user as the screens save it], with the chosen project's name, logos, address and phone. */
	static JSONArray userData(JSONObject user) throws Exception {
		JSONObject u = new JSONObject(user.toString());
		JSONObject project = Backend.find("projects", "id", user.optString("select_project_id"));
		if (project != null) {
			putProject(u, project);
		}
		return new JSONArray().put(u);
	}

	/** The project as the user's chosen one: its id, property, name, address, logos and phone. */
	static void putProject(JSONObject user, JSONObject project) throws Exception {
		user.put("select_project_id", project.optString("id"));
		user.put("property_id", project.optString("property_id"));
		user.put("villagename", project.optString("name"));
		user.put("address", project.optString("address"));
		user.put("main_logo", project.optString("main_logo"));
		user.put("property_logo", project.optString("property_logo"));
		user.put("project_phone", project.optString("projec"));
	}

	/** Sign-in: phone and pwd, or unionid. "1" with the user, "0" refused (wrong password, unknown unionid). */
	static JSONObject login(Map<String, String> form) throws Exception {
		JSONObject user;
		String unionid = form.getOrDefault("unionid", "");
		if (!unionid.isEmpty()) {
			user = Backend.find("users", "unionid", unionid);
		} else {
			user = Backend.find("users", "phone", form.getOrDefault("phone", ""));
			String pwd = form.getOrDefault("pwd", "");
			if (user != null && (pwd.isEmpty() || !pwd.equals(user.optString("pwd")))) {
				user = null;
			}
		}
		if (user == null) {
			return Backend.answer("0", null);
		}
		keepToken(user, form);
		return Backend.answer("1", userData(user));
	}

	private static void keepToken(JSONObject user, Map<String, String> form) throws Exception {
		String token = form.getOrDefault("device_token", "");
		if (!token.isEmpty()) {
			user.put("device_token", token);
		}
	}

	/**
	 * A fresh code for the phone, kept (sent by SMS, never answered); "2" when the phone is registered already
	 * (the code is sent all the same).
	 */
	static JSONObject setCode(Map<String, String> form) throws Exception {
		String phone = form.getOrDefault("phone", "");
		newCode(phone);
		return Backend.answer(Backend.find("users", "phone", phone) == null ? "0" : "2", new JSONObject());
	}

	private static String newCode(String phone) throws Exception {
		String code = String.format("%06d", random.nextInt(1000000));
		Backend.table("codes").put(new JSONObject().put("phone", phone).put("code", code));
		return code;
	}

	/** The last code sent to the phone, or null. */
	static String codeOf(String phone) throws Exception {
		JSONArray codes = Backend.table("codes");
		for (int i = codes.length() - 1; i >= 0; i--) {
			if (codes.getJSONObject(i).optString("phone").equals(phone)) {
				return codes.getJSONObject(i).optString("code");
			}
		}
		return null;
	}

	private static JSONObject newUser(String name, String phone, String pwd, String unionid, String projectId,
			String propertyId) throws Exception {
		JSONObject user = new JSONObject();
		user.put("user_id", Backend.newId());
		user.put("name", name);
		user.put("phone", phone);
		user.put("pwd", pwd);
		user.put("unionid", unionid);
		user.put("headimgurl", "http://realty.example/files/head_" + user.getString("user_id") + ".png");
		user.put("select_project_id", projectId);
		user.put("property_id", propertyId);
		for (String field : new String[] { "villagename", "main_logo", "property_logo", "address", "project_phone",
				"device_token", "owner_id" }) {
			user.put(field, "");
		}
		Backend.table("users").put(user);
		return user;
	}

	/** Register: "2" phone registered, "0" something missing or code not the last one sent to the phone, else "1" with the new user. */
	static JSONObject setPhone(Map<String, String> form) throws Exception {
		String phone = form.getOrDefault("phone", "");
		if (Backend.find("users", "phone", phone) != null) {
			return Backend.answer("2", null);
		}
		if (phone.isEmpty() || form.getOrDefault("pwd", "").isEmpty() || form.getOrDefault("name", "").isEmpty()
				|| !form.getOrDefault("code", "").equals(codeOf(phone))) {
			return Backend.answer("0", null);
		}
		JSONObject user = newUser(form.get("name"), phone, form.get("pwd"), "",
				form.getOrDefault("project_id", ""), form.getOrDefault("property_id", ""));
		keepToken(user, form);
		return Backend.answer("1", userData(user));
	}

	/** First WeChat sign-in: binds name and phone to the unionid. "2" phone registered, "0" wrong code. */
	static JSONObject cellPhone(Map<String, String> form) throws Exception {
		String phone = form.getOrDefault("phone", "");
		if (Backend.find("users", "phone", phone) != null) {
			return Backend.answer("2", null);
		}
		String code = codeOf(phone);
		if (code == null || !code.equals(form.get("code")) || form.getOrDefault("unionid", "").isEmpty()) {
			return Backend.answer("0", null);
		}
		JSONObject user = newUser(form.getOrDefault("name", ""), phone, "", form.get("unionid"), "", "");
		return Backend.answer("1", userData(user));
	}

	/**
	 * New password for user_id, or for user_id "0" for the user of phone; "0" refused. code must be the last one
	 * sent to the user's phone, but for a user_id whose user has no password yet (a WeChat user setting one).
	 */
	static JSONObject setPwd(Map<String, String> form) throws Exception {
		String userId = form.getOrDefault("user_id", "");
		JSONObject user;
		if (userId.equals("0")) {
			user = Backend.find("users", "phone", form.getOrDefault("phone", ""));
		} else {
			user = Backend.find("users", "user_id", userId);
		}
		String pwd = form.getOrDefault("pwd", "");
		if (user == null || pwd.isEmpty() || (userId.equals("0") || !user.optString("pwd").isEmpty())
				&& !form.getOrDefault("code", "").equals(codeOf(user.optString("phone")))) {
			return Backend.answer("0", null);
		}
		user.put("pwd", pwd);
		return Backend.answer("1", new JSONObject());
	}

	/** The user's push device token. */
	static JSONObject device(Map<String, String> form) throws Exception {
		JSONObject user = Backend.find("users", "user_id", form.getOrDefault("user_id", ""));
		JSONObject status = new JSONObject().put("device", user == null ? "" : user.optString("device_token"));
		return new JSONObject().put("status", status);
	}

	/** Rows of the table whose field equals value, each as {name, idField}. */
	private static JSONObject list(String table, String field, String value, String idField, boolean type) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject r : Backend.where(table, field, value)) {
			JSONObject o = new JSONObject().put("name", r.optString("name")).put(idField, r.optString(idField));
			if (type) {
				o.put("building_type", r.optString("building_type"));
			}
			data.put(o);
		}
		return Backend.answer(data.length() == 0 ? "0" : "1", data);
	}

	static JSONObject buildings(Map<String, String> form) throws Exception {
		return list("buildings", "project_id", form.getOrDefault("project_id", ""), "building_id", true);
	}

	static JSONObject units(Map<String, String> form) throws Exception {
		return list("units", "building_id", form.getOrDefault("building_id", ""), "unit_floor_id", false);
	}

	static JSONObject rooms(Map<String, String> form) throws Exception {
		return list("rooms", "unit_floor_id", form.getOrDefault("unit_floor_id", ""), "number_id", false);
	}

	/**
	 * A code to the owner's phone: "0" the room has no owner, "2" the phone is not the owner's, "1" sent
	 * (data: type and owner_id; the code itself goes to the phone only, kept in table codes).
	 */
	static JSONObject ownerCode(Map<String, String> form) throws Exception {
		JSONObject room = Backend.find("rooms", "number_id", form.getOrDefault("number_id", ""));
		if (room == null || room.optString("owner_id").isEmpty()) {
			return Backend.answer("0", null);
		}
		JSONObject owner = Backend.find("owners", "owner_id", room.optString("owner_id"));
		String phone = form.getOrDefault("phone", "");
		if (owner == null || !owner.optString("phone").equals(phone)) {
			return Backend.answer("2", null);
		}
		newCode(phone);
		JSONObject data = new JSONObject();
		data.put("type", "owners");
		data.put("owner_id", owner.optString("owner_id"));
		return Backend.answer("1", data);
	}

	/**
	 * Binds the user to the owner found in table tablename, when phone is the owner's and code the last one
	 * sent to it; else "0".
	 */
	static JSONObject submit(Map<String, String> form) throws Exception {
		JSONObject user = Backend.find("users", "user_id", form.getOrDefault("userid", ""));
		String table = form.getOrDefault("tablename", "");
		JSONObject owner = !Backend.store.has(table) ? null : Backend.find(table, "owner_id", form.getOrDefault("owner_id", ""));
		String phone = form.getOrDefault("phone", "");
		String code = codeOf(phone);
		if (user == null || owner == null || !owner.optString("phone").equals(phone) || code == null
				|| !code.equals(form.get("code"))) {
			return Backend.answer("0", null);
		}
		user.put("owner_id", owner.optString("owner_id"));
		return Backend.answer("1", null);
	}
}
