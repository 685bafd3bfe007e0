//I18N-IGNORE
package com.xy;

import com.xy.data.DataService;

/************  自动生成的代码，不要手动修改   *************/
public class D  {

    public static String _T(String key) {
    	return DataService.instance.langs.get(key);
    }

    /** Invalid account name */
    public static String account_0001 = "account_0001";

    /** Too many players online, please try later */
    public static String account_0002 = "account_0002";

    /** This client version is no longer supported, please update */
    public static String account_0003 = "account_0003";

    /** The activity is not open */
    public static String activity_0007 = "activity_0007";

    /** You have already signed in */
    public static String activity_0008 = "activity_0008";

    /** Not enough items */
    public static String activity_0056 = "activity_0056";

    /** Reward limit reached */
    public static String activity_0057 = "activity_0057";

    /** Not enough points */
    public static String activity_0058 = "activity_0058";

    /** The activity is not active */
    public static String activity_0059 = "activity_0059";

    /** Not enough points */
    public static String activity_0060 = "activity_0060";

    /** Your bag is full */
    public static String buy_0001 = "buy_0001";

    /** Invalid quantity */
    public static String buy_0002 = "buy_0002";

    /** Not enough currency */
    public static String buy_0003 = "buy_0003";

    /** Your level is too low for this item */
    public static String buy_0004 = "buy_0004";

    /** Not enough currency */
    public static String buy_0005 = "buy_0005";

    /** Purchase limit reached */
    public static String buy_0006 = "buy_0006";

    /** Not enough diamonds to revive */
    public static String buy_0008 = "buy_0008";

    /** Purchase complete */
    public static String buy_0009 = "buy_0009";

    /** This player only accepts private messages from friends */
    public static String chat_014 = "chat_014";

    /** Diamond */
    public static String coin_0001 = "coin_0001";

    /** Diamond */
    public static String coin_0002 = "coin_0002";

    /** Unbound diamond */
    public static String coin_0003 = "coin_0003";

    /** Bound diamond */
    public static String coin_0004 = "coin_0004";

    /** Gold */
    public static String coin_0005 = "coin_0005";

    /** Silver */
    public static String coin_0006 = "coin_0006";

    /** Adamant */
    public static String coin_0007 = "coin_0007";

    /** Prestige */
    public static String coin_0008 = "coin_0008";

    /** God points */
    public static String coin_0009 = "coin_0009";

    /** Experience */
    public static String coin_0010 = "coin_0010";

    /** Item */
    public static String coin_0011 = "coin_0011";

    /** Equipment */
    public static String coin_0012 = "coin_0012";

    /** The role name must not be empty */
    public static String createplayer_0001 = "createplayer_0001";

    /** Invalid job */
    public static String createplayer_0002 = "createplayer_0002";

    /** The role name is already taken */
    public static String createplayer_0003 = "createplayer_0003";

    /** An account can hold at most two roles */
    public static String createplayer_0004 = "createplayer_0004";

    /** Failed to create the role */
    public static String createplayer_0005 = "createplayer_0005";

    /** Please log in to an account first */
    public static String createplayer_0006 = "createplayer_0006";

    /** Failed to delete the role */
    public static String deleteplayer_0001 = "deleteplayer_0001";

    /** Item not found */
    public static String equip_0001 = "equip_0001";

    /** Invalid equipment slot */
    public static String equip_0002 = "equip_0002";

    /** This item is not equipment */
    public static String equip_0003 = "equip_0003";

    /** Your level is too low to wear this */
    public static String equip_0004 = "equip_0004";

    /** Your attack is too low to wear this */
    public static String equip_0005 = "equip_0005";

    /** Your magic is too low to wear this */
    public static String equip_0006 = "equip_0006";

    /** Your spirit is too low to wear this */
    public static String equip_0007 = "equip_0007";

    /** This equipment does not fit this slot */
    public static String equip_0008 = "equip_0008";

    /** Not enough MP */
    public static String fight_0001 = "fight_0001";

    /** The skill is cooling down */
    public static String fight_0002 = "fight_0002";

    /** You do not have this skill */
    public static String fight_0003 = "fight_0003";

