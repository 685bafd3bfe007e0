package com.xy.gm.manager;

import com.alibaba.fastjson.JSON;
import com.xy.data.DataService;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.template.StditemsTemplate;
import com.xy.world.player.Player;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GmUtils {
	private static Logger logger = LoggerFactory.getLogger(GmUtils.class);
	
	/**
	 * 把map转换成json字符串
	 * @param formParams
	 * @return
	 */
	public static String conventMapToJson(MultivaluedMap<String, String> formParams){
		// Only the first value of each form key is kept, so repeated keys lose their later values.
		Iterator<Map.Entry<String, List<String>>> it = formParams.entrySet().iterator();//参数转换成json
		Map<String,Object> map = new HashMap<String,Object>();
		while(it.hasNext()){
			Map.Entry<String, List<String>> entry = it.next();
			map.put(entry.getKey(), entry.getValue().get(0));
		}
		String json = JSON.toJSONString(map);
		return json;
	}
	
	/**
	 * 添加物品
	 * @param property
	 * @param itemId
	 * @param num
	 */
	public static int addItem(Player property, int itemId, int num){
		// Items with an overlap of 1 are added one at a time, while others are added as a single
		// stack. The return value is num on success and 0 if the add failed, and num of zero or less
		// does nothing.
		PlayerTransaction tx = property.newTransaction("gm");
		try {
			if(num > 0){
				StditemsTemplate template = (StditemsTemplate)DataService.instance.getTemplate(StditemsTemplate.class, itemId);
				if(template.getOverLap() == 1){
					for (int i = 0; i < num; i++) {
						GameItem item = ItemUtil.createGameItem(itemId);
						property.getBag().addGameItem(item, 1, tx, true);
					}
					tx.commit();
				}else{
					GameItem item = ItemUtil.createGameItem(itemId);
					property.getBag().addGameItem(item, num, tx, true);
					tx.commit();
				}
			}
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return 0;
		}
		
		return num;
	}
	
	/**
	 * 删除 物品
	 * @param property
	 * @param itemId
	 * @param num
	 * @return
	 */
	public static int reduceItem(Player property, int itemId, int num) {
		// The commit runs only when the removal did not throw; otherwise the transaction is rolled
		// back. num is returned either way.
		PlayerTransaction tx = property.newTransaction("gm");
		boolean add = false;
		try {
				property.getBag().removeGameItemIngoreInstanceId(itemId, num, tx, false);
				add = true;
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
		if(add){
			tx.commit();
		}
		return num;
	}
	
	//过滤emoji表情
	 public static String getUTF8Str(String str) {  
		    byte[] b_text;  
		    try {  
		    	if(StringUtils.isEmpty(str)){
		    			return "";
		    	}
		    	b_text = str.getBytes("utf-8");  
		    	for (int i = 0; i < b_text.length; i++) {  
		    		// A lead byte of the form 11110xxx starts a 4-byte UTF-8 sequence, such as an
		    		// emoji. All four bytes become '0', so one emoji turns into "0000". Shorter
		    		// sequences are kept.
		    		if ((b_text[i] & 0xF8) == 0xF0) {  
		    			for (int j = 0; j < 4; j++) {  
		    				b_text[i + j] = 0x30;  
		    			}  
		    			i += 3;  
		    		}  
		    	}  
		    	str = new String(b_text, "utf-8");  
		    }catch (Exception e) {  
		    	e.printStackTrace();
		    }
		    return str;  
	  }  
}
