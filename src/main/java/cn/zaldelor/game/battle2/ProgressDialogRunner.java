/*
 * Builds and shows a non-cancellable progress dialog on the Android UI thread and stores it in the
 * loading screen's field, where the screen's later UI task cancels it.
 */
package cn.zaldelor.game.battle2;

import android.app.ProgressDialog;

import cn.zaldelor.anim.ScriptGameScreen;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class ProgressDialogRunner
  implements Runnable
{
  final LoadingScreen screen;
  
  ProgressDialogRunner(LoadingScreen loadingScreen)
  {
    this.screen = loadingScreen;
  }
  
  @Override
  public final void run()
  {
    // The libgdx Android application is an Activity, so it serves as the dialog's context.
    this.screen.progressDialog = new ProgressDialog((AndroidApplication)com.badlogic.gdx.Gdx.app);
    this.screen.progressDialog.setMessage(ScriptGameScreen.getConstant(5));
    this.screen.progressDialog.setCancelable(false);
    this.screen.progressDialog.show();
  }
}
