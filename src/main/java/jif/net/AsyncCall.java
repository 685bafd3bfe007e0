/*
 * A Runnable task that also offers a callFinish step, which may throw.
 */
package jif.net;

public interface AsyncCall extends Runnable
{
    void callFinish() throws Exception;

}
