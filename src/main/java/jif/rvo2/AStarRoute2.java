/*
 * Grid A* search over a byte map in which only cells holding 0 are passable. searchPath resets the
 * per-cell tables, opens the start cell and runs aStar. aStar closes the current cell, relaxes its
 * eight neighbours and then scans the whole grid for the cheapest open cell. Each cell's state is
 * five ints in openList, indexed by ISEXIST, EXPENSE, DISTANCE, COST and FATHER_DIR, and the
 * outcome goes to isFound.
 */
package jif.rvo2;

public class AStarRoute2 {
	private byte[][] map;

	private int map_w;

	private int map_h;

	private int start_x;

	private int start_y;

	private int goal_x;

	private int goal_y;

	private boolean[][] closeList;

	public int[][][] openList;

	private int openListLength;

	private static final int EXIST = 1;

	private static final int NOT_EXIST = 0;

	private static final int ISEXIST = 0;

	private static final int EXPENSE = 1;

	private static final int DISTANCE = 2;

	private static final int COST = 3;

	public static final int FATHER_DIR = 4;
	public static final int DIR_NULL = 0;
	public static final int DIR_DOWN = 1;
	public static final int DIR_UP = 2;
	public static final int DIR_LEFT = 3;
	public static final int DIR_RIGHT = 4;
	public static final int DIR_UP_LEFT = 5;
	public static final int DIR_UP_RIGHT = 6;
	public static final int DIR_DOWN_LEFT = 7;
	public static final int DIR_DOWN_RIGHT = 8;

	private int astar_counter;

	private boolean isFound;

	/**
	 * The map is indexed mx[x][y] with width first and needs at least one row. Searches stop after
	 * 5000 iterations.
	 */
	public AStarRoute2(byte[][] mx) {
		this.map = mx;
		this.map_w = mx.length;
		this.map_h = mx[0].length;
		this.astar_counter = 5000;
	}

	/**
	 * The start must lie inside the map, because it is indexed directly.
	 */
	public void searchPath(int sx, int sy, int gx, int gy) {
		this.start_x = sx;
		this.start_y = sy;
		this.goal_x = gx;
		this.goal_y = gy;
		initCloseList();
		initOpenList(this.goal_x, this.goal_y);
		addOpenList(this.start_x, this.start_y);
		this.aStar(this.start_x, this.start_y);
	}

	/**
	 * Dirs 1 to 4 are straight moves costing 10 and dirs 5 to 8 are diagonal moves costing 14; dir
	 * 0 also gives 10.
	 */
	private int getMapExpense(int x, int y, int dir) {
		if (dir < 5)
			return 10;
		return 14;
	}

	/**
	 * From (0,0) to (3,4) this gives 10 * 7 = 70.
	 */
	private int getDistance(int x, int y, int ex, int ey) {
		return 10 * (Math.abs(x - ex) + Math.abs(y - ey));

	}

	private int getCost(int x, int y) {
		return this.openList[x][y][COST];
	}

	private void aStar(int x, int y) {
		for (int t = 0; t < this.astar_counter; t++) {

			// The goal counts only once it is picked as the cheapest open cell, not when it is
			// first reached.
			if (x == this.goal_x && y == this.goal_y) {
				this.isFound = true;
				return;
			}
			if (this.openListLength == 0) {
				this.isFound = false;
				return;
			}

			// remove current point from open list;
			this.removeOpenList(x, y);
			// add to close List
			this.addCloseList(x, y);

			// x,y+1 direction UP
			this.addNewOpenList(x, y, x, y + 1, DIR_UP);
			// x,y-1 direction DOWN
			this.addNewOpenList(x, y, x, y - 1, DIR_DOWN);
			// x-1,y direction RIGHT
			this.addNewOpenList(x, y, x - 1, y, DIR_RIGHT);
			// x+1,y direction LEFT
			this.addNewOpenList(x, y, x + 1, y, DIR_LEFT);
			// x+1,y+1 direction UP_LEFT
			this.addNewOpenList(x, y, x + 1, y + 1, DIR_UP_LEFT);
			// x-1,y+1 direction UP_RIGHT
			this.addNewOpenList(x, y, x - 1, y + 1, DIR_UP_RIGHT);
			// x+1,y-1 direction DOWN_LEFT
			this.addNewOpenList(x, y, x + 1, y - 1, DIR_DOWN_LEFT);
			// x-1,y-1 direction DOWN_RIGHT
			this.addNewOpenList(x, y, x - 1, y - 1, DIR_DOWN_RIGHT);

			// Picks the lowest COST among open cells, with ties going to the first one in x-then-y
			// order. When no cell is open, x and y stay put and the next pass stops on the length
			// check.
			int cost = Integer.MAX_VALUE;
			for (int i = 0; i < this.map_w; i++) {
				for (int j = 0; j < this.map_h; j++) {

					if (this.openList[i][j][ISEXIST] == EXIST) {
						if (cost > this.getCost(i, j)) {
							cost = this.getCost(i, j);
							x = i;
							y = j;

						}
					}

				}

			}

		}
		// Hitting the iteration cap counts as not found.
		this.isFound = false;
		return;
	}

