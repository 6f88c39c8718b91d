/*
 * Models a service category that Gson can read in two JSON shapes through the nested TypeAdapter.
 * It can be built from a CategoryResponse or a bare id, and it moves between screens as a
 * Parcelable. Equality and hash use only id, so a lookup with new Category(id) matches a full
 * entry whatever its name or icon.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dalvinor.automecanica.data.remote.response.CategoryResponse;

import java.io.IOException;

/**
 * A service category. Id "0" is the local "Todos" tab and "9" the Event category.
 */
public class Category implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public Category() {
    }

    /**
     * Builds an id-only instance, as the TypeAdapter does for a bare id; name and icon stay null.
     */
    public Category(String id) {
        this.id = id;
    }

    public Category(CategoryResponse categoryResponse) {
        id = categoryResponse.getId();
        name = categoryResponse.getName();
        icon = categoryResponse.getIcon();
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; changing one order without
     * the other shifts every field.
     */
    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(icon);
    }

    public String getId() {
        return id;
    }

    /**
     * Setters return this so calls chain, e.g. new Category().setId(id).setName(name).
     */
    public Category setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Category setName(String name) {
        this.name = name;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Equal by id, so a list of a provider's categories can be searched with a bare Category(id).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        Category other = (Category) o;
        // Two null ids are equal, and a null id never equals a non-null one. Example: new
        // Category("3") equals a parsed {id:"3", name:..., icon:...}.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        // Hashes id alone to stay consistent with equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Reads a category whether the server sends it as an object {id, name, icon} (id as number or
     * text) or as a bare id; writes it as an object.
     */
    public static class TypeAdapter extends com.google.gson.TypeAdapter<Category> {

        public TypeAdapter() {
        }

        @Override
        public void write(JsonWriter out, Category value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            // JsonWriter.value(String) emits a JSON null for a null field.
            out.name("id").value(value.id);
            out.name("name").value(value.name);
            out.name("icon").value(value.icon);
            out.endObject();
        }

        @Override
        public Category read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Any non-object token is taken as a bare id; nextString also accepts a number token,
            // so 12 becomes id "12".
            if (token != JsonToken.BEGIN_OBJECT) {
                return new Category(in.nextString());
            }
            Category category = new Category();
            in.beginObject();
            while (in.hasNext()) {
                String key = in.nextName();
                // A null member is consumed and skipped, so the field stays null instead of
                // nextString throwing.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (key) {
                    case "id":
                        // A numeric id is read as text too, so {"id": 5} and {"id": "5"} both give
                        // "5".
                        category.id = in.nextString();
                        break;
                    case "name":
                        category.name = in.nextString();
                        break;
                    case "icon":
                        category.icon = in.nextString();
                        break;
                    default:
                        // Unknown keys are skipped, so extra server fields do not break parsing.
                        in.skipValue();
                }
            }
            in.endObject();
            return category;
        }
    }
}
