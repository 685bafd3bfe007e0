/*
 * Moves one map unit across a grid of one-unit cells while keeping it out of cells held by other
 * agents. The shared GAgentManager records which agent holds each cell and runs A* searches. A
 * caller sets a desired target, which is snapped to a free, reachable cell near it. move() then
 * steps the unit toward an immediate cell centre and pulls the next A* node each time one is
 * reached. findPath2 and findPath re-plan when that route is blocked, and adjustPos does the same
 * when the arrival cell is crowded.
 */
package jif.rvo2;

import com.xy.map.de2.Line2D;
import com.xy.math.Vector2f;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.obj.Summon;
import com.xy.world.player.Player;

import java.util.LinkedList;
import java.util.Random;

import jif.util.RandomUtil;
import jif.util.Time;

/**
 * Defines an agent in the simulation.
 */
public class GAgent {
	/**
	 * Step costs for orthogonal and diagonal moves; 14 is 10 times the square root of two,
	 * rounded.
	 */
	public static final int STEP=10;
	public static final int STEP2=14;
	/**
	 * The eight neighbour offsets as {column delta, row delta, cost}, listed around the cell in
	 * order, starting from the left neighbour.
	 */
	protected static byte[][] PATH_FIND={ {-1, 0, STEP}, {-1, -1, STEP2}, {0, -1, STEP},  {1, -1, STEP2}, {1, 0, STEP}, { 1, 1, STEP2}, {0, 1, STEP}, {-1, 1, STEP2} };
	public static Random rnd=new Random();
	/**
	 * Only setLocalPosition writes this, so it holds whatever position was last pushed in through
	 * that method.
	 */
	private Vector2f position=new Vector2f();
	public MapUnit unit;
	protected GAgent prev;
    protected GAgent next;
    public float radius;
    protected int priority=10;
    /**
     * The zero vector means no target, which is the test isMoving relies on, so a target exactly
     * at the origin reads as idle.
     */
    private Vector2f desiredTarget=new Vector2f();
    /**
     * Distance within which calcDesiredGridTarget keeps the agent on its own cell; setDesireTarget
     * never lets it fall below 0.0001.
     */
    private float stopDis;
	/**
	 * Centre of the cell the agent is heading to on the current leg; move() reports arrival
	 * against this.
	 */
	protected Vector2f desireGridTarget=new Vector2f();
	/**
	 * Centre of the cell move() steps toward this frame, which is usually the next A* node or a
	 * sidestep cell.
	 */
	private Vector2f voGridTarget=new Vector2f();//局部避障最终位置
	private Vector2f dir=new Vector2f();
    private float speed;
    GAgentManager manager;
	public  int  id=0;
	/**
	 * nextRow and nextCol are the cell this agent has registered with the manager, so each
	 * fillGrid call clears this cell before claiming a new one.
	 */
	public  int nextRow;
    public  int nextCol;
    /**
     * Time of the last re-plan in findPath2, used to throttle it.
     */
    int  pathTime;
    /**
     * Cell of the last chosen waypoint, packed as row<<16|column; findPath skips it so the agent
     * does not step back.
     */
    int lastGird;
	/**
	 * Remaining A* nodes, where node.x is the column and node.z is the row; it is set to null once
	 * emptied.
	 */
	LinkedList<GAStarFinder.Node> path;
	/**
	 * Chooses which side of the line from position to desiredTarget the closest-grid searches
	 * accept: Left when true, Right when false.
	 */
	private boolean isCW;   //是否顺时针
	private Line2D line=null;
    public GAgent(GAgentManager manager,MapUnit unit) {
    	this(manager,unit,10);
    }
    public GAgent(GAgentManager manager,MapUnit unit,int priority) {
    	this.manager=manager;
    	this.unit=unit;
    	this.priority=priority;
    	this.id=unit.getInstanceId();
		
    }
    public boolean isFindPath() {
    	if (path==null)return false;
    	return path.size()>0;
	}
    public void clear() {
		pathTime=0;
		path=null;
		setDesireTarget(null);
		isCW=false;
	}
    public boolean reachDesiredGrid() {
    	int col=(int)(position.x/1.0f);
    	int row=(int)(position.y/1.0f);
    	int col2=(int)(desireGridTarget.x/1.0f);
    	int row2=(int)(desireGridTarget.y/1.0f);
    	boolean voGrid=col==col2&&row==row2;
    	return voGrid;
	}

