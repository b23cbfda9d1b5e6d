/*
 * Script function that pushes the shared static screen width and height as two Doubles and reports
 * two results.
 */
package cn.zaldelor.anim;

import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;

final class GetScreenSizeFunction implements ScriptFunction {
	@Override
	public final int call(ScriptArgs parameters, int argCount) {
		parameters.push(
				Double.valueOf(ScriptGameScreen.screenWidth),
				Double.valueOf(ScriptGameScreen.screenHeight));
		return 2;
	}
}
