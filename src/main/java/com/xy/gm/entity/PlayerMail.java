/*
 * Holds a mail for a player or for countries, with a title, a message, a type code and up to ten
 * reward slots, each an item string with an int count. validate turns the filled slots into an
 * item-to-count map, or rejects the whole mail with null; each item must be numeric or name a
 * RewardType constant. Country ids live either as a list or as a comma-joined string, and two
 * methods convert between the forms; the list-to-string one clears the list afterwards.
 */
package com.xy.gm.entity;

import com.xy.def.RewardType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PlayerMail implements Serializable {
	private static final long serialVersionUID = 5353947938473893317L;
	private String playerName;
	private String playerId;
	private String title;
	private String message;

	/**
	 * List form of the target countries; countryIdsToCountryIdsStr folds it into countryIdsStr and
	 * then sets it to null.
	 */
	private List<Integer> countryIds;
	private String countryIdsStr;

	/**
	 * Int type code stored as given; nothing in this class reads it.
	 */
	private int type;
	/**
	 * Each itemN pairs with numN, and validate reads all ten slots in order. A slot is skipped
	 * only when its item is empty and its num is zero or less.
	 */
	private String item1;
	private int num1;
	private String item2;
	private int num2;
	private String item3;
	private int num3;
	private String item4;
	private int num4;
	private String item5;
	private int num5;
	private String item6;
	private int num6;
	private String item7;
	private int num7;
	private String item8;
	private int num8;
	private String item9;
	private int num9;

	private String item10;
	private int num10;

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getItem1() {
		return item1;
	}

	public void setItem1(String item1) {
		this.item1 = item1;
	}

	public int getNum1() {
		return num1;
	}

	public void setNum1(int num1) {
		this.num1 = num1;
	}

	public String getItem2() {
		return item2;
	}

	public void setItem2(String item2) {
		this.item2 = item2;
	}

	public int getNum2() {
		return num2;
	}

	public void setNum2(int num2) {
		this.num2 = num2;
	}

	public String getItem3() {
		return item3;
	}

	public void setItem3(String item3) {
		this.item3 = item3;
	}

	public int getNum3() {
		return num3;
	}

	public void setNum3(int num3) {
		this.num3 = num3;
	}

	public String getItem4() {
		return item4;
	}

	public void setItem4(String item4) {
		this.item4 = item4;
	}

	public int getNum4() {
		return num4;
	}

	public void setNum4(int num4) {
		this.num4 = num4;
	}

	public String getItem5() {
		return item5;
	}

	public void setItem5(String item5) {
		this.item5 = item5;
	}

	public int getNum5() {
		return num5;
	}

	public void setNum5(int num5) {
		this.num5 = num5;
	}

	public String getItem6() {
		return item6;
	}

	public void setItem6(String item6) {
		this.item6 = item6;
	}

	public int getNum6() {
		return num6;
	}

	public void setNum6(int num6) {
		this.num6 = num6;
	}

	public String getItem7() {
		return item7;
	}

	public void setItem7(String item7) {
		this.item7 = item7;
	}

	public int getNum7() {
		return num7;
	}

	public void setNum7(int num7) {
		this.num7 = num7;
	}

	public String getItem8() {
		return item8;
	}

	public void setItem8(String item8) {
		this.item8 = item8;
	}

	public int getNum8() {
		return num8;
	}

	public void setNum8(int num8) {
		this.num8 = num8;
	}

	public String getItem9() {
		return item9;
	}

	public void setItem9(String item9) {
		this.item9 = item9;
	}

	public int getNum9() {
		return num9;
	}

	public void setNum9(int num9) {
		this.num9 = num9;
	}

	public String getItem10() {
		return item10;
	}

	public void setItem10(String item10) {
		this.item10 = item10;
	}

	public int getNum10() {
		return num10;
	}

	public void setNum10(int num10) {
		this.num10 = num10;
	}

	public List<Integer> getCountryIds() {
		return countryIds;
	}

	public void setCountryIds(List<Integer> countryIds) {
		this.countryIds = countryIds;
	}

	public String getCountryIdsStr() {
		return countryIdsStr;
	}

	public void setCountryIdsStr(String countryIdsStr) {
		this.countryIdsStr = countryIdsStr;
	}

	/**
	 * Case-sensitive match of item against each RewardType constant name; a null item never
	 * matches because equals(null) is false.
	 */
	public boolean cons(String item) {
		RewardType[] keys = RewardType.values();
		for (RewardType key : keys) {
			if (key.name().equals(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same lookup as cons, but returns the matching constant, or null when none matches.
	 */
	public RewardType cons1(String item) {
		RewardType[] keys = RewardType.values();
		for (RewardType key : keys) {
			if (key.name().equals(item)) {
				return key;
			}
		}
		return null;
	}

	// 既不是数字也不是RewardType名称时返回true
	private boolean checkItem(String item) {
		// isNumericSpace accepts only digits and spaces, so "1001" and "10 01" pass. "-5" or "1.5"
		// pass only if they name a RewardType constant.
		if (!StringUtils.isNumericSpace(item) && !cons(item)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null at the first bad slot. A slot is bad if its item has a num of zero or less, if
	 * a positive num has an empty item, or if the item is neither numeric nor a RewardType name.
	 * Blank slots are skipped, so all-blank input gives an empty map. A repeated item keeps the
	 * later count: item1 "1001"/5 and item3 "1001"/2 give {"1001"=2}.
	 */
	public Map<String, Integer> validate() {
		// HashMap keeps no slot order, so callers cannot rely on iteration order matching
		// item1..item10.
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (StringUtils.isNotEmpty(item1) && num1 > 0) {
			boolean check = checkItem(item1);
			if (check) {
				return null;
			}
			map.put(item1, num1);
		} else if ((StringUtils.isNotEmpty(item1) && num1 <= 0)
				|| (StringUtils.isEmpty(item1) && num1 > 0)) {
			return null;
		}

		if (StringUtils.isNotEmpty(item2) && num2 > 0) {
			boolean check = checkItem(item2);
			if (check) {
				return null;
			}
			map.put(item2, num2);
		} else if ((StringUtils.isNotEmpty(item2) && num2 <= 0)
				|| (StringUtils.isEmpty(item2) && num2 > 0)) {
			return null;
		}

		if (StringUtils.isNotEmpty(item3) && num3 > 0) {
			boolean check = checkItem(item3);
			if (check) {
				return null;
			}
			map.put(item3, num3);
		} else if ((StringUtils.isNotEmpty(item3) && num3 <= 0)
				|| (StringUtils.isEmpty(item3) && num3 > 0)) {
			return null;
		}

		if (StringUtils.isNotEmpty(item4) && num4 > 0) {
			boolean check = checkItem(item4);
			if (check) {
				return null;
			}
			map.put(item4, num4);
		} else if ((StringUtils.isNotEmpty(item4) && num4 <= 0)
				|| (StringUtils.isEmpty(item4) && num4 > 0)) {
			return null;
		}

		if (StringUtils.isNotEmpty(item5) && num5 > 0) {
			boolean check = checkItem(item5);
			if (check) {
				return null;
			}
			map.put(item5, num5);
		} else if ((StringUtils.isNotEmpty(item5) && num5 <= 0)
				|| (StringUtils.isEmpty(item5) && num5 > 0)) {
			return null;
		}

		if (StringUtils.isNotEmpty(item6) && num6 > 0) {
			boolean check = checkItem(item6);
			if (check) {
				return null;
			}
			map.put(item6, num6);
		} else if ((StringUtils.isNotEmpty(item6) && num6 <= 0)
				|| (StringUtils.isEmpty(item6) && num6 > 0)) {
			return null;
		}

		if (StringUtils.isNotEmpty(item7) && num7 > 0) {
			boolean check = checkItem(item7);
			if (check) {
				return null;
			}
			map.put(item7, num7);
		} else if ((StringUtils.isNotEmpty(item7) && num7 <= 0)
				|| (StringUtils.isEmpty(item7) && num7 > 0)) {
			return null;
		}

		if (StringUtils.isNotEmpty(item8) && num8 > 0) {
			boolean check = checkItem(item8);
			if (check) {
				return null;
			}
			map.put(item8, num8);
		} else if ((StringUtils.isNotEmpty(item8) && num8 <= 0)
				|| (StringUtils.isEmpty(item8) && num8 > 0)) {
			return null;
		}

		if (StringUtils.isNotEmpty(item9) && num9 > 0) {
			boolean check = checkItem(item9);
			if (check) {
				return null;
			}
			map.put(item9, num9);
		} else if ((StringUtils.isNotEmpty(item9) && num9 <= 0)
				|| (StringUtils.isEmpty(item9) && num9 > 0)) {
			return null;
		}

		if (StringUtils.isNotEmpty(item10) && num10 > 0) {
			boolean check = checkItem(item10);
			if (check) {
				return null;
			}
			map.put(item10, num10);
		} else if ((StringUtils.isNotEmpty(item10) && num10 <= 0)
				|| (StringUtils.isEmpty(item10) && num10 > 0)) {
			return null;
		}

		return map;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Prefixes each id with a comma and drops the first character: [1, 2, 3] builds ",1,2,3" and
	 * becomes "1,2,3". A null or empty list leaves both fields unchanged.
	 */
	public void countryIdsToCountryIdsStr() {
		if (countryIds != null && countryIds.size() > 0) {
			StringBuilder str = new StringBuilder();
			for (int countryId : countryIds) {
				str.append("," + countryId);
			}
			setCountryIdsStr(str.toString().substring(1));
			// After conversion only the string form is set, so getCountryIds returns null until
			// countryIdsStrToCountryIds runs.
			countryIds = null;
		}
	}

	/**
	 * ids格式必须是1,2,3,4,5,6,7,8,9 (用,分割)
	 */
	public void countryIdsStrToCountryIds() {
		// A null or empty string leaves the list as it is. countryIdsStr is kept, so both forms
		// are set afterwards.
		if (countryIdsStr != null && !"".equals(countryIdsStr)) {
			String[] strs = countryIdsStr.split(",");
			List<Integer> countryIdsTmp = new ArrayList<Integer>();
			for (String cid : strs) {
				// Parts are not trimmed: "1, 2" throws NumberFormatException on " 2".
				countryIdsTmp.add(Integer.parseInt(cid));
			}
			countryIds = countryIdsTmp;
		}
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

}
