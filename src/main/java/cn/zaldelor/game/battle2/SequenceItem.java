/*
 * Pairs an animation with the layer LogoScreen plays from it, restarting that layer on
 * construction so playback begins from its start.
 */
package cn.zaldelor.game.battle2;

import cn.zaldelor.anim.AnimationData;

final class SequenceItem {

    final LogoScreen owner;
    private AnimationData anim;
    private int layer;

    public SequenceItem(LogoScreen owner, AnimationData anim, int layer) {
        this.owner = owner;
        this.anim = anim;
        this.layer = layer;
        this.anim.restart(layer);
    }

    public final AnimationData getAnim() {
        return this.anim;
    }

    public final int getLayer() {
        return this.layer;
    }
}
