/*
 * Keeps a cell-based occupancy map for agents on one map and ticks every agent once per frame.
 * Cells are keyed as row<<16|column. grids holds 0 for free, 1 for occupied and 2 for obstacle,
 * and agentGrids maps occupied keys to their agent. init marks obstacle cells from the polygons
 * before the A* finder is built over the same array. update walks the priority-ordered agent list
 * under its lock. Each moving agent either moves or re-searches a path when its next cell is
 * blocked.
 */
package jif.rvo2;

import com.xy.log.SLog;
import com.xy.map.de2.PolygonEx;
import com.xy.math.Vector2f;
import com.xy.world.obj.MapUnit;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.LinkedList;

public class GAgentManager {
	/**
	 * 5 frames per second gives 200 ms, or 0.2 s, per frame.
	 */
	public static final int framRate = 5;
	public static final float frameTimeMillis = 1000.0f / GAgentManager.framRate;
	public static final float frameTimeSec = frameTimeMillis / 1000.0f;
	// 单位大小
	public static final float GRID_SIZE = 1f;
	
	/**
	 * Probe offsets a quarter cell from the centre. Centre (3.5, 2.5) probes (3.75,2.75),
	 * (3.75,2.25), (3.25,2.25) and (3.25,2.75).
	 */
	private static final float inter = 0.25f;
	private static final float[][] interGrid = new float[][] {
		{inter,inter},
		{inter,-inter},
		{-inter,-inter},
		{-inter,inter},
	};
	
	GAgentLinkList agentList = new GAgentLinkList();
	
	// 打包的障碍物
	public PolygonEx[] obstaclePolygons;
	
	// 每个格子: 0 空, 1 被单位占用, 2 障碍物
	public byte[][] grids;
	// 获取某个可行走位置单位信息 
	public TIntObjectHashMap<GAgent> agentGrids = new TIntObjectHashMap<GAgent>();
	
	Vector2f gridPos = new Vector2f();
	Vector2f nextPos = new Vector2f();
	public int columnCount;
	public int rowCount;
	protected GAStarFinder astar;
	int mapId;
	public GAgentManager(int mapId, PolygonEx[] polygons, int width, int height) {
		this.mapId = mapId;
		this.obstaclePolygons = polygons;
		// The +1 covers the far edge, so a width of 10 gives 11 columns.
		columnCount = (int) (width / GAgentManager.GRID_SIZE + 1);
		rowCount = (int) (height / GAgentManager.GRID_SIZE + 1);
		grids = new byte[rowCount][columnCount];
		this.init();
		astar = new GAStarFinder(grids);
	}
	
	public void init() {
		agentList.clear();
		this.gridPos.zero();
		
		Vector2f center = new Vector2f();
		Vector2f tmp = new Vector2f();
		for (int i=0; i<grids.length; i++) {
			for (int j=0; j<grids[i].length; j++) {
				this.getGridPos(i, j, center);
				// A cell is an obstacle if its centre or any probe point lies inside a polygon.
				// The loop stops at the first probe that hits.
				grids[i][j] = isInPolygons(center) ? (byte) 2 : (byte) 0;
				if (grids[i][j] == 0) {
					for (int k=0; k<interGrid.length; k++) {
						tmp.x = center.x + interGrid[k][0];
						tmp.y = center.y + interGrid[k][1];
						grids[i][j] = isInPolygons(tmp) ? (byte) 2 : (byte) 0;
						if (grids[i][j] == 2) {
							break;
						}
					}
				}
			}
		}
		
		agentGrids.clear();
	}
	
