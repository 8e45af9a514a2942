package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.graphics.g2d.m_2;
import com.badlogic.gdx.math.g;

import i.a.a.o.e;
import i.a.a.s.n_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Static state shared across the app. init must run before any other method because assetManager
 * stays null until then.
 */
public class Assets implements Const {

    public static e assetManager;

    public static List<String> leavesTypes = new ArrayList<String>();

    public static List<String> petalsTypes = new ArrayList<String>();

    public static List<String> bubblesTypes = new ArrayList<String>();

    public static List<String> balloonsTypes = new ArrayList<String>();

    public static List<String> butterfliesTypes = new ArrayList<String>();

    public static List<String> snowTypes = new ArrayList<String>();

    public static List<String> starsTypes = new ArrayList<String>();

    public static boolean screenLockWasLaunched = false;

    public static boolean isBatterBoxShow = false;

    public static boolean chargingScreenCanBeShow = false;

    public static boolean isChargingConnected = false;

    public static boolean isChargingScreen = false;

    public static String zipperMask = "zippers/mask.png";

    public static String pendantMask = "pendants/pendant.png";

    public static void dispose (){

        // Does nothing if init never ran.
        if(assetManager != null) assetManager.dispose();
    }

    public static n_2 getTexture(String fullName){

        if(!Assets.assetManager.F(fullName)){

            Assets.assetManager.G(fullName, n_2.class);
            Assets.assetManager.t();
        }

        return Assets.assetManager.v(fullName, n_2.class);
    }

    /**
     * If the list contains "Random", both the list and i are ignored and an atlas is picked from
     * the whole category for prefKey. An unknown key returns null, and starsTypes cannot be
     * reached this way.
     */
    public static m_2 getTextureAtlas(List<String> texturesTypes, String prefKey, int i) {

        int ii = g.j(0, texturesTypes.size()-1);

        if (texturesTypes.contains("Random")) {

            switch (prefKey) {

                case "prefs_bubbles":

                    ii = g.j(0, bubblesTypes.size() - 1);
                    return assetManager.u(bubblesTypes.get(ii));

                case "prefs_petals":

                    ii = g.j(0, petalsTypes.size() - 1);
                    return assetManager.u(petalsTypes.get(ii));

                case "prefs_leaves":

                    ii = g.j(0, leavesTypes.size() - 1);
                    return assetManager.u(leavesTypes.get(ii));

                case "prefs_snow":

                    ii = g.j(0, snowTypes.size() - 1);
                    return assetManager.u(snowTypes.get(ii));

                case "prefs_butterflies":

                    ii = g.j(0, butterfliesTypes.size() - 1);
                    return assetManager.u(butterfliesTypes.get(ii));

                case "prefs_balloons":

                    ii = g.j(0, balloonsTypes.size() - 1);
                    return assetManager.u(balloonsTypes.get(ii));

                default:

                    return null;
            }
        }

        else {

            // i must be a valid index into texturesTypes, or get throws IndexOutOfBoundsException.
            return assetManager.u(texturesTypes.get(i));
        }
    }

