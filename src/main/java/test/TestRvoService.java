/*
 * Runs a desktop debug viewer for one game map, showing its obstacle and safe polygons, its
 * navigation triangles, its RVO agent grid and the live units on it. It can start standalone
 * through main, which boots the server services, or as a platform Service through startup, which
 * also repaints on every updater tick. showMap copies the chosen map's data into static fields,
 * and init builds the window. Canvas2.paint renders everything through update(Graphics) into an
 * off-screen image, with game2Show mapping game coordinates to pixels. Mouse handlers change the
 * view offset, zoom, selection and path endpoints, then call paint. Both entry points call showMap
 * before init, so map fields are set before the first paint reads them.
 */
package test;

import com.xy.Platform;
import com.xy.cq.CqServer;
import com.xy.data.DataService;
import com.xy.def.JobType;
import com.xy.def.SkillShapeType;
import com.xy.log.SLog;
import com.xy.map.MapData;
import com.xy.map.VMap;
import com.xy.map.VMapVisitor;
import com.xy.map.de2.PolygonEx;
import com.xy.map.de2.Triangle;
import com.xy.map.path.Path;
import com.xy.math.Vector2f;
import com.xy.net.CqServiceContainer;
import com.xy.service.ChatServiceEx;
import com.xy.service.MapService;
import com.xy.template.MonsterattTemplate;
import com.xy.world.combat.Attack;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Firewall;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.obj.Npc;
import com.xy.world.obj.Summon;
import com.xy.world.obj.TransferUnit;
import com.xy.world.player.Cheat;
import com.xy.world.player.Player;
import com.xy.world.skill.Skill;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputListener;

import jif.persist.EntityManagerFactory;
import jif.rvo2.GAgent;
import jif.rvo2.GAgentManager;
import jif.service.Service;
import jif.updater.Updatable;
import jif.updater.impl.SimpleUpdater;
import jif.util.CommonUtil;

/**
 * One class serves as the service, the updater callback and the canvas input listener. init
 * creates a separate instance for the listeners, so nearly all shared state is static and both
 * instances see it.
 */
public class TestRvoService implements Service, Updatable, KeyListener, MouseInputListener, MouseWheelListener {
	
	//是否服务器模式
	static boolean serverMode = false;
	
	static int defaultMapId = 1002;
	
	/**
	 * Zoom step in pixels per game unit, added or removed on each single wheel notch.
	 */
	static float rateScale = 2;
	
	static Canvas2 c;
	
	static TextField   tf;
	static String  s;
	
	
	/**
	 * Fixed 2000 by 2000 off-screen buffer that every frame is drawn into before being copied to
	 * the canvas. Anything beyond it is clipped.
	 */
	static BufferedImage image;
	
	static {
		image = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
	}

	/**
	 * Graphics of the off-screen image, passed to update(Graphics) by Canvas2.paint.
	 */
	static Graphics gg = image.getGraphics();

	static boolean showNodeId = true;

	static Vector2f tmp;

	static boolean followMouseCheck = false;
	
	//地图的静态信息，可以用于导航到任意点
	
	static PolygonEx[] de_Polygons2;
	static PolygonEx[] safePolygons;
	
	static ArrayList<Triangle> triangles = new ArrayList<Triangle>();
	
	static Path path; //寻路路径
	static Vector2f fromPos; //寻路起始点
	static Vector2f toPos; //寻路结束点
	
	static int width; //地图宽度    //从地图文件读取
	static int height; //地图高度  //从地图文件读取
	
	static CqServer cqServer;

	/**
	 * The game origin sits 1000 pixels down the canvas, so positive game y draws upward from
	 * there.
	 */
	static final Point defaultOffset = new Point(0,1000);
	static final float defaultRate = 20;
	static Point offset = new Point(defaultOffset.x, defaultOffset.y);//游戏坐标原点对应的显示坐标
	static float rate = defaultRate; //计算坐标的比率  游戏单位坐标*rate=jfrm的像素单位
	
	static Player gmPlayer; //gm角色  不是保存到数据库的角色
	static MapData mapData; //当前地图
	static GAgentManager agentManager; //当前地图的RVO代理管理器
	static VMap map;
	
	static boolean showTriangle; //显示三角形
	static boolean showWall = true; //显示墙
	static boolean showInstId = false;
	static boolean selectMode = true; //选取模式  否则为gm拉怪模式
	
	/**
	 * Unit last clicked in select mode. It is filled when drawn and described in the info area.
	 */
	static MapUnit selectedUnit;
	
	static JTextArea infoArea;
	static JLabel monsterIdLabel;
	static ArrayList<MonsterattTemplate> monsterTempList = new ArrayList<>();
	/**
	 * Index into monsterTempList. It stays aligned with the combo box because both are filled in
	 * the same forEachValue pass.
	 */
	static int selectMonsterIndex;
	
