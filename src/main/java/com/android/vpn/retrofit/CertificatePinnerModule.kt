/*
 * Keeps one process-wide list of SHA-256 certificate pins and turns it into OkHttp
 * CertificatePinner objects, either for a URL's host or for a host pattern. Both builders first
 * add the default pins, but only if the list is empty. Pins added through addPINS before that
 * point therefore replace the defaults rather than join them.
 */
package com.android.vpn.retrofit

import android.net.Uri
import okhttp3.CertificatePinner

object CertificatePinnerModule {
    private val pins = ArrayList<String>()

    /**
     * Adds the default pins when no pins are set yet.
     */
    fun populateDefaultPins() {
        if (pins.isNotEmpty()) return

        pins.add("sha256/wFV2S+sEzTsi5WsueDIqm7xgu398q4prPQ/4EHARDLc=")

        pins.add("sha256/dKWNlSfdLDvCB5w4bDtVG+K0C7LHQroLn08xMvGs8No=")

        pins.add("sha256/Eww/QH/pV2a0mstJlKvFgrcwnVWZgOnb8Fy4CKOsES0=")

        pins.add("sha256/MTWiwA1mPypyajREBy8lC3sjkd3q8/9nqZSeHTuz7MA=")

        pins.add("sha256/Pgw6Zr7gsWNo/sLuSGtKBQf4Zqrq7F3bSsua0O1W7gI=")

        pins.add("sha256/Rb6iteSAgKBBREoaeDZeXPomu8nsDKyjMH/FsD02FLQ=")

        pins.add("sha256/AdKh8rXi68jeqv5kEzF4wJ9M2R89gFuMILRQ1uwADQI=")

        pins.add("sha256/CsEyDelMHMPh9qLGgeQn8sJwdUwvc+fCMhOU9Ne5PbU=")

        pins.add("sha256/KOngtmZ6MtJ2r4BRqjubxNVDJ+wImLgG82e2eaqa+0o=")
    }

    fun addPINS(pin: String) {
        // Duplicate pins are skipped, so repeated calls keep a single copy.
        if (!pins.contains(pin)) pins.add(pin)
    }

    fun getCertificatePinner(url: String): CertificatePinner {
        val uri = Uri.parse(url)
        val host = uri.host

        populateDefaultPins()

        val builder = CertificatePinner.Builder()

        // The list is copied before use. A URL that parses without a host, such as a bare path,
        // adds no pins and gives an empty pinner.
        for (pin in pins.toList()) {
            builder.add(host ?: continue, pin)
        }

        return builder.build()
    }

    fun getPatternCertificatePinner(pattern: String): CertificatePinner {
        populateDefaultPins()

        val builder = CertificatePinner.Builder()

        for (pin in pins.toList()) {
            builder.add(pattern, pin)
        }

        return builder.build()
    }
}
