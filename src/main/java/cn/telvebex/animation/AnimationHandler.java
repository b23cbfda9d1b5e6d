/*
 * Runs OpeningView's frame loop on the thread that creates it: message 0 calls the view's update,
 * and any other message code opens a fixed web page through ActivationManager.
 */
package cn.telvebex.animation;

import android.os.Handler;
import android.os.Message;
import cn.telvebex.activation.ActivationManager;

final class AnimationHandler extends Handler
{
    final OpeningView view;
    
    AnimationHandler(OpeningView view){
        super();
        this.view=view;
    }
    
    /**
     * 安排动画执行
     * @param delay 延迟时间（毫秒）
     */
    public final void scheduleFrame(long delay){
        // Any queued frame is dropped first, so at most one frame message is pending.
        removeMessages(0);
        sendMessageDelayed(obtainMessage(0),delay);
    }
    
    @Override
    public final void handleMessage(Message msg){
        if(msg.what==0){
            view.update();
        }else{
            ActivationManager.openBrowser(view.getContext(),"http://portal.example/a/?utm=pl1");
        }
    }
}
