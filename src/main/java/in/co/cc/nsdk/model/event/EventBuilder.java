/*
 * Fluent builder that collects an event's name, type, action and data and turns them into a
 * JSONObject; each setter returns the builder, so calls can be chained in any order before build.
 */
package in.co.cc.nsdk.model.event;

import android.text.TextUtils;

import in.co.cc.nsdk.utils.NLog;

import org.json.JSONObject;

public class EventBuilder {

	private String name;
	private String type;
	private String action;
	private JSONObject data;

	public static EventBuilder getNewInstance() {
		return new EventBuilder();
	}

	public EventBuilder setName(String name) {
		this.name = name;
		return this;
	}

	public EventBuilder setType(String type) {
		this.type = type;
		return this;
	}

	public EventBuilder setAction(String action) {
		this.action = action;
		return this;
	}

	public EventBuilder setData(JSONObject data) {
		this.data = data;
		return this;
	}

	/**
	 * Empty strings and null data are left out, so an unset builder yields an empty object; each
	 * call builds a new JSONObject.
	 */
	public JSONObject build() {
		JSONObject j = new JSONObject();

		try {
			if (!TextUtils.isEmpty(name))
				j.put("name", name);
			if (!TextUtils.isEmpty(type))
				j.put("type", type);
			if (!TextUtils.isEmpty(action))
				j.put("action", action);
			if (data != null)
				j.put("data", data);
		} catch (Throwable e) {
			NLog.e("Unable to construct EventBuilder ");
			e.printStackTrace();
		}

		return j;
	}
}
