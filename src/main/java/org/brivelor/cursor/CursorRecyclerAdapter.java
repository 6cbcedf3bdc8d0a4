/*
 * RecyclerView adapter over a Cursor, where subclasses bind one row at a time. A null or closed
 * cursor shows as an empty list, and changeCursor swaps in new data and closes the old cursor.
 */
package org.brivelor.cursor;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract void bindView(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Rows the cursor cannot move to are left unbound.
        if (isValid() && cursor.moveToPosition(position)) {
            bindView(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        return isValid() ? cursor.getCount() : 0;
    }

    public void changeCursor(Cursor newCursor) {
        // The same cursor is ignored so that it is not closed while still shown.
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        // The list is told before the old cursor closes.
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }

    private boolean isValid() {
        return cursor != null && !cursor.isClosed();
    }
}
