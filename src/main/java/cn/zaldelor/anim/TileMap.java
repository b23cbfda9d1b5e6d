/*
 * Parses a binary tile map from data/: a layer count, then for each layer its tile size, grid
 * size, texture path and cells, then an optional header grid of byte codes. setVisibility must run
 * after the loader has given every layer its texture, and it fills the depths that drawLayers
 * reads on each draw. rowAt and columnAt turn pixel positions into cell indexes, and tileAt reads
 * the header grid's code for a cell.
 */
package cn.zaldelor.anim;

import java.io.DataInputStream;

public class TileMap implements com.badlogic.gdx.utils.Disposable {
	private TileLayer[] layers;
	private TileMapHeader header;

	/**
	 * One depth per layer, filled by setVisibility and null until then.
	 */
	private byte[] layerDepths;
	private boolean enabled;

	private int pixelWidth;
	private int pixelHeight;

	TileMap(String path) {
		DataInputStream inputStream = null;

		try {
			inputStream = new DataInputStream(com.badlogic.gdx.Gdx.files.internal(
					"data/" + path).read());

			byte layerCount = inputStream.readByte();

			layers = new TileLayer[layerCount];

			for (int i = 0; i < layerCount; i++) {
				layers[i] = new TileLayer();

				// Layer fields are big-endian shorts in this order: tile height, tile width, rows,
				// columns.
				layers[i].tileHeight = inputStream.readShort();
				layers[i].tileWidth = inputStream.readShort();
				layers[i].rows = inputStream.readShort();
				layers[i].columns = inputStream.readShort();

				// Width uses tileWidth times columns and height uses tileHeight times rows. Later
				// layers overwrite earlier ones, and the header grid, when present, overwrites
				// them all.
				pixelWidth = layers[i].tileWidth
						* layers[i].columns;
				pixelHeight = layers[i].tileHeight
						* layers[i].rows;

				// Texture path: one unsigned length byte, then that many bytes, stored with the
				// data/ prefix that the loader passes to the manager.
				int nLength = inputStream.readUnsignedByte();
				byte[] baPath = new byte[nLength];
				inputStream.readFully(baPath, 0, nLength);
				layers[i].path = "data/"
						+ new String(baPath, 0, nLength);

				layers[i].cells = new short[layers[i].rows][layers[i].columns];

				// Cells are stored row by row, one short each; for example, 2 rows of 3 columns
				// take 6 shorts, or 12 bytes.
				for (int nRow = 0; nRow < layers[i].rows; nRow++) {
					for (int j = 0; j < layers[i].columns; j++) {
						layers[i].cells[nRow][j] = inputStream
								.readShort();
					}
				}

				layers[i].owner = this;
			}
			// A boolean byte after the last layer says whether a header grid follows.
			final boolean hasMap = inputStream.readBoolean();
			if (hasMap) {
				header = new TileMapHeader();

				// Header fields come in the same order as a layer's: cell height, cell width,
				// rows, columns, then one signed byte per cell, row by row.
				header.cellHeight = inputStream.readShort();
				header.cellWidth = inputStream.readShort();
				header.rows = inputStream.readShort();
				header.columns = inputStream.readShort();
				pixelWidth = header.columns
						* header.cellWidth;
				pixelHeight = header.rows
						* header.cellHeight;
				header.cells = new byte[header.rows][header.columns];
				for (int nRow = 0; nRow < header.rows; nRow++) {
					for (int nCol = 0; nCol < header.columns; nCol++) {
						header.cells[nRow][nCol] = inputStream.readByte();
					}
				}
			}
		} catch (Exception e) {
			throw new com.badlogic.gdx.utils.GdxRuntimeException(e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Layer i is moved by layerDepths[i] / layerDepths[last] of the camera x. For depths {1, 2},
	 * layer 0 moves half as far as the last layer. setVisibility must run first, and a last depth
	 * of 0 divides by zero.
	 */
	public final void drawLayers(com.badlogic.gdx.graphics.OrthographicCamera camera) {
		com.badlogic.gdx.math.Vector3 camPos = new com.badlogic.gdx.math.Vector3();
		camPos.set(0, 0, 0);
		// Unprojecting screen point (0, 0), the screen's top-left, gives the world point at the
		// view's top-left corner.
		camera.unproject(camPos);

		float offsetX = camPos.x;
		// y is flipped so offsetY measures down from the map top; for example, a map height of 480
		// and a camera top at world y 400 give 80.
		float offsetY = pixelHeight - camPos.y;

		for (int i = 0; i < layers.length; i++) {
			// The third argument gets the share of offsetX that the layer does not move. Example
			// with depths {1, 2} and offsetX 100: layer 0 gets 50 and 50, and layer 1 gets 100 and
			// 0.
			layers[i].setPosition(
					offsetX * layerDepths[i]
							/ layerDepths[layers.length - 1],
					offsetY, offsetX
							- offsetX
							* layerDepths[i]
							/ layerDepths[layers.length - 1]);
		}
	}

	/**
	 * A depth array shorter than the layer count repeats its last entry. Null gives every layer 1.
	 * An empty array throws, and so does computeTextureColumns when a texture is unset.
	 */
	public final void setVisibility(boolean enabled,
			byte[] depth) {
		this.enabled = enabled;
		layerDepths = new byte[layers.length];

		if (depth == null) {
			for (int i = 0; i < layers.length; i++) {
				layers[i].computeTextureColumns();
				layerDepths[i] = 1;
			}
		} else {
			for (int i = 0; i < layers.length; i++) {
				layers[i].computeTextureColumns();
				// For example, depth {3, 1} with four layers gives depths 3, 1, 1, 1.
				if (i < depth.length) {
					layerDepths[i] = depth[i];
				} else {
					layerDepths[i] = depth[depth.length - 1];
				}
			}
		}
	}

	/**
	 * Uses the last layer's tile height, and rows count down from the map top. For example,
	 * pixelHeight 480, tile height 32 and y 470 give row 0. A y up to one tile above the map also
	 * gives 0, because the cast truncates toward zero.
	 */
	public final int rowAt(float y) {
		return (int) ((pixelHeight - y) / getTileHeight());
	}

	/**
	 * Uses the last layer's tile width. An x between -32 and 0 with 32-pixel tiles also gives
	 * column 0, because the cast truncates toward zero.
	 */
	public final int columnAt(float x) {
		return (int) (x / getTileWidth());
	}

	/**
	 * Without a header grid every cell reads 0. Rows off the grid give 9 above and 8 below, and
	 * columns off the grid give 6 left and 7 right. Rows are checked first, so a corner such as
	 * (-1, -1) gives 9.
	 */
	public final int tileAt(int row, int col) {
		if (header == null)
			return 0;

		if (row < 0) {
			return 9;
		} else if (row >= header.rows) {
			return 8;
		} else {
			if (col < 0) {
				return 6;
			} else if (col >= header.columns) {
				return 7;
			} else {
				return header.cells[row][col];
			}
		}
	}

	final TileLayer[] getLayers() {
		return layers;
	}

	public final int getPixelWidth() {
		return this.pixelWidth;
	}

	public final int getPixelHeight() {
		return this.pixelHeight;
	}

	/**
	 * Tile size comes from the last layer; with no layers this throws.
	 */
	public final float getTileHeight() {
		return layers[layers.length - 1].tileHeight;
	}

	public final float getTileWidth() {
		return layers[layers.length - 1].tileWidth;
	}

	@Override
	public void dispose() {
		// Each layer's release hands its texture back to the asset manager, and the null guard
		// lets dispose run more than once.
		for (int i = 0; layers != null && i < layers.length; i++) {
			layers[i].release();
			layers[i] = null;
		}
		layers = null;

		if (header != null) {
			if (header.cells != null) {
				for (int i = 0; i < header.rows; i++) {
					header.cells[i] = null;
				}
				header.cells = null;
			}
			header = null;
		}

		layerDepths = null;
	}
}
