/*
 * Stand-in for the platform's JNDI helper: looks names up in the server's initial context.
 */
package ru.cg.webbpm.modules.core.runtime.api.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class JndiUtil {

    private JndiUtil() {
        // Not used
    }

    public static Object lookup(String name) throws NamingException {
        return new InitialContext().lookup(name);
    }
}
