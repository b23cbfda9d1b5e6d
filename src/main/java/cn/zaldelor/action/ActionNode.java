/*
 * Tree node that also takes libGDX input events. It keeps two lists, each created on first use:
 * actions, which update and lateUpdate reach every frame, and children, which those calls skip.
 * Adding or removing a child sends message 0 through sendMessage, with the child as arg1 and 1 for
 * added or 0 for removed. By default sendMessage only passes a message on to the parent, so it
 * climbs to the first node that overrides it or to the root. Stopping a node stops and empties
 * both lists.
 */
package cn.zaldelor.action;

import app.linked.SentinelList;

import com.badlogic.gdx.InputAdapter;

import java.util.Collection;
import java.util.Iterator;

public abstract class ActionNode extends InputAdapter implements Action{

	/**
	 * Set by addAction and addChild; removeFromParent searches the parent's children first, then
	 * its actions.
	 */
	private ActionNode parent;
	private Collection children;
	private Collection actions;
	
	private boolean active = true;
	private boolean ended = false;
	private boolean paused;
	
	@Override
	public void update(float delta) {
		if(this.actions != null){
			Iterator it = this.actions.iterator();
			while(it.hasNext()){
				Action action = (Action) it.next();
				action.update(delta);
			}
		}
	}

	// Messages bubble up to the parent node
	@Override
	public void sendMessage(int msg, Object arg1, Object arg2) {
		if(this.parent != null){
			this.parent.sendMessage(msg, arg1, arg2);
		}
	}

	@Override
	public final void addAction(Action action) {
		if(this.actions == null){
			this.actions = new SentinelList().asCollection();
		}
		((ActionNode) action).parent = this;
		actions.add(action);
	}

	@Override
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean onPress(int x, int y) {
		
		return false;
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void lateUpdate(float delta) {
		if(this.actions != null){
			Iterator it = this.actions.iterator();
			while(it.hasNext()){
				Action action = (Action) it.next();
				action.lateUpdate(delta);
			}
		}
	}

	public final void addChild(Action action){
		if(this.children == null){
			this.children = new SentinelList().asCollection();
		}
		this.children.add(action);
		((ActionNode)action).parent = this;
		// Sent from this node, so an override here sees the add before the parent does.
		this.sendMessage(0, action, 1);
	}

	public boolean onKey(int code) {
		
		return false;
	}

	public boolean onRelease(int x, int y) {
		
		return false;
	}
	

	@Override
	public void onStop() {
		this.stopAll();
	}

	public final void removeFromParent(){
		
		if(this.parent != null){
			boolean success = false;
			if(this.parent.children != null){
				// A child is stopped and unpaused before the parent is told; a node found among
				// the actions is only stopped, with no message.
				if(this.parent.children.remove(this)){
					success = true;
					this.onStop();
					if(this.isPaused()){
						this.setPaused(false);
					}
				}
			}
			if(success){
				this.parent.sendMessage(0, this, 0);
			}else if(this.parent.actions != null && this.parent.actions.remove(this)){
				this.onStop();
			}
		}
		
	}
	

	@Override
	public final void stopAll(){
		
		if(children != null){
			Iterator it = this.children.iterator();
			Action action;
			while(it.hasNext()){
				action = (Action) it.next();
				// Each child is taken out, stopped recursively, unpaused and reported as removed;
				// a child that keeps the default onStop runs stopAll twice.
				this.children.remove(action);
				action.stopAll();
				action.onStop();
				if(action.isPaused()){
					action.setPaused(false);
				}
				this.sendMessage(0, action, 0);
			}
			this.children.clear();
		}
		
		if(this.actions!=null){
			Iterator it = actions.iterator();
			Action action;
			while(it.hasNext()){
				action = (Action) it.next();
				// Actions are stopped but not reported through sendMessage.
				action.onStop();
			}
			this.actions.clear();
		}
		
	}
	

	@Override
	public final boolean isEnded(){
	    return ended;
	}
	

	public final void clearEnded(){
	    ended = false;
	}
	

	@Override
	public final boolean isActive(){
	    return active;
	}
	

	public final void deactivate(){
	    active = false;
	}
	

	@Override
	public final boolean isPaused(){
	    return paused;
	}
	

	@Override
	public final Collection getChildren(){
	    return children;
	}
	
	/**
	 * libGDX input: touchDown hands on to onPress, touchUp to onRelease, keyUp to onKey; the
	 * overridable onPress, onRelease and onKey return false unless a subclass handles the event.
	 * The other InputProcessor methods are InputAdapter's, which return false.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return onPress(x, y);
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return onRelease(x, y);
	}

	@Override
	public boolean keyUp(int keycode) {
		return onKey(keycode);
	}
}