    /**
     * True only when the immediate target is one of the eight neighbour cells and no other agent
     * holds it; the agent's own cell or a cell two away both give false.
     */
    public boolean canPassNextGrid() {
		int col=(int)(position.x/1.0f);
    	int row=(int)(position.y/1.0f);
    	int col2=(int)(voGridTarget.x/1.0f);
    	int row2=(int)(voGridTarget.y/1.0f);
    	int deltax=Math.abs(col2-col);
    	int deltay=Math.abs(row2-row);
    	if (deltax==0&&deltay==1||deltax==1&&deltay==1||deltax==1&&deltay==0) {
    		if (!manager.used(this, row2, col2)) {
    			return true;
			}
		}
    	return false;
	}
    
    public void setSpeed(float speed) {
        if (this.speed!=speed) 
            this.speed=speed;
    }
    public boolean canPass(Vector2f pos) {
    	return canPass(pos.x, pos.y);
    }
    public boolean canPass(final float x,final float z) {
		return manager.canPass(unit.agent,x, z);
	}
    /**
     * Writes position + dir * speed * 0.2 into nextPos, which is the same step move() takes; for
     * example, speed 5 gives one cell per call.
     */
    public void nextPos(Vector2f nextPos) {
    	Vector2f nextPos2=position.add(dir.mult(speed*0.2f));
    	nextPos.set(nextPos2);
	}
    /**
     * Returns the cell centre, so row 4, column 2 gives (2.5, 4.5).
     */
    public Vector2f getGridPos(int row,int column,Vector2f ret) {
		return ret.set(column*1.0f+0.5f,row*1.0f+0.5f);
	}
    public Vector2f getGridPos(float x,float y,Vector2f ret) {
    	int column=(int)(x/1.0f);
    	int row=(int)(y/1.0f);
    	return getGridPos(row, column, ret);
	}
    /**
     * Packs the cell as row<<16|column, so row 3, column 5 gives 196613; the decoders read it back
     * with >>16 and &0xffff.
     */
    public int getGrid(Vector2f pos) {
    	int grid=-1;
    	int row=(int)(pos.y/1.0f);
    	int column=(int)(pos.x/1.0f);
    	grid=(row<<16)|column;
    	return grid;
    }
    public int getGrid() {
    	return getGrid(position);
    }
    public void setRadius(float radius) {
        this.radius=radius;
    }
    public void setPriority(int priority) {
        this.priority=priority;
    }
    public float getSpeed() {
    	return speed;
    }
    public void setDesireTarget(Vector2f target) {
    	setDesireTarget(target,0f);
    }

