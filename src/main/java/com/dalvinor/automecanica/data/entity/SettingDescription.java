/*
 * Holds one description string that is exposed only through its getter.
 */
package com.dalvinor.automecanica.data.entity;

public class SettingDescription {

    private String description;

    public String getDescription() {
        return description;
    }
}
