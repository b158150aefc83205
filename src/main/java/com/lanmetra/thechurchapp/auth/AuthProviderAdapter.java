package com.lanmetra.thechurchapp.auth;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.util.StringUtils;

import java.io.IOException;

/**
 * A Gson {@link TypeAdapter} that knows how to construct different {@link AuthProvider} subclasses
 * based on a json property.
 */
public final class AuthProviderAdapter extends TypeAdapter<AuthProvider> {
	/**
	 * Covers AuthProvider and all its subclasses, so any provider read through this Gson goes
	 * through read() below.
	 */
	public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
		@Override
		@SuppressWarnings("unchecked")
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			if (!AuthProvider.class.isAssignableFrom(type.getRawType())) {
				return null;
			}
			return (TypeAdapter<T>) new AuthProviderAdapter(gson, type);
		}
	};

	private final Gson gson;

	public AuthProviderAdapter(Gson gson, TypeToken<?> type) {
		this.gson = gson;
	}

	/**
	 * Given an {@link AuthProvider} type that appears in the json, return an instance of that type which can be used to
	 * deserialize the json.
	 */
	private AuthProvider createProvider(String authProviderType) {
		// A missing type yields null, so read returns null for that entry.
		if (authProviderType == null) {
			return null;
		}

		// Any value other than "google_sdk" gets the base class.
		if (authProviderType.equals("google_sdk")) {
			return new GoogleAuthProvider();
		}
		// add else if statements here for auth provider types that have subclassed AuthProvider

		// if none of the cases above matched, just return an instance of base AuthProvider
		return new AuthProvider();
	}

	/**
	 * Writing emits nothing.
	 */
	@Override
	public void write(JsonWriter out, AuthProvider value) {
		// not implemented
	}

	@Override
	public AuthProvider read(JsonReader in) throws IOException {
		// The JSON null is consumed so the reader advances past it.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		JsonObject tree = gson.getAdapter(JsonObject.class).read(in);
		AuthProvider authProvider = createProvider(StringUtils.getJsonString(tree, "auth_handler"));
		// A fresh Gson without this factory binds the fields, so reading does not recurse. Only
		// @Expose fields are filled.
		return authProvider != null ? authProvider.getGsonBuilder().create().fromJson(tree, authProvider.getClass()) : authProvider;
	}
}
