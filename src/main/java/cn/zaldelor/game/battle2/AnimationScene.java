/*
 * Plays one animation action from a script config over a battle unit, drawing it through a
 * screen-sized camera at the unit's current screen position. The constructor loads the animation
 * through the shared asset manager, picks the target unit from the battle scene's actors and
 * restarts the chosen action. Each frame, update tracks the target and lateUpdate draws the frame
 * at that point. When the action finishes, the node removes itself and fires event 0 on the battle
 * scene for the target; onStop unloads the animation and disposes the batch.
 */
package cn.zaldelor.game.battle2;

import java.util.Iterator;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.util.DataUtils;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import cn.zaldelor.game.battle.Unit;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public final class AnimationScene
  extends ActionNode
  implements Action
{
  /**
   * Action index within the animation data, taken from the config's "act" entry and used for the
   * restart, the drawing and the finish check.
   */
  private int action;
  /**
   * Centred on half the screen size with a screen-sized viewport, so world coordinates here equal
   * screen pixels with the origin at the bottom-left.
   */
  private OrthographicCamera camera;
  private AnimationData animation;
  private SpriteBatch batch;
  /**
   * Screen point where the frame is drawn, recomputed in every update from the target's world
   * position.
   */
  private Vector2 position;
  /**
   * Stays null when no actor matches; triggerEvent then receives null.
   */
  private Unit target;
  
  public AnimationScene(ConfigElement config)
  {
    deactivate();
    this.camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
    this.camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0.0F);
    this.camera.update();
    this.batch = new SpriteBatch();
    this.position = new Vector2();
    String animFile = DataUtils.asString(config.get("Animation")).toString();
    // The object obtained here is the one onStop later hands back to unloadObject.
    this.animation = ((AnimationData)ScriptGameScreen.getAssetManager().loadAndGet(animFile, AnimationData.class));
    ConfigElement targetName = (ConfigElement)config.get("name");
    int subtype = DataUtils.toNumber(targetName.get("subtype")).intValue();
    int id = DataUtils.toNumber(targetName.get("id")).intValue();
    // The first unit whose direction index equals "subtype" and index equals "id" becomes the
    // target; with no match the target stays null and the action plays over the view's centre.
    Iterator iterator = PalaceWarScreen.getInstance().getMapScene().getActors().iterator();
    while (iterator.hasNext())
    {
      Unit unit = (Unit)iterator.next();
      if ((unit.getSubtype() != subtype) || (unit.getId() != id)) {
        continue;
      }
      this.target = unit;
      break;
    }
    this.action = DataUtils.toNumber(config.get("act")).intValue();
    // The action is restarted here so that playback starts from its beginning before the first
    // update.
    this.animation.restart(this.action);
  }
  
  @Override
  public final void lateUpdate(float dt)
  {
    // animation is set to null in onStop, so drawing stops after the node is stopped and the
    // disposed batch is not touched again.
    if (this.animation != null)
    {
      this.batch.setProjectionMatrix(this.camera.combined);
      this.batch.begin();
      // Drawn at scale 1, with no rotation and no flipping.
      this.animation.drawFrame(this.action, this.batch, this.position.x, this.position.y, 1.0F, 1.0F, 0.0F, false, false);
      this.batch.end();
    }
  }
  
  @Override
  public final void onStop()
  {
    super.onStop();
    if (this.animation != null) {
      // The animation is unloaded before the reference is cleared, so the asset manager receives
      // the object it loaded.
      ScriptGameScreen.getAssetManager().unloadObject(this.animation);
    }
    this.animation = null;
    this.batch.dispose();
  }
  
  @Override
  public final void reset()
  {
    // Makes this node the input processor and catches the Android back key while it is current.
    com.badlogic.gdx.Gdx.input.setInputProcessor(this);
    com.badlogic.gdx.Gdx.input.setCatchBackKey(true);
  }
  
  @Override
  public final void update(float dt)
  {
    if (this.animation != null)
    {
      this.camera.update();
      // The finish check runs before the position update, so the final frame keeps the previous
      // position.
      if (this.animation.isFinished(this.action))
      {
        removeFromParent();
        // The event fires after removal.
        PalaceWarScreen.getInstance().getMapScene().triggerEvent(this.target, 0);
        return;
      }
      BattleScreen battleScreen = PalaceWarScreen.getInstance().getMapScene();
      if (this.target != null)
      {
      // Converts the target's world position into this camera's screen space as its offset from
      // the battle camera centre plus half the viewport; for example, viewport width 800, camera x
      // 1000 and target x 1100 give 400 + 100 = 500.
      this.position.x = (battleScreen.getCamera().viewportWidth / 2.0F + (this.target.getPosition().cpy().x - battleScreen.getCamera().position.x));
      float halfHeight = battleScreen.getCamera().viewportHeight / 2.0F;
      this.position.y = (this.target.getPosition().cpy().y - battleScreen.getCamera().position.y + halfHeight);
      } else {
        this.position.set(battleScreen.getCamera().viewportWidth / 2.0F, battleScreen.getCamera().viewportHeight / 2.0F);
      }
      // The animation advances only after the position for this frame is set.
      this.animation.update(dt);
    }
  }
}
