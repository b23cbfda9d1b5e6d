/*
 * Adds no options to the base loader parameters.
 */
package cn.zaldelor.anim;

public final class AnimationLoaderParameters
extends com.badlogic.gdx.assets.AssetLoaderParameters
{
}
