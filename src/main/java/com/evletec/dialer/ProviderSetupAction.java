package com.evletec.dialer;

import java.security.PrivilegedAction;

/**
 * Fills JsseProvider's entries. MailSender adds the provider after the JVM's own, so those keep
 * serving TLS; these entries are only reached when nothing before them has the algorithm.
 */
final class ProviderSetupAction implements PrivilegedAction<Object> {
    final JsseProvider owner;

    ProviderSetupAction(JsseProvider owner) {
        this.owner = owner;
    }

    @Override
    public Object run() {
        owner.put("SSLContext.TLS", "org.apache.harmony.xnet.provider.jsse.SSLContextImpl");
        owner.put("Alg.Alias.SSLContext.TLSv1", "TLS");
        owner.put("KeyManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.KeyManagerFactoryImpl");
        owner.put("TrustManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.TrustManagerFactoryImpl");
        return null;
    }
}
