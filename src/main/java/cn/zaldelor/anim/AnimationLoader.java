/*
 * Loads animation assets for the libGDX AssetManager in two steps. getDependencies parses the file
 * at once into current and names the SpriteData given inside it as a dependency. loadSync then
 * attaches that loaded SpriteData and returns the same object. Because current is one field, each
 * getDependencies call must be followed by its matching loadSync before the next file starts.
 */
package cn.zaldelor.anim;

public final class AnimationLoader
        extends com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader {
    /**
     * Set by getDependencies and read by the next loadSync.
     */
    private AnimationData current;

    public AnimationLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public final Object loadSync(com.badlogic.gdx.assets.AssetManager manager, String fileName, com.badlogic.gdx.files.FileHandle file, com.badlogic.gdx.assets.AssetLoaderParameters parameters) {
        this.current.setSpriteData(manager.get(this.current.getName(), SpriteData.class));
        return this.current;
    }

    /**
     * Nothing to do here, since parsing already happened in getDependencies.
     */
    @Override
    public final void loadAsync(com.badlogic.gdx.assets.AssetManager manager, String fileName, com.badlogic.gdx.files.FileHandle file, com.badlogic.gdx.assets.AssetLoaderParameters parameters) {
    }

    @Override
    public final com.badlogic.gdx.utils.Array getDependencies(String fileName, com.badlogic.gdx.files.FileHandle file, com.badlogic.gdx.assets.AssetLoaderParameters parameters) {
        com.badlogic.gdx.utils.Array dependencies = new com.badlogic.gdx.utils.Array();
        this.current = new AnimationData(fileName);
        dependencies.add(new com.badlogic.gdx.assets.AssetDescriptor(this.current.getName(), SpriteData.class));
        return dependencies;
    }
}
