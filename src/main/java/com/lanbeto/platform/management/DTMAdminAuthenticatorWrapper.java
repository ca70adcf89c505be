package com.lanbeto.platform.management;

import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.switchadmin.Authenticator;
import com.lanbeto.platform.switchadmin.Const;

import java.text.MessageFormat;

import javax.security.auth.Subject;

/** This class provides authentication based on a username and password.
  * The constructor is passed an authentication token. It may be:
  * <ul>
  * <li> a username and password, or
  * <li> a subject containing a principal and private credentials
  * </ul>
 */
final class DTMAdminAuthenticatorWrapper
{
    /** Constructor for name and password
     * @param userName The user's name
     * @param password The user's password
     */
    DTMAdminAuthenticatorWrapper(
        String userName,
        String password
    )
    {
        this.userName = userName;
        this.password = password;
    }

    /** Constructor for a subject
     * @param subject the subject.
     */
    DTMAdminAuthenticatorWrapper(Subject subject)
    {
        // Only the first principal and the first private credential are used. An empty set makes
        // next() throw NoSuchElementException, and a credential that is not a String fails the
        // cast.
        userName = subject.getPrincipals().iterator().next().getName();
        password = (String)subject.getPrivateCredentials().iterator().next();
    }

    /** Validate the username and password.
     * @throws SecurityException if credentials are invalid.
     */
    void authenticate() throws SecurityException
    {
        // A one-element array lets the anonymous transaction below report a failure back to this
        // method. run() itself returns normally, and the exception is thrown only after execute()
        // returns.
        final SecurityException[] returnedEx = new SecurityException[1];
        // The caller's transaction is used if one is active. Otherwise a new one is started just
        // for the lookup. Both branches run the same query and check.
        if (Transaction.isActive())
        {
            // We are in a transaction, use current
            KeyManager<Authenticator> keyManager = new KeyManager<Authenticator>();
            KeyQuery<Authenticator> keyQuery =
                        keyManager.createKeyQuery(Authenticator.class, Const.AuthenticatorKeyName());
            KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
            keyFieldValueList.add(Const.AuthenticatorNameFieldName(), Const.AuthenticatorName());
            keyQuery.defineQuery(keyFieldValueList);
            // The authenticator is looked up under its fixed name with a read lock. If none is
            // found, authentication fails.
            Authenticator auth = keyQuery.getSingleResult(LockMode.READLOCK);
            if (auth == null || !auth.authenticate(userName, password, null))
            {
                throw new SecurityException(MessageFormat.format("ERROR: authentication of [{0}] failed.", userName));
            }
        }
        else
        {
            // Not a transaction, start one
            new Transaction(MessageFormat.format("JMX authentication of \"{0}\"",userName)){
                @Override
                protected void run() throws Transaction.Rollback
                {
                    KeyManager<Authenticator> keyManager = new KeyManager<Authenticator>();
                    KeyQuery<Authenticator> keyQuery =
                                keyManager.createKeyQuery(Authenticator.class, Const.AuthenticatorKeyName());
                    KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
                    keyFieldValueList.add(Const.AuthenticatorNameFieldName(), Const.AuthenticatorName());
                    keyQuery.defineQuery(keyFieldValueList);
                    Authenticator auth = keyQuery.getSingleResult(LockMode.READLOCK);
                    if (auth == null || !auth.authenticate(userName, password, null))
                    {
                        returnedEx[0] = new SecurityException(MessageFormat.format("ERROR: authentication of [{0}] failed.", userName));
                    }
                }
            }.execute();
            // This rethrows the failure recorded inside run(), so both branches throw the same
            // SecurityException message.
            if (returnedEx[0] != null)
            {
                throw returnedEx[0];
            }
        }
    }

    private final String userName;
    private final String password;
}
