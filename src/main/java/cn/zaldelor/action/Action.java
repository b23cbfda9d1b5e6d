/*
 * Contract for a frame-updated node that can be paused, stopped and reset, sends messages with two
 * arguments and holds child actions.
 */
package cn.zaldelor.action;

import java.util.Collection;

public interface Action {

	/**
	 * 更新自身数据
	 * @param delta 
	 */
	public void update(float delta);
	
	
	public void sendMessage(int msg, Object arg1, Object arg2);
	
	public void addAction(Action action);
	
	public void setPaused(boolean paused);
	

	public void reset();
	
	public void lateUpdate(float delta);
	
	public void onStop();
	
	public void stopAll();
	
	public boolean isEnded();
	

	public boolean isActive();
	

	public boolean isPaused();
	

	public Collection getChildren();
	
}
