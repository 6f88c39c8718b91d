/*
 * Collects an id, name, description and cell phone, keyed by field name. Each setter returns this,
 * so calls chain, as in new GetCraneRequest().setId(3).setName(n). An unset id goes out as 0
 * because it is a primitive int.
 */
package com.dalvinor.automecanica.data.remote.requests;

public class GetCraneRequest {

    private int id;
    private String name;
    private String description;
    private String cell_phone;

    public GetCraneRequest setId(int id) {
        this.id = id;
        return this;
    }

    public GetCraneRequest setName(String name) {
        this.name = name;
        return this;
    }

    public GetCraneRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public GetCraneRequest setCell_phone(String cell_phone) {
        this.cell_phone = cell_phone;
        return this;
    }
}
