/*
 * Models one equipment item: fixed stats copied from its template, randomly rolled "great"
 * properties, and critical and luck upgrades that are stored as single type/value pairs, plus a
 * durability counter. writeInfo and readInfo serialize only the rolled and upgraded state.
 * readInfo then calls initEquipAttr, which rebuilds the template-derived arrays. enhance adds
 * every stored pair into a PropertyCalculator's battleAttr array, indexed by property type. Each
 * upgrade has a pair of methods: an isAvailable check that returns 1 when the upgrade is allowed
 * and -1 or -2 otherwise, and a method that performs a 1..99 roll and applies the change on
 * success.
 */
package com.xy.item;

import com.xy.JsonTemplate;
import com.xy.data.DataService;
import com.xy.net.SubData;
import com.xy.template.AddValueTemplate;
import com.xy.template.CriticalTemplate;
import com.xy.template.GreatPropTemplate;
import com.xy.template.HighcriticalTemplate;
import com.xy.template.LuckynekTemplate;
import com.xy.template.RefiningPropTemplate;
import com.xy.template.StditemsTemplate;
import com.xy.template.StrengthenTemplate;
import com.xy.world.buff.PropertyCalculator;

import gnu.trove.list.linked.TIntLinkedList;

import java.util.Random;

import jif.io.ByteStream;

public class GameEquip extends GameItem {
	/**
	 * Written as the first int of the stream. readInfo expects the durability block only when the
	 * stored version is greater than 0.
	 */
	private final int version = 1;
	public int[] attrType;
	public int[] attrValue;
	public int[] addPropType;
	public int[] addPropValue;
	public int[] greatPropType;
	public int[] greatPropValue;
	public int criticalType;
	public int criticalValue;
	public int luckType;
	public int luckValue;
	/**
	 * -1 means unset. initEquipAttr replaces -1 with the template durability, and decDourable
	 * never lowers a positive value below 0.
	 */
	public int dourable = -1;

	/**
	 * Rolls great properties at once through propReset. attrType and addPropType stay null until
	 * initEquipAttr runs.
	 */
	public GameEquip(StditemsTemplate template, int id, int instanceId,
			long createTimeStamp) {
		super(template, id, instanceId, createTimeStamp);
		propReset();
	}

	/**
	 * With isreset false the great-property arrays stay null, so no random roll takes place.
	 */
	public GameEquip(StditemsTemplate template, int id, int instanceId,
			boolean isreset) {
		super(template, id, instanceId);
		if (isreset) {
			propReset();
		}
	}

	/**
	 * Writes, in order: version, template id, timestamp, bind flag, a byte count followed by that
	 * many type/value int pairs, then critical type and value, then luck type and value, then the
	 * durability block. attrType and addPropType are not written, because initEquipAttr derives
	 * them from the template.
	 */
	public void writeInfo(ByteStream dos) throws Exception {
		dos.writeInt(version);
		dos.writeInt(template.getId());
		dos.writeLong(createTimeStamp);
		dos.writeBoolean(isBind);
		if (greatPropType == null) {
			dos.writeByte(0);
		} else {
			dos.writeByte(greatPropType.length);
			for (int k = 0; k < greatPropType.length; k++) {
				dos.writeInt(greatPropType[k]);
				dos.writeInt(greatPropValue[k]);
			}
		}
		dos.writeInt(criticalType);
		dos.writeInt(criticalValue);
		dos.writeInt(luckType);
		dos.writeInt(luckValue);
		// An unset durability (below 0) is written as absent; on read it stays -1 and initEquipAttr
		// refills it from the template.
		if (dourable >= 0) {
			dos.writeByte(1);
			dos.writeInt(dourable);
		} else {
			dos.writeByte(0);
		}

	}

