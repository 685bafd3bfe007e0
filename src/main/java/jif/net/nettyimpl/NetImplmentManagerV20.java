/*
 * Netty-backed factory that hands out accepters, connectors and packets; the static block
 * registers this class with NetImplmentManager as soon as the class loads.
 */
package jif.net.nettyimpl;

import jif.net.NetImplmentManager;
import jif.net.iimpl.IAccepter;
import jif.net.iimpl.IConnector;
import jif.net.iimpl.IPacket;

public class NetImplmentManagerV20 extends NetImplmentManager {
	static {
		NetImplmentManager.setInstanceImplemntsClass(NetImplmentManagerV20.class);
	}
	/**
	 * Private, so no code shown here builds instances directly.
	 */
	private NetImplmentManagerV20() {}

	@Override
	public IAccepter createAccepterImpl() {
		return new NettyAccepter();
	}
	
	@Override
	public IConnector createConnectorImpl() {
		return new NettyConnector();
	}

	@Override
	public IPacket createPacketImpl() {
		return new NettyPacket();
	}

	@Override
	public IPacket createPacketImpl(Object data) {
		return new NettyPacket(data);
	}

	
}
