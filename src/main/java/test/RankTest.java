/*
 * Loads config.xml, registers JedisService with the default service container, then creates a
 * JedisDAOEx set to throw on errors and calls end on it; any exception is printed.
 */
package test;

import jif.conf.ConfigData;
import jif.jedis.JedisDAOEx;
import jif.jedis.JedisService;
import jif.service.ServiceContainer;

import org.apache.commons.configuration.XMLConfiguration;

public class RankTest {
    public static void main(String[] args) {
    	try {
    		XMLConfiguration conf1 = new XMLConfiguration( "config.xml" );  
    		ConfigData.loadConfig( conf1 );
    		
    		ServiceContainer.getDefault().register(JedisService.class);
    		
    		JedisDAOEx jdao = new JedisDAOEx();
    		jdao.setNeedThrowException(true);
    		jdao.end(); 
    		 
		}catch(Exception e1) {
			e1.printStackTrace();
		}		
    }
}
