/*
 * Wraps a per-thread connection from JedisService in string, counter, sorted-set, list, hash and
 * set operations, each addressed by a category name plus a key. Each operation calls _beginCheck
 * to get a connection unless the thread is inside a begin()/end() batch. It then delegates to
 * IJedisDB, routes a caught failure to _onError, and calls _endCheck in finally to release the
 * connection unless the batch is still open and has no error. The connection and the batch status
 * live in two ThreadLocals on the instance, so threads never share a connection through one DAO.
 * Except in incrBy, a failure or a missing connection yields a default return instead of an
 * exception unless needThrowException is set.
 */
package jif.jedis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jif.service.ServiceContainer;

import org.apache.log4j.Logger;

import redis.clients.jedis.Tuple;

public class JedisDAO {
    /**
     * Connection bound to the current thread. _doBegin stores it only when the service returned
     * one, and _doEnd removes it, so null means no acquire has succeeded since the last release.
     */
    protected ThreadLocal<IJedisDB> _localJedis = new ThreadLocal<IJedisDB>();
    /**
     * Source of connections, set once by a constructor and asked for a new connection on every
     * call made outside a batch.
     */
    protected JedisService service;

    /**
     * Kept per instance and per thread like the connection, so one DAO's batch does not make
     * another DAO on the same thread skip acquiring its own connection.
     */
    protected ThreadLocal<MultipleOptStatus> multipleOparation = new ThreadLocal<MultipleOptStatus>();

    /**
     * Per-thread batch state. As an inner, non-static class, each instance also holds a reference
     * to its enclosing DAO, and a fresh instance has every flag false and no exception.
     */
    public class MultipleOptStatus {
        /**
         * Set only by begin(), after _doBegin returns. Removing the status in _doEnd is what turns
         * batch mode off again.
         */
        boolean multipleOparation;// 是否是复合命令执中
        /**
         * Set in a catch block just before that call's _endCheck runs, which then releases the
         * connection even inside a batch.
         */
        boolean error;//标志发生了异常
        Exception exception;//发生的异常记录
        boolean needThrowException;//是否需要抛出异常
    }

    /**
     * Creates the status lazily, so reading any flag after _doEnd has removed the status yields a
     * new all-false one. The lock is on the DAO, although each thread gets its own value.
     */
    public synchronized MultipleOptStatus getLocalMultipleOparation() {
        MultipleOptStatus multipleOparation = this.multipleOparation.get();
        if (multipleOparation == null) {
            multipleOparation = new MultipleOptStatus();
            this.multipleOparation.set(multipleOparation);
        }
        return multipleOparation;
    }

    public boolean isNeedThrowException() {
        // Reads the current thread's status. Because _doEnd drops that status, a value set outside
        // a batch lasts only until the next call releases its connection.
        return getLocalMultipleOparation().needThrowException;
    }

    public void setNeedThrowException(boolean needThrowException) {
        // Set this before begin() or just before a single call. It decides whether a missing
        // connection in _doBegin and a caught failure in _onError throw JedisServiceException.
        this.getLocalMultipleOparation().needThrowException = needThrowException;
    }

    /**
     * Shared by all instances. The error entries log the DAO object itself as the message.
     */
    protected static final Logger log = Logger.getLogger(JedisDAO.class);

    public JedisDAO() {
        // Looks the service up from the default ServiceContainer, so creating a DAO this way needs
        // a JedisService registered there first.
        this(ServiceContainer.getDefault().get(JedisService.class));
    }

    protected JedisDAO(JedisService service) {
        // Lets a subclass supply the service directly instead of going through the container.
        this.service = service;
    }

    private static void releaseJedis(IJedisDB jedis, Exception e) {
        // A null connection, which happens when no acquire succeeded, is skipped. With a recorded
        // exception the release(e) overload receives the failure, and otherwise the plain
        // release() is used.
        if (jedis != null) {
            if (e == null) {
                jedis.release();
            } else {
                jedis.release(e);
            }
        }
    }

