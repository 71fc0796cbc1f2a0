package it.mahd.taxidriver.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a row adapter and puts a title row (a section) before given rows of it: a section whose
 * first position is 3 shows its title just before the base adapter's row 3. Title rows are
 * inflated from the given layout, whose text view shows the title.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The view type of title rows; the base adapter's types are shifted by one past it. */
    private static final int SECTION_TYPE = 0;

    private final LayoutInflater inflater;
    private final int sectionResourceId;
    private final int textResourceId;
    private final RecyclerView.Adapter baseAdapter;
    /** The sections by first position, each with its place in this adapter's list. */
    private Section[] sections = new Section[0];

    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                              RecyclerView.Adapter baseAdapter) {
        this.inflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
        // Only whole-data changes of the base adapter are passed on, as notifyDataSetChanged.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A title shown before the base adapter's row firstPosition.
     */
    public static class Section {
        final int firstPosition;
        final CharSequence title;
        int sectionedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    /**
     * Replaces the sections; call notifyDataSetChanged afterwards to show them.
     */
    public void setSections(Section[] newSections) {
        // Cloned, so sorting does not reorder the caller's array. The Section objects are shared,
        // though, and their sectionedPosition is overwritten.
        sections = newSections.clone();
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });
        for (int i = 0; i < sections.length; i++) {
            // Each earlier title pushes a section down by one. For first positions 0 and 3, titles
            // go to 0 and 4, base rows 0 to 2 go to 1 to 3, and base row 3 goes to 5.
            sections[i].sectionedPosition = sections[i].firstPosition + i;
        }
    }

    /**
     * Null means the position shows a base row.
     */
    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /**
     * The base adapter's row shown at this position (which holds no title).
     */
    private int basePosition(int position) {
        // Counts the titles at or before the position. With titles at 0 and 4, position 5 gives
        // offset 2, which is base row 3.
        int offset = 0;
        for (Section section : sections) {
            if (section.sectionedPosition > position) {
                break;
            }
            offset++;
        }
        return position - offset;
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getItemCount() + sections.length;
    }

    @Override
    public int getItemViewType(int position) {
        // A base view type of -1 would become 0 and be taken for a title row.
        return sectionAt(position) != null ? SECTION_TYPE : baseAdapter.getItemViewType(basePosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = inflater.inflate(sectionResourceId, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        // The type is shifted back before it goes to the base adapter.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        // The section layout must contain a TextView with textResourceId, or this throws.
        if (section != null) {
            ((TextView) holder.itemView.findViewById(textResourceId)).setText(section.title);
        } else {
            // This holder came from the base adapter, since its view type was a shifted base type.
            baseAdapter.onBindViewHolder(holder, basePosition(position));
        }
    }
}
