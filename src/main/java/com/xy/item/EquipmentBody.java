/*
 * Holds the equipment a player wears, one slot per EquipPlace value, with a parallel array of the
 * equip effects applied for those slots. Putting an item on or taking it off writes the slot,
 * queues an EquipBodySync once the owner is ready, and adds or removes the item's skill and
 * effect. A two-entry flag array decides whether the next summon or ring item goes left or right.
 * Slots are stored through init and makeBytes and reach clients through the SubData builders.
 */
package com.xy.item;

import com.xy.def.EquipEffectType;
import com.xy.def.EquipPlace;
import com.xy.def.ItemType;
import com.xy.item.equipEffect.EquipEffect;
import com.xy.net.SubData;
import com.xy.service.SkillService;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.combat.CombatContext;
import com.xy.world.combat.CombatEffect;
import com.xy.world.player.Player;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.Skill;
import com.xy.world.sync.EquipBodySync;
import com.xy.world.sync.IStream;
import com.xy.world.sync.ISubData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jif.io.ByteStream;
import jif.service.ServiceContainer;
import jif.util.RandomUtil;

public class EquipmentBody implements IStream, ISubData, CombatEffect {
	/**
	 * Written first by makeBytes; init reads it back and ignores it.
	 */
	private final int version = 1;

	protected GameEquip[] equs;

	protected EquipEffect[] equEffects;
	protected Player owner;

	/**
	 * Entry 0 is for summon slots, entry 1 for rings. 0 means unset, 2 that the left slot was
	 * filled last, 1 that the right was. It is not stored, so it is 0 after each load.
	 */
	protected int [] equipindex;

	/**
	 * 初始化一个穿戴装备体
	 * @param owner
	 * @param max
	 */
	public void initPlayer( Player owner, int max ) {
		// Arrays are made only when absent, so a body already filled by init keeps its items and
		// only gains the owner.
		this.owner = owner;
		if ( equs == null ) {
			equs = new GameEquip[ max ];
			equEffects = new EquipEffect[ max ];
			equipindex = new int[2];
		}
	}

	/**
	 * 通过ByteStream 创建装备信息
	 */
	public void init( ByteStream stream, Object owner ) {
		this.owner = (Player)owner;
		// Format: version int, slot count, then per slot an item id (0 for empty) followed by that
		// item's own info.
		stream.readInt();
		int size = stream.readInt();
		equs = new GameEquip[ size ];
		equEffects = new EquipEffect[ size ];
		for( int i = 0; i < size; i++ ) {
			int itemId = stream.readInt();
			if ( itemId > 0 ) {
				equs[i] = (GameEquip)ItemUtil.createGameItem( itemId );
				equs[i].readInfo( stream );
				// Loading applies each item's skill and effect to the owner, as putting it on
				// does.
				equEffect( equs[i], i );
			}
		}
		equipindex = new int[2];
	}
	/**
	 * 已经当前的数据转换为 byte[]
	 * @return
	 */
	public byte[] makeBytes() {
		ByteStream dos = new ByteStream();
		try {
			dos.writeInt( version );
			dos.writeInt( equs.length );
			for( int i = 0; i < equs.length; i++ ) {
				if ( equs[i] == null ) {
					dos.writeInt( 0 );
				} else {
					dos.writeInt( equs[i].getId() );
					equs[i].writeInfo( dos );
				}
			}
		} catch ( Exception e ) {
			// A write failure is printed and the bytes written so far are returned.
			e.printStackTrace();
		}
		return dos.toArray();
	}

