package com.app.share.connection;

/**
 * A client of the sender's hotspot, as its ARP table lists it. Two results are the same client
 * when their IP addresses match.
 */
public class ClientScanResult {

    private String ipAddr;

    public ClientScanResult(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    @Override
    public int hashCode() {
        return ipAddr.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ClientScanResult && ipAddr.equals(((ClientScanResult) obj).ipAddr);
    }
}
