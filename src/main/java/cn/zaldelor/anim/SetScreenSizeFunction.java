/*
 * Script function that copies width, height and x and y scale from four numeric arguments into
 * ScriptGameScreen's static fields. Width and height are truncated to int, and the scales are kept
 * as floats.
 */
package cn.zaldelor.anim;

import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

final class SetScreenSizeFunction implements ScriptFunction {
	@Override
	public final int call(ScriptArgs params, int argCount) {
		ScriptGameScreen.screenWidth = DataUtils.toNumber(params
				.get(0)).intValue();
		ScriptGameScreen.screenHeight = DataUtils
				.toNumber(params.get(1)).intValue();
		ScriptGameScreen.scaleX = DataUtils
				.toNumber(params.get(2)).floatValue();
		ScriptGameScreen.scaleY = DataUtils
				.toNumber(params.get(3)).floatValue();
		return 2;
	}
}
