// Stand-in for the APICloud engine's JS call: its arguments and its callback; the engine itself is not served by any registry.
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.function.Consumer;

import org.json.JSONObject;

public class UZModuleContext {

	private final JSONObject mArgs;
	private final Consumer<JSONObject> mCallback;

	public UZModuleContext(JSONObject args, Consumer<JSONObject> callback) {
		mArgs = args;
		mCallback = callback;
	}

	public String optString(String name) {
		return mArgs.optString(name);
	}

	public int optInt(String name) {
		return mArgs.optInt(name);
	}

	public int optInt(String name, int fallback) {
		return mArgs.optInt(name, fallback);
	}

	public boolean optBoolean(String name, boolean fallback) {
		return mArgs.optBoolean(name, fallback);
	}

	// deleteCallback tells the engine whether more results follow; the stand-in hands each one on.
	public void success(JSONObject ret, boolean deleteCallback) {
		mCallback.accept(ret);
	}
}