    /**
     * A null target stops the agent: both targets are zeroed, it claims the cell it stands in, and
     * the unit is told to stop. A non-null target re-plans only when it differs from the current
     * one, so repeating the same target keeps the existing path.
     */
    public void setDesireTarget(Vector2f target, float stopDis) {
		this.stopDis=stopDis;
		if (this.stopDis<0.0001f) this.stopDis=0.0001f;
		if (target==null) {
			desiredTarget.zero();
			voGridTarget.zero();
			fillGrid();
			setPosition(position, true);
			return;
		}
		else if (desiredTarget==null||!desiredTarget.equals(target)) {
			desiredTarget.set(target);
			calcDesiredGridTarget();
		}
	}
	/**
	 * Picks the centre of the cell to walk to. If already within stopDis of the target it stays on
	 * its own cell. Otherwise it searches rings around the target's cell for a free, reachable
	 * cell, which also fills path. If that search fails it falls back to its own cell, and the
	 * result becomes the immediate target.
	 */
	private void calcDesiredGridTarget() {
		float dis=desiredTarget.distance(position);
		if (dis<stopDis) {
			getGridPos(position.x, position.y, desireGridTarget);
		}
		else {
			int dtRow=(int)(desiredTarget.y/1.0f);
		    int dtCol=(int)(desiredTarget.x/1.0f);
		    int endGrid=findClosestGrid(dtRow, dtCol, 1,0);
		    if (endGrid>0) {
		    	int r=endGrid>>16;
		    	int c=endGrid&0xffff;
		    	getGridPos(r, c,desireGridTarget);
		    }
		    else {
		    	getGridPos((int)(position.y/1.0f), (int)(position.x/1.0f),desireGridTarget);
		    }
		}
		
		setVoTarget(desireGridTarget);
	}

	public Vector2f getDesireTarget() {
        return desiredTarget;
    }

