/*
 * Runs one shared map for point experience. Every pointExpCd milliseconds it checks each player on
 * the map against the single-occupant rectangle and gives experience to living players according
 * to the zone they stand in. It also spawns one monster per interval until the monster count
 * reaches monsternum. All state is static, so every PointVMapManager shares it: the constructor
 * loads the zone templates and their bounding rectangles, and setPointMap must supply the map
 * before update runs.
 */
package com.xy.map.manager;

import com.xy.ObjectAccessor;
import com.xy.data.DataService;
import com.xy.def.GameObjectType;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.log.SLog;
import com.xy.map.AddToMapException;
import com.xy.map.VMap;
import com.xy.map.VMapManager;
import com.xy.math.Vector2f;
import com.xy.service.SkillService;
import com.xy.template.MonsterattTemplate;
import com.xy.template.MonsterbornTemplate;
import com.xy.template.PointexpTemplate;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;
import com.xy.world.skill.Skill;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.List;
import java.util.Objects;

import jif.service.ServiceContainer;
import jif.util.ai.PosUtil;

public class PointVMapManager extends VMapManager {

    private static final LogDecorator log = new LogDecorator(PointVMapManager.class);

    private static long timer; // 计时器

    private static VMap map; // 亭子

    private static long pointExpCd; // 经验cd

    private static long pointExpLimit; // 经验上限

    private static TIntObjectHashMap<PointexpTemplate> pts;

    /**
     * For each zone key, the bounding box [minX, maxX, minY, maxY] of that zone's polygon, passed
     * to PosUtil.InPolygon together with the polygon.
     */
    private static TIntObjectHashMap<float[]> rectangle = new TIntObjectHashMap<float[]>();

    private static int monsterid = DataService.settings.getMonsterid(); // 怪物id
    private static int monsternum = DataService.settings.getMonsternum(); // 怪物数量
    /**
     * The settings value in hours, converted to milliseconds, e.g. 2 becomes 7200000; values of
     * 597 or more exceed the int range.
     */
    private static int monsterupdatetime = DataService.settings.getMonsterupdatetime() * 3600 * 1000; // 刷怪时间
    /**
     * 0 means spawning has not started; update sets it on its first call, so the first spawn waits
     * a whole interval.
     */
    private static long lastetime ; // 记录时间
    // 当前驻军
    private static int pId = 0; // 玩家Id

    private static Vector2f pos = new Vector2f(); // 位置

    public PointVMapManager() { // 构造方法
        pts = (TIntObjectHashMap<PointexpTemplate>) DataService.instance.getTemplateAll(PointexpTemplate.class);
        this.timer = System.currentTimeMillis();
        this.pointExpCd = DataService.settings.getPointexp_cd();
        this.pointExpLimit = DataService.settings.getPointexp_limit();
        initRectangle();
    }

    public void initRectangle() { // 计算各区域顶点的包围矩形
        int size = pts.size();
        // Assumes template keys 1..size are all present; zones whose template has no coordinates
        // get no rectangle. Example: vertices (2,5), (8,1) and (4,9) give [2, 8, 1, 9].
        for (int i = size; i > 0; i--) {
            float[][] coor = pts.get(i).getCoordinate();
            if (coor != null) {
                float[] rect = new float[] { coor[0][0], coor[0][0], coor[0][1], coor[0][1] };
                for (float[] vertx : coor) {
                    if (vertx[0] < rect[0]) {
                        rect[0] = vertx[0];
                    }
                    if (vertx[0] > rect[1]) {
                        rect[1] = vertx[0];
                    }
                    if (vertx[1] < rect[2]) {
                        rect[2] = vertx[1];
                    }
                    if (vertx[1] > rect[3]) {
                        rect[3] = vertx[1];
                    }
                }
                this.rectangle.put(i, rect);
            }
        }
    }

    public void setPointMap(VMap m) { // 设置亭子
        Objects.requireNonNull(m, "null point exp map");
        this.map = m;
    }

    public void cheakPoint(Player player) { // 玩家检测点
        if (inMult5(player.getPosition().x, player.getPosition().y)) {
            Player p = ObjectAccessor.getPlayer(pId);
            // The holder is released if it is gone, not ready, dead or off map 1003, so the
            // arriving player can take the spot.
            if (p == null || !p.isReady() || !p.isAlive() || p.getMapId() != 1003) {
                pId = 0;
            }
            if (pId == 0) {
                pId = player.getId();
            } else if (pId != player.getId()) {
                // Any other player is pushed one unit back against its facing; e.g. position (10,
                // 10) facing (1, 0) is moved to (9, 10).
                pos = player.getPosition().subtract(player.getDirection().mult(1f));
                player.transfer(pos.x, pos.y);
            }
        } else {
            if (pId == player.getId()) {
                pId = 0;
            }
        }
    }

    public boolean inMult5(float x, float y) { // 矩形 方案
        PointexpTemplate pt = pts.get(3);
        // multi holds [centerX, centerY, width, height]; e.g. [100, 50, 20, 10] accepts x in
        // 90..110 and y in 45..55, bounds included.
        float[] multi = pt.getMulticoordinate(); // 获取矩形顶点
        float minX = multi[0] - multi[2] / 2;
        float maxX = multi[0] + multi[2] / 2;
        float minY = multi[1] - multi[3] / 2;
        float maxY = multi[1] + multi[3] / 2;
        if (x < minX || x > maxX) {
            return false;
        }
        if (y < minY || y > maxY) {
            return false;
        }
        return true;
    }

