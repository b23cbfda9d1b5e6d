package cn.zaldelor.script.lua;

import org.luaj.vm2.LuaTable;

/**
 * A new, empty Lua table seen as a ConfigElement.
 */
public class ScriptTableImpl extends ConfigElement {
	public ScriptTableImpl() {
		// Each instance has its own new table, tied to no environment.
		super(new LuaTable());
	}
}