    /** Skills used too fast */
    public static String fight_0004 = "fight_0004";

    /** Your friend list is full */
    public static String friend_0016 = "friend_0016";

    /** You cannot add yourself */
    public static String friend_0023 = "friend_0023";

    /** This player is already your friend */
    public static String friend_0024 = "friend_0024";

    /** This player is on your blacklist */
    public static String friend_0025 = "friend_0025";

    /** Friend removed */
    public static String friend_0026 = "friend_0026";

    /** Your friend list is empty */
    public static String friend_0027 = "friend_0027";

    /** Level {0} is needed to create a guild */
    public static String guild_0001 = "guild_0001";

    /** Not enough currency to create a guild */
    public static String guild_0002 = "guild_0002";

    /** Not enough items to create a guild */
    public static String guild_0003 = "guild_0003";

    /** The guild name is too long */
    public static String guild_0004 = "guild_0004";

    /** The guild notice is too long */
    public static String guild_0005 = "guild_0005";

    /** You are not in a guild */
    public static String guild_0006 = "guild_0006";

    /** The guild does not exist */
    public static String guild_0008 = "guild_0008";

    /** The guild is full */
    public static String guild_0009 = "guild_0009";

    /** You are already in a guild */
    public static String guild_0011 = "guild_0011";

    /** Guild {0} is full */
    public static String guild_0012 = "guild_0012";

    /** You are not in a guild */
    public static String guild_0013 = "guild_0013";

    /** Application sent */
    public static String guild_0014 = "guild_0014";

    /** The guild name is already taken */
    public static String guild_0015 = "guild_0015";

    /** You have no permission to do this */
    public static String guild_0016 = "guild_0016";

    /** Only the guild leader can do this */
    public static String guild_0017 = "guild_0017";

    /** {0} already holds this position */
    public static String guild_0018 = "guild_0018";

    /** You joined guild {0} */
    public static String guild_0019 = "guild_0019";

    /** No application selected */
    public static String guild_0020 = "guild_0020";

    /** The player is already in a guild */
    public static String guild_0021 = "guild_0021";

    /** You have no permission to change the guild notice */
    public static String guild_0022 = "guild_0022";

    /** The guild notice is unchanged */
    public static String guild_0023 = "guild_0023";

    /** Guild notice changed */
    public static String guild_0024 = "guild_0024";

    /** You have no permission to hand over the guild */
    public static String guild_0025 = "guild_0025";

    /** The guild log is empty */
    public static String guild_0026 = "guild_0026";

    /** Welcome to our guild */
    public static String guild_0080 = "guild_0080";

    /** You are already in a guild */
    public static String guild_0081 = "guild_0081";

    /** The application list is full */
    public static String guild_0082 = "guild_0082";

    /** This player refuses guild invitations */
    public static String guild_0083 = "guild_0083";

    /** Guild leadership handed to {0} */
    public static String guild_0084 = "guild_0084";

    /** This item cannot be put on the hotbar */
    public static String hotbar_0001 = "hotbar_0001";

    /** Failed to set the hotbar */
    public static String hotbar_0002 = "hotbar_0002";

    /** Failed to use the item */
    public static String item_0001 = "item_0001";

    /** You cannot pick up this item */
    public static String item_0004 = "item_0004";

    /** You gained {0} {1} */
    public static String item_0009 = "item_0009";

    /** Invalid account id */
    public static String login_0003 = "login_0003";

    /** This role does not belong to your account */
    public static String login_0004 = "login_0004";

    /** Failed to load the role list */
    public static String login_0005 = "login_0005";

    /** Mail not found */
    public static String mail_0001 = "mail_0001";

    /** No mail to collect */
    public static String mail_0002 = "mail_0002";

    /** Mail not found */
    public static String mail_0003 = "mail_0003";

    /** This mail has no attachment */
    public static String mail_0004 = "mail_0004";

    /** Not enough bag space */
    public static String mail_0021 = "mail_0021";

    /** Equipment recovered */
    public static String npc_0001 = "npc_0001";

    /** This item is not equipment */
    public static String npc_0003 = "npc_0003";

