/*
 * Runs one explorable map scene as an action node. It follows the hero with a clamped camera,
 * advances actors, drifting effects and level-entry cells, and draws the map, sprites, an
 * experience and level HUD and tappable icon buttons. enter clears per-visit lists, runs the Lua
 * init, places the hero and fetches the event and story hooks. update advances state, lateUpdate
 * draws through the sprite batch, and onStop releases what the visit loaded. Actors, cells and the
 * buttons map are shared by update, lateUpdate and the touch handlers, where onPress only records
 * a selection and onRelease performs the button's action.
 */
package cn.zaldelor.game.battle2;

import android.app.ProgressDialog;

import app.linked.ObjectHashMap;
import app.linked.SentinelList;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.anim.SoundManager;
import cn.zaldelor.anim.TileMap;
import cn.zaldelor.script.util.DataUtils;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import cn.zaldelor.script.lua.EventManager;
import cn.zaldelor.game.battle.Cell;
import cn.zaldelor.game.battle.Drifter;
import cn.zaldelor.game.battle.Fighter;
import cn.zaldelor.game.battle.Hero;
import cn.zaldelor.game.battle.StatusPanel;
import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.game.hud.NumberRenderer;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.Set;

public final class BattleScreen extends ActionNode implements Action {
    /**
     * Units added by addSprite; update reorders and advances them, lateUpdate draws them in list
     * order, and enter empties it at the start of each visit.
     */
    private SentinelList actors;
    /**
     * Drifters added by addEffects, updated and drawn every frame whatever the hero's state, and
     * emptied by enter.
     */
    private SentinelList effects;
    private Hero hero;
    /**
     * Level-entry cells from addCell; update tests them against the hero, enter uses them to place
     * the hero, and onStop releases their animations and empties the list.
     */
    private SentinelList cells;
    private TileMap mapData;
    private Texture bgTexture;
    /**
     * Together with storyTrigger, a Lua function read from the globals in enter; it stays null
     * before that and after onStop, so triggerEvent and update skip it.
     */
    private ConfigNode eventTrigger;
    private ConfigNode storyTrigger;
    private OrthographicCamera camera;
    private AnimationData systemAnim;
    private BitmapFont font;
    private SpriteBatch batch;
    /**
     * Maps a button id to a Vector3 holding its x and y in screen pixels from the bottom-left
     * corner and, in z, the frame index to draw and hit-test; ids above 2 use functionAnim, the
     * rest systemAnim.
     */
    private ObjectHashMap buttons;
    /**
     * True from a press that reached the hero until the next release or enter.
     */
    private boolean panning;
    /**
     * Scale, relative to zoom, of every button except the one currently pressed, which is drawn at
     * full zoom.
     */
    private final float iconScale;
    /**
     * Id of the button hit by the current press, or -1 for none; onRelease and enter reset it.
     */
    private byte selectedButton;
    private PalaceWarScreen palaceWarGame;
    /**
     * Written by LoadingRunnable on the Android UI thread; update cancels it and sets it back to
     * null on the next frame that finds it set.
     */
    ProgressDialog loadingDialog;
    private Texture overlayTexture;
    private AnimationData functionAnim;

	public BattleScreen() {
        this.iconScale = 0.7f;
        this.selectedButton = -1;
        // The hero comes from the shared PalaceWarScreen instance, so it outlives this screen and
        // onStop does not release its animation.
        this.hero = PalaceWarScreen.getInstance().getHero();
        this.palaceWarGame = PalaceWarScreen.getInstance();
        this.camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
        this.batch = new SpriteBatch();
        this.actors = new SentinelList();
        this.systemAnim = ScriptGameScreen.getAssetManager().get("I_System.xani", AnimationData.class);
        this.functionAnim = ScriptGameScreen.getAssetManager().get("I_Function.xani", AnimationData.class);
        this.font = new BitmapFont(Gdx.files.internal("data/F_Text.fnt"), Gdx.files.internal("data/F_Text.png"), false);
        this.font.getData().setScale(ScriptGameScreen.scaleX * 0.5f);
        this.effects = new SentinelList();
        this.buttons = new ObjectHashMap();
        this.cells = new SentinelList();
        this.systemAnim.resetAll();
        this.functionAnim.resetAll();
        // Positions are offsets from the screen's bottom-left corner: on an 800x480 screen button
        // 0 sits at (760, 440) with systemAnim frame 8, and buttons 3, 4 and 5 use functionAnim
        // frames 1, 7 and 3 along the top.
        this.buttons.put((byte)0, new Vector3(ScriptGameScreen.screenWidth - 40, ScriptGameScreen.screenHeight - 40, 8.0f));
        this.buttons.put((byte)3, new Vector3(ScriptGameScreen.screenWidth - 280, ScriptGameScreen.screenHeight - 42.5f, 1.0f));
        this.buttons.put((byte)4, new Vector3(ScriptGameScreen.screenWidth - 120, ScriptGameScreen.screenHeight - 42.5f, 7.0f));
        this.buttons.put((byte)5, new Vector3(ScriptGameScreen.screenWidth - 200, ScriptGameScreen.screenHeight - 42.5f, 3.0f));
	}
	
