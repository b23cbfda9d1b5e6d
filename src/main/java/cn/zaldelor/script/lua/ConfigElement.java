package cn.zaldelor.script.lua;

import org.luaj.vm2.LuaTable;

/**
 * A live view of a Lua table: reads and writes go straight to the table, so Lua sees later
 * puts. get(String) reads a key, get(int) a 1-based array slot; both give null for nil and
 * convert values as {@link EventManager} does. size() is Lua's #t.
 */
public class ConfigElement {
	final LuaTable table;

	ConfigElement(LuaTable table) {
		this.table = table;
	}

	public Object get(String key) {
		// A table value comes back as a new ConfigElement on each call, so two reads are different
		// objects.
		return EventManager.toJava(table.get(key));
	}

	public Object get(int index) {
		return EventManager.toJava(table.get(index));
	}

	public void put(String key, Object value) {
		// Putting null stores nil, which removes the key from the Lua table.
		table.set(key, EventManager.toLua(value));
	}

	public int size() {
		// With gaps in the array part, # may return any border, not the highest index.
		return table.length();
	}
}
