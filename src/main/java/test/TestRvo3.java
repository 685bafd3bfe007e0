/*
 * An AWT window that loads map 1001's obstacle polygons, builds a GAgentManager over them, and
 * lets the user place agents with the mouse and watch them steer. A left click queues a monster in
 * RvoRun's pending list; the background RvoRun thread turns queued units into agents and aims them
 * at the newest target player, or at their own spot when there is none. That thread calls
 * manager.update every 200 ms and repaints about every 80 ms. A right click registers a player
 * agent at once and records it as a target. Drawing goes into one shared off-screen image, and
 * game and screen coordinates convert through offset and rate with the y axis flipped.
 */
package test;

import com.xy.cq.CqServer;
import com.xy.data.DataService;
import com.xy.log.SLog;
import com.xy.map.MapData;
import com.xy.map.de2.PolygonEx;
import com.xy.math.FastMath;
import com.xy.math.Vector2f;
import com.xy.template.MapTemplate;
import com.xy.template.MonsterattTemplate;
import com.xy.world.obj.BaseUnit;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JCheckBox;
import javax.swing.event.MouseInputListener;

import jif.rvo2.GAgent;
import jif.rvo2.GAgentManager;
import jif.util.CommonUtil;
import jif.util.Time;

//测试速度冲突
public class TestRvo3 implements KeyListener, MouseInputListener, MouseWheelListener {
	/**
	 * Players always use this radius, both on their agent and when drawn; monsterRadius is only
	 * the base of each monster's random radius.
	 */
	public static float playerRadius = 0.5f;
	public static float monsterRadius = 1f;
	/**
	 * Passed as the stop distance to every setDesireTarget call except the first-target retarget
	 * in addTargetPos, which passes 0.
	 */
	public static float stopDis = 0f;

	/**
	 * Zoom step per wheel notch, set from the north text field, where a blank field gives 2.
	 */
	static float rateScale = 2.0f;
	/**
	 * Time.currTime of the last manager.update call, checked against the 200 ms gap in run.
	 */
	static int agentTime = 0;

	static Canvas2 c;

	TextField tf;

	public static class Canvas2 extends Canvas {
		TestRvo3 tpf;

		public Canvas2(TestRvo3 tpf) {
			this.tpf = tpf;
		}

		@Override
		public void paint(Graphics g) {
			// Redraws the whole scene into the shared image and then copies it out, so each paint
			// shows a complete frame.
			tpf.update(tpf.gg);
			g.drawImage(tpf.image, 0, 0, null);
		}

		/**
		 * Left empty, so the default clear-then-paint never happens; drawing only comes from the
		 * explicit paint calls.
		 */
		@Override
		public void update(Graphics g) {
		}
	}

	/**
	 * The size is fixed, so canvas area beyond 2000x2000 pixels is never drawn.
	 */
	BufferedImage image = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
	Graphics gg = image.getGraphics();
	static boolean showNodeId = true;
	static Vector2f tmp;
	public static GAgentManager manager;
	static RvoRun rvo;

	static class RvoRun extends Thread {
		/**
		 * Cleared by the window-close handler to end the run loop.
		 */
		boolean runing = true;
		ArrayList<GAgent> agents = new ArrayList<>();
		/**
		 * Filled from the UI thread by add and drained by the run loop, both under lock.
		 */
		private ArrayList<MapUnit> pending = new ArrayList<>();
		/**
		 * Set by the Reset button and consumed at the top of the next loop pass, so doReset runs
		 * on the simulation thread.
		 */
		private boolean reset = false;
		final int targetPoGAgentCount = 10;
		/**
		 * Players that act as goals; the last one is the goal for each monster drained from
		 * pending.
		 */
		ArrayList<Player> targetPosList = new ArrayList<>();
		ArrayList<Integer> countList = new ArrayList<>();
		Object lock = new Object();

		public RvoRun() {
			doReset();
		}