    /**
     * 开始获取jedis链接，执行多条命令，可以节约从池中获取连接的时间
     */
    public void begin() {
        // The flag is set after acquiring, so an acquire that throws leaves no batch open. If no
        // connection is available and nothing is thrown, the thread still stays
        // in batch mode until end(). Calls in between skip the acquire in _beginCheck, find no
        // connection and return their defaults.
        _doBegin();
        getLocalMultipleOparation().multipleOparation = true;
    }

    protected IJedisDB getLocalJedis() {
        // Null outside any acquire, or after an acquire found no connection and did not throw.
        return _localJedis.get();
    }

    protected void _doBegin() {
        // Each call takes a fresh connection and overwrites any bound one without releasing it.
        // For that reason begin() must be paired with end(), and _beginCheck skips this step
        // inside a batch.
        IJedisDB _jedis = this.service.getJedisDB();
        if (_jedis != null) {
            _localJedis.set(_jedis);
        }
        if (_jedis != null) {
            // Clears any failure left over, so a new connection does not start with the error flag
            // that would make _endCheck release it early.
            getLocalMultipleOparation().error = false;
            getLocalMultipleOparation().exception = null;
        } else {
            // Only the DAO is logged. Without needThrowException the caller goes on, and each
            // operation sees a null connection and returns its default.
            log.error(this);
            if (isNeedThrowException()) {
                throw new JedisServiceException("jedis is null");
            }
        }
    }

    /**
     * 释放链接
     */
    public void end() {
        _doEnd();
    }

    protected void _doEnd() {
        // Releases with the exception recorded by _onError or incrBy, if there is one, then
        // removes both ThreadLocals. Dropping the status also ends batch mode and resets
        // needThrowException and the error flag.
        IJedisDB _jedis = getLocalJedis();
        releaseJedis(_jedis, getLocalMultipleOparation().exception);
        _jedis = null;
        this._localJedis.remove();
        this.multipleOparation.remove();
    }

    /**
     * 获取字符串缓存
     *
     * @param categoryName jedis存储key区域
     * @param id           key
     */
    public String getStringData(String categoryName, String id) {
        // Outside a batch this acquires a connection that _endCheck in the finally block releases.
        // Inside a batch the connection bound by begin() is reused.
        _beginCheck();
        // Null here means _doBegin found no connection and did not throw. In that case neither the
        // try block nor _endCheck runs, and the default below is returned.
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.getStringData(categoryName, id);
            } catch (Exception e) {
                // _onError marks the status as failed before _endCheck runs, so the connection is
                // released even in batch mode. If _onError does not throw, control falls through
                // to the null below.
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // Reached only with no connection or after a failure that _onError did not rethrow, so the
        // caller cannot tell either case apart from a null value.
        return null;
    }

