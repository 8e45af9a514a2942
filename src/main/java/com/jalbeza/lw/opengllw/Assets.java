/*
 * Keeps process-wide texture state in static fields: catalogues of atlas paths for each
 * falling-object effect, one shared AssetManager, and public flags that other classes share. init
 * must run first, because it fills the catalogues, creates the manager and loads the splash atlas
 * synchronously; every other method uses assetManager. load only queues atlases, and they must
 * finish loading before getTextureAtlas can fetch them. A list that holds the marker "Random"
 * stands for the whole catalogue of the effect named by the preference key, both when queuing and
 * when picking.
 */
package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;

import java.util.ArrayList;
import java.util.List;

public class Assets implements Const {

    public static AssetManager assetManager;

    public static List<String> leavesTypes = new ArrayList<String>();

    public static List<String> petalsTypes = new ArrayList<String>();

    public static List<String> bubblesTypes = new ArrayList<String>();

    public static List<String> balloonsTypes = new ArrayList<String>();

    public static List<String> butterfliesTypes = new ArrayList<String>();

    public static List<String> snowTypes = new ArrayList<String>();

    public static List<String> starsTypes = new ArrayList<String>();

    /**
     * These are global status flags shared across classes. In these files only isBatteryBoxShown
     * changes, and ChargingManager.hideExtraContent sets it to false.
     */
    public static boolean screenLockWasLaunched = false;

    public static boolean isBatteryBoxShown = false;

    public static boolean chargingScreenCanBeShow = false;

    public static boolean isChargingConnected = false;

    public static boolean isChargingScreen = false;

    public static String zipperMask = "zippers/mask.png";

    public static String pendantMask = "pendants/pendant.png";

    /**
     * The guard makes dispose before init do nothing. The catalogue lists stay filled.
     */
    public static void dispose (){

        if(assetManager != null) assetManager.dispose();
    }

    public static Texture getTexture(String fullName){

        // Loads the texture on demand and blocks until it is done. finishLoading completes every
        // queued asset, so this also finishes any atlases that load queued earlier.
        if(!Assets.assetManager.isLoaded(fullName)){

            Assets.assetManager.load(fullName, Texture.class);
            Assets.assetManager.finishLoading();
        }

        return Assets.assetManager.get(fullName, Texture.class);
    }

    public static TextureAtlas getTextureAtlas(List<String> texturesTypes, String prefKey, int i) {

        // The list must not be empty. With size 0 the bounds become (0, -1), and MathUtils.random
        // throws before the Random check is reached.
        int randomIndex = MathUtils.random(0, texturesTypes.size()-1);

        // With the marker, i is ignored and an atlas is drawn uniformly from the full catalogue
        // for prefKey. For example, prefs_petals picks an index from 0 to 9 among the ten petal
        // packs. load(List, String) queues that same catalogue for the same key.
        if (texturesTypes.contains("Random")) {

            switch (prefKey) {

                case "prefs_bubbles":

                    randomIndex = MathUtils.random(0, bubblesTypes.size() - 1);
                    return assetManager.get(bubblesTypes.get(randomIndex));

                case "prefs_petals":

                    randomIndex = MathUtils.random(0, petalsTypes.size() - 1);
                    return assetManager.get(petalsTypes.get(randomIndex));

                case "prefs_leaves":

                    randomIndex = MathUtils.random(0, leavesTypes.size() - 1);
                    return assetManager.get(leavesTypes.get(randomIndex));

                case "prefs_snow":

                    randomIndex = MathUtils.random(0, snowTypes.size() - 1);
                    return assetManager.get(snowTypes.get(randomIndex));

                case "prefs_butterflies":

                    randomIndex = MathUtils.random(0, butterfliesTypes.size() - 1);
                    return assetManager.get(butterfliesTypes.get(randomIndex));

                case "prefs_balloons":

                    randomIndex = MathUtils.random(0, balloonsTypes.size() - 1);
                    return assetManager.get(balloonsTypes.get(randomIndex));

                // Keys without a case here return null, and callers must handle that. This means
                // starsTypes is never picked in Random mode.
                default:

                    return null;
            }
        }

        else {

            // Without the marker, i selects the entry directly and must lie between 0 and size-1.
            // The atlas at that path must already be loaded, or the manager's get throws.
            return assetManager.get(texturesTypes.get(i));
        }
    }

    public static void init(){

        // Entries are appended, so each path is listed only once if init runs only once.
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

        // The explicit indexes 0 to 5 give the same result as plain appends on an empty list. The
        // last two entries come from the bubblesNew folder.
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

        // The manager is created only after the catalogues are filled. Until this line
        // assetManager is null.
        assetManager = new AssetManager();

        // The splash atlas goes through load and finishLoading here, so it does not depend on any
        // preference.
        assetManager.load("bubbles/bubble_splash.pack", TextureAtlas.class);
        assetManager.finishLoading();
    }

    /**
     * Unlike init and getTexture, this calls only load; no finishLoading call follows here.
     */
    public static void load(String fullName){

        assetManager.load(fullName, TextureAtlas.class);
    }

    /**
     * Mirrors getTextureAtlas(List, String, int). Without the marker, each listed path is queued.
     * With it, the whole catalogue for prefKey is queued, so any later random pick finds its atlas
     * once loading completes. A key without a case queues nothing.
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

    public static TextureAtlas getTextureAtlas(String fullName){

        return Assets.assetManager.get(fullName);
    }
}
