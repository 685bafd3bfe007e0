package com.xy.map.de2.demo;

/**
 * Triangle stored as three vertex indices; unlike IEDGE, unset fields read 0.
 */
class ITRIANGLE {

    int p1; // 三角形第一个顶点的索引
    int p2; // 三角形第二个顶点的索引
    int p3; // 三角形第三个顶点的索引
}
