package com.jalbeza.lw.opengllw;

import java.util.ArrayList;
import java.util.List;

/**
 * How the effect managers read the settings' quantity, speed and size strings and the stored
 * multi-choice values.
 */
public class EffectSettings implements Const {
    /** "low" halves and "high" doubles the medium count. */
    public static int quantity(String quantity, int medium) {
        if (quantity.equals("low")) return medium / 2;
        if (quantity.equals("high")) return medium * 2;
        return medium;
    }

    public static float speed(String speed) {
        if (speed.equals("slow")) return 0.5f;
        if (speed.equals("fast")) return 2f;
        return 1f;
    }

    public static float size(String size) {
        if (size.equals("small")) return 0.6f;
        if (size.equals("big")) return 1.5f;
        return 1f;
    }

    /**
     * Loads the atlases picked for prefKey and returns them: its stored value split where
     * CustomMultiChoiceListPreference joins it, without "None".
     */
    public static List<String> loadTypes(String prefKey, String defValue) {
        List<String> types = new ArrayList<String>();
        for (String type : prefs.getString(prefKey, defValue).split(",")) {
            if (!type.trim().isEmpty() && !type.trim().equals("None")) types.add(type.trim());
        }
        Assets.load(types, prefKey);
        Assets.assetManager.finishLoading();
        return types;
    }
}
