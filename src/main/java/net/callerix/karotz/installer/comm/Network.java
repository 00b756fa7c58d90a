/*
 * Holds one network the device reports: name, hardware address, encryption, signal quality and a
 * detail string, each kept as plain text and set and read through accessors.
 */
package net.callerix.karotz.installer.comm;

/**
 * A network seen by the device, as KarotzComm reads it from the get_networks reply.
 */
public class Network {

    String name;
    String address;
    String encryption;
    String quality;
    String detail;


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEncryption() {
        return this.encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getQuality() {
        return this.quality;
    }

    /**
     * Stores the text exactly as given; nothing here trims or parses it, so a value such as " 70 "
     * keeps its spaces.
     */
    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * Detail can be set but has no getter here, so nothing in this class reads it back.
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

}
