/*
 * Holds one public mutable float, which starts at 0.
 */
package com.xy.map.de2;

public class FloatRef {
    public float value;
}
