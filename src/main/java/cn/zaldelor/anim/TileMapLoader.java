/*
 * Asset loader that parses the tile map in getDependencies, requests one texture for each layer,
 * and in loadSync gives each layer its loaded texture. The parsed map waits in a field between the
 * two calls, so loadSync returns the map from the latest getDependencies call.
 */
package cn.zaldelor.anim;

public final class TileMapLoader extends com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader {
	private TileMap mapData;

	public TileMapLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver inResolver) {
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

		// Parsing runs here, synchronously, and the layer paths it yields already carry the data/
		// prefix.
		mapData = new TileMap(path);
		for (TileLayer layer : mapData.getLayers()) {
			itemDeps.add(new com.badlogic.gdx.assets.AssetDescriptor(layer.path,
					com.badlogic.gdx.graphics.Texture.class));
		}

		return itemDeps;
	}

	@Override
	public final Object loadSync(com.badlogic.gdx.assets.AssetManager manager, String path,
			com.badlogic.gdx.files.FileHandle file, com.badlogic.gdx.assets.AssetLoaderParameters parameter) {
		// set textures for layers.
		for (TileLayer layer : mapData.getLayers()) {
			// Textures are finished once loadSync runs, but the map still needs setVisibility
			// afterwards to compute each layer's texture columns.
			layer.setTexture(manager.get(
					layer.path, com.badlogic.gdx.graphics.Texture.class));
		}
		return mapData;
	}
}
