/*
 * Lua function "map": takes a map name, a flag for showing tiles and a config table, and loads
 * that map into the battle scene.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle2.BattleScreen;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

final class MapCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    MapCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        String name = DataUtils.asString(args.get(0));
        // The cast throws if the second argument is not a Boolean.
        boolean showTile = (Boolean) args.get(1);
        ConfigElement configElement = (ConfigElement) args.get(2);
        BattleScreen battleScreen = this.screen.mapScene;
        // mapScene stays null until loadConfig runs, so a call before then is ignored.
        if (battleScreen != null) {
            battleScreen.loadMap(name, showTile, configElement);
        }
        return 0;
    }
}
