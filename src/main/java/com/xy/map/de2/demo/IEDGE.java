package com.xy.map.de2.demo;

/**
 * Edge stored as two vertex indices; -1 marks an end that is not set.
 */
class IEDGE {
    int p1 = -1;// 边的第一个顶点的索引
    int p2 = -1; // 边的第二个顶点的索引
}
