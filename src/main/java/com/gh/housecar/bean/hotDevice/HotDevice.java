/*
 * Holds one device found while the phone runs a hotspot: its IP is fixed when it is built, and its
 * name can be replaced later through setName.
 */
package com.gh.housecar.bean.hotDevice;

/**
 * 手机热点下, 从 ip neigh 找到的设备
 */
public class HotDevice {

    private String name;

    private String ip;

    public HotDevice(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return "HotDevice{" +
                "name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
