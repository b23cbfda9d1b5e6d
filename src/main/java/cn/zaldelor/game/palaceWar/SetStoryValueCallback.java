/*
 * Lua function "setStoryValue": stores a number as the hero's skill points, which getStoryValue
 * returns.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

final class SetStoryValueCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    SetStoryValueCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        // intValue drops any fraction, so 2.9 is stored as 2.
        int skillPoints = DataUtils.toNumber(args.get(0)).intValue();
        this.screen.hero.setSkillPoints(skillPoints);
        return 0;
    }
}