	private void addNewOpenList(int x, int y, int newX, int newY, int dir) {

		if (this.isCanPass(newX, newY) == true) {
			// An open neighbour is updated only when the accumulated EXPENSE through (x, y) is
			// lower.
			if (this.openList[newX][newY][ISEXIST] == EXIST) {
				if (this.openList[x][y][EXPENSE]
						+ this.getMapExpense(newX, newY, dir) < this.openList[newX][newY][EXPENSE]) {
					// new route cost lower
					this.setFatherDir(newX, newY, dir);
					this.setCost(newX, newY, x, y, dir);

				}
			} else {
				this.addOpenList(newX, newY);
				this.setFatherDir(newX, newY, dir);
				// The start cell keeps the base EXPENSE of 10 from initialisation, so every
				// EXPENSE carries that same extra 10; a straight neighbour of the start gets 20.
				this.setCost(newX, newY, x, y, dir);

			}
		}
	}

	private void setCost(int x, int y, int ex, int ey, int dir) {
		this.openList[x][y][EXPENSE] = this.openList[ex][ey][EXPENSE]
				+ this.getMapExpense(x, y, dir);
		this.openList[x][y][DISTANCE] = this.getDistance(x, y, this.goal_x, this.goal_y);
		this.openList[x][y][COST] = this.openList[x][y][EXPENSE]
				+ this.openList[x][y][DISTANCE];
	}

	private void setFatherDir(int x, int y, int dir) {
		this.openList[x][y][FATHER_DIR] = dir;
	}

	/**
	 * Cells that are out of range, non-zero or closed all count as blocked.
	 */
	private boolean isCanPass(int x, int y) {
		if (x >= 0 && x < this.map_w && y >= 0 && y < this.map_h) {
			if (this.map[x][y] != 0)
				return false;
			if (this.isInCloseList(x, y))
				return false;
			return true;
		}
		return false;

	}

	/**
	 * The flag check keeps openListLength equal to the number of open cells, even when a cell is
	 * removed twice.
	 */
	private void removeOpenList(int x, int y) {
		if (this.openList[x][y][ISEXIST] == EXIST) {

			this.openList[x][y][ISEXIST] = NOT_EXIST;
			this.openListLength--;
		}
	}

	private boolean isInCloseList(int x, int y) {
		return this.closeList[x][y];
	}

	private void addCloseList(int x, int y) {
		this.closeList[x][y] = true;

	}

	private void addOpenList(int x, int y) {
		if (this.openList[x][y][ISEXIST] == NOT_EXIST) {
			this.openList[x][y][ISEXIST] = EXIST;
			this.openListLength++;
		}

	}

	private void initCloseList() {
		this.closeList = new boolean[this.map_w][this.map_h];
		for (int i = 0; i < this.map_w; i++) {
			for (int j = 0; j < this.map_h; j++) {
				this.closeList[i][j] = false;
			}
		}

	}

	private void initOpenList(int ex, int ey) {
		this.openList = new int[this.map_w][this.map_h][5];
		for (int i = 0; i < this.map_w; i++) {
			for (int j = 0; j < this.map_h; j++) {
				this.openList[i][j][ISEXIST] = 0;
				this.openList[i][j][EXPENSE] = this.getMapExpense(i, j, 0);
				this.openList[i][j][DISTANCE] = this.getDistance(i, j, ex, ey);
				this.openList[i][j][COST] = this.openList[i][j][EXPENSE]
						+ this.openList[i][j][DISTANCE];
				this.openList[i][j][FATHER_DIR] = 0;
			}
		}
		this.openListLength = 0;
	}

}
