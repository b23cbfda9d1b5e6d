/*
 * Lua function "getPlayerInfo": returns one table with the hero's level and position. It uses the
 * same x, y, subtype and id keys as getActorInfo's table, with subtype and id both fixed at -2.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.lua.ScriptTableImpl;

final class GetPlayerInfoCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    GetPlayerInfoCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        // The hero is only created by loadConfig, so this call needs loadConfig to have run first.
        int level = this.screen.hero.getLevel();
        float x = this.screen.hero.getPosition().x;
        float y = this.screen.hero.getPosition().y;
        ConfigElement table = new ScriptTableImpl();
        table.put("lv", Double.valueOf(level));
        table.put("x", Double.valueOf(x));
        table.put("y", Double.valueOf(y));
        table.put("subtype", Double.valueOf(-2.0));
        table.put("id", Double.valueOf(-2.0));
        args.push(table);
        return 1;
    }
}
