package cn.zaldelor.script.lua;

/**
 * Java code that Lua calls: put into a table, it becomes a Lua function. argCount is how many
 * arguments Lua passed; the return value is how many results Lua gets, taken from what was
 * pushed on args (nil for each one past those).
 */
public interface ScriptFunction {
	/**
	 * A negative return gives no results; a larger one pads with nil.
	 */
	int call(ScriptArgs args, int argCount);
}
