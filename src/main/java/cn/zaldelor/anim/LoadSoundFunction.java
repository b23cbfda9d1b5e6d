/*
 * Script function that loads either one music track or a batch of sound effects into the
 * SoundManager singleton, chosen by argument count.
 */
package cn.zaldelor.anim;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

final class LoadSoundFunction implements ScriptFunction {
	@Override
	public final int call(ScriptArgs parameters, int argCount) {
		SoundManager sndMgr = SoundManager.getInstance();

		// Two or more arguments mean a track slot then a file name; fewer means argument 0 is a
		// config list of sound file names.
		if (argCount >= 2) {
			int iPlayerId = DataUtils.toNumber(parameters.get(0)).intValue();
			String sFileName = DataUtils.asString(parameters
					.get(1));

			sndMgr.loadTrack(iPlayerId,
					sFileName);
		} else {
			ConfigElement soundFiles = (ConfigElement) parameters.get(0);
			sndMgr.loadSounds(soundFiles);
		}

		return 0;
	}
}