		public void reset() {
			reset = true;
		}

		public void addTargetPos(Player player) {
			targetPosList.add(player);
			countList.add(0);
			// Only adding the first target retargets existing agents, skipping the player itself;
			// later targets reach only agents added afterwards or mouse-follow moves.
			if (targetPosList.size() == 1) {
				for (GAgent a : agents) {
					if (a.unit != player)
						a.setDesireTarget(player.getPosition(), 0f);
				}
			}
		}

		public void clearTargetPos() {
			synchronized (lock) {
				targetPosList.clear();
				for (GAgent a : agents) {
					// Each agent is cleared while lock is held, so pending cannot be drained in
					// between.
					a.clear();
				}
			}
		}

		public void doReset() {
			// The class monitor is the one update holds while iterating agents, so a repaint never
			// walks the list while it is cleared.
			synchronized (TestRvo3.class) {
				agents.clear();
			}
			manager.init();
			clearTargetPos();
			manager.init();
		}

		public void add(MapUnit unit) {
			synchronized (lock) {
				pending.add(unit);
			}
		}

		public void run() {
			while (runing) {
				Time.update();
				// With no manager the loop spins on without sleeping.
				if (manager == null)
					continue;
				long t1 = System.currentTimeMillis();
				if (reset) {
					reset = false;
					doReset();
				}
				// Each queued unit becomes an agent whose radius, speed, priority and position are
				// copied from the unit.
				if (pending.size() > 0) {
					synchronized (lock) {
						for (MapUnit unit : pending) {
							GAgent agent = manager.addAgent(unit);
							synchronized (TestRvo3.class) {
								agents.add(agent);
							}
							// nextFloat is in [0,1), so with monsterRadius 1 the radius lies in
							// (0.2, 1.2]; the unit gets the same value so the drawing matches.
							float radius = 0.2f + monsterRadius - rnd.nextFloat();
							agent.setRadius(radius);
							unit.setRadius(radius);

							agent.setSpeed(((BaseUnit) unit).moveSpeed);
							agent.setPriority(1);
							agent.setPosition(unit.position, true);
							// With no target the agent desires its own position and so holds
							// still.
							if (targetPosList.size() == 0) {
								agent.setDesireTarget(unit.getPosition(), stopDis);
							} else {
								agent.setDesireTarget(targetPosList.get(targetPosList.size() - 1).getPosition(),
										stopDis);
							}
						}
						pending.clear();
					}
				}
				if (Time.currTime - agentTime > 200.f) {
					agentTime = Time.currTime;
					manager.update();// 200毫秒更新一次
				}
				long elapse = System.currentTimeMillis() - t1;
				// Passes longer than 10 ms are logged.
				if (elapse > 10) {
					SLog.info("elapse=" + elapse);
				}
				Graphics g = c.getGraphics();
				c.paint(g);
				g.dispose();
				try {
					// Keeps each pass near 80 ms: an elapse of 30 sleeps 50, and an elapse over 80
					// sleeps 0.
					long s = 80 - elapse;
					if (s < 0) {
						s = 0;
					}
					Thread.sleep(s);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	static boolean followMouseCheck = false;
	static JCheckBox followMouseCheckBox;

	public static void main(String[] args) {
		cqServer = new CqServer();
		try {
			cqServer.init2();
			CommonUtil.startMainThreadCheck();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int mapId = 1001;

		MapTemplate template = DataService.instance.getTemplate(MapTemplate.class, mapId);
		mapData = MapData.load(mapId, template.getSize()[0], template.getSize()[1]);
		width = mapData.mapWidth;
		height = mapData.mapHeight;
		de_Polygons2 = mapData.obstaclePolygons;
		int maxAccel = 1;
		// The manager must exist before RvoRun is built, because its constructor calls doReset,
		// which calls manager.init.
		manager = new GAgentManager(maxAccel, de_Polygons2, width, height);
		rvo = new RvoRun();

		Frame f = new Frame("Canvas");
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				rvo.runing = false;
				System.exit(0);
			}
		});

		TestRvo3 test_MyCanvas = new TestRvo3();
		c = new Canvas2(test_MyCanvas);
		test_MyCanvas.tf = new TextField();
		f.add("South", test_MyCanvas.tf);
		f.add("Center", c);
		TextField input = new TextField();
		input.addTextListener(new TextListener() {

			@Override
			public void textValueChanged(TextEvent e) {
				String text = input.getText();
				try {
					// A string that fails to parse is ignored and rateScale keeps its last value.
					if (text == null || text != null && text.trim().equals("")) {
						rateScale = 2;
					} else {
						rateScale = Float.parseFloat(text);
					}
				} catch (Exception e2) {
				}
				c.paint(c.getGraphics());
			}
		});
		followMouseCheckBox = new JCheckBox("follow mouse");
		followMouseCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Flips the flag, not reading the box; mousePressed keeps the two aligned with
				// setSelected, which fires no action event.
				followMouseCheck = !followMouseCheck;
			}
		});
		Button button1 = new Button("Reset");
		button1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Only raises the flag; the actual reset waits for the simulation thread.
					rvo.reset();
					c.paint(c.getGraphics());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		Button button2 = new Button("Clear target Pos");
		button2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				rvo.clearTargetPos();
				c.paint(c.getGraphics());
			}
		});
		Panel p = new Panel();
		p.add(input);
		p.add(followMouseCheckBox);
		p.add(button1);
		p.add(button2);
		f.add("North", p);

		f.setSize(1500, 1000);
		c.addMouseListener(test_MyCanvas);
		c.addMouseWheelListener(test_MyCanvas);
		c.addMouseMotionListener(test_MyCanvas);
		c.addKeyListener(test_MyCanvas);

		f.setVisible(true);
		rvo.start();
	}

	/**
	 * Screen pixel where the game origin lands; y 1000 puts the origin near the bottom so game y
	 * grows upward.
	 */
	Point offset = new Point(0, 1000);
	/**
	 * Pixels per game unit, kept within 0.5 to 1000 by the wheel handler.
	 */
	static float rate = 20;
	static CqServer cqServer;
	static MapData mapData;
	static PolygonEx de_Polygons2[];
	static int width, height;

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.drawImage(image, 0, 0, null);
	}

	public void update(Graphics g) {
		g.setColor(Color.white);
		// Clears far beyond the image on both sides, so it covers the whole area whatever offset
		// is.
		g.clearRect(-10000, -10000, 20000, 20000);
		g.fillRect(-10000, -10000, 20000, 20000);

		drawGrid(g);

		g.setColor(Color.black);
		for (PolygonEx pe : de_Polygons2) {
			Polygon p = new Polygon();
			for (int i = 0; i < pe.points.size(); i++) {
				Vector2f v = pe.points.get(i);
				java.awt.Point point = game2Show(v);
				p.addPoint(point.x, point.y);
			}
			g.drawPolygon(p);
		}
		synchronized (TestRvo3.class) {
			for (var a : rvo.agents) {
				drawUnit(g, a.unit);
			}
		}
	}

	/**
	 * Draws cyan lines one game unit apart, then fills each occupied cell of manager.grids, green
	 * when the agent keyed to that cell is a player and gray otherwise.
	 */
	void drawGrid(Graphics g) {
		g.setColor(Color.cyan);
		int pex = (int) (offset.x + width * rate);
		int pey = (int) (offset.y - height * rate);
		for (int i = 0; i < width; i++) {
			int px = (int) (offset.x + i * rate);
			g.drawLine(px, offset.y, px, pey);
		}
		for (int i = 0; i < height; i++) {
			int py = (int) (offset.y - i * rate);
			g.drawLine(offset.x, py, pex, py);
		}
		g.setColor(Color.gray);
		byte[][] grids = manager.grids;
		TIntObjectHashMap<GAgent> agentGrids = manager.agentGrids;
		for (int r = 0; r < grids.length; r++) {
			for (int c = 0; c < grids[r].length; c++) {
				if (grids[r][c] > 0) {
					int x = (int) (offset.x + c * rate);
					// Row r spans game y r to r+1, and screen y grows downward, so the cell's top
					// edge is at offset.y minus (r+1)*rate.
					int y = (int) (offset.y - (r + 1) * rate);
					// The key packs row and column: r=3, c=5 gives 3<<16|5 = 196613.
					GAgent agent = agentGrids.get(r << 16 | c);
					if (agent != null && agent.unit instanceof Player) {
						g.setColor(Color.green);
					} else {
						g.setColor(Color.gray);
					}
					try {
						g.fillRect(x, y, (int) (1f * rate), (int) (1f * rate));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Players are red at playerRadius and others blue at their own radius; a heading line two
	 * radii long starts at the centre.
	 */
	void drawUnit(Graphics g, MapUnit unit) {
		float radius = unit.getRadius();
		if (unit instanceof Player) {
			g.setColor(Color.red);
			radius = playerRadius;
		} else {
			g.setColor(Color.blue);
		}
		radius *= rate;
		int radiusInt = (int) (radius);
		Point point = game2Show(unit.position);
		g.drawOval((int) (point.x - radius), (int) (point.y - radius), (radiusInt << 1), (radiusInt << 1));
		g.drawOval((int) (point.x - radius), (int) (point.y - radius), (radiusInt << 1), (radiusInt << 1));

		Vector2f foward = unit.getDirection();
		// Converts the truncated pixel radius back to game units and doubles it: radius 0.5 at
		// rate 20 gives 10 px, so 10/20*2 = 1 unit, a 20 px line.
		Vector2f pos = unit.getPosition().add(foward.mult(radiusInt / rate * 2));
		Point point2 = game2Show(pos);
		g.drawLine(point.x, point.y, point2.x, point2.y);
	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	static Random rnd = new Random();

	@Override
	public void mouseClicked(MouseEvent e) {
		c.requestFocus();
		// A left click queues one monster at the cursor with speed 3 and a random angle in [-180,
		// 180).
		if (e.getButton() == MouseEvent.BUTTON1) {
			MonsterattTemplate mat = new MonsterattTemplate();
			if (mat != null) {
				for (int i = 0; i < 1; i++) {
					Monster m = new Monster(mat, (int[][]) null);
					m.setMoveSpeed(3f);
					m.setPosition(show2Game(e.getPoint()), false);
					float angle = (rnd.nextFloat() * 360f - 180f);
					m.setAngle(angle);
					rvo.add(m);
				}
			}
			c.paint(c.getGraphics());
		} else if (e.getButton() == MouseEvent.BUTTON3) {
			Player player = new Player();
			// The id is the target count before this one, so players get 0, 1, 2 and so on.
			player.setInstanceId(rvo.targetPosList.size());
			player.setPosition(show2Game(e.getPoint()), true);
			float angle = (rnd.nextFloat() * 360f - 180f);
			FastMath.getForward(angle, player.getDirection());

			player.setMoveSpeed(4f);
			// Unlike monsters, the player agent is created here on the UI thread rather than
			// through pending.
			GAgent agent = manager.addAgent(player);
			agent.setRadius(playerRadius);
			player.setRadius(playerRadius);
			agent.setSpeed(player.moveSpeed);
			synchronized (TestRvo3.class) {
				rvo.agents.add(agent);
			}
			agent.setPriority(0);
			agent.setPosition(player.getPosition(), true);
			rvo.addTargetPos(player);
		}

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Only single notches count: down lowers rate by rateScale, floored at 0.5, and up raises
		// it, capped at 1000; rate 20 with scale 2 goes to 18 or 22.
		if (e.getWheelRotation() == 1) {
			rate -= rateScale;
			if (rate < 0.5f) {
				rate = 0.5f;
			}
			c.paint(c.getGraphics());
		} else if (e.getWheelRotation() == -1) {
			rate += rateScale;
			if (rate > 1000) {
				rate = 1000;
			}
			c.paint(c.getGraphics());
		}
		refreshInfo();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Dropping the anchor on release or exit keeps the next drag from jumping by the distance
		// moved in between.
		lastDragPoint = null;
	}

	Point lastDragPoint = null;
	static int gridx;
	static int gridy;

	@Override
	public void mouseExited(MouseEvent e) {
		lastDragPoint = null;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		lastDragPoint = e.getPoint();
		// A middle press toggles mouse-follow and keeps the checkbox in step.
		if (e.getButton() == MouseEvent.BUTTON2) {
			followMouseCheck = !followMouseCheck;
			followMouseCheckBox.setSelected(followMouseCheck);
		}
	}

	public void refreshInfo() {
		if (mapData != null)
			tf.setText("mapId=" + mapData.mapId + ", mapName=" + mapData.mapName + ", rate=" + rate + ",agentCount="
					+ manager.getAgentSize() + ", offset(" + offset.x + ", " + offset.y + ")grid(" + gridx + ", "
					+ gridy + ")screenPos(" + screenPos.x + ", " + screenPos.y + "), mapPos" + mapPos.format(2));
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Pans by the pixel delta since the last drag event.
		if (lastDragPoint != null) {
			int xx = e.getX() - lastDragPoint.x;
			int yy = e.getY() - lastDragPoint.y;
			offset.x += xx;
			offset.y += yy;
		}
		lastDragPoint = e.getPoint();
		refreshInfo();
		c.paint(c.getGraphics());
	}

	static Point screenPos = new Point();
	static Vector2f mapPos = new Vector2f();

	@Override
	public void mouseMoved(MouseEvent e) {
		if (followMouseCheck) {
			// Takes lock and then the class monitor: moves the newest target player to the cursor
			// and retargets every agent that is not a target player.
			synchronized (rvo.lock) {
				synchronized (TestRvo3.class) {
					if (rvo.targetPosList.size() > 0) {
						int index = rvo.targetPosList.size() - 1;
						rvo.targetPosList.get(index).setPosition(show2Game(e.getPoint()), true);
					}
					for (GAgent agent : rvo.agents) {
						boolean isContinue = false;
						for (Player player : rvo.targetPosList) {
							if (player == agent.unit) {
								isContinue = true;
								break;
							}
						}
						if (isContinue) {
							continue;
						}
						agent.setDesireTarget(show2Game(e.getPoint()), stopDis);
					}
				}
			}
			c.paint(c.getGraphics());
		}
		screenPos = e.getPoint();
		mapPos = show2Game(screenPos);
		// Casting truncates toward zero, so map y -0.5 falls in grid 0 like 0.5 does.
		gridx = (int) (mapPos.x / 1f);
		gridy = (int) (mapPos.y / 1f);
		refreshInfo();
	}

	/**
	 * Inverse of game2Show: with offset (0,1000) and rate 20, screen (100,900) gives game (5,5).
	 */
	public Vector2f show2Game(java.awt.Point point) {
		return new Vector2f((float) (point.x - offset.x) / rate, -(float) (point.y - offset.y) / rate);
	}

	public Vector2f show2Game(java.awt.Point point, Vector2f ret) {
		ret.set((float) (point.x - offset.x) / rate, -(float) (point.y - offset.y) / rate);
		return ret;
	}

	public java.awt.Point game2Show(Vector2f pos) {
		// Truncates to whole pixels, so game (5,5) maps back to (100,900) under the same offset
		// and rate.
		return new java.awt.Point((int) (offset.x + (pos.x * rate)), (int) (offset.y - (pos.y * rate)));
	}

}
