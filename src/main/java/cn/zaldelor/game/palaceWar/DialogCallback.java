package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle2.TextDialog;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;

/**
 * Lua "dialog(cfg)": shows a text dialog built from cfg over the current scene.
 */
final class DialogCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    DialogCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        ConfigElement configElement = (ConfigElement) args.get(0);
        this.screen.addChild(new TextDialog(configElement));
        return 0;
    }
}
