package cn.zaldelor.anim;

/**
 * Registers loaders for the animation, sprite and tile map types, all using one resolver.
 */
public final class GameAssetManager extends com.badlogic.gdx.a.f {
	GameAssetManager() {
		com.badlogic.gdx.a.a.a.a_2 resolver = new com.badlogic.gdx.a.a.a.a_2();
		a(AnimationData.class,
				new AnimationLoader(resolver));
		a(SpriteData.class, //
				new SpriteDataLoader(resolver));
		a(TileMap.class, //
				new TileMapLoader(resolver));
	}

	public static void flushAll() {
		// clear animation caches.
		AnimationData.refreshCaches();
	}

	@Override
	public final void a(String fileName) {
		if (b(fileName)) {
			super.a(fileName);
		}
	}

	/**
	 * Queues the file, runs the whole queue and then returns the asset, so the call blocks until
	 * every queued item is done.
	 */
	public final Object loadAndGet(String fileName,
			@SuppressWarnings("rawtypes") Class type) {
		d(fileName, type);
		c();
		return b(fileName, type);
	}

	public final void unloadObject(Object object) {
		if (object == null)
			return;

		String path = b(object);
		if (path != null) {
			super.a(path);
		}
	}
}
