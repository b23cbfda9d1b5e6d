/*
 * Lua function "addComponent": takes an action and a config table, wraps the table in a new
 * SceneActor and appends it to that action, returning no values.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.action.Action;
import cn.zaldelor.game.battle2.SceneActor;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;

final class AddComponentCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    AddComponentCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        Action action = (Action) args.get(0);
        ConfigElement configElement = (ConfigElement) args.get(1);
        // If the script passes nil for either argument, the call does nothing.
        if (action != null && configElement != null) {
            action.addAction(new SceneActor(configElement));
        }
        return 0;
    }
}
