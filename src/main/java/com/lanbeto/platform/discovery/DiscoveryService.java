package com.lanbeto.platform.discovery;

/**
 * Provides direct access to the discovery database.
 */
public class DiscoveryService {

	/**
	 * Thrown when an error occurs when working with the discovery service.
	 */
	public static class DiscoveryException extends Exception {
		public static final long serialVersionUID = 1L;

		public DiscoveryException(String reason) {
			super(reason);
		}
	}

	/**
	 * Describes a single service property. Service properties are a
	 * name/value pair.
	 */
	public static class ServiceProperty {
		/**
		 * The name of the property.
		 */
		public String name;

		/**
		 * The value of the property.
		 */
		public String value;
	}

	/**
	 * Describes a discoverable service.
	 */
	public static class Service {
		public String name;
		public String type;
		public String address;
	}

	/**
	 * Retrieves information about the named discoverable service.
	 *
	 * @param name Service name.
	 * @return Corresponding service descriptor or <code>null</code>.
	 * @throws DiscoveryException If an error occurs while retrieving service
	 * information.
	 */
	public static Service getService(String name)
		throws DiscoveryException
	{
		// Fully qualified because the nested Service class shadows the package-level one.
		// Proxy.getService fills this object in.
		com.lanbeto.platform.discovery.Service service;
		service = new com.lanbeto.platform.discovery.Service();
		checkRunning();
		// A false result means the name is unknown, and it is reported as null rather than as an
		// exception.
		if (Proxy.getService(name, service) == false)
			return null;
		// Copy into the public type so the package-private one never leaves this package.
		Service result;
		result = new Service();
		result.name = service.name;
		result.type = service.type;
		result.address = service.address;
		return result;
	}

	/**
	 * Retrieves properties associated with the named discoverable service.
	 *
	 * @param serviceName Name of the service.
	 * @return Properties associated with the service.
	 * @throws DiscoveryException If an error occurs while retrieving service
	 * information.
	 */
	public static ServiceProperty[] getServiceProperties(String serviceName)
		throws DiscoveryException
	{
		checkRunning();
		try {
			return mapProperties(
				Proxy.getServiceProperties(serviceName));
		} catch (com.lanbeto.platform.discovery.DiscoveryException x) {
			// Only the reason text of the package-level exception is carried into the public one.
			throw new DiscoveryException(x.reason);
		}
	}

	/**
	 * Sets a property for a given service.
	 *
	 * @param serviceName Name of the service.
	 * @param propertyName Name of the service property.
	 * @param propertyValue Value of the service property.
	 * @throws DiscoveryException If an error occurs while setting a service
	 * property.
	 */
	public static void setServiceProperty(
		String serviceName, String propertyName, String propertyValue)
		throws DiscoveryException
	{
		com.lanbeto.platform.discovery.Service svc;
		svc = new com.lanbeto.platform.discovery.Service();
		checkRunning();
		// Looked up first so an unknown service fails with SERVICE_NOT_FOUND plus its name, e.g.
		// "failed to find service orders".
		if (Proxy.getService(serviceName, svc) == false)
			throw new DiscoveryException(SERVICE_NOT_FOUND + serviceName);
		try {
			Proxy.setServiceProperty(
				serviceName, propertyName, propertyValue);
		} catch (com.lanbeto.platform.discovery.DiscoveryException x) {
			throw new DiscoveryException(x.reason);
		}
	}

	/**
	 * Removes a property for a given service.
	 *
	 * @param serviceName Name of the service.
	 * @param propertyName Name of the service property.
	 * @throws DiscoveryException If an error occurs while removing a service
	 * property.
	 */
	public static void removeServiceProperty(
		String serviceName, String propertyName)
		throws DiscoveryException
	{
		com.lanbeto.platform.discovery.Service svc;
		svc = new com.lanbeto.platform.discovery.Service();
		checkRunning();
		// Same lookup as setServiceProperty, giving the same not-found message.
		if (Proxy.getService(serviceName, svc) == false)
			throw new DiscoveryException(SERVICE_NOT_FOUND + serviceName);
		try {
			Proxy.removeServiceProperty(serviceName, propertyName);
		} catch (com.lanbeto.platform.discovery.DiscoveryException x) {
			throw new DiscoveryException(x.reason);
		}
	}

	/**
	 * Adds a new service to the discovery service.
	 *
	 * @param name The service name.
	 * @param type A service type.
	 * @param address The address for the service.
	 * @param properties An optional set of properties to associate with the
	 * service.
	 * @throws DiscoveryException If an error occurs while adding a service.
	 */
	public static void addService(
		String name, String type, String address,
		ServiceProperty[] properties)
		throws DiscoveryException
	{
		checkRunning();
		try {
			// properties may be null; it is sent as an empty array.
			Proxy.addService(
				name, type, address, mapServiceProperties(properties));
		} catch (com.lanbeto.platform.discovery.DiscoveryException x) {
			throw new DiscoveryException(x.reason);
		}
	}

	/**
	 * Removes a service from the discovery service.
	 *
	 * @param name Name of the service to remove.
	 * @throws DiscoveryException If an error occurs while removing a service.
	 */
	public static void removeService(String name)
		throws DiscoveryException
	{
		checkRunning();
		try {
			Proxy.removeService(name);
		} catch (com.lanbeto.platform.discovery.DiscoveryException x) {
			throw new DiscoveryException(x.reason);
		}
	}

	/*===================================================================
	|| PRIVATE METHODS
	=================================================================== */

	private static void checkRunning()
		throws DiscoveryException
	{
		// Every public method calls this before touching Proxy, and it fails with
		// DISCOVERY_SERVICE_NOT_RUNNING.
		if (Proxy.isRunning() == false)
			throw new DiscoveryException(DISCOVERY_SERVICE_NOT_RUNNING);
	}

	/**
	 * A null array maps to an empty one, so Proxy.addService always receives an array. A null
	 * element throws NullPointerException.
	 */
	private static Property[] mapServiceProperties(ServiceProperty[] props)
	{
		int nprops;
		if (props == null)
			nprops = 0;
		else
			nprops = props.length;
		Property[] mapped;
		mapped = new Property[nprops];
		for (int p = 0; p < nprops; p++) {
			Property nprop = new Property();
			nprop.name = props[p].name;
			nprop.value = props[p].value;
			mapped[p] = nprop;
		}
		return mapped;
	}

	/**
	 * A null result from Proxy maps to an empty array, so getServiceProperties never returns null.
	 */
	private static ServiceProperty[] mapProperties(Property[] props)
	{
		int nprops;
		if (props == null)
			nprops = 0;
		else
			nprops = props.length;
		ServiceProperty[] mapped;
		mapped = new ServiceProperty[nprops];
		for (int p = 0; p < nprops; p++) {
			ServiceProperty nprop = new ServiceProperty();
			nprop.name = props[p].name;
			nprop.value = props[p].value;
			mapped[p] = nprop;
		}
		return mapped;
	}

	public static final String DISCOVERY_SERVICE_NOT_RUNNING =
		"discovery service is not running";
	/**
	 * The trailing space separates the service name that callers append.
	 */
	public static final String SERVICE_NOT_FOUND =
		"failed to find service ";
}
