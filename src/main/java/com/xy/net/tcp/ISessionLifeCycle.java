package com.xy.net.tcp;

/**
 * Marks an object told about a connector's session life cycle.
 */
public interface ISessionLifeCycle {
}
