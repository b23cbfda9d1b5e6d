/*
 * Lua function "channel": hands the script's string to the ChannelManager singleton as the current
 * channel. It needs no scene or hero and returns no values.
 */
package cn.zaldelor.game.palaceWar;

import cn.zaldelor.game.channel.ChannelManager;
import cn.zaldelor.script.lua.ScriptArgs;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.util.DataUtils;

final class ChannelCallback implements ScriptFunction {
    final PalaceWarScreen screen;

    ChannelCallback(PalaceWarScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int call(ScriptArgs args, int argCount) {
        String channelString = DataUtils.asString(args.get(0));
        ChannelManager.getInstance().setChannel(channelString);
        return 0;
    }
}
