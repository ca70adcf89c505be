/*
 * Static native entry points into the discovery database; every public DiscoveryService method
 * calls isRunning first, then one of these, and rethrows their DiscoveryException as its own
 * nested type.
 */
package com.lanbeto.platform.discovery;

final class Proxy {
	private Proxy() { }

	/**
	 * DiscoveryService reads false as no service with that name, so service stays unread.
	 */
	static final native boolean getService(
		String name, Service service);

	static final native Property[] getServiceProperties(String path)
		throws DiscoveryException;

	static final native void setServiceProperty(
		String path, String name, String value)
		throws DiscoveryException;

	static final native void removeServiceProperty(
		String path, String name)
		throws DiscoveryException;

	static final native void auditService(
		String name, String type, String address, Property[] props)
		throws DiscoveryException;

	static final native void addService(
		String name, String type, String address, Property[] props)
		throws DiscoveryException;

	static final native void removeService(String name)
		throws DiscoveryException;

	/**
	 * Checked before every DiscoveryService operation.
	 */
	static final native boolean isRunning();

	private static final String _RuntimeType =
		"discovery::Proxy";
}