    /** Not enough currency */
    public static String npc_0004 = "npc_0004";

    /** Not enough currency */
    public static String npc_0005 = "npc_0005";

    /** Your level is too low */
    public static String npc_0006 = "npc_0006";

    /** Not enough items */
    public static String npc_0007 = "npc_0007";

    /** Equipment forged to level {0} */
    public static String npc_0008 = "npc_0008";

    /** Equipment forged to grade {0} */
    public static String npc_0009 = "npc_0009";

    /** Not enough materials */
    public static String npc_0010 = "npc_0010";

    /** You forged {0} */
    public static String npc_0011 = "npc_0011";

    /** Invalid strengthen request */
    public static String npc_0013 = "npc_0013";

    /** Invalid equipment */
    public static String npc_0014 = "npc_0014";

    /** The refining level does not match */
    public static String npc_0015 = "npc_0015";

    /** This slot is fully strengthened */
    public static String npc_0016 = "npc_0016";

    /** Not enough phantom refining points */
    public static String npc_0017 = "npc_0017";

    /** Strengthening succeeded */
    public static String npc_0018 = "npc_0018";

    /** Strengthening failed */
    public static String npc_0019 = "npc_0019";

    /** Invalid critical request */
    public static String npc_0020 = "npc_0020";

    /** No equipment in this slot */
    public static String npc_0021 = "npc_0021";

    /** The critical level is at its maximum */
    public static String npc_0022 = "npc_0022";

    /** The required item is missing */
    public static String npc_0023 = "npc_0023";

    /** Critical upgrade succeeded */
    public static String npc_0024 = "npc_0024";

    /** Critical upgrade failed */
    public static String npc_0025 = "npc_0025";

    /** Invalid request */
    public static String npc_0026 = "npc_0026";

    /** The refining is at its maximum */
    public static String npc_0027 = "npc_0027";

    /** Refining succeeded */
    public static String npc_0028 = "npc_0028";

    /** Refining failed */
    public static String npc_0029 = "npc_0029";

    /** Item not found */
    public static String npc_0033 = "npc_0033";

    /** This item is bound and cannot be used for this */
    public static String npc_0034 = "npc_0034";

    /** Not enough items */
    public static String npc_0035 = "npc_0035";

    /** Failed to sell the item */
    public static String npc_0036 = "npc_0036";

    /** NPC not found */
    public static String npc_0037 = "npc_0037";

    /** The NPC is not on your map */
    public static String npc_0038 = "npc_0038";

    /** You are too far from the NPC */
    public static String npc_0039 = "npc_0039";

    /** This NPC does not offer this service */
    public static String npc_0040 = "npc_0040";

    /** This item is not equipment */
    public static String npc_0041 = "npc_0041";

    /** Properties reset */
    public static String npc_0042 = "npc_0042";

    /** Luck upgrade succeeded */
    public static String npc_0045 = "npc_0045";

    /** Luck upgrade failed */
    public static String npc_0046 = "npc_0046";

    /** Skill level too low to evolve */
    public static String npc_0078 = "npc_0078";

    /** This skill has already evolved */
    public static String npc_0079 = "npc_0079";

    /** {0} evolved to level {1} */
    public static String npc_0080 = "npc_0080";

    /** Recovery failed */
    public static String npc_0081 = "npc_0081";

    /** Your bag is full */
    public static String npc_0082 = "npc_0082";

    /** Exchange complete */
    public static String npc_0083 = "npc_0083";

    /** Please log in to a role first */
    public static String player_0001 = "player_0001";

    /** The target level is higher than yours */
    public static String player_0002 = "player_0002";

    /** Not allowed in a safe area */
    public static String player_0003 = "player_0003";

    /** This item cannot be used */
    public static String player_0004 = "player_0004";

    /** Your level is too low */
    public static String player_0005 = "player_0005";

    /** Stall of {0} */
    public static String stall_0001 = "stall_0001";

    /** You cannot start a stall while dead */
    public static String stall_0002 = "stall_0002";

    /** Start a stall before shelving goods */
    public static String stall_0004 = "stall_0004";

