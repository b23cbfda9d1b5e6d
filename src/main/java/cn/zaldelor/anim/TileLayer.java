/*
 * One layer of a tile map: grid and tile size, a rows-by-columns array of cell values, the texture
 * path and texture, and an offset set on each draw. TileMap fills the package-private fields while
 * reading its file, and the loader sets the texture.
 */
package cn.zaldelor.anim;

final class TileLayer {
	short rows;
	short columns;
	short tileHeight;
	short tileWidth;
	short[][] cells;

	String path;

	TileMap owner;
	private com.badlogic.gdx.graphics.Texture texture;

	private float offsetX;
	private float offsetY;
	private float offsetZ;
	private float elapsed;

	private int textureColumns;

	final void computeTextureColumns() {
		// Needs the texture to be set first. The texture's width is divided by tileWidth,
		// which must not be 0.
		textureColumns = texture.getWidth() / tileWidth;
	}

	final void setPosition(float x, float y, float z) {
		this.offsetX = x;
		this.offsetY = y;
		this.offsetZ = z;
		this.elapsed = 0f;
	}

	final void setTexture(com.badlogic.gdx.graphics.Texture texture) {
		this.texture = texture;
	}

	final void release() {
		if (cells != null) {
			for (int i = 0; i < rows; i++) {
				cells[i] = null;
			}
			cells = null;
		}

		// The texture is handed back to the asset manager, which skips null or objects it did not
		// load; the fields are nulled afterwards.
		ScriptGameScreen.getAssetManager().unloadObject(texture);

		path = null;
		owner = null;
		texture = null;
	}
}
