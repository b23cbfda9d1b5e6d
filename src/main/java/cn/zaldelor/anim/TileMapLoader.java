package cn.zaldelor.anim;

/**
 * Same two-phase pattern as SpriteDataLoader. Each layer's texture path becomes a dependency with
 * default parameters.
 */
public final class TileMapLoader extends com.badlogic.gdx.a.a.b_2 {
	/**
	 * Shared between the phases, so one map load runs at a time.
	 */
	private TileMap mapData;

	public TileMapLoader(com.badlogic.gdx.a.a.e inResolver) {
		super(inResolver);
	}

	@Override
	public final void a(String file, com.badlogic.gdx.a.c parameter) {
		// nothing to do.
	}

	@Override
	public final com.badlogic.gdx.utils.a_2 b(String path,
			com.badlogic.gdx.a.c parameter) {
		com.badlogic.gdx.utils.a_2 itemDeps = new com.badlogic.gdx.utils.a_2();

		mapData = new TileMap(path);
		for (TileLayer layer : mapData.getLayers()) {
			itemDeps.a(new com.badlogic.gdx.a.a_2(layer.path,
					com.badlogic.gdx.graphics.p.class));
		}

		return itemDeps;
	}

	@Override
	public final Object a(com.badlogic.gdx.a.f manager, String path,
			com.badlogic.gdx.a.c parameter) {
		// set textures for layers.
		for (TileLayer layer : mapData.getLayers()) {
			com.badlogic.gdx.graphics.p texture = (com.badlogic.gdx.graphics.p) manager.b(
					layer.path, com.badlogic.gdx.graphics.p.class);
			layer.setTexture(texture);
		}
		return mapData;
	}
}
