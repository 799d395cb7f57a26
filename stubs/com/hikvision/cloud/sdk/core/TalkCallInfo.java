// Stand-in for the HikVision cloud SDK's TalkCallInfo: the device and room a call signal is for.
package com.hikvision.cloud.sdk.core;

public class TalkCallInfo {
    private String deviceSerial, roomNum, periodNumber, buildingNumber, unitNumber, floorNumber, devIndex, unitType;

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public void setPeriodNumber(String periodNumber) {
        this.periodNumber = periodNumber;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public void setDevIndex(String devIndex) {
        this.devIndex = devIndex;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }
}
