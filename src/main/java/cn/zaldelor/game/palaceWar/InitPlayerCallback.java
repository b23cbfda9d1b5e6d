/*
 * Lua function "initPlayer": loads the hero from a config table and its "prop" subtable, then puts
 * the hero among the battle scene's actors. Both hero and mapScene come from loadConfig, which
 * must run first.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;

final class InitPlayerCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    InitPlayerCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        ConfigElement configElement = (ConfigElement) args.get(0);
        // When "prop" is absent, hero.load receives null for it.
        ConfigElement prop = configElement.get("prop") != null ? (ConfigElement) configElement.get("prop") : null;
        this.screen.hero.load(configElement, prop);
        this.screen.mapScene.getActors().add(this.screen.hero);
        return 0;
    }
}
