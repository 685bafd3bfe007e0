/*
 * Loads and caches the geometry of each map from JSON files under DataService.dataDir. Obstacle
 * and safe-area polygons come from servermappoly_<id>.json and, optionally, triangles from
 * servermaptri_<id>.json feed a NavMesh. load returns the cached instance when the id is already
 * present, so width, height and loadTriangle only count on the first call. Obstacle edges become
 * NavMesh constraint lines before the triangles load. Segment checks and path finding go through
 * that NavMesh, while point checks test the polygons directly.
 */
package com.xy.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xy.data.DataService;
import com.xy.map.de2.PolygonEx;
import com.xy.map.de2.Triangle;
import com.xy.map.path.Cell;
import com.xy.map.path.Line2D;
import com.xy.map.path.NavMesh;
import com.xy.map.path.Path;
import com.xy.math.Vector2f;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapData
{
	private static final Logger log = LoggerFactory.getLogger(MapData.class);
	/**
	 * Static cache shared by all callers and keyed by map id; entries are added once polygon
	 * parsing finishes and are never removed here.
	 */
	protected static TIntObjectHashMap<MapData> mapDatas = new TIntObjectHashMap<MapData>();
	public int mapId;
	public String mapName;
	public int columnCount;
	public int rowCount;
	public PolygonEx[] obstaclePolygons;
	public PolygonEx[] safePolygons;
	public NavMesh navMesh;
	public int mapWidth;
	public int mapHeight;
	public ArrayList<Triangle> triangles = new ArrayList<Triangle>();

	private MapData()
	{

	}

	public static MapData load(int mapId, int mapWidth, int mapHeight)
	{
		return load(mapId, mapWidth, mapHeight, true);
	}

	public static MapData load(int mapId, int mapWidth, int mapHeight, boolean loadTriangle)
	{
		// A cache hit returns the stored instance even if it was built with other dimensions.
		MapData mapData = mapDatas.get(mapId);
		if (mapData != null)
		{
			return mapData;
		}
		mapData = new MapData();
		mapData.mapId = mapId;
		mapData.mapWidth = mapWidth;
		mapData.mapHeight = mapHeight;
		String fileName = DataService.dataDir + "/mapData/server/servermappoly_" + mapId + ".json";
		JsonParser jp = new JsonParser();
		FileReader fr = null;
		try
		{
			fr = new FileReader(new File(fileName));
		}
		catch (FileNotFoundException e)
		{
			// A missing polygon file yields null and nothing is cached, so a later call tries the
			// file again.
			return null;
		}
		log.info("[LOAD_MAPDATA]ID[" + mapId + "]");
		JsonObject jsonObj = jp.parse(fr).getAsJsonObject();
		try
		{
			fr.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		jsonObj.get("mapId");
		mapData.mapName = jsonObj.get("mapName").getAsString();

		JsonArray collisionDatas = jsonObj.getAsJsonArray("collisionDatas");
		int count1 = collisionDatas.size();
		PolygonEx[] polygons = new PolygonEx[count1];
		// Each collision entry becomes one polygon built from its areaServerData points in file
		// order; x and y come in as strings and are parsed as floats.
		for (int i = 0; i < count1; i++)
		{
			JsonObject jo2 = collisionDatas.get(i).getAsJsonObject();
			JsonArray areaData = jo2.getAsJsonArray("areaServerData");
			int count2 = areaData.size();
			ArrayList<Vector2f> points = new ArrayList<Vector2f>();
			for (int k = 0; k < count2; k++)
			{
				JsonObject jo = areaData.get(k).getAsJsonObject();
				float x = Float.parseFloat(jo.get("x").getAsString());
				float y = Float.parseFloat(jo.get("y").getAsString());
				points.add(new Vector2f(x, y));
			}
			polygons[i] = new PolygonEx(points);
		}
		mapData.obstaclePolygons = polygons;

		// Safety areas use the same entry layout as the collision data.
		JsonArray safeDatas = jsonObj.getAsJsonArray("safetyAreaDatas");
		count1 = safeDatas.size();
		mapData.safePolygons = new PolygonEx[count1];
		for (int i = 0; i < count1; i++)
		{
			JsonObject jo2 = safeDatas.get(i).getAsJsonObject();
			JsonArray areaData = jo2.getAsJsonArray("areaServerData");
			int count2 = areaData.size();
			ArrayList<Vector2f> points = new ArrayList<Vector2f>();
			for (int k = 0; k < count2; k++)
			{
				JsonObject jo = areaData.get(k).getAsJsonObject();
				float x = Float.parseFloat(jo.get("x").getAsString());
				float y = Float.parseFloat(jo.get("y").getAsString());
				Vector2f v = new Vector2f(x, y);
				points.add(v);
			}
			mapData.safePolygons[i] = new PolygonEx(points);
		}

		// The instance is cached before the triangle step, so if the triangle file is missing, the
		// cached entry keeps its polygons while navMesh stays null.
		mapDatas.put(mapId, mapData);
		if (loadTriangle)
		{
			mapData.loadTriangle();
		}
		return mapData;
	}

	/**
	 * Static count, across every map loaded, of triangle corners that were swapped for an equal
	 * vertex already seen.
	 */
	static int saveCount = 0;

	public void loadTriangle()
	{

		String fileName = DataService.dataDir + "/mapData/server/servermaptri_" + mapId + ".json";
		File file = new File(fileName);
		FileReader fr = null;
		try
		{
			fr = new FileReader(file);
		}
		catch (FileNotFoundException e)
		{
			// Thrown before navMesh is assigned, so a missing triangle file leaves the previous
			// navMesh value in place.
			throw new IllegalArgumentException();
		}

		// Maps each vertex to one shared instance so that equal coordinates use the same Vector2f
		// object; lookups with newly built vectors only hit if Vector2f compares by value.
		HashMap<Vector2f, Vector2f> cachePos = new HashMap<Vector2f, Vector2f>();
		navMesh = new NavMesh();
		for (PolygonEx po : obstaclePolygons)
		{
			ArrayList<Vector2f> verts = po.points;
			int size = verts.size();
			for (int i = 0; i < size; i++)
			{
				Vector2f v1 = verts.get(i);
				// The modulo wraps the last vertex back to the first, so a 4-point polygon gives
				// edges 0-1, 1-2, 2-3 and 3-0.
				Vector2f v2 = verts.get((i + 1) % size);
				navMesh.addConstrainLine(new Line2D(v1, v2));
				// Obstacle vertices go into the cache first, so triangle corners that land on them
				// reuse the objects held by the constraint lines.
				cachePos.put(v1, v1);
			}
		}
		JsonParser jp = new JsonParser();
		JsonArray jsonArray = jp.parse(fr).getAsJsonArray();
		try
		{
			fr.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		int size = jsonArray.size();
		for (int i = 0; i < size; i++)
		{
			// Each triangle is a flat array of six numbers: ax, ay, bx, by, cx, cy.
			JsonArray triJson = jsonArray.get(i).getAsJsonArray();
			float ax = triJson.get(0).getAsFloat();
			float ay = triJson.get(1).getAsFloat();
			float bx = triJson.get(2).getAsFloat();
			float by = triJson.get(3).getAsFloat();
			float cx = triJson.get(4).getAsFloat();
			float cy = triJson.get(5).getAsFloat();
			Vector2f pa = new Vector2f(ax, ay);
			Vector2f pb = new Vector2f(bx, by);
			Vector2f pc = new Vector2f(cx, cy);
			// For each corner, an equal cached vertex replaces the new one; otherwise the new one
			// becomes the shared instance.
			Vector2f cpa = cachePos.get(pa);
			if (cpa != null)
			{
				pa = cpa;
				saveCount++;
			}
			else
			{
				cachePos.put(pa, pa);
			}

			Vector2f cpb = cachePos.get(pb);
			if (cpb != null)
			{
				pb = cpb;
				saveCount++;
			}
			else
			{
				cachePos.put(pb, pb);
			}

			Vector2f cpc = cachePos.get(pc);
			if (cpc != null)
			{
				pc = cpc;
				saveCount++;
			}
			else
			{
				cachePos.put(pc, pc);
			}

			Triangle tri = new Triangle(pa, pb, pc);
			triangles.add(tri);
		}
		// Runs only after all constraint lines have been added and every triangle has been built.
		navMesh.loadFromData(triangles);
	}

	/**
	 * True when the point lies in any safe polygon; with no safe polygons it is always false.
	 */
	public boolean isSafe(float x, float z)
	{
		if (safePolygons != null)
		{
			for (int i = 0; i < safePolygons.length; i++)
			{
				if (safePolygons[i].inPolygon(x, z))
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean isInMap(Vector2f pos)
	{
		return isInMap(pos.x, pos.y);
	}

	public boolean isInMap(float x, float z)
	{
		// Bounds are exclusive on every side, e.g. with width 1000, x 999.5 is inside but x 0 and
		// x 1000 are not.
		return x > 0 && x < mapWidth && z > 0 && z < mapHeight;
	}

	public boolean canPass(float x, float z)
	{
		if (!isInMap(x, z))
		{
			return false;
		}
		// A point inside any obstacle polygon is blocked; with no obstacles, being in bounds is
		// enough.
		if (obstaclePolygons != null)
		{
			for (int i = 0; i < obstaclePolygons.length; i++)
			{
				if (obstaclePolygons[i].inPolygon(x, z))
				{
					return false;
				}
			}
		}
		return true;
	}

	public boolean canPass(Vector2f start, Vector2f end)
	{
		if (!isInMap(start) || !isInMap(end))
		{
			return false;
		}
		// Unlike the four-float overload, this one treats a missing navMesh as blocked.
		if (navMesh != null)
		{
			return !navMesh.intersectContrains2(start, end);
		}
		return false;
	}

	public boolean canPass(float ax, float ay, float bx, float by)
	{
		if (!isInMap(ax, ay) || !isInMap(bx, by))
		{
			return false;
		}
		if (navMesh != null)
		{
			return !navMesh.intersectContrains2(ax, ay, bx, by);
		}
		// With no navMesh, only the bounds check decides.
		return true;
	}

	/**
	 * Needs a loaded navMesh. An endpoint outside every cell falls back to the closest cell, so a
	 * path can be built toward a point that lies off the mesh.
	 */
	public boolean findPath(Path path, Vector2f startPos, Vector2f endPos, float entityRadius)
	{
		Cell startCell = navMesh.findCell(startPos);
		Cell endCell = navMesh.findCell(endPos);

		if (startCell == null)
		{
			startCell = navMesh.findClosestCell(startPos);
		}
		if (endCell == null)
		{
			endCell = navMesh.findClosestCell(endPos);
		}
		return navMesh.buildNavigationPath(path, startCell, startPos, endCell, endPos, entityRadius);
	}

	/**
	 * Synchronized on this instance. Unlike findPath, an endpoint outside any cell gives false,
	 * and reachability means that a path built with radius 0 is not empty.
	 */
	public synchronized boolean canPass2(Vector2f startPos, Vector2f endPos)
	{
		if (!isInMap(startPos) || !isInMap(endPos))
		{
			return false;
		}
		Cell startCell = navMesh.findCell(startPos);
		if (startCell == null)
		{
			return false;
		}
		Cell endCell = navMesh.findCell(endPos);
		if (endCell == null)
		{
			return false;
		}
		Path navPath = new Path();
		navMesh.buildNavigationPath(navPath, startCell, startPos, endCell, endPos, 0);
		return navPath.size() > 0;
	}

	/**
	 * Loads map 1002 with a 1000 by 1000 area, reading both the polygon and the triangle file.
	 */
	public static void main(String[] args) throws Exception
	{
		MapData md = new MapData();
		MapData.load(1002, 1000, 1000);
	}
}
