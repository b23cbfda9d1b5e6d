package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

/**
 * Lua "delCompanion(ownerDir, ownerIdx, dir, idx)": removes the second unit from the first unit's
 * effects.
 */
final class DelCompanionCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    DelCompanionCallback(PalaceWarScreen screen) {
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
            // An owner match takes priority, so a unit that matches both keys is never chosen as
            // the companion.
            if (unit3.getDirIndex() == n2 && unit3.getIndex() == n3) {
                unit2 = unit3;
                continue;
            }
            if (unit3.getDirIndex() != n4 || unit3.getIndex() != n5) continue;
            unit = unit3;
        }
        // If either unit is missing, nothing changes.
        if (unit2 == null || unit == null) {
            return 0;
        }
        unit2.getEffects().remove(unit);
        System.out.println("del:" + (int) unit2.getDirIndex() + "," + unit2.getIndex() + ":" + unit2.getEffects().size());
        return 0;
    }
}
