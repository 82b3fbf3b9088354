package unnamed;

import org.json.JSONObject;

/**
 * An item of the app's data: stations and genres, equal when they are of one kind with one id.
 */
public class MediaItem {
    protected long id;
    protected String name;

    public MediaItem(JSONObject o) {
        // A missing id gives 0 and a missing name gives an empty string.
        id = o.optLong("id");
        name = o.optString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // getClass rather than instanceof, so a station and a genre with one id are never equal.
        return o != null && o.getClass() == getClass() && ((MediaItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