	/**
	 * Keeps the view inside the map: zoom is capped so the view is no wider than the map, then the
	 * centre is pushed in by half the view size on each axis.
	 */
	private void clampCamera() {
        if(this.camera != null && this.mapData != null) {
            if(this.camera.zoom > this.mapData.getPixelWidth() / ScriptGameScreen.screenWidth) {
                // With a 1600 px wide map on an 800 px screen, zoom is capped at 2.
                this.camera.zoom = this.mapData.getPixelWidth() / ScriptGameScreen.screenWidth;
            }

            // At zoom 1 with an 800 px viewport on a 2000 px map, half the width is 400, so x =
            // 100 becomes 400 and x = 1900 becomes 1600.
            if(this.camera.position.x - this.camera.viewportWidth * this.camera.zoom / 2f < 0f) {
                this.camera.position.x = this.camera.viewportWidth * this.camera.zoom / 2f;
            }
            else if(this.camera.position.x + this.camera.viewportWidth * this.camera.zoom / 2f > this.mapData.getPixelWidth()) {
                this.camera.position.x = this.mapData.getPixelWidth() - this.camera.viewportWidth * this.camera.zoom / 2f;
            }

            if(this.camera.position.y - this.camera.viewportHeight * this.camera.zoom / 2f <= 0f) {
                this.camera.position.y = this.camera.viewportHeight * this.camera.zoom / 2f;
            }
            else if(this.camera.position.y + this.camera.viewportHeight * this.camera.zoom / 2f >= this.mapData.getPixelHeight()) {
                this.camera.position.y = this.mapData.getPixelHeight() - this.camera.viewportHeight * this.camera.zoom / 2f;
            }
        }
	}
	
