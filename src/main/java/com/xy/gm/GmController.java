/*
 * Exposes POST endpoints under the Gm path that read URL-encoded form fields and mostly answer
 * with JSON text. The player-changing endpoints convert the form map to JSON through GmUtils, bind
 * it to an entity, and resolve newline-separated player names to ids with RelationService. They
 * then hand the work to GmManager or to a game service looked up from ServiceContainer. Results
 * are usually a ReturnMsg whose short code is 0 on success and 1, 3 or 4 on a lookup or validation
 * failure. The handlers keep no request state in fields, so each call works only on its own form
 * data.
 */
package com.xy.gm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.def.RewardType;
import com.xy.gm.entity.ActivityGm;
import com.xy.gm.entity.GmSelectSimpleInfo;
import com.xy.gm.entity.PlayerBan;
import com.xy.gm.entity.PlayerInfo;
import com.xy.gm.entity.PlayerItem;
import com.xy.gm.entity.PlayerMail;
import com.xy.gm.entity.PlayerNameInfo;
import com.xy.gm.entity.PlayerResource;
import com.xy.gm.entity.PlayerSkipInstance;
import com.xy.gm.entity.bean.ReturnMsg;
import com.xy.gm.manager.GmManager;
import com.xy.gm.manager.GmUtils;
import com.xy.item.ItemUtil;
import com.xy.mail.MailAttachment;
import com.xy.marquee.MarqueeService;
import com.xy.net.SubData;
import com.xy.service.CqActivityService;
import com.xy.service.MailService;
import com.xy.service.PlayerService;
import com.xy.service.RelationService;
import com.xy.template.StditemsTemplate;
import com.xy.util.HttpUtil;
import com.xy.util.TimeUtil;
import com.xy.world.player.Player;
import com.xy.world.player.relationship.PlayerBrief;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import jif.activity.Activity;
import jif.activity.ActivitySchedule;
import jif.activity.ActivityService;
import jif.conf.ConfigData;
import jif.service.ServiceContainer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("Gm")
public class GmController {
	private static final Logger logger = LoggerFactory.getLogger(GmController.class);

	/**
	 * 添加资源
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("addResource")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String addResource(MultivaluedMap<String, String> formParams) {
		// Starts at code 0 and is returned unchanged when every listed name resolves.
		ReturnMsg msg = new ReturnMsg((short) 0);
		// Binding goes form map to JSON text to PlayerResource, so form field names must match the
		// entity's property names.
		PlayerResource playerResource = JSON.parseObject(GmUtils.conventMapToJson(formParams), PlayerResource.class);

		// StringUtils.split treats each character of "\r\n" as a separator and drops empty tokens,
		// so names split on \n, \r or \r\n alike, and blank lines are skipped.
		String[] playerNames = StringUtils.split(playerResource.getResourcePlayer(), "\r\n");
		RelationService relationservice = ServiceContainer.getDefault().get(RelationService.class);
		
		// All names are checked before any grant, so one unknown name (id -1) rejects the whole
		// request with code 1 and no player is changed.
		for(String playerName : playerNames) {
			if(relationservice.getPlayerid(playerName) == -1) {
				logger.error("gm player is not exits,playerName={}", playerName);
				msg = new ReturnMsg((short) 1);
				return JSON.toJSONString(msg);
			}
		}
		
		// Second pass: ids are looked up again and every listed player gets the same amounts of
		// each resource.
		for(String playerName : playerNames) {
			GmManager.getInstanse().addResource(
					relationservice.getPlayerid(playerName),
					playerResource.getGold(),
					playerResource.getAdmant(),
					playerResource.getDiamond(),
					playerResource.getDiamond_bind(),
					playerResource.getDiamond_unbind(),
					playerResource.getGodpoint(),
					playerResource.getPrestige(),
					playerResource.getSliver(),
					playerResource.getExp(),
					playerResource.getLev());
				
		}
		
		return JSON.toJSONString(msg);
	}
	
	/**
	 * 添加装备
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("addItem")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String addItem(MultivaluedMap<String, String> formParams) {
		ReturnMsg msg = new ReturnMsg((short) 0);
		PlayerItem playerItem = JSON.parseObject(GmUtils.conventMapToJson(formParams), PlayerItem.class);

		String[] playerNames = StringUtils.split(playerItem.getItemPlayer(), "\r\n");
		RelationService relationservice = ServiceContainer.getDefault().get(RelationService.class);
		
		// Same all-or-nothing name check as addResource; nothing is granted until every name and
		// the item pass.
		for(String playerName : playerNames) {
			if(relationservice.getPlayerid(playerName) == -1) {
				logger.error("gm player is not exits,playerName={}", playerName);
				msg = new ReturnMsg((short) 1);
				return JSON.toJSONString(msg);
			}
			
			// Types 1 and 2 skip the StditemsTemplate lookup; any other type needs itemId to exist
			// as a template or the request fails with code 1.
			if(!(playerItem.getType() == 1 || playerItem.getType() == 2)) {
				StditemsTemplate template = DataService.instance.getTemplate(StditemsTemplate.class, 
						playerItem.getItemId());
				if(template == null) {
					logger.error("gm item is not exits,itemId={}", playerItem.getItemId());
					msg = new ReturnMsg((short) 1);
					return JSON.toJSONString(msg);
				}
			}
		}
		
		// Type 2 passes validation but grants nothing, and the reply is still code 0; every other
		// type calls GmManager.addItem once per player.
		if(playerItem.getType() != 2) {
			for(String playerName : playerNames) {
				GmManager.getInstanse().addItem(
						relationservice.getPlayerid(playerName),
						playerItem.getItemId(),
						playerItem.getItemNum(),
						playerItem.getType()); 
			}
		}
		
		return JSON.toJSONString(msg);
	}
	
	
	/**
	 * 服务器在线人数
	 * @return
	 */
	@POST
	@Path("getOnlineNum")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String getOnlineNum() {
		// Replies with the fixed map {"num":0}; no player data is read.
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("num",0);
		return JSON.toJSONString(map);
	}
	
