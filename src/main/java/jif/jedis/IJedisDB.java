package jif.jedis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Tuple;

/** 
 * <p>Title: IJedisDB</p>
 * <p>Description: 提供对Redis数据库访问的接口</p>
 */
public interface IJedisDB
{
    /**
     * 获取字符串数据
     * @param categoryName　分类名
     * @param key　键名
     * @return　字符串数据
     */
    String getStringData(String categoryName, String key);

    /**
     * 获取某一类的字符串数据
     * @param categoryName　分类名
     * @param keys　要获得的值的键名
     * @return　字符串数据列表
     */
    List<String> getStringData(String categoryName, String[] keys);

    /**
     * 自增字符串数据
     * @param categoryName　分类名
     * @param key　键名
     * @param delta　增加的值
     * @return　自增以后的值
     */
    long incrBy(String categoryName, String key, long delta);

    /**
     * 设置字符串数据
     * @param categoryName　分类名
     * @param key　键名
     * @param value　字符串数据
     * @param expire　是否过期
     * @param expireSeconds 过期秒数
     * @return 如果该key不存在,且成功创建了该记录,为true
     */
    boolean setStringData(String categoryName, String key, String value, boolean expire, int expireSeconds);

    /**
     * 设置某一类的字符串数据
     * @param categoryName　分类名
     * @param keys　对应值的键名
     * @param values　对应的值
     */
    void setStringData(String categoryName, String[] keys, String[] values);

    /**
     * 当前键值对是否存在
     * @param categoryName 分类名
     * @param key　键名
     * @return 该键值对一定存在返回true，否则false
     */
    boolean exists(String categoryName, String key);

    /**
     * 删除某项字符串数据
     * @param categoryName　分类名
     * @param key　对应值的键名
     */
    void delete(String categoryName, String key);

    /**
     * 删除某类数据
     * @param categoryName　分类名
     */
    void deleteAllOfCatagory(String categoryName);

    /**
     * 给键名为categoryName:key的值设置一个过期时间，过期时间为seconds秒钟。
     * @param categoryName 分类名
     * @param key 键名
     * @param seconds 多少秒钟后到期
     */
    void expire(String categoryName, String key, int seconds);

    /**
     * 给键名为categoryName:key的值设置一个过期时间，过期时间为timestamp(Unix时间戳Unix timestamp)时间。
     * @param categoryName 类别
     * @param key 键名
     * @param timestamp 时间戳
     */
    void expireAt(String categoryName, String key, long timestamp);

    /**
     * 释放连接池实例,将链接还给链接池
     */
    void release();

    /**
     * 释放连接池实例,将链接还给链接池
     */
    void release(Exception ex);

    /**
     * 获取分类下的所有值
     * @param categoryName　分类名
     * @return　该分类下的所有字符串数据列表
     */
    List<String> listStringData(String categoryName);

    /**
     * 获取分类下所有的键值对
     * @param categoryName 分类名
     * @return　key-value列表
     */
    Map<String, String> listKeyValue(String categoryName);

    /**
     * 获取当前库中分类下的所有Key列表
     * @param categoryName 分类
     */
    List<String> getKeys(String categoryName);

    /**
     * Adding a member with the specified score to the sorted set.
     * 
     * @param key
     * @param member
     * @param score
     */
    public void zAdd(String categoryName, final String key, final String member, final double score);

    /**
     * Return a list of members in a range of a key. Ordered by score.
     * 
     * @param key
     * @param start
     * @param end 
     * @param members
     * @param scores
     */
    public void zGetRange(String categoryName, final String key, int start, final int end,
            final List<String> members, final List<Double> scores);

    /**
     * Return a set of members in a range of a key. Ordered by score.
     * 
     * @param key
     * @param start the lowest rank.
     * @param end   the highest rank.
     */
    public Set<Tuple> zGetRange(String categoryName, final String key, final int start, final int end);

    /**
     * Return a list of members in a range of a key. Ordered by score.
     * 
     * @param key
     * @param min
     * @param max
     * @param members
     * @param scores
     */
    public void zGetRangeByScore(String categoryName, final String key, double min,
            final double max, final List<String> members, final List<Double> scores);

    /**
     * Determine the index of a member in a sorted set. Ordered by score.
     * @param key
     * @param member
     */
    public int zGetRank(String categoryName, final String key, final String member);

    /**
     * Get the score associated with the given member in a sorted set
     * @param key
     * @param member
     */
    public double zGetScore(String categoryName, final String key, final String member);

    /**
     * Increment the score of member in the sorted set stored at key by increment. 
     * If member does not exist in the sorted set, it is added with increment as its score (as if its previous score was 0.0). 
     * If key does not exist, a new sorted set with the specified member as its sole member is created.
     * @param key
     * @param member
     * @param delta
     */
    public void zIncScore(String categoryName, final String key, final String member, final double delta);

    /**
     * Returns the number of elements in the sorted set at key with a score between min and max.
     * @param key
     * @param min
     * @param max
     */
    public int zGetCountOfRange(String categoryName, final String key, double min, final double max);