	private boolean isInPolygons(Vector2f pos) {
		if (this.obstaclePolygons == null) {
			return false;
		}
		
		final int len = this.obstaclePolygons.length;
		for (int i=0; i<len; i++) {
			if (this.obstaclePolygons[i].inPolygon(pos.x, pos.y)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Row 2, column 3 maps to the centre (3.5, 2.5).
	 */
	public Vector2f getGridPos(int row, int column, Vector2f ret) {
		return ret.set(column * GAgentManager.GRID_SIZE + GAgentManager.GRID_SIZE * 0.5f, row * GAgentManager.GRID_SIZE + GAgentManager.GRID_SIZE * 0.5f);
	}

	public void update() {
		
		// Locking the list uses the same monitor as its synchronized methods, so adding or
		// removing agents waits until the tick ends.
		synchronized (this.agentList) {
			GAgent agent = agentList.first;
			int findPathCount = 0;
			while (agent != null) {
				try {
					if (agent.isMoving()) {
						agent.nextPos(nextPos);
						int grid = agent.getGrid(nextPos);
						// Unpacks the row<<16|column key returned by getGrid.
						int row = (grid >> 16);
						int column = grid & 0xffff;
						boolean findPath = false;
						// 下个位置有被占用
						if (!findPath) {
							// A path is re-searched only if the agent has not reached its desired
							// cell, cannot pass the next cell, and that cell is out of bounds, an
							// obstacle or held by another agent.
							if (!agent.reachDesiredGrid()) {
								if (!agent.canPassNextGrid()) {
									findPath = this.used(agent, row, column);
								}
							} 
						}
						//如果下个路径无法到达
						if (findPath ) {
							agent.findPath2(row, column, false);
							++findPathCount;
						} else {
							// When move returns true, the agent's movement state is cleared.
							if (agent.move()) {
								agent.clear();
							}
						}
					}
				} catch (Exception e) {
					SLog.info("agent.unit=" + agent.unit + ", mapId=" + mapId + agent.unit.name + "," + agent.unit.getInstanceId());
					e.printStackTrace();
				}
				agent = agent.next;
			}
		}
		
	}
	
	public GAgent getAgent(int grid) {
		return agentGrids.get(grid);
	}
	
	public void clearGird(int row, int col) {
		// 障碍物不能清除
		if (grids[row][col] != 2) {
			grids[row][col] = 0;
			agentGrids.remove(row << 16 | col);
		}
	}
	
	public void fillGrid(GAgent agent, int row, int col) {
		if (grids[row][col] != 2) {
			grids[row][col] = 1;
			agentGrids.put(row << 16 | col, agent);
		}
	}
	
	/**
	 * 判断是否可以通行
	 */
	public boolean canPass(GAgent agent, float x, float y) {
		// x maps to the column and y to the row, so (3.7, 2.2) falls in row 2, column 3.
		int row = (int) (y / GRID_SIZE);
		int col = (int) (x / GRID_SIZE);
		GAgent holder = agentGrids.get(row << 16 | col);
		// With a null agent, only obstacles block. Otherwise a cell held by a different agent also
		// blocks.
		return grids[row][col] != 2 && (agent == null || holder == null || holder == agent);
	}
	
	public LinkedList<GAStarFinder.Node> findPath(GAgent agent, int sx, int sy, int ex, int ey) {
		return astar.findPath(agent, sx, sy, ex, ey, (byte) 0);
	}
	
	public boolean used(GAgent agent, int row, int col) {
		// Out-of-range cells count as used, so they trigger a path search.
		if (row < 0 || row >= grids.length || col < 0 || col >= grids[0].length) {
			return true;
		}
		
		switch (grids[row][col]) {
		case 0:
				return false;
		case 1:
			GAgent another = agentGrids.get(row << 16 | col);
			// A cell held by the asking agent itself does not block it.
			if (agent == another) {
				return false;
			} else {
				return true;
			}
		case 2:
			return true;
		default:
			return true;
		}
		
	}
	
	public boolean isWall(int row, int col) {
		return grids[row][col] == 2;
	}
	
	public GAgent addAgent(MapUnit unit) {
		// The default priority is 10.
		return this.addAgent(unit, 10);
	}
	
	public GAgent addAgent(MapUnit unit, int priority) {
		GAgent agent = new GAgent(this, unit, priority);
		unit.agent = agent;
		return addAgent(agent);
	}
	
	public GAgent addAgent(GAgent agent) {
		agent.setPosition(agent.unit.getPosition(), true);
		int grid = agent.getGrid();
		int row = grid >> 16;
		int col = grid & 0xffff;
		// The cell is marked occupied only if agentGrids already maps this agent's cell key to
		// this agent.
		if (agentGrids.get(grid) == agent) {
			grids[row][col] = 1;
		}
		agent.manager = this;
		// insert orders by ascending priority, so lower values are ticked earlier in update.
		return agentList.insert(agent, agent.priority);
	}
	
	public GAgent removeAgent(GAgent agent) {
		// 还原网格状态
		int grid = agent.getGrid();
		int row = grid >> 16;
		int col = grid & 0xffff;
		// The cell is cleared only if this agent holds it, so another agent's occupancy is left
		// alone.
		if (agentGrids.get(grid) == agent) {
			grids[row][col] = 0;
			agentGrids.remove(grid);
		}
		
		agent.clear();
		agent.fillGrid(0, 0);
		return agentList.remove(agent);
	}
	
	public int getAgentSize() {
		return agentList.size();
	}
	
}
