/*
 * Declares the events an area reports. The calls made by AOIArea pass the receiving player first
 * and the entity being added or removed second.
 */
package com.xy.aoi;

public interface AOICallback {
    void onAdded(AOIEntity observer, AOIEntity entity);
    void onRemoved(AOIEntity observer, AOIEntity entity,boolean isForced);
    void onEntered(AOIEntity observer, AOIEntity entity);
    void onLeft(AOIEntity observer, AOIEntity entity);
    void onMoved(AOIEntity observer, AOIEntity entity);
    void onTestAdded(AOIEntity observer, AOIEntity entity);
    void onTestRemoved(AOIEntity observer, AOIEntity entity);
}
