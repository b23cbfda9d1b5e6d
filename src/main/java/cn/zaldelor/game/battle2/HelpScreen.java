/*
 * Shows paged help or about text produced by a Lua function, with a row of page dots and a corner
 * area that closes the screen. loadContent must run before the first update or draw: it builds the
 * camera, batch and font, calls the Lua global gameHelp or gameAbout, splits the returned text
 * into pages with TextPager and loads the dot animation. Each tap advances pageIndex cyclically,
 * and lateUpdate draws that page plus one dot per page when there are several pages. A tap in the
 * corner box or the back key removes the node, and onStop disposes the batch and the font.
 */
package cn.zaldelor.game.battle2;

import java.util.List;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import cn.zaldelor.script.util.DataUtils;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.anim.SoundManager;
import cn.zaldelor.game.channel.ChannelManager;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class HelpScreen
  extends ActionNode
  implements Action
{
  private OrthographicCamera camera;
  private SpriteBatch batch;
  private BitmapFont font;
  private String text;
  /**
   * Pages from TextPager.paginate, one string per page; there must be at least one, because update
   * takes the index modulo the size and lateUpdate reads the current entry.
   */
  private List lines;
  /**
   * Index into lines, kept within 0 to size-1 by the modulo in update and reset to 0 in
   * loadContent.
   */
  private int pageIndex;
  /**
   * Close area in the bottom-right corner, in this camera's y-up screen coordinates.
   */
  private com.badlogic.gdx.math.Rectangle clickBounds;
  /**
   * Frame 38 is drawn for the current page's dot, frame 39 for the others.
   */
  private AnimationData dotsAnimation;
  
  @Override
  public final boolean onKey(int keycode)
  {
    // Back closes the screen; every key is reported as handled.
    if (keycode == com.badlogic.gdx.Input.Keys.BACK) {
      removeFromParent();
    }
    return true;
  }
  
  @Override
  public final void onStop()
  {
    stopAll();
    // The batch and font are created in loadContent, so they exist here only if loadContent ran.
    this.batch.dispose();
    this.font.dispose();
  }
  
  @Override
  public final void setPaused(boolean paused)
  {
    super.setPaused(paused);
    // channel-specific actor lookups; the results are not used
    if (paused)
    {
      if ((!ChannelManager.getInstance().getChannel().equals("AUER")) && (!ChannelManager.getInstance().getChannel().equals("GM")))
      {
        if ((ChannelManager.getInstance().getChannel().equals("TM")) && (PalaceWarScreen.getInstance().getActor(1) != null)) {}
      }
      else if (PalaceWarScreen.getInstance().getActor(0) != null) {}
    }
    else if ((!ChannelManager.getInstance().getChannel().equals("AUER")) && (!ChannelManager.getInstance().getChannel().equals("GM")))
    {
      if (ChannelManager.getInstance().getChannel().equals("TM")) {
        PalaceWarScreen.getInstance().getActor(1);
      }
    }
    else if (PalaceWarScreen.getInstance().getActor(0) != null) {}
  }
  
  @Override
  public final void lateUpdate(float dt)
  {
    super.lateUpdate(dt);
    this.batch.setProjectionMatrix(this.camera.combined);
    this.batch.begin();
    this.font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    // Draws the current page centred and wrapped in a box 40*scaleX narrower than the screen,
    // starting 8*scaleX from the left and 155*scaleY below the top; this is the same width
    // paginate used.
    this.font.draw(this.batch, (CharSequence)this.lines.get(this.pageIndex), 8.0F * ScriptGameScreen.scaleX, ScriptGameScreen.screenHeight - 155.0F * ScriptGameScreen.scaleY, ScriptGameScreen.screenWidth - 40.0F * ScriptGameScreen.scaleX, com.badlogic.gdx.utils.Align.center, true);
    if (this.lines.size() > 1)
    {
      // The width of one dot is taken from element 2 of frame 39's box.
      float dotWidth = this.dotsAnimation.getAttackBox(39)[2];
      // Centres the dot row: n dots with half-dot gaps span n*w + (n-1)*w/2, and the first x lies
      // half a dot in from the row's left edge. For example, screen 800, 3 pages and w 20 give
      // (800-60-20)/2 + 10 = 370, then dots at 370, 400 and 430.
      float firstDotX = (ScriptGameScreen.screenWidth - this.lines.size() * dotWidth - dotWidth / 2.0F * (this.lines.size() - 1)) / 2.0F + dotWidth / 2.0F;
      int i = 0;
      while (i < this.lines.size())
      {
        if (i == this.pageIndex) {
          // Dots sit 100*scaleY above the bottom of the screen.
          this.dotsAnimation.draw(38, this.batch, i * (3.0F * dotWidth / 2.0F) + firstDotX, ScriptGameScreen.scaleY * 100.0F);
        } else {
          this.dotsAnimation.draw(39, this.batch, i * (3.0F * dotWidth / 2.0F) + firstDotX, ScriptGameScreen.scaleY * 100.0F);
        }
        i += 1;
      }
    }
    this.batch.end();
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
    super.update(dt);
    this.camera.update();
    // Only the frame in which a touch begins counts, so holding a finger does not flip pages
    // repeatedly.
    if (com.badlogic.gdx.Gdx.input.justTouched())
    {
      com.badlogic.gdx.math.Vector3 touch = new com.badlogic.gdx.math.Vector3(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0.0F);
      // Touch input is y-down; unproject converts it into this camera's y-up space so it can be
      // tested against clickBounds.
      this.camera.unproject(touch);
      // a touch inside the corner area closes the screen, any other touch turns the page
      if (this.clickBounds != null && this.clickBounds.contains(touch.x, touch.y))
      {
        SoundManager.getInstance().playSound("click.ogg");
        removeFromParent();
        return;
      }
      // Wraps to the first page after the last: with 3 pages the index runs 0, 1, 2, 0.
      this.pageIndex = ((this.pageIndex + 1) % this.lines.size());
    }
    if ((!ChannelManager.getInstance().getChannel().equals("AUER")) && (!ChannelManager.getInstance().getChannel().equals("GM")))
    {
      if (ChannelManager.getInstance().getChannel().equals("TM")) {
        PalaceWarScreen.getInstance().getActor(1);
      }
    }
    else if (PalaceWarScreen.getInstance().getActor(0) != null) {}
  }
  
  public final void loadContent(int type)
  {
    this.camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
    this.camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0.0F);
    this.camera.update();
    this.batch = new SpriteBatch();
    // Type 0 selects the help text; any other value selects the about text.
    String functionName = type == 0 ? "gameHelp" : "gameAbout";
    PalaceWarScreen palace = PalaceWarScreen.getInstance();
    ConfigNode contentFunction = (ConfigNode)palace.getLuaState().getGlobals().get(functionName);
    // The returned table must supply "text" and "font" entries.
    ConfigElement content = (ConfigElement)palace.getLuaState().execute(contentFunction, this, null, null);
    this.text = DataUtils.asString(content.get("text"));
    String fontFile = "data/" + DataUtils.asString(content.get("font"));
    // The font image shares the font file's name up to its first dot, with a png extension, so
    // "data/font.fnt" gives "data/font.png"; the font name must contain a dot.
    String fontImage = fontFile.substring(0, fontFile.indexOf(".")) + ".png";
    this.font = new BitmapFont(com.badlogic.gdx.Gdx.files.internal(fontFile), com.badlogic.gdx.Gdx.files.internal(fontImage), false);
    this.font.getData().setScale(1.2F * ScriptGameScreen.scaleX);
    // Pages fit a box 40*scaleX narrower and 220*scaleY shorter than the screen; the scale is set
    // first because paginate receives the already scaled font.
    this.lines = TextPager.paginate(this.font, this.text, ScriptGameScreen.screenWidth - 40.0F * ScriptGameScreen.scaleX, ScriptGameScreen.screenHeight - 220.0F * ScriptGameScreen.scaleY);
    this.clickBounds = new com.badlogic.gdx.math.Rectangle(ScriptGameScreen.screenWidth - 105.0F * ScriptGameScreen.scaleX, 5.0F * ScriptGameScreen.scaleY, 105.0F * ScriptGameScreen.scaleX, 105.0F * ScriptGameScreen.scaleY);
    this.pageIndex = 0;
    this.dotsAnimation = AnimationData.load("I_System.xani");
  }
}
