/*
 * Holds one device's transfer history: its device name, a last-transfer date kept as text, a
 * profile picture path, and lists of TransferFileData grouped under string keys. Equality and
 * hashing look only at the device name, so two histories for the same device match in hashed
 * collections whatever their other fields hold.
 */
package com.app.share.models;

import java.util.List;
import java.util.Map;

public class TransferDataHistory extends BaseModel {

    private String deviceName;
    private String lastTransferDate;
    private String profilePicPath;
    private Map<String, List<TransferFileData>> listMap;

    public TransferDataHistory() {

    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLastTransferDate() {
        return lastTransferDate;
    }

    public void setLastTransferDate(String lastTransferDate) {
        this.lastTransferDate = lastTransferDate;
    }

    public String getProfilePicPath() {
        return profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public Map<String, List<TransferFileData>> getListMap() {
        return listMap;
    }

    public void setListMap(Map<String, List<TransferFileData>> listMap) {
        this.listMap = listMap;
    }

    @Override
    public int hashCode() {
        // A null deviceName throws NullPointerException here, so set the name before putting the
        // object in a hash set or map.
        return getDeviceName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares names only. This side's null name throws NullPointerException, and a null
        // argument throws too. An argument of another type throws ClassCastException rather than
        // returning false.
        return getDeviceName().equals(((TransferDataHistory) obj).getDeviceName());
    }
}
