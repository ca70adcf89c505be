/*
 * Package-private name/value pair mirrored by DiscoveryService's public ServiceProperty.
 */
package com.lanbeto.platform.discovery;

class Property {
	String name;
	String value;

	public Property() { }
}
