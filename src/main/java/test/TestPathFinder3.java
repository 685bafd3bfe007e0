/*
 * Loads the obstacle polygons of one fixed map and copies all their vertices into one shared
 * WorldVertex table. It rebuilds each obstacle as a Polygon2 of indices into that table and cuts
 * overlapping polygons against each other pairwise. It then triangulates the result with Delaunay
 * and draws polygons and triangles in an AWT window. Screen position is offset plus world position
 * times rate; the mouse wheel changes rate, dragging changes offset, and each change redraws
 * through updateCanvas2. Left clicks pick a path start and end for mapData.findPath, and a right
 * click clears them.
 */
package test;

import com.xy.cq.CqServer;
import com.xy.data.DataService;
import com.xy.map.MapData;
import com.xy.map.de2.PolygonEx;
import com.xy.map.delaunay.Pnt;
import com.xy.map.path.Path;
import com.xy.map.pathfinder.Route;
import com.xy.map.triangulation.Delaunay;
import com.xy.map.triangulation.Polygon2;
import com.xy.map.triangulation.Triangle;
import com.xy.map.triangulation.WorldVertex;
import com.xy.math.Vector2f;
import com.xy.template.MapTemplate;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JCheckBox;
import javax.swing.event.MouseInputListener;

import jif.util.CommonUtil;

/**
 * One instance, created in main, receives every canvas mouse, wheel and key event. Most state is
 * static so the anonymous listeners in main and the canvas can reach it.
 */
public class TestPathFinder3 implements KeyListener, MouseInputListener, MouseWheelListener {

	static Canvas2 c;
	TextField tf;
	String s;

	public static class Canvas2 extends Canvas {
		
		/**
		 * Back reference so painting can call the listener's updateCanvas2, which holds all
		 * drawing state.
		 */
		TestPathFinder3 tpf;
		public Canvas2(TestPathFinder3 tpf){
			this.tpf = tpf;
		}
		
		public void paint(Graphics g) {
			tpf.updateCanvas2();
		}

		/**
		 * Left empty, so repaint() requests neither clear nor redraw the canvas; the code draws by
		 * calling paint directly.
		 */
		public void update(Graphics g) {
		}
	}
	
	/**
	 * Set by the button, checkbox and text field built in main.
	 */
	static boolean showNodeId = true, showConnected;
	static int showConnectedIndex  = -1;

	static WorldVertex wv;  //多边形所有节点
	static ArrayList<Polygon2> de_Polygons2; //用多有节点组成的多边形归一化点组
	
