package com.lanbeto.platform.discovery;

/**
 * Thrown by the kernel's discovery service; reason tells why.
 */
class DiscoveryException extends Exception
{
	private static final long serialVersionUID = 1L;

	DiscoveryException(String reason)
	{
		super(reason);
		this.reason = reason;
	}

	final String reason;
}
