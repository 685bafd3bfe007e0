/*
 * Contract for deferred reload work: callers set the active flag first, then call execute.
 */
package com.xy.data.handlers;

public interface TemplateChangeHandler {
	
	public void setActive(boolean active);
	
	public boolean isActive();
	
	/**
	 * 是否执行成功
	 */
	public boolean execute();
}
