/*
 * Lua function "getStoryValue": returns a table whose "storyValue" is the hero's skill points.
 * These are the same points that setStoryValue writes, so the two calls round-trip one value.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.lua.ScriptTableImpl;

final class GetStoryValueCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    GetStoryValueCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        int skillPoints = this.screen.hero.getSkillPoints();
        ConfigElement table = new ScriptTableImpl();
        table.put("storyValue", Double.valueOf(skillPoints));
        args.push(table);
        return 1;
    }
}