	@Override public final void update(float deltaTime) {
        int i;
        if(this.loadingDialog != null) {
            // The progress dialog posted by enter is closed once the scene starts updating.
            this.loadingDialog.cancel();
            this.loadingDialog = null;
        }

        if(this.camera != null) {
            // The camera is centred on a copy of the hero position, clamped, and only then updated
            // so its matrices use the clamped centre.
            com.badlogic.gdx.math.Vector2 position = this.hero.getPosition().cpy();
            this.camera.position.x = position.x;
            this.camera.position.y = position.y;
            this.clampCamera();
            this.camera.update();
        }

        if(this.mapData != null) {
            this.mapData.drawLayers(this.camera);
        }

        if(this.systemAnim != null) {
            this.systemAnim.update(deltaTime);
        }

        this.functionAnim.update(deltaTime);
        // one pass moving actors with a greater y ahead of their neighbour
        SentinelList list = this.actors;
        for(i = 0; i < list.size() && i + 1 < list.size(); ++i) {
            float y = ((Unit)list.get(i)).getPosition().y;
            if(((Unit)list.get(i + 1)).getPosition().y > y) {
                // Inserting the next actor at i and removing its old copy, now at i + 2, swaps the
                // pair: [A y=10, B y=20] becomes [B, A, B] and then [B, A]. With one pass per
                // frame, an out-of-order list settles over several frames.
                list.add(i, list.get(i + 1));
                list.remove(i + 2);
            }
        }

        for(Object actor : this.actors) {
            ((Unit)actor).update(deltaTime);
        }

        for(Object effect : this.effects) {
            ((Drifter)effect).update(deltaTime);
        }

        // Only the first cell whose hit area overlaps the hero's area and whose storyValue is no more
        // than the hero's skill points triggers a level load. The break stops a second load in the
        // same frame.
        com.badlogic.gdx.math.Polygon heroArea = this.hero.buildHitArea();
        for(Object cell : this.cells) {
            ((Cell)cell).getAnim().update(deltaTime);
            com.badlogic.gdx.math.Polygon cellArea = ((Cell)cell).getHitArea();
            if(heroArea != null && cellArea != null && com.badlogic.gdx.math.Intersector.overlapConvexPolygons(heroArea, cellArea)) {
                // A cell's storyValue, set in addCell, is used here as the skill points
                // needed to enter.
                if(this.hero.getSkillPoints() < ((Cell)cell).getStoryValue()) {
                    continue;
                }

                // The stage being left is stored as previousStage, which enter matches against
                // each cell's nextStage to put the hero beside the cell leading back.
                this.hero.setPreviousStage(this.hero.getStage());
                this.hero.setStage(((Cell)cell).getNextStage());
                PalaceWarScreen.getInstance().loadLevel(((Cell)cell).getNextStage());
                PalaceWarScreen.getInstance().resetLevel();
                break;
            }
        }

        if(this.storyTrigger != null) {
            // Once enter has set it, the story hook runs on every frame with no arguments.
            this.palaceWarGame.getLuaState().execute(this.storyTrigger, null, null, null);
        }
	}

	public final void moveCamera(float x, float y) {
        // The next update recentres the camera on the hero, so this position lasts only until
        // then.
        this.camera.position.set(x, y, 0f);
        this.camera.update();
        this.clampCamera();
	}
	
	/**
	 * Every type builds a Fighter and is kept as its unitType (unitType 0 is slowed on tile 12).
	 * A type or subtype on "prop" overrides the one on the element, and subtype defaults to -1.
	 */
	public final void addSprite(ConfigElement element) {
        if(element != null) {
            ConfigElement prop = (ConfigElement)element.get("prop");
            byte type;
            if(prop.get("type") != null) {
                type = DataUtils.toNumber(prop.get("type")).byteValue();
            }
            else {
                type = DataUtils.toNumber(element.get("type")).byteValue();
            }
            // Examples: prop subtype 2 gives 2; no prop subtype but element subtype 5 gives 5;
            // neither gives -1.
            byte subtype = prop.get("subtype") != null ? DataUtils.toNumber(prop.get("subtype")).byteValue() : (element.get("subtype") == null ? (byte)-1 : DataUtils.toNumber(element.get("subtype")).byteValue());
            Unit unit = new Fighter(subtype);

            unit.setUnitType(type);
            unit.load(element, prop);
            this.actors.add(unit);
        }
	}

	/**
	 * Adds count independent drifters built from the same element. A count of zero or less adds none.
	 */
	public final void addEffects(ConfigElement element, int count) {
        int i;
        for(i = 0; i < count; ++i) {
            Drifter drifter = new Drifter(element);
            // Each drifter is advanced in update, drawn in lateUpdate and dropped when enter
            // clears effects.
            this.effects.add(drifter);
        }
	}

	/**
	 * Reads a level-entry cell from map data. Note the field mapping: dir is stored via setDir,
	 * lv via setLevel, storyValue via setStoryValue and next via setNextStage. enter and update
	 * read them back through those names.
	 */
	public final void addCell(ConfigElement element, ConfigElement props) {
        com.badlogic.gdx.math.Vector2 position = new com.badlogic.gdx.math.Vector2();
        // Coordinates are truncated to whole numbers, so x = 12.7 is stored as 12.
        position.x = DataUtils.toNumber(element.get("x")).intValue();
        position.y = DataUtils.toNumber(element.get("y")).intValue();
        byte next = DataUtils.toNumber(element.get("next")).byteValue();
        int level = DataUtils.toNumber(element.get("lv")).intValue();
        int storyValue = DataUtils.toNumber(element.get("storyValue")).intValue();
        String name = DataUtils.asString(element.get("name")).toString();
        int dir = DataUtils.toNumber(element.get("dir")).intValue();
        // Each cell loads its own animation from the props' ani_file, and onStop releases it.
        AnimationData anim = AnimationData.load(DataUtils.asString(props.get("ani_file")).toString());
        anim.restart(0);
        // The hit area is frame 0's attack polygon placed at the cell position at scale 1, built
        // once here and reused by every update.
        com.badlogic.gdx.math.Polygon hitArea = anim.getAttackPolygon(0, position.x, position.y, 1f, 1f, false);
        Cell cell = new Cell();
        cell.setAnim(anim);
        cell.setDir(dir);
        cell.setLevel(level);
        cell.setLabel(name);
        cell.setPosition(position);
        cell.setStoryValue(storyValue);
        cell.setNextStage(next);
        cell.setHitArea(hitArea);
        this.cells.add(cell);
	}
	
