package cn.zaldelor.game.palaceWar;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

/**
 * Lua "addLittleAnimations(cfg, n)": adds effects to the battle scene. Unlike the other scene
 * callbacks, this one does not check mapScene for null.
 */
final class AddLittleAnimationsCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    AddLittleAnimationsCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        ConfigElement configElement = (ConfigElement) args.get(0);
        int count = DataUtils.toNumber(args.get(1)).intValue();
        this.screen.mapScene.addEffects(configElement, count);
        return 0;
    }
}
