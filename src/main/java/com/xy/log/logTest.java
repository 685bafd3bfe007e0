/*
 * Creates a large sample log file for trying out log tooling. It appends randomly chosen game log
 * lines, each prefixed with a formatted timestamp, to a fixed relative path. main writes 600 *
 * 10000 = 6,000,000 lines and prints how many milliseconds that took.
 */
package com.xy.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ThreadLocalRandom;

import jif.util.DateUtil;

public class logTest {
	public static final String filePath = "./logs/test.log.2019-06-29";
	/**
	 * Holds the ThreadLocalRandom of the thread that first initialises this class.
	 */
	public static final ThreadLocalRandom rnd = ThreadLocalRandom.current();

	public static void main(String[] args) {
		long start = System.currentTimeMillis();
		genTestLog(600*10000);
		long end = System.currentTimeMillis();
		System.out.println(end - start);
	}

	public static void genTestLog(int count) {
		// Sample entries use the same "[event]pId[...]key[value]" layout that
		// LogDecorator.infoPlayer produces, with "|" and ";" inside lists.
		String[] logs = new String[] {
				"[roleLogin]pId[3901]serverId[1]accId[3012]TRY",
				"[roleLogin]pId[3901]serverId[1]accId[3012]job[5]lev[50]eBody[1|310025;2|310022;4|310009;5|310016;6|310024;7|310024;8|310023;9|310023]recharge[10000000]point[9999944]bdiam[10000000]udiam[9939226]gold[42808]admant[0]prestige[0]godPoint[0]battleVal[9597]gId[401]ip[10.0.0.106]model[System Product Name (System manufacturer)]phoneModel[]channel[CCCCCXY]clientID[10.0.0.106]version[1.0.1]osVerson[16323]resolution[1920|1086.976]memory[16323]netType[3]OK",
				"[buyItem]pId[3901]accId[3012]gainItem[300023][1]redToken[2][10]",
				"[createGuild]pId[3901]accId[3012]redItem[300055][1]redToken[2][100]gId[401]",
				"[npcFuncSkillLevelFour]pId[3901]accId[3012]skillId[30603]redToken[2][5000]",
				"[rechargeExchange]pId[36101]lev[20]getReward[102|1]redToken[1][28]remain[1][9999972]",
				"[relive]pId[36101]isOrirRelive[true]mapId[1002]redToken[2][500]",
				"[disconnect]pId[3901]accId[111]ip[10.0.0.106]lev[50]onTime[450677230]",
				"[onDie]pId[3901]mapId[2001]killer[100000848]drop[310027|1;310043|1]",
				"[monsterDropItem]pId[36101]monsterId[150001]itemId[300024]",
				"[chat]pId[36101]channel[1]targetId[-1]content[exp 10000]",
				"[addExp]pId[35201]oldLev[44]curLev[44]oldExp[190248]curExp[200248]gainExp[10000]cause[cheat]",
				"[lvAwardGet]pId[3901]lev[50]getReward[313004|1]remain[9]",
				"[rechargeExchange]pId[3901]lev[50]getReward[102|1]redToken[1][28]remain[1][9999944]",
				"[wishTree]pId[3901]lev[50]getReward[2|826]",
				"[confirmTrade]pId[3901]tradeId[211]targetId[3901]gainItem[300022|1]gainToken[4|0]",
				"[confirmTrade]pId[3901]tradeId[211]targetId[18701]gainItem[310007|1]gainToken[4|0]",
				"[monsterDropItem]pId[3901]monsterId[100004]itemId[310007]",
				"[GETITEM]ID[3901]ACC[3012]INFO[ITM(316014,40051)]CAUSE[forge]",
				"[recover]pId[3901]lev[50]recover[314001|4]reward[9|200000000;2|12000]",
				"[bestReset]pId[3901]equipId[310017]redToken[2][1000]resetProp[6|2;8|3;12|3]",
				"[luckEquip]pId[3901]equipId[310022]redToken[2][1000]success[true]luckVal[1]",
				"[luckEquip]pId[3901]equipId[310022]redToken[2][2000]success[false]",
				"[forgeEquip]pId[3901]redItem[0][0]redToken[2][200]gainItem[316005][1]",
				"[forgeEquip]pId[3901]redItem[0][0]redToken[2][200]gainItem[316014][1]",
				"[criticalEquip]pId[3901]equipId[310009]redToken[0][0]success[true]crit[26][1]",
				"[strengthen]pId[3901]equipId[310009]redToken[2][4000]success[false]",
				"[strengthen]pId[3901]equipId[310009]redToken[2][4000]success[true]prop[14][5]",
				"[strengthen]pId[3901]equipId[310009]redToken[2][4000]success[true]prop[14][7]",
				"[refiningEquip]pId[3901]equipId[310009]redToken[2][20000]success[false]",
				"[refiningEquip]pId[3901]equipId[310009]redToken[2][20000]success[true]prop[14][14]",
				"[npcFuncTeleportation]pId[3901]mapId[2003]redItem[0][0]redToken[0][0]",
				"[strengthen]pId[3901]equipId[310009]redToken[2][4000]success[false]"};
		int max = logs.length;
		
		File file = new File(filePath);
		FileWriter writer = null;
		try {
			// Opened in append mode, so repeated runs add to the existing file instead of
			// replacing it.
			writer = new FileWriter(file, true);
			for (int i = 0; i < count; i++) {
				int index = rnd.nextInt(max - 1);
				// Computed for every line, so timestamps advance while the file is being written.
				String l = DateUtil.formatTime2(System.currentTimeMillis());
				// Lines end with "\r\n" whatever the platform line separator is.
				writer.write(l + logs[index] + "\r\n");
			}

		} catch (IOException e) {
			// A write failure is only printed. Lines already written stay in the file, and the
			// method returns normally.
			e.printStackTrace();
		} finally {
			// The writer is closed in finally so the file handle is released even after a failed
			// write. It stays null if the FileWriter could not be opened.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