    /**
     * Remove the specified members from the sorted set.
     * @param key
     * @param member
     */
    public void zRemove(String categoryName, final String key, final String... member);

    /**
     * Remove all elements in the sorted set at key with rank between start and end. 
     * Start and end are 0-based with rank 0 being the element with the lowest score. 
     * Both start and end can be negative numbers, where they indicate offsets starting at the element with the highest rank. 
     * For example: -1 is the element with the highest score, -2 the element with the second highest score and so forth.
     * @param key
     * @param start
     * @param end
     */
    public void zRemove(String categoryName, final String key,final int start, final int end);

    /**
     * Remove all the elements in the sorted set
     * @param key
     */
    public void zClear(String categoryName, final String key);

    /**
     * 获取一个sorted list中的元素数
     * @param key
     */
    public int zCount(String categoryName, final String key);            

    //*********************************************************************************
    //**   RedisList : List                                                          **
    //*********************************************************************************
    /**
     * Add these elements to the head of RedisList
     * @param categoryName
     * @param key
     * @param values
     */
    public void lAddToHead(String categoryName, String key, String... values);

    /**
     * Add these elements to the tail of RedisList
     * @param categoryName
     * @param key
     * @param values
     */
    public void lAddToTail(String categoryName, String key, String... values);

    /**
     * Get length of a RedisList
     * @param key
     */
    public int lLength(String categoryName, String key);

    /**
     * Pop first element from head of the RedisList
     * @param categoryName
     * @param key
     */
    public String lPopFromHead(String categoryName, String key);

    /**
     * Pop last element from tail of the RedisList
     * @param categoryName
     * @param key
     */
    public String lPopFromTail(String categoryName, String key);

    /**
     * Get value at index
     * @param categoryName
     * @param key
     * @param index
     */
    public String lGet(String categoryName, String key, int index);

    /**
     * Get values from start to end
     * @param categoryName
     * @param key
     * @param start
     * @param end
     */
    public List<String> lGetRange(String categoryName, String key, int start, int end);

    /**
     * Insert before pivot
     * @param categoryName
     * @param key
     * @param pivot
     * @param value
     */
    public void lInsertBefore(String categoryName, String key, String pivot, String value);

    /**
     * Insert after pivot
     * @param categoryName
     * @param key
     * @param pivot
     * @param value
     */
    public void lInsertAfter(String categoryName, String key, String pivot, String value);

    /**
     * Set value at index
     * @param categoryName
     * @param key
     * @param index
     * @param value
     */
    public void lSet(String categoryName, String key, int index, String value);

    /**
     * Remove content
     * @param categoryName
     * @param key
     * @param value
     */
    public void lRemove(String categoryName, String key, String value);

    //*********************************************************************************
    //**   RedisHash : Hash                                                          **
    //*********************************************************************************
    /**
     * @param categoryName
     * @param key
     * @param field
     * @param value
     */
    public void hSet(String categoryName, String key, String field, String value);

    /**
     * @param categoryName
     * @param key
     * @param fields
     */
    public void hSet(String categoryName, String key, Map<String, String> fields);

    /**
     * @param categoryName
     * @param key
     * @param field
     */
    public String hGet(String categoryName, String key, String field);

    /**
     * @param categoryName
     * @param key
     * @return a map of all elements in the hash.
     */
    public Map<String, String> hGetAll(String categoryName, String key);

    /**
     * Remove the specified fields from the Hash
     * @param categoryName
     * @param key
     * @param fields
     */
    public void hDel(String categoryName, String key, String... fields);

    /**
     * Increment value of field in the Hash
     * @param categoryName
     * @param key
     * @param field
     * @param increment
     */
    public int hIncr(String categoryName, String key, String field, int increment);

    /**
     * Get the length of the Hash
     * @param categoryName
     * @param key
     */
    public int hLength(String categoryName, String key);

    /**
     * Get the key set of the Hash
     * @param categoryName
     * @param key
     */
    public Set<String> hKeys(String categoryName, String key);

    /**
     * Determine if a given field exists in the Hash
     * @param categoryName
     * @param key
     * @param field
     */
    public boolean hExists(String categoryName, String key, String field);

    //*********************************************************************************
    //**   RedisSet : Set                                                            **
    //*********************************************************************************
    /**
     * Add values to the Set
     * @param categoryName
     * @param key
     * @param members
     */
    public void sAdd(String categoryName, String key, String... members);

    /**
     * Get the count of elements in the set
     * @param categoryName
     * @param key
     */
    public int sCount(String categoryName, String key);

    /**
     * Check the member of the set
     * @param categoryName
     * @param key
     * @param member
     */
    public boolean sExists(String categoryName, String key, String member);

    /**
     * Remove these elements from the Set
     * @param categoryName
     * @param key
     * @param members
     */
    public void sRemove(String categoryName, String key, String... members);

    /**
     * Get the members from the Set
     * @param categoryName
     * @param key
     */
    public Set<String> sMembers(String categoryName, String key);
}
