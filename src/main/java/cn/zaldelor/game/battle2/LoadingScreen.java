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

/**
 * Waits briefly, queues every asset listed in the "gameLoad" config for loading, loads the game
 * config, then removes itself.
 */
public final class LoadingScreen
  extends ActionNode
  implements Action
{
  private float elapsed = 0.0F;
  private ConfigElement resources;
  ProgressDialog progressDialog;
  
  public LoadingScreen()
  {
    clearEnded();
    PalaceWarScreen localPalaceWarScreen = PalaceWarScreen.getInstance();
    ConfigNode localConfigNode = (ConfigNode)localPalaceWarScreen.getLuaState().getGlobals().get("gameLoad");
    this.resources = ((ConfigElement)localPalaceWarScreen.getLuaState().execute(localConfigNode, this, null, null));
  }
  
  @Override
  public final void lateUpdate(float paramFloat)
  {
    super.lateUpdate(paramFloat);
  }
  
  @Override
  public final void onStop() {}
  
  @Override
  public final void update(float paramFloat)
  {
    super.update(paramFloat);
    // A negative value marks loading as already started, so later updates do nothing.
    if (this.elapsed < 0.0F) {
      return;
    }
    this.elapsed += paramFloat;
    // loading starts once, half a second after the screen is shown
    if (this.elapsed > 0.5F)
    {
      this.elapsed = -1.0F;
      // The progress dialog is only shown on Android; its runner sets the field on the UI thread,
      // so the cancel below is queued there after it.
      if (com.badlogic.gdx.Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
        ((AndroidApplication)com.badlogic.gdx.Gdx.app).runOnUiThread(new ProgressDialogRunner(this));
      }
      GameAssetManager localGameAssetManager = ScriptGameScreen.getAssetManager();
      if ((this.resources != null) && (this.resources.size() > 0)) {
        for (int i = 1; i <= this.resources.size(); i++)
        {
          String str = DataUtils.asString(this.resources.get(i));
          // "bxani" is checked before "xani", which it also ends with; the asset is queued under
          // its ".xani" name with loader parameters. Names that match no suffix are skipped.
          if (str.endsWith("bxani")) {
            localGameAssetManager.load(str.replaceAll(".bxani", ".xani"), AnimationData.class, new AnimationLoaderParameters());
          } else if (str.endsWith("xani")) {
            localGameAssetManager.load(str, AnimationData.class);
          } else if (str.endsWith("xmod")) {
            localGameAssetManager.load(str, SpriteData.class);
          } else if (str.endsWith("xmap")) {
            localGameAssetManager.load(str, TileMap.class);
          } else if (str.endsWith("png")) {
            localGameAssetManager.load("data/" + str, com.badlogic.gdx.graphics.Texture.class);
          }
        }
      }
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
