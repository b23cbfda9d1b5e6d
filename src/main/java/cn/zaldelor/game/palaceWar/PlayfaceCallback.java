package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle2.AnimationScene;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;

/**
 * Lua "playface(cfg)": shows an animation scene built from cfg over the current scene.
 */
final class PlayfaceCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    PlayfaceCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        ConfigElement configElement = (ConfigElement) args.get(0);
        this.screen.addChild(new AnimationScene(configElement));
        return 0;
    }
}
