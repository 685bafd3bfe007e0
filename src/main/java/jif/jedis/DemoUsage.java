/*
 * Console demo of the Redis access layer. main loads config.xml into ConfigData, registers
 * JedisService in the default ServiceContainer, runs one scenario and then shuts the service down.
 * The scenarios cover plain strings with expiry inside begin/end, JSON objects and arrays
 * round-tripped through JsonUtil, and sorted-set add, range read and rank removal. Each scenario
 * builds its own DAO.
 */
package jif.jedis;

import com.xy.log.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jif.conf.ConfigData;
import jif.service.ServiceContainer;
import jif.util.json.JsonUtil;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.configuration.XMLConfiguration;

import redis.clients.jedis.Tuple;

public class DemoUsage {
    static boolean exist;
    static int threadNum = 100;
    static boolean print = true;
    public static JedisDAOEx dao;

    public static void main(String[] args) {
        try {  
            // ConfigData is filled before JedisService is registered and before any DAO exists.
            XMLConfiguration conf1 = new XMLConfiguration("config.xml");
            ConfigData.loadConfig(conf1);    
            ServiceContainer.getDefault().register(JedisService.class);
            dao = new JedisDAOEx();
            dao.setNeedThrowException(true);
            usageDemo3();
            println("exit");
            // Reached only when nothing above throws; otherwise the catch prints the trace and
            // shutdown is skipped.
            ServiceContainer.getDefault().get(JedisService.class).shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void usageDemo() {
        try
        {
            String categoryName = "activity";
            long begin = System.currentTimeMillis();
            JedisDAO dao = new JedisDAO();

            // s0 is written before begin, outside the batch of keys 0 to 99.
            dao.setStringData(categoryName, "s0", "test");

            dao.begin();

            for(int i = 0; i < 100; i++) {
                String value = "Jv" + i;
                // On a first run every key is missing, so key i is stored as "Jv"+i with a
                // 60-second expiry. A second run within 60 seconds reads the keys back instead,
                // for example "get [activity,5]:Jv5".
                if(!dao.exists(categoryName, String.valueOf(i))) {
                    println("put [" + categoryName + "," + i + "]:" + value);
                    dao.setStringDataEx(categoryName, String.valueOf(i), value, 60);
                } else {
                    println("get [" + categoryName + "," + i + "]:" + dao.getStringData(categoryName, String.valueOf(i)));
                }
            }
            dao.end();

            List<String> ret = dao.getAllCategoryStringData(categoryName);

            for(String r : ret) {
                println("mret:" + r);
            }

            List<String> keys = dao.getKeys(categoryName);
            for(String r : keys) {
                println("keys:" + r);
            }

            // The timing covers DAO construction and every call above, including the listings.
            long end = System.currentTimeMillis();
            println("cost times:" + (end - begin) + "ms");
        } 
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    public static void usageDemo2() {
        try {
            String categoryName = "json";
            JedisDAOEx dao = new JedisDAOEx();

            // ss0 holds a default TestBean serialized with the given date pattern, written before
            // begin.
            dao.setStringDataEx(categoryName, "ss0", JsonUtil.getJsonStringFromJavaPOJO(new TestBean(), "yyyy-MM-dd HH:mm:ss"), 60);
            dao.begin();

            int keyIndex = 0;

            //测试JSONObject
            JSON readJSON = null;
            TestBean obj = new TestBean();
            // Key 0 holds one TestBean, read back as a JSON object and mapped to a TestBean again
            // through JsonUtil.
            dao.setStringDataEx(categoryName, String.valueOf(keyIndex), JsonUtil.getJsonStringFromJavaPOJO(obj, "yyyy-MM-dd HH:mm:ss"), 60);
            readJSON = dao.getJSONObjectData(categoryName, String.valueOf(keyIndex));

            TestBean objRead = (TestBean)JsonUtil.getObjectFromJson(readJSON.toString(), TestBean.class);
            println("get [" + categoryName + "," + keyIndex + "]:" + readJSON.toString() + " [Object]:" + objRead.toString());

            keyIndex++;

            //测试JSONArray
            TestBean[] objArrays = new TestBean[3];
            objArrays[0] = new TestBean(0);
            objArrays[1] = new TestBean(1);
            objArrays[2] = new TestBean(2);

            // Key 1 holds a three-element array built from TestBean(0), TestBean(1) and
            // TestBean(2).
            dao.setJSONDataEx(categoryName, String.valueOf(keyIndex), JSONArray.fromObject(objArrays).toString(), 60);
            readJSON = dao.getJSONArrayData(categoryName, String.valueOf(keyIndex));

            Object[] arrayTemp = JsonUtil.getObjectArrayFromJson(readJSON.toString(), TestBean.class);
            TestBean[] objArraysRead = new TestBean[arrayTemp.length];

            // getObjectArrayFromJson returns Object[]. arraycopy into TestBean[] checks each
            // element's type and throws ArrayStoreException on a mismatch.
            System.arraycopy(arrayTemp, 0, objArraysRead, 0, objArraysRead.length);
            println("get [" + categoryName + "," + keyIndex + "]:" + readJSON.toString() + "[Object]:" + objArraysRead.length);

            keyIndex++;

            //测试JSONArray[List]
            List list = new ArrayList();
            // Key 2 holds a mixed list of 0, "1" and 1.2. Read back as a JSON array, it logs a
            // size of 3.
            list.add(0);
            list.add("1");
            list.add(1.2d);

            dao.setJSONDataEx(categoryName, String.valueOf(keyIndex), JSONArray.fromObject(list).toString(), 60);
            readJSON = dao.getJSONArrayData(categoryName, String.valueOf(keyIndex));

            println("get [" + categoryName + "," + keyIndex + "]:" + readJSON.toString() + "[Object]:" + readJSON.size());

            keyIndex++;

            //Map测试
            Map map = new HashMap(); 
            map.put("name", "json"); 
            map.put("bool", Boolean.TRUE); 
            map.put("int", new Integer(1)); 
            map.put("arr", new String[] { "a", "b" }); 
            map.put("func", "function(i){ return this.arr[i]; }"); 

            JSONObject jsonObject1 = JSONObject.fromObject(map);

            dao.setJSONDataEx(categoryName, String.valueOf(keyIndex), jsonObject1.toString(), 60);
            String mapJsonStore = dao.getJSONObjectData(categoryName, String.valueOf(keyIndex)).toString();
            println("get [" + categoryName + "," + keyIndex + "]:" + mapJsonStore);

            // Key 3 is read back as a string and then turned into a Map, so the logged map shows
            // what survived the round trip.
            Map map1 = JsonUtil.getMapFromJson(mapJsonStore);
            println(map1);

            keyIndex++;

            dao.end();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }   

    public static void println(String str)
    {
        // usageDemo3 writes with System.out.println, so this flag does not silence it.
        if(!print)
        {
            return;
        }

        SLog.info(str);
    }

    public static void println(Object str)
    {
        if(!print)
        {
            return;
        }

        // A null value is passed to SLog.info as is, because calling toString on it would throw.
        if(str != null)
        {
            SLog.info(str.toString());
        }
        else
        {
            SLog.info(str);
        }
    }

    public static void usageDemo3() {
        String categoryName = "zAdd";

        JedisDAOEx dao = new JedisDAOEx();

        // The three scores differ only in the tenth decimal place, and doubles keep them distinct.
        // The range read therefore lists a, b and c in that score order. Rerunning with the same
        // members only overwrites their scores.
        dao.zAdd(categoryName, "tt", "a", 0.1234567891);
        dao.zAdd(categoryName, "tt", "b", 0.1234567892);
        dao.zAdd(categoryName, "tt", "c", 0.1234567893);

        // Ranks 0 to 100 reach past the three members, so the read covers the whole set.
        Set<Tuple> res = dao.zGetRange(categoryName, "tt", 0,100);

        Iterator<Tuple> iter = res.iterator();

        while(iter.hasNext()) {
            Tuple t = iter.next();

            System.out.println(t.getElement() + ":" + t.getScore());
        }

        System.out.println("-------------------------------");
        // With three members this asks Redis to remove ranks 0 to 3. Redis stops a rank range at
        // the last member, so all three go and the second listing comes back empty.
        dao.zRemove(categoryName, "tt", 0, dao.zCount(categoryName, "tt"));

        res = dao.zGetRange(categoryName, "tt", 0,100);

        iter = res.iterator();

        while(iter.hasNext()) {
            Tuple t = iter.next();

            System.out.println(t.getElement() + ":" + t.getScore());
        }
    }
}
