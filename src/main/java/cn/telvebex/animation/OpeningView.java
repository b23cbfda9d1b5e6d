/*
 * Shows a full-screen opening sequence: it first asks whether to play sound, then runs a timed
 * logo animation, then finishes the activity. AnimationHandler calls update about every 85 ms
 * while animating is set. update advances state, phase and frameCount and posts a redraw, and
 * onDraw paints the current picture from those same fields. Touches on the yes or no button set
 * pendingAction, which update reads in the sound state, and a release on a button starts the tick
 * loop. At the end the activity is finished, the listener gets the sound choice, and the sprites,
 * the player and the handler are released.
 */
package cn.telvebex.animation;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import cn.telvebex.activation.ActivationManager;
import cn.telvebex.activation.BooleanCallback;

public final class OpeningView extends View
{
    /**
     * Scale against 240 dpi, set in the constructor; for example 480 dpi gives 2.0.
     */
    public static float density=1.0f;
    
    /**
     * The user's sound choice. It is public and static, so it stays readable after the view is
     * released, and it is passed to the listener at the end.
     */
    public static boolean soundEnabled=false;
    static boolean playing=false;
    
    private Activity activity;
    private BooleanCallback listener=null;
    
    /**
     * Cleared when the sequence ends; after that, update only releases resources.
     */
    private boolean running=true;
    /**
     * While set, each update reschedules itself. A button release sets it, and the end of the
     * sequence or release clears it.
     */
    private boolean animating;
    
    private ImageSprite[] logoFrames,rotateFrames;
    private ImageSprite cmccTitle,star,gameTitle,soundAsk,yesButton,noButton,yesButtonHl,noButtonHl,logo,rocker;
    private int screenWidth,screenHeight;
    private Bitmap buffer;
    private CanvasDrawer drawer;
    private boolean assetsLoaded;
    /**
     * Touch result read by update in state 1: -21 for yes, -22 for no and 0 for neither. onDraw
     * shows the highlighted sprite for the button whose code is pending.
     */
    private int pendingAction;
    
    /**
     * The view starts in the sound prompt; state 2 moves to 3 once its last phase ends.
     */
    private int state=1;//0-Wait,1-Sound,2-Animate,3-End
    /**
     * Sub-step of state 2, from 0 to 3, which onDraw uses to pick the picture.
     */
    private int phase;
    /**
     * Tick counter, reset to 0 at each state or phase change.
     */
    private int frameCount;
    
    /**
     * jitter is in pixels and is not scaled; margin is multiplied by density in the constructor.
     */
    private int jitter=3,margin=10;
    
    private AnimationHandler handler;
    private MediaPlayer player;
    private Resources resources=null;
    private boolean landscape=false;
    
    /**
     * One row per tick of phase 2 and one column per logo slot. Phase 2 begins with frameCount 0,
     * and update leaves it when frameCount reaches the row count, so each of rows 0 to 14 is drawn
     * once on normal ticks.
     */
    private int[][] frameTable=new int[][]{
        {-1,-1,-1},
        {-1, 0,-1},
        {-1,-1,-1},
        {-1, 0, 1},
        { 1,-1, 2},
        { 2, 0, 1},
        { 1,-1, 2},
        {-1,-2, 0},
        { 0,-4,-1},
        {-1,-3, 0},
        {-2,-3,-1},
        {-4,-3, 0},
        {-3,-3,-1},
        {-3,-3,-2},
        {-3,-3,-3},
    };
    
