/*
 * Stores map-cell data that is set from outside. Each getter returns the stored reference itself,
 * so the Vector2 and Polygon a caller gets are the same objects this cell holds, and changing them
 * changes the cell.
 */
package cn.zaldelor.game.battle;

import cn.zaldelor.anim.AnimationData;

import com.badlogic.gdx.math.Vector2;

/**
 * Plain holder for one map cell's level, story value, direction, next stage, label, position, hit
 * area and animation; no field is checked or derived here.
 */
public final class Cell {
	private int level;
	private int storyValue;
	private int dir;
	private int nextStage;
	/**
	 * Held by reference; setPosition keeps the caller's vector, and getPosition returns that same
	 * instance.
	 */
	private Vector2 position;
	private String label;
	private com.badlogic.gdx.math.Polygon hitArea;
	private AnimationData anim;

	public final void setHitArea(com.badlogic.gdx.math.Polygon hitArea) {
		this.hitArea = hitArea;
	}

	public final void setAnim(AnimationData anim) {
		this.anim = anim;
	}

	public final void setDir(int dir) {
		this.dir = dir;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final int getStoryValue() {
		return this.storyValue;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setNextStage(int nextStage) {
		this.nextStage = nextStage;
	}

	public final String getLabel() {
		return this.label;
	}

	public final void setStoryValue(int storyValue) {
		this.storyValue = storyValue;
	}

	public final AnimationData getAnim() {
		return this.anim;
	}

	public final Vector2 getPosition() {
		return this.position;
	}

	public final int getDir() {
		return this.dir;
	}

	public final int getNextStage() {
		return this.nextStage;
	}

	public final com.badlogic.gdx.math.Polygon getHitArea() {
		return this.hitArea;
	}

	public final void setPosition(Vector2 position) {
		this.position = position;
	}
}