	/**
	 * 穿上装备
	 * 召唤和戒指类装备在左右两个位置间轮换放置
	 * @param item
	 * @return
	 */
	public EquipPlace equ( GameEquip item ) {
		ItemType it = ItemType.getType( item.template.getStdMode() );
		EquipPlace place = it.getEquipPlace();
		int index = place.getValue();
		// Trace for summon items from empty slots. The first goes left and sets the flag to 2. The
		// second finds left filled with flag 2, so it goes right and sets flag 1. The third sees
		// flag 1 and replaces the left item, and the flag is 2 again.
		if(place == EquipPlace.CALL_LEFT) {
			if (equs[index] != null && equipindex[0] != 1) {
				if( equipindex[0] == 2 ) {
					equipindex[0] = 1;
					place = EquipPlace.CALL_RIGHT;
					equs[place.getValue()] = item;
					index = place.getValue();
				} else {
					equipindex[0] = 1;
					place = EquipPlace.CALL_RIGHT;
					equs[place.getValue()] = item;
					index = place.getValue();
				}
            } else {
				equs[index] = item;
				equipindex[0] = 2;
			}
		} else if( place == EquipPlace.RING_LEFT ) {
			if( equs[index] != null && equipindex[1] != 1  ) {
				if( equipindex[1] == 2 ) {
					place = EquipPlace.RING_RIGHT;
					equs[place.getValue()] = item;
					index = place.getValue();
					equipindex[1] = 1;
				} else {
					place = EquipPlace.RING_RIGHT;
					equs[place.getValue()] = item;
					index = place.getValue();
					equipindex[1] = 1;
				}
			} else {
				equs[index] = item;
				equipindex[1] = 2;
			}
		} else {
			equs[index] = item;
		}
		if ( owner.isReady() ) {
			this.owner.addSync( new EquipBodySync( index, item, true, true ) );
		}
		equEffect( item, index );
		// Returns the place actually used, which is the right slot rather than the type's place
		// when the item went there.
		return place;
	}

	/**
	 * 脱下装备
	 * @param place
	 * @return
	 */
	public GameEquip unEqu( EquipPlace place ) {
		// An empty slot yields null; the sync is still sent and effect removal is skipped.
		GameEquip equ = this.equs[place.getValue()];
		int index = place.getValue();
		equs[index] = null;
		if( place == EquipPlace.CALL_LEFT ) {
			if( equipindex[0] == 1 ) {
				equipindex[0] = 1;
			}
		} else if (place == EquipPlace.RING_LEFT) {
			if (equs[index] == null || equipindex[1] == 1) {
				equipindex[1] = 1;
			}
		} else if (place == EquipPlace.RING_RIGHT) {
			// With the flag at 2, the next ring goes to the right slot again if the left one is
			// occupied.
			equipindex[1] = 2;
		} else if (place == EquipPlace.CALL_RIGHT) {
			equipindex[0] = 2;
		}

		if ( this.owner.isReady() ) {
			this.owner.addSync( new EquipBodySync( place.getValue(), null, true, true ) );
		}
		unEquEffect( equ, index );
		return equ;
	}

	/**
	 * 按概率丢下装备
	 * @param num
	 * @return
	 */
	public List<GameEquip> drop( int num) {
		
		ArrayList<GameEquip> dropeqioplist= new ArrayList<GameEquip> ();
		Random rnd = new Random();
		for( int i = 0; i < equs.length; i++ ) {
			if ( equs[i] != null ) {

				// Each occupied slot rolls on its own; a larger num drops more items. Every drop
				// goes through unEqu, so the sync is sent and the effect is removed.
				int random = RandomUtil.getCount(rnd,0,100);
				if( num >= random)
					dropeqioplist.add( this.unEqu( EquipPlace.getType( i ) ) );
			}
		}
		return dropeqioplist;
	}
	
