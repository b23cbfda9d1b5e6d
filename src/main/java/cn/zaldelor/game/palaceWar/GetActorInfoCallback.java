/*
 * Lua function "getActorInfo": finds a Fighter among the battle scene's actors by subtype and id.
 * It returns a table holding the Fighter's position and keys, or no values when none matches,
 * which the script sees as nil.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.battle.Fighter;
import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.lua.ScriptTableImpl;
import cn.zaldelor.script.util.DataUtils;

final class GetActorInfoCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    GetActorInfoCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        // byteValue keeps only the low 8 bits, so a subtype of 300 becomes 44. That truncated
        // value is both matched and written back into the table.
        byte subtype = DataUtils.toNumber(args.get(0)).byteValue();
        byte id = DataUtils.toNumber(args.get(1)).byteValue();
        Fighter fighter = null;
        for (Unit unit : (Iterable<Unit>) this.screen.mapScene.getActors()) {
            // Units that are not Fighters never match. When several Fighters match, the last one
            // found wins.
            if (!(unit instanceof Fighter) || subtype != unit.getSubtype() || id != unit.getId()) continue;
            fighter = (Fighter) unit;
        }
        if (fighter == null) {
            return 0;
        }
        float x = fighter.getPosition().x;
        float y = fighter.getPosition().y;
        ConfigElement table = new ScriptTableImpl();
        table.put("x", Double.valueOf(x));
        table.put("y", Double.valueOf(y));
        table.put("subtype", Double.valueOf(subtype));
        table.put("id", Double.valueOf(id));
        args.push(table);
        // Returning 1 tells the script that one value, the table, was pushed.
        return 1;
    }
}
