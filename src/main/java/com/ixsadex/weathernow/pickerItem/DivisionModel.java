/*
 * Tree node for a division picker: getName and getText both return name, and parent and children
 * are not set here but linked in after all records are loaded.
 */
package com.ixsadex.weathernow.pickerItem;

import java.util.List;

import top.defaults.view.Division;

public class DivisionModel implements Division {
    public int id;
    public int parentId;
    public int lvl;
    public String name;
    public int value;

    /**
     * Stays null for a node with no children, since Divisions.get creates the list only when it
     * attaches the first child.
     */
    public List<Division> children;
    public DivisionModel parent;


    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Division> getChildren() {
        return children;
    }

    @Override
    public DivisionModel getParent() {
        return parent;
    }

    @Override
    public String getText() {
        return name;
    }
    public int getValue() {
        return value;
    }
}
