/*
 * Asset manager that resolves internal files and registers loaders for the animation, sprite and
 * tile map types. It adds helpers that load one file synchronously and unload either by path or by
 * a loaded object.
 */
package cn.zaldelor.anim;

public final class GameAssetManager extends com.badlogic.gdx.assets.AssetManager {
	GameAssetManager() {
		com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver resolver = new com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver();
		setLoader(AnimationData.class,
				new AnimationLoader(resolver));
		setLoader(SpriteData.class, //
				new SpriteDataLoader(resolver));
		setLoader(TileMap.class, //
				new TileMapLoader(resolver));
	}

	public static void flushAll() {
		// clear animation caches.
		AnimationData.refreshCaches();
	}

	@Override
	public final void unload(String fileName) {
		// The check lets callers unload a name that was never loaded, or is already gone, without
		// reaching the base method.
		if (isLoaded(fileName)) {
			super.unload(fileName);
		}
	}

	public final Object loadAndGet(String fileName,
			@SuppressWarnings("rawtypes") Class type) {
		// finishLoading blocks until the whole queue is done, not only this file, so get then
		// returns the loaded instance.
		load(fileName, type);
		finishLoading();
		return get(fileName, type);
	}

	public final void unloadObject(Object object) {
		if (object == null)
			return;

		// getAssetFileName gives null for objects this manager did not load, and those are left
		// alone.
		String path = getAssetFileName(object);
		if (path != null) {
			super.unload(path);
		}
	}
}
