/*
 * Security Provider "HarmonyJSSE" 1.0 whose setup runs through a privileged ProviderSetupAction
 * when constructed.
 */
package com.evletec.dialer;

import java.security.AccessController;
import java.security.Provider;

public final class JsseProvider extends Provider {
    public JsseProvider() {
        super("HarmonyJSSE", 1.0, "Harmony JSSE Provider");
        AccessController.doPrivileged(new ProviderSetupAction(this));
    }
}