    /**
     * The facing only changes when the target differs from the current position, so arriving
     * exactly keeps the previous heading.
     */
    public void setVoTarget(Vector2f target) {
		if (target==null) {
			voGridTarget.zero();
		}
		else {
			voGridTarget.set(target);
			Vector2f dir2=target.subtract(position).normalizeLocal();
			if (!dir2.isZero()) {
				dir=dir2;
			}
			unit.setDirection(dir);
		}
	}
    /**
     * Advances one step toward voGridTarget and returns true once within 0.01 of desireGridTarget.
     */
    public boolean move() {
        Vector2f dir2=voGridTarget.subtract(position).normalizeLocal();
        dir.set(dir2);
       
    	unit.setDirection(dir);
        Vector2f nexFrametPos=position.add(dir.mult(speed*0.2f));
        Vector2f v=voGridTarget.subtract(nexFrametPos);
        float dot=dir.dot(v );
        boolean calcDesiredGrid=false;
        // A positive dot product means the step stops short of the target; zero or negative means
        // it would reach or overshoot, so the agent snaps onto the target instead.
        if (dot>0) {	
        	setPosition(nexFrametPos,false);
		}
        else {
        	setPosition(voGridTarget, false);
        	
        	// Having reached an intermediate cell, the agent takes the next A* node, or re-plans
        	// below once the path is used up.
        	if (!voGridTarget.equals(desireGridTarget)) {
        		if (path!=null&&path.size()>0) {
        			GAStarFinder.Node node=path.remove(0);
					if (path.size()==0) path=null;
					getGridPos(node.z, node.x, desireGridTarget);
					setVoTarget(desireGridTarget);
        			
				}
        		else {
        			calcDesiredGrid=true;
				}
        		
			}
        	
        }
        float dis=desireGridTarget.distanceSquared(position);
        boolean finished=false;
        if (dis<0.0001f) {
        	finished=true; 
			if (finished) {
				setPosition(desireGridTarget, false);
				return true;
			}
		}
        // Re-planning runs after the arrival test, so a step that ends the leg does not search
        // again.
        if (calcDesiredGrid) {
        	calcDesiredGridTarget();
		}
        return false;
    }
    /**
     * True when the cell at pos is held by another agent, or when a neighbouring agent that counts
     * as blocking overlaps pos. A stationary Player blocks any agent. For a Monster, a stationary
     * Summon blocks, and so does any other stationary unit whose radius is at least the Monster's
     * own. Overlap uses the larger radius: radii 0.5 and 0.8 block when the squared distance is
     * below 0.64.
     */
    public boolean needAdjustPos(Vector2f pos){
    	int cRow=(int)(pos.y/1.0f);
    	int cCol=(int)(pos.x/1.0f);
    	boolean used=manager.used(this,cRow,cCol);
		if (used) {
			return true;
		}
		for(int i=0;i<PATH_FIND.length;i++) {
			int grid=((cRow+PATH_FIND[i][1])<<16)|(cCol+PATH_FIND[i][0]);
			GAgent agent=manager.getAgent(grid);
			if (agent!=null) {
				MapUnit unit2=agent.unit;
				
				boolean blocking=false;
				if (unit2 instanceof Player) {
					if (!agent.isMoving()) {
						blocking=true;
					}
				}
				else if (this.unit instanceof Monster) {
					if (unit2 instanceof Summon) {
						if (!agent.isMoving()) {
							blocking=true;
						}
					}
					else {
						if (unit.getRadius()<=unit2.getRadius()) {
							if (!agent.isMoving()) {
								blocking=true;
							}
						}
					}
				}
				if (blocking) {
					float dis=Math.max(unit.getRadius(),unit2.getRadius());
					float dis2=pos.distanceSquared(unit2.position);
					
					if (dis2<dis*dis) {
						return true;
					}
				}
			}
		}
		return false;
    }
    /**
     * Finds a free, reachable cell near the desired target, ignoring the side rule, and makes its
     * centre both the immediate target and the new desired target. The last setDesireTarget call
     * re-runs calcDesiredGridTarget whenever that centre differs from the previous desired target.
     */
    public boolean adjustPos(){
    	int dtRow=(int)(desiredTarget.y/1.0f);
        int dtCol=(int)(desiredTarget.x/1.0f);
        int endGrid=findClosestGrid3(dtRow, dtCol, 1,0);
	    if (endGrid>0) {
	    	int r=endGrid>>16;
	    	int c=endGrid&0xffff;
	    	setDesireTarget(desireGridTarget);
	    	getGridPos(r, c,desireGridTarget);
	    	setVoTarget(desireGridTarget);
	    	setDesireTarget(desireGridTarget);
	    	return true;
	    }
		return false;
    }
    /**
     * Moves this agent's claim to the cell it now stands in, but only if that cell is not held by
     * another agent; otherwise the old claim stays.
     */
    private void fillGrid() {
		int row=(int) (position.y/1.0f);
		int col=(int) (position.x/1.0f);
		if (row!=nextRow||col!=nextCol) {
			if (!manager.used(this, row, col)) {
				manager.clearGird(nextRow, nextCol);
				manager.fillGrid(this, row, col);
				nextRow=row;
				nextCol=col;
			}
		}
	}
    /**
     * Moves the claim without checking whether the new cell is held by another agent.
     */
    protected void fillGrid(int newRow,int newCol) {
    	if (nextRow!=newRow||nextCol!=newCol) {
    		manager.clearGird(nextRow, nextCol);
			manager.fillGrid(this, newRow, newCol);
			nextRow=newRow;
			nextCol=newCol;
    	}
	}
    public Vector2f getVoTarget() {
    	return voGridTarget;
    }
    public boolean isMoving() {
    	return !desiredTarget.isZero();
    }
    public void setPosition(Vector2f pos,boolean stop) {
		setPosition(pos.x, pos.y, stop);
	}
	/**
	 * Only a stopping move claims a cell here; moving claims go through setLocalPosition.
	 */
	public void setPosition(float x,float z,boolean stop) {
		if (stop) {
			fillGrid();	
		}
		unit.setPosition(x, z,stop);
	}
	public void setLocalPosition(Vector2f pos) {
		setLocalPosition(pos.x, pos.y);
	}
	/**
	 * Every position update re-checks the cell claim, so the manager follows the agent from cell
	 * to cell.
	 */
	public void setLocalPosition(float x,float z) {
		position.set(x, z);
		fillGrid();
	}

	public void setAgentManger(GAgentManager manager) {
		this.manager=manager;
	}

