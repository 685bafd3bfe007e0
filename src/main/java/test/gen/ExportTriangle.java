/*
 * Triangulates the obstacle polygons of maps with Delaunay and writes each map's triangles to a
 * pretty-printed JSON file. main starts a CqServer and exports one map through genOne, which loads
 * the map data, passes it to triangulation and serializes the triangles. genAll instead loads
 * every map template except four excluded ids, orders the maps by obstacle point count and spreads
 * them over up to five Worker threads, each calling genOne in turn. The two static maps are state
 * shared by genAll's loading callback and its ordering loop.
 */
package test.gen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.xy.cq.CqServer;
import com.xy.data.DataService;
import com.xy.log.SLog;
import com.xy.map.MapData;
import com.xy.map.de2.Delaunay;
import com.xy.map.de2.PolygonEx;
import com.xy.map.de2.Triangle;
import com.xy.template.MapTemplate;
import com.xy.util.FileUtils;
import com.xy.util.IntList;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import java.io.File;
import java.util.ArrayList;

import jif.util.CommonUtil;

public class ExportTriangle {
	/**
	 * Point totals per map id; the ordering loop removes each entry it picks, so the map is empty
	 * once genAll has built its list.
	 */
	static TIntIntHashMap mapId2PointCount = new TIntIntHashMap();
	static TIntObjectHashMap<MapData> mapDatas = new TIntObjectHashMap<>();
	public static void main(String[] args) {
		CqServer main = new CqServer();
		try {
			// A failure here is only printed, and the export below still runs.
			main.init2();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtil.startMainThreadCheck();

		genOne(2004);
	}

	/**
	 * Exports its list of map ids one after another on its own thread. running starts true and is
	 * volatile, so the monitor thread in genAll sees the false written after the last map.
	 */
	static class Worker implements Runnable {
		public volatile boolean running = true;
		public IntList list = new IntList();

		public void start() {
			new Thread(this).start();
		}

		@Override
		public void run() {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				ExportTriangle.genOne(list.get(i));
			}
			running = false;
		}
	}

	public static void genAll(int exlude1, int exlude2, int exlude3, int exlude4) {
		TIntObjectHashMap<MapTemplate> allMapTemplates = (TIntObjectHashMap<MapTemplate>) DataService.instance
				.getTemplateAll(MapTemplate.class);
		IntList list = new IntList();

		allMapTemplates.forEachValue(new TObjectProcedure<MapTemplate>() {

			@Override
			public boolean execute(MapTemplate template) {
				int tid = template.getId();
				try {
					if (!(tid == exlude1 || tid == exlude2 || tid == exlude3 || tid == exlude4)) {
						MapData mapData = MapData.load(tid, template.getSize()[0], template.getSize()[1], false);
						if (mapData != null) {
							mapDatas.put(tid, mapData);
							int count = 0;
							PolygonEx[] obstaclePolygons = mapData.obstaclePolygons;
							for (int i = 0; i < obstaclePolygons.length; i++) {
								PolygonEx p = obstaclePolygons[i];
								count += p.points.size();
							}
							mapId2PointCount.put(tid, count);
						} else {
							// A missing map is only reported, so it gets no count and never
							// reaches a worker.
							new Exception("not data mapid=" + tid).printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		// A repeated maximum search yields ids in descending point count, and the strict
		// comparison keeps the first key met on ties. Example: counts a=10, b=30, c=20 give the
		// list b, c, a.
		while (mapId2PointCount.size() > 0) {
			int maxCount = Integer.MIN_VALUE;
			int maxTid = 0;
			for (int tid : mapId2PointCount.keys()) {
				int count = mapId2PointCount.get(tid);
				if (maxCount < count) {
					maxCount = count;
					maxTid = tid;
				}
			}
			list.add(maxTid);
			mapId2PointCount.remove(maxTid);
			SLog.info("mapId=" + maxTid + ",count=" + maxCount);
		}

		final Worker[] workers = new Worker[5];
		int index = 0;
		// Round-robin assignment puts the heaviest maps on different workers: with the list b, c,
		// a, worker 0 gets b, worker 1 gets c and worker 2 gets a, and a sixth map would join
		// worker 0. Workers are created lazily, so fewer than five maps leave the trailing slots
		// null.
		for (int i = 0; i < list.size(); i++) {
			if (workers[index] == null)
				workers[index] = new Worker();
			workers[index].list.add(list.get(i));
			index++;
			if (index >= workers.length)
				index = 0;
		}
		for (int i = 0; i < workers.length; i++) {
			if (workers[i] != null)
				workers[i].start();
		}

		// Polls every 500 ms until no created worker is still running, then logs the total elapsed
		// seconds once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long t1 = System.currentTimeMillis();
				while (true) {
					boolean finish = true;
					for (int i = 0; i < workers.length; i++) {
						if (workers[i] != null && workers[i].running) {
							finish = false;
							break;
						}
					}
					if (finish) {
						long elapse = System.currentTimeMillis() - t1;
						float elapse2 = elapse / 1000.0f;
						SLog.info("elapse=" + elapse2);
						return;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

	}

	public static void genOne(int mapId) {
		MapTemplate template = (MapTemplate) DataService.instance.getTemplate(MapTemplate.class, mapId);
		MapData mapData = MapData.load(mapId, template.getSize()[0], template.getSize()[1], false);
		if (mapData == null) {
			return;
		}
		ArrayList<Triangle> triangles = triangulation(mapData);
		// Each triangle becomes a six-number array ax, ay, bx, by, cx, cy inside the output array.
		String fileName = DataService.dataDir + "/mapData/server/servermaptri_" + mapId + ".json";
		JsonArray trisJsonArray = new JsonArray();
		for (int i = 0; i < triangles.size(); i++) {
			Triangle tri = triangles.get(i);
			JsonArray triJson = new JsonArray();
			trisJsonArray.add(triJson);
			triJson.add(tri.getPointA().x);
			triJson.add(tri.getPointA().y);
			triJson.add(tri.getPointB().x);
			triJson.add(tri.getPointB().y);
			triJson.add(tri.getPointC().x);
			triJson.add(tri.getPointC().y);
		}
		Gson son = new GsonBuilder().setPrettyPrinting().create();
		String ss = son.toJson(trisJsonArray);
		FileUtils.saveFile(new File(fileName), ss);
	}

	public static ArrayList<Triangle> triangulation(MapData mapData) {
		Delaunay de = new Delaunay();
		ArrayList<PolygonEx> de_Polygons = new ArrayList<PolygonEx>();
		{
			PolygonEx[] obstaclePolygons = mapData.obstaclePolygons;
			for (int i = 0; i < obstaclePolygons.length; i++) {
				PolygonEx p1 = obstaclePolygons[i];
				// Each polygon is cut against every later polygon. p1 is a local that takes the
				// first piece, while the second piece goes through copyTo into the array element
				// p2, so later outer iterations start from the already cut polygon. A failing pair
				// is printed and skipped.
				for (int k = i + 1; k < obstaclePolygons.length; k++) {
					PolygonEx p2 = obstaclePolygons[k];
					try {
						if (p1 != p2) {
							ArrayList<PolygonEx> cutps = p1.cut(p2);
							if (cutps != null) {
								p1 = cutps.get(0);
								cutps.get(1).copyTo(p2);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				de_Polygons.add(p1);
			}
		}
		ArrayList<Triangle> triangles = de.createDelaunay(mapData.mapId, de_Polygons);
		return triangles;
	}

}