    public void addRoleExp(Player player) { // 加角色经验
        if (player.isReady()) {
            int lev = player.getLevel();
            long addExp = 0;
            // 判定玩家在更新经验的0区
            PointexpTemplate pt = pts.get(1);
            // Zone key 1 is checked first, and when it matches it alone sets the award.
            if (PosUtil.InPolygon(player.getPosition(), pt.getCoordinate(), rectangle.get(1))) {
                // At or above the zone's level limit, the flat pointExpLimit replaces the zone's
                // own point value.
                if (lev >= pt.getLimitvalue()) { // 等级达到上限值
                    addExp = pointExpLimit;
                } else {
                    addExp = pt.getPoint();
                }
            }
            // 在0区之外，从高倍经验区扣到低倍经验区
            if (addExp == 0) {
                // Scans keys from the highest down to 2 and stops at the first match, so where
                // zones overlap the higher key wins; e.g. with five zones, a player in zones 2 and
                // 4 is paid by zone 4. A zone without coordinates is tested with the inMult5
                // rectangle.
                for (int i = pts.size(); i > 1; i--) {
                    pt = pts.get(i);
                    boolean isAdd = false;
                    if (pt.getCoordinate() != null) {
                        if (PosUtil.InPolygon(player.getPosition(), pt.getCoordinate(), rectangle.get(i))) {
                            isAdd = true;
                        }
                    } else { // 玩家在5区
                        if (inMult5(player.getPosition().x, player.getPosition().y)) {
                            isAdd = true;
                        }
                    }
                    if (isAdd) {
                        if (lev >= pt.getLimitvalue()) {
                            addExp = pointExpLimit;
                        } else {
                            addExp = pt.getPoint();
                        }
                        break;
                    }
                }
            }
            // With no matching zone, addExp stays 0 and no transaction is opened.
            if (addExp != 0) {
                PlayerTransaction tx = player.newTransaction("pointExp");
                player.addExp(addExp, tx, true);
                tx.commit();
            }
        }

    }

    public void addMonster() { // 添加怪物
        SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
        MonsterbornTemplate mbt = (MonsterbornTemplate) DataService.instance.getTemplate(MonsterbornTemplate.class, monsterid);
        // A missing spawn template is logged and ends the call; a missing attribute template
        // returns without logging.
        if (mbt == null) {
            SLog.error("Monsterborn  is  nulll " + monsterid);
            return;
        }
        MonsterattTemplate mat = (MonsterattTemplate) DataService.instance.getTemplate(MonsterattTemplate.class, mbt.getMonsterInfoId());
        if (mat == null) {
            return;
        }
        if (mbt.getPos() != null) {
            Monster m = new Monster(mat, mbt.getPos());
            m.setMbtId(mbt.getId());
            m.setAngle(mbt.getAngle() - 90);
            m.setRefreshTime(mbt.getRefreshTime());
            m.setMoveSpeed(mat.getMoveSpeed());
            // The random position is used both as the born point and as the placement point on the
            // shared map.
            int[] ss = m.randomPos();
            m.bornX = ss[0];
            m.bornZ = ss[1];
            map.addObject(m, new Vector2f(ss[0], ss[1]));
            Skill skill = skillService.getSkill(mat.getSkill());
            // A missing skill is only logged; the monster is still given the null skill.
            if (skill == null) {
                SLog.info("skill3 = null, mat.getSkill()=" + mat.getSkill());
            }
            m.setSkill(skill);
            m.setAI();
            m.setName(mat.getName());
            m.addBuff(73);
            m.setRvoPass(false); // 关闭对新建怪物的rvo避让和阻挡
        }
        // Reached even when the spawn template has no position, in which case no monster was
        // added.
        SLog.info("[ADDEXPMONSTER]Name-->" + mat.getName());
    }

    @Override
    public VMap playerAddToMap(Player player, int mapId, Vector2f point, boolean check) throws AddToMapException {

        return null;
    }

    @Override
    public void playerOutMap(VMap vmap, Player player) {

        vmap.removeObject(player);
    }

    @Override
    public void update() { // 更新
        long now = System.currentTimeMillis();
        // timer is reset to now rather than advanced by pointExpCd, so passes are at least
        // pointExpCd apart.
        if (now - timer >= pointExpCd) {
            map.visitMapObjByType(GameObjectType.PLAYER, (mapUnit) -> {
                Player p = (Player) mapUnit;
                cheakPoint(p);
                if (p.isAlive()) {
                    addRoleExp(p);
                }
                return true;
            });
            timer = now;
        }
        if (lastetime ==0) {
            lastetime = now;
        }
        List<MapUnit> list = map.getTypeObjects(GameObjectType.MONSTER);
        int currnum = 0;
        if (list != null)
           currnum = list.size(); // 当前怪物数量
        // Adds at most one monster per interval; e.g. with monsternum 3 and one monster present,
        // the next two spawns come one interval apart.
        if ( currnum < monsternum&&now- lastetime>= monsterupdatetime) {
            lastetime =  now;
            addMonster();
        }
    }
}
