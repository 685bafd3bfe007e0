/*
 * Runs an embedded Jetty HTTP server. startup reads the host and port from ConfigData, then starts
 * a server with a 4-to-100 thread pool, one NIO connector, and a root context with sessions at
 * "/". Servlets are registered on that root context through addServlet, so startup must run first
 * because root is null until initServer has run.
 */
package jif.jetty;

import javax.servlet.http.HttpServlet;

import jif.conf.ConfigData;
import jif.service.Service;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.thread.QueuedThreadPool;

public class JettyService implements Service {
	
	protected Server server;
	protected Context root;
	
	protected String ip;
	protected int port;

	@Override
	public void startup()throws Exception {
		this.ip = ConfigData.JETTY_SERVER_IP;
		this.port = ConfigData.JETTY_SERVER_PORT;
		initServer(ip, port);
	}

	@Override
	public void shutdown()throws Exception {
	}

	public String getIp() {
		return this.ip;
	}
	
	public int getPort() {
		return this.port;
	}
	
	public void addServlet(Class klass, String url) {
		root.addServlet(klass, url);
	}
	
	public void addServlet(HttpServlet servlet, String url) {
		root.addServlet(new ServletHolder(servlet), url);
	}
	
	protected void initServer(String ip, int port)throws Exception {
		server = new Server();
		QueuedThreadPool threadPool = new QueuedThreadPool();
		threadPool.setMinThreads(4);
		threadPool.setMaxThreads(100);
		server.setThreadPool(threadPool);
		
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setPort(port);
		connector.setHost(ip);
		
		// The Context constructor attaches itself to the server as its handler, so it must exist
		// before server.start.
		root = new Context(server, "/", Context.SESSIONS);
		
		server.addConnector(connector);
		server.start();
	}
}
