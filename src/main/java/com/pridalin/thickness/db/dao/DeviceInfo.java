/*
 * Database entity for one Bluetooth device, with its name, MAC and signal strength stored as text,
 * a bound flag, and four integer device settings. DeviceInfoDao builds it through the full
 * constructor when reading and reads the getters when writing.
 */
package com.pridalin.thickness.db.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 蓝牙设备
 */
@Entity
public class DeviceInfo {

    /**
     * Null until first insert; the DAO then sets it from the new row id, and a null id lets SQLite
     * assign the next one.
     */
    @Id(autoincrement = true)
    private Long id;

    // 设备名（已去掉前缀）、MAC 地址、信号强度
    private String name;
    private String mac;
    private String rssi;

    // 是否为绑定的设备
    private boolean isBinding;

    // 探头、材质、单位、声速
    private int PN;
    private int materials;
    private int units;
    private int soundSpeed;

    /**
     * The argument order matches the column order readEntity passes, so adding a field means
     * changing both together.
     */
    public DeviceInfo(Long id, String name, String mac, String rssi, boolean isBinding, int PN,
            int materials, int units, int soundSpeed) {
        this.id = id;
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.isBinding = isBinding;
        this.PN = PN;
        this.materials = materials;
        this.units = units;
        this.soundSpeed = soundSpeed;
    }

    /**
     * Leaves id null and every int field 0, so a new device is not bound until setIsBinding(true).
     */
    public DeviceInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getRssi() {
        return this.rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public boolean getIsBinding() {
        return this.isBinding;
    }

    public void setIsBinding(boolean isBinding) {
        this.isBinding = isBinding;
    }

    public int getPN() {
        return this.PN;
    }

    public void setPN(int PN) {
        this.PN = PN;
    }

    public int getMaterials() {
        return this.materials;
    }

    public void setMaterials(int materials) {
        this.materials = materials;
    }

    public int getUnits() {
        return this.units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public int getSoundSpeed() {
        return this.soundSpeed;
    }

    public void setSoundSpeed(int soundSpeed) {
        this.soundSpeed = soundSpeed;
    }
}
