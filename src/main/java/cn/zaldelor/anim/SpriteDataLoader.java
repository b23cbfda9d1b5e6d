package cn.zaldelor.anim;

/**
 * Loads SpriteData in two phases: the dependency step parses the file and queues its texture, and
 * the sync step attaches that texture.
 */
public final class SpriteDataLoader extends com.badlogic.gdx.a.a.b_2 {
	/**
	 * Holds the sprite between the two phases, so only one sprite load can be in flight per
	 * loader.
	 */
	private SpriteData sprite;

	public SpriteDataLoader(com.badlogic.gdx.a.a.e inResolver) {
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

		sprite = new SpriteData(path);
		com.badlogic.gdx.a.a.o param = new com.badlogic.gdx.a.a.o();
		// Both texture filters are Linear, for smooth scaling and rotation.
		param.f = com.badlogic.gdx.graphics.r.Linear;
		param.g = com.badlogic.gdx.graphics.r.Linear;

		itemDeps.a(new com.badlogic.gdx.a.a_2(sprite.getPath(),
				com.badlogic.gdx.graphics.p.class, param));

		return itemDeps;
	}

	@Override
	public final Object a(com.badlogic.gdx.a.f manager, String path,
			com.badlogic.gdx.a.c parameter) {
		com.badlogic.gdx.graphics.p texture = (com.badlogic.gdx.graphics.p) manager.b(
				sprite.getPath(), com.badlogic.gdx.graphics.p.class);
		sprite.setTexture(texture);

		return sprite;
	}
}
