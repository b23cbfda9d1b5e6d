package cn.zaldelor.anim;

import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

/**
 * Expects four numbers: width, height, scaleX, scaleY. It pushes nothing, yet still returns 2.
 */
final class SetScreenSizeFunction implements ScriptFunction {
	@Override
	public final int call(ScriptArgs params, int returnsCount) {
		ScriptGameScreen.screenWidth = DataUtils.asNumber(params
				.get(0)).intValue();
		ScriptGameScreen.screenHeight = DataUtils
				.asNumber(params.get(1)).intValue();
		ScriptGameScreen.scaleX = DataUtils
				.asNumber(params.get(2)).floatValue();
		ScriptGameScreen.scaleY = DataUtils
				.asNumber(params.get(3)).floatValue();
		return 2;
	}
}
