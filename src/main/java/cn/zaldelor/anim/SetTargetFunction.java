/*
 * Script function that takes a listener and a numeric target, sets the target on the listener and
 * installs it as the screen's listener.
 */
package cn.zaldelor.anim;

import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.lua.ScriptListener;
import cn.zaldelor.script.util.DataUtils;

final class SetTargetFunction implements ScriptFunction {
	private ScriptGameScreen screen;

	SetTargetFunction(ScriptGameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final int call(ScriptArgs parameters, int argCount) {
		ScriptListener listener = (ScriptListener) parameters.get(0);
		// The number is read as a long and then cast to int, so values outside the int range wrap.
		long iTarget = DataUtils.toNumber(parameters.get(1)).longValue();
		listener.setTarget((int) iTarget);
		screen.setListener(listener);
		return 0;
	}
}
