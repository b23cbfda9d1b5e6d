/*
 * Lazily created process-wide holder for a collection and the I_System.xani animation. getInstance
 * builds the instance on its first call under a class lock. dispose releases the animation,
 * empties the collection and clears the instance, so the next getInstance builds a fresh one.
 */
package cn.zaldelor.game.battle;

import app.linked.SentinelList;

import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;

import java.util.Collection;

public class ResourceHolder {
	private static ResourceHolder instance;
	private static final float smallSize = 24.0F * ScriptGameScreen.scaleX;
	private static final float largeSize = 40.0F * ScriptGameScreen.scaleX;
	private Collection cachedItems;
	private AnimationData systemAnimation;

	private ResourceHolder() {
		cachedItems = new SentinelList().asCollection();
		systemAnimation = AnimationData.load("I_System.xani");
	}

	public static ResourceHolder getInstance() {
		synchronized (ResourceHolder.class) {
			if (instance == null) instance = new ResourceHolder();
		}
		return instance;
	}

	public final void dispose() {
		systemAnimation.dispose();
		cachedItems.clear();
		instance = null;
	}
}
