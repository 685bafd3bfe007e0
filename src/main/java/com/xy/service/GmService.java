package com.xy.service;

import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import com.xy.gm.GmController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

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
		ResourceConfig rc = new ClassNamesResourceConfig(GmController.class, NumberTextWriter.class);
		// no WADL: it needs a JAXB implementation, which is not on the classpath
		rc.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, Boolean.TRUE);
		addServlet(new ServletContainer(rc), "/*");
		log.info("[GM]HTTP[" + ip + ":" + port + "]");
	}

	/**
	 * A number returned as text/plain (getCountryPlayerInWorld returns int), written as its
	 * decimal text; Jersey 1 has no writer of its own for it.
	 */
	@Provider
	@Produces(MediaType.TEXT_PLAIN)
	public static class NumberTextWriter implements MessageBodyWriter<Number> {
		@Override
		public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return Number.class.isAssignableFrom(type);
		}

		@Override
		public long getSize(Number n, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return -1;
		}

		@Override
		public void writeTo(Number n, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
				MultivaluedMap<String, Object> httpHeaders, OutputStream out) throws IOException {
			out.write(n.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	@Override
	public void shutdown() throws Exception {
		if (server != null) {
			server.stop();
		}
	}
}