	/**
	 * Must read fields in exactly the order writeInfo wrote them. A stored count of zero leaves
	 * the current greatPropType and greatPropValue arrays untouched.
	 */
	public void readInfo(ByteStream stream) {
		int tempVersion = stream.readInt();
		id = stream.readInt();
		template = DataService.instance.getTemplate(StditemsTemplate.class, id);
		createTimeStamp = stream.readLong();
		isBind = stream.readBoolean();
		int len = stream.readByte();
		if (len > 0) {
			greatPropType = new int[len];
			greatPropValue = new int[len];
			for (int k = 0; k < len; k++) {
				greatPropType[k] = stream.readInt();
				greatPropValue[k] = stream.readInt();
			}
		}
		criticalType = stream.readInt();
		criticalValue = stream.readInt();
		luckType = stream.readInt();
		luckValue = stream.readInt();
		// Version 0 streams have no durability block, so dourable keeps its current value and
		// initEquipAttr fills it if it is still -1.
		if (tempVersion > 0){
			int doulen = stream.readByte();
			if (doulen > 0) {
				dourable = stream.readInt();
			}
		}
		initEquipAttr();
	}

	/**
	 * If writeInfo throws, the stack trace is printed and the bytes written up to that point are
	 * returned.
	 */
	public byte[] makeBytes() {
		ByteStream dos = new ByteStream();
		try {
			writeInfo(dos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dos.toArray();
	}

	public void init(ByteStream stream) {
		readInfo(stream);
	}

	/**
	 * Copies only template, id, instance id and timestamp. The constructor rolls new great
	 * properties, and critical and luck start at 0 and durability at -1.
	 */
	public GameEquip clone() {
		GameEquip ret = new GameEquip(template, id, instanceId, createTimeStamp);
		return ret;
	}

	/**
	 * Each template row is a [type, value] pair. A null or empty table leaves the matching arrays
	 * as they were, so they can remain null.
	 */
	public void initEquipAttr() {
		int[][] pro = template.getPro();
		int[][] addp = template.getIsAddProp();
		if (addp != null && addp.length > 0) {
			addPropType = new int[addp.length];
			addPropValue = new int[addp.length];
			for (int i = 0; i < addp.length; i++) {
				addPropType[i] = addp[i][0];
				addPropValue[i] = addp[i][1];
			}
		}
		if (pro != null && pro.length > 0) {
			attrType = new int[pro.length];
			attrValue = new int[pro.length];
			for (int i = 0; i < pro.length; i++) {
				attrType[i] = pro[i][0];
				attrValue[i] = pro[i][1];
			}
		}
		if (dourable == -1){
			dourable =template.getDurability();
		}

	}

	/**
	 * Example: attrType {3}, attrValue {10}, greatPropType {3}, greatPropValue {5} and
	 * battleAttr[3] at 100 give battleAttr[3] = 115. Base attributes skip types of 0 or below,
	 * while add and great properties are added for every entry.
	 */
	public void enhance(PropertyCalculator pc) {
		if (attrType != null) {
			for (int i = 0; i < attrType.length; i++) {
				if (attrType[i] > 0) {
					pc.battleAttr[attrType[i]] += attrValue[i];
				}
			}
		}

		if (addPropType != null) {
			for (int i = 0; i < addPropType.length; i++) {
				int v = pc.battleAttr[addPropType[i]];
				// The sum is computed as a float and then truncated back to int.
				v = (int) (v + (float) addPropValue[i]);
				pc.battleAttr[addPropType[i]] = v;
			}
		}

		if (greatPropType != null) {
			for (int k = 0; k < greatPropType.length; k++) {
				pc.battleAttr[greatPropType[k]] += greatPropValue[k];
			}
		}

		if (criticalType > 0) {
			pc.battleAttr[criticalType] += criticalValue;
		}

		if (luckType > 0) {
			pc.battleAttr[luckType] += luckValue;
		}
	}

	/**
	 * Looks up the GreatPropTemplate keyed by the template's stdMode. Each row of propType is
	 * [AddValueTemplate id, chance]. For each row a roll of 1..99 at or below the chance adds
	 * every [type, max] entry of that AddValueTemplate, each with a random value from 1 to max.
	 * Example: chance 40 and roll 25 pass, so entry [5, 8] adds type 5 with a value of 1..8.
	 * Without a GreatPropTemplate the method returns null and the fields are left unchanged.
	 */
	public int[][] propReset() {
		GreatPropTemplate gpt = (GreatPropTemplate) DataService.instance
				.getTemplate(GreatPropTemplate.class, template.getStdMode());
		if (gpt != null) {
			int[][] propType = gpt.getPropType();
			TIntLinkedList pTypes = new TIntLinkedList();
			TIntLinkedList pValues = new TIntLinkedList();
			Random rnd = new Random();
			for (int i = 0; i < propType.length; i++) {
				int num = rnd.nextInt(99) + 1;
				int avtId = propType[i][0];
				AddValueTemplate avt = (AddValueTemplate) DataService.instance
						.getTemplate(AddValueTemplate.class, avtId);
				int[][] values = avt.getAddValue();
				if (num <= propType[i][1]) {
					for (int k = 0; k < values.length; k++) {
						pTypes.add((byte) values[k][0]);
						int val = rnd.nextInt(values[k][1]) + 1;
						pValues.add((byte) val);
					}
				}
			}
			// If no row passed its roll, one entry is drawn at random from the base
			// AddValueTemplate, so at least one great property always exists.
			if (pTypes.size() == 0) {

				AddValueTemplate avt = (AddValueTemplate) DataService.instance
						.getTemplate(AddValueTemplate.class,
								gpt.getBaseAddValue());
				int[][] values = avt.getAddValue();
				int index = values.length;
				index = rnd.nextInt(index);
				pTypes.add((byte) values[index][0]);
				int val = rnd.nextInt(values[index][1]) + 1;
				pValues.add((byte) val);
			}
			greatPropType = pTypes.toArray();
			greatPropValue = pValues.toArray();
			// Returns the same pairs as [type, value] rows for the caller.
			int[][] gp = new int[pTypes.size()][2];
			int len = gp.length;
			for (int i = 0; i < len; i++) {
				gp[i][0] = pTypes.get(i);
				gp[i][1] = pValues.get(i);
			}
			return gp;
		}
		return null;
	}

	/**
	 * When the type is found, its value is overwritten in place and the loop stops. The copy lists
	 * are used only when no match is found; in that case the loop has copied every existing pair
	 * before the new pair is appended. Null arrays become single-entry arrays.
	 */
	public void propUpdate(int type, int value) {
		TIntLinkedList pTypes = new TIntLinkedList();
		TIntLinkedList pValues = new TIntLinkedList();
		boolean flag = false;
		if (greatPropType != null) {
			int len = greatPropType.length;
			for (int i = 0; i < len; i++) {
				if (greatPropType[i] == type) {
					greatPropValue[i] = (byte) value;
					flag = true;
					break;
				}
				pTypes.add(greatPropType[i]);
				pValues.add(greatPropValue[i]);
			}
		}
		if (!flag) {
			pTypes.add((byte) type);
			pValues.add((byte) value);
			greatPropType = pTypes.toArray();
			greatPropValue = pValues.toArray();
		}
	}

	/**
	 * Expects greatPropType to be non-null. On a roll at or below strRate, the matching property's
	 * value is set to strLevel rather than increased, and [type, new value] is returned. It
	 * returns null when the roll fails or the type is absent.
	 */
	public int[] propStrengthen(StrengthenTemplate template) {
		Random rnd = new Random(System.currentTimeMillis());
		int pTypes = template.getStrProp();
		int pValues = template.getStrLevel();
		int rate = template.getStrRate();
		int num = rnd.nextInt(99) + 1;
		if (num > rate) {
			return null;
		}
		for (int i = 0; i < greatPropType.length; i++) {
			if (greatPropType[i] == pTypes) {
				greatPropValue[i] = (byte) pValues;
				return new int[] { pTypes, greatPropValue[i] };
			}
		}
		return null;
	}

	/**
	 * Equality with needLevel is checked first. Example: with needLevel 3 and strLevel 4, a value
	 * of 3 gives 1, a value of 5 gives -2 and a value of 2 gives -1. A missing type also gives -1.
	 */
	public int isAvailablePropStrengthen(StrengthenTemplate template) {
		int pTypes = template.getStrProp();
		int pValues = template.getStrLevel();
		for (int i = 0; i < greatPropType.length; i++) {
			if (greatPropType[i] == pTypes) {
				if (greatPropValue[i] == template.getNeedLevel()) {
					return 1;
				} else if (greatPropValue[i] >= pValues) {
					return -2;
				} else {
					return -1;
				}

			}
		}
		return -1;
	}

	/**
	 * A CriticalTemplate sets the type and value outright without a roll. A HighcriticalTemplate
	 * rolls against strRate and, on success, adds its value to the current criticalValue. Any
	 * other template returns null.
	 */
	public int[] critical(JsonTemplate template) {
		if (template instanceof CriticalTemplate) {
			CriticalTemplate ct = (CriticalTemplate) template;
			criticalType = ct.getAddPropType();
			criticalValue = ct.getAddPropValue();
			return new int[] { criticalType, criticalValue };
		} else if (template instanceof HighcriticalTemplate) {
			HighcriticalTemplate hct = (HighcriticalTemplate) template;
			int rate = hct.getStrRate();
			Random rand = new Random();
			int num = rand.nextInt(99) + 1;
			if (num > rate) {
				return null;
			}
			criticalType = hct.getAddPropType();
			criticalValue += hct.getAddPropValue();
			return new int[] { criticalType, criticalValue };
		}

		return null;
	}

	/**
	 * For a CriticalTemplate, the first great property whose type is in strProp and whose value is
	 * at least needLevel decides the result: -2 if criticalValue already equals the template
	 * value, otherwise 1. For a HighcriticalTemplate the result is -2 once criticalValue reaches
	 * maxLevel. All other cases give -1.
	 */
	public int isAvailableCritical(JsonTemplate template) {
		if (template instanceof CriticalTemplate) {
			int[] temp = ((CriticalTemplate) template).getStrProp();
			for (int t : temp) {
				int pType = t;
				if (greatPropType != null) {
					for (int i = 0; i < greatPropType.length; i++) {
						if (greatPropType[i] == pType
								&& greatPropValue[i] >= ((CriticalTemplate) template)
										.getNeedLevel()) {
							if (criticalValue == ((CriticalTemplate) template)
									.getAddPropValue()) {
								return -2;
							} else {
								return 1;
							}
						}
					}
				}

			}
		} else if (template instanceof HighcriticalTemplate) {
			if (((HighcriticalTemplate) template).getMaxLevel() <= criticalValue) {
				return -2;
			} else {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * On a roll at or below probability, adds upgrading to the matching great property's value and
	 * returns [type, new value]. It returns null on a failed roll or when no property matches.
	 */
	public int[] propRefining(RefiningPropTemplate template) {
		Random rnd = new Random();
		int pTypes = template.getRefiningProp();
		int pValues = template.getUpgrading();
		int rate = template.getProbability();
		int num = rnd.nextInt(99) + 1;
		if (num > rate) {
			return null;
		}
		if (greatPropType != null) {
			for (int i = 0; i < greatPropType.length; i++) {
				if (greatPropType[i] == pTypes) {
					greatPropValue[i] += (byte) pValues;
					return new int[] { pTypes, greatPropValue[i] };
				}
			}
		}

		return null;
	}

	/**
	 * Returns 1 when the matching great property's value is at least needLevel, and -1 when none
	 * matches or the value is lower.
	 */
	public int isAvailablePropRefining(RefiningPropTemplate template) {
		int pTypes = template.getRefiningProp();
		if (greatPropType != null) {
			for (int i = 0; i < greatPropType.length; i++) {
				if (greatPropType[i] == pTypes) {
					if (greatPropValue[i] >= Integer.MAX_VALUE) {
						return -2;
					} else {
						if (greatPropValue[i] >= template.getNeedLevel())
							return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Expects attrType to be non-null. luckBase is the base attribute value of type strProp,
	 * taking the last match if there are several. Example: luckBase 2 and luckValue 1 give a total
	 * of 3. With needLevel 2 and strLevel 5 this returns 1; a total of 5 or more gives -2, and a
	 * total below 2 gives -1.
	 */
	public int isAvailableLuck(LuckynekTemplate template) {
		int lType = template.getStrProp();
		int pValues = template.getStrLevel();
		int luckBase = 0;
		for (int i = 0; i < attrType.length; i++) {
			if (lType == attrType[i]) {
				luckBase = attrValue[i];
			}
		}
		if (pValues <= (luckValue + luckBase)) {
			return -2;
		} else if( (luckValue+luckBase) <template.getNeedLevel()){
			return -1;
		}
		return 1;
	}

	/**
	 * Each successful roll raises luckValue by exactly one and sets luckType to strProp.
	 */
	public int[] strenLucknek(LuckynekTemplate template) {
		Random rnd = new Random();
		int pTypes = template.getStrProp();
		int rate = template.getStrRate();
		int num = rnd.nextInt(99) + 1;
		if (num > rate)
			return null;
		luckType = pTypes;
		luckValue++;
		return new int[] { luckType, luckValue };
	}

	/**
	 * An existing type has value added to it, applied to every matching entry. A new type is
	 * appended by copying into arrays one element longer. Null arrays become single-entry arrays.
	 */
	public void addGreatProp(int type, int value) {
		if (greatPropType == null) {
			greatPropType = new int[1];
			greatPropValue = new int[1];

			greatPropType[0] = type;
			greatPropValue[0] = value;
		} else {
			boolean ishave = true;
			int[] newgreatPropType = null;
			int[] newgreatPropValue = null;
			for (int i = 0; i < greatPropType.length; i++) {
				if (greatPropType[i] == type) {
					int oldvalue = greatPropValue[i];
					greatPropValue[i] = (byte) (oldvalue + value);
					ishave = false;
				}

			}
			if (ishave) {
				newgreatPropType = new int[greatPropType.length + 1];
				newgreatPropValue = new int[greatPropValue.length + 1];
				for (int i = 0; i < greatPropType.length; i++) {
					int oldvtype = greatPropType[i];
					newgreatPropType[i] = oldvtype;
					int oldvalue = greatPropValue[i];
					newgreatPropValue[i] = oldvalue;

				}
				newgreatPropType[greatPropType.length] = type;
				newgreatPropValue[greatPropType.length] = value;

				greatPropType = newgreatPropType;
				greatPropValue = newgreatPropValue;
			}

		}

	}

	/**
	 * Null arrays are omitted. Luck is sent only inside the "great" entry, so it is sent only when
	 * great properties exist and luckType is positive.
	 */
	public SubData makeSubData() {
		SubData ret = new SubData();
		ret.put("itemId", getId());
		ret.put("instId", getInstanceId());
		if (attrType != null) {
			ret.putKV("attr", attrType, attrValue);
		}
		if (addPropType != null) {
			ret.putKV("prop", addPropType, addPropValue);
		}
		if (greatPropType != null) {
			if (luckType > 0) {
				ret.putKV("great", greatPropType, greatPropValue, luckType,
						luckValue);
			} else {
				ret.putKV("great", greatPropType, greatPropValue);
			}
		}
		if (criticalType > 0) {
			ret.putKV("cirt", criticalType, criticalValue);
		}
		return ret;
	}

	/**
	 * Returns true once durability is 0 or below. This includes an item already at 0, and an unset
	 * -1, which is left unchanged.
	 */
	public boolean decDourable() {
		if (dourable > 0) {
			dourable--;
		}
		return dourable <= 0;
	}
	/**
	 * Restores durability to the template maximum.
	 */
	public void addallDourable(){
		dourable = template.getDurability();
	}
}
