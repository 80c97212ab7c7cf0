package com.evletec.dialer;

import java.security.PrivilegedAction;

/**
 * Fills JsseProvider's entries. (skeleton: completed by the recording work)
 */
final class ProviderSetupAction implements PrivilegedAction<Object> {
    final JsseProvider owner;

    ProviderSetupAction(JsseProvider owner) {
        this.owner = owner;
    }

    @Override
    public Object run() {
        return null;
    }
}