	static ArrayList<Triangle> triangles = new ArrayList<Triangle>();
	

	
	public static void main(final String args[]) {
		final CqServer main = new CqServer();
		try {
			main.init2();
			CommonUtil.startMainThreadCheck();
		} catch (final Exception e) {
			e.printStackTrace();
			return;
		}
		// The template supplies the map size passed to MapData.load.
		int mapId = 1003;
		template = (MapTemplate)DataService.instance.getTemplate(MapTemplate.class, mapId);
		mapData = MapData.load(mapId, template.getSize()[0], template.getSize()[1]);
		
		List<Vector2f> points = new ArrayList<Vector2f>();
		
		
		float expand = 500;
		points.add(new Vector2f(-expand, -expand));
		points.add(new Vector2f(mapData.mapWidth+expand, -expand));
		points.add(new Vector2f(mapData.mapWidth+expand, mapData.mapHeight+expand));
		points.add(new Vector2f(-expand, mapData.mapHeight+expand));
		
		
		// Vertices are appended polygon by polygon, so each polygon takes a contiguous index
		// range; polygons of 4 and 3 points take indices 0-3 and 4-6.
		ArrayList<Vector2f> allVerts = new ArrayList<Vector2f>();  //多边形所有节点
		ArrayList<Polygon2> de_Polygons = new ArrayList<Polygon2>(); //多有的 归一化多边形点组
		for(PolygonEx p : mapData.obstaclePolygons){
			ArrayList<Vector2f> pns = p.points;
			for(int i=0; i<pns.size(); i++){
				Vector2f pp = pns.get(i);
				allVerts.add(pp);
			}
		}
		
		wv = new WorldVertex(allVerts);
		
		// index runs on across polygons in the same order as allVerts, so the second polygon above
		// gets vertPtrs {4, 5, 6}.
		int index = 0;
		for(PolygonEx p : mapData.obstaclePolygons){
			ArrayList<Vector2f> pns = p.points;
			int[] vertPtrs = new int[pns.size()];
			for(int i=0; i<pns.size(); i++){
				vertPtrs[i] = index++;
			}
			Polygon2 de_p = new Polygon2(wv, vertPtrs);
			de_Polygons.add(de_p);
		}
		
		
		// For each i, p1 is cut against every later polygon. On a cut, p1 becomes the first piece
		// and the second piece is written into p2 in place, so later outer passes see the changed
		// polygon. Only the final p1 is kept.
		de_Polygons2 = new ArrayList<Polygon2>();
		for(int i=0; i<de_Polygons.size(); i++){
			Polygon2 p1 = de_Polygons.get(i);
			boolean cut = false;
			
			for(int k=i+1; k<de_Polygons.size(); k++){
				Polygon2 p2 = de_Polygons.get(k);
				if(i == 1 &&  k == 2){
					int i1= 0;
				}
				if(p1 == p2){
					continue;
				}
				// A null result means no cut happened; otherwise the list holds at least two
				// pieces.
				ArrayList<Polygon2> cutps = p1.cut(p2);
				if(cutps != null){
					p1 = cutps.get(0);
					cutps.get(1).copyTo(p2);
					cut = true;
				}
			
			}
			
			de_Polygons2.add(p1);
		}
		
		
		
		// Replaces the static triangle list that updateCanvas2 draws.
		Delaunay de = new Delaunay();
		triangles = de.createDelaunay(wv, de_Polygons2);
		
		
		
		final Frame frame = new Frame("Canvas");
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				System.exit(0);
			}
		});
		final TestPathFinder3 test_MyCanvas = new TestPathFinder3();

		c = new Canvas2(test_MyCanvas);
		test_MyCanvas.tf = new TextField();
		frame.add(BorderLayout.SOUTH, test_MyCanvas.tf);
		frame.add(BorderLayout.CENTER, c);

		final TextField input = new TextField();
		// Blank text resets the index to -1; text that fails to parse keeps the previous value,
		// because the exception is swallowed before the redraw.
		input.addTextListener(new TextListener() {
			@Override
			public void textValueChanged(final TextEvent e) {
				final String text = input.getText();
				try {
					if (text != null && !text.trim().equals("")) {
						showConnectedIndex = Integer.parseInt(text);
					} else {
						showConnectedIndex = -1;
					}
				} catch (final Exception ex) {

				}
				c.paint(c.getGraphics());
			}
		});

		final JCheckBox showConnectedCheckBox = new JCheckBox("show connected");
		showConnectedCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Flips the flag instead of reading the checkbox state, so each action event
				// counts as one toggle.
				showConnected = !showConnected;
				c.paint(c.getGraphics());
			}
		});

		final Button button1 = new Button("Find Node");
		button1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				findNodeId = -1;
			}
		});

		final Button button2 = new Button("Show cost");
		button2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				showNodeId = !showNodeId;
				c.paint(c.getGraphics());
				// The label names the mode the next click switches to.
				button2.setLabel(showNodeId ? "Show cost" : "Show NodeId");
			}

		});

		final Panel panel = new Panel();
		panel.add(input);
		panel.add(showConnectedCheckBox);
		panel.add(button1);
		panel.add(button2);
		frame.add(BorderLayout.NORTH, panel);

		frame.setSize(1500, 1000);
		// All listeners sit on the canvas; key events need canvas focus, which mouseClicked
		// requests.
		c.addMouseListener(test_MyCanvas);
		c.addMouseWheelListener(test_MyCanvas);
		c.addMouseMotionListener(test_MyCanvas);
		c.addKeyListener(test_MyCanvas);
		frame.setVisible(true);
	}

	void clear() {
		fromPos = null;
		toPos = null;
		// The route is released before its reference is dropped.
		if (route != null) {
			route.release();
		}
		route = null;

		c.paint(c.getGraphics());
	}

	/**
	 * World to screen is offset + world * rate: with rate 20 and offset.x 10, world x 3 lands at
	 * screen x 70.
	 */
	static Point offset = new Point(0, 0);
	static float rate = 20;
	Vector2f fromPos, toPos; //寻路起点, 终点
	static Route route;
	static int findNodeId = -1;
	static MapData mapData;
	static MapTemplate template;
	static Random rnd = new Random();

	/**
	 * Projects each Pnt with the same transform, fills it when a fill color is given while keeping
	 * the caller's color, then outlines it.
	 */
	public void draw(Graphics g, Pnt[] polygon, Color fillColor) {
		int[] x = new int[polygon.length];
		int[] y = new int[polygon.length];
		for (int i = 0; i < polygon.length; i++) {
			x[i] = (int) (offset.x + polygon[i].coord(0) * rate);
			y[i] = (int) (offset.y + polygon[i].coord(1) * rate);
		}
		if (fillColor != null) {
			Color temp = g.getColor();
			g.setColor(fillColor);
			g.fillPolygon(x, y, polygon.length);
			g.setColor(temp);
		}
		g.drawPolygon(x, y, polygon.length);
	}

	/**
	 * Draws through a Graphics taken from getGraphics and disposed at the end: obstacle polygons
	 * with their numbers and vertex labels, then triangle outlines numbered at their centers.
	 */
	public void updateCanvas2() {
		int mapWidth = (int)(template.getSize()[0]*rate);
		int mapHeight = (int)(template.getSize()[1]*rate);
		Graphics g = c.getGraphics();

		
		
		// 清屏
		g.clearRect(0, 0, 100000, 100000);
		
		drawGrid(g);
		
		// 画多边形
		g.setColor(Color.blue);
		// Counts vertices across all polygons, so each label shows a running position in drawing
		// order.
		int pIndex = 0;
		for(int k=0; k<de_Polygons2.size(); k++){
			Polygon2 p = de_Polygons2.get(k);
			int[] nodes = p.verts;
			g.drawString(k+"", (int)(offset.x+p.getCenter().x*rate), (int)(offset.y+p.getCenter().y*rate) );
			for(int i=0; i<nodes.length; i++){
				Vector2f tp = wv.get( nodes[i]);
				
				g.setColor(Color.red);
				// The label's x comes from the vertex itself and its y from p.shrink(i, 4).
				Vector2f pos = p.shrink( i, 4);
				g.drawString(pIndex+"("+tp.toString()+")", (int)(offset.x+tp.x*rate), (int)(offset.y+pos.y*rate) );
				
				pIndex ++;
				
				
				
				// Polygon 0 is outlined in blue, all others in green.
				g.setColor(k == 0 ? Color.blue: Color.green);
				
				// The last vertex links back to nodes[0] to close the outline.
				if(i < nodes.length - 1){
					g.drawLine( (int)(offset.x+tp.getX()*rate), (int)(offset.y+tp.getY()*rate), 
							(int)(offset.x+wv.get(nodes[i+1]).getX()*rate), (int)(offset.y+wv.get(nodes[i+1]).getY()*rate) );
				}else{
					g.drawLine( (int)(offset.x+tp.getX()*rate), (int)(offset.y+tp.getY()*rate), 
							(int)(offset.x+wv.get(nodes[0]).getX()*rate), (int)(offset.y+wv.get(nodes[0]).getY()*rate) );
				}
			}
		}
		
		
		g.setColor(Color.black);
		if(triangles != null){
			

			for(int k=0; k<triangles.size(); k++){
				Triangle triangle = triangles.get(k);
				Vector2f center = triangle.getCenter();
				
				int[] x = new int[3];
				int[] y = new int[3];
				x[0] = (int)(offset.x+triangle.getPointA().x*rate);
				x[1] = (int)(offset.x+triangle.getPointB().x*rate);
				x[2] = (int)(offset.x+triangle.getPointC().x*rate);
				y[0] = (int)(offset.y+triangle.getPointA().y*rate);
				y[1] = (int)(offset.y+triangle.getPointB().y*rate);
				y[2] = (int)(offset.y+triangle.getPointC().y*rate);

				g.drawPolygon(x, y, 3);
				
				
				// Vertical shift for the triangle number; at 0 it sits on the center.
				int oy = 0;
				
				g.drawString( k+"", (int)(offset.x+center.x*rate), (int)(offset.y+center.y*rate+oy) );
				
			}
		}
		// Needed because this Graphics came from getGraphics rather than from paint.
		g.dispose();
		
		
		
		
	}

	/**
	 * Only changes the current color, and only once both path endpoints are set.
	 */
	void drawGrid(Graphics g) {
		if (fromPos != null && toPos != null) {
			g.setColor(Color.green);
		}
	}

	@Override
	public void keyPressed(final KeyEvent e) {
	}

	@Override
	public void keyReleased(final KeyEvent e) {

	}

	@Override
	public void keyTyped(final KeyEvent e) {

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		c.requestFocus();
		
		if(e.getButton() == MouseEvent.BUTTON1 ){
			if(fromPos == null){
				// Inverse transform (screen - offset) / rate: a click at x 70 with offset.x 10 and
				// rate 20 gives world x 3.
				fromPos = new Vector2f( (e.getX()-offset.x)/rate, (e.getY()-offset.y)/rate );
				c.paint(c.getGraphics());
			}else{
				// fromPos stays set until a right click, so later left clicks replace only the end
				// point and search again.
				toPos = new Vector2f( (e.getX()-offset.x)/rate, (e.getY()-offset.y)/rate );
				
				Path path = new Path();
				mapData.findPath(path, fromPos, toPos, 0.5f);

				long time1 = System.currentTimeMillis();
				int k =1;
				c.paint(c.getGraphics());
			}
		}else if(e.getButton() == MouseEvent.BUTTON3 ){
			clear();
			c.paint(c.getGraphics());
		}
		
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	@Override
	public void mouseWheelMoved(final MouseWheelEvent e) {
		// Only rotations of exactly 1 or -1 zoom, in steps of 0.1 kept within 0.5 to 100; the
		// status text updates on every wheel event.
		if (e.getWheelRotation() == 1) {
			rate -= 0.1f;
			if(rate < 0.5f){
				rate = 0.5f;
			}
			c.paint(c.getGraphics());
		} else if (e.getWheelRotation() == -1) {
			rate += 0.1f;
			if(rate > 100){
				rate = 100;
			}
			c.paint(c.getGraphics());
		}
		
		tf.setText("rate="+rate+", offset("+offset.x+","+offset.y+")");
	}

    @Override
    public void mouseReleased(MouseEvent e) {
        // Clearing the anchor means the next drag event only records a point and does not jump the
        // view.
        lastDragPoint = null;
    }

    Point lastDragPoint = null;
    @Override
    public void mouseExited(MouseEvent e) {
        lastDragPoint = null;
    }
    
    public void mousePressed(MouseEvent e) {
        lastDragPoint = e.getPoint();
    }

	/**
	 * Pans by the movement since the last event: from (100, 100) to (130, 90) adds (30, -10) to
	 * offset.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
        if(lastDragPoint != null){
        	int xx = e.getX() - lastDragPoint.x;
        	int yy = e.getY() - lastDragPoint.y;
        	offset.x += xx;
        	offset.y += yy;
        }
        lastDragPoint = e.getPoint();

		tf.setText("rate="+rate+", offset("+offset.x+","+offset.y+")");
        c.paint(c.getGraphics());
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	
}
