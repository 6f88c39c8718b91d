/*
 * Describes the four text values GenericListAdapter binds to each card.
 */
package com.dalvinor.automecanica.ui.client.main.myTurns;

public abstract class GenericObjectList {

    public abstract String getPhoto();

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract String getDescription();

}
