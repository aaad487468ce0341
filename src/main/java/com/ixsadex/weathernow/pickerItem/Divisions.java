/*
 * Loads a flat JSON array of division records from an asset chosen by the stored lang preference
 * and builds it into a tree. Only the lvl 1 nodes are returned. The list is held in a static
 * field, so the asset is read on the first call and every later call returns that same list.
 */
package com.ixsadex.weathernow.pickerItem;

import android.content.Context;
import android.util.SparseArray;

import com.ixsadex.weathernow.util.EasySP;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Divisions {

    private static List<DivisionModel> divisions;

    /**
     * A missing or mistyped field stops parsing at that point, so the fields set before it keep
     * their values and the rest stay at zero or null.
     */
    private static DivisionModel parse(JSONObject object) {
        DivisionModel model = new DivisionModel();
        try {
            model.id = object.getInt("id");
            model.name = object.getString("name");
            model.lvl = object.getInt("lvl");
            model.parentId = object.getInt("parent");
            model.value = object.getInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    public static List<DivisionModel> get(Context context) {
        if (divisions != null) {
            return divisions;
        }
        // Assigned before parsing, so if a JSONException is thrown, the records added up to that
        // point are what this and every later call return.
        divisions = new ArrayList<>(4000);

        SparseArray<DivisionModel> array = new SparseArray<>(4000);

        try {
            JSONArray jsonArray = new JSONArray(readJson(context));
            for (int i = 0; i < jsonArray.length(); i++) {
                DivisionModel model = parse(jsonArray.getJSONObject(i));
                if (model.lvl == 1) {
                    divisions.add(model);
                }
                array.put(model.id, model);
            }

            // Parents are linked in a second pass, after every record is in the array, so a child
            // may come before its parent in the JSON; a parentId of 0 marks a root.
            for (int i = 0; i < array.size(); i++) {
                DivisionModel model = array.valueAt(i);
                if (model.parentId != 0) {
                    model.parent = array.get(model.parentId);
                    if (model.parent.children == null) {
                        model.parent.children = new ArrayList<>(40);
                    }
                    model.parent.children.add(model);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return divisions;
    }

    private static String readJson(Context context) {
        try {
            String lang = EasySP.init( context).getString("lang");
            // The asset name is the stored lang value followed by a fixed suffix, so each language
            // needs its own file.
            InputStream in = context.getAssets().open( lang +"AlarmClockListenTime.json");
            byte[] buffer = new byte[in.available()];
            int length = in.read(buffer);
            in.close();
            return new String(buffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty JSON array on a read failure makes get return an empty list instead of
        // throwing.
        return "[]";
    }
}
