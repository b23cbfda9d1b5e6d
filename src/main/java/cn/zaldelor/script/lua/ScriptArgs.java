package cn.zaldelor.script.lua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * The arguments of one call of a {@link ScriptFunction}: get(i) is argument i, from 0, converted
 * as {@link EventManager} does; push adds results.
 */
public class ScriptArgs {
	private final Varargs args;
	private final List<LuaValue> results = new ArrayList<LuaValue>();

	ScriptArgs(Varargs args) {
		this.args = args;
	}

	public Object get(int index) {
		// Lua arguments start at 1; an index past the last argument reads nil and gives null.
		return EventManager.toJava(args.arg(index + 1));
	}

	public void push(Object... values) {
		for (Object value : values) {
			// Results are converted when pushed, so later changes to a pushed Java value are not
			// seen.
			results.add(EventManager.toLua(value));
		}
	}

	/** The first count results pushed, padded with nil. */
	Varargs results(int count) {
		// A negative count gives no results; e.g. 3 pushed and count 2 gives the first two, count
		// 4 adds one nil.
		LuaValue[] values = new LuaValue[Math.max(count, 0)];
		for (int i = 0; i < values.length; i++) {
			values[i] = i < results.size() ? results.get(i) : LuaValue.NIL;
		}
		return LuaValue.varargsOf(values);
	}
}
