package jif.ipd;

import com.xy.util.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jif.service.Service;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports this server to the server directory (IPD) by HTTP GET. The directory URLs come from
 * config key "ipd.url", one URL per element (&lt;ipd&gt;&lt;url&gt;http://host/report&lt;/url&gt;&lt;/ipd&gt;,
 * repeatable); none configured means no report. Subclasses
 * implement run(), which startup() starts on its own thread and which loops while active.
 */
public abstract class IpdService implements Service, Runnable {
	private static final Logger log = LoggerFactory.getLogger(IpdService.class);

	protected volatile boolean active;
	protected String[] serverNames;
	protected String[] urls;

	public IpdService(Configuration config, String[] serverNames) {
		this.serverNames = serverNames == null ? new String[0] : serverNames;
		this.urls = config == null ? new String[0] : config.getStringArray("ipd.url");
	}

	public abstract int getOnlinePlayerCount();

	@Override
	public void startup() {
		active = true;
		Thread thread = new Thread(this, "IpdService");
		thread.setDaemon(true);
		thread.start();
	}

	/** run() leaves its loop at the next check. */
	@Override
	public void shutdown() {
		active = false;
	}

	/**
	 * GET the url; a failure is logged and reported as false.
	 */
	public boolean report(String url) {
		return HttpUtil.sendGet(url) != null;
	}

	public void logOnlinePlayerCount() {
		log.info("[IPD]ONLINE[" + getOnlinePlayerCount() + "]");
	}

	/**
	 * Tells every directory that a role was added to (delta > 0) or removed from this server:
	 * GET url?name=&lt;server&gt;_0&amp;role=&lt;role name&gt;&amp;delta=&lt;delta&gt;, sent off the calling thread.
	 */
	public void updateRoleCount(String roleName, int delta) {
		final List<String> notifyURLs = new ArrayList<String>();
		try {
			for (String serverName : serverNames) {
				for (String url : urls) {
					if (url.trim().length() == 0) {
						continue;
					}
					notifyURLs.add(url.trim() + "?name=" + URLEncoder.encode(serverName + "_0", "utf-8") + "&role="
							+ URLEncoder.encode(roleName, "utf-8") + "&delta=" + delta);
				}
			}
		} catch (Exception e) {
			log.error(e.toString(), e);
			return;
		}
		if (notifyURLs.isEmpty()) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : notifyURLs) {
					report(url);
				}
			}
		}, "IpdRoleCount");
		t.setDaemon(true);
		t.start();
	}
}
