/*
 * Reads a sprite sheet description from a binary file under data/: the texture path and a source
 * rectangle for each frame. It then draws frames from the texture that its loader sets. The loader
 * builds the object before the texture exists, so setTexture must run before any draw or
 * createTexture call. drawFrameAt places a frame at an offset in one of eight orientations, and
 * createTexture copies one frame into its own power-of-two texture.
 */
package cn.zaldelor.anim;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;

import java.io.DataInputStream;

public class SpriteData implements com.badlogic.gdx.utils.Disposable {
	/**
	 * Texture path read from the file and already prefixed with data/; the loader uses it as the
	 * texture dependency.
	 */
	private String path;
	private com.badlogic.gdx.graphics.Texture texture;

	/**
	 * Frame count read from the file; the four arrays below each hold this many entries, and one
	 * index reads the same frame in all of them.
	 */
	private short frameCount;
	private short[] srcX;
	private short[] srcY;
	private short[] frameWidth;
	private short[] frameHeight;

	/**
	 * A read failure is thrown on, so the loader's caller sees it instead of a half-filled object.
	 */
	SpriteData(String filePath) {
		DataInputStream inputStream = null;

		try {
			// The file is read from internal storage with the data/ prefix, so filePath is
			// relative to data/.
			inputStream = new DataInputStream(com.badlogic.gdx.Gdx.files.internal("data/" + filePath)
					.read());

			// two header bytes, skipped
			inputStream.readByte();
			inputStream.readByte();

			// the path
			int nLength = inputStream.readUnsignedByte();
			byte[] baPath = new byte[nLength];
			inputStream.readFully(baPath, 0, nLength);
			path = "data/" + new String(baPath, 0, nLength);

			// frames information
			frameCount = inputStream.readShort();
			srcX = new short[frameCount];
			srcY = new short[frameCount];
			frameWidth = new short[frameCount];
			frameHeight = new short[frameCount];

			// Each frame is four big-endian shorts in this order: source x, source y, width,
			// height.
			for (int i = 0; i < frameCount; i++) {
				srcX[i] = inputStream.readShort();
				srcY[i] = inputStream.readShort();
				frameWidth[i] = inputStream.readShort();
				frameHeight[i] = inputStream.readShort();
			}

			// trailing fields, skipped
			inputStream.readUnsignedByte();
			inputStream.readInt();
		} catch (Exception e) {
			throw new com.badlogic.gdx.utils.GdxRuntimeException(e);
		} finally {
			// Close errors are swallowed so they cannot replace the result or the rethrown read
			// error.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
		}
	}

	final String getPath() {
		return path;
	}

	/**
	 * Indexes are not checked, so an index out of range throws from the array access.
	 */
	public final int getWidth(int index) {
		return frameWidth[index];
	}

	public final int getHeight(int index) {
		return frameHeight[index];
	}