    /**
     * 获取多个key的值
     *
     * @param categoryName 缓存key所属分区
     * @param id           缓存key列表
     */
    public List<String> getStringDatas(String categoryName, String... id) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // The varargs array is handed on as given, and calling with no ids passes an empty
                // array to the connection.
                return _jedis.getStringData(categoryName, id);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // Null rather than an empty list, so callers must check before iterating.
        return null;
    }

    /**
     * 指定的 key 所储存的值加上给定的增量值（increment）
     */
    public long incrBy(String categoryName, String id, long incr) throws JedisServiceException {
        // Unlike the other operations, this one never returns a default. A failure or a missing
        // connection always ends in JedisServiceException, whatever needThrowException is set to.
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.incrBy(categoryName, id, incr);
            } catch (Exception e) {
                // This path does not go through _onError, but records the failure the same way, so
                // the connection is released together with this exception.
                getLocalMultipleOparation().error = true;
                getLocalMultipleOparation().exception = e;
                // The finally block still runs _endCheck after this throw, and with error set it
                // releases the connection even inside a batch.
                throw new JedisServiceException(e);
            } finally {
                _endCheck();
            }
        }

        // Reached when _doBegin found no connection and did not throw. Nothing is bound, so
        // nothing needs releasing.
        throw new JedisServiceException("no connection");
    }

    /**
     * 获取一个缓存分区的所有字符串缓存的值
     *
     * @param categoryName jedis存储key区域
     */
    public List<String> getAllCategoryStringData(String categoryName) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Returns whatever list the connection builds for the category. On failure the
                // caller gets null, never a partial list from this method.
                return _jedis.listStringData(categoryName);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return null;
    }

    /**
     * 获取一个缓存分区的所有字符串缓存的键值对
     *
     * @param categoryName jedis存储key区域
     */
    public Map<String, String> getAllCategoryKeyValues(String categoryName) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // As with the list variant, no connection or a failure that was not rethrown
                // yields null, not an empty map.
                return _jedis.listKeyValue(categoryName);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return null;
    }

    /**
     * 删除指定key
     *
     * @param categoryName jedis存储key区域
     * @param id           key
     */
    public void delete(String categoryName, String id) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // A void operation gives the caller no sign of failure unless needThrowException
                // is set. The failure is only logged and recorded for the release.
                _jedis.delete(categoryName, id);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 设置key存活时间
     *
     * @param categoryName jedis存储key区域
     * @param id           key
     * @param seconds      存活时间
     */
    public void expire(String categoryName, String id, int seconds) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // seconds is passed through unchecked, so how zero or negative values behave is
                // decided by the connection.
                _jedis.expire(categoryName, id, seconds);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 设置key在指定时间戳过期
     *
     * @param categoryName jedis存储key区域
     * @param id           key
     * @param timestamp    指定时间戳
     */
    public void expireAt(String categoryName, String id, long timestamp) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // timestamp is forwarded exactly as given, with no conversion of units here.
                _jedis.expireAt(categoryName, id, timestamp);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 设置字符串缓存
     *
     * @param categoryName jedis存储key区域
     * @param id           key
     * @param value        字符串值
     */
    public boolean setStringData(String categoryName, String id, String value) {
        // Passes -1 for seconds and false for onlyNotExist, and _setStringData forwards both
        // unchanged to the connection.
        return _setStringData(categoryName, id, value, false, -1);
    }

    /**
     * 设置多个字符串缓存
     *
     * @param categoryName jedis存储key区域
     * @param id           key
     * @param value        字符串值
     */
    public void setStringDatas(String categoryName, String id[], String[] value) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // The id and value arrays are forwarded together as a pair, and nothing here
                // checks that their lengths match.
                _jedis.setStringData(categoryName, id, value);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 设置字符串缓存，并设置过期时间
     *
     * @param categoryName jedis存储key区域
     * @param id           key
     * @param value        字符串值
     * @param seconds      过期时间
     */
    public boolean setStringDataEx(String categoryName, String id, String value, int seconds) {
        // Takes the same path as setStringData, with the caller's seconds in place of -1. A
        // failure returns false, the same as a rejected write.
        return _setStringData(categoryName, id, value, false, seconds);
    }

    /**
     * 唯一设置字符串缓存，如果已经存在，那么返回失败
     *
     * @param categoryName jedis存储key区域
     * @param id           key
     * @param value        字符串值
     * @param seconds      过期时间
     */
    public boolean setStringDataNx(String categoryName, String id, String value, int seconds) {
        // false from here can mean the key already existed, or that there was no connection or an
        // error occurred. The two cases are not told apart.
        return _setStringData(categoryName, id, value, true, seconds);
    }

    protected boolean _setStringData(String categoryName, String id, String value, boolean onlyNotExist, int seconds) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.setStringData(categoryName, id, value, onlyNotExist, seconds);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // false covers both no connection and failures that _onError did not rethrow.
        return false;
    }

    /**
     * 删除一个缓存分区下的所有数据
     *
     * @param categoryName jedis存储key区域
     */
    public void deleteAllOfCatagory(String categoryName) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Whole-category removal goes through the same begin and end checks as a single
                // delete, so inside a batch it shares the batch's connection.
                _jedis.deleteAllOfCatagory(categoryName);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 查询key是否存在缓存
     *
     * @param categoryName jedis存储key区域
     * @param id           key
     */
    public boolean exists(String categoryName, String id) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // A failure gives false, which cannot be told apart from a key that does not
                // exist.
                return _jedis.exists(categoryName, id);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return false;
    }

    /**
     * 查询一个缓存分区下的key列表
     *
     * @param categoryName jedis存储key区域
     */
    public List<String> getKeys(String categoryName) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Null on failure or with no connection, in contrast to lGetRange, which returns
                // an empty list.
                return _jedis.getKeys(categoryName);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return null;
    }

    protected void _onError(Exception e) {
        // The failure is recorded before logging so that _endCheck, running next in the caller's
        // finally, sees error and releases the connection with this exception.
        getLocalMultipleOparation().error = true;
        getLocalMultipleOparation().exception = e;
        log.error(this, e);
        if (isNeedThrowException()) {
            // Wraps the recorded exception. The caller's finally still runs _endCheck, so the
            // release happens whether or not this throws.
            throw new JedisServiceException(getLocalMultipleOparation().exception);
        }
    }

    protected void _beginCheck() {
        // Inside a batch, begin() has already bound a connection, and acquiring here would replace
        // it without releasing it.
        if (!getLocalMultipleOparation().multipleOparation) {
            _doBegin();
        }
    }

    protected void _endCheck() {
        // Releases after every call outside a batch, and inside one only after a failure. For
        // example, after begin() an hSet fails, so error is true and _doEnd runs. The status is
        // then removed, so a following hGet sees multipleOparation false and acquires and releases
        // its own connection, and the later end() finds nothing bound.
        if (!getLocalMultipleOparation().multipleOparation || getLocalMultipleOparation().error) {
            _doEnd();
        }
    }

    /**
     * 用于排序集合增加一个元素
     * <p/>
     * <p/>说明：这个方法用于增加一个有序集合中的元素，有序集合的排序方法是根据分数来进行排序的，分数可以是int或者double。
     * 使用这个方法增加的有序标记如果已经存在，那么系统自动会根据新的分数来调整该元素的位置
     *
     * <p/>使用此方法的目的就是生成一个有序的集合，在这些数据中进行各种排序操作，比如rank操作的是位置排序，而score则根据分数进行分组
     *
     * @param categoryName jedis存储key区域
     * @param zname        排序集合名称
     * @param memberKey    要添加到集合中的key
     * @param score        分数
     */
    public void zAdd(String categoryName, String zname, String memberKey, double score) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // The score is forwarded as a double. Re-adding an existing member goes through
                // the same call, and the connection adjusts its position.
                _jedis.zAdd(categoryName, zname, memberKey, score);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 获取排序集合中指定位置到制定位置之间的集合元素
     *
     * @param categoryName jedis存储key区域
     * @param zname        排序集合名称
     * @param startIndex   排序集合起始位置
     * @param count        个数
     * @param outMembers   输出集合元素列表
     * @param outScores    输出集合分数列表,outMembers和outScores数量相等，其中每个索引对应的元素和成绩是一一对应的
     */
    public void zGetRange(String categoryName, String zname, int startIndex, int count, List<String> outMembers, List<Double> outScores) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // The connection fills the caller's outMembers and outScores. This method neither
                // creates nor clears them, so on failure they keep whatever state the connection
                // left them in.
                _jedis.zGetRange(categoryName, zname, startIndex, count, outMembers, outScores);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 获取排序集合中指定位置到制定位置之间的集合元素
     *
     * @param categoryName jedis存储key区域
     * @param zname        排序集合名称
     * @param startIndex   排序集合起始位置
     * @param count        个数
     * @return 一个集合
     */
    public Set<Tuple> zGetRange(String categoryName, String zname, int startIndex, int count) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Tuple is the Jedis member-and-score pair. On failure this overload returns null
                // rather than an empty set.
                Set<Tuple> res = _jedis.zGetRange(categoryName, zname, startIndex, count);
                return res;
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return null;
    }

    /**
     * 获取在某个分数范围内的元素列表
     *
     * @param categoryName 缓存区域
     * @param zname        排序集合名称
     * @param min          最小分数，包括在内
     * @param max          最大分数，包括在内
     * @param outMembers   输出元素列表
     * @param outScores    输出元素对应的分数
     */
    public void zGetRangeByScore(String categoryName, String zname, double min, double max, List<String> outMembers, List<Double> outScores) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // As in the list-filling zGetRange, a failure leaves the caller's lists as the
                // connection left them, and nothing signals the failure unless needThrowException
                // is set.
                _jedis.zGetRangeByScore(categoryName, zname, min, max, outMembers, outScores);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 获取指定key在排序集合中的排名，如果存在的话，否则返回-1
     *
     * @param categoryName jedis存储key区域
     * @param zname        排序集合名称
     * @param memberKey    要获取成绩的集合元素
     * @return 集合元素的排名，也就是位置索引, 从0开始数
     */
    public int zGetRank(String categoryName, String zname, String memberKey) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.zGetRank(categoryName, zname, memberKey);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // -1 is also the value the javadoc gives for a member that is absent, so a failure looks
        // the same as a missing member.
        return -1;
    }

    /**
     * 获取指定key在排序集合中的成绩
     *
     * @param categoryName jedis存储key区域
     * @param zname        排序集合名称
     * @param memberKey    要获取成绩的集合元素
     * @return 这个集合元素的成绩或-1.0(如果前面那个key不存在在则返回-1.0)
     */
    public double zGetScore(String categoryName, String zname, String memberKey) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.zGetScore(categoryName, zname, memberKey);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // The int -1 is widened to -1.0, which matches the documented score for an absent member.
        return -1;
    }

    /**
     * 增加某个有序集合中的元素得分，如果元素不存在，那么这个方法相当于zadd(categoryName, zname, memberKey, score)
     *
     * @param categoryName jedis存储key区域
     * @param zname        集合名称
     * @param memberKey    要添加分数的集合元素
     * @param score        要添加的分数
     */
    public void zIncScore(String categoryName, String zname, String memberKey, double score) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // When the member is missing, the javadoc says the increment acts like zAdd. Here
                // the call is forwarded unchanged either way.
                _jedis.zIncScore(categoryName, zname, memberKey, score);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 获得指定区域的分数的元素个数
     *
     * @param categoryName jedis存储key区域
     * @param zname        集合名称
     * @param min          区域的分数最小值
     * @param max          区域的分数最大值
     * @return 指定区域的元素个数
     */
    public int zGetCountOfRange(String categoryName, String zname, double min, double max) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.zGetCountOfRange(categoryName, zname, min, max);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // 0 is returned on failure, which is the same answer as an empty score range.
        return 0;
    }

    /**
     * 删除指定元素
     *
     * @param categoryName jedis存储key区域
     * @param zname        集合名称
     * @param memberKey    元素值
     */
    public void zRemove(String categoryName, String zname, String... memberKey) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // All members are passed in one varargs array, so the connection removes them in a
                // single call.
                _jedis.zRemove(categoryName, zname, memberKey);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 根据指定索引范围删除排序集合中的元素
     *
     * @param categoryName jedis存储key区域
     * @param zname        集合名称
     * @param start        索引开始值（包含）
     * @param end          索引结束值（包含）
     */
    public void zRemove(String categoryName, String zname, int start, int end) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // start and end are both inclusive according to the javadoc, so start 0 and end 2
                // cover three positions.
                _jedis.zRemove(categoryName, zname, start, end);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 返回有序集 key 的基数
     */
    public int zCount(String categoryName, String name) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.zCount(categoryName, name);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // 0 on failure, which matches the count for a set that does not exist.
        return 0;
    }

    /**
     * 清空有序集内部所有数据
     *
     * @param categoryName jedis存储key区域
     * @param zname        集合名称
     */
    public void zClear(String categoryName, String zname) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Clears one sorted set. Compare deleteAllOfCatagory, which works on a whole
                // category.
                _jedis.zClear(categoryName, zname);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    //LIST相关

    /**
     * 在list的头部添加值
     */
    public void lAddToHead(String categoryName, String lname, String... value) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Values are forwarded as a single varargs array in the order given, and the
                // connection decides the order they take in the list.
                _jedis.lAddToHead(categoryName, lname, value);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 在list的尾部添加值
     */
    public void lAddToTail(String categoryName, String lname, String... value) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // The tail counterpart of lAddToHead, with the same array forwarding and the same
                // silent failure when no exception is requested.
                _jedis.lAddToTail(categoryName, lname, value);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }

    }

    /**
     * 返回list的长度
     */
    public int lLength(String categoryName, String lname) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.lLength(categoryName, lname);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // 0 on failure, the same value as for an empty list.
        return 0;

    }

    /**
     * 头部弹出一个值
     */
    public String lPopFromHead(String categoryName, String lname) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Null on failure or with no connection, so a failed pop and an empty list look
                // the same to the caller.
                return _jedis.lPopFromHead(categoryName, lname);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return null;
    }

    /**
     * 尾部弹出一个值
     */
    public String lPopFromTail(String categoryName, String lname) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Like the head pop, a failure yields null. If the connection had already removed
                // the element, it is not put back here.
                return _jedis.lPopFromTail(categoryName, lname);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return null;
    }

    /**
     * 获取指定索引下的list值
     */
    public String lGet(String categoryName, String lname, int index) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // index is forwarded unchanged, and null covers both failure and anything the
                // connection returns as null.
                return _jedis.lGet(categoryName, lname, index);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return null;
    }

    /**
     * 获取指定范围内的list值
     *
     * @param categoryName 缓存分区或主key
     * @param lname        list名称或子key
     * @param index        开始索引
     * @param count        个数
     */
    public List<String> lGetRange(String categoryName, String lname, int index, int count) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // index is the starting position and count the number of elements, forwarded as is
                // to the connection.
                return _jedis.lGetRange(categoryName, lname, index, count);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // Unlike getKeys, a failure here returns a new empty list, so callers can iterate without
        // a null check.
        return new ArrayList<String>();
    }

    /**
     * 列表中指定值pivot之前添加一个新值
     */
    public void lInsertBefore(String categoryName, String lname, String pivot, String newValue) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // pivot is matched by the connection, and nothing here reports whether it was
                // found.
                _jedis.lInsertBefore(categoryName, lname, pivot, newValue);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 列表中指定值pivot之后添加一个新值
     */
    public void lInsertAfter(String categoryName, String lname, String pivot, String newValue) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // The after-pivot counterpart of lInsertBefore, with the same forwarding and
                // failure handling.
                _jedis.lInsertAfter(categoryName, lname, pivot, newValue);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 给指定的列表中的索引位置上赋值
     */
    public void lSet(String categoryName, String lname, int index, String newValue) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // An index outside the list is left for the connection to handle. A thrown error
                // goes through _onError like any other failure.
                _jedis.lSet(categoryName, lname, index, newValue);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 删除指定list中的元素
     */
    public void lRemove(String categoryName, String lname, String value) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Only value is passed, with no count, so how many matches are removed is decided
                // by the connection.
                _jedis.lRemove(categoryName, lname, value);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    ///hash相关

    /**
     * 保存值到categoryName+name下，子key为key，对应的值为value
     *
     * @param categoryName 缓存区域
     * @param name         主key
     * @param key          子key
     * @param value        值
     */
    public void hSet(String categoryName, String name, String key, String value) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Writes one field of the hash named by categoryName and name.
                _jedis.hSet(categoryName, name, key, value);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 保存值到categoryName区域下name key下的value的map
     *
     * @param categoryName 缓存区域
     * @param name         主key
     * @param keyValuePairs 子key和值的对应值
     */
    public void hSet(String categoryName, String name, Map<String, String> keyValuePairs) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Writes all pairs in one call, so a failure affects the whole map write rather
                // than a single field.
                _jedis.hSet(categoryName, name, keyValuePairs);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 返回主key对应的缓存区域和子key下的值
     *
     * @param categoryName 缓存区域
     * @param name         主key
     * @param key          子key
     */
    public String hGet(String categoryName, String name, String key) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Null covers a missing field as well as no connection or a failure that was not
                // rethrown.
                return _jedis.hGet(categoryName, name, key);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return null;
    }

    /**
     * 返回categoryName区域下name子key下对应的所有值
     * @param categoryName 缓存区域
     * @param name         主key
     */
    public Map<String, String> hGetAll(String categoryName, String name) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.hGetAll(categoryName, name);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // A new empty HashMap is returned on each failure, so callers may change it freely.
        return new HashMap<String, String>();
    }

    /**
     * 删除categoryName区域下name key下的指定key
     *
     * @param categoryName 缓存区域
     * @param name         主key
     * @param keys         要删除的key列表
     */
    public void hDel(String categoryName, String name, String... keys) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // All field keys go to the connection as one varargs array.
                _jedis.hDel(categoryName, name, keys);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 对categoryName区域下name key下的指定key增加delta
     *
     * @param categoryName 缓存区域
     * @param name         主key
     * @param key          子key
     * @param delta        增量值
     */
    public int hIncr(String categoryName, String name, String key, int delta) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.hIncr(categoryName, name, key, delta);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // 0 on failure is also a valid result, for example delta -1 applied to a field holding 1.
        return 0;
    }


    /**
     * 返回存在于categoryName区域下name key下的子key个数
     *
     * @param categoryName 缓存区域
     * @param name         主key
     */
    public int hLength(String categoryName, String name) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.hLength(categoryName, name);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // 0 is returned on failure, the same as for a hash with no fields.
        return 0;
    }

    /**
     * Returns the field-key set of the hash under categoryName and name, or a new empty set on
     * failure.
     */
    public Set<String> hKeys(String categoryName, String name) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.hKeys(categoryName, name);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return new HashSet<String>();
    }

    /**
     * 查看 categoryName区域下name key下的子key中是否存在 key
     *
     * @param categoryName 缓存区域
     * @param name         主key
     * @param key          子key
     * @return 如果存在就返回true，否则返回false
     */
    public boolean hExists(String categoryName, String name, String key) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // false on failure, which is the same answer as a field that is absent.
                return _jedis.hExists(categoryName, name, key);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return false;
    }

    //集合相关

    /**
     * 加一个或者多个member元素
     *
     * @param categoryName 缓存区域
     * @param name         主key
     * @param member       子key
     */
    public void sAdd(String categoryName, String name, String... member) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Members go to the connection as one varargs array in a single call.
                _jedis.sAdd(categoryName, name, member);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 获取集合的成员数量
     */
    public int sCount(String categoryName, String name) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.sCount(categoryName, name);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // 0 on failure, the same as for a set with no members.
        return 0;
    }

    /**
     * 判断 member 元素是否集合 key 的成员
     */
    public boolean sExists(String categoryName, String name, String member) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // false on failure, which cannot be told apart from a non-member.
                return _jedis.sExists(categoryName, name, member);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        return false;
    }


    /**
     * 移除集合中一个或多个成员
     */
    public void sRemove(String categoryName, String name, String... member) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                // Removes all given members in one call, and the failure handling matches sAdd.
                _jedis.sRemove(categoryName, name, member);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
    }

    /**
     * 获取指定集合中的所有数据
     */
    public Set<String> sMembers(String categoryName, String name) {
        _beginCheck();
        IJedisDB _jedis = getLocalJedis();
        if (_jedis != null) {
            try {
                return _jedis.sMembers(categoryName, name);
            } catch (Exception e) {
                _onError(e);
            } finally {
                _endCheck();
            }
        }
        // A new empty HashSet is returned on failure, matching hKeys rather than the null returned
        // by getKeys.
        return new HashSet<String>();
    }
}
