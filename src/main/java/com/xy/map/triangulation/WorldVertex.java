/*
 * Stores vertices in a growable array addressed by int index. Polygons keep only these indices,
 * and add appends and returns the new index, so earlier indices keep pointing at the same
 * vertices.
 */
package com.xy.map.triangulation;

import com.xy.math.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class WorldVertex {
    private Vector2f[] verts;

    public WorldVertex(ArrayList<Vector2f> vertList) {
        verts = new Vector2f[vertList.size()];
        // toArray fills the supplied array because it has exactly the list's size.
        verts = vertList.toArray(verts);
    }

    public WorldVertex(Vector2f[] verts) {
        super();
        this.verts = verts;
    }

    public int size() {
        return verts.length;
    }

    public Vector2f get(int index) {
        return verts[index];
    }

    /**
     * Copies the whole array on every call. The returned index is the old length, so a store of 5
     * returns 5.
     */
    public int add(Vector2f vertex) {
        Vector2f[] newVerts = new Vector2f[verts.length + 1];
        System.arraycopy(verts, 0, newVerts, 0, verts.length);
        newVerts[verts.length] = vertex;
        verts = newVerts;
        return verts.length - 1;
    }

    /**
     * No index is returned, and the new entries start at the old size.
     */
    public void add(List<Vector2f> list) {
        Vector2f[] newVerts = new Vector2f[verts.length + list.size()];
        System.arraycopy(verts, 0, newVerts, 0, verts.length);
        System.arraycopy(list.toArray(new Vector2f[0]), 0, newVerts, verts.length, list.size());
        verts = newVerts;
    }

    /**
     * Returns the lowest index whose vertex is equal under Vector2f.equals, or -1 if there is
     * none.
     */
    public int indexOf(Vector2f pos) {
        for (int i = 0; i < verts.length; i++) {
            Vector2f vert = verts[i];
            if (vert.equals(pos))
                return i;
        }
        return -1;
    }
}
