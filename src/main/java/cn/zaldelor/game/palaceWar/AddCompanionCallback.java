/*
 * Lua function "addCompanion": reads four numbers, the owner's subtype and id and then the
 * companion's subtype and id. It finds both units among the battle scene's actors and adds the
 * second to the first's companions. It then prints the owner's new companion count and returns no
 * values to the script.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

final class AddCompanionCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    AddCompanionCallback(PalaceWarScreen screen) {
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
        // When several units match, the last one found wins. The owner test runs first and skips
        // the companion test, so equal keys such as (1,5,1,5) set only owner and nothing is added.
        for (Unit unit : (Iterable<Unit>) this.screen.mapScene.getActors()) {
            if (unit.getSubtype() == ownerSubtype && unit.getId() == ownerId) {
                owner = unit;
                continue;
            }
            if (unit.getSubtype() != subtype || unit.getId() != id) continue;
            companion = unit;
        }
        if (owner == null || companion == null) {
            return 0;
        }
        owner.addCompanion(companion);
        // For example, this prints "add:1,5:2" once owner 1/5 has two companions.
        System.out.println("add:" + owner.getSubtype() + "," + owner.getId() + ":" + owner.getCompanions().size());
        return 0;
    }
}
