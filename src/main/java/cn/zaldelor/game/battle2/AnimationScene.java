package cn.zaldelor.game.battle2;

import java.util.Iterator;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.data.config.ConfigElement;
import cn.zaldelor.data.util.DataUtils;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import cn.zaldelor.game.battle.Unit;

import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.math.h;

/**
 * Plays one animation action over a battle unit, follows that unit on screen each update, and
 * removes itself and fires the unit's event when the action finishes.
 */
public final class AnimationScene
  extends ActionNode
  implements Action
{
  private int action;
  private j camera;
  private AnimationData animation;
  private g batch;
  private h position;
  private Unit target;
  
  /**
   * The config must hold "Animation", "act" and a "name" element with "subtype" and "id"; a
   * missing key fails here, not later.
   */
  public AnimationScene(ConfigElement paramConfigElement)
  {
    // Starts inactive; the owning action tree decides when it runs.
    deactivate();
    this.camera = new j(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
    // Centres a screen-sized camera so drawing uses plain screen coordinates.
    this.camera.a.a(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0.0F);
    this.camera.a();
    this.batch = new g();
    this.position = new h();
    String str = DataUtils.asString(paramConfigElement.get("Animation")).toString();
    this.animation = ((AnimationData)ScriptGameScreen.getScene().loadAndGet(str, AnimationData.class));
    ConfigElement localConfigElement = (ConfigElement)paramConfigElement.get("name");
    int i = DataUtils.asInteger(localConfigElement.get("subtype")).intValue();
    int j = DataUtils.asInteger(localConfigElement.get("id")).intValue();
    // The first unit whose direction index equals "subtype" and index equals "id" becomes the
    // target; with no match the target stays null and update would fail.
    Iterator localIterator = PalaceWarScreen.getInstance().getScene2().getObjects().iterator();
    while (localIterator.hasNext())
    {
      Unit localUnit = (Unit)localIterator.next();
      if ((localUnit.getDirIndex() != i) || (localUnit.getIndex() != j)) {
        continue;
      }
      this.target = localUnit;
      break;
    }
    this.action = DataUtils.asInteger(paramConfigElement.get("act")).intValue();
    // Rewinds the chosen action so isFinished reports on this playback.
    this.animation.restart(this.action);
  }
  
  @Override
  public final void lateUpdate(float paramFloat)
  {
    if (this.animation != null)
    {
      // Draws in the fixed screen camera's space, not the battle camera's.
      this.batch.a(this.camera.f);
      this.batch.a();
      this.animation.drawFrame(this.action, this.batch, this.position.e, this.position.f, 1.0F, 1.0F, 0.0F, false, false);
      this.batch.b();
    }
  }
  
  @Override
  public final void onStop()
  {
    // Unloading here pairs with loadAndGet in the constructor; nulling the field makes later
    // update and lateUpdate calls do nothing.
    super.onStop();
    if (this.animation != null) {
      ScriptGameScreen.getScene().unload(this.animation);
    }
    this.animation = null;
  }
  
  @Override
  public final void reset()
  {
    com.badlogic.gdx.g.d.a(this);
    com.badlogic.gdx.g.d.a(true);
  }
  
  @Override
  public final void update(float paramFloat)
  {
    if (this.animation != null)
    {
      this.camera.a();
      if (this.animation.isFinished(this.action))
      {
        // Detaches before firing the event so a handler that starts a new scene does not see this
        // one still attached.
        removeFromParent();
        PalaceWarScreen.getInstance().getScene2().triggerEvent(this.target, 0);
        return;
      }
      BattleScreen localBattleScreen = PalaceWarScreen.getInstance().getScene2();
      // Converts the target's world point to screen space: half the battle view width plus the
      // offset from the battle camera's centre; with a view width of 800, a point at 500 and a
      // camera at 400 give 500.
      this.position.e = (localBattleScreen.getCamera().j / 2.0F + (this.target.getPosition().getPoint().e - localBattleScreen.getCamera().a.a));
      float f = localBattleScreen.getCamera().k / 2.0F;
      this.position.f = (this.target.getPosition().getPoint().f - localBattleScreen.getCamera().a.b + f);
      this.animation.update(paramFloat);
    }
  }
}
