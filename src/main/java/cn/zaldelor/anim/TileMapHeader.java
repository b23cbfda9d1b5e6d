/*
 * Optional map grid holding its size, its cell size and one byte code per cell, which tileAt
 * reads.
 */
package cn.zaldelor.anim;

final class TileMapHeader {
	short rows;
	short columns;
	short cellHeight;
	short cellWidth;
	byte[][] cells;
}
