package cn.zaldelor.anim;

/**
 * Reads the animation file while dependencies are gathered, then attaches its sprite data once
 * that has loaded.
 */
public final class AnimationLoader
        extends com.badlogic.gdx.a.a.b_2 {
    /**
     * Holds only the latest file read, so two loads must not interleave between the two steps.
     */
    private AnimationData current;

    public AnimationLoader(com.badlogic.gdx.a.a.e resolver) {
        super(resolver);
    }

    @Override
    public final Object a(com.badlogic.gdx.a.f manager, String fileName, com.badlogic.gdx.a.c parameters) {
        this.current.setConfig((SpriteData) manager.b(this.current.getName(), SpriteData.class));
        return this.current;
    }

    @Override
    public final void a(String fileName, com.badlogic.gdx.a.c parameters) {
    }

    @Override
    public final com.badlogic.gdx.utils.a_2 b(String fileName, com.badlogic.gdx.a.c parameters) {
        com.badlogic.gdx.utils.a_2 dependencies = new com.badlogic.gdx.utils.a_2();
        this.current = new AnimationData(fileName);
        dependencies.a(new com.badlogic.gdx.a.a_2(this.current.getName(), SpriteData.class));
        return dependencies;
    }
}
