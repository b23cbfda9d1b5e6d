/*
 * Lua function "isScriptMode": returns a table whose "mode" is the hero's paused flag. This is the
 * flag that setScriptMode sets, so script mode and hero pause are one state.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.lua.ScriptTableImpl;

final class IsScriptModeCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    IsScriptModeCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        ConfigElement table = new ScriptTableImpl();
        table.put("mode", this.screen.hero.isPaused());
        args.push(table);
        return 1;
    }
}
