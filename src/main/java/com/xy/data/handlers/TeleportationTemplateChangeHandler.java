/*
 * Flag-driven handler whose reloadTeleportation does no work here: execute clears a set flag and
 * returns true, or returns false when not flagged.
 */
package com.xy.data.handlers;

/**
 * 传送点模板更新处理器
 */
public class TeleportationTemplateChangeHandler implements TemplateChangeHandler {

	private boolean isActive = false;

	@Override
	public boolean execute() {
		if (isActive) {
			reloadTeleportation();
			isActive = false;
			return true;
		}
		return false;
	}

	public void reloadTeleportation() {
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
