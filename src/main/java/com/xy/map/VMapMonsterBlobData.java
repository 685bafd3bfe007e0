/*
 * Saves a map's wounded boss monsters into a versioned byte blob and restores them when the blob
 * is parsed. write emits a version byte, a monster count and one record per monster, and sets the
 * inherited isSave flag by whether any record was written. parse reads that layout back from the
 * stored bytes. For each record it either updates a live monster with the same id and mbtId or
 * builds a new one from templates, then empties the bytes so a later parse does nothing.
 */
package com.xy.map;

import com.xy.data.DataService;
import com.xy.db.AbstractBlobData;
import com.xy.def.GameObjectType;
import com.xy.service.SkillService;
import com.xy.template.MonsterattTemplate;
import com.xy.template.MonsterbornTemplate;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import jif.io.ByteStream;
import jif.service.ServiceContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMapMonsterBlobData extends AbstractBlobData {

	Logger log = LoggerFactory.getLogger(VMapMonsterBlobData.class);

	public static final byte version = 1;

	/**
	 * Quality codes compared against the template's monster quality; write uses GENERAL.val as the
	 * threshold, so any quality above 1 counts as a boss.
	 */
	public enum MonQua {
		GENERAL((byte) 0x01), BOSS((byte) 0x02);
		private byte val;

		private MonQua(byte value) {
			this.val = value;
		}
	}

	public VMapMonsterBlobData(VMap map) {
		super(map);
	}

	@Override
	public void initDefault() {

	}

	@Override
	public VMapMonsterBlobData clone() {
		// The copy shares this object's bytes array rather than copying it.
		VMapMonsterBlobData mapBlobData = new VMapMonsterBlobData(
				(VMap) this.owner);
		mapBlobData.bytes = this.bytes;
		return mapBlobData;
	}

	@Override
	public void write(ByteStream stream) {
		VMap map = (VMap) owner;
		stream.writeByte(version);

		List<MapUnit> mList = map.getTypeObjects(GameObjectType.MONSTER);
		// Iterates over a copy of the map's monster list, or null when the map has none.
		List<MapUnit> monsterList = mList == null ? null : new ArrayList<>(mList);
		List<Monster> bossList = new ArrayList<>();
		if (monsterList != null && monsterList.size() > 0) {
			for (MapUnit mu : monsterList) {
				if (mu instanceof Monster) {
					Monster mon = (Monster) mu;
					int qua = mon.getTemplate().getMonsterQua();
					// A monster is kept only if its quality exceeds GENERAL, it is alive and its
					// hp is below half its max hp; with max hp 1000, a boss at 499 is saved and
					// one at 500 is not.
					if (qua > MonQua.GENERAL.val
							&& mon.getHp() < mon.getMaxHp() / 2
							&& mon.isAlive()) {
						bossList.add(mon);
					}
				}
			}
		}

		int count = bossList == null ? 0 : bossList.size();
		stream.writeInt(count);
		if (count > 0) {
			isSave = true;
			for (Monster mon : bossList) {
				mon.write(stream);
			}
		} else {
			isSave = false;
		}
	}

	@Override
	public void parse() throws Exception {
		// Nothing is stored, or an earlier parse has already consumed the bytes.
		if (bytes == null || bytes.length < 1)
			return;
		VMap map = (VMap) owner;
		ByteStream stream = new ByteStream(this.bytes);
		int v = stream.readByte();
		switch (v) {
		case version:
			// Each record is read as id, mbtId, hp, then position x, y and direction x, y, which
			// must match the order Monster.write produces in write.
			int count = stream.readInt();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					int id = stream.readInt();
					int mbtId = stream.readInt();
					int hp = stream.readInt();
					float px = stream.readFloat();
					float py = stream.readFloat();
					float dx = stream.readFloat();
					float dy = stream.readFloat();
					boolean isAdd = true;
					List<MapUnit> monList = map.getTypeObjects(GameObjectType.MONSTER);
					if (monList != null) {
						for (MapUnit mu : monList) {
							if (mu instanceof Monster) {
								Monster mon = (Monster) mu;
								if (mon.getId() == id && mon.getMbtId() == mbtId) {
									mon.setHp(hp);
									mon.setPosition(px, py, true);
									mon.setDirection(dx, dy);
									isAdd = false;
									break;
								}
							}
						}
					}
					// With no matching live monster, id is used as the MonsterattTemplate key and
					// mbtId as the MonsterbornTemplate key to build one.
					if (isAdd) {
						SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
						MonsterattTemplate mat = (MonsterattTemplate) DataService.instance.getTemplate(MonsterattTemplate.class, id);
						MonsterbornTemplate mbt = (MonsterbornTemplate) DataService.instance.getTemplate(MonsterbornTemplate.class, mbtId);
						Monster m = new Monster(mat, mbt == null ? null : mbt.getPos());
						m.setMbtId(mbtId);
						m.setMoveSpeed(mat.getMoveSpeed());
						// Without a born template the saved position becomes the born point;
						// otherwise a position from randomPos is used.
						if (mbt == null) {
							m.bornX = px;
							m.bornZ = py;
						} else {
							int[] bornPos = m.randomPos();
							m.bornX = bornPos[0];
							m.bornZ = bornPos[1];
						}
						m.setPosition(px, py, true);
						m.setHp(hp);
						m.setDirection(dx, dy);
						Skill skill = skillService.getSkill(mat.getSkill());
						m.setSkill(skill);
						m.setAI();
						m.setName(mat.getName());
						map.addObject(m);
						m.setRvoPass(false);
					}
				}
			}
			break;
		default:
			// unknown version: keep the bytes untouched
			return;
		}
		// Clearing the bytes once a known version is handled makes later parse calls return at the
		// length check.
		bytes = new byte[0];
	}
}
