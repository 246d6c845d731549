package com.ixlatra.o2o.common.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An {id, name} object of a reply, such as a student's grade; a null object leaves the name
 * empty.
 */
public class IdNamePair implements Serializable {
	private String mName = "";

	public IdNamePair() {
	}

	public IdNamePair(JSONObject jsonObject) {
		if (jsonObject != null) {
			// optString gives an empty string when the name key is missing.
			mName = jsonObject.optString(JToken.TOKEN_NAME);
		}
	}

	public String getName() {
		return mName;
	}
}
