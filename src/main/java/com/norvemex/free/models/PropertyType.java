/*
 * Lists the property kinds and parses them from player input.
 */
package com.norvemex.free.models;

/**
 * The kinds of property an admin can create. HOUSE is the schema's default.
 */
public enum PropertyType {
    HOUSE,
    APARTMENT,
    SHOP,
    PLOT;

    /**
     * Returns the constant with this name, ignoring case, or null for null or an unknown name.
     */
    public static PropertyType fromString(String name) {
        // Example: shop and SHOP both give SHOP, and castle gives null.
        if (name == null) return null;
        for (PropertyType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
