package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle.BattleScreen;
import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

/**
 * Lua "fighting(dir, idx)": switches to a fight screen for the matching unit.
 */
final class FightingCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    FightingCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        int subtype = DataUtils.toNumber(args.get(0)).intValue();
        int id = DataUtils.toNumber(args.get(1)).intValue();
        for (Unit unit : (Iterable<Unit>) this.screen.mapScene.getActors()) {
            // The loop does not stop at a match, so if several units match, a fight screen is
            // added for each of them.
            if (unit.getSubtype() != subtype || unit.getId() != id) continue;
            this.screen.addChild(new BattleScreen(unit));
        }
        return 0;
    }
}
