/*
 * Lua function "background": loads the texture named by the string argument as the battle scene's
 * background.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle2.BattleScreen;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

final class BackgroundCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    BackgroundCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        String name = DataUtils.asString(args.get(0));
        BattleScreen battleScreen = this.screen.mapScene;
        // mapScene stays null until loadConfig runs, so a call before then is ignored.
        if (battleScreen != null) {
            battleScreen.loadBgTexture(name);
        }
        return 0;
    }
}
