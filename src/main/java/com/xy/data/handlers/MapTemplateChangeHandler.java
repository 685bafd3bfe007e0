/*
 * Follows the same flag-then-execute cycle as the other handlers: execute calls reloadMaps, which
 * does no work here, then clears the flag and returns true only when it was set.
 */
package com.xy.data.handlers;

import com.xy.log.LogDecorator;

public class MapTemplateChangeHandler implements TemplateChangeHandler {

	private LogDecorator log = new LogDecorator(MapTemplateChangeHandler.class);

	private boolean isActive = false;

	@Override
	public boolean execute() {
		if (isActive) {
			reloadMaps();
			isActive = false;
			return true;
		}
		return false;
	}

	public void reloadMaps() {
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
