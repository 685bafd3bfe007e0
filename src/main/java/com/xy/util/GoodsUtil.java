/*
 * Looks up a shop goods template through DataService and copies its fields into either a
 * String-keyed map or a SubData. The two by-id methods return null for an unknown id and also add
 * sell count and bundle bonus. The two template methods take a template directly and add only id,
 * item id and price. Each price array is read as [currency type, amount].
 */
package com.xy.util;

import com.xy.data.DataService;
import com.xy.net.SubData;
import com.xy.template.GoodTemplate;
import com.xy.world.player.Player;

import java.util.HashMap;
import java.util.Map;

public class GoodsUtil {
	
	/**
	 * 获得货品的价格信息和货品ID,itemId,以及销售类型,以及销售数量
	 * @param goodsId
	 */
    public static Map<String, Object> getGoodsInfoById(int goodsId){
    	// Returns null, not an empty map, for an unknown id, so callers must check.
    	GoodTemplate gt = (GoodTemplate)DataService.instance.getTemplate(GoodTemplate.class, goodsId);
    	if (gt == null)
    		return null;
    	// The price array needs at least two entries (index 0 is the currency type, index 1 the
    	// amount); a shorter array throws ArrayIndexOutOfBoundsException.
    	int[] price = gt.getPrice();//获取货品的价格信息
    	Map<String, Object> goodsPrice = new HashMap<String, Object>();
    	goodsPrice.put("goodsId", goodsId);//货品的唯一ID
    	goodsPrice.put("itemId", gt.getItemId());//货品的道具ID
    	goodsPrice.put("priceType", price[0]);//货品的价格对应的货币类型
    	goodsPrice.put("price", price[1]);//货品的价格
    	goodsPrice.put("sellNum", gt.getSellNum());//销售的数量
    	goodsPrice.put("bundlecontain", gt.getBundlecontain());//获赠的数量
		return goodsPrice;
    }
    
    /**
     * Same keys and values as getGoodsInfoById, packed into SubData instead of a HashMap.
     */
    public static SubData getGoodsInfoByIdSubData(int goodsId){
    	GoodTemplate gt = (GoodTemplate)DataService.instance.getTemplate(GoodTemplate.class, goodsId);
    	if (gt == null)
    		return null;
    	int[] price = gt.getPrice();//获取货品的价格信息
    	SubData goodsPrice = new SubData();
    	goodsPrice.put("goodsId", goodsId);//货品的唯一ID
    	goodsPrice.put("itemId", gt.getItemId());//货品的道具ID
    	goodsPrice.put("priceType", price[0]);//货品的价格对应的货币类型
    	goodsPrice.put("price", price[1]);//货品的价格
    	goodsPrice.put("sellNum", gt.getSellNum());//销售的数量
    	goodsPrice.put("bundlecontain", gt.getBundlecontain());//获赠的数量
		return goodsPrice;
    }
    /**
     * 获得货品的价格信息和goodsId
     * @return Map : 货品的价格
     */
    public static Map<String, Object> getGoodsInfoTemplate(GoodTemplate gt){
    	int[] price = gt.getPrice();//获取货品的价格信息
    	Map<String, Object> goodsPrice = new HashMap<String, Object>();
    	// goodsId comes from the template's own id, not from a parameter.
    	goodsPrice.put("goodsId", gt.getId());//货品的唯一ID
    	goodsPrice.put("itemId", gt.getItemId());//货品的道具ID
    	goodsPrice.put("priceType", price[0]);//货品的价格对应的货币类型
    	goodsPrice.put("price", price[1]);//货品的价格
    	return goodsPrice;
    }
    
    public static SubData getGoodsInfoTemplateSubData(GoodTemplate gt){
    	int[] price = gt.getPrice();//获取货品的价格信息
    	SubData goodsPrice = new SubData();
    	goodsPrice.put("goodsId", gt.getId());//货品的唯一ID
    	goodsPrice.put("itemId", gt.getItemId());//货品的道具ID
    	goodsPrice.put("priceType", price[0]);//货品的价格对应的货币类型
    	goodsPrice.put("price", price[1]);//货品的价格
    	return goodsPrice;
    }
    
    /**
     * 扣除玩家货币，目前总是返回成功
     * @return boolean:是否扣除成功
     */
    public static boolean decrCurrency(Player player){
    	return true;
    }
}
