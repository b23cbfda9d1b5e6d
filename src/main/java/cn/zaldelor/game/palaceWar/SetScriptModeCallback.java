/*
 * Lua function "setScriptMode": sets the hero's paused flag from a boolean. isScriptMode reads the
 * same flag back.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;

final class SetScriptModeCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    SetScriptModeCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        boolean scriptMode = (Boolean) args.get(0);
        this.screen.hero.setPaused(scriptMode);
        return 0;
    }
}
