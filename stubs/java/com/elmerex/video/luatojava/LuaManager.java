package com.elmerex.video.luatojava;

import android.os.Handler;
import android.os.Looper;

import com.elmerex.lib.luatojava.base.LuaConfig;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusEngine;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;

/**
 * Stand-in for the Venus engine's Java dispatcher (the engine library is not in the tree). Lua
 * calls reach the class Constants.wapFeatureList names for the feature, one instance per feature
 * (the class's own getInstance() where it has one), always on the main thread; async results go
 * back to the engine side, and a callback id keeps receiving results after its first one.
 */
public class LuaManager {

	private static LuaManager instance = null;

	private final Map<String, LuaContent> features = new HashMap<String, LuaContent>();

	public static synchronized LuaManager getInstance() {
		if (instance == null) {
			instance = new LuaManager();
		}
		return instance;
	}

	/** Builds the features marked to load with the engine. */
	public void init() {
		for (LuaConfig config : Constants.wapFeatureList) {
			if (config.isOnload()) {
				getFeature(config.getName());
			}
		}
	}

	/** The immediate answer of feature.action, or null when it answers later through nativeAsyncRet. */
	public LuaResult exec(final String feature, final String action, final JSONArray args, final String callbackId) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			FutureTask<LuaResult> task = new FutureTask<LuaResult>(new java.util.concurrent.Callable<LuaResult>() {
				@Override
				public LuaResult call() {
					return exec(feature, action, args, callbackId);
				}
			});
			new Handler(Looper.getMainLooper()).post(task);
			try {
				return task.get();
			} catch (Exception e) {
				return new LuaResult(LuaResult.Status.ERROR, String.valueOf(e.getCause()));
			}
		}
		try {
			LuaContent content = getFeature(feature);
			if (content == null) {
				return new LuaResult(LuaResult.Status.CLASS_NOT_FOUND_EXCEPTION, feature);
			}
			return content.execute(action, args, callbackId);
		} catch (RuntimeException e) {
			return new LuaResult(LuaResult.Status.ERROR, e.toString());
		}
	}

	/** A later result of a call, handed to the Lua callback that callbackId names. */
	public void nativeAsyncRet(String callbackId, String json) {
		VenusEngine.asyncResult(callbackId, json);
	}

	private synchronized LuaContent getFeature(String name) {
		LuaContent content = features.get(name);
		if (content != null) {
			return content;
		}
		for (LuaConfig config : Constants.wapFeatureList) {
			if (config.getName().equals(name)) {
				content = create(config.getClassName());
				break;
			}
		}
		if (content != null) {
			features.put(name, content);
		}
		return content;
	}

	private static LuaContent create(String className) {
		try {
			Class<?> cls = Class.forName(className);
			try {
				Method getInstance = cls.getMethod("getInstance");
				if (Modifier.isStatic(getInstance.getModifiers()) && LuaContent.class.isAssignableFrom(getInstance.getReturnType())) {
					return (LuaContent) getInstance.invoke(null);
				}
			} catch (NoSuchMethodException e) {
				// no singleton accessor: a plain instance serves the feature
			}
			return (LuaContent) cls.getConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className, e);
		}
	}
}
