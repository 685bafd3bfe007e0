/*
 * Hands each session's queued packets to an Executor so that one worker at a time drains a given
 * session. packetReceived, holding the session's lock, starts a ClientSessionProcessor only when
 * the session is not already processing and has cached packets. The worker polls under the same
 * lock and clears the processing flag in the same block where it finds the queue empty, so a
 * packet that arrives afterwards starts a new worker instead of being left in the queue.
 */
package jif.net;

import java.util.Random;
import java.util.concurrent.Executor;

import jif.net.iimpl.IPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketExecutor implements PacketRecievedListener {
	private static final Logger log = LoggerFactory.getLogger(PacketExecutor.class);
	protected Executor executor = null;

	public PacketExecutor(Executor executor) {
		super();
		this.executor = executor;
	}

	@Override
	public void packetReceived(ClientSession session) {
		if (session instanceof AbstractClientSession) {
			AbstractClientSession acs = (AbstractClientSession) session;
			synchronized (acs) {
				if (acs.isProcessing()) {
					return;
				}
				if (acs.getCachePacketSize() > 0) {
					acs.setProcess(true);
					ClientSessionProcessor processor = new ClientSessionProcessor(acs);
					executor.execute(processor);
				}
			}
		}
	}

	public static class ClientSessionProcessor implements Runnable {
		AbstractClientSession session;
		static Random rand = new Random();

		public ClientSessionProcessor(AbstractClientSession session) {
			this.session = session;
		}

		@Override
		public void run() {
			PacketHandler handler = session.getPacketHandler();
			while (true) {
				IPacket packet;
				synchronized (session) {
					packet = session.pollPacket();
					if (packet == null) {
						session.setProcess(false);
						break;
					}
				}
				if (session.isSlowNetEmu()) {
					try {
						// With slow-net emulation on, each packet is delayed by between 100 and
						// 1099 ms.
						Thread.sleep(rand.nextInt(1000) + 100);
					} catch (Exception e) {
					}
				}
				if (handler != null) {
					try {
						handler.handle(packet, session);
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
				}
				// opcode -99 marks the end of the connection
				if (packet.getOpCode() == -99) {
					session.setDisconnected();
				}
			}
		}

	}
}