    public OpeningView(Activity activity,BooleanCallback listener)
    {
        super(activity);
        this.activity=activity;
        // Sprites loaded below use this static context.
        ImageSprite.appContext=activity;
        this.listener=listener;
        try{
            // Resources of this same application, used later to look up the sound by name.
            resources=activity.getPackageManager().getResourcesForApplication(activity.getApplicationInfo());
            // landscape ends true only when the current orientation is landscape; onDraw then
            // keeps the sound prompt on the button row.
            if(!(landscape=activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE))landscape=false;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        DisplayMetrics dm=new DisplayMetrics();
        Display display=this.activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth=display.getWidth();
        screenHeight=display.getHeight();
        Log.i("Animation","Screen width="+screenWidth);
        Log.i("Animation","Screen height="+screenHeight);
        // Example: 320 dpi gives 1.333, and margin*=density truncates 13.33 to 13 because the
        // compound assignment casts back to int.
        density=dm.densityDpi/240.0f;
        margin*=density;
        assetsLoaded=true;
        // Loading stops at the first exception, so every sprite after it stays null; assetsLoaded
        // was set beforehand and stays true either way.
        try{
            logoFrames=new ImageSprite[3];
            logoFrames[0]=ImageSprite.load("/OpeningAnimation/g_logo_sp.png");
            logoFrames[1]=ImageSprite.load("/OpeningAnimation/g_logo_cmcc.png");
            logoFrames[2]=ImageSprite.load("/OpeningAnimation/g_logo_cp.png");
            rotateFrames=new ImageSprite[3];
            rotateFrames[0]=ImageSprite.load("/OpeningAnimation/g_rotate_left.png");
            rotateFrames[1]=ImageSprite.load("/OpeningAnimation/g_rotate_mid.png");
            rotateFrames[2]=ImageSprite.load("/OpeningAnimation/g_rotate_right.png");
            cmccTitle=ImageSprite.load("/OpeningAnimation/g_cmcc_title.png");
            star=ImageSprite.load("/OpeningAnimation/g_star.png");
            gameTitle=ImageSprite.load("/OpeningAnimation/g_game_title.png");
            soundAsk=ImageSprite.load("/OpeningAnimation/g_sound_ask.png");
            yesButton=ImageSprite.load("/OpeningAnimation/g_yes.png");
            noButton=ImageSprite.load("/OpeningAnimation/g_no.png");
            yesButtonHl=ImageSprite.load("/OpeningAnimation/g_yes_hl.png");
            noButtonHl=ImageSprite.load("/OpeningAnimation/g_no_hl.png");
            logo=ImageSprite.load("/OpeningAnimation/g_logo.png");
            rocker=ImageSprite.load("/OpeningAnimation/g_rocker.png");
        }catch(Exception e){}
        this.handler=new AnimationHandler(this);
        // The first tick comes 50 ms later. animating is still false then, so that tick does not
        // reschedule and the loop waits for a button release.
        handler.scheduleFrame(50);
    }
    
    /**
     * A press only highlights a button, and only a release starts the frame loop.
     */
    private void handleTouch(int x,int y,boolean released){
        // Each hit box is the button's bounds widened by margin on every side; a 100 px yes button
        // at x 20 with margin 10 answers from x 10 to 130.
        if(yesButton==null||noButton==null)return;
        if(x>=yesButton.getX()-margin&&x<=yesButton.getX()+yesButton.width()+margin&&y>=yesButton.getY()-margin&&y<=yesButton.getY()+yesButton.height()+margin){
            // Once the loop runs, further button touches are ignored, so the choice cannot change.
            if(animating)return;
            pendingAction=-21;
            // On a press this stays false and only a redraw is posted to show the highlight. On
            // the release it becomes true, and the first tick comes 85 ms later.
            animating=released;
            if(animating)
                handler.scheduleFrame(85);
            else postInvalidate();
        }else if(x>=noButton.getX()-margin&&x<=noButton.getX()+noButton.width()+margin&&y>=noButton.getY()-margin&&y<=noButton.getY()+noButton.height()+margin){
            if(animating)return;
            pendingAction=-22;
            animating=released;
            if(animating)
                handler.scheduleFrame(85);
            else postInvalidate();
        }else{
            // A touch outside both buttons clears the highlight; a release there, when not
            // animating, opens a web page.
            pendingAction=0;
            //Locate cp link
            if(animating)return;
            if(!released)return;
            ActivationManager.openBrowser(mContext,"http://portal.example/a/?utm=pl1");
        }
    }
    
    private void prepareDrawer(CanvasDrawer drawer){
        drawer.fillBlack();
        drawer.fillRect(screenWidth,screenHeight);
    }
    
    public final void update(){
        if (running){
            boolean changed=false;
            // The start time lets the reschedule below subtract this tick's own work from the 85
            // ms period.
            long startTime=System.currentTimeMillis();
            frameCount++;
            switch (state){
            case 0:
                // State 0 waits 20 ticks; frameCount rises here, not in onDraw.
                if (frameCount>=20){
                    if(assetsLoaded)
                        state=1;
                    else state=2;
                    frameCount=0;
                    pendingAction=0;
                }
                break;
            case 1:
                // Yes and no each accept three codes; handleTouch sets only -21 and -22.
                if(pendingAction==-21||pendingAction==21||pendingAction==-6){
                    soundEnabled=true;
                    changed=true;
                }else if(pendingAction==-22||pendingAction==22||pendingAction==-7){
                    soundEnabled=false;
                    changed=true;
                }
                // pendingAction is cleared so the choice is acted on once, and the next tick
                // starts phase 0 of state 2.
                if (changed){
                    frameCount=0;
                    state=2;
                    pendingAction=0;
                }
                break;
            case 2:
                // MediaPlayer.create returns null on failure. The exception that follows is
                // swallowed with player still null, so each later tick in state 2 tries again
                // while sound is on.
                if(player==null&&soundEnabled)
                try{
                    player=MediaPlayer.create(activity,resources.getIdentifier("opening_sound","raw",activity.getPackageName()));
                    player.start();
                }catch(Exception e){
                }
                // Phase lengths in ticks: 8 for the title, 3 with only the rocker, one per
                // frameTable row, then 20 holding the final logos.
                switch (phase)
                {
                    case 0:
                        if (frameCount==8)
                        {
                            frameCount=0;
                            phase++;
                        }
                        break;
                    case 1:
                        if (frameCount==3)
                        {
                            frameCount=0;
                            phase++;
                        }
                        break;
                    case 2:
                        if (frameCount==frameTable.length)
                        {
                            frameCount=0;
                            phase++;
                        }
                        break;
                    case 3:
                        if (frameCount==20)
                        {
                            frameCount=0;
                            // This moves state 2 to 3, which the next tick handles.
                            state++;
                        }
                        break;
                }
                break;
            case 3:
                // Clearing running and animating stops the reschedule below, so this case runs
                // once; the activity finishes before the listener receives the sound choice.
                running=false;
                animating=false;
                activity.finish();
                if(listener!=null)
                    listener.onResult(soundEnabled);
                release();
                break;
            }
            // Example: if this tick took 20 ms, the next one is scheduled in 65 ms; a tick taking
            // 85 ms or more leaves a 10 ms gap.
            if(animating){
                postInvalidate();
                long endTime=System.currentTimeMillis();
                if((endTime-startTime)<85)
                    handler.scheduleFrame(85-(endTime-startTime));
                else handler.scheduleFrame(10);
            }
        }else{
            // A tick that arrives after the end only releases again.
            release();
        }
    }
    
    /**
     * Safe to call more than once: every field is null-checked and then nulled. The highlighted
     * button sprites are released here too.
     */
    public final void release()
    {
        try{
            animating=false;
            
            // Both arrays hold three sprites, so one loop covers them.
            for (int i=0;i<3;i++)
            {
                if (logoFrames!=null&&logoFrames[i]!=null)
                {
                    logoFrames[i].release();
                    logoFrames[i]=null;
                }
                if(rotateFrames!=null&&rotateFrames[i]!=null){
                    rotateFrames[i].release();
                    rotateFrames[i]=null;
                }
            }
            if(buffer!=null&&!buffer.isRecycled())buffer.recycle();
            if(star!=null)star.release();
            if(soundAsk!=null)soundAsk.release();
            if(cmccTitle!=null)cmccTitle.release();
            if (gameTitle!=null)gameTitle.release();
            if(rocker!=null)rocker.release();
            if(logo!=null)logo.release();
            if(yesButton!=null)yesButton.release();
            if(noButton!=null)noButton.release();
            if(yesButtonHl!=null)yesButtonHl.release();
            if(noButtonHl!=null)noButtonHl.release();
            logoFrames=null;
            rotateFrames=null;
            star=null;
            soundAsk=null;
            yesButton=noButton=null;
            yesButtonHl=noButtonHl=null;
            logo=cmccTitle=gameTitle=rocker=null;
            buffer=null;
            drawer=null;
            // If stopping or releasing throws, player keeps its reference and only a collection is
            // requested.
            if(player!=null){
                try{
                    if(player.isPlaying())player.stop();
                    player.release();
                    player=null;
                }catch(Exception e){
                    System.gc();
                }
            }
            
            System.gc();
            // Only message 0 is removed before the handler reference is dropped.
            if(handler!=null){
                handler.removeMessages(0);
                handler=null;
            }
        }catch (Exception e){e.printStackTrace();}
    }
    
    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Any exception, such as one from a null sprite, abandons the rest of this frame's
        // drawing.
        try{
            // A screen-sized ARGB_8888 buffer is created on every draw and wrapped with the canvas
            // in a new CanvasDrawer; the field keeps the latest buffer for release to recycle.
            buffer=Bitmap.createBitmap(screenWidth,screenHeight,Bitmap.Config.ARGB_8888);
            this.drawer=new CanvasDrawer(canvas,buffer);
            CanvasDrawer g=this.drawer;
            switch (state)
            {
                case 0:
                    prepareDrawer(g);
                    g.drawImage(gameTitle,screenWidth/2-gameTitle.width()/2,screenHeight/4,80);
                    g.clipRect(screenWidth,screenHeight);
                    break;
                case 1:
                    prepareDrawer(g);
                    // The prompt is laid out bottom-up. The button row sits margin above the
                    // bottom edge, each button margin in from its side.
                    int y=screenHeight-yesButton.height()-margin;
                    g.drawImage(pendingAction==-21?yesButtonHl:yesButton,margin,y,96);
                    g.drawImage(pendingAction==-22?noButtonHl:noButton,screenWidth-noButton.width()-margin,y,96);
                    // In portrait the sound prompt is raised by its own height plus eight margins;
                    // in landscape it shares the button row's y.
                    y-=landscape?0:((soundAsk.height()+8*margin));
                    g.drawImage(soundAsk,(screenWidth-soundAsk.width())/2,y,96);
                    y-=logo.height()+margin;
                    g.drawImage(logo,(screenWidth-logo.width())/2,y,96);
                    // This centres the title in the space above the logo; with the logo top at 600
                    // and a 100 px title, y becomes 250, leaving 250 px above and below.
                    y=(y-gameTitle.height())/2;
                    g.drawImage(gameTitle,(screenWidth-gameTitle.width())/2,y,96);
                    break;
                case 2:
                    prepareDrawer(g);
                    // The rocker is drawn centred in every phase; phase 1 has no case below, so it
                    // shows only the rocker.
                    g.drawImage(rocker,(screenWidth-rocker.width())/2,(screenHeight-rocker.height())/2,96);
                    switch (phase){
                        case 0:
                            // Phase 0 centres logoFrames[1] and the title as a pair; the title's x
                            // works out to the logo's right edge plus two margins.
                            g.drawImage(logoFrames[1],(screenWidth-logoFrames[1].width()-cmccTitle.width())/2,(screenHeight-logoFrames[1].height())/2,96);
                            g.drawImage(cmccTitle,(screenWidth+logoFrames[1].width()-cmccTitle.width())/2+margin*2,(screenHeight-cmccTitle.height())/2,96);
                            break;
                        case 2:
                            // The rocker width is split into three equal slots, and each sprite is
                            // centred in its slot. For a 480 px screen and a 300 px rocker, dx is
                            // 90 and slot 1 starts at 190, so a 60 px logo sits at x 210.
                            int blockWidth=rocker.width();
                            int dx=(screenWidth-blockWidth)/2; 
                            for (int i=0;i<3;i++){
                                // A value of 0 or more shows that rotate frame in the slot; -2
                                // and -4 shift the logo down by twice the jitter or up by the
                                // jitter, -3 shows it in place, and -1 draws nothing.
                                int frameIndex=frameTable[frameCount][i];
                                int basicX=dx+(i*blockWidth/3)+(blockWidth/3-logoFrames[i].width())/2;
                                int basicY=(screenHeight-logoFrames[i].height())/2;
                                // Rotate frames are re-centred by their own size, which may differ
                                // from the logo's.
                                if (frameIndex>=0){
                                    basicX=dx+(i*blockWidth/3)+(blockWidth/3-rotateFrames[frameIndex].width())/2;
                                    basicY=(screenHeight-rotateFrames[frameIndex].height())/2;
                                    g.drawImage(rotateFrames[frameIndex],basicX,basicY,96);
                                }else if(frameIndex==-2){
                                    g.drawImage(logoFrames[i],basicX, basicY+jitter*2,96);
                                }else if(frameIndex==-3){
                                    g.drawImage(logoFrames[i],basicX, basicY,96);
                                }else if(frameIndex==-4){
                                    g.drawImage(logoFrames[i],basicX, basicY-jitter,96);
                                }
                            }
                            break;
                        case 3:
                            // Phase 3 holds all three logos steady in the same slots with no
                            // offset.
                            blockWidth=rocker.width();
                            dx=(screenWidth-blockWidth)/2; 
                            for (int i=0;i<3;i++){
                                g.drawImage(logoFrames[i],dx+(i*blockWidth/3)+(blockWidth/3-logoFrames[i].width())/2,(screenHeight-logoFrames[i].height())/2,96);
                            }
                            break;
                    }
                    break;
            }
        }catch (Exception e){e.printStackTrace();}
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent)
    {
        int x=(int)motionEvent.getX();
        int y=(int)motionEvent.getY();
        // Only down and up are handled; moves and cancels are ignored.
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                handleTouch(x,y,false);
                break;
            case MotionEvent.ACTION_UP:
                handleTouch(x,y,true);
                break;
        }
        // Returning true for every event keeps the view receiving the up that follows a down.
        return true;
    }
}
