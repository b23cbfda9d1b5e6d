package cn.zaldelor.game.battle2;

import java.util.Iterator;
import java.util.List;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.util.DataUtils;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.game.battle.Hero;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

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
  private OrthographicCamera camera;
  private SpriteBatch batch;
  private ConfigElement dialog;
  private AnimationData animation;
  private BitmapFont font;
  private Vector2 position;
  private String title;
  private List lines;
  private Unit target;
  
  public TextDialog(ConfigElement paramConfigElement)
  {
    this.padding = 6.0F;
    // Config pages are indexed from 1.
    this.dialogIndex = 1;
    deactivate();
    this.camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
    this.camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0.0F);
    this.camera.update();
    this.batch = new SpriteBatch();
    this.dialog = ((ConfigElement)paramConfigElement.get("dialog"));
    String str = DataUtils.asString(paramConfigElement.get("Animation"));
    // Reuses an animation that is already loaded; otherwise loads it unless the name is null or
    // empty, leaving the animation null.
    if (str == null || !ScriptGameScreen.getScene().isLoaded(str, AnimationData.class))
    {
      if ((str != null) && (!str.equals(""))) {
        this.animation = ((AnimationData)ScriptGameScreen.getScene().loadAndGet(str, AnimationData.class));
      }
    }
    else {
      this.animation = ((AnimationData)ScriptGameScreen.getScene().get(str, AnimationData.class));
    }
    this.font = new BitmapFont(com.badlogic.gdx.Gdx.files.internal("data/F_Text.fnt"), com.badlogic.gdx.Gdx.files.internal("data/F_Text.png"), false);
    this.font.getData().setScale(0.5F * ScriptGameScreen.scaleX);
    paramConfigElement = (ConfigElement)paramConfigElement.get("name");
    int i = DataUtils.toNumber(paramConfigElement.get("subtype")).intValue();
    int j = DataUtils.toNumber(paramConfigElement.get("id")).intValue();
    Iterator localIterator = PalaceWarScreen.getInstance().getMapScene().getObjects().iterator();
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
    // showPage restarts the animation only when there is one; the text pages without it.
    showPage(this.dialogIndex);
    this.position = new Vector2();
    BattleScreen localBattleScreen = PalaceWarScreen.getInstance().getMapScene();
    // With no matching unit the box stands over the centre of the battle view.
    if (this.target != null)
    {
    this.position.x = (localBattleScreen.getCamera().viewportWidth / 2.0F + (this.target.getPosition().cpy().x - localBattleScreen.getCamera().position.x));
    float f = localBattleScreen.getCamera().viewportHeight / 2.0F;
    this.position.y = (this.target.getPosition().cpy().y - localBattleScreen.getCamera().position.y + f);
    } else {
      this.position.set(localBattleScreen.getCamera().viewportWidth / 2.0F, localBattleScreen.getCamera().viewportHeight / 2.0F);
    }
    if (this.target != null)
    {
      Hero localWorld = PalaceWarScreen.getInstance().getHero();
      this.target.chase(localWorld);
    }
  }
  
  private void showPage(int paramInt)
  {
    ConfigElement localConfigElement = (ConfigElement)this.dialog.get(paramInt);
    this.headAlign = DataUtils.toNumber(localConfigElement.get("Head_align")).intValue();
    this.title = DataUtils.asString(localConfigElement.get("name"));
    // Head alignment 8 picks head animation 28; any other value picks 29.
    if (this.headAlign == 8) {
      this.animationId = 28;
    } else {
      this.animationId = 29;
    }
    if (this.animation != null) {
    this.animation.restart(this.animationId);
    }
    String str = DataUtils.asString(localConfigElement.get("content"));
    // Wraps the content inside the box minus padding on both sides; a height of 64 minus padding
    // gives 52 for each line group.
    this.lines = TextPager.paginate(this.font, str, 204.8F - this.padding * 2.0F, 64.0F - this.padding * 2.0F);
  }
  
  @Override
  public final void lateUpdate(float paramFloat)
  {
    this.batch.setProjectionMatrix(this.camera.combined);
    // The text is drawn with or without a head animation.
    {
      this.batch.begin();
      // Every element is raised 64 above the unit's screen point; the head sits a further 100 up,
      // at scale 0.8.
      if (this.animation != null)
      this.animation.drawFrame(this.animationId, this.batch, this.position.x, this.position.y + 64.0F + 100.0F, 0.8F, 0.8F, 0.0F, false, false);
      if (this.title != null)
      {
        this.font.draw(this.batch, this.title, this.position.x - 102.4F + this.padding, this.position.y + 64.0F + 165.0F - this.padding);
        String str = (String)this.lines.get(this.lineIndex);
        this.font.draw(this.batch, str, this.position.x - 102.4F + this.padding, this.position.y + 150.0F + 64.0F - this.padding - this.font.getLineHeight() * 0.3F, 204.8F - this.padding * 2.0F, com.badlogic.gdx.utils.Align.left, true);
      }
      this.batch.end();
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
    com.badlogic.gdx.Gdx.input.setInputProcessor(this);
    com.badlogic.gdx.Gdx.input.setCatchBackKey(true);
  }
  
  @Override
  public final void update(float paramFloat)
  {
    this.camera.update();
    // Touches turn the pages with or without a head animation.
    {
      if (this.animation != null)
      this.animation.update(paramFloat);
      if (com.badlogic.gdx.Gdx.input.justTouched())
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
            PalaceWarScreen.getInstance().getMapScene().triggerEvent(this.target, 0);
            // Cleared after the event fires, so any later use of the target fails.
            this.target = null;
          }
        }
      }
    }
  }
}