    /** No such item in this slot */
    public static String stall_0005 = "stall_0005";

    /** More than the shelved amount; purchase failed */
    public static String stall_0006 = "stall_0006";

    /** Not enough currency */
    public static String stall_0007 = "stall_0007";

    /** Your bag is full */
    public static String stall_0008 = "stall_0008";

    /** {0}: {1} sold for {2} in total ({3} each x {4}) */
    public static String stall_0009 = "stall_0009";

    /** Failed to change the price */
    public static String stall_0010 = "stall_0010";

    /** The stall has closed */
    public static String stall_0011 = "stall_0011";

    /** The stall is full; take items off before shelving more */
    public static String stall_0035 = "stall_0035";

    /** {0} x {1} sold */
    public static String stall_0036 = "stall_0036";

    /** The price has changed; purchase failed */
    public static String stall_0037 = "stall_0037";

    /** Stalls can only be set up in a safe area */
    public static String stall_0038 = "stall_0038";

    /** You have no permission to handle this */
    public static String sys_0006 = "sys_0006";

    /** The value must be 0 or 1 */
    public static String sys_0007 = "sys_0007";

    /** Setting saved */
    public static String sys_0009 = "sys_0009";

    /** Failed to save the setting */
    public static String sys_0010 = "sys_0010";

    /** You are already in a team; leave it first */
    public static String team_0001 = "team_0001";

    /** You are not the team leader */
    public static String team_0002 = "team_0002";

    /** The team has been disbanded */
    public static String team_0003 = "team_0003";

    /** The team does not exist */
    public static String team_0004 = "team_0004";

    /** The team does not exist */
    public static String team_0005 = "team_0005";

    /** The team is full */
    public static String team_0006 = "team_0006";

    /** You are already in a team; leave it first */
    public static String team_0007 = "team_0007";

    /** The player is offline */
    public static String team_0008 = "team_0008";

    /** This player is already in a team */
    public static String team_0009 = "team_0009";

    /** {0} declined your application to the team */
    public static String team_0010 = "team_0010";

    /** The player is not in your team */
    public static String team_0011 = "team_0011";

    /** You have been removed from the team */
    public static String team_0012 = "team_0012";

    /** You are now the team leader */
    public static String team_0013 = "team_0013";

    /** Invitation sent */
    public static String team_0022 = "team_0022";

    /** This team cannot be joined */
    public static String team_0023 = "team_0023";

    /** This team has too many applications */
    public static String team_0024 = "team_0024";

    /** Application sent */
    public static String team_0025 = "team_0025";

    /** Destination changed */
    public static String team_0026 = "team_0026";

    /** The other player is already trading */
    public static String trade_0001 = "trade_0001";

    /** You are already trading */
    public static String trade_0002 = "trade_0002";

    /** The trade is locked */
    public static String trade_0005 = "trade_0005";

    /** Invalid trade item */
    public static String trade_0006 = "trade_0006";

    /** Bound items cannot be traded */
    public static String trade_0007 = "trade_0007";

    /** This currency cannot be traded */
    public static String trade_0008 = "trade_0008";

    /** Not enough currency */
    public static String trade_0009 = "trade_0009";

    /** Not trading */
    public static String trade_0010 = "trade_0010";

    /** The trade is already confirmed */
    public static String trade_0011 = "trade_0011";

    /** Both sides must lock the trade first */
    public static String trade_0012 = "trade_0012";

    /** The other player is dead */
    public static String trade_0013 = "trade_0013";

    /** Too far away to trade */
    public static String trade_0014 = "trade_0014";

    /** The other player is offline */
    public static String trade_0015 = "trade_0015";

    /** The other player declined the trade */
    public static String trade_0016 = "trade_0016";

    /** No free trade slot */
    public static String trade_0017 = "trade_0017";

    /** The amount is too large */
    public static String trade_0018 = "trade_0018";

    /** Trade complete */
    public static String trade_0019 = "trade_0019";

    /** Invalid phone number */
    public static String 手机号错误 = "手机号错误";

    /** Invalid e-mail address */
    public static String 邮件地址错误 = "邮件地址错误";
}