	@Override
	public void startup() throws Exception {
		// The platform updater then calls update() on each tick, so the view follows live unit
		// movement without input events.
		serverMode = true;
		Platform.getUpdater().addSyncUpdatable(this);
		
		showMap(defaultMapId);
		init();
	}
	
	
	//init
	public static void init(){
		Frame frame = new Frame("Canvas");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		Panel   panel   =   new   Panel();   

		// A new instance, separate from the one the platform started, owns the canvas and receives
		// the mouse and key events.
		TestRvoService test_MyCanvas = new TestRvoService();
		c = new Canvas2(test_MyCanvas);
		
		tf = new TextField();
		
		
		JCheckBox showWallCheckBox = new JCheckBox("墙");
		showWallCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each flag only flips. The new value shows on the next paint, either the next
				// updater tick or the next input that repaints.
				showWall = !showWall;
			}
		});
		showWallCheckBox.setSelected(showWall);

		JCheckBox showTriangleCheckBox = new JCheckBox("三角形");
		showTriangleCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showTriangle = !showTriangle;
			}
		});
		
		JCheckBox showInstIdCheckBox = new JCheckBox("InstId");
		showInstIdCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showInstId = !showInstId;
			}
		});
		showInstIdCheckBox.setSelected(showInstId);
		
		JCheckBox selectModeCheckBox = new JCheckBox("点选模式");
		selectModeCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectMode = !selectMode;
			}
		});
		selectModeCheckBox.setSelected(selectMode);
		
		JButton gmCommandButton = new JButton("GM命令");
		gmCommandButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// A null result (dialog cancelled) or blank input is ignored. Cheat failures
					// are printed rather than shown to the user.
					String cmd = JOptionPane.showInputDialog("GM命令");
					if(cmd != null && cmd.trim().length() > 0){
						Cheat.cheat(gmPlayer, cmd);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		
		JButton jumpMapButton = new JButton("跳地图");
		jumpMapButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String cmd = JOptionPane.showInputDialog("map Id");
				if(cmd != null && cmd.trim().length() > 0){
					// Non-numeric input makes parseInt throw NumberFormatException. An id with no
					// map is logged by showMap, which keeps the current map.
					showMap(Integer.parseInt(cmd));
				}
			}
		});
		
		JButton allMapButton = new JButton("所有地图");
		allMapButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String mapInfo = DataService.instance.allMapInfo();
				JOptionPane.showMessageDialog(panel, mapInfo);
			}
		});
		
		JButton clearPathButton = new JButton("清除路径");
		clearPathButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing all three fields returns right-click navigation to picking a fresh
				// start point.
				fromPos = null;
				toPos = null;
				path = null;
				c.paint(c.getGraphics());
			}
		});
		
		JButton resetPositionButton = new JButton("复位显示");
		resetPositionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				resetPosition();
			}
		});
		
		final JLabel monsterIdLabel = new JLabel("100004");
		
		final JComboBox comboBox = new JComboBox();
		comboBox.setMaximumRowCount(50);
		
		TIntObjectHashMap<MonsterattTemplate> mats = (TIntObjectHashMap<MonsterattTemplate>) DataService.instance.getTemplateAll(MonsterattTemplate.class);
		mats.forEachValue(new TObjectProcedure<MonsterattTemplate>() {
			@Override
			public boolean execute(MonsterattTemplate mt) {
				monsterTempList.add(mt);
				comboBox.addItem(getMonsterInfo(mt));
				return true;
			}
		});
		
		// The first template initialises the label. This requires at least one monster template to
		// be loaded, or get(0) throws.
		MonsterattTemplate mt = monsterTempList.get(0);
		monsterIdLabel.setText(getMonsterInfo(mt));
		
		comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectMonsterIndex = comboBox.getSelectedIndex();
				MonsterattTemplate mt = monsterTempList.get(selectMonsterIndex);
				monsterIdLabel.setText(getMonsterInfo(mt));
			}
		});
		
		panel.add(monsterIdLabel);
		panel.add(comboBox);
		panel.add(showWallCheckBox);
		panel.add(showTriangleCheckBox);
		panel.add(showInstIdCheckBox);
		panel.add(selectModeCheckBox);
		panel.add(gmCommandButton);
		panel.add(jumpMapButton);
		panel.add(allMapButton);
		panel.add(clearPathButton);
		panel.add(resetPositionButton);
		
		JPanel panel_1 = new JPanel();
		panel_1.setLayout(new BorderLayout(5, 5));
		JLabel lblNewLabel = new JLabel("信息");
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
		panel_1.add(lblNewLabel, BorderLayout.NORTH);
		infoArea = new JTextArea();
		infoArea.setLineWrap(true);
		infoArea.setEditable(false);
		panel_1.add(infoArea, BorderLayout.CENTER);
		
		
		// The toolbar goes north, the unit info west, the status text field south, and the drawing
		// canvas fills the center.
		frame.add("North",panel);   
		frame.add("West", panel_1);
		frame.add("South", tf);     
		frame.add("Center", c);

		frame.setSize(1500, 1000);

		// The canvas needs the key listener attached here and the focus requested in mouseClicked
		// to receive key events.
		c.addMouseListener(test_MyCanvas);
		c.addMouseWheelListener(test_MyCanvas);
		c.addMouseMotionListener(test_MyCanvas);
		c.addKeyListener(test_MyCanvas);
		frame.setVisible(true);
	}
	
	
	/**
	 * Builds the one-line text used for both the combo box entries and the label, in the form "id:
	 * name, lev: N, hp:N".
	 */
	public static String getMonsterInfo(MonsterattTemplate mt){
		return mt.getId() + ": " +mt.getName() + ", lev: " + mt.getLevels() + ", hp:" + mt.getHp();
	}
	
	/**
	 * Restores the default pan and zoom. It is also called by showMap before init has made the
	 * canvas, hence the null check.
	 */
	public static void resetPosition(){
		offset.setLocation(defaultOffset.x, defaultOffset.y);
		rate = defaultRate;
		if(c != null){
			c.paint(c.getGraphics());
		}
	}
	
	/**
	 * Rebuilds the info panel text for the selected unit. Common MapUnit fields come first, then
	 * CombatUnit stats, then exactly one subtype section chosen by the if/else chain. It runs at
	 * the end of every render, so the values stay current.
	 */
	public static void refreshInfoArea(){
		if(selectedUnit != null){
			StringBuffer sb = new StringBuffer();
			sb.append("id: ").append(selectedUnit.getInstanceId()).append("\n");
			sb.append("名字: ").append(selectedUnit.getName()).append("\n");
			sb.append("半径: ").append(selectedUnit.getRadius()).append("\n");
			
			sb.append("坐标: ").append(selectedUnit.getPosition().format(2)).append("\n");
			if(selectedUnit instanceof CombatUnit){
				CombatUnit u = (CombatUnit)selectedUnit;
				sb.append("等级: ").append(u.getLevel()).append("\n");
				sb.append("状态: ").append(u.isMoving() ? "移动" : "停止").append("\n");
				sb.append("hp：").append(u.getHp()).append("/").append(u.getMaxHp()).append("\n");
				sb.append("mp：").append(u.getMp()).append("/").append(u.getMaxMp()).append("\n");
				sb.append("移动速度：").append(u.moveSpeed).append("\n");
				sb.append("攻击距离: ").append(u.getAttDistance()).append("\n");
				sb.append("防御: ").append(u.getAcMin()).append("-").append(u.getAcMax()).append("\n");
				sb.append("魔防: ").append(u.getMacMin()).append("-").append(u.getMacMax()).append("\n");
				sb.append("攻击: ").append(u.getDcMin()).append("-").append(u.getDcMax()).append("\n");
				sb.append("魔攻: ").append(u.getMcMin()).append("-").append(u.getMcMax()).append("\n");
				sb.append("道攻: ").append(u.getScMin()).append("-").append(u.getScMax()).append("\n");
				sb.append("命中: ").append(u.getHit()).append("-").append(u.getHit()).append("\n");
				sb.append("敏捷: ").append(u.getDex()).append("-").append(u.getDex()).append("\n");
				sb.append("魔法命中: ").append(u.getMagicHit()).append("-").append(u.getMagicHit()).append("\n");
				sb.append("魔法闪避: ").append(u.getMagicDex()).append("-").append(u.getMagicDex()).append("\n");
				sb.append("中毒闪避: ").append(u.getPoisonDex()).append("-").append(u.getPoisonDex()).append("\n");
			}
			if(selectedUnit instanceof Player){
				Player u = (Player)selectedUnit;
				sb.append("accId: ").append(u.getAccountId()).append("\n");
				JobType job = JobType.getType(u.getJob());
				sb.append("职业: ").append(job.toString()).append("\n");
			}else if(selectedUnit instanceof Monster){
				Monster u = (Monster)selectedUnit;
				MonsterattTemplate mt = u.getTemplate();
				sb.append("模板ID: ").append(mt.getId()).append("\n");
				sb.append("技能: ").append(u.getSkill().getName()).append("\n");
				sb.append("视野: ").append(mt.getDefenceField()).append("\n");
				sb.append("脱战距离: ").append(mt.getChase()).append("\n");
			}else if(selectedUnit instanceof Summon){
				Summon u = (Summon)selectedUnit;
				sb.append("主人id: ").append(u.owner.getInstanceId()).append("\n");
				sb.append("主人名字: ").append(u.owner.getName()).append("\n");
			}else if(selectedUnit instanceof ItemMapObj){
				ItemMapObj u = (ItemMapObj)selectedUnit;
				sb.append("模板id: ").append(u.getId()).append("\n");
			}else if(selectedUnit instanceof Firewall){
			}
			// With no unit selected the text is left as it was. showMap is what blanks it on a map
			// change.
			infoArea.setText(sb.toString());
		}
	}
	
	/**
	 * Standalone start: it initialises the server, updater, entity manager and the map and chat
	 * services, then runs the server on its own thread. main registers nothing with the updater
	 * itself, so repaints here come from the input handlers that call paint.
	 */
	public static void main(String[] args) {
		cqServer = new CqServer();
		
		try {
			cqServer.init2();
			Platform.setUpdater(new SimpleUpdater());
			Platform.setEntityManager(EntityManagerFactory.createManager());

			CqServiceContainer.getDefault().create(MapService.class, MapService.class);
			CqServiceContainer.getDefault().create(ChatServiceEx.class, ChatServiceEx.class);
			
			CommonUtil.startMainThreadCheck();
			new Thread(cqServer).start();
		} catch (Exception e) {
			// A failure during boot is only printed, and the viewer still tries to open the
			// default map.
			e.printStackTrace();
		}
		
		showMap(defaultMapId);
		
		init();
	}
	
	/**
	 * Switches the viewer to another map. If the map is missing it logs and returns, leaving every
	 * field on the previous map. Otherwise it caches the agent manager, nav data, size and
	 * polygons used by the draw methods. It then clears the selection, path and info text, which
	 * belong to the old map, and resets the view.
	 */
	public static void showMap(int mapId){
		MapService mapService = CqServiceContainer.getDefault().get(MapService.class);
	
		map = mapService.getMap(mapId);
		if(map == null){
			SLog.info("not found map mapid=" + mapId);
			return;
		}
		
		agentManager = map.agentManager;
		mapData = map.mapData;
		
		triangles = mapData.triangles;
		width = mapData.mapWidth;
		height = mapData.mapHeight;
		de_Polygons2 = mapData.obstaclePolygons;
		safePolygons = mapData.safePolygons;
		
		// The GM player is created once with a test session and cheats enabled, then moved to each
		// newly shown map. The GM and spawn commands run through it.
		if(gmPlayer == null){
			gmPlayer = new Player();
			gmPlayer.setSession(new TestClientSession());
			gmPlayer.cheatOpen = true;
		}
		
		gmPlayer.setMap(map);
		
		selectedUnit = null;
		fromPos = null;
		toPos = null;
		path = null;
		if(infoArea != null){
			infoArea.setText("");
		}
		
		resetPosition();
	}

	/**
	 * Called by the platform updater when running as a service. Returning true keeps it
	 * registered, so it redraws on every tick.
	 */
	@Override
	public boolean update() {
		c.paint(c.getGraphics());
		return true;
	}

	/**
	 * AWT canvas that draws by copying the off-screen image, not by painting the screen directly.
	 */
	public static class Canvas2 extends Canvas {

		TestRvoService tpf;

		public Canvas2(TestRvoService tpf) {
			this.tpf = tpf;
		}

		/**
		 * Synchronized so that updater-tick paints and input-event paints do not draw into the
		 * shared image at the same time.
		 */
		public synchronized void paint(Graphics g) {
			if (image != null) {
				try {
					tpf.update(gg);
					g.drawImage(image, 0, 0, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Left empty so that AWT's default clear-then-paint does not run. Redrawing happens only
		 * through explicit paint calls and system paint requests.
		 */
		public void update(Graphics g) {

		}
	}

	/**
	 * Renders one frame into g. It first clears a rectangle much larger than the image, then draws
	 * the grid, the pink obstacle polygons (filled while triangles are shown, otherwise outlined),
	 * the green safe polygons, triangles and path, every visited unit, and all firewalls.
	 * Firewalls are drawn from their manager's lists, separately from the map visit.
	 */
	public void update(Graphics g) {
		g.setColor(Color.white);
		g.clearRect(-10000, -10000, 20000, 20000);
		g.fillRect(-10000, -10000, 20000, 20000);

		drawGrid(g);

		g.setColor(Color.pink);
		for (PolygonEx pe : de_Polygons2) {
			Polygon p = new Polygon();
			for (int i = 0; i < pe.points.size(); i++) {
				Vector2f v = pe.points.get(i);
				Point point = game2Show(v);
				p.addPoint(point.x, point.y);
			}
			if (showTriangle) {
				g.fillPolygon(p);
			} else {
				g.drawPolygon(p);
			}
		}

		g.setColor(Color.green);
		for (PolygonEx pe : safePolygons) {
			Polygon p = new Polygon();
			for (int i = 0; i < pe.points.size(); i++) {
				Vector2f v = pe.points.get(i);
				Point point = game2Show(v);
				p.addPoint(point.x, point.y);
			}
			g.drawPolygon(p);
		}

		drawTriangle(g);

		map.visit(new VMapVisitor() {
			@Override
			public boolean visit(MapUnit unit) {
				drawUnit(g, unit);
				return true;
			}
		});

		map.firewallManager.walls.forEachValue(new TObjectProcedure<ArrayList<Firewall>>() {
			@Override
			public boolean execute(ArrayList<Firewall> list) {
				for (int i = 0; i < list.size(); ++i) {
					drawUnit(g, list.get(i));
				}
				return true;
			}
		});

		// Refreshing the info panel here keeps the selected unit's stats in step with each frame.
		refreshInfoArea();
	}


	/**
	 * Outlines every navigation triangle with its list index at its centroid, using the same
	 * flipped-y transform as game2Show. It then marks the path endpoints and draws the path.
	 */
	void drawTriangle(Graphics g){
		g.setColor(Color.black);

		if (showTriangle && triangles != null) {
			for (int k = 0; k < triangles.size(); k++) {
				Triangle triangle = triangles.get(k);
				Vector2f center = triangle.getCenter();
				int[] x = new int[3];
				int[] y = new int[3];
				x[0] = (int) (offset.x + triangle.getPointA().x * rate);
				x[1] = (int) (offset.x + triangle.getPointB().x * rate);
				x[2] = (int) (offset.x + triangle.getPointC().x * rate);
				y[0] = (int) (offset.y - triangle.getPointA().y * rate);
				y[1] = (int) (offset.y - triangle.getPointB().y * rate);
				y[2] = (int) (offset.y - triangle.getPointC().y * rate);
				g.drawPolygon(x, y, 3);

				int oy = 0;

				g.drawString(k + "", (int) (offset.x + center.x * rate), (int) (offset.y - center.y * rate + oy));
			}
		}

		g.setColor(Color.blue);
		// fromPos and toPos keep y in screen direction, as set in mouseClicked, so they are drawn
		// with offset.y plus y, not minus.
		if (fromPos != null) {
			g.drawString(fromPos.format(2), (int) (offset.x + fromPos.x * rate), (int) (offset.y + fromPos.y * rate));
			g.drawRect((int) (offset.x + fromPos.x * rate), (int) (offset.y + fromPos.y * rate), 2, 2);
		}

		if (toPos != null) {
			g.drawRect((int) (offset.x + toPos.x * rate), (int) (offset.y + toPos.y * rate), 2, 2);
		}


		if (path != null) { //显示导航路径
			// Waypoints are true game coordinates with y up, so they use offset.y minus y. The
			// first segment joins the screen-direction fromPos to waypoint 0.
			ArrayList<Path.Waypoint> list = path.getWaypoints(); //显示点
			
			if(list.size() > 0){
				Path.Waypoint wp0 = list.get(0);
				g.drawString(wp0.getPosition().format(2), (int) (offset.x + wp0.getPosition().x * rate), (int) (offset.y - wp0.getPosition().y * rate));
				// This line reads fromPos, which is set whenever a path exists, because a path is
				// only made after fromPos is chosen.
				g.drawLine((int) (offset.x + fromPos.x * rate), (int) (offset.y + fromPos.y * rate), (int) (offset.x + wp0.getPosition().x * rate), (int) (offset.y - wp0.getPosition().y * rate));
			}
			
			// Draws segment i to i+1 and labels its far end. A list of one waypoint draws only the
			// fromPos link above.
			for (int i = 0; i < list.size(); i++) { //显示路线
				if(i+1 < list.size()){
					Path.Waypoint wp1 = list.get(i);
					Path.Waypoint wp2 = list.get(i + 1);
					g.drawString(wp2.getPosition().format(2), (int) (offset.x + wp2.getPosition().x * rate), (int) (offset.y - wp2.getPosition().y * rate));
					g.drawLine((int) (offset.x + wp1.getPosition().x * rate), (int) (offset.y - wp1.getPosition().y * rate), (int) (offset.x + wp2.getPosition().x * rate), (int) (offset.y - wp2.getPosition().y * rate));
				}
			}
		}
	}
	
	/**
	 * Draws one-unit grid lines over width by height game units, then fills the occupied cells of
	 * the RVO agent grid.
	 */
	void drawGrid(Graphics g){
		g.setColor(Color.cyan);
		int pex = (int) (offset.x + width * rate);
		int pey = (int) (offset.y - height * rate);
		for(int i = 0; i < width; ++i){
			int px = (int) (offset.x + i * rate);
			g.drawLine(px, offset.y, px, pey);
		}
		for(int i = 0; i < height; ++i){
			int py = (int) (offset.y - i * rate);
			g.drawLine(offset.x, py, pex, py);
		}

		byte[][] grids = agentManager.grids;
		TIntObjectHashMap<GAgent> agentGrids = agentManager.agentGrids;
		// grids is indexed [row][column], where a row is game y and a column is game x, both in
		// whole units.
		for (int r = 0; r < grids.length; ++r) {
			for (int c = 0; c < grids[r].length; ++c) {
				if (grids[r][c] > 0) {
					int x = (int) (offset.x + c * rate);
					// fillRect needs the top-left pixel, and the top of row r is game y r+1. With
					// offset (0,1000) and rate 20, cell (0,0) fills x 0..20, y 980..1000.
					int y = (int) (offset.y - (r + 1) * rate);
					// 格子键: 行号在高16位, 列号在低16位
					GAgent agent = agentGrids.get(r << 16 | c);

					// A cell held by a player agent is green. Otherwise a value of 2 is gray and
					// any other positive value is light gray.
					if (agent != null && agent.unit instanceof Player) {
						g.setColor(Color.green);
					} else {
						g.setColor(grids[r][c] == 2 ? Color.gray : Color.LIGHT_GRAY);
					}

					// Only values 1 and 2 are filled, and value 2 only while walls are shown.
					if (grids[r][c] == 1 || (grids[r][c] == 2 && showWall)) {
						g.fillRect(x, y, (int) (1 * rate), (int) (1 * rate));
					}
				}
			}
		}
	}
	
	/**
	 * Draws one unit as a circle coloured by its type. A direction line is added for most units,
	 * the rectangle of a current rect-shaped attack for combat units, and labels for the name,
	 * corpse countdown and optional instance id.
	 */
	void drawUnit(Graphics g, MapUnit unit){
 //画实体 画黑色箭头表示方向 画名字
	
	float radius = unit.getRadius();
	// A zero radius would draw nothing and could not be clicked, so a 1-unit radius is used,
	// matching the hit test in mouseClicked.
	if(radius < 0.0001f){
		radius = 1;
	}
	boolean hasDir = true; //是否有方向箭头
	
	//填充颜色
	if(unit instanceof Player){
		g.setColor(Color.red);
	}else if(unit instanceof Npc){
		g.setColor(Color.pink);
	}else if(unit instanceof ItemMapObj){
		g.setColor(Color.orange);
		hasDir = false;
		radius = 0.1f;
	}else if(unit instanceof Firewall){
		g.setColor(Color.magenta);
		hasDir = false;
		radius = 0.2f;
	}else if(unit instanceof TransferUnit){
		g.setColor(Color.yellow);
		hasDir = false;
	}else{
		g.setColor(Color.blue);
	}
	
	// Converted to pixels. radiusInt << 1 is the pixel diameter, for example radius 0.5 at rate 20
	// gives 10 px and a 20 px circle.
	radius = radius * rate;
	int radiusInt = (int)radius;
	
	Point point = game2Show(unit.position);
	
	// Items, portals and the selected unit are filled. Other units are outlined.
	if(unit instanceof ItemMapObj || unit instanceof TransferUnit){
		g.fillOval((int)(point.x-radius), (int)(point.y-radius), radiusInt << 1, radiusInt << 1);
	}else{
		if(selectedUnit == unit){
			g.fillOval((int)(point.x-radius), (int)(point.y-radius), radiusInt << 1, radiusInt << 1);
		}else{
			g.drawOval((int)(point.x-radius), (int)(point.y-radius), radiusInt << 1, radiusInt << 1);
		}
	}
	
	g.setColor(Color.BLACK);
	if(hasDir){
		Vector2f foward = unit.getDirection();
		// The line length is radiusInt/rate*2 game units, about the diameter. Radius 0.5 at rate
		// 20 gives 1 unit, which is 20 px.
		Vector2f pos = unit.getPosition().add(foward.mult(radiusInt/rate*2));
		Point point2 = game2Show(pos);
		g.drawLine(point.x, point.y, point2.x, point2.y);
	}
	
	//攻击
	if(unit instanceof CombatUnit){
		CombatUnit bu = (CombatUnit)unit;
		Attack attack = bu.getAttack();
		if(attack != null){
			Skill skill = attack.getSkill();
			if(skill.getAttShape() == SkillShapeType.RECT){
				//绘制矩形 ---
				float w = skill.getShapeParameter()[0],  h = skill.getShapeParameter()[1];
				Vector2f p1 = new Vector2f(), p2 = new Vector2f(), p3 = new Vector2f(), p4 = new Vector2f();
				// The unrotated rectangle starts at the unit and reaches w forward along +x, h
				// wide and centred on the unit. It is then rotated about the unit by its angle to
				// face its direction.
				p1.x = unit.position.x;
				p1.y = unit.position.y - h / 2;
				p2.x = unit.position.x;
				p2.y = unit.position.y + h / 2;
				p3.x = unit.position.x + w;
				p3.y = unit.position.y + h / 2;
				p4.x = unit.position.x + w;
				p4.y = unit.position.y - h / 2;
				ArrayList<Vector2f> list = new ArrayList<Vector2f>();
				list.add(p1);
				list.add(p2);
				list.add(p3);
				list.add(p4);
				PolygonEx poly = new PolygonEx(list);
				poly.rotate(unit.position, unit.getAngle());
				int[] xx = new int[4], yy = new int[4];
				// The polygon points are already in game space, so they use the same x-right, y-up
				// transform as game2Show.
				xx[0] = (int) (offset.x + poly.points.get(0).x * rate);
				xx[1] = (int) (offset.x + poly.points.get(1).x * rate);
				xx[2] = (int) (offset.x + poly.points.get(2).x * rate);
				xx[3] = (int) (offset.x + poly.points.get(3).x * rate);
				yy[0] = (int) (offset.y - poly.points.get(0).y * rate);
				yy[1] = (int) (offset.y - poly.points.get(1).y * rate);
				yy[2] = (int) (offset.y - poly.points.get(2).y * rate);
				yy[3] = (int) (offset.y - poly.points.get(3).y * rate);
				g.drawPolygon(xx, yy, 4);
			}
		}
	}
	
	
	String name = unit.getName();
	if(name != null){
		if(unit instanceof TransferUnit){
			name += "(传送门)";
		}else if(unit instanceof Monster){
			Monster m = (Monster)unit;
			// A positive dieStartTime marks a corpse. The label shows the whole seconds left of
			// the template's corpse time, for example 30000 ms minus 12000 ms elapsed gives 18.
			if(m.dieStartTime > 0){
				int remainTime = (int)((m.getTemplate().getCorpsetime() - (System.currentTimeMillis() - m.dieStartTime))/1000f);
				name += "：尸体_" + remainTime;
			}
		}
		
		// The text is centred horizontally on the unit. The instance id line goes one font height
		// below it.
		int fontWidth = g.getFontMetrics().stringWidth(name); 
		g.drawString(name, point.x - fontWidth / 2, point.y);
		
		
		if(showInstId){
			String instId = Integer.toString(unit.getInstanceId());
			if(unit instanceof CombatUnit){
				CombatUnit cb = (CombatUnit)unit;
				instId += "(" + cb.getHp() + "/" + cb.getMaxHp() + ")";
			}
			fontWidth = g.getFontMetrics().stringWidth(instId);
			g.drawString(instId, point.x - fontWidth / 2, point.y + g.getFontMetrics().getHeight());
		}
		
	}
	
	
	
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}


	static Random rnd = new Random();

	/**
	 * Left click selects or spawns depending on selectMode. Right click sets the navigation start,
	 * then each later right click sets a new end and recomputes the path.
	 */
	public void mouseClicked(MouseEvent e) {
		
		// Takes keyboard focus so that the attached key listener gets events after a click.
		c.requestFocus();
		
		if(e.getButton() == MouseEvent.BUTTON1){ //左键
			if(selectMode){ //点选模式
				final Vector2f pos = show2Game(e.getPoint());
				// Visits units until the first one whose (default 1) radius contains the click,
				// then stops by returning false. Clicking the selected unit again deselects it.
				map.visit(new VMapVisitor() {
					@Override
					public boolean visit(MapUnit unit) {
						float dis = pos.distance(unit.position);
						float r = unit.getRadius();
						if(r < 0.0001f){
							r = 1;
						}
						if(dis < r){
							if(selectedUnit == unit){
								selectedUnit = null;
							}else{
								selectedUnit = unit;
							}
							
							return false;
						}
						return true;
					}
				});
			}else{ //gm拉怪物
				// The spawn position is the clicked point in y-up game coordinates, as the addm2
				// command receives it.
				Vector2f pos = show2Game(e.getPoint());
				gmPlayer.cheatOpen = true;

				try {
					MonsterattTemplate mt = monsterTempList.get(selectMonsterIndex);
					// Spawns the monster chosen in the combo box at the clicked game position
					// through the cheat command. Any exception here is printed and shown in a dialog.
					Cheat.cheat(gmPlayer, "addm2 " + mt.getId() + " " + pos.x + " " + pos.y);
				} catch (Exception e2) {
					e2.printStackTrace();
					JOptionPane.showMessageDialog(c, e2.toString());
				}
			}
			c.paint(c.getGraphics());
		}else if(e.getButton() == MouseEvent.BUTTON3){ //导航
			if (fromPos == null) {
				// y is kept in screen direction here, not negated as show2Game does. Clicking
				// (200,900) at offset (0,1000), rate 20 stores (10,-5).
				fromPos = new Vector2f((e.getX() - offset.x) / rate, (e.getY() - offset.y) / rate);
				c.paint(c.getGraphics());
			} else {
				toPos = new Vector2f((e.getX() - offset.x) / rate, (e.getY() - offset.y) / rate);
				path = new Path();
				
				// The pathfinder needs y-up game coordinates, so y is flipped back. The example
				// (10,-5) becomes (10,5).
				Vector2f realFromPos = new Vector2f(fromPos.x, -fromPos.y);
				Vector2f realToPos = new Vector2f(toPos.x, -toPos.y);
				
				System.currentTimeMillis();
				
				// Fills path in place, passing 0.5 game units as the last argument.
				mapData.findPath(path, realFromPos, realToPos, 0.5f);
				
				c.paint(c.getGraphics());
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Only single notches count: +1 zooms out and -1 zooms in by rateScale, clamped to 0.5..1000.
	 * The zoom pivots on the game origin, not the cursor.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (e.getWheelRotation() == 1) {
			rate = rate - rateScale;
			if (rate < 0.5f) {
				rate = 0.5f;
			}
			c.paint(c.getGraphics());
		} else if (e.getWheelRotation() == -1) {
			rate = rate + rateScale;
			if (rate > 1000) {
				rate = 1000;
			}
			c.paint(c.getGraphics());
		}

		refreshInfo();
	}

	public void mouseReleased(MouseEvent e) {
		// Clearing the anchor means the next drag begins without a jump from an old point.
		lastDragPoint = null;
	}

	/**
	 * Screen point of the previous press or drag event. It is null when no drag is active, so the
	 * first drag event only sets the anchor.
	 */
	Point lastDragPoint = null;

	static int gridx, gridy;

	public void mouseExited(MouseEvent e) {
		lastDragPoint = null;
	}

	public void mousePressed(MouseEvent e) {
		lastDragPoint = e.getPoint();
	}

	/**
	 * Writes the status line with map id and name, zoom, agent count, pan offset, the cell, screen
	 * point and game point under the cursor. It needs a loaded map because it reads mapData and
	 * agentManager.
	 */
	public void refreshInfo(){
		if(mapData != null){
			tf.setText("mapId=" + mapData.mapId + ", mapName=" + mapData.mapName + ", rate=" + rate + ",agentCount=" + agentManager.getAgentSize() + ", offset(" + offset.x + ", " + offset.y + ")grid(" + gridx + ", " + gridy + ")screenPos(" + screenPos.x + ", " + screenPos.y + "), mapPos" + mapPos.format(2));
		}
	}
	
	/**
	 * Pans by the pixel distance moved since the last event, then stores the new point as the
	 * anchor for the next delta.
	 */
	public void mouseDragged(MouseEvent e) {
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

	static Point screenPos = new Point(); //屏幕坐标
	static Vector2f mapPos = new Vector2f(); //逻辑坐标系
	
	public void mouseMoved(MouseEvent e) {
		screenPos = e.getPoint();
		mapPos = show2Game(screenPos);
		// The cell is one game unit. The int cast truncates toward zero, so -0.5 and 0.5 both fall
		// in cell 0.
		gridx = (int)(mapPos.x / 1); //格子
		gridy = (int)(mapPos.y / 1); //格子
		
		refreshInfo();
	}

	/**
	 * Inverse of game2Show. With offset (0,1000) and rate 20, the pixel (200,900) maps to game
	 * (10,5).
	 */
	public Vector2f show2Game(Point point) {
		return new Vector2f((point.x - offset.x) / rate, -(point.y - offset.y) / rate);
	}

	/**
	 * Same conversion, written into the caller's vector rather than a new one.
	 */
	public Vector2f show2Game(Point point, Vector2f ret) {
		ret.set((point.x - offset.x) / rate, -(point.y - offset.y) / rate);
		return ret;
	}

	/**
	 * Game x grows right and game y grows up. Game (10,5) at offset (0,1000), rate 20 gives pixel
	 * (200,900), with fractions truncated.
	 */
	public Point game2Show(Vector2f pos){
		return new Point((int)(offset.x + pos.x * rate), (int)(offset.y - pos.y * rate));
	}

	@Override
	public void shutdown() throws Exception {
	}

}
