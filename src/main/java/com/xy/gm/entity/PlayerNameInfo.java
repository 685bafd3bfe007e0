/*
 * Pairs a player name with server ids, held either as a list or as one underscore-joined string,
 * with methods to convert each way.
 */
package com.xy.gm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存玩家名称及服务器列表信息
 */
public class PlayerNameInfo implements Serializable {

	private static final long serialVersionUID = 7471442952371305795L;

	private String name;// 玩家名称
	private List<Integer> servers;
	private String serversIdStr;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Integer> getServers() {
		return servers;
	}

	/**
	 * Works on servers and serversIdStr: [3, 15] becomes "3_15", and then servers is set to null.
	 * A null or empty list changes nothing.
	 */
	public void countryIdsToCountryIdsStr() {
		if (servers != null && servers.size() > 0) {
			StringBuilder str = new StringBuilder();
			for (int countryId : servers) {
				str.append("_" + countryId);
			}
			setServersIdStr(str.toString().substring(1));
			servers = null;
		}
	}

	/**
	 * Splits serversIdStr on "_" and parses each part, so "3_15" gives [3, 15]. A non-numeric part
	 * throws NumberFormatException, and the string stays set either way.
	 */
	public void countryIdsStrToCountryIds() {
		if (serversIdStr != null && !"".equals(serversIdStr)) {
			String[] strs = serversIdStr.split("_");
			List<Integer> countryIdsTmp = new ArrayList<Integer>();
			for (String cid : strs) {
				countryIdsTmp.add(Integer.parseInt(cid));
			}
			servers = countryIdsTmp;
		}
	}

	public void setServers(List<Integer> servers) {
		this.servers = servers;
	}

	public String getServersIdStr() {
		return serversIdStr;
	}

	public void setServersIdStr(String serversIdStr) {
		this.serversIdStr = serversIdStr;
	}
}
