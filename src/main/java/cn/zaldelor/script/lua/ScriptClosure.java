package cn.zaldelor.script.lua;

import org.luaj.vm2.LuaValue;

/**
 * The type Lua functions and loaded chunks take in Java; the same thing as {@link ConfigNode}.
 */
public class ScriptClosure extends ConfigNode {
	/**
	 * Made by EventManager when a chunk loads or a function crosses into Java.
	 */
	ScriptClosure(LuaValue function) {
		super(function);
	}
}
