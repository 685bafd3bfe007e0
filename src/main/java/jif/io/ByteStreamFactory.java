/*
 * Supplies the commons-pool2 pool with ByteStream instances. create builds a new stream when the
 * pool has no idle one, wrap puts it inside the pool's bookkeeping object, and passivateObject
 * resets each stream as it is handed back.
 */
package jif.io;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * <p>Title: ByteStreamFactory</p>
 * <p>Description: ByteStream工厂类</p>
 */
class ByteStreamFactory extends BasePooledObjectFactory<ByteStream> {
    /* (non-Javadoc)
     * @see org.apache.commons.pool2.BasePooledObjectFactory#create()
     */
    @Override
    public ByteStream create() throws Exception {
        return new ByteStream();
    }

    /* (non-Javadoc)
     * @see org.apache.commons.pool2.BasePooledObjectFactory#passivateObject(org.apache.commons.pool2.PooledObject)
     */
    @Override
    public void passivateObject(PooledObject<ByteStream> p) throws Exception {
        // The pool calls this on return, before the stream goes idle, so whatever reset clears
        // never reaches the next borrower.
        p.getObject().reset();
    }

    /* (non-Javadoc)
     * @see org.apache.commons.pool2.BasePooledObjectFactory#wrap(java.lang.Object)
     */
    @Override
    public PooledObject<ByteStream> wrap(ByteStream stream) {
        return new DefaultPooledObject(stream);
    }
}
