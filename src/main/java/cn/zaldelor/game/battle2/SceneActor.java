/*
 * Draws one positioned scene element described by a config table: an animation, a sprite model, an
 * image, a tinted rectangle or a line of text. The constructor picks the kind from the config and
 * stores it in content, converting placement from top-down config coordinates to the bottom-up
 * screen. update advances animations, and lateUpdate draws content according to its runtime type.
 * onStop hands content, shade and font to the asset manager for unloading and disposes the batch.
 */
package cn.zaldelor.game.battle2;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.GameAssetManager;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.anim.SpriteData;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.util.DataUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class SceneActor extends ActionNode implements Action {

    private OrthographicCamera camera;
    private SpriteBatch batch;
    private int animId;
    private int width;
    private int height;
    private float x;
    private float y;
    /**
     * Holds whichever of AnimationData, SpriteData, Texture, Color or String the config selected;
     * lateUpdate dispatches on its class.
     */
    private Object content;
    private int align;
    private BitmapFont font;
    private Texture shade;

    public SceneActor(ConfigElement data) {
        // With null data nothing is created, and camera and batch stay null.
        if (data == null) {
            return;
        }
        // initialize camera
        camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
        camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0);
        camera.update();
        this.batch = new SpriteBatch();
        // Width and height default to the full screen and are replaced only for images and color
        // rectangles that give w or h.
        this.width = ScriptGameScreen.screenWidth;
        this.height = ScriptGameScreen.screenHeight;
        this.x = DataUtils.toNumber(data.get("x")).floatValue() * ScriptGameScreen.scaleX;
        // Config y counts down from the top; flipping it gives the element's top edge, so y 100 at
        // scaleY 1 on a 480-high screen gives 380.
        this.y = ScriptGameScreen.screenHeight - DataUtils.toNumber(
                        data.get("y")).floatValue() * ScriptGameScreen.scaleY;
        String file = DataUtils.asString(data.get("file"));
        // A file entry takes precedence; color is checked only when there is no file, and text
        // only when there is neither.
        if (file != null) {
            // Without an id, animId stays 0; it is the animation layer for xani files and the
            // sprite index for xmod files.
            if (data.get("id") != null) {
                this.animId = DataUtils.toNumber(
                        data.get("id")).intValue();
            }
            // if animation
            if (file.endsWith(".xani")) {
                this.content = ScriptGameScreen.getAssetManager().loadAndGet(
                        file, AnimationData.class);
                ((AnimationData) this.content).restart(this.animId);
            } else if (file.endsWith(".xmod")) {
                this.content = ScriptGameScreen.getAssetManager().loadAndGet(
                        file, SpriteData.class);
            } else if (file.endsWith(".png")) {
                // w and h are scaled like x and y, so w 100 at scaleX 1.5 gives 150.
                if (data.get("w") != null) {
                    this.width = (int) (DataUtils.toNumber(
                            data.get("w")).intValue() * ScriptGameScreen.scaleX);
                }
                if (data.get("h") != null) {
                    this.height = (int) (DataUtils.toNumber(
                            data.get("h")).intValue() * ScriptGameScreen.scaleY);
                }
                this
                        .content = ScriptGameScreen.getAssetManager().loadAndGet(
                        "data/" + file, Texture.class);
            }
        } // if has color
        else {
            ConfigElement color = (ConfigElement) data.get("color");
            if (color != null) {
                if (data.get("w") != null) {
                    this.width = (int) (DataUtils.toNumber(data.get(
                            "w")).intValue() * ScriptGameScreen.scaleX);
                }
                if (data.get("h") != null) {
                    this.height = (int) (DataUtils.toNumber(data.get(
                            "h")).intValue() * ScriptGameScreen.scaleY);
                }
                {
                    // Color components come from entries 1 to 4 of the color table as red, green,
                    // blue and alpha; the shade image is stretched and tinted with them when
                    // drawn.
                    this.content = new Color(DataUtils.toNumber(color.get(1)).floatValue(), DataUtils
                            .toNumber(color.get(2)).floatValue(), DataUtils
                            .toNumber(color.get(3)).floatValue(), DataUtils
                            .toNumber(color.get(4)).floatValue());
                    this.shade = (Texture) ScriptGameScreen.getAssetManager()
                            .loadAndGet("data/D_Shade.png", Texture.class);
                }
            } // if has text
            else {
                String text = DataUtils.asString(data.get("text"));
                if (text != null) {
                    this.content = text;
                    this.align = com.badlogic.gdx.utils.Align.left;
                    String fontFile = "data/" + DataUtils.asString(data
                            .get("font"));
                    this.font = (BitmapFont) ScriptGameScreen.getAssetManager()
                            .loadAndGet(fontFile, BitmapFont.class);
                    // Align code 1 centers and 8 right-aligns; 4 and any other code keep left
                    // alignment.
                    if (data.get("align") != null) {
                        int alignCode = DataUtils.toNumber(
                                data.get("align")).intValue();
                        if (alignCode == 1) {
                            this.align = com.badlogic.gdx.utils.Align.center;
                        } else if (alignCode == 4) {
                            this.align = com.badlogic.gdx.utils.Align.left;
                        } else if (alignCode == 8) {
                            this.align = com.badlogic.gdx.utils.Align.right;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void update(float dt) {
        camera.update();
        if (this.content instanceof AnimationData) {
            ((AnimationData) this.content).update(dt);
        }
    }

    @Override
    public final void lateUpdate(float dt) {
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        if (this.content instanceof TextureRegion) {
            batch.draw((TextureRegion) this.content, this.x, this.y - this.height);
        } else if (this.content instanceof Texture) {
            // Images are drawn with their top edge at y, stretched to width and height.
            batch.draw((Texture) this.content, this.x, this.y - this.height, this.width, this.height);
        } else if (this.content instanceof AnimationData) {
            ((AnimationData) this.content).draw(this.animId, batch, this.x, this.y);
        } else if (this.content instanceof SpriteData) {
            ((SpriteData) this.content).draw(batch, this.animId, this.x, this.y - ((SpriteData) this.content).getHeight(this.animId));
        } else if (this.content instanceof String) {
            // Text is drawn with target width 0 and no wrapping, so alignment is measured about x.
            this.font.draw(batch, (String) this.content, this.x,
                    this.y, 0f, this.align, false);
        } else if (this.content instanceof Color) {
            // The batch color is saved and restored so the tint does not carry over to later draws
            // with this batch.
            Color color = batch.getColor();
            batch.setColor((Color) this.content);
            batch.draw(this.shade, this.x, this.y - this.height, this.width, this.height);
            batch.setColor(color);
        }
        batch.end();
    }

    @Override
    public final void onStop() {
        super.onStop();
        GameAssetManager assetManager = ScriptGameScreen.getAssetManager();
        // Content, shade and font are each passed to unloadObject, whatever kind of content was
        // created.
        assetManager.unloadObject(this.content);
        assetManager.unloadObject(this.shade);
        assetManager.unloadObject(this.font);
        // The batch can be null when the constructor received null data.
        if (this.batch != null) {
            this.batch.dispose();
        }
    }
}
