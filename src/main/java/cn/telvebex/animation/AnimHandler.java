/*
 * Runs SplashView's button actions. sendDelayed cancels any pending message with the same code
 * before posting, so repeated releases queue only one action. Codes -21 and -22 are Yes and No:
 * Yes switches to the OK/Exit prompt and redraws, and No calls onFailure. Codes -24, -25 and -23
 * end the prompt by finishing the activity and calling onSuccess. -24 and -25 first open a browser
 * through ActivationManager.
 */
package cn.telvebex.animation;

import android.os.Handler;
import android.os.Message;

import cn.telvebex.activation.ActivationManager;

final class AnimHandler extends Handler {
    final SplashView owner;

    AnimHandler(SplashView splashView) {
        super();
        this.owner = splashView;
    }

    public final void sendDelayed(long delayMillis, int what) {
        removeMessages(what);
        sendMessageDelayed(obtainMessage(what), delayMillis);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == -22) {
            SplashView.setAskingMore(false);
            if (this.owner.listener != null) {
                this.owner.listener.onFailure();
            }
        } else if (msg.what == -21) {
            SplashView.setAskingMore(true);
            this.owner.postInvalidate();
        } else if (msg.what == -24 || msg.what == -25) {
            SplashView.setAskingMore(false);
            ActivationManager.openBrowser(this.owner.activity, "http://games.example/a/?utm=pl2");
            this.owner.activity.finish();
            if (this.owner.listener != null) {
                this.owner.listener.onSuccess();
            }
        } else if (msg.what == -23) {
            SplashView.setAskingMore(false);
            this.owner.activity.finish();
            if (this.owner.listener != null) {
                this.owner.listener.onSuccess();
            }
        }
    }
}
