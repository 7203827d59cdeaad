/*
 * Backend stand-in, news and pages: a project's notices and property news with each user's read
 * marks (count_notice / count_dynamic: how often this reader opened the item, "0" = unread), their
 * detail pages (opening one marks it read), and the project brief / special service pages.
 */
package com.ralvotia.realty.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class News {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("public/registered/common_notice_clicking", f -> list("notices", "release_time", "count_notice", f));
		routes.put("public/registered/common_dynamic_clicking", f -> list("dynamics", "create_time", "count_dynamic", f));
		routes.put("public/registered/common_notice_details", f -> details("notices", "release_time", f));
		routes.put("public/registered/common_dynamic_details", f -> details("dynamics", "create_time", f));
		routes.put("public/registered/common_project_details", News::project);
	}

	/** The list sends users_id ("0" signed out), the pages user_id ("" signed out): a guest reads by device. */
	private static String reader(String userId, Map<String, String> form) {
		if (userId == null || userId.isEmpty() || userId.equals("0")) {
			return "device:" + form.get("device_token");
		}
		return userId;
	}

	private static int reads(String table, String id, String reader) throws Exception {
		JSONArray marks = Backend.table("news_reads");
		int n = 0;
		for (int i = 0; i < marks.length(); i++) {
			JSONObject m = marks.getJSONObject(i);
			if (m.optString("kind").equals(table) && m.optString("id").equals(id) && m.optString("reader").equals(reader)) {
				n++;
			}
		}
		return n;
	}

	static JSONObject list(String table, String timeField, String countField, Map<String, String> form) throws Exception {
		String reader = reader(form.get("users_id"), form);
		JSONArray data = new JSONArray();
		for (JSONObject r : Backend.where(table, "project_id", form.get("project_id"))) {
			JSONObject o = new JSONObject();
			o.put("id", r.getString("id"));
			o.put("title", r.getString("title"));
			o.put(timeField, r.getString(timeField));
			o.put(countField, String.valueOf(reads(table, r.getString("id"), reader)));
			data.put(o);
		}
		return data.length() == 0 ? Backend.answer("0", null) : Backend.answer("1", data);
	}

	static String details(String table, String timeField, Map<String, String> form) throws Exception {
		JSONObject r = Backend.find(table, "id", form.get("id"));
		if (r == null) {
			return page("没有找到", "<p>该内容不存在或已删除。</p>");
		}
		JSONObject mark = new JSONObject();
		mark.put("kind", table);
		mark.put("id", r.getString("id"));
		mark.put("reader", reader(form.get("user_id"), form));
		Backend.table("news_reads").put(mark);
		return page(r.getString("title"), "<p class=\"time\">" + r.getString(timeField) + "</p>" + r.getString("content"));
	}

	static String project(Map<String, String> form) throws Exception {
		JSONObject p = Backend.find("projects", "id", form.get("project_id"));
		if (p == null) {
			return page("没有找到", "<p>没有这个项目。</p>");
		}
		String text = "";
		JSONArray pages = Backend.table("project_pages");
		for (int i = 0; i < pages.length(); i++) {
			JSONObject t = pages.getJSONObject(i);
			if (t.optString("project_id").equals(p.optString("id")) && t.optString("type").equals(form.get("type"))) {
				text = t.getString("text");
			}
		}
		if ("service".equals(form.get("type"))) {
			return page(p.optString("name") + " 特约服务", text + "<p>服务电话：" + p.optString("projec") + "</p>");
		}
		return page(p.optString("name"), "<img src=\"" + p.optString("img") + "\" width=\"100%\"/>"
				+ "<p>地址：" + p.optString("address") + "</p>" + text);
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h2>"
				+ title + "</h2>" + body + "</body></html>";
	}
}
