package com.soltavel.colorcontrol.databaseobjects;

/**
 *
 * Class to represent a single Light, with all of the attributes that a Light may need.
 *
 */
public class Light implements ColorableObject {

    public String getPrimaryInfo() {
        return name;
    }

    public String getSecondaryInfo() {
        return address;
    }

    public int getObjectId() {
        return id;
    }

    public boolean isLightZone() {
        return false;
    }

    public int id;
    public String name;

    public String address;
    public static final String NULL_LIGHT_NAME = "NULL NAME";
    public static final String NULL_LIGHT_ADDRESS = "000000";
    /**
     * Six hex digits, for example "0A1b2C". NULL_LIGHT_ADDRESS also matches, so passing this
     * pattern does not rule out the null light.
     */
    public static String addressPattern = "[a-fA-F0-9]{6}";
    public long timeLastUpdated = 0;
    public int lightZoneRef = 0;
    public int lightType = LightType.RGBW.getValue();
    public LightVersion versionNumber;

    /*
        For creating a new Light from all necessary information.

        @param id -- the id of the Light.
        @param name -- the name of the Light.
        @param address -- the address of the Light.
        @param timeLastUpdated -- the last time this Light was updated.
        @param lightType -- the type of the Light (0 is RGBW, 1 is Single)
        @param lightZoneRef -- the id of the LightZone this Light belongs to.
     */
    public Light(int id, String name, String address, long timeLastUpdated, int lightType, int lightZoneRef) {
        this.name = name;
        this.address = address;
        this.id = id;
        this.timeLastUpdated = timeLastUpdated;
        this.lightType = lightType;
        this.lightZoneRef = lightZoneRef;

        // Every light starts at VERSIONUNKNOWN whatever else is passed in.
        versionNumber = LightVersion.VERSIONUNKNOWN;
    }

    public static boolean isLightNull(Light light) {
        // A light counts as null if it is null, or if either its name or its address matches the
        // placeholder, ignoring case.
        return (light == null || light.name.equalsIgnoreCase(NULL_LIGHT_NAME) || light.address.equalsIgnoreCase(NULL_LIGHT_ADDRESS));
    }

    public static Light nullLight() {
        // The placeholder light has id -1 and lightZoneRef 0.
        return new Light(-1, NULL_LIGHT_NAME, NULL_LIGHT_ADDRESS, 0, LightType.RGBW.getValue(), 0);
    }

    public enum LightType {
        RGBW(0),
        SINGLE(1);

        private int value;

        LightType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * There are only two types, so each maps to the other.
         */
        public LightType getOppositeLightType() {
            return (getValue() == LightType.SINGLE.getValue() ? LightType.RGBW : LightType.SINGLE);
        }
    }
}