	/**
	 * The target row and column are clamped onto the map. Unless force is set, this returns -1
	 * until at least 1000 plus a random extra from RandomUtil has passed since the last re-plan.
	 * Next it searches for a reachable free cell near the target on the isCW side. If that finds
	 * nothing or leaves no path, it falls back to a one-cell sidestep from findPath. Otherwise the
	 * agent heads for the path's first node.
	 */
	public int findPath2(int nextRow, int nextColumn, boolean force) {
		if (nextRow<0) nextRow=0;
    	if (nextRow>manager.rowCount-1) nextRow=manager.rowCount-1;
    	if (nextColumn<0) nextColumn=0;
    	if (nextColumn>manager.columnCount-1) nextColumn=manager.columnCount-1;
    	int deltaTime=Time.currTime-pathTime;
		if (!force&&deltaTime<1000+RandomUtil.getCount(rnd, 0, 1000)) return -1; //时间太少就不用走了
		pathTime=Time.currTime;
		int dtRow=(int)(desiredTarget.y/1.0f);
        int dtCol=(int)(desiredTarget.x/1.0f);
        
    	int grid=findClosestGrid2(dtRow, dtCol, 1,0);
    
    	if (grid<=0||path==null||path.size()==0) {
    		return findPath(nextRow,nextColumn);
    	}
    	else {
        	lastGird=grid;
        	GAStarFinder.Node node=path.remove(0);
	    	getGridPos(node.z, node.x, desireGridTarget);
	    	setVoTarget(desireGridTarget);
    	}
        
    	return grid;
	}
	/**
	 * Scans the square ring of half-width count around the base cell, clamped to the map, going
	 * clockwise from the top-left: top row, right column, bottom row, then left column. It keeps
	 * the free cell closest to desiredTarget that passes needAdjustPos and lies on the isCW side.
	 * Each failure, whether no cell is found or A* returns no path, widens the ring by one through
	 * findClosestGrid. This stops with -1 once depth reaches 8, so count 1 covers a 3x3 ring of 8
	 * cells and count 2 covers a 5x5 ring of 16.
	 */
	public int findClosestGrid2(int baseRow,int baseCol,int count,int depth){
		int minx=baseCol-count;
		int maxx=baseCol+count;
		int miny=baseRow-count;
		int maxy=baseRow+count;
		//左上角开始
		int startC=Math.max(0, minx);
		int endC=Math.min(manager.columnCount-1, maxx);
		int startR=Math.max(0, miny);
		int endR=Math.min(manager.rowCount-1, maxy);
		
		// One Line2D is reused across searches and re-pointed from the current position to the
		// target each time.
		if (line==null) line=new Line2D(position,desiredTarget);
		else line.setPoints(position,desiredTarget);
		final Vector2f gridPos=new Vector2f();
		float disMin=Float.POSITIVE_INFINITY;
		int row=-1;
		int col=-1;
		int r=startR;
		Vector2f basePos=desiredTarget;
		for (int c=startC;c<=endC;c++) {
			if (manager.grids[r][c]==0) {
				getGridPos(r, c, gridPos);
				float gridDis=basePos.distanceSquared(gridPos);
				if (gridDis<disMin) { 
					if (!needAdjustPos(gridPos)) {
						if (line.getSide(gridPos, 0.0001f)==(isCW?Line2D.PointSide.Left:Line2D.PointSide.Right)) {
							disMin=gridDis;
							row=r;col=c;
						}
					}
				}
			}
		}
		int c=endC;
		for (r=startR+1;r<=endR-1;r++) {
			if (manager.grids[r][c]==0) {
				getGridPos(r, c, gridPos);
				float gridDis=basePos.distanceSquared(gridPos);
				if (gridDis<disMin) {
					if (!needAdjustPos(gridPos)) {
						if (line.getSide(gridPos, 0.0001f)==(isCW?Line2D.PointSide.Left:Line2D.PointSide.Right)) {
							disMin=gridDis;
							row=r;col=c;
						}
					}
				}
			}
		}
		r=endR;
		for (c=endC;c>=startC;c--) {
			if (manager.grids[r][c]==0) {
				getGridPos(r, c, gridPos);
				float gridDis=basePos.distanceSquared(gridPos);
				if (gridDis<disMin) {
					if (!needAdjustPos(gridPos)) {
						if (line.getSide(gridPos, 0.0001f)==(isCW?Line2D.PointSide.Left:Line2D.PointSide.Right)) {
							disMin=gridDis;
							row=r;col=c;
						}
						
					}
				}
			}
		}
		c=startC;
		for (r=endR-1;r>=startR+1;r--) {
			if (manager.grids[r][c]==0) {
				getGridPos(r, c, gridPos);
				float gridDis=basePos.distanceSquared(gridPos);
				if (gridDis<disMin) {
					if (!needAdjustPos(gridPos)) {
						if (line.getSide(gridPos, 0.0001f)==(isCW?Line2D.PointSide.Left:Line2D.PointSide.Right)) {
							disMin=gridDis;
							row=r;col=c;
						}
						
					}
				}
			}
		}
		
		if (depth<8) {
			if (row>=0) {
				int startRow = (int)(position.y/1.0f);
		    	int startCol=(int)(position.x/1.0f);
		    	
		    	// A successful search leaves its route in path as a side effect, which move() and
		    	// findPath2 then consume.
		    	path= manager.findPath(this, startRow, startCol, row, col);
		    	if (path==null) {
		    		count++;
		    		depth++;
		    		return findClosestGrid(baseRow, baseCol, count,depth);	
		    	}
		    	else return (row<<16)|col;
			
			}
			else {
				count++;
				depth++;
				return findClosestGrid(baseRow, baseCol, count,depth);
			}
		}
		return -1;
	
	}
	/**
	 * Picks a single neighbouring cell as a sidestep toward the reachable cell near the target. It
	 * returns -1 when no such cell exists, otherwise the agent's own packed cell.
	 */
	public int findPath(int nextRow, int nextColumn) {
    	int dtRow=(int)(desiredTarget.y/1.0f);
        int dtCol=(int)(desiredTarget.x/1.0f);
        int endGrid=findClosestGrid(dtRow, dtCol, 1,0);
        if (endGrid<0) return -1;
        int r=endGrid>>16;
    	int c=endGrid&0xffff;
        int grid=getGrid();
        int r2=grid>>16;
    	int c2=grid&0xffff;
		int minStep=Integer.MAX_VALUE;
		int minStep2=Integer.MAX_VALUE;
		
    	int fr=-1;
    	int fc=-1;
    	int fr2=-1;
    	int fc2=-1;
    	
    	int lastR=lastGird>>16;
		int lastC=lastGird&0xffff;
		Vector2f tmp=new Vector2f();
		//1step
        for (int i=0;i<PATH_FIND.length;i++) {
    		int col=c2+PATH_FIND[i][0];
    		int row=r2+PATH_FIND[i][1];
    		int deltaX=Math.abs(c-col);
    		int deltaY=Math.abs(r-row);
    		int step=deltaX*deltaX+deltaY*deltaY;
    		getGridPos(row, col, tmp);
    		if (lastR==row&&lastC==col) continue; //上一路径点
    		if (!manager.used(this, row, col)&&!needAdjustPos(tmp)) { //过滤占用点
    			if (step<minStep) {
    				minStep=step;
    	    		fc=col;fr=row;
    			}
    		}
    	}
		
        boolean selectFrist=false;
		// An empty next path cell means the first pass's pick is used.
		if (manager.agentGrids.get((nextRow<<16)|nextColumn)==null) selectFrist=true; //下一路径点没有怪物
    	
		//2 step
		if (!selectFrist)
			for (int i=0;i<PATH_FIND.length;i++) {
	    		int col=c2+PATH_FIND[i][0];
	    		int row=r2+PATH_FIND[i][1];
	    		int deltaX=Math.abs(c-col);
	    		int deltaY=Math.abs(r-row);
	    		int step=deltaX*deltaX+deltaY*deltaY;
	    		getGridPos(row, col, tmp);
	    		if (lastR!=row&&lastC!=col) {
	    			if (!manager.used(this, row, col)&&!needAdjustPos(tmp)) { //过滤占用点
	    				if (step<minStep2&&minStep2>=minStep) {
	    					if (col!=fc2&&row!=fr2) {
	    						minStep2=step;
	    			    		fc2=col;fr2=row;
	    					}
	    		    		
	    				}
	    			}
	    		}
	    	}
		
		if (fr>=0) {
			if (!selectFrist&&fr2>=0) {
				fr=fr2;
				fc=fc2;
			}
    		lastGird=((fr<<16)|fc);
    		getGridPos(fr, fc, voGridTarget);
		    setVoTarget(voGridTarget);
		}
		else {
			isCW=!isCW;
		}
    	
		return grid;
    }
    /**
     * Same ring search and widening as findClosestGrid2, except that the bottom row is scanned
     * left to right and the left column top to bottom, which can change which of two equally close
     * cells wins.
     */
    public int findClosestGrid(int baseRow,int baseCol,int count,int depth){
		int minx=baseCol-count;
		int maxx=baseCol+count;
		int miny=baseRow-count;
		int maxy=baseRow+count;
		//左上角开始
		int startC=Math.max(0, minx);
		int endC=Math.min(manager.columnCount-1, maxx);
		int startR=Math.max(0, miny);
		int endR=Math.min(manager.rowCount-1, maxy);
		Vector2f gridPos=new Vector2f();
		float disMin=Float.POSITIVE_INFINITY;
		int row=-1;
		int col=-1;
		
			if (line==null) line=new Line2D(position,desiredTarget);
			else line.setPoints(position,desiredTarget);
			int r=startR;
			Vector2f basePos=desiredTarget;
			for (int c=startC;c<=endC;c++) {
				if (manager.grids[r][c]==0) {
					getGridPos(r, c, gridPos);
					float gridDis=basePos.distanceSquared(gridPos);
					if (gridDis<disMin) {
						if (!needAdjustPos(gridPos)) {
							if (line.getSide(gridPos, 0.0001f)==(isCW?Line2D.PointSide.Left:Line2D.PointSide.Right)) {
								disMin=gridDis;
								row=r;col=c;
							}
						}
					}
				}
			}
			int c=endC;
			for (r=startR+1;r<=endR-1;r++) {
				if (manager.grids[r][c]==0) {
					getGridPos(r, c, gridPos);
					float gridDis=basePos.distanceSquared(gridPos);
					if (gridDis<disMin) {
						if (!needAdjustPos(gridPos)) {
							if (line.getSide(gridPos, 0.0001f)==(isCW?Line2D.PointSide.Left:Line2D.PointSide.Right)) {
								disMin=gridDis;
								row=r;col=c;
							}
						}
					}
				}
			}
			r=endR;
			for (c=startC;c<=endC;c++) {
				if (manager.grids[r][c]==0) {
					getGridPos(r, c, gridPos);
					float gridDis=basePos.distanceSquared(gridPos);
					if (gridDis<disMin) {
						if (!needAdjustPos(gridPos)) {
							if (line.getSide(gridPos, 0.0001f)==(isCW?Line2D.PointSide.Left:Line2D.PointSide.Right)) {
								disMin=gridDis;
								row=r;col=c;
							}
							
						}
					}
				}
			}
			c=startC;
			for (r=startR+1;r<=endR-1;r++) {
				if (manager.grids[r][c]==0) {
					getGridPos(r, c, gridPos);
					float gridDis=basePos.distanceSquared(gridPos);
					if (gridDis<disMin) {
						if (!needAdjustPos(gridPos)) {
							if (line.getSide(gridPos, 0.0001f)==(isCW?Line2D.PointSide.Left:Line2D.PointSide.Right)) {
								disMin=gridDis;
								row=r;col=c;
							}
							
						}
					}
				}
			}
		
		if (depth<8) {
			if (row>=0) {
				int startRow = (int)(position.y/1.0f);
		    	int startCol=(int)(position.x/1.0f);
		    	
		    	path= manager.findPath(this, startRow, startCol, row, col);
		    	if (path==null) {
		    		count++;
		    		depth++;
		    		return findClosestGrid(baseRow, baseCol, count,depth);	
		    	}
		    	else return (row<<16)|col;
			
			}
			else {
				count++;
				depth++;
				return findClosestGrid(baseRow, baseCol, count,depth);
			}
		}
		return -1;
	
	}
    /**
     * Ring search without the side rule, widening through itself when no cell is found and through
     * findClosestGrid when A* fails. It also stops with -1 at depth 8.
     */
    public int findClosestGrid3(int baseRow,int baseCol,int count,int depth){
		int minx=baseCol-count;
		int maxx=baseCol+count;
		int miny=baseRow-count;
		int maxy=baseRow+count;
		//左上角开始
		int startC=Math.max(0, minx);
		int endC=Math.min(manager.columnCount-1, maxx);
		int startR=Math.max(0, miny);
		int endR=Math.min(manager.rowCount-1, maxy);
		Vector2f gridPos=new Vector2f();
		float disMin=Float.POSITIVE_INFINITY;
		int row=-1;
		int col=-1;
		
		int r=startR;
		Vector2f basePos=desiredTarget;
		for (int c=startC;c<=endC;c++) {
			if (manager.grids[r][c]==0) {
				getGridPos(r, c, gridPos);
				float gridDis=basePos.distanceSquared(gridPos);
				if (gridDis<disMin) {
					if (!needAdjustPos(gridPos)) {
						disMin=gridDis;
						row=r;col=c;
					}
				}
			}
		}
		int c=endC;
		for (r=startR+1;r<=endR-1;r++) {
			if (manager.grids[r][c]==0) {
				getGridPos(r, c, gridPos);
				float gridDis=basePos.distanceSquared(gridPos);
				if (gridDis<disMin) { 
					if (!needAdjustPos(gridPos)) {
						disMin=gridDis;
						row=r;col=c;
					}
				}
			}
		}
		r=endR;
		for (c=startC;c<=endC;c++) {
			if (manager.grids[r][c]==0) {
				getGridPos(r, c, gridPos);
				float gridDis=basePos.distanceSquared(gridPos);
				if (gridDis<disMin) { 
					if (!needAdjustPos(gridPos)) {
						disMin=gridDis;
						row=r;col=c;
					}
				}
			}
		}
		c=startC;
		for (r=startR+1;r<=endR-1;r++) {
			if (manager.grids[r][c]==0) {
				getGridPos(r, c, gridPos);
				float gridDis=basePos.distanceSquared(gridPos);
				if (gridDis<disMin) { 
					if (!needAdjustPos(gridPos)) {
						disMin=gridDis;
						row=r;col=c;
					}
				}
			}
		}
		
		
		if (depth<8) {
			if (row>=0) {
				Vector2f p=new Vector2f();
				getGridPos(row, col, p);
				// The chosen cell is checked again before A* is run; if it now needs adjusting,
				// the search moves out to the next ring.
				if (needAdjustPos(p)) {
					count++;
		    		depth++;
		    		return findClosestGrid3(baseRow, baseCol, count,depth);
				}
				else{
					int startRow = (int)(position.y/1.0f);
			    	int startCol=(int)(position.x/1.0f);
			    	
			    	path= manager.findPath(this, startRow, startCol, row, col);
			    	if (path==null) {
			    		count++;
			    		depth++;
			    		return findClosestGrid(baseRow, baseCol, count,depth);	
			    	}
			    	else return (row<<16)|col;
				}
			
			}
			else {
				count++;
				depth++;
				return findClosestGrid3(baseRow, baseCol, count,depth);
			}
		}
		return -1;
	
	}
}
