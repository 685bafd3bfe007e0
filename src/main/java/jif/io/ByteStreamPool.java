/*
 * Keeps one process-wide pool of ByteStream objects. Callers take a stream with get and hand it
 * back through release, where the factory resets it before it can be reused.
 */
package jif.io;

import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * <p>Title: ByteStreamPool</p>
 * <p>Description: ByteStream池</p>
 */
public class ByteStreamPool {
    /**
     * ByteStream池
     */
    private static GenericObjectPool<ByteStream> pool = new GenericObjectPool(new ByteStreamFactory());

    /**
     * 获取一个ByteStream
     * @return 从池中借出的ByteStream
     */
    public static ByteStream get() throws Exception{
        // Uses default GenericObjectPool settings; exceptions from the pool or factory reach the
        // caller.
        return pool.borrowObject();
    }

    /**
     * 释放ByteStream
     * @param bs 要归还的ByteStream，为null时忽略
     */
    public static void release(ByteStream bs)
    {
        // Lets callers release from a finally block even when get never assigned the variable.
        if(bs == null) {
            return;
        }
        pool.returnObject(bs);
    }
}
