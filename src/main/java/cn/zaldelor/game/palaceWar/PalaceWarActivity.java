package cn.zaldelor.game.palaceWar;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * The game activity that the opening screen starts: hands the game screen to libGDX.
 */
public class PalaceWarActivity extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first; initialize then starts libGDX with the instance
        // PalaceWarScreen.getInstance returns.
        super.onCreate(savedInstanceState);
        initialize(PalaceWarScreen.getInstance());
    }
}
