/*
 * Re-runs drop table setup through DropUtil.init when flagged. execute does this once after
 * setActive(true), clears the flag and returns true; an unflagged call returns false without work.
 */
package com.xy.data.handlers;

import com.xy.log.LogDecorator;
import com.xy.world.dropgroup.DropUtil;

/**
 * 怪物掉落模板更新处理器
 */
public class MonsterDropTemplateChangeHandler implements TemplateChangeHandler {

	private LogDecorator log = new LogDecorator(MonsterDropTemplateChangeHandler.class);

	private boolean isActive = false;

	@Override
	public boolean execute() {
		if(isActive) {
			log.info("[MonsterDropReInit]start");
			DropUtil.init();
			// No try block surrounds init, so if it throws, the flag stays set and the end message
			// is not logged.
			isActive = false;
			log.info("[MonsterDropReInit]end");
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isActive() {
		return this.isActive;
	}

	@Override
	public void setActive(boolean active) {
		this.isActive = active;
	}

}