	public final void triggerEvent(Unit unit, int id) {
        if(this.eventTrigger != null) {
            // Calls the Lua event function with 1, the unit and the id as a number; before enter
            // sets the hook, nothing runs.
            this.palaceWarGame.getLuaState().execute(this.eventTrigger, Double.valueOf(1.0), unit, Double.valueOf(id));
        }
	}
	
	public final void loadBgTexture(String texFile) {
        if(this.bgTexture == null) {
            // Only the first call per visit takes effect, since only onStop nulls the field; a
            // file "bg.png" is looked up as "data/bg.png".
            this.bgTexture = ScriptGameScreen.getAssetManager().get("data/" + texFile, Texture.class);
        }
	}
	
	public final void loadMap(String dataFile, boolean showTile, ConfigElement layers) {
        int index;
        if(this.mapData == null) {
            // Only the first loadMap per visit loads a map; later calls are ignored until onStop
            // unloads it.
            this.mapData = (TileMap)ScriptGameScreen.getAssetManager().loadAndGet(dataFile, TileMap.class);
            if(layers != null && layers.size() != 0) {
                byte[] visibility = new byte[layers.size()];
                for(index = 1; index <= layers.size(); ++index) {
                    // Layer flags come 1-based from the config and go 0-based into the array:
                    // layers {1, 0, 1} give visibility [1, 0, 1].
                    visibility[index - 1] = DataUtils.toNumber(layers.get(index)).byteValue();
                }

                this.mapData.setVisibility(showTile, visibility);
            }
            else {
                this.mapData.setVisibility(showTile, null);
            }

            // Clamping again now that the map size is known keeps the current camera inside it.
            this.clampCamera();
        }
	}
	
	@Override public final boolean onPress(int x, int y) {
        Vector3 touch = new Vector3(x, y, 0f);
        // Converts the screen touch into world coordinates, the same space as actor boxes and
        // button polygons.
        this.camera.unproject(touch);
        for(Object actor : this.actors) {
            com.badlogic.gdx.math.Polygon box = ((Unit)actor).currentFrameBox();
            if(box == null || !box.contains(touch.x, touch.y)) {
                continue;
            }

            ((Unit)actor).selected = true;
            // Only the first actor whose current frame box holds the touch is selected.
            break;
        }

        for(Byte key : (Set<Byte>)this.buttons.keySet()) {
            Vector3 slot = (Vector3)this.buttons.get(key);
            if(key.byteValue() > 2) {
                // Each hit area is the button frame's polygon moved from its screen offset into
                // world space and scaled by zoom: at zoom 1, with the camera at (1000, 600) on an
                // 800x480 view, slot (520, 437.5) maps to (1120, 797.5).
                com.badlogic.gdx.math.Polygon region = this.functionAnim.getAttackPolygon(((int)slot.z), this.camera.position.x - (this.camera.viewportWidth / 2f - slot.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2f - slot.y) * this.camera.zoom, this.camera.zoom, this.camera.zoom, false);
                if(region == null || !region.contains(touch.x, touch.y)) {
                    continue;
                }

                this.selectedButton = key.byteValue();
                // A hit records the button, which lateUpdate then draws at full size, and ends the
                // press without moving the hero.
                return false;
            }
            else {
                com.badlogic.gdx.math.Polygon region = this.systemAnim.getAttackPolygon(((int)slot.z), this.camera.position.x - (this.camera.viewportWidth / 2f - slot.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2f - slot.y) * this.camera.zoom, this.camera.zoom, this.camera.zoom, false);
                if(region == null || !region.contains(touch.x, touch.y)) {
                    continue;
                }

                this.selectedButton = key.byteValue();
                return false;
            }
        }

        // When no button was hit and the hero's anim state is not 5, the press starts panning and
        // sends the touch point to the hero; every path returns false.
        if(this.hero.getAnimState() != 5) {
            this.panning = true;
            this.hero.setTouchPosition(touch.x * this.camera.zoom, touch.y * this.camera.zoom);
            return false;
        }

        return false;
	}
	
