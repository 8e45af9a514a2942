/*
 * Mutable list item holding an icon int, a resource int and a display name, plus a flag telling
 * whether the icon int is a drawable id or a colour value. ViewAdapter reads the name and,
 * depending on that flag, draws the icon int as a drawable or as a background colour.
 */
package com.jalbeza.app.flowers_lock_screen;

public class Element {
    private int iconResource;
    private int resource;
    private String stringName;
    /**
     * Defaults to false, so the three-argument constructor makes a drawable-icon element.
     */
    private boolean isColor = false;

    public Element(int iconResource, int resource, String stringName) {
        this.iconResource = iconResource;
        this.resource = resource;
        this.stringName = stringName;
    }

    public Element(int iconResource, int resource, String stringName, boolean isColor) {
        this.iconResource = iconResource;
        this.resource = resource;
        this.stringName = stringName;
        this.isColor = isColor;
    }

    public int getIconResource() {
        return iconResource;
    }

    public int getResource() {
        return resource;
    }

    public String getStringName() {
        return stringName;
    }

    public boolean isColor() {
        return isColor;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public void setIsColor(boolean isColor) {
        this.isColor = isColor;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setStringName(String stringName) {
        this.stringName = stringName;
    }

    /**
     * Leaves resource and isColor out of the output.
     */
    @Override
    public String toString() {
        return "Element{" +
                "iconResource=" + iconResource +
                ", name='" + stringName + '\'' +
                '}';
    }


}
