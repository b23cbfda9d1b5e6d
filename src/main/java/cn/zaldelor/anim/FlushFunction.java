/*
 * Script function that makes its ScriptGameScreen save its state. The screen is fixed at
 * construction, and the call ignores its arguments.
 */
package cn.zaldelor.anim;

import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;

final class FlushFunction implements ScriptFunction {
	private ScriptGameScreen screen;

	FlushFunction(ScriptGameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final int call(ScriptArgs parameters, int argCount) {
		screen.saveState();
		return 0;
	}
}
