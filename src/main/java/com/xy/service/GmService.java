package com.xy.service;

import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import com.xy.gm.GmController;

import jif.conf.ConfigData;
import jif.jetty.JettyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GM web interface: GmController on http://gmip:gmport/Gm/<method> (the jetty gmip/gmport config).
 */
public class GmService extends JettyService {
	private static final Logger log = LoggerFactory.getLogger(GmService.class);

	@Override
	public void startup() throws Exception {
		this.ip = ConfigData.JETTYGM_SERVER_IP;
		this.port = ConfigData.JETTYGM_SERVER_PORT;
		initServer(ip, port);
		ResourceConfig rc = new ClassNamesResourceConfig(GmController.class);
		// no WADL: it needs a JAXB implementation, which is not on the classpath
		rc.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, Boolean.TRUE);
		addServlet(new ServletContainer(rc), "/*");
		log.info("[GM]HTTP[" + ip + ":" + port + "]");
	}

	@Override
	public void shutdown() throws Exception {
		if (server != null) {
			server.stop();
		}
	}
}
