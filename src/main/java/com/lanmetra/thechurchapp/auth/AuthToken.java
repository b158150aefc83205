/*
 * Holds the credentials returned by a token endpoint or kept in preferences. parseJson fills this
 * instance in place, toJson serialises it, and getHeaderMap and getHeaderList turn the serialised
 * fields into request headers.
 */
package com.lanmetra.thechurchapp.auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.util.http.Header2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthToken {
	@SerializedName("Authorization")
	@Expose
	public String authorization;
	@SerializedName("access_token")
	@Expose
	public String accessToken;
	@SerializedName("sap_token")
	@Expose
	public String sapToken;
	@SerializedName("token_type")
	@Expose
	public String tokenType;
	
	/**
	 * Returns false when Gson yields null or throws. Fields absent from the JSON keep their
	 * current values, because the InstanceCreator makes Gson fill this instance rather than a new
	 * one.
	 */
	public boolean parseJson(String json) {
		boolean success = true;
		
		try {
			final AuthToken self = this; 
			// fill this instance instead of creating a new one
			if (new GsonBuilder()
					.registerTypeAdapter(getClass(), new InstanceCreator<AuthToken>() {
						@Override
						public AuthToken createInstance(Type type) {
							return self;
						}
					})
					.create()
					.fromJson(json, getClass()) == null) {
				success = false;
			}
		}
		catch (Exception e) {
			success = false;
		}
		return success;
	}
	
	public List<Header2> getHeaderList() {
		List<Header2> headers = new ArrayList<Header2>();
		Map<String, String> headerMap = getHeaderMap();
		
		if (headerMap != null) {
			for (String key : headerMap.keySet()) {
				headers.add(new Header2(key, headerMap.get(key)));
			}
		}
		
		return headers;
	}

	/**
	 * Uses Gson's default of omitting null fields, so only set values become entries. With
	 * authorization "Bearer xyz" and token type "Bearer", the map is {"Authorization": "Bearer
	 * xyz", "token_type": "Bearer"}.
	 */
	public Map<String, String> getHeaderMap() {
		String json2 = toJson();
		Type type = new TypeToken<HashMap<String, String>>(){}.getType(); 
		Gson gson = new Gson();
		Map<String, String> map = gson.fromJson(json2, type);
		return map;
	}

	public String toJson() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}
}