    /**
     * Appends to the static lists without clearing them, so it must run only once or every path
     * appears twice.
     */
    public static void init(){

        leavesTypes.add("leaves/type1.pack");
        leavesTypes.add("leaves/type2.pack");
        leavesTypes.add("leaves/type3.pack");
        leavesTypes.add("leaves/type4.pack");

        petalsTypes.add("petals/type1.pack");
        petalsTypes.add("petals/type2.pack");
        petalsTypes.add("petals/type3.pack");
        petalsTypes.add("petals/type4.pack");
        petalsTypes.add("petals/type5.pack");
        petalsTypes.add("petals/type6.pack");
        petalsTypes.add("petals/type7.pack");
        petalsTypes.add("petals/type8.pack");
        petalsTypes.add("petals/type9.pack");
        petalsTypes.add("petals/type10.pack");

        // These explicit indices match plain appending only because the list is empty at this
        // point.
        bubblesTypes.add(0, "bubbles/type1.pack");
        bubblesTypes.add(1, "bubbles/type2.pack");
        bubblesTypes.add(2, "bubbles/type3.pack");
        bubblesTypes.add(3, "bubbles/type4.pack");
        bubblesTypes.add(4, "bubblesNew/type2.pack");
        bubblesTypes.add(5, "bubblesNew/type3.pack");

        balloonsTypes.add("balloons/type1.pack");
        balloonsTypes.add("balloons/type2.pack");
        balloonsTypes.add("balloons/type3.pack");

        butterfliesTypes.add("butterflies/butterfly01.pack");
        butterfliesTypes.add("butterflies/butterfly02.pack");
        butterfliesTypes.add("butterflies/butterfly03.pack");
        butterfliesTypes.add("butterflies/butterfly04.pack");
        butterfliesTypes.add("butterflies/butterfly05.pack");

        snowTypes.add("snowflakes/type1.pack");
        snowTypes.add("snowflakes/type2.pack");
        snowTypes.add("snowflakes/type3.pack");
        snowTypes.add("snowflakes/type4.pack");
        snowTypes.add("snowflakes/type5.pack");
        snowTypes.add("snowflakes/type6.pack");
        snowTypes.add("snowflakes/type7.pack");
        snowTypes.add("snowflakes/type8.pack");
        snowTypes.add("snowflakes/type9.pack");
        snowTypes.add("snowflakes/type10.pack");
        snowTypes.add("snowflakes/type11.pack");
        snowTypes.add("snowflakes/type12.pack");
        snowTypes.add("snowflakes/type13.pack");
        snowTypes.add("snowflakes/type14.pack");
        snowTypes.add("snowflakes/type15.pack");
        snowTypes.add("snowflakes/type16.pack");
        snowTypes.add("snowflakes/type17.pack");
        snowTypes.add("snowflakes/type18.pack");
        snowTypes.add("snowflakes/type19.pack");
        snowTypes.add("snowflakes/type20.pack");
        snowTypes.add("snowflakes/type21.pack");
        snowTypes.add("snowflakes/type22.pack");
        snowTypes.add("snowflakes/type23.pack");
        snowTypes.add("snowflakes/type24.pack");
        snowTypes.add("snowflakes/type25.pack");
        snowTypes.add("snowflakes/type26.pack");
        snowTypes.add("snowflakes/type27.pack");

        starsTypes.add("stars/type1.pack");

        assetManager = new e();

        // The splash atlas goes through G and t here, so it does not depend on any preference.
        assetManager.G("bubbles/bubble_splash.pack", m_2.class);
        assetManager.t();
    }

    /**
     * Unlike init and getTexture, this calls only G; no t call follows here.
     */
    public static void load(String fullName){

        assetManager.G(fullName, m_2.class);
    }

    /**
     * The category lists here must match the cases in getTextureAtlas, so that every atlas a
     * random pick can return has been passed to load. An unknown key in Random mode loads nothing.
     */
    public static void load(List<String> texturesTypes, String prefKey) {

        if(!texturesTypes.contains("Random")) {

            for (String texturePath : texturesTypes) {

                load(texturePath);
            }
        }
        else{

            switch (prefKey) {

                case "prefs_bubbles":

                    for (String texturePath : bubblesTypes) {

                        load(texturePath);
                    }
                    break;

                case "prefs_petals":

                    for (String texturePath : petalsTypes) {

                        load(texturePath);
                    }

                    break;

                case "prefs_leaves":

                    for (String texturePath : leavesTypes) {

                        load(texturePath);
                    }

                    break;

                case "prefs_snow":

                    for (String texturePath : snowTypes) {

                        load(texturePath);
                    }
                    break;

                case "prefs_butterflies":

                    for (String texturePath : butterfliesTypes) {

                        load(texturePath);
                    }
                    break;

                case "prefs_balloons":

                    for (String texturePath : balloonsTypes) {

                        load(texturePath);
                    }
                    break;
            }
        }
    }

    /**
     * fullName should be a path that was earlier passed to load or init.
     */
    public static m_2 getTextureAtlas(String fullName){

        return Assets.assetManager.u(fullName);
    }
}
