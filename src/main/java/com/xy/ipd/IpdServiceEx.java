/*
 * Advertises this game server to configured report URLs and counts role logins. After the
 * inherited startup, the service listens for event 935, and each such event adds one to the role
 * count of the player that raised it. The run loop polls listAvailableAddress every three seconds.
 * It sends one request per service name, server entry and target URL when a minute has passed or
 * the number of entries changes.
 */
package com.xy.ipd;

import com.xy.ObjectAccessor;
import com.xy.world.player.Player;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jif.conf.ConfigData;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.ipd.IpdService;
import jif.net.AbstractClientSessionService;
import jif.net.DirectClientSessionService;
import jif.net.NetCore;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpdServiceEx extends IpdService implements EventListener {
	private static final Logger log = LoggerFactory.getLogger( IpdServiceEx.class );

	NetCore netCore;

	public IpdServiceEx( NetCore netCore, Configuration config, String[] serverNames ) {
		super( config, serverNames );
		this.netCore = netCore;
	}
	public void startup() {
		super.startup();
		EventManager.getDefault().registerListener( this );
	}
	public int getOnlinePlayerCount() {
		return ObjectAccessor.players.size();
	}
	public void run() {
		long lastReportTime = System.currentTimeMillis();
		// Starting at 0 makes the first pass with one entry report at once. With no direct session
		// service the list is empty, so only the one-minute timer triggers.
		int lastReportCount = 0;
		while( active ) {
			try {
				String[][] servers = this.listAvailableAddress();
				if ( System.currentTimeMillis() - lastReportTime > 60000 /* 1分钟 */ || lastReportCount != servers.length ) {
					this.logOnlinePlayerCount();

					for( String serviceName : serverNames ) {
						for( String[] info : servers ) {
							String encodeName = URLEncoder.encode( serviceName + "_" + info[0], "utf-8" );
							String encodeURL = URLEncoder.encode( info[1], "utf-8" );
							// Four fields mean the entry names no targets of its own, so the
							// configured urls are used and the GM port is added. Entries from
							// listAvailableAddress have exactly four.
							if ( info.length == 4 ) {
								for( String url : urls ) {
									if ( url.trim().length() == 0)
										continue;

									String notifyURL = url + "?name=" + encodeName + "&url=" + encodeURL + "&maxnum=" + info[2] + "&curnum=" + info[3];
									notifyURL += "&gmport=" + (ConfigData.JETTYGM_SERVER_PORT);
									report( notifyURL );
								}
							} else {
								// Longer entries carry their own target URLs from index 4 on, and
								// those requests get no GM port.
								for( int i  = 4; i < info.length; i++ ) {
									String url = info[i];
									if ( url.trim().length() == 0)
										continue;

									String notifyURL = url + "?name=" + encodeName + "&url=" + encodeURL + "&maxnum=" + info[2] + "&curnum=" + info[3];
									report( notifyURL );
								}
							}
						}
					}
					lastReportTime = System.currentTimeMillis();
					lastReportCount = servers.length;
				}
				// An exception thrown before this sleep is printed, and the next pass starts
				// without waiting.
				Thread.sleep( 3000 );
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	public String[][] listAvailableAddress() {
		DirectClientSessionService ss = findDirectClientSessionService();
		if ( ss == null ) {
			return new String[0][];
		}
		String localip = ss.getReportAddress();
		int localPort = ss.getPort();
		List<String[]> list = new ArrayList<String[]>();
		String fullAddr = null;
		fullAddr = "socket://" + localip + ":" + localPort;
		String[] arr = new String[4];
		arr[0] = String.valueOf(0);
		arr[1] = fullAddr;
		arr[2] = String.valueOf(100);
		arr[3] = String.valueOf(ObjectAccessor.players.size());
		list.add(arr);
		String[][] ret = new String[ list.size() ][];
		list.toArray(ret);
		return ret;
	}
	public DirectClientSessionService findDirectClientSessionService() {
		List<AbstractClientSessionService> clientSessionServices = netCore.getClientSessionService();
		for( int i = 0; i < clientSessionServices.size(); i++ ) {
			AbstractClientSessionService service = clientSessionServices.get( i );
			if ( service instanceof DirectClientSessionService ) {
				return (DirectClientSessionService)service;
			}
		}
		return null;
	}
	public int[] getEventTypes() {
		return new int[]{ 935 };
	}
	public void handleEvent( Event event ) {
		switch( event.type ) {
			case 935: {
				Player player = (Player)event.source;
				updateRoleCount( player.getName(), 1 );
				break;
			}
		}
	}
}
