/*
 * Session service that installs the inherited direct session handler but binds the accepter with
 * its third argument set to true, where its parent passes false.
 */
package jif.net;

import java.io.IOException;

/**
 * 功能描述:<br /> SpAdmin ClientSessionService 的默认实现。 
 * 此类的作用是提供session的管理。
 */
public class AdminClientSessionService extends DirectClientSessionService
{
	public AdminClientSessionService(String address, String reportAddress,
			int port, PacketHandler handler)
	{
		super(address, reportAddress, port, handler);
	}

	public void bind() throws IOException, InterruptedException
	{
		accepter.setSessionHandler(new DirectClientSessionHandler());
		accepter.bind(getAddress(), getPort(), true);
	}
}
