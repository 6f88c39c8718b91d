/*
 * Holds one vehicle row's data: the policy and cedula image URLs, a display name, a type label and
 * a domain, which the adapter allows to be null. Values are set once in the constructor and only
 * read afterwards.
 */
package com.dalvinor.automecanica.ui.client.documents;

public class ItemDocument {

    private String urlPolicy, urlCedula, name, type, domain;

    public ItemDocument(String urlPolicy, String urlCedula, String name, String type, String domain) {
        this.urlPolicy = urlPolicy;
        this.urlCedula = urlCedula;
        this.name = name;
        this.type = type;
        this.domain = domain;
    }

    public String getUrlPolicy() {
        return urlPolicy;
    }

    public String getUrlCedula() {
        return urlCedula;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDomain() {
        return domain;
    }
}
