package cn.zaldelor.script.lua;

import org.luaj.vm2.LuaValue;

/**
 * A Lua coroutine (a thread value, e.g. coroutine.running()) as Java sees it, given to game.wait
 * together with a target count.
 */
public class ScriptListener {
	/**
	 * toLua hands this same value back to Lua.
	 */
	final LuaValue thread;
	private int target;

	ScriptListener(LuaValue thread) {
		this.thread = thread;
	}

	public void setTarget(int target) {
		this.target = target;
	}
}
