/*
 * Fluent builder for a notification request: setters store the mode, receiver, message, sound,
 * badge, push flag and extra attributes, and build assembles them into a JSONObject, logging and
 * returning what was built so far if a put fails.
 */
package in.co.cc.nsdk.model.notification;

import android.text.TextUtils;

import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostNotification {
	private String mode, receiverId, msg, sound, badge;
	/**
	 * Defaults to 1 and, unlike the string fields, is always written by build, even when set to 0.
	 */
	private int push = 1;
	private HashMap<String, String> additionalAttributes;

	public static PostNotification newInstance() {
		return new PostNotification();
	}

	public PostNotification setMode(String mode) {
		this.mode = mode;
		return this;
	}

	public PostNotification setReceiverId(String receiverId) {
		this.receiverId = receiverId;
		return this;
	}

	public PostNotification setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public PostNotification setSound(String sound) {
		this.sound = sound;
		return this;
	}

	public PostNotification setBadge(String badge) {
		this.badge = badge;
		return this;
	}

	public PostNotification setPush(int push) {
		this.push = push;
		return this;
	}

	public PostNotification setAdditionalAttributes(HashMap<String, String> additionalAttributes) {
		this.additionalAttributes = additionalAttributes;
		return this;
	}

	public JSONObject build() {
		JSONObject j = new JSONObject();

		try {
			if (!TextUtils.isEmpty(mode))
				j.put("mode", mode);

			if (!TextUtils.isEmpty(receiverId))
				j.put("receiverId", receiverId);

			if (!TextUtils.isEmpty(msg))
				j.put("msg", msg);

			if (!TextUtils.isEmpty(sound))
				j.put("sound", sound);

			if (!TextUtils.isEmpty(badge))
				j.put("badge", badge);

			j.put("push", push);

			// Each attribute becomes its own single-key object in an array, e.g. {"a":"1","b":"2"}
			// gives [{"a":"1"},{"b":"2"}] in HashMap iteration order; a null value yields an empty
			// object because JSONObject.put removes a null mapping.
			if (additionalAttributes != null && additionalAttributes.size() > 0) {
				JSONArray jArray = new JSONArray();
				JSONObject jsonObject;
				for (Map.Entry<String, String> m :  additionalAttributes
						.entrySet()) {
					jsonObject = new JSONObject();
					jsonObject.put(m.getKey(), m.getValue());
					jArray.put(jsonObject);
				}
				j.put("additionalAttributes", jArray);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			NLog.e("Unable to build Post Notification");
		}
		return j;
	}

}
