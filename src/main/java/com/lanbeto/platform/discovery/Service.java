/*
 * Record Proxy.getService fills; DiscoveryService copies it into its public Service.
 */
package com.lanbeto.platform.discovery;

class Service {
	String name;
	String type;
	String address;

	public Service() { }
}