	/**
	 * 根据国家ID获取该国总人数和在线人数
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("getOnlineNumByCountryId")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String getOnlineNumByCountryId(MultivaluedMap<String, String> formParams) {
		// Replies with fixed values countryId 1 and num 0; the form fields are not read.
		int countryId = 1, num = 0;
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("num",num);
		map.put("countryId",countryId);
		return JSON.toJSONString(map);
	}
	
	/**
	 * 发送邮件接口
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("sendMail")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String sendMail(MultivaluedMap<String, String> formParams) {		
		ReturnMsg msg = new ReturnMsg((short) 0);
		// PlayerMail is bound the same way as the other entities, then its country id string is
		// converted before validate runs.
		PlayerMail playerMail = JSON.parseObject(GmUtils.conventMapToJson(formParams),PlayerMail.class);
        playerMail.countryIdsStrToCountryIds();
		// validate yields a map from attachment id to count that feeds the attachment loop below;
		// null stops the request with code 1.
		Map<String,Integer> map = playerMail.validate();
		if(map == null){
			logger.error("gm item is not exits");
			msg = new ReturnMsg((short) 1);
			return JSON.toJSONString(msg);
		}
		//格式验证

        boolean isTitleSingle=false, isMessageSingle=false;
        //判断是单独格式还是多标签格式。true为单独
        if(StringUtils.split(playerMail.getTitle(), "#").length==1 && StringUtils.split(playerMail.getTitle(), "|").length==1){
            isTitleSingle=true;
        }
		if(StringUtils.split(playerMail.getMessage(), "#").length==1 && StringUtils.split(playerMail.getMessage(), "|").length==1){
            isMessageSingle=true;
        }
		//标题和邮件内容超过最大长度，做校验
        if((playerMail.getTitle().length() + playerMail.getMessage().length()) > GmConstants.MAILCONTENTLEN){
            logger.error("this mail too long");
            msg = new ReturnMsg((short) 3);
            return JSON.toJSONString(msg);
        }

        //标题
        String []titles = StringUtils.split(playerMail.getTitle(),"#");
        if(!isTitleSingle) {
            for (int idx = 0; idx < titles.length; idx++) {
                String[] text = StringUtils.split(titles[idx], "|");
                if (text.length != 2) {
                    logger.error("格式错误, title:" + playerMail.getTitle());
                    msg = new ReturnMsg((short) 4);
                    return JSON.toJSONString(msg);
                }
            }
        }

        //内容
        String []messages = StringUtils.split(playerMail.getMessage(),"#");
        if(!isMessageSingle) {
            for (int idx = 0; idx < messages.length; idx++) {
                String[] text = StringUtils.split(messages[idx], "|");
                if (text.length != 2) {
                    logger.error("格式错误, messages:" + playerMail.getMessage());
                    msg = new ReturnMsg((short) 4);
                    return JSON.toJSONString(msg);
                }
            }
        }

		MailService mailsercive = ServiceContainer.getDefault().get(MailService.class);
		
		List<MailAttachment> mailattlist = new ArrayList<MailAttachment>();
		
		// Ids for which cons is true become attachments typed by the ordinal of cons1(id) with
		// item id 0. Other ids are typed by their first two characters: "31…" gives type 102 and
		// "30…" gives type 101, with the id parsed as the item id. Ids with any other prefix get
		// no attachment.
		for(Map.Entry<String, Integer> ss:map.entrySet()){
			String id = ss.getKey();
			if(playerMail.cons(id)){
				mailattlist.add(new MailAttachment(playerMail.cons1(id).ordinal(),
						0,ss.getValue()));
			}else{
				if(id.substring(0,2).equals("31")){
					mailattlist.add(new MailAttachment(102,Integer.valueOf(id),ss.getValue()));
				}else if(id.substring(0,2).equals("30")){
					mailattlist.add(new MailAttachment(101,Integer.valueOf(id),ss.getValue()));
				}
			}
		}
		
		// sendSystemMail takes an array, so the list is copied into one of exact size.
		MailAttachment[] mailatt = new MailAttachment[mailattlist.size()];
		mailattlist.toArray(mailatt);
		
		// Type 0 mails the listed players, type 2 mails every known player; any other type sends
		// nothing yet still returns code 0.
		RelationService relationservice = ServiceContainer.getDefault().get(RelationService.class);
		/*单服单发*/
		if(playerMail.getType() == 0){

			//多语言
			for(int k=0; k<titles.length; k++) {
				String[] title = StringUtils.split(titles[k], "|");
				String[] message = StringUtils.split(messages[Math.min(k, messages.length - 1)], "|");

                if(!(playerMail.getPlayerName() == null || playerMail.getPlayerName().equals(""))) {
                    String[] playernames = StringUtils.split(playerMail.getPlayerName(), "\r\n");
                    for (int i = 0; i < playernames.length; i++) {
                        String playername = playernames[i];

                        int playeid = relationservice.getPlayerid(playername);
                        // Names that resolve to -1 are skipped silently here, unlike the other
                        // endpoints, which reject the whole request.
                        if(playeid != -1) {
                            mailsercive.sendSystemMail("系统", playeid,
                                    title[title.length - 1], message[message.length - 1], k == 0 ? mailatt : new MailAttachment[0], "gm发送", true);
                        }
                    }
                }
				//按照角色ID填写
				if(!(playerMail.getPlayerId()==null || playerMail.getPlayerId().equals(""))){
					// Ids are sent to without an existence check; a non-numeric line makes
					// Integer.valueOf throw NumberFormatException partway through, after earlier
					// ids were already mailed.
					String []playerid = StringUtils.split(playerMail.getPlayerId(),"\r\n");
					for(int i = 0; i<playerid.length; i++){
						int id = Integer.valueOf(playerid[i]);
						mailsercive.sendSystemMail("系统",id,
								title[title.length - 1], message[message.length - 1],k == 0 ? mailatt : new MailAttachment[0],"gm发送",true);
					}
				}
			}
		}