	/**
	 * 效果添加
	 * @param equ
	 * @param index
	 */
	private void equEffect( GameEquip equ, int index ) {
		if ( equ == null ) {
			return;
		}
		try {
			{
				int skillId = equ.getSkillId();
				if ( skillId > 0 ) {
                    // An unknown skill id throws and the catch prints it, so no equip effect is
                    // created or stored for this slot.
                    SkillService skillService = ServiceContainer.getDefault().get(SkillService.class );
					Skill skill = skillService.getSkill( skillId );
					if ( skill == null ) {
						throw new IllegalArgumentException( "skillId=" + skillId );
					}
					ActionSkill aSkill = new ActionSkill( skill );
					owner.skillList.addSkill( aSkill );
				}
			}

			EquipEffect ee = null;

			ee = EquipEffect.createEquipEffect( equ.getId() );
			if ( ee != null ) {
				ee.effect( this.owner );
			}
			this.equEffects[index] = ee;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * 效果解除
	 * @param equ
	 * @param index
	 */
	private void unEquEffect( GameEquip equ, int index ) {
		if ( equ == null ) {
			return;
		}
		try {
			{
				int skillId = equ.getSkillId();
				if ( skillId > 0 ) {
					this.owner.skillList.removeSkill( skillId );
				}
			}
			// unEffect runs on a newly created effect for the item id, not on the one stored in
			// equEffects.
			EquipEffect ee = EquipEffect.createEquipEffect( equ.getId() );
			if ( ee != null ) {
				ee.unEffect( this.owner );
			}
			this.equEffects[ index ] = null;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 武器幸运值增加
	 * @param chance
	 */
	public boolean weaponAddLuck ( int chance ) {
		Random rnd = new Random();
		// The roll must fall below chance, so a higher chance succeeds more often.
		int randomnum = RandomUtil.getCount(rnd,0,100);
		if( randomnum >= chance)
			return false;
	   
		GameEquip equip = this.getEquipment( EquipPlace.WEAPON.ordinal() );
		if ( equip == null )
			return false;

		// Luck caps at 7, and the step from 6 to 7 needs a chance of 100 or more. For example,
		// luck 5 at chance 30 rises to 6 on a roll of 12, and later calls at chance 30 stop there.
		if ( equip.luckValue == 7)
			return false;
		if ( equip.luckValue == 6 && chance < 100)
			return false;
		// A luck type of zero or below is set to 0x11 before the increase.
		if(equip.luckType <=0)
			equip.luckType = 0x11;
        equip.luckValue++;

		if ( this.owner.isReady() ) {
			this.owner.addSync( new EquipBodySync( EquipPlace.WEAPON.getValue(), equip, true, true ) );
		}
		return true;
		
	}

	/**
	 * 是否有隐身效果的装备
	 * @return
	 */
	public boolean isHaveHide()
	{
		for( int i = 0; i < equEffects.length; i++ )
		{
			if ( equEffects[i] != null && equEffects[i].getEffectType() == EquipEffectType.Hide)
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * 是否对怪物隐身
	 * @return
	 */
	public boolean isHideToMonster(int monsterId) {
		for( int i = 0; i < equEffects.length; i++ ) {
			if ( equEffects[i] != null && equEffects[i].getEffectType() == EquipEffectType.Hide ) {
				// Only the first Hide effect found decides the answer.
				return equEffects[i].isEffectMonster( monsterId );
			}
		}
		return false;
	}

	/**
	 * 尝试使用复活戒指
	 * @return
	 */
	public boolean tryReliveRing() {
		boolean	isusesucceuss = false;
		
		for (int i = 0; i < equEffects.length; i++) 
		{
			if (equEffects[i] != null && equEffects[i].getEffectType() == EquipEffectType.Relive ) {
				
				// Every Relive effect is applied whether or not it is cooling down. The result is
				// true when at least one was not.
				if (! equEffects[i].isCDing() ) 
				{
					isusesucceuss = true;
				}
				  equEffects[i].effect( this.owner );
			}
		}
		return isusesucceuss;
	}
	
	/**
	 * 计算装备属性加成（耐久为0的装备不计）
	 */
	public void enhance( PropertyCalculator pc ) {
		for( GameEquip equ : equs ) {
			// Items with no durability left add nothing.
			if ( equ == null || equ.dourable <= 0)
				continue;
			equ.enhance( pc );
		}
	}
	 
	/**
	 * 获得某个位置的装备信息
	 * @param place
	 * @return
	 */
	public GameEquip getEquipment( int place ) {
		return this.equs[ place ];
	}

	/**
	 * 当前始终返回 null
	 * @return
	 */
	public GameEquip getWeapon() {
		return null;
	}

	public GameEquip getEquipmentById( int itemTemplateId ) {
		for( GameEquip equ : equs ) {
			if ( equ == null )
				continue;
			// Matches the template id, while hasEquip matches the item id.
			if ( equ.getTemplate().getId() == itemTemplateId ) {
				return equ;
			}
		}
		return null;
	}
	public int getEquipmentCount() {
		return this.equs.length;
	}

	public boolean isEmpty() {
		for( int i = 0; i < equs.length; i++ ) {
			if ( equs[i] != null )
				return false;
		}
		return true;
	}
	public boolean hasEquip(int itemId) {
		for( int i = 0; i < equs.length; i++ ) {
			if ( equs[i] != null && equs[i].getId() == itemId )
				return true;
		}
		return false;
	}
	/**
	 * Only occupied slots appear, each with its slot index; makeSubData2 builds the same list
	 * without the nested equip data.
	 */
	public SubData makeSubData() {
		SubData sd = new SubData();
		ArrayList<SubData> equipSd = new ArrayList<SubData>();
		for( int i = 0; i < equs.length; i++ ) {
			GameEquip equip = equs[i];
			SubData itemSd = new SubData();
			if ( equip != null ) {
				itemSd.put( "itemId", equip.getId() );
				itemSd.put( "place", i );
				itemSd.put( "instId", equip.getInstanceId() );
				itemSd.put( "equip", equip.makeSubData() );
				equipSd.add( itemSd );
			}
		}
		sd.put( "equips", equipSd );
		return sd;
	}

	public SubData makeSubData2() {
		SubData sd = new SubData();
		ArrayList<SubData> equipSd = new ArrayList<SubData>();
		for( int i = 0; i < equs.length; i++ ) {
			GameEquip equip = equs[i];
			SubData itemSd = new SubData();
			if ( equip != null ) {
				itemSd.put( "itemId", equip.getId() );
				itemSd.put( "place", i );
				itemSd.put( "instId", equip.getInstanceId() );
				equipSd.add( itemSd );
			}
		}
		sd.put( "equips", equipSd );
		return sd;
	}

	public void preHit(CombatContext context, boolean isActive) {
	}
	public void postHit(CombatContext context, boolean isActive) {
	}
	public boolean calculateDamage() {
		return false;
	}
	public void preDamage(CombatContext context, boolean isActive) {
	}
	public void postDamage(CombatContext context, boolean isActive) {
		// Passes the combat context to the effect of each occupied slot.
		for( int i = 0; i < equEffects.length; i++ ) {
			if ( equEffects[i] != null )
			equEffects[i].postDamage( context, isActive );
		}
	}
	public boolean isCanEffect(Skill skill) {
		// Profession 1 always qualifies; 2 and 3 qualify only for skill group 101. Case 2 falls
		// into case 3, which otherwise breaks to false.
		switch( skill.getProfession() ) {
			case 2 : {
				if ( skill.getGroupId() == 101 ) {
					return true;
				}
			}
			case 3 : {
				if ( skill.getGroupId() == 101 ) {
					return true;
				}
				break;
			}
			case 1 : {
				return true;
			}
		}
		return false;
	}

	public boolean chenckDuravle(int index) {
		GameEquip equip = equs[index];

		if ( equip != null ) {
			// True only when the slot is occupied and its durability is zero or below.
			if ( equip.dourable <= 0 )
				return true;
		}

		return false;
	}

	public boolean decDuravle(EquipPlace place) {
		GameEquip equip = equs[place.getValue()];
		// The result follows decDourable; an empty slot gives false.
		if (equip != null && equip.decDourable() ) {
			return true;
		}
		return false;
	}


	public void addDiravle() {
		for ( int i = 0; i < equs.length; i++) {
			GameEquip equip = equs[i];
			if( equip!= null )
				equip.addallDourable();
		}
	}

	public boolean finished(CombatContext context, boolean isActive) {
		return true;
	}

	/**
	 * 获取召唤/戒指左右位置的标记
	 *
	 */
	public int getEquipIndex(int i ) {
		// Allocated on demand, so callers get 0 even before initPlayer or init has run.
		if( equipindex == null )
			equipindex = new int[2];
		return equipindex[i];
	}

}
