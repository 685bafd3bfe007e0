/*
 * Pairs a Line2D with a list of Triangle objects that starts empty.
 */
package com.xy.map.de2;

import java.util.ArrayList;

public class Edge{
    public Line2D line;
    public ArrayList<Triangle> triList = new ArrayList<Triangle>();

    public Edge(Line2D line){
        this.line = line;
    }
}
