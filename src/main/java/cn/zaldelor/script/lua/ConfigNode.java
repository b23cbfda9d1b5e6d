package cn.zaldelor.script.lua;

import org.luaj.vm2.LuaValue;

/**
 * A callable Lua function (a loaded chunk or a function read from a table). Every Lua function
 * reaches Java as a {@link ScriptClosure}, which is a ConfigNode, so either cast works; call it
 * with {@link EventManager#execute}.
 */
public class ConfigNode {
	/**
	 * Handed back unchanged when the node is passed to Lua.
	 */
	final LuaValue function;

	ConfigNode(LuaValue function) {
		this.function = function;
	}
}
