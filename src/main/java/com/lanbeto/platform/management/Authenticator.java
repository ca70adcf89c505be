/*
 * Checks JMX remote credentials given as a String array of user name and password. A missing
 * array, fewer than two entries or an empty name is rejected with SecurityException. Otherwise
 * both values go to DTMAdminAuthenticatorWrapper, and the name becomes a JMXPrincipal in a new
 * Subject.
 */
package com.lanbeto.platform.management;

import java.util.logging.Logger;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

/**
 * This is the authenticator used for JMX remote
 * connections.
 */
class Authenticator implements JMXAuthenticator
{
    @Override
    public Subject authenticate(Object credentials) {
        final String[] creds = (String[]) credentials;
        if ((creds == null) || (creds.length < 2)) {
            Logger.getLogger("").finest("authenticate(): no credentials!");
            throw new java.lang.SecurityException("Authentication requires credentials.");
        }
        // Only the first two entries are read. The password is not checked here and may be null.
        final String name = creds[0];
        final String pass = creds[1];

        if ((name == null) || name.equals("")) {
            Logger.getLogger("").finest("authenticate(): no username!");
            throw new java.lang.SecurityException("Authentication requires a user name.");
        }

        final DTMAdminAuthenticatorWrapper wrapper = new DTMAdminAuthenticatorWrapper(name, pass);
        wrapper.authenticate();

        // The Subject is built only after wrapper.authenticate() returns. The password is kept as
        // a private credential.
        Subject client = new Subject();
        client.getPrincipals().add(new JMXPrincipal(name));
        client.getPrivateCredentials().add(pass);
        return client;
    }
}
