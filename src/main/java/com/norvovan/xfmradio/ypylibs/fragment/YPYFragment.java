/*
 * Base of each list tab. onCreate reads the type, search text, category id, title and no-data flag
 * from the arguments; onCreateView builds a RecyclerView whose adapter reads the shared items
 * list; refreshData fills that list from ConfigManager. Loading is deferred: the primary tab loads
 * as its view is made, the rest on their first onResume, and the loaded flag, reset with the view,
 * stops repeat loads. Rows are bound by bindItem and taps go to onItemClick, both open to
 * subclasses. progressTime, set by subclasses, decides whether the playing station's row shows a
 * time.
 */
package com.norvovan.xfmradio.ypylibs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovan.xfmradio.XMultiRadioMainActivity;
import com.norvovan.xfmradio.model.GenreModel;
import com.norvovan.xfmradio.model.RadioModel;
import com.norvovan.xfmradio.ypylibs.imageloader.GlideImageLoader;
import com.stream.vybezradioke.R;

import java.util.ArrayList;

import unnamed.ConfigManager;
import unnamed.MediaItem;
import unnamed.PlayerManager;

/**
 * The base of every list: reads its arguments, loads its items from ConfigManager and shows them
 * with one item layout; a tap on a station plays it.
 */
public class YPYFragment extends Fragment {
    protected int type;
    protected String searchData;
    protected long catId;
    protected String title;
    protected final ArrayList<Object> items = new ArrayList<>();
    /**
     * -1 means no time to show; bindItem shows the time only when this is 0 or more.
     */
    protected long progressTime = -1;
    /**
     * Null before onCreateView and after onDestroyView; refreshData and notifyItem do nothing
     * then.
     */
    private RecyclerView.Adapter<ItemHolder> adapter;
    private TextView tvNoData;
    /**
     * Must be set before the view is created for the list to load inside onCreateView.
     */
    private boolean primaryFragment;
    private boolean allowShowNoData = true;
    /**
     * Cleared with the view, so a recreated view loads again on resume.
     */
    private boolean loaded;

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView imgItem;
        public final TextView tvName;
        public final TextView tvTags;
        public final TextView tvTime;

        /**
         * Finds the four views of item_list once per holder, so binding does no view searches.
         */
        ItemHolder(View view) {
            super(view);
            imgItem = view.findViewById(R.id.img_item);
            tvName = view.findViewById(R.id.tv_item_name);
            tvTags = view.findViewById(R.id.tv_item_tags);
            tvTime = view.findViewById(R.id.tv_item_time);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            searchData = args.getString("search_data");
            catId = args.getLong("cat_id");
            title = args.getString("name_screen");
            allowShowNoData = args.getBoolean("allow_show_no_data", true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        tvNoData = view.findViewById(R.id.tv_no_data);
        RecyclerView list = view.findViewById(R.id.list_items);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<ItemHolder>() {
            @NonNull
            @Override
            public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
                Object item = items.get(position);
                bindItem(holder, item);
                // The listener is set on each bind because holders are reused for other positions;
                // it captures this row's item.
                holder.itemView.setOnClickListener(v -> onItemClick(item));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list.setAdapter(adapter);
        // the primary tab loads at once, the others once they are first shown
        if (primaryFragment) {
            refreshData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            refreshData();
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter turns later refreshData and notifyItem calls into no-ops while no
        // view exists.
        adapter = null;
        loaded = false;
        super.onDestroyView();
    }

    public void setPrimaryFragment(boolean primary) {
        primaryFragment = primary;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Loads the list again; types 7 and 8 are the stations of a genre and those of a search.
     */
    public void refreshData() {
        // No view yet: loaded stays false, so onResume loads later.
        if (adapter == null) {
            return;
        }
        ConfigManager manager = ConfigManager.getInstance(requireContext());
        // Type 7 uses catId and type 8 uses searchData from the arguments; any other type is
        // passed to getListData.
        ArrayList<?> data = type == 7 ? manager.getRadiosOfGenre(catId)
                : type == 8 ? manager.searchRadios(searchData) : manager.getListData(type);
        loaded = true;
        items.clear();
        // A null result leaves the list empty, which shows the no-data text unless the arguments
        // turned it off.
        if (data != null) {
            items.addAll(data);
        }
        tvNoData.setVisibility(items.isEmpty() && allowShowNoData ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    protected void notifyItem(Object item) {
        // An item not in the list gives -1 and nothing is redrawn.
        int index = items.indexOf(item);
        if (adapter != null && index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * True while the list shows the station that the player holds.
     */
    public boolean hasPlayerOverlay() {
        RadioModel current = PlayerManager.getInstance().getCurrentRadio();
        // All four must hold; contains matches by equals, so an equal station object counts as
        // shown.
        return adapter != null && current != null && PlayerManager.getInstance().isPrepared() && items.contains(current);
    }

    protected void bindItem(ItemHolder holder, Object item) {
        MediaItem media = (MediaItem) item;
        holder.tvName.setText(media.getName());
        String image = null;
        if (item instanceof RadioModel) {
            RadioModel radio = (RadioModel) item;
            holder.tvTags.setText(radio.getTags());
            XMultiRadioMainActivity activity = (XMultiRadioMainActivity) requireActivity();
            // The artwork is joined to the main activity's end point, so station rows need an
            // XMultiRadioMainActivity host.
            image = radio.getArtWork(activity.endPoint);
            // With progressTime 0 the current station's row shows its time; with -1 every row
            // hides it.
            boolean playing = progressTime >= 0 && radio.equals(PlayerManager.getInstance().getCurrentRadio());
            holder.tvTime.setVisibility(playing ? View.VISIBLE : View.GONE);
            holder.tvTime.setText(activity.formatSleepTime(progressTime));
        } else if (item instanceof GenreModel) {
            holder.tvTags.setText("");
            image = ((GenreModel) item).getImage();
        }
        // Items that are neither station nor genre keep a null image.
        GlideImageLoader.displayImage(requireContext(), holder.imgItem, image, R.drawable.ic_rect_img_default);
    }

    @SuppressWarnings("unchecked")
    protected void onItemClick(Object item) {
        // The list is copied as the play queue so that later reloads of items leave it unchanged;
        // the unchecked cast takes every item to be a station.
        ArrayList<RadioModel> radios = new ArrayList<>((ArrayList<RadioModel>) (ArrayList<?>) items);
        ((XMultiRadioMainActivity) requireActivity()).requestPlay((RadioModel) item, radios);
    }
}