	@Override public final void reset() {
        // Makes this node the input receiver and has the Android back key delivered to it instead
        // of its default handling.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
	}
	
	/**
	 * Clears per-visit actors and effects, then runs the "init" script before placing the hero.
	 * That init may add actors or cells used by the placement loop.
	 */
	public final void enter() {
        this.loadingDialog = null;
        if(Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
            ((AndroidApplication)Gdx.app).runOnUiThread(new LoadingRunnable(this));
        }

        if(this.actors != null) {
            // Cells are emptied in onStop rather than here.
            this.actors.clear();
        }

        if(this.effects != null) {
            this.effects.clear();
        }

        EventManager events = this.palaceWarGame.getLuaState();
        events.execute((ConfigNode)events.getGlobals().get("init"), null, null, null);
        for(Object cell : this.cells) {
            // The hero is placed 50 px beside the cell whose nextStage matches, on the side given by
            // its dir value (4, 8, 16 or 32). Other values leave the hero where it is.
            if(((Cell)cell).getNextStage() == this.hero.getPreviousStage()) {
                switch(((Cell)cell).getDir()) {
                    case 4: {
                        this.hero.getPosition().x = ((Cell)cell).getPosition().cpy().x + 50f;
                        this.hero.getPosition().y = ((Cell)cell).getPosition().cpy().y;
                        break;
                    }
                    case 8: {
                        this.hero.getPosition().x = ((Cell)cell).getPosition().cpy().x - 50f;
                        this.hero.getPosition().y = ((Cell)cell).getPosition().cpy().y;
                        break;
                    }
                    case 16: {
                        this.hero.getPosition().y = ((Cell)cell).getPosition().cpy().y - 50f;
                        this.hero.getPosition().x = ((Cell)cell).getPosition().cpy().x;
                        break;
                    }
                    case 32: {
                        this.hero.getPosition().y = ((Cell)cell).getPosition().cpy().y + 50f;
                        this.hero.getPosition().x = ((Cell)cell).getPosition().cpy().x;
                        break;
                    }
                }

                break;
            }
        }

        // The event and story hooks are read only after init has run, so init can define or
        // replace them.
        this.eventTrigger = (ConfigNode)events.getGlobals().get("event");
        this.storyTrigger = (ConfigNode)events.getGlobals().get("story");
        SoundManager sound = SoundManager.getInstance();
        // Track 1 is stopped and track 2 restarted for this scene; onStop stops track 2 again.
        sound.stopTrack(1);
        sound.restartTrack(2);
        // Clearing press state keeps a press begun before leaving from carrying over into this
        // visit.
        this.selectedButton = -1;
        this.panning = false;
	}
	
