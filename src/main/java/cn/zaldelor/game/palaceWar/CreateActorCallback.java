package cn.zaldelor.game.palaceWar;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;

/**
 * Lua "createActor(cfg)": adds a sprite built from cfg to the battle scene. Needs mapScene, so
 * loadConfig must run first.
 */
final class CreateActorCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    CreateActorCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        ConfigElement configElement = (ConfigElement) args.get(0);
        this.screen.mapScene.addSprite(configElement);
        return 0;
    }
}
