/*
 * Lua function "touchActor": reports whether an actor with the given subtype and id is currently
 * selected. It returns {touch = true} when one is and no values (nil in the script) when none is.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.lua.ScriptTableImpl;
import cn.zaldelor.script.util.DataUtils;

final class TouchActorCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    TouchActorCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        boolean touched = false;
        int subtype = DataUtils.toNumber(args.get(0)).intValue();
        int id = DataUtils.toNumber(args.get(1)).intValue();
        for (Unit unit : (Iterable<Unit>) this.screen.mapScene.getActors()) {
            // Any one selected match is enough, since touched only ever goes from false to true.
            // For example, two units keyed 3/1 with only the second selected still give true.
            if (unit.getSubtype() != subtype || unit.getId() != id || !unit.selected) continue;
            touched = true;
        }
        if (!touched) {
            return 0;
        }
        ConfigElement table = new ScriptTableImpl();
        table.put("touch", true);
        args.push(table);
        return 1;
    }
}
