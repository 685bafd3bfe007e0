/*
 * Lists the possible outcomes when two lines or segments are intersected.
 */
package com.xy.map.triangulation;

/**
 * 线交差
 *
 */
public enum  LineIntersect {
    CoLinear,
    LinesIntersect,
    SegmentsIntersect,
    ABisectsB,
    BBisectsA,
    Parallel
}
