/*
 * Asset loader that parses a sprite file while its dependencies are requested and asks the manager
 * for the sprite's texture with linear filtering. In loadSync it hands that texture to the parsed
 * sprite. The sprite waits in a field between the two calls, so loadSync returns the sprite from
 * the latest getDependencies call.
 */
package cn.zaldelor.anim;

public final class SpriteDataLoader extends com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader {
	private SpriteData sprite;

	public SpriteDataLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver inResolver) {
		super(inResolver);
	}

	@Override
	public final void loadAsync(com.badlogic.gdx.assets.AssetManager manager, String fileName, com.badlogic.gdx.files.FileHandle file, com.badlogic.gdx.assets.AssetLoaderParameters parameter) {
		// nothing to do.
	}

	@Override
	public final com.badlogic.gdx.utils.Array getDependencies(String path,
			com.badlogic.gdx.files.FileHandle file, com.badlogic.gdx.assets.AssetLoaderParameters parameter) {
		com.badlogic.gdx.utils.Array itemDeps = new com.badlogic.gdx.utils.Array();

		// Parsing runs here, synchronously, because the texture path is only known after reading
		// the file. A read error surfaces from this call as GdxRuntimeException.
		sprite = new SpriteData(path);
		com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter param = new com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter();
		param.minFilter = com.badlogic.gdx.graphics.Texture.TextureFilter.Linear;
		param.magFilter = com.badlogic.gdx.graphics.Texture.TextureFilter.Linear;

		itemDeps.add(new com.badlogic.gdx.assets.AssetDescriptor(sprite.getPath(),
				com.badlogic.gdx.graphics.Texture.class, param));

		return itemDeps;
	}

	@Override
	public final Object loadSync(com.badlogic.gdx.assets.AssetManager manager, String path,
			com.badlogic.gdx.files.FileHandle file, com.badlogic.gdx.assets.AssetLoaderParameters parameter) {
		// By the time loadSync runs, the manager has finished the texture dependency, so get
		// returns it.
		sprite.setTexture(manager.get(
				sprite.getPath(), com.badlogic.gdx.graphics.Texture.class));

		return sprite;
	}
}
