/*
 * Lua function "delCompanion": the reverse of addCompanion, using the same four numbers (owner
 * subtype and id, then companion subtype and id). It removes the companion from the owner's
 * companions, prints the remaining count and returns no values.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

final class DelCompanionCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    DelCompanionCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        int ownerSubtype = DataUtils.toNumber(args.get(0)).intValue();
        int ownerId = DataUtils.toNumber(args.get(1)).intValue();
        int subtype = DataUtils.toNumber(args.get(2)).intValue();
        int id = DataUtils.toNumber(args.get(3)).intValue();
        Unit companion = null;
        Unit owner = null;
        // When several units match, the last one found wins. Because the owner test skips the
        // companion test, equal owner and companion keys leave companion null.
        for (Unit unit : (Iterable<Unit>) this.screen.mapScene.getActors()) {
            if (unit.getSubtype() == ownerSubtype && unit.getId() == ownerId) {
                owner = unit;
                continue;
            }
            if (unit.getSubtype() != subtype || unit.getId() != id) continue;
            companion = unit;
        }
        // If either unit is missing, the companion list is left untouched and nothing is printed.
        if (owner == null || companion == null) {
            return 0;
        }
        owner.getCompanions().remove(companion);
        System.out.println("del:" + owner.getSubtype() + "," + owner.getId() + ":" + owner.getCompanions().size());
        return 0;
    }
}
