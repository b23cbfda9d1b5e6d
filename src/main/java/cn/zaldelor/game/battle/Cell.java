package cn.zaldelor.game.battle;

import cn.zaldelor.anim.AnimationData;

import com.badlogic.gdx.math.Vector2;

/**
 * Plain holder for one grid cell's row, column, damage, label, position, hit area and animation;
 * no field is checked or derived here.
 */
public final class Cell {
	private int row;
	private int column;
	private int damage;
	private int index;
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

	public final void setDamage(int damage) {
		this.damage = damage;
	}

	public final void setRow(int row) {
		this.row = row;
	}

	public final int getColumn() {
		return this.column;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final String getLabel() {
		return this.label;
	}

	public final void setColumn(int column) {
		this.column = column;
	}

	public final AnimationData getAnim() {
		return this.anim;
	}

	public final Vector2 getPosition() {
		return this.position;
	}

	public final int getDamage() {
		return this.damage;
	}

	public final int getIndex() {
		return this.index;
	}

	public final com.badlogic.gdx.math.Polygon getHitArea() {
		return this.hitArea;
	}

	public final void setPosition(Vector2 position) {
		this.position = position;
	}
}
