/*
 * Holds one guild's identity, member counts, founder, power, join mode and pending applications,
 * and turns its public state into a SubData for clients. Applications live in a lazily created
 * GuildApply, and receiveApply checks a cap of 30 before recording a player's apply time. pCount
 * changes only through addpCount, decpCount or its setter, and isTotal compares it with pTotal.
 * The online count is an AtomicInteger, so each increment or decrement is one atomic step.
 */
package com.xy.guild;

import com.xy.item.ItemUtil;
import com.xy.net.SubData;
import com.xy.world.player.Player;
import com.xy.world.sync.ISubData;

import java.util.concurrent.atomic.AtomicInteger;

/** 帮派信息*/
public class Guild implements ISubData{
	public boolean warning = false;//解散帮派预警
	public long countDown;//帮派解散倒计时
	private int guildId;//帮派Id
	private String guildName;//帮派名称
	private String announcement;//帮派宣言
	private int pCount;//当前人数
	private int pTotal;//人数上限
	private int founderId;//帮主id
	private long createTime;//帮派创建时间
	private long lastInviteTime;//上次邀请时间
	private long power;//帮派战斗力
	private int isAutoIn;//0:手动1:自动
	private GuildApply guildApply;
	private AtomicInteger onlineCount = new AtomicInteger(0);
	
	public Guild(){
		
	}
	
	public Guild(int id){
		this.founderId = id;
		this.createTime = System.currentTimeMillis();
	}
	
	/**
	 * Starts a new guild with its founder as the only member, so pCount begins at 1 and power
	 * begins at the founder's battle value.
	 */
	public Guild(Player player,int gId,int total,int isautoin){
		this.founderId = player.getId();
		this.guildId = gId;
		this.pTotal = total;
		this.isAutoIn = isautoin;
		this.createTime = System.currentTimeMillis();
		this.pCount = 1;
		this.power = ItemUtil.getBattleValue(player);
	}
	
	/**收到申请*/
	public boolean receiveApply(int playerId){
		if(guildApply == null){
			guildApply = new GuildApply(guildId);
		}
		if(applyListIsFull()){
			return false;
		}
		guildApply.getApplyMap().put(playerId, System.currentTimeMillis());
		return true;
	}
	/**申请列表满30*/
	public boolean applyListIsFull(){
		if(guildApply == null){
			return false;
		}
		if(guildApply.size()>=30){
			return true;
		}
		return false;
	}
	
	/**
	 * True when pCount has reached or passed pTotal, for example 30 of 30.
	 */
	public boolean isTotal(){//是否满员
		return this.pCount>=this.pTotal;
	}

	@Override
	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("gName", guildName);
		sd.put("gId",guildId);
		sd.put("gAnnou", announcement);
		sd.put("pTotal", pTotal);
		sd.put("founderId", founderId);
		sd.put("createTime", createTime);
		sd.put("lastInviteTime", lastInviteTime);
		sd.put("isAutoIn", isAutoIn);
		sd.put("isTotal", isTotal());
		sd.put("pCount", pCount);
		sd.put("power", power);
		sd.put("onlineCount",onlineCount.intValue());
		return sd;
	}

	
	public int getGuildId() {
		return guildId;
	}

	public void setGuildId(int guildId) {
		this.guildId = guildId;
	}

	public String getGuildName() {
		return guildName;
	}

	public void setGuildName(String guildName) {
		this.guildName = guildName;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public int getpCount() {
		return pCount;
	}

	public void setpCount(int pCount) {
		this.pCount = pCount;
	}
	
	public void addpCount() {
		this.pCount += 1;
	}
	
	public void decpCount(){
		this.pCount -= 1;
	}

	public int getpTotal() {
		return pTotal;
	}

	public void setpTotal(int pTotal) {
		this.pTotal = pTotal;
	}

	public int getFounderId() {
		return founderId;
	}

	public void setFounderId(int founderId) {
		this.founderId = founderId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getPower() {
		return power;
	}

	public void setPower(long power) {
		this.power = power;
	}

	public int getIsAutoIn() {
		return isAutoIn;
	}

	public void setIsAutoIn(int isAutoIn) {
		this.isAutoIn = isAutoIn;
	}


	public long getLastInviteTime() {
		return lastInviteTime;
	}

	public void setLastInviteTime(long lastInviteTime) {
		this.lastInviteTime = lastInviteTime;
	}

	/**
	 * Unlike receiveApply, the GuildApply created here has no guild id set, so its id stays at the
	 * default 0.
	 */
	public GuildApply getGuildApply() {
		if(this.guildApply == null){
			this.guildApply = new GuildApply();
		}
		return guildApply;
	}

	public void setGuildApply(GuildApply guildApply) {
		this.guildApply = guildApply;
	}

	public int getOnlineCount() {
		return onlineCount.get();
	}

	
	public void addOnlineCount() {
		onlineCount.getAndIncrement();;
	}
	
	
	public void setOnlineCount(AtomicInteger onlineCount) {
		this.onlineCount = onlineCount;
	}	
	
	public void decOnlineCount(){
		onlineCount.decrementAndGet();
	}
	
}
