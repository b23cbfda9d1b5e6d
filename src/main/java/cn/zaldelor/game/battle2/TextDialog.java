/*
 * Shows a scripted conversation as a speech box above a battle unit, with an optional head
 * animation and the speaker's name. The constructor loads or reuses the animation, creates the
 * font, finds the target unit and opens dialog entry 1 through showPage. It then fixes the box's
 * screen position once and has the target chase the hero. Each tap advances one text page; after
 * the last page of an entry the next entry opens, and after the last entry the node removes itself
 * and fires event 0 on the battle scene for the target.
 */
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

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public final class TextDialog
  extends ActionNode
  implements Action
{
  /**
   * Inset in pixels between the box edge and the text.
   */
  private float padding;
  /**
   * Page within the current entry's lines; reset to 0 whenever an entry opens.
   */
  private int lineIndex;
  /**
   * Head_align of the current entry; 8 selects animation 28, and any other value selects 29.
   */
  private int headAlign;
  /**
   * 1-based index into dialog, matching the Lua table.
   */
  private int dialogIndex;
  private int animationId;
  /**
   * Used as the text width; half of it, 102.4, is the left offset in lateUpdate.
   */
  private final float boxWidth = 204.8F;
  private final float boxHeight = 128.0F;
  private OrthographicCamera camera;
  private SpriteBatch batch;
  /**
   * Lua table of entries, each read for Head_align, name and content.
   */
  private ConfigElement dialog;
  private AnimationData animation;
  private BitmapFont font;
  /**
   * Computed once in the constructor, so the box does not follow the unit afterwards.
   */
  private Vector2 position;
  private String title;
  private List lines;
  private Unit target;
  
  public TextDialog(ConfigElement config)
  {
    this.padding = 6.0F;
    this.dialogIndex = 1;
    deactivate();
    this.camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
    this.camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0.0F);
    this.camera.update();
    this.batch = new SpriteBatch();
    this.dialog = ((ConfigElement)config.get("dialog"));
    String animFile = DataUtils.asString(config.get("Animation"));
    // An animation already held by the manager is fetched with get; otherwise a non-empty name is
    // loaded, and a null or empty name leaves animation null.
    if (animFile == null || !ScriptGameScreen.getAssetManager().isLoaded(animFile, AnimationData.class))
    {
      if ((animFile != null) && (!animFile.equals(""))) {
        this.animation = ((AnimationData)ScriptGameScreen.getAssetManager().loadAndGet(animFile, AnimationData.class));
      }
    }
    else {
      this.animation = ScriptGameScreen.getAssetManager().get(animFile, AnimationData.class);
    }
    // Fixed text font at half the horizontal scale; showPage measures pages with it, so it is
    // created before showPage runs.
    this.font = new BitmapFont(com.badlogic.gdx.Gdx.files.internal("data/F_Text.fnt"), com.badlogic.gdx.Gdx.files.internal("data/F_Text.png"), false);
    this.font.getData().setScale(0.5F * ScriptGameScreen.scaleX);
    ConfigElement targetName = (ConfigElement)config.get("name");
    int subtype = DataUtils.toNumber(targetName.get("subtype")).intValue();
    int id = DataUtils.toNumber(targetName.get("id")).intValue();
    // The first actor matching both subtype and id becomes the target, as in AnimationScene.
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
    this.dialogIndex = 1;
    // showPage restarts the animation only when there is one; the text pages without it.
    showPage(this.dialogIndex);
    this.position = new Vector2();
    BattleScreen battleScreen = PalaceWarScreen.getInstance().getMapScene();
    // With no matching unit the box stands over the centre of the battle view.
    if (this.target != null)
    {
    this.position.x = (battleScreen.getCamera().viewportWidth / 2.0F + (this.target.getPosition().cpy().x - battleScreen.getCamera().position.x));
    float halfHeight = battleScreen.getCamera().viewportHeight / 2.0F;
    // For example, viewport height 480, camera y 240 and target y 300 give 300 - 240 + 240 = 300.
    this.position.y = (this.target.getPosition().cpy().y - battleScreen.getCamera().position.y + halfHeight);
    } else {
      this.position.set(battleScreen.getCamera().viewportWidth / 2.0F, battleScreen.getCamera().viewportHeight / 2.0F);
    }
    if (this.target != null)
    {
      // The chase starts only after the box is placed, so the unit's movement does not shift the
      // box.
      this.target.chase(PalaceWarScreen.getInstance().getHero());
    }
  }
  
  private void showPage(int pageIndex)
  {
    // update checks the index against dialog.size before calling, so only existing entries are
    // read.
    ConfigElement page = (ConfigElement)this.dialog.get(pageIndex);
    this.headAlign = DataUtils.toNumber(page.get("Head_align")).intValue();
    this.title = DataUtils.asString(page.get("name"));
    if (this.headAlign == 8) {
      this.animationId = 28;
    } else {
      this.animationId = 29;
    }
    if (this.animation != null) {
    this.animation.restart(this.animationId);
    }
    String content = DataUtils.asString(page.get("content"));
    // Pages must fit a box boxWidth - 2*padding wide and 64 - 2*padding tall, that is 192.8 by 52
    // pixels.
    this.lines = TextPager.paginate(this.font, content, this.boxWidth - this.padding * 2.0F, 64.0F - this.padding * 2.0F);
  }
  
  @Override
  public final void lateUpdate(float dt)
  {
    this.batch.setProjectionMatrix(this.camera.combined);
    // The text is drawn with or without a head animation.
    {
      this.batch.begin();
      if (this.animation != null)
      this.animation.drawFrame(this.animationId, this.batch, this.position.x, this.position.y + 64.0F + 100.0F, 0.8F, 0.8F, 0.0F, false, false);
      // Both the name and the page text are drawn only when the entry has a name.
      if (this.title != null)
      {
        // The name starts at the box's left edge plus padding (x - 102.4 + 6), 229 - padding above
        // position; the page text sits lower, at 214 - padding minus 0.3 of a line.
        this.font.draw(this.batch, this.title, this.position.x - 102.4F + this.padding, this.position.y + 64.0F + 165.0F - this.padding);
        String line = (String)this.lines.get(this.lineIndex);
        this.font.draw(this.batch, line, this.position.x - 102.4F + this.padding, this.position.y + 150.0F + 64.0F - this.padding - this.font.getLineHeight() * 0.3F, this.boxWidth - this.padding * 2.0F, com.badlogic.gdx.utils.Align.left, true);
      }
      this.batch.end();
    }
  }
  
  @Override
  public final boolean onPress(int x, int y)
  {
    // Press and release report not handled; taps are detected by polling justTouched in update
    // instead.
    return false;
  }
  
  @Override
  public final boolean onRelease(int x, int y)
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
  public final void update(float dt)
  {
    this.camera.update();
    // Touches turn the pages with or without a head animation.
    {
      if (this.animation != null)
      this.animation.update(dt);
      if (com.badlogic.gdx.Gdx.input.justTouched())
      {
        // For example, with 2 pages per entry and 3 entries, the 2nd tap opens entry 2, the 4th
        // opens entry 3 and the 6th closes the dialog.
        this.lineIndex += 1;
        if (this.lineIndex >= this.lines.size())
        {
          this.dialogIndex += 1;
          if (this.dialogIndex <= this.dialog.size())
          {
            showPage(this.dialogIndex);
            this.lineIndex = 0;
          }
          else
          {
            removeFromParent();
            this.lineIndex = 0;
            PalaceWarScreen.getInstance().getMapScene().triggerEvent(this.target, 0);
            // The target is cleared only after it has been passed to the event.
            this.target = null;
          }
        }
      }
    }
  }
}
