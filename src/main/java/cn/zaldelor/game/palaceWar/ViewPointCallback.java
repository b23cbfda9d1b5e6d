/*
 * Lua function "viewPoint": moves the battle scene's camera to the given x and y, converting both
 * numbers to floats.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle2.BattleScreen;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

final class ViewPointCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    ViewPointCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        float x = DataUtils.toNumber(args.get(0)).floatValue();
        float y = DataUtils.toNumber(args.get(1)).floatValue();
        BattleScreen battleScreen = this.screen.mapScene;
        // mapScene stays null until loadConfig runs, so an earlier call leaves the camera unmoved
        // instead of failing.
        if (battleScreen != null) {
            battleScreen.moveCamera(x, y);
        }
        return 0;
    }
}
