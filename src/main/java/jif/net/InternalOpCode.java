package jif.net;

/**
 * 功能描述:<br /> 此类定义的是内部的操作码。
 * 
 */
public class InternalOpCode
{

	
	/**
	 * -99, 断开连接
	 */
	public final static short DISCONNECTED = -99;

}