	@Override public final void lateUpdate(float deltaTime) {
        // Everything below is drawn in world space through the camera, so HUD items are placed
        // relative to the camera centre and scaled by zoom to stay fixed on screen.
        this.batch.setProjectionMatrix(this.camera.combined);
        this.batch.begin();
        if(this.bgTexture != null) {
            // Both textures are drawn at the origin, each at its own size scaled by zoom.
            this.batch.draw(this.bgTexture, 0f, 0f, this.camera.zoom * this.bgTexture.getWidth(), this.camera.zoom * this.bgTexture.getHeight());
        }

        if(this.overlayTexture != null) {
            this.batch.draw(this.overlayTexture, 0f, 0f, this.camera.zoom * this.overlayTexture.getWidth(), this.camera.zoom * this.overlayTexture.getHeight());
        }

        // Cells with their labels, and actors, are drawn only while the hero's anim state is 1 or
        // 2; effects are drawn in any state.
        if(this.hero.getAnimState() == 1 || this.hero.getAnimState() == 2) {
            for(Object cell : this.cells) {
                ((Cell)cell).getAnim().drawFrame(0, this.batch, ((Cell)cell).getPosition().x, ((Cell)cell).getPosition().y, 1f, 1f, 0f, false, false);
                String label = ((Cell)cell).getLabel();
                // The label is centred under the cell: a 40 px wide name at x = 300 starts at 280,
                // 15 px below the cell.
                this.font.draw(this.batch, label, ((Cell)cell).getPosition().x - (new com.badlogic.gdx.graphics.g2d.GlyphLayout(this.font, label).width / 2f), ((Cell)cell).getPosition().y - 15f);
            }

            for(Object actor : this.actors) {
                ((Unit)actor).draw(this.batch);
            }
        }

        for(Object effect : this.effects) {
            ((Drifter)effect).draw(this.batch);
        }

        // Frame 17 is stretched horizontally by getExp over getMaxExp, scaled by 0.7, making a
        // bar. If getMaxExp is zero the width is infinite or NaN.
        this.systemAnim.drawFrame(17, this.batch, this.camera.position.x - (this.camera.viewportWidth / 2f - 10f) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2f - ScriptGameScreen.screenHeight + 10f) * this.camera.zoom, this.hero.getExp() / this.hero.getMaxExp() * this.camera.zoom * 0.7f, this.camera.zoom * 0.7f, 0f, false, false);
        // Since viewportHeight equals the screen height, at zoom 1 frame 18 sits 10 px from the
        // left and 35 px below the top, and the level number 60 px from the left on the same row.
        this.systemAnim.drawFrame(18, this.batch, this.camera.position.x - (this.camera.viewportWidth / 2f - 10f) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2f - ScriptGameScreen.screenHeight + 35f) * this.camera.zoom, this.camera.zoom * 0.7f, this.camera.zoom * 0.7f, 0f, false, false);
        NumberRenderer.drawNumber(this.hero.getLevel(), this.batch, this.camera.position.x - (this.camera.viewportWidth / 2f - 60f) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2f - ScriptGameScreen.screenHeight + 35f) * this.camera.zoom, this.camera.zoom * 0.7f, 0);
        for(Byte key : (Set<Byte>)this.buttons.keySet()) {
            Vector3 slot = (Vector3)this.buttons.get(key);
            if(key.byteValue() > 2) {
                // The pressed button is drawn at zoom and the others at zoom times iconScale, so
                // at zoom 1 they draw at 1 and 0.7.
                this.functionAnim.drawFrame(((int)slot.z), this.batch, this.camera.position.x - (this.camera.viewportWidth / 2f - slot.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2f - slot.y) * this.camera.zoom, (this.selectedButton == key.byteValue() ? this.camera.zoom : this.camera.zoom * this.iconScale), (this.selectedButton == key.byteValue() ? this.camera.zoom : this.camera.zoom * this.iconScale), 0f, false, false);
            }
            else {
                this.systemAnim.drawFrame(((int)slot.z), this.batch, this.camera.position.x - (this.camera.viewportWidth / 2f - slot.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2f - slot.y) * this.camera.zoom, (this.selectedButton == key.byteValue() ? this.camera.zoom : this.camera.zoom * this.iconScale), (this.selectedButton == key.byteValue() ? this.camera.zoom : this.camera.zoom * this.iconScale), 0f, false, false);
            }
        }

        this.batch.end();
    }

    public final void loadOverlay(String texFile) {
        // Same once-per-visit rule and data/ prefix as loadBgTexture; lateUpdate draws the overlay
        // after the background.
        if(this.overlayTexture == null) {
            this.overlayTexture = ScriptGameScreen.getAssetManager().get("data/" + texFile, Texture.class);
        }
    }

    @Override public final boolean onRelease(int x, int y) {
        Vector3 touch = new Vector3(x, y, 0f);
        this.camera.unproject(touch);
        // A release ends panning, clears the pressed button and deselects every actor, whatever is
        // hit below.
        this.panning = false;
        this.selectedButton = -1;
        for(Object actor : this.actors) {
            if(!((Unit)actor).selected) {
                continue;
            }

            ((Unit)actor).selected = false;
        }

        // Button actions fire on release, judged by where the finger lifts, using the same hit
        // areas as onPress; the first button hit acts and the loop stops.
        for(Byte key : (Set<Byte>)this.buttons.keySet()) {
            Vector3 slot = (Vector3)this.buttons.get(key);
            if(key.byteValue() > 2) {
                com.badlogic.gdx.math.Polygon region = this.functionAnim.getAttackPolygon(((int)slot.z), this.camera.position.x - (this.camera.viewportWidth / 2f - slot.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2f - slot.y) * this.camera.zoom, this.camera.zoom, this.camera.zoom, false);
                if(region == null || !region.contains(touch.x, touch.y)) {
                    continue;
                }

                // Buttons 3 and 5 open a StatusPanel and a BattleScreen2 as child nodes, and
                // button 0 below opens a MapScreen set up with 1.
                switch(key.byteValue()) {
                    case 3: {
                        StatusPanel status = new StatusPanel();
                        this.addChild(status);
                        break;
                    }
                    case 4: {
                        // Saving runs on this thread; the confirmation toast is posted to the
                        // Android UI thread, and other platforms get no toast.
                        this.palaceWarGame.saveState();
                        if(Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
                            AndroidApplication app = (AndroidApplication)Gdx.app;
                            app.runOnUiThread(new ArchiveToastRunnable(this, app));
                        }

                        break;
                    }
                    case 5: {
                        BattleScreen2 skillScreen = new BattleScreen2();
                        this.addChild(skillScreen);
                        break;
                    }
                }

                break;
            }
            else {
                com.badlogic.gdx.math.Polygon region = this.systemAnim.getAttackPolygon(((int)slot.z), this.camera.position.x - (this.camera.viewportWidth / 2f - slot.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2f - slot.y) * this.camera.zoom, this.camera.zoom, this.camera.zoom, false);
                if(region == null || !region.contains(touch.x, touch.y)) {
                    continue;
                }

                switch(key.byteValue()) {
                    case 0: {
                        MapScreen map = new MapScreen();
                        map.setup(1);
                        this.addChild(map);
                        break;
                    }
                }

                break;
            }
        }

        return false;
    }

    public final boolean isPanning() {
        return this.panning;
    }

    public final SentinelList getActors() {
        return this.actors;
    }

    public final TileMap getMapData() {
        return this.mapData;
    }

    @Override public final void onStop() {
        super.onStop();
        SoundManager sound = SoundManager.getInstance();
        // Track 2 is stopped only when the sound manager reports something playing.
        if(sound.isPlaying()) {
            sound.stopTrack(2);
        }

        if(this.cells != null) {
            for(Object cell : this.cells) {
                // Cell animations were loaded per cell in addCell, so each is released before the
                // list is emptied.
                AnimationData.release(((Cell)cell).getAnim());
            }

            this.cells.clear();
        }

        if(this.actors != null) {
            for(Object actor : this.actors) {
                // The hero belongs to PalaceWarScreen and keeps its animation; other actors
                // release theirs, while the list itself is left for enter to clear.
                if(!(actor instanceof Hero)) {
                    AnimationData.release(((Unit)actor).getAnimation());
                }
            }
        }

        if(this.mapData != null) {
            // Map and textures go back to the asset manager and their fields are nulled below, so
            // the next visit's loadMap, loadBgTexture and loadOverlay load afresh.
            ScriptGameScreen.getAssetManager().unloadObject(this.mapData);
        }

        if(this.bgTexture != null) {
            ScriptGameScreen.getAssetManager().unloadObject(this.bgTexture);
        }

        if(this.overlayTexture != null) {
            ScriptGameScreen.getAssetManager().unloadObject(this.overlayTexture);
        }

        this.bgTexture = null;
        this.overlayTexture = null;
        // Clearing the hooks stops update and triggerEvent from running scripts until enter reads
        // them again.
        this.eventTrigger = null;
        this.mapData = null;
        this.storyTrigger = null;
    }

    public final OrthographicCamera getCamera() {
        return this.camera;
    }
}
