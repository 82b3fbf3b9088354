/*
 * Parses the app's JSON data into models and lists, reading the given file when it exists and the
 * bundled config.json asset otherwise. Most getters call ensureLoaded first, so they trigger a
 * load if the splash has not run one. Favourites are stored as station ids in favorites.json under
 * PermissionHelper's folder. They are matched lazily against the loaded stations and cached until
 * a reload or resetData.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.norvovan.xfmradio.model.ConfigureModel;
import com.norvovan.xfmradio.model.GenreModel;
import com.norvovan.xfmradio.model.RadioModel;
import com.norvovan.xfmradio.model.ThemeModel;
import com.norvovan.xfmradio.model.UIConfigModel;
import com.norvovan.xfmradio.ypylibs.activity.YPYSplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's data: assets/config.json, or the config file in the app's files folder when it exists,
 * and the favourite stations kept in the data folder.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private final Context context;
    /**
     * True only after a parse that threw nothing; while false, each ensureLoaded call retries.
     */
    private boolean configLoaded;
    private ConfigureModel configure;
    private UIConfigModel uiConfig;
    private JSONObject adConfig;
    private final ArrayList<RadioModel> radios = new ArrayList<>();
    private final ArrayList<GenreModel> genres = new ArrayList<>();
    private final ArrayList<ThemeModel> themes = new ArrayList<>();
    /**
     * Null means favorites.json has not been read for the current station list.
     */
    private ArrayList<RadioModel> favorites;

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance; later contexts are ignored.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public File getConfigFile(Context context) {
        return new File(context.getFilesDir(), "config.json");
    }

    public void loadConfig(YPYSplashActivity<?> activity) {
        load(activity.getConfigFile());
    }

    private synchronized void load(File file) {
        // The file is used only when it is non-null and exists; try-with-resources closes either
        // stream.
        try (InputStream in = file != null && file.exists() ? new FileInputStream(file) : context.getAssets().open("config.json")) {
            JSONObject root = new JSONObject(read(in));
            JSONObject cfg = root.optJSONObject("configure");
            JSONObject ui = root.optJSONObject("ui_config");
            configure = cfg != null ? new ConfigureModel(cfg) : null;
            uiConfig = ui != null ? new UIConfigModel(ui) : null;
            adConfig = root.optJSONObject("ads");
            // Clearing first makes a reload replace the lists rather than append to them.
            radios.clear();
            genres.clear();
            themes.clear();
            JSONArray array = root.optJSONArray("radios");
            // The null check in the loop condition turns a missing array into an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                radios.add(new RadioModel(array.getJSONObject(i)));
            }
            array = root.optJSONArray("genres");
            for (int i = 0; array != null && i < array.length(); i++) {
                genres.add(new GenreModel(array.getJSONObject(i)));
            }
            array = root.optJSONArray("themes");
            for (int i = 0; array != null && i < array.length(); i++) {
                themes.add(new ThemeModel(array.getJSONObject(i)));
            }
            // Favourites hold stations of the previous list, so they are rebuilt from ids against
            // the new one.
            favorites = null;
            configLoaded = true;
        } catch (Exception e) {
            // A failure is only printed; configLoaded stays false, so the next getter loads again.
            e.printStackTrace();
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    // a screen started without the splash (e.g. restored by the system) loads the default config
    private void ensureLoaded() {
        if (!configLoaded) {
            load(getConfigFile(context));
        }
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public ConfigureModel getConfigure() {
        ensureLoaded();
        return configure;
    }

    public UIConfigModel getUiConfig() {
        ensureLoaded();
        return uiConfig;
    }

    /**
     * Does not call ensureLoaded, so it is null before any load and when the data has no ads
     * object.
     */
    public JSONObject getAdConfig() {
        return adConfig;
    }

    public RadioModel getSingleRadio() {
        ensureLoaded();
        return radios.isEmpty() ? null : radios.get(0);
    }

    /**
     * 2 top chart, 3 genres, 4 themes, 5 favourites, 9 the single station.
     */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getListData(int type) {
        // Each list case returns a copy, so callers can change it without touching the cache;
        // other types return null. T is unchecked and must fit the type. Type 9 with stations [A,
        // B] gives [A]; with no stations it gives an empty list.
        ensureLoaded();
        switch (type) {
            case 2:
                return new ArrayList<>((ArrayList<T>) radios);
            case 3:
                return new ArrayList<>((ArrayList<T>) genres);
            case 4:
                return new ArrayList<>((ArrayList<T>) themes);
            case 5:
                return new ArrayList<>((ArrayList<T>) getFavorites());
            case 9:
                ArrayList<T> single = new ArrayList<>();
                if (getSingleRadio() != null) {
                    single.add((T) getSingleRadio());
                }
                return single;
            default:
                return null;
        }
    }

    public ArrayList<RadioModel> getRadiosOfGenre(long genreId) {
        ensureLoaded();
        ArrayList<RadioModel> list = new ArrayList<>();
        for (RadioModel radio : radios) {
            if (radio.getGenreId() == genreId) {
                list.add(radio);
            }
        }
        return list;
    }

    /**
     * Stations whose name or tags hold the query, ignoring case.
     */
    public ArrayList<RadioModel> searchRadios(String query) {
        ensureLoaded();
        ArrayList<RadioModel> list = new ArrayList<>();
        // Trimming and Locale.ROOT lower-casing make "SOUL " match "soul" on any device locale;
        // null becomes empty.
        String q = query != null ? query.trim().toLowerCase(Locale.ROOT) : "";
        for (RadioModel radio : radios) {
            // Name and tags are joined by a space, so one query can match text spanning both.
            String text = (radio.getName() + " " + radio.getTags()).toLowerCase(Locale.ROOT);
            // An empty query matches nothing, so a blank search returns no stations.
            if (!TextUtils.isEmpty(q) && text.contains(q)) {
                list.add(radio);
            }
        }
        return list;
    }

    public boolean isSameList(ArrayList<RadioModel> a, ArrayList<RadioModel> b) {
        // ArrayList.equals compares sizes and elements in order; a null first list gives false.
        return a != null && a.equals(b);
    }

    public void preloadAds(YPYSplashActivity<?> activity) {
        AdsManager.getInstance().setAdHandler(activity.createAdHandler());
    }

    /**
     * Drops the cached lists, so that they are read again.
     */
    public synchronized void resetData() {
        // Only favourites are dropped; the next getFavorites reads favorites.json again.
        favorites = null;
    }

    private File getFavoriteFile() {
        return new File(PermissionHelper.getInstance(context).getDirectory(context), "favorites.json");
    }

    private synchronized ArrayList<RadioModel> getFavorites() {
        // A missing or unreadable file still caches an empty list, which is kept until the cache
        // is dropped.
        if (favorites == null) {
            favorites = new ArrayList<>();
            File file = getFavoriteFile();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    JSONArray ids = new JSONArray(read(in));
                    // Favourites follow the file's id order and skip ids with no loaded station:
                    // ids [7, 3] give the station with id 7, then the one with id 3.
                    for (int i = 0; i < ids.length(); i++) {
                        for (RadioModel radio : radios) {
                            if (radio.getId() == ids.getLong(i)) {
                                favorites.add(radio);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return favorites;
    }

    public boolean isFavorite(RadioModel radio) {
        return getFavorites().contains(radio);
    }

    public synchronized void setFavorite(RadioModel radio, boolean favorite) {
        ArrayList<RadioModel> list = getFavorites();
        // Removing first prevents a duplicate: favouriting moves the station to the end, and
        // unfavouriting drops it.
        list.remove(radio);
        if (favorite) {
            list.add(radio);
        }
        // The whole file is rewritten from the list each time, for example [3,7].
        JSONArray ids = new JSONArray();
        for (RadioModel item : list) {
            ids.put(item.getId());
        }
        File file = getFavoriteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ids.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // On failure the in-memory list has already changed, while the file keeps its old
            // content.
            e.printStackTrace();
        }
    }
}
