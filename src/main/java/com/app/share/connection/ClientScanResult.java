package com.app.share.connection;

/**
 * A client of the sender's hotspot, as its ARP table lists it. Two results are the same client
 * when their IP addresses match.
 */
public class ClientScanResult {

    private String ipAddr;
    private String hWAddr;
    private String device;
    private boolean isReachable;

    public ClientScanResult(String ipAddr, String hWAddr, String device, boolean isReachable) {
        this.ipAddr = ipAddr;
        this.hWAddr = hWAddr;
        this.device = device;
        this.isReachable = isReachable;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getHWAddr() {
        return hWAddr;
    }

    public String getDevice() {
        return device;
    }

    public boolean isReachable() {
        return isReachable;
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
