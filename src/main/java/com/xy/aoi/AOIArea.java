/*
 * Keeps a map's area-of-interest index. Moving entities live in square grid cells, and each change
 * is reported through an AOICallback to the cells of the clipped 3×3 block around the affected
 * cell. Static entities are kept out of cells in a separate id map; they are announced to, or
 * withdrawn from, every player entity registered in the area, and each newly added player receives
 * all of them. buildAllGrid must run after construction and before any add, move or query, because
 * only it allocates the cell array. Range queries turn a world box into a cell range and delegate
 * per-cell checks to AOIGrid through small filter objects.
 */
package com.xy.aoi;

import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class AOIArea {

	private final static Logger log = Logger.getLogger(AOIArea.class);

	private VMap map;
	private int width;
	private int height;
	private int gridSize;
	private AOIGrid[][] grids;
	/**
	 * Set only by buildAllGrid; both stay zero until then.
	 */
	private int rowCount, columnCount;
	/**
	 * Nine-slot buffer returned by every findNotifyGrid call. Each call overwrites it, so a caller
	 * must finish with one result before asking for another, and two threads using it at once
	 * would overwrite each other's results.
	 */
	private AOIGrid[] cachedGrids;
	private AOICallback callback;

	/**
	 * Static entities by id; they belong to the whole area rather than to a cell.
	 */
	private TIntObjectHashMap<AOIEntity> staticUnits;
	/**
	 * Non-static entities whose map unit is a Player, by id; they form the audience when static
	 * entities come and go.
	 */
	private TIntObjectHashMap<AOIEntity> playerUnits;
	/**
	 * One reusable procedure: init sets the entity being reported, and clear drops it after each
	 * pass.
	 */
	private StaticReceiveProcedure staticReceiveProcedure;

	public AOIArea(VMap map, int width, int height, int gridSize,
			AOICallback callback) {
		// Non-positive sizes are rejected so the divisions in buildAllGrid and in the coordinate
		// lookups never divide by zero.
		if (width <= 0 || height <= 0 || gridSize <= 0)
			throw new IllegalArgumentException();
		staticUnits = new TIntObjectHashMap<>();
		playerUnits = new TIntObjectHashMap<>();
		staticReceiveProcedure = new StaticReceiveProcedure();

		this.map = map;
		this.width = width;
		this.height = height;
		this.gridSize = gridSize;
		cachedGrids = new AOIGrid[9];
		this.callback = callback;
	}

	public void buildAllGrid() {
		// Counts are rounded up so a partial cell covers the edge: width 100 with gridSize 30
		// gives 3 remainder 10, so 4 columns covering 0..119.
		columnCount = width / gridSize;
		columnCount = width % gridSize == 0 ? columnCount : columnCount + 1;
		rowCount = height / gridSize;
		rowCount = height % gridSize == 0 ? rowCount : rowCount + 1;
		grids = new AOIGrid[rowCount][columnCount];
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				// Each cell keeps its row i and column j, which findNotifyGrid(AOIGrid) reads back
				// to find the neighbours.
				grids[i][j] = new AOIGrid(this, i, j, gridSize);
			}
		}
	}

	protected void forEachPlayer(TObjectProcedure<AOIEntity> procedure) {
		playerUnits.forEachValue(procedure);
	}

	protected void forEachStatic(TObjectProcedure<AOIEntity> procedure) {
		staticUnits.forEachValue(procedure);
	}

	/**
	 * Calls callback.onAdded(walked entity, source) for every entity it walks; returning true
	 * keeps the Trove iteration going.
	 */
	class StaticReceiveProcedure implements TObjectProcedure<AOIEntity> {
		protected AOIEntity source;

		public void init(AOIEntity source) {
			this.source = source;
		}

		@Override
		public boolean execute(AOIEntity entity) {
			callback.onAdded(entity, source);
			return true;
		}

		public void clear() {
			this.source = null;
		}
	}

	public void addEntity(AOIEntity entity) {
		if (entity.isStatic()) {
			staticReceiveProcedure.init(entity);
			// Players are walked before the static entity is stored. Each receives onAdded(player,
			// static entity).
			forEachPlayer(staticReceiveProcedure);
			staticUnits.put(entity.getId(), entity); // id --> AOIEntity
														// static
			staticReceiveProcedure.clear();
			entity.setArea(this);
		} else {
			// Position x selects the column and y the row; a position outside the built grid makes
			// findGrid throw an index exception.
			AOIGrid grid = findGrid((int) entity.getPosition().x,
					(int) entity.getPosition().y); // 找到所在的grid
			grid.addEntity(entity); // 加
			entity.setGrid(grid); // entity
									// 跟格子互相保持
			entity.setArea(this);
			// The entity's own cell is part of the block, so entities sharing the cell are told as
			// well. Null slots mark the unused tail of the shared buffer.
			AOIGrid[] notifyGrids = findNotifyGrid((int) entity.getPosition().x,
					(int) entity.getPosition().y); // 找到九个grid格子
			for (int i = 0; i < notifyGrids.length; i++) {
				if (notifyGrids[i] != null)
					notifyGrids[i].notifyAdded(entity, callback);
			}
			
			// Only players go into playerUnits, so only they hear about static entities added
			// later.
			if (entity.getMapUnit() instanceof Player) {
				playerUnits.put(entity.getId(), entity); // player 如果是玩家保存到 playerUnits
				// 发送当前地图静态物品给玩家
				staticReceiveProcedure.init(entity);
				forEachStatic(staticReceiveProcedure);
				staticReceiveProcedure.clear();
	
			}
		}
	}

	/**
	 * Reverses addEntity; isForced is passed unchanged to every removal notice.
	 */
	public void removeEntity(final AOIEntity entity, final boolean isForced) {
		if (entity.isStatic()) {

			staticUnits.remove(entity.getId());
			// For a static entity, every registered player receives onRemoved(player, entity,
			// isForced).
			forEachPlayer(new TObjectProcedure<AOIEntity>() {
				@Override
				public boolean execute(AOIEntity e) {
					callback.onRemoved(e, entity, isForced);
					return true;
				}
			});
		} else {
			// The entity leaves its cell before the block is notified, and the block is found from
			// its current position. getGrid() must be non-null here, so the entity must have been
			// added first.
			entity.getGrid().removeEntity(entity);
			AOIGrid[] notifyGrids = findNotifyGrid((int) entity.getPosition().x,
					(int) entity.getPosition().y);
			for (int i = 0; i < notifyGrids.length; i++) {
				if (notifyGrids[i] != null)
					notifyGrids[i].notifyRemoved(entity, callback, isForced);
			}
			entity.setGrid(null);

			// A removed player is dropped from the static-entity audience and its viewList is
			// emptied.
			if (entity.getMapUnit() instanceof Player) {
				playerUnits.remove(entity.getId());
				((Player) entity.getMapUnit()).viewList.clear();
			}

		}
	}

	public void entityMoved(AOIEntity entity, Vector2f position) {
		if (entity.isStatic())
			return;

		AOIGrid newGrid = findGrid((int) position.x, (int) position.y);
		AOIGrid oldGrid = entity.getGrid();
		// The position is always updated, but cell membership and notifications change only when
		// the cell changes.
		entity.setPosition(position);
		if (newGrid == oldGrid) {
			return;
		}

		oldGrid.removeEntity(entity);
		newGrid.addEntity(entity);
		entity.setGrid(newGrid);

		// The old and new blocks are compared as sets: cells in both see nothing, cells only in
		// the old block get notifyLeft, and cells only in the new block get notifyEntered.
		// Example: moving from cell (5,5) to (5,6) leaves column 4 of rows 4..6 and enters column
		// 7 of rows 4..6.
		HashSet<AOIGrid> oldSet = new HashSet<AOIGrid>();
		// The shared buffer is copied into a set before the next findNotifyGrid call overwrites
		// it.
		AOIGrid[] oldGrids = findNotifyGrid(oldGrid);
		for (int i = 0; i < oldGrids.length; i++) {
			if (oldGrids[i] != null) {
				oldSet.add(oldGrids[i]);
			}
		}
		HashSet<AOIGrid> newSet = new HashSet<AOIGrid>();
		AOIGrid[] newGrids = findNotifyGrid(newGrid);
		for (int i = 0; i < newGrids.length; i++) {
			if (newGrids[i] != null) {
				newSet.add(newGrids[i]);
			}
		}
		HashSet<AOIGrid> intersection = intersection(oldSet, newSet);
		oldSet.removeAll(intersection);
		newSet.removeAll(intersection);

		Iterator<AOIGrid> ite = oldSet.iterator();
		while (ite.hasNext()) {
			AOIGrid grid = ite.next();
			grid.notifyLeft(entity, callback);
		}
		Iterator<AOIGrid> ite1 = newSet.iterator();
		while (ite1.hasNext()) {
			AOIGrid grid = ite1.next();
			grid.notifyEntered(entity, callback);
		}
	}

	/**
	 * Walks the entity's block in row order and returns the first non-null result of
	 * AOIGrid.visit, or null if no cell yields one.
	 */
	public AOIEntity visit(AOIEntity entity, AOIVisitor visitor) {
		AOIGrid[] notifyGrids = findNotifyGrid(entity.getGrid());
		AOIEntity ret = null;
		for (int i = 0; i < notifyGrids.length; i++) {
			if (notifyGrids[i] != null) {
				ret = notifyGrids[i].visit(entity, visitor);
				if (ret != null) {
					return ret;
				}
			}
		}
		return null;
	}

	/**
	 * 功能:判断视野内是否有玩家
	 */
	public boolean hasPlayerInView(float x, float z) {
		// x selects the column and z the row. A point far outside the grid gives an empty range
		// and false, e.g. row -5 clips to start 0 but end -4.
		int r = (int) (z / gridSize);
		int c = (int) (x / gridSize);
		int startC = AOIArea.max(0, c - 1);
		int endC = AOIArea.min(columnCount - 1, c + 1);
		int startR = AOIArea.max(0, r - 1);
		int endR = AOIArea.min(rowCount - 1, r + 1);
		for (int i = startR; i <= endR; i++) {
			for (int j = startC; j <= endC; j++) {
				AOIGrid grid = grids[i][j];
				if (grid != null && grid.hasPlayer())
					return true;
			}
		}
		return false;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	private AOIGrid findGrid(int x, int y) {
		// Integer division truncates toward zero, so -5 with gridSize 30 still lands in cell 0,
		// while -30 gives -1 and fails.
		int c = x / gridSize;
		int r = y / gridSize;
		try {
			AOIGrid grid = grids[r][c];
		} catch (Exception e) {

			// The exception is only printed here; the return reads the same slot again, so the
			// exception still reaches the caller.
			e.printStackTrace();
		}
		return grids[r][c];
	}

	private AOIGrid[] findNotifyGrid(int x, int y) {
		int c = x / gridSize;
		int r = y / gridSize;
		return findNotifyGrids0(r, c);
	}

	private AOIGrid[] findNotifyGrids0(int r, int c) {
		// Clips the block to the grid, so a corner cell yields 4 cells and an edge cell 6. They
		// are written from slot 0 in row-major order and the remaining slots stay null; the same
		// array is returned every time.
		int startC = AOIArea.max(0, c - 1);
		int endC = AOIArea.min(columnCount - 1, c + 1);
		int startR = AOIArea.max(0, r - 1);
		int endR = AOIArea.min(rowCount - 1, r + 1);
		clearCachedGrid();
		int index = 0;
		for (int i = startR; i <= endR; i++) {
			for (int j = startC; j <= endC; j++) {
				cachedGrids[index++] = grids[i][j];
			}
		}
		return cachedGrids;
	}

	private AOIGrid[] findNotifyGrid(AOIGrid grid) {
		int r = grid.getRow();
		int c = grid.getColumn();
		return findNotifyGrids0(r, c);
	}

	private void clearCachedGrid() {
		for (int i = 0; i < cachedGrids.length; i++) {
			cachedGrids[i] = null;
		}
	}

	private HashSet<AOIGrid> intersection(HashSet<AOIGrid> set1,
			HashSet<AOIGrid> set2) {
		// Builds a new set of cells found in both arguments without changing either one.
		HashSet<AOIGrid> ret = new HashSet<AOIGrid>();
		Iterator<AOIGrid> ite1 = set1.iterator();
		while (ite1.hasNext()) {
			AOIGrid grid = ite1.next();
			if (set2.contains(grid)) {
				ret.add(grid);
			}
		}
		return ret;
	}

	static int max(int a, int b) {
		return a >= b ? a : b;
	}

	static int min(int a, int b) {
		return a <= b ? a : b;
	}

	public void visitRange(AOIEntity source, float x, float z,
			AOIVisitor visitor) {
		// Checks no distance in this class: it calls AOIGrid.visit for the block around the cell
		// holding (x, z).
		gridFilterRange(source, x, z, visitor, gfVisitRange);
	}

	public void visitRange(AOIEntity entity, float range, AOIVisitor visitor) {
		// Centres the query on the entity's own position; the squared range is computed once here
		// and passed down to every cell.
		float rangeSquared = range * range;
		float x = entity.getX();
		float z = entity.getZ();
		gridFilterRange(entity, x, z, range, rangeSquared, visitor,
				gfVisitRange);
	}

	public void visitRange(AOIEntity entity, float x, float z, float range,
			AOIVisitor visitor) {
		float rangeSquared = range * range;
		gridFilterRange(entity, x, z, range, rangeSquared, visitor,
				gfVisitRange);
	}

	public void visitRange(float x, float z, float range, AOIVisitor visitor) {
		float rangeSquared = range * range;
		// Has no source entity; each cell is asked through its source-less visitRange.
		gridFilterRangeAll(x, z, range, rangeSquared, visitor, gfVisitRangeAll);
	}

	public void visitPlayer(AOIEntity source, float x, float z, float range,
			AOIVisitor visitor) {
		float rangeSquared = range * range;
		// Same box scan as the range queries, but each cell is asked through visitPlayer.
		gridFilterPlayer(source, x, z, range, rangeSquared, visitor,
				gfVisitPlayer);
	}

	void gridFilterRange(AOIEntity source, float x, float z,
			AOIVisitor visitor, GridFilterRange filter) {

		int row;// 行
		int col;// 列

		// Row and column are taken from (z, x) without clipping, so a point outside the built grid
		// raises an index exception here.
		row = (int) (z / gridSize);
		col = (int) (x / gridSize);

		AOIGrid grid = grids[row][col];
		if (grid == null)
			return;

		AOIGrid[] notifyGrids = findNotifyGrid(grid);
		for (int i = 0; i < notifyGrids.length; i++) {
			if (notifyGrids[i] != null)
				notifyGrids[i].visit(source, visitor);
		}
	}

	void gridFilterPlayer(AOIEntity source, float x, float z, float range,
			float rangeSquared, AOIVisitor visitor, GridFilterPlayer filter) {
		int rowMin, rowMax, columnMin, columnMax;
		// The circle of radius range around (x, z) becomes its bounding box of cells, then is
		// clipped. Example: with gridSize 10, x 25, z 25 and range 8, rows and columns run from 1
		// to 3.
		rowMin = (int) ((z - range) / gridSize);
		rowMax = (int) ((z + range) / gridSize);
		columnMin = (int) ((x - range) / gridSize);
		columnMax = (int) ((x + range) / gridSize);
		rowMin = max(rowMin, 0);
		rowMax = min(rowMax, this.rowCount - 1);
		columnMin = max(columnMin, 0);
		columnMax = min(columnMax, this.columnCount - 1);
		for (int i = rowMin; i <= rowMax; i++) {
			for (int j = columnMin; j <= columnMax; j++) {
				AOIGrid grid = grids[i][j];
				if (grid == null) {
					continue;
				}
				int ret = filter.visit(grid, source, x, z, range, rangeSquared,
						visitor);
				// 2: stop visiting
				if (ret == 2) {
					return;
				}
			}
		}
	}

	void gridFilterRange(AOIEntity source, float x, float z, float range,
			float rangeSquared, AOIVisitor visitor, GridFilterRange filter) {
		int rowMin, rowMax, columnMin, columnMax;
		// Same clipped box scan as gridFilterPlayer, delegating through the GridFilterRange passed
		// in.
		rowMin = (int) ((z - range) / gridSize);
		rowMax = (int) ((z + range) / gridSize);
		columnMin = (int) ((x - range) / gridSize);
		columnMax = (int) ((x + range) / gridSize);
		rowMin = max(rowMin, 0);
		rowMax = min(rowMax, this.rowCount - 1);
		columnMin = max(columnMin, 0);
		columnMax = min(columnMax, this.columnCount - 1);
		for (int i = rowMin; i <= rowMax; i++) {
			for (int j = columnMin; j <= columnMax; j++) {
				AOIGrid grid = grids[i][j];
				if (grid == null)
					continue;
				int ret = filter.visit(grid, source, x, z, range, rangeSquared,
						visitor);
				if (ret == 2) {
					return;
				}
			}
		}
	}

	void gridFilterRangeAll(float x, float z, float range, float rangeSquared,
			AOIVisitor visitor, GridFilterRangeAll filter) {
		int rowMin, rowMax, columnMin, columnMax;
		// Same clipped box scan, with no source entity handed to the filter.
		rowMin = (int) ((z - range) / gridSize);
		rowMax = (int) ((z + range) / gridSize);
		columnMin = (int) ((x - range) / gridSize);
		columnMax = (int) ((x + range) / gridSize);
		rowMin = AOIArea.max(rowMin, 0);
		rowMax = AOIArea.min(rowMax, rowCount - 1);
		columnMin = AOIArea.max(columnMin, 0);
		columnMax = AOIArea.min(columnMax, columnCount - 1);
		for (int i = rowMin; i <= rowMax; i++) {
			for (int j = columnMin; j <= columnMax; j++) {
				AOIGrid grid = grids[i][j];
				if (grid == null) {
					continue;
				}
				int ret = filter.visit(grid, x, z, range, rangeSquared, visitor);
				if (ret == 2) {
					return;
				}
			}
		}
	}

	/**
	 * Each filter returns the cell's result, and the value 2 ends the caller's box scan.
	 */
	public interface GridFilterPlayer {
		int visit(AOIGrid grid, AOIEntity source, float x, float z,
				float range, float rangeSquared, AOIVisitor visitor);
	}

	public interface GridFilterRange {
		int visit(AOIGrid grid, AOIEntity source, float x, float z,
				float range, float rangeSquared, AOIVisitor visitor);
	}

	public interface GridFilterRangeAll {
		int visit(AOIGrid grid, float x, float z, float range,
				float rangeSquared, AOIVisitor visitor);
	}

	/**
	 * The default filters forward straight to the matching AOIGrid method.
	 */
	GridFilterPlayer gfVisitPlayer = new GridFilterPlayer() {
		@Override
		public int visit(AOIGrid grid, AOIEntity source, float x, float z,
				float range, float rangeSquared, AOIVisitor visitor) {
			return grid.visitPlayer(source, x, z, range, rangeSquared, visitor);
		}
	};

	GridFilterRange gfVisitRange = new GridFilterRange() {
		@Override
		public int visit(AOIGrid grid, AOIEntity source, float x, float z,
				float range, float rangeSquared, AOIVisitor visitor) {
			return grid.visitRange(source, x, z, range, rangeSquared, visitor);
		}
	};
	GridFilterRangeAll gfVisitRangeAll = new GridFilterRangeAll() {
		@Override
		public int visit(AOIGrid grid, float x, float z, float range,
				float rangeSquared, AOIVisitor visitor) {
			return grid.visitRange(x, z, range, rangeSquared, visitor);
		}

	};
}
