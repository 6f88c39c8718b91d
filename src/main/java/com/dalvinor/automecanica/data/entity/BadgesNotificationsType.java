/*
 * Enumerates badge notification kinds, each paired through its value field with a lowercase string
 * such as "services" or "works".
 */
package com.dalvinor.automecanica.data.entity;

public enum BadgesNotificationsType {

    SERVICE("services"),
    TURNS("turns"),
    MESSAGE_RECEIVED("message_received"),
    MARKETING("marketing"),
    COUPON("cupon"),
    WORKS("works");

    public String value;

    BadgesNotificationsType(String value) {
        this.value = value;
    }
}
