package com.elmerex.lib.luatojava.base;

/**
 * Stand-in for the Venus engine's feature table entry (the engine library is not in the tree): the
 * name Lua calls a feature by, the class that serves it, and whether it is built when the engine
 * starts.
 */
public class LuaConfig {

	private final String name;
	private final String className;
	private final boolean onload;

	public LuaConfig(String name, String className, boolean onload) {
		this.name = name;
		this.className = className;
		this.onload = onload;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public boolean isOnload() {
		return onload;
	}
}
