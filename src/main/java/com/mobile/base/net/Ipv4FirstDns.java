/*
 * Resolves a host name with the system resolver and reorders the result so IPv4 addresses come
 * before IPv6 ones, which OkHttp then tries in that order.
 */
package com.mobile.base.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class Ipv4FirstDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        try {
            List<InetAddress> inetAddresses = new ArrayList<>();
            for (InetAddress inetAddress : InetAddress.getAllByName(hostname)) {
                if (inetAddress instanceof Inet4Address) {
                    // Inserting at index 0 puts IPv4 first but reverses their order: resolver
                    // output [A4, B6, C4] becomes [C4, A4, B6].
                    inetAddresses.add(0, inetAddress);
                } else {
                    inetAddresses.add(inetAddress);
                }
            }
            return inetAddresses;
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
