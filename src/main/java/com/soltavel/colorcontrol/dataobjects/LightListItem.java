package com.soltavel.colorcontrol.dataobjects;

/**
 *
 * This is a class used to represent a single Light in a list.
 * This contains the basic information for a Light.
 *
 */
public class LightListItem {

    public String name;
    public String address;
    public int id;

    /**
     * The parameter order is id, name, address, which differs from the field order.
     */
    public LightListItem(int itemId, String itemName, String itemAddress) {
        this.id = itemId;
        this.name = itemName;
        this.address = itemAddress;
    }
}
