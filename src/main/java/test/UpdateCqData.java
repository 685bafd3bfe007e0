/*
 * Runs forever on a background thread, every 30 seconds reloading config.xml and passing the
 * cq_info_lang.csv file under the configured dataDirectory to LangUtils.genJavaCodeOne.
 */
package test;

import jif.conf.ConfigData;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

import test.gen.LangUtils;

public class UpdateCqData implements Runnable {
	public static final Logger log = Logger.getLogger(UpdateCqData.class);

	public static void main(String[] args) {
		new Thread(new UpdateCqData()).start();
	}

	/**
	 * The config is read again on every call, so edits to config.xml take effect on the next pass.
	 */
	public void langUtils() throws ConfigurationException {
		XMLConfiguration conf = new XMLConfiguration("config.xml");
		ConfigData.loadConfig(conf);

		String dataPath = ConfigData.getConfiguration().getString("dataDirectory");
		dataPath = dataPath + "/csvFile/cq_info_lang.csv";
		LangUtils.genJavaCodeOne(dataPath);
	}

	@Override
	public void run() {
		while (true) {
			try {
				langUtils();
				Thread.sleep(30000);
			} catch (InterruptedException | ConfigurationException e) {
				e.printStackTrace();
			}
		}
	}
}
