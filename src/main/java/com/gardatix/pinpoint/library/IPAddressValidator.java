package com.gardatix.pinpoint.library;

import java.util.regex.Pattern;

/**
 * Checks what the user types as a receiver address: a dotted IPv4 address, or a host name
 * (optionally written as an http/https URL).
 */
public class IPAddressValidator {

    private static final String OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
    private static final Pattern IPV4 = Pattern.compile("^" + OCTET + "(\\." + OCTET + "){3}$");
    private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?";
    // the last label of a host name is never all digits, so a malformed IPv4 address is no host name
    private static final Pattern HOST = Pattern.compile(
            "^(https?://)?(" + LABEL + "\\.)*(?![0-9]+$)" + LABEL + "$",
            Pattern.CASE_INSENSITIVE);

    /** True for a dotted IPv4 address such as 192.168.1.20. */
    public boolean validate(String address) {
        return address != null && IPV4.matcher(address.trim()).matches();
    }

    /** True for a host name such as room-12.example.com, with or without http:// or https://. */
    public boolean URLValidation(String url) {
        return url != null && HOST.matcher(url.trim()).matches();
    }
}