		/*全服单发*/
		if(playerMail.getType() == 2){
			//多语言
			for(int k=0; k<titles.length; k++) {
				String[] title = StringUtils.split(titles[k], "|");
				String[] message = StringUtils.split(messages[Math.min(k, messages.length - 1)], "|");
				// The player map is fetched on every language pass, and each PlayerBrief gets one
				// mail per language.
				TIntObjectHashMap<PlayerBrief> allplayer = relationservice.getAllPlayer();

				for (PlayerBrief ss : allplayer.valueCollection()) {
					mailsercive.sendSystemMail("系统", ss.getId(),
							title[title.length - 1], message[message.length - 1], k == 0 ? mailatt : new MailAttachment[0], "gm发送", true);
				}
			}
		}
		return JSON.toJSONString(msg);
	}
	
	/**
	 * 世界提示
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("sendWorldTips")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String sendNotice(MultivaluedMap<String, String> formParams) {
		ReturnMsg msg = new ReturnMsg((short) 0);
		// get(name).get(0) needs every field present, since a missing key gives null and throws.
		// "data" is the start time as a long, and "count" and "unit" go to the marquee as given.
		String content = formParams.get("content").get(0);
		int type = Integer.valueOf(formParams.get("type").get(0));
		long starttime = Long.valueOf(formParams.get("data").get(0));
		int unit = Integer.valueOf(formParams.get("unit").get(0));
		int cuont = Integer.valueOf(formParams.get("count").get(0));
		// Only the second '|' token of content is broadcast: "tag|Server restart" sends "Server
		// restart". Content with fewer than two tokens throws ArrayIndexOutOfBoundsException.
		String []contents = StringUtils.split(content,"|");
		MarqueeService marqueeservice = ServiceContainer.getDefault().get(MarqueeService.class);
		marqueeservice.addSendNotice(AnnouType.CUSTOM.getValue(), starttime, contents[1], cuont, unit, type, null, null);

		return JSON.toJSONString(msg);
	}
	
	/**
	 * 帐号封禁
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("modifyPlayer")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String modifyPlayer(MultivaluedMap<String, String> formParams) {
		ReturnMsg msg = new ReturnMsg((short) 0);
		PlayerBan playerBan = JSON.parseObject(GmUtils.conventMapToJson(formParams),PlayerBan.class);
		
		String[] playerNames = StringUtils.split(playerBan.getBanPlayer(), "\r\n");
		RelationService relationservice = ServiceContainer.getDefault().get(RelationService.class);
		
		// Every name must resolve before any ban is applied; one unknown name returns code 1 and
		// changes nobody.
		for(String playerName : playerNames) {
			int playerId = relationservice.getPlayerid(playerName);
			
			if(playerId == -1) {
				logger.error("gm player is not exits,playerName={}", playerName);
				msg = new ReturnMsg((short) 1);
				return JSON.toJSONString(msg);
			}
		}
		
		for(String playerName : playerNames) {
			int playerId = relationservice.getPlayerid(playerName);
			
			// Login ban, chat ban, duration and online flags are passed through unchanged for each
			// player.
			GmManager.getInstanse().modifyPlayer(playerId,playerBan.getBanLogin(), playerBan.getBanChat(),
					playerBan.getBenTime(),playerBan.getBanOnline());
		}
		
		return JSON.toJSONString(msg);
	}
	
	/**
	 * 查询玩家信息
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("getPlayerInfo")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String getPlayerInfo(MultivaluedMap<String, String> formParams) {
		// The playerId field must be present, even if empty, because isEmpty is called on it. A
		// non-empty playerId wins, and the name is only used when the id is blank.
		String playerId = formParams.getFirst("playerId");
		String playerName = formParams.getFirst("name");

		RelationService relationservice = ServiceContainer.getDefault().get(RelationService.class);
		if(playerId.isEmpty()) {
			playerId = String.valueOf(relationservice.getPlayerid(playerName));
		}

		// -1 is RelationService's result for an unknown name, which arrives here as the string
		// "-1".
		if(playerId.equals("-1")) {

			logger.error("gm player is not exits,playerName={}", playerName);
			ReturnMsg msg = new ReturnMsg((short) 1);
			return JSON.toJSONString(msg);
		}
		
		PlayerService playerservice = ServiceContainer.getDefault().get(PlayerService.class);
		
			// A numeric id that names no player gives null and code 1; a non-numeric id throws
			// NumberFormatException.
			Player player = playerservice.findPlayer(Integer.valueOf(playerId));
			if(player == null){

				logger.error("gm player is not exits,playerName={}", playerName);
				ReturnMsg msg = new ReturnMsg((short) 1);
				return JSON.toJSONString(msg);
			}
			// Bag and worn equipment are each serialized with makeSubData().format() and passed as
			// the last two PlayerInfo arguments.
			SubData subdata = player.getBag().makeSubData();
			SubData equip = player.equipmentBody.makeSubData();

		// PlayerInfo is filled by position: id, name, level, each currency read by its RewardType,
		// exp, guild id and battle value come from the player, and the other slots are fixed
		// literals.
		PlayerInfo info = new PlayerInfo(player.getId()+"","2","2",player.getName(),1,
		player.getLevel(),"2",1,(0),false,player.getTokenCurrency(RewardType.DIAMOND),
		player.getTokenCurrency(RewardType.DIAMOND_UNBIND),
		player.getTokenCurrency(RewardType.DIAMOND_BIND),player.getTokenCurrency(RewardType.GOLD), 
		player.getTokenCurrency(RewardType.SLIVER),player.getTokenCurrency(RewardType.ADMANT),
		player.getTokenCurrency(RewardType.PRESTIGE),player.getTokenCurrency(RewardType.GODPOINT),
		player.getExp(),"x_y","account",0,0,
		player.getGuildId()+"",ItemUtil.getBattleValue(player),1.0,0,
		0,"2",0, "12",subdata.format(),equip.format());
		
		return JSON.toJSONString(info);
	}
	
	/**
	 * 显示服务器状态
	 * @param fromParams
	 * @return
	 */
	@POST
	@Path("showServerStatus")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String showServerStatus(MultivaluedMap<String, String> fromParams) {
		// Returns the literal text "Status", not JSON.
		return "Status";
	}
	
	/**
	 * 设置服务器状态
	 * @param fromParams
	 * @return
	 */
	@POST
	@Path("setServerStatus")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String setServerStatus(MultivaluedMap<String, String> fromParams) {
		// Always answers code 0.
		ReturnMsg msg = new ReturnMsg((short) 0);
		String serverStatus = fromParams.getFirst("serverStatus");
		
		return JSON.toJSONString(msg);
	}
	
	/**
	 * 充值
	 * @param fromParams
	 * @return
	 */
	@POST
	@Path("gmrecharge")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String gmRecharge(MultivaluedMap<String, String> fromParams) {
		String playerName = fromParams.getFirst("playerName");
		String rechargeId = fromParams.getFirst("rechargeId");

		// Replies with an empty JSON object, "{}".
		Map<String, Object> result = new HashMap<>();
		return JSON.toJSONString(result);
	}
	
	/**
	 * 加载GM工具选择框
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("loadCountryIds")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.TEXT_PLAIN)
    public String loadCountryIds(MultivaluedMap<String, String> formParams) {
		List<GmSelectSimpleInfo> sel = new ArrayList<>();
		List<Integer> countryIdList = new ArrayList<Integer>();
		// Expects a reply shaped like {"data": {"serverList": [{"serverId", "serverName"}, …]}}. A
		// "data" value that is an object is read back as JSON text and parsed again, and each list
		// entry becomes one select option.
		String result = HttpUtil.sendGet(ConfigData.IPD_SERVERLIST_URL);
		JSONObject jo =JSONObject.parseObject(result);
		String data = jo.getString("data");
		JSONObject jo1 =JSONObject.parseObject(data);
		JSONArray  serverlist =jo1.getJSONArray("serverList");
		for(int i=0;i<serverlist.size();i++){
			JSONObject ss =(JSONObject) serverlist.get(i);
			sel.add(new GmSelectSimpleInfo(ss.getInteger("serverId"),ss.getString("serverName")));
		}
		
		Collections.sort(countryIdList);
		for(Integer integer : countryIdList) {
			int countryId = integer;
			sel.add(new GmSelectSimpleInfo(countryId, 0, String.valueOf(countryId)));
		}
		
        return JSON.toJSONString(sel);
    }
	
	/**
	 * 根据玩家名字模糊匹配，获取整个玩家信息
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("getName")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String getName(MultivaluedMap<String, String> formParams) {
		PlayerNameInfo playerInfo = JSON.parseObject(GmUtils.conventMapToJson(formParams),PlayerNameInfo.class);
		RelationService relationservice = ServiceContainer.getDefault().get(RelationService.class);
		// The list from gmSearchByName is serialized as a JSON array, so no match gives "[]".
		ArrayList<PlayerSkipInstance> list = relationservice.gmSearchByName(playerInfo.getName());
		return JSON.toJSONString(list);
	}
	
	/**
	 * 加载活动列表
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("loadActivities")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String getActivityInfo(MultivaluedMap<String, String> formParams) {
		// The service is registered under ActivityService and cast to CqActivityService; any other
		// registered implementation makes the cast throw ClassCastException.
		CqActivityService acticityservice = (CqActivityService) ServiceContainer.getDefault().get(ActivityService.class);
		ArrayList<ActivityGm> list = acticityservice.gmGetAllActivitys();
		return JSON.toJSONString(list);
	}

	/**
	 * 根据ID获取活动
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("getActivityById")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String getActivityById(MultivaluedMap<String, String> formParams) {
		String id = formParams.getFirst("id");
		CqActivityService acticityservice = (CqActivityService) ServiceContainer.getDefault().get(ActivityService.class);
		// The id must be numeric; a missing or non-numeric id makes Integer.valueOf throw.
		ActivityGm activitygm = acticityservice.gmGetAllActivitys(Integer.valueOf(id));
		return JSON.toJSONString(activitygm);
	}

	/**
	 * 修改活动
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("sendActivity")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public String sendActivityById(MultivaluedMap<String, String> formParams) {
		// The entity is bound outside the try, so a binding failure is not turned into code 1.
		ActivityGm activitygm = JSON.parseObject(GmUtils.conventMapToJson(formParams),ActivityGm.class);
		ReturnMsg msg = new ReturnMsg();
        try {
            int id = activitygm.getId();
            CqActivityService acticityservice = (CqActivityService) ServiceContainer.getDefault().get(ActivityService.class);
            Activity activity = acticityservice.getAllActivitysById(Integer.valueOf(id));
            ActivitySchedule schedule = new ActivitySchedule();
            //拼装新的schedule
			String dateStart = activitygm.getDateEnd();
			List<String> beginTimeList = new ArrayList<String>();
			List<String> endTimeHourList = new ArrayList<String>();
            final String[] datestart = dateStart.split(";");
            for(int i=0;i<datestart.length;i++) {
				String time = datestart[i];
                // A window without '-' makes hour[1] throw ArrayIndexOutOfBoundsException, which
                // the catch turns into code 1.
                String []hour = time.split("-");
                beginTimeList.add(hour[0]);
                endTimeHourList.add(hour[1]);
            }
			String []beginTimeHour = new String[beginTimeList.size()];
			String [] endTimeHour= new String[endTimeHourList.size()];
			beginTimeList.toArray(beginTimeHour);
			endTimeHourList.toArray(endTimeHour);
			// With exactly one window its begin is replaced by "0:0", so "10:00-12:00" becomes 0:0
			// to 12:00.
			if(beginTimeHour.length == 1){
				beginTimeHour[0] = "0:0";
			}
            // Start and end timestamps are formatted as yyyy/MM/dd HH:mm and combined with the
            // window arrays by subString into the text that ActivitySchedule.parse reads.
            String beginTime = TimeUtil.timestampToFormatDate(Long.valueOf(activitygm.getStartTime()),"yyyy/MM/dd HH:mm");
            String endtime = TimeUtil.timestampToFormatDate(Long.valueOf(activitygm.getEndTime()),"yyyy/MM/dd HH:mm");
            String data = acticityservice.subString(beginTime,endtime,beginTimeHour,endTimeHour);
            schedule.parse(data);
            activity.setSchedule(schedule);
            // An isOpen of 1 disables the activity and shuts it down, and any other value enables
            // it; the result is then persisted with saveActivity.
            if(activitygm.getIsOpen() ==1){
                activity.setEnabled(false);
                activity.shutdown();
            }else{
                activity.setEnabled(true);
            }
			acticityservice.saveActivity(activity);
		}catch(Exception e){
        	msg.setCode((short)1);
			logger.info("gm Activity is fail,activityid={}",activitygm.getId());
			return JSON.toJSONString(msg);
		}
		// Reached only when the whole try block completed.
		msg.setCode((short)0);
		return JSON.toJSONString(msg);
	}

	
	/**
	 * 获取国家人数
	 * @param formParams
	 * @return
	 */
	@POST
	@Path("getCountryPlayerInWorld")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.TEXT_PLAIN)
	public int getCountryPlayerInWorld(MultivaluedMap<String, String> formParams) {
		// Always returns 0 as a bare int.
		return 0;
	}
}
