/*
 * Reloads the activity service when flagged: setActive(true) marks pending work, and execute runs
 * the reload once, clears the flag and returns true, while an unflagged call returns false without
 * work. The private constructor leaves creation to HF's reflective access.
 */
package com.xy.data.handlers;

import com.xy.log.LogDecorator;
import com.xy.service.CqActivityService;

import jif.service.ServiceContainer;

public class ActivityTemplateChangeHandler implements TemplateChangeHandler {

	private LogDecorator log = new LogDecorator(ActivityTemplateChangeHandler.class);

	private boolean isActive = false;

	private ActivityTemplateChangeHandler() {
	}

	@Override
	public boolean execute() {
		if (isActive) {
			log.info("[activityReload]start");
			final CqActivityService cas = ServiceContainer.getDefault().get(CqActivityService.class);
			try {
				cas.reload();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flag is cleared even when reload throws, because the exception is only printed,
			// so a failed reload is not retried on the next execute call.
			isActive = false;
			log.info("[activityReload]end");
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
