/*
 * Waits about half a second after its first update, then queues every asset listed by the Lua
 * global gameLoad on the shared asset manager, runs loadConfig on the palace screen and removes
 * itself. The constructor calls gameLoad once and keeps the returned table. update uses elapsed
 * both as a timer and as a done flag, which turns negative once loading has started. On Android a
 * ProgressDialogRunner posts a progress dialog to the UI thread before queuing, and a second
 * posted task cancels it after loadConfig.
 */
package cn.zaldelor.game.battle2;

import android.app.ProgressDialog;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import cn.zaldelor.script.util.DataUtils;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.AnimationLoaderParameters;
import cn.zaldelor.anim.GameAssetManager;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.anim.SpriteData;
import cn.zaldelor.anim.TileMap;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;

import com.badlogic.gdx.backends.android.AndroidApplication;

public final class LoadingScreen
  extends ActionNode
  implements Action
{
  /**
   * Seconds since the first update, or -1 once loading has started, which makes every later update
   * return early.
   */
  private float elapsed = 0.0F;
  /**
   * Lua table of file names, read with 1-based indices.
   */
  private ConfigElement resources;
  /**
   * Package-private so that ProgressDialogRunner can assign it; both the assignment and the cancel
   * run as tasks on the Android UI thread.
   */
  ProgressDialog progressDialog;
  
  public LoadingScreen()
  {
    clearEnded();
    PalaceWarScreen palace = PalaceWarScreen.getInstance();
    ConfigNode gameLoad = (ConfigNode)palace.getLuaState().getGlobals().get("gameLoad");
    this.resources = ((ConfigElement)palace.getLuaState().execute(gameLoad, this, null, null));
  }
  
  @Override
  public final void lateUpdate(float dt)
  {
    super.lateUpdate(dt);
  }
  
  @Override
  public final void onStop() {}
  
  @Override
  public final void update(float dt)
  {
    super.update(dt);
    if (this.elapsed < 0.0F) {
      return;
    }
    this.elapsed += dt;
    // loading starts once, half a second after the screen is shown
    if (this.elapsed > 0.5F)
    {
      // Marking the screen done before any loading keeps this block to a single run.
      this.elapsed = -1.0F;
      // The progress dialog is only shown on Android; its runner sets the field on the UI thread,
      // so the cancel below is queued there after it.
      if (com.badlogic.gdx.Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
        ((AndroidApplication)com.badlogic.gdx.Gdx.app).runOnUiThread(new ProgressDialogRunner(this));
      }
      GameAssetManager assetManager = ScriptGameScreen.getAssetManager();
      if ((this.resources != null) && (this.resources.size() > 0)) {
        // Lua tables are 1-based, so indices run from 1 to size inclusive.
        for (int i = 1; i <= this.resources.size(); i++)
        {
          String file = DataUtils.asString(this.resources.get(i));
          // bxani is tested before xani because a name ending in "bxani" also ends in "xani"; it
          // is queued under its .xani name with loader parameters.
          if (file.endsWith("bxani")) {
            assetManager.load(file.replaceAll(".bxani", ".xani"), AnimationData.class, new AnimationLoaderParameters());
          } else if (file.endsWith("xani")) {
            assetManager.load(file, AnimationData.class);
          } else if (file.endsWith("xmod")) {
            assetManager.load(file, SpriteData.class);
          } else if (file.endsWith("xmap")) {
            assetManager.load(file, TileMap.class);
          } else if (file.endsWith("png")) {
            // Only textures get the data/ prefix; names with any other ending are not queued.
            assetManager.load("data/" + file, com.badlogic.gdx.graphics.Texture.class);
          }
        }
      }
      // loadConfig runs in the same frame, right after the assets are queued.
      PalaceWarScreen.getInstance().loadConfig();
      if (com.badlogic.gdx.Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
        ((AndroidApplication)com.badlogic.gdx.Gdx.app).runOnUiThread(() -> {
          if (this.progressDialog != null) {
            this.progressDialog.cancel();
          }
        });
      }
      removeFromParent();
    }
  }
}
