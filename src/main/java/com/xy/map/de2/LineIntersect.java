/*
 * Declares six constants named for ways two lines or segments can relate.
 */
package com.xy.map.de2;

public enum LineIntersect {
    CoLinear,
    LinesIntersect,
    SegmentsIntersect,
    ABisectsB,
    BBisectsA,
    Parallel
}
