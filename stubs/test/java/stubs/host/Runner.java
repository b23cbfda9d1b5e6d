/*
 * Starts the program with Robolectric as its host (see README, Start): launches the launcher
 * activity, answers the opening screen, then runs the steps given in -Dsteps, separated by
 * commas: "tap X Y", "press X Y", "release X Y", "back", "key CODE", "frames N". Each step runs
 * the frames that follow it and prints what the screen shows. Run on the test classpath.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import cn.telvebex.ui.GameOpenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Runner {

    @Test
    public void run() {
        Host host = new Host().launch(GameOpenActivity.class, new Intent(Intent.ACTION_MAIN));
        System.out.print(host.describe());
        for (String step : System.getProperty("steps", "").split(",")) {
            String[] words = step.trim().split("\\s+");
            switch (words[0]) {
                case "tap":
                    host.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    break;
                case "press":
                    host.touch(MotionEvent.ACTION_DOWN, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    break;
                case "release":
                    host.touch(MotionEvent.ACTION_UP, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    break;
                case "back":
                    host.key(KeyEvent.KEYCODE_BACK);
                    break;
                case "key":
                    host.key(Integer.parseInt(words[1]));
                    break;
                case "frames":
                    host.frames(Integer.parseInt(words[1]));
                    break;
                default:
                    continue;
            }
            Intent started = shadowOf(host.activity).peekNextStartedActivity();
            boolean followed = host.follow();
            System.out.print("> " + step.trim() + "\n" + host.describe());
            if (started != null && !followed) {
                System.out.println("started: " + started.getAction() + " " + started.getDataString());
            }
        }
    }
}