	public final void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, int spriteIndex, float x, float y) {
		drawScaled(batch, spriteIndex, x, y, 1.0f, 1.0f);
	}

	/**
	 * The origin is the frame centre, so scaling grows from the middle, while x and y give the
	 * unscaled lower-left corner. There is no rotation and no flip.
	 */
	public final void drawScaled(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, int spriteIndex, float x,
			float y, float scaleX, float scaleY) {
		batch.draw(texture,
				x,
				y, //
				frameWidth[spriteIndex] / 2.0f,
				frameHeight[spriteIndex] / 2.0f, //
				frameWidth[spriteIndex], frameHeight[spriteIndex],
				scaleX, scaleY, 0, //
				srcX[spriteIndex], srcY[spriteIndex], //
				frameWidth[spriteIndex], frameHeight[spriteIndex], //
				false, false);
	}

	/**
	 * orientation selects one of eight orientations: cases 0 to 3 mix flips with no turn, and 4 to 7
	 * add 90 degrees with flips. Other values draw nothing.
	 */
	final void drawFrameAt(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float x, float y, float dx, float dy,
			float scaleX, float scaleY, float rotate, int spriteIndex,
			int orientation) {
		// In every case the origin is chosen so the pivot lands back on (x, y), and dx, dy offset
		// the frame's top-left corner with y pointing down. Example for case 0 with a 32x16 frame,
		// x 100, y 200, dx 4 and dy 6: position (104, 178) plus origin (-4, 22) gives pivot (100,
		// 200).
		switch (orientation) {
		case 0:
			batch.draw(texture,
					x + dx,
					y - dy - frameHeight[spriteIndex], //
					-dx, dy + frameHeight[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex],
					scaleX, scaleY, rotate, //
					srcX[spriteIndex], srcY[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex], //
					false, false);
			break;
		case 1:
			batch.draw(texture,
					x + dx, //
					y - dy, //
					-dx, dy, //
					frameWidth[spriteIndex], frameHeight[spriteIndex],
					scaleX, scaleY, rotate, //
					srcX[spriteIndex], srcY[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex], //
					false, true);
			break;
		// Flipped horizontally, the frame extends left of x + dx, so the position moves back by
		// the width and the origin grows by it to keep the pivot at (x, y).
		case 2:
			batch.draw(texture,
					x + dx - frameWidth[spriteIndex], //
					y - dy - frameHeight[spriteIndex], //
					frameWidth[spriteIndex] + -dx, //
					dy + frameHeight[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex],
					scaleX, scaleY, rotate, //
					srcX[spriteIndex], srcY[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex], //
					true, false);
			break;
		case 3:
			batch.draw(texture,
					x + dx - frameWidth[spriteIndex], //
					y - dy, //
					frameWidth[spriteIndex] + -dx, //
					dy, //
					frameWidth[spriteIndex], frameHeight[spriteIndex],
					scaleX, scaleY, rotate, //
					srcX[spriteIndex], srcY[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex], //
					true, true);
			break;
		// From here on the frame is turned by an extra 90 degrees and dx and dy swap roles in the
		// placement; the pivot still resolves to (x, y).
		case 4:
			batch.draw(texture,
					x - dy - frameWidth[spriteIndex],
					y - dx - frameHeight[spriteIndex], //
					dy + frameWidth[spriteIndex],
					dx + frameHeight[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex],
					scaleX, scaleY, rotate + 90, //
					srcX[spriteIndex], srcY[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex], //
					true, false);
			break;
		case 5:
			batch.draw(texture,
					x - dy - frameWidth[spriteIndex],
					y - dx, //
					dy + frameWidth[spriteIndex], //
					dx, //
					frameWidth[spriteIndex], frameHeight[spriteIndex],
					scaleX, scaleY, rotate + 90, //
					srcX[spriteIndex], srcY[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex], //
					true, true);
			break;
		case 6:
			batch.draw(texture, x - dy, y - dx
					- frameHeight[spriteIndex], dy, dx
					+ frameHeight[spriteIndex], frameWidth[spriteIndex],
					frameHeight[spriteIndex], scaleX, scaleY, rotate + 90, //
					srcX[spriteIndex], srcY[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex], //
					false, false);
			break;
		case 7:
			batch.draw(texture, x - dy, y - dx, dy, dx,
					frameWidth[spriteIndex], frameHeight[spriteIndex],
					scaleX, scaleY, rotate + 90, //
					srcX[spriteIndex], srcY[spriteIndex], //
					frameWidth[spriteIndex], frameHeight[spriteIndex], //
					false, true);
			break;
		}
	}

	@Override
	public void dispose() {
		// The texture is not disposed here; it was loaded by the asset manager as a dependency of
		// this sprite.
		for (int i = 0; i < frameCount; i++) {
			frameWidth = null;
			frameHeight = null;
			srcX = null;
			srcY = null;
		}
	}

	final void setTexture(com.badlogic.gdx.graphics.Texture inTexture) {
		texture = inTexture;
	}

	/**
	 * Copies one frame into its own texture. The new pixmap's blending is None, so source alpha is
	 * kept as is.
	 */
	final com.badlogic.gdx.graphics.Texture createTexture(int index) {

		// consumePixmap needs prepared texture data, so prepare runs first when it has not yet.
		TextureData td = texture.getTextureData();

		if (!td.isPrepared()) {
			td.prepare();
		}

		Pixmap big = td.consumePixmap();
		// Sizes are rounded up to powers of two; for example, a 40x20 frame gets a 64x32 pixmap.
		// The frame is copied to the top-left, and nothing is drawn to the rest.
		int nWidth = com.badlogic.gdx.math.MathUtils.nextPowerOfTwo(frameWidth[index]);
		int nHeight = com.badlogic.gdx.math.MathUtils.nextPowerOfTwo(frameHeight[index]);
		Pixmap pixmap = new Pixmap(nWidth, nHeight,
				big.getFormat());
		pixmap.setBlending(Pixmap.Blending.None);
		pixmap.drawPixmap(big, 0, 0, srcX[index], srcY[index],
				frameWidth[index], frameHeight[index]);
		com.badlogic.gdx.graphics.Texture frameTexture = new com.badlogic.gdx.graphics.Texture(pixmap);
		// Texture(Pixmap) uploads the pixels while it is constructed, so the pixmap can be freed
		// right after.
		pixmap.dispose();
		frameTexture.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);
		frameTexture.setWrap(com.badlogic.gdx.graphics.Texture.TextureWrap.ClampToEdge, com.badlogic.gdx.graphics.Texture.TextureWrap.ClampToEdge);

		// The sheet pixmap is disposed only when the texture data reports that the caller owns it;
		// otherwise it still belongs to the texture data.
		if (td.disposePixmap()) big.dispose();
		return frameTexture;
	}
}
