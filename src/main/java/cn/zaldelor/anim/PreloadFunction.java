package cn.zaldelor.anim;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

/**
 * Queues files by extension only; paths with other endings are ignored. Nothing loads until the
 * asset manager is updated.
 */
final class PreloadFunction implements ScriptFunction {
	@Override
	public final int call(ScriptArgs parameters, int argCount) {
		ConfigElement paths = (ConfigElement) parameters.get(0);
		if (paths == null || paths.size() <= 0) {
			return 0;
		}

		// queue the listed files for loading.
		for (int index = 1; index <= paths.size(); index++) {
			String path = DataUtils.asString(paths.get(index));
			// check types of files.
			if (path.endsWith("xani")) {
				ScriptGameScreen.assetManager.load(path,
						AnimationData.class);
			} else if (path.endsWith("xmod")) {
				ScriptGameScreen.assetManager.load(path,
						SpriteData.class);
			} else if (path.endsWith("png")) {
				// plain textures take the "data/" prefix here; the
				// other loaders add it themselves.
				ScriptGameScreen.assetManager.load("data/" + path,
						com.badlogic.gdx.graphics.Texture.class);
			}
		}
		return 0;
	}
}
