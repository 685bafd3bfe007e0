/*
 * Static helpers for items. They create a GameItem or GameEquip from a template id, handing out
 * instance ids from one shared generator. They also compute a player's battle value, find a piece
 * of equipment on a player's body or in the bag, and convert items to and from database bytes.
 */
package com.xy.item;

import com.xy.data.DataService;
import com.xy.def.JobType;
import com.xy.id.UnitId;
import com.xy.template.StditemsTemplate;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.player.Player;

import jif.io.ByteStream;

public class ItemUtil {
	/**
	 * Shared with GameItem.clone, so all generated instance ids come from this single sequence.
	 */
	protected static UnitId instanceId_gen = new UnitId();

	/**
	 * An unknown id throws IllegalArgumentException with the id as its message. Equipment is built
	 * with isreset true, so great properties are rolled first and template attributes and
	 * durability are then filled in.
	 */
	public static GameItem createGameItem(int itemId) {
		StditemsTemplate template = DataService.instance.getTemplate(
				StditemsTemplate.class, itemId);
		if (template == null)
			throw new IllegalArgumentException(String.valueOf(itemId));
		int instanceId = GameItem.GENERAL_INSTANCEID;
		if (needInstance(template)) {
			instanceId = instanceId_gen.next();
		}

		GameItem item;
		if (template.isEquip()) {
			item = new GameEquip(template, template.getId(), instanceId, true);
			((GameEquip) item).initEquipAttr();
		} else {
			item = new GameItem(template, template.getId(), instanceId);
		}
		return item;
	}
	/**
	 * Same as createGameItem(int), except that isreset false leaves equipment without rolled great
	 * properties.
	 */
	public static GameItem createGameItem(int itemId,boolean isreset) {
		StditemsTemplate template = DataService.instance.getTemplate(
				StditemsTemplate.class, itemId);
		if (template == null)
			throw new IllegalArgumentException(String.valueOf(itemId));
		int instanceId = GameItem.GENERAL_INSTANCEID;
		if (needInstance(template)) {
			instanceId = instanceId_gen.next();
		}

		GameItem item;
		if (template.isEquip()) {
			item = new GameEquip(template, template.getId(), instanceId,isreset);
			((GameEquip) item).initEquipAttr();
		} else {
			item = new GameItem(template, template.getId(), instanceId);
		}
		return item;
	}

	public static int nextInstanceId() {
		return instanceId_gen.next();
	}

	public static boolean needInstance(int itemId) {
		StditemsTemplate template = DataService.instance.getTemplate(
				StditemsTemplate.class, itemId);
		return needInstance(template);
	}

	public static ItemMapObj createItemMapObj(int ownerId, int itemId,
			int count, GameItem equip) {
		ItemMapObj imo = new ItemMapObj(ownerId, itemId, count, equip);
		return imo;
	}

	public static ItemMapObj createItemMapObj(int ownerId, int itemId, int count) {
		ItemMapObj imo = new ItemMapObj(ownerId, itemId, count, null);
		return imo;
	}

	/**
	 * Equipment, and items whose template number is above 1, get a unique instance id. Every other
	 * item shares GENERAL_INSTANCEID.
	 */
	public static boolean needInstance(StditemsTemplate template) {
		if (template.isEquip())
			return true;
		if (template.getNumber() > 1)
			return true;

		return false;
	}

	// 取战斗力
	public static int getBattleValue(Player player) {
		// Integer division applies to the luck term. Example: a warrior with dcMax 10, acMax 8,
		// luck 3, curse 0 and maxHp 500 gets 100 * (10 + 8 + 1) + 500 = 2400. Jobs outside the six
		// cases give 0.
		JobType job = JobType.getType(player.getJob());
		int sum = 0;
		switch (job) {
		case Male_warrior: //男战士
		case Female_warrior: // 女战士
			sum = 100 * (player.getDcMax() + player.getAcMax() + (player.getLuck() - player.getCurse()) / 2) + player.getMaxHp();
			break;
		case Male_Magic:// 男法师
		case Female_Magic: // 女法师
			sum = 100 * (player.getMcMax() + player.getMcMax() + (player.getLuck() - player.getCurse()) / 2) + (int)(player.getMaxHp() * 1.3) + (int)(player.getMaxMp() * 1.2);
			break;
		case Male_Taoist: //男道士
		case Female_Taoist: // 女道士
			sum = 100 * (player.getScMax() + player.getScMax() + (player.getLuck() - player.getCurse()) / 2) + player.getMaxHp() + (int)(player.getMaxMp() * 1.2);
			break;
		default:
			break;
		}

		return sum;
	}

	/**
	 * 找到玩家或玩家的装备栏中指定的装备等
	 * 
	 * @param p
	 * @param itemID
	 * @return
	 *         Object[0] GameEquip
	 *         1 Player OR PlayerBag
	 */
	public static Object[] findPlayerEquipment(Player p, int itemID,
			int instanceID) {
		// The body is searched by item id only, and the bag by item id and instance id. The second
		// element is the Player for body equipment or the bag for bag equipment. The method
		// returns null when neither holds a GameEquip.
		GameEquip gi = null;
		gi = p.getEquipmentBody().getEquipmentById(itemID);
		if (gi != null) {
			return new Object[] { gi, p };
		}
		
		GameItem item = p.getBag().getGameItem(GameItem.GENERAL_INSTANCEID,
				itemID,instanceID);
		if (item instanceof GameEquip) {
			gi = (GameEquip) item;
			return new Object[] { gi, p.getBag() };
		}
		
		return null;
	}

	/**
	 * Compares index by index over the first array's length and returns false at the first
	 * difference. An empty first array gives true.
	 */
	public static boolean checkSameArr(int bagSkillArr1[], int bagSkillArr2[]) {

		for (int i = 0; i < bagSkillArr1.length; i++) {
			if (bagSkillArr1[i] == bagSkillArr2[i])
				continue;
			else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The header is the item id plus a flag, 1 for equipment and 0 otherwise, followed by the
	 * item's own writeInfo data. Errors are printed and the bytes written so far are returned.
	 */
	public static byte[] writeGameItemDBBytes(GameItem item){
		ByteStream dos = new ByteStream();
		try{
			dos.writeInt(item.id);
			if (item instanceof GameEquip) {
				dos.writeInt(1);
			} else {
				dos.writeInt(0);
			}
			item.writeInfo(dos);
		}catch(Exception e){
			e.printStackTrace();
		}
		return dos.toArray();
	}
	
	public static GameItem readGameItemFromDB(ByteStream stream){
		int itemId = stream.readInt();
		// 跳过装备标记
		stream.readInt();
		// The flag is ignored; the template decides whether a GameEquip is built. readInfo then
		// overwrites the freshly created state with the stored fields.
		GameItem item = ItemUtil.createGameItem(itemId);
		item.readInfo(stream);
		return item;
	}
}
