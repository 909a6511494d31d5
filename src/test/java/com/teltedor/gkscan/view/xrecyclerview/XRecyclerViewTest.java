/*
 * Builds an XRecyclerView with one 100-pixel header and an adapter of three 50-pixel rows, lays it
 * out in an activity, and checks that the header is a child of the list sitting above the first
 * document. Adapter positions seen from the list count the headers, so the first document sits at
 * the header count.
 */
package com.teltedor.gkscan.view.xrecyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main list puts its folder header above the documents and offsets positions by the headers.
 */
@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {

    @Test
    public void headerShowsAboveTheItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XRecyclerView list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TextView header = new TextView(activity);
        header.setText("folders");
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // The header is added before the adapter is set.
        list.addHeaderView(header);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("doc " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list);
        // Running the main looper lets the list lay out its children.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(list, header.getParent());
        // With one header, the first document is at position 1, and its row must be bound as "doc
        // 0".
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(list.getHeaderCount());
        assertEquals("doc 0", ((TextView) first.itemView).getText().toString());
        assertTrue("first document below the header", first.itemView.getTop() >= header.getBottom());
        // Rules out a header of zero height, for which the check above would hold at any position.
        assertTrue(header.getBottom() > header.getTop());
    }
}
