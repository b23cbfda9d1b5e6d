package cn.zaldelor.game.battle2;

import java.util.Iterator;
import java.util.List;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.data.config.ConfigElement;
import cn.zaldelor.data.util.DataUtils;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.game.unit.World;

import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.math.h;

/**
 * Shows the pages of a config "dialog" as a speech box with a head animation above a battle unit;
 * each touch advances one line, then one page, and after the last page it removes itself and fires
 * the unit's event.
 */
public final class TextDialog
  extends ActionNode
  implements Action
{
  private float padding;
  private int lineIndex;
  private int headAlign;
  private int dialogIndex;
  private int animationId;
  /**
   * The box is drawn 102.4, half this width, left of the anchor point.
   */
  private final float boxWidth = 204.8F;
  private final float boxHeight = 128.0F;
  private j camera;
  private g batch;
  private ConfigElement dialog;
  private AnimationData animation;
  private a_2 font;
  private h position;
  private String title;
  private List lines;
  private Unit target;
  
  public TextDialog(ConfigElement paramConfigElement)
  {
    this.padding = 6.0F;
    // Config pages are indexed from 1.
    this.dialogIndex = 1;
    deactivate();
    this.camera = new j(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
    this.camera.a.a(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0.0F);
    this.camera.a();
    this.batch = new g();
    this.dialog = ((ConfigElement)paramConfigElement.get("dialog"));
    String str = DataUtils.asString(paramConfigElement.get("Animation"));
    // Reuses an animation that is already loaded; otherwise loads it unless the name is null or
    // empty, leaving the animation null.
    if (!ScriptGameScreen.getScene().isLoaded(str, AnimationData.class))
    {
      if ((str != null) && (!str.equals(""))) {
        this.animation = ((AnimationData)ScriptGameScreen.getScene().loadAndGet(str, AnimationData.class));
      }
    }
    else {
      this.animation = ((AnimationData)ScriptGameScreen.getScene().get(str, AnimationData.class));
    }
    this.font = new a_2(com.badlogic.gdx.g.e.b("data/F_Text.fnt"), com.badlogic.gdx.g.e.b("data/F_Text.png"));
    this.font.a(0.5F * ScriptGameScreen.scaleX);
    paramConfigElement = (ConfigElement)paramConfigElement.get("name");
    int i = DataUtils.asInteger(paramConfigElement.get("subtype")).intValue();
    int j = DataUtils.asInteger(paramConfigElement.get("id")).intValue();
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
    this.dialogIndex = 1;
    // showPage restarts the animation, so a null animation fails here.
    showPage(this.dialogIndex);
    this.position = new h();
    BattleScreen localBattleScreen = PalaceWarScreen.getInstance().getScene2();
    // Reads the target before the null check below, so a missing target fails on this line.
    this.position.e = (localBattleScreen.getCamera().j / 2.0F + (this.target.getPosition().getPoint().e - localBattleScreen.getCamera().a.a));
    float f = localBattleScreen.getCamera().k / 2.0F;
    this.position.f = (this.target.getPosition().getPoint().f - localBattleScreen.getCamera().a.b + f);
    if (this.target != null)
    {
      World localWorld = PalaceWarScreen.getInstance().getWorld();
      this.target.chase(localWorld);
    }
  }
  
  private void showPage(int paramInt)
  {
    ConfigElement localConfigElement = (ConfigElement)this.dialog.getAt(paramInt);
    this.headAlign = DataUtils.asInteger(localConfigElement.get("Head_align")).intValue();
    this.title = DataUtils.asString(localConfigElement.get("name"));
    // Head alignment 8 picks head animation 28; any other value picks 29.
    if (this.headAlign == 8) {
      this.animationId = 28;
    } else {
      this.animationId = 29;
    }
    this.animation.restart(this.animationId);
    String str = DataUtils.asString(localConfigElement.get("content"));
    // Wraps the content inside the box minus padding on both sides; a height of 64 minus padding
    // gives 52 for each line group.
    this.lines = this.font.a(str, 204.8F - this.padding * 2.0F, 64.0F - this.padding * 2.0F);
  }
  
  @Override
  public final void lateUpdate(float paramFloat)
  {
    this.batch.a(this.camera.f);
    if (this.animation != null)
    {
      this.batch.a();
      // Every element is raised 64 above the unit's screen point; the head sits a further 100 up,
      // at scale 0.8.
      this.animation.drawFrame(this.animationId, this.batch, this.position.e, this.position.f + 64.0F + 100.0F, 0.8F, 0.8F, 0.0F, false, false);
      if (this.title != null)
      {
        this.font.a(this.batch, this.title, this.position.e - 102.4F + this.padding, this.position.f + 64.0F + 165.0F - this.padding);
        String str = (String)this.lines.get(this.lineIndex);
        this.font.a(this.batch, str, this.position.e - 102.4F + this.padding, this.position.f + 150.0F + 64.0F - this.padding - this.font.b() * 0.3F, 204.8F - this.padding * 2.0F);
      }
      this.batch.b();
    }
  }
  
  @Override
  public final boolean onPress(int paramInt1, int paramInt2)
  {
    // Touches are read by polling in update, so press and release events are never consumed.
    return false;
  }
  
  @Override
  public final boolean onRelease(int paramInt1, int paramInt2)
  {
    return false;
  }
  
  @Override
  public final void onStop()
  {
    super.onStop();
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
    this.camera.a();
    if (this.animation != null)
    {
      this.animation.update(paramFloat);
      if (com.badlogic.gdx.g.d.c())
      {
        this.lineIndex += 1;
        // Moving past the last line of a page opens the next page; past the last page the dialog
        // ends.
        if (this.lineIndex >= this.lines.size())
        {
          this.dialogIndex += 1;
          if (this.dialogIndex <= this.dialog.size())
          {
            showPage(this.dialogIndex);
            // Reset after showPage so the new page starts from its first line.
            this.lineIndex = 0;
          }
          else
          {
            removeFromParent();
            this.lineIndex = 0;
            PalaceWarScreen.getInstance().getScene2().triggerEvent(this.target, 0);
            // Cleared after the event fires, so any later use of the target fails.
            this.target = null;
          }
        }
      }
    }
  }
}
