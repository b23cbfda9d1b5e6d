package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

/**
 * Lua "addCompanion(ownerDir, ownerIdx, dir, idx)": adds the second unit to the first unit's
 * effects.
 */
final class AddCompanionCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    AddCompanionCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int n) {
        int n2 = DataUtils.toNumber(args.get(0)).intValue();
        int n3 = DataUtils.toNumber(args.get(1)).intValue();
        int n4 = DataUtils.toNumber(args.get(2)).intValue();
        int n5 = DataUtils.toNumber(args.get(3)).intValue();
        Unit unit = null;
        Unit unit2 = null;
        for (Unit unit3 : (Iterable<Unit>) this.screen.mapScene.getObjects()) {
            // A unit that matches both keys only ever counts as the owner; if several match, the
            // last one wins.
            if (unit3.getDirIndex() == n2 && unit3.getIndex() == n3) {
                unit2 = unit3;
                continue;
            }
            if (unit3.getDirIndex() != n4 || unit3.getIndex() != n5) continue;
            unit = unit3;
        }
        // If either unit is missing, nothing is added.
        if (unit2 == null || unit == null) {
            return 0;
        }
        unit2.addEffect(unit);
        System.out.println("add:" + (int) unit2.getDirIndex() + "," + unit2.getIndex() + ":" + unit2.getEffects().size());
        return 0;
    }
}
