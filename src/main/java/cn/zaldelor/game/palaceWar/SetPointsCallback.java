/*
 * Lua function "setPoints": adds a cell to the battle scene built from a config table and its
 * "prop" subtable. It needs mapScene, which loadConfig creates.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;

final class SetPointsCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    SetPointsCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        ConfigElement configElement = (ConfigElement) args.get(0);
        // When "prop" is absent, this passes null to addCell.
        ConfigElement prop = (ConfigElement) configElement.get("prop");
        this.screen.mapScene.addCell(configElement, prop);
        return 0;
    }
}
