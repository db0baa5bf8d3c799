/*
 * Wraps an X.509 certificate so that its string form is the subject's distinguished name.
 */
package com.apptimize;

import java.security.cert.X509Certificate;

class CertificateWrapper {
    final X509Certificate certificate;

    CertificateWrapper(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName();
    }
}
