package cn.zaldelor.game.palaceWar;

import android.os.Bundle;

import cn.telvebex.ui.GameOpenActivity;
import cn.zaldelor.anim.SoundManager;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * The game activity that the opening screen starts: hands the game screen to libGDX.
 */
public class PalaceWarActivity extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the opening screen's sound answer
        if (GameOpenActivity.musicEnabled) {
            SoundManager.getInstance().enable();
        }
        initialize(PalaceWarScreen.getInstance());
    }
}
