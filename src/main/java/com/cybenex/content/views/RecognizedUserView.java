/*
 * Shows a list of users as a RecyclerView whose adapter and layout manager are rebuilt by each
 * setup method. The scroll attribute picks the layout: 1 gives a four-column grid (a flexbox in
 * setUpFlow), and any other value a horizontal list. setUpList trims a long list to the number of
 * 90 dp slots the display width holds. It shows clones plus a trailing null, so the adapter's list
 * can differ from recognizedUsers. When deletable is set, deletions in the adapter come back to
 * onUserDelete, which keeps both lists in step and then informs the listener given to setUpGrid.
 */
package com.cybenex.content.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content2.RecognizedUserAdapter2;
import app.content2.RecognizedUserAdapter2.OnUserClickListener;
import app.content2.RecognizedUserAdapter2.OnUserDeleteListener;
import app.res.StyleableIds;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cybenex.base.model.UserData;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is itself the adapter's delete listener, so each deletion is applied here before any
 * outside listener hears of it.
 */
public class RecognizedUserView extends RecyclerView implements RecognizedUserAdapter2.OnUserDeleteListener, RecognizedUserAdapter2.OnUserClickListener {
    /**
     * Holds the list passed to the last setup call, not a copy; deletions remove items from it
     * directly.
     */
    public List<UserData> recognizedUsers;
    public boolean deletable = false;
    public RecognizedUserAdapter2 adapter;
    /**
     * Read from the scroll attribute with a default of 2; only the value 1 changes the layout.
     */
    public int scrollMode;
    /**
     * Only setUpGrid sets this; it is told of each deletion after the local update.
     */
    public OnUserDeleteListener deleteListener;

    public enum ListType {
        ANNIVERSARY,
        BIRTHDAY,
        RECOGNITION,
        DEFAULT
    }

    public RecognizedUserView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecognizedUserView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(attributeSet, context);
    }

    public final void initAttributes(AttributeSet attributeSet, Context context) {
        // The attributes are read once here. Each setup method reads scrollMode and deletable when
        // it is called.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.RecognizedUserView);
        this.scrollMode = typedArray.getInt(StyleableIds.RecognizedUserView_scroll, 2);
        this.deletable = typedArray.getBoolean(StyleableIds.RecognizedUserView_isDeletable, false);
        this.recognizedUsers = new ArrayList();
    }

    public List<UserData> getRecognizedUserList() {
        // Returns the live list, so changes a caller makes affect this view. When the field is
        // null, each call returns a fresh empty list, and changes to it are not kept.
        return this.recognizedUsers == null ? new ArrayList() : this.recognizedUsers;
    }

    private int getWidthOfDisplay() {
        // Casts the context to an Activity, so this view must be created with an Activity context
        // or the cast throws. The result is the display width in pixels minus a 20 dp margin.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.widthPixels - Utilities.dpToPx(20, getResources());
    }

    @Override
    public void onUserClick(int i, UserData userData) {

    }

    @Override
    public void onUserDelete(int i, UserData userData) {
        // Everything runs inside one try, so a failure, such as a call made before any setup when
        // adapter is still null, is only logged.
        try {
            if (this.recognizedUsers != null) {
                // An index past the end skips the removal, but the outside listener is still
                // informed.
                if (this.recognizedUsers.size() > i) {
                    this.recognizedUsers.remove(i);
                    // An overflowing row shows copies: the copy goes too, and the row holds one slot less.
                    if (this.adapter.users != this.recognizedUsers) {
                        this.adapter.users.remove(i);
                        // For example, with 6 users trimmed to 4 slots (3 clones and a null),
                        // totalCount 4 and visibleCount 6, deleting index 1 leaves 5 users, 3
                        // adapter entries, totalCount 3 and visibleCount 5.
                        this.adapter.setTotalCount(this.adapter.totalCount - 1);
                        this.adapter.setVisibleCount(this.adapter.visibleCount - 1);
                    }
                    // Notified only after both lists have shrunk, so the adapter's count already
                    // reflects the removal.
                    this.adapter.notifyItemRemoved(i);
                    // The strip hides itself once the last user is removed.
                    if (this.recognizedUsers.size() == 0) {
                        setVisibility(View.GONE);
                    } else {
                        setVisibility(View.VISIBLE);
                    }
                }
            }
            if (this.deleteListener != null) {
                this.deleteListener.onUserDelete(i, userData);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public void setRecognizedUserList(List<UserData> list) {
        // Keeps the caller's list and builds a fresh adapter over it. The delete listener is
        // attached only when deletable is set, and the layout manager follows scrollMode.
        this.recognizedUsers = list;
        this.adapter = new RecognizedUserAdapter2(list, this.deletable);
        setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        if (this.deletable) {
            this.adapter.setDeleteListener(this);
        }
        if (this.scrollMode == 1) {
            setLayoutManager(new GridLayoutManager(getContext(), 4));
        } else {
            setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        }
    }

    /**
     * Differs from setRecognizedUserList in three ways. It passes the list type and the int
     * argument to the adapter, it sets the caller's click listener, and for scroll mode 1 it uses
     * a flexbox layout instead of a grid.
     */
    public void setUpFlow(ListType listType, int i, OnUserClickListener onUserClickListener, List<UserData> list) {
        this.recognizedUsers = list;
        this.adapter = new RecognizedUserAdapter2(i, list, listType, this.deletable);
        setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        if (this.deletable) {
            this.adapter.setDeleteListener(this);
        }
        this.adapter.setClickListener(onUserClickListener);
        if (this.scrollMode == 1) {
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
            flexboxLayoutManager.setFlexDirection(0);
            flexboxLayoutManager.setJustifyContent(2);
            setLayoutManager(flexboxLayoutManager);
            return;
        }
        setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
    }

    public void setUpGrid(List<UserData> list, OnUserDeleteListener onUserDeleteListener) {
        // Otherwise the same as setRecognizedUserList. It first records the outside delete
        // listener, which onUserDelete calls after each local removal.
        this.deleteListener = onUserDeleteListener;
        this.recognizedUsers = list;
        this.adapter = new RecognizedUserAdapter2(list, this.deletable);
        setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        if (this.deletable) {
            this.adapter.setDeleteListener(this);
        }
        if (this.scrollMode == 1) {
            setLayoutManager(new GridLayoutManager(getContext(), 4));
        } else {
            setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        }
    }

    public void setUpList(int i, ListType listType, OnUserClickListener onUserClickListener, List<UserData> list, int i2) {
        this.recognizedUsers = list;
        // Slots are the usable width divided by 90 dp, using integer division. For example, a 1000
        // px width with 90 dp at 270 px gives 3 slots. Five users then become 2 clones and a null,
        // with totalCount 3 and visibleCount 5, or i2 for birthday and anniversary lists.
        int widthOfDisplay = getWidthOfDisplay() / Utilities.dpToPx(90, getResources());
        if (this.recognizedUsers.size() > widthOfDisplay) {
            // Only the users that fit the display width are shown; the trailing null entry stands for the rest
            ArrayList<UserData> arrayList = new ArrayList<>();
            try {
                // Copying stops one short of the slot count so that the null takes the last slot.
                // If cloning throws, copying stops at that point and no null is appended.
                for (int i3 = 0; i3 < widthOfDisplay - 1; i3++) {
                    arrayList.add((UserData) this.recognizedUsers.get(i3)
                            .clone());
                }
                arrayList.add(null);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            this.adapter = new RecognizedUserAdapter2(i, listType, arrayList, this.deletable);
            this.adapter.setTotalCount(widthOfDisplay);
            if (listType == ListType.BIRTHDAY || listType == ListType.ANNIVERSARY) {
                this.adapter.setVisibleCount(i2);
            } else {
                this.adapter.setVisibleCount(this.recognizedUsers.size());
            }
        } else {
            // A list that fits goes to the adapter unchanged with no counts set, so onUserDelete
            // then removes from a single shared list.
            this.adapter = new RecognizedUserAdapter2(i, listType, this.recognizedUsers, this.deletable);
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        if (this.deletable) {
            this.adapter.setDeleteListener(this);
        }
        this.adapter.setClickListener(onUserClickListener);
        if (this.scrollMode == 1) {
            setLayoutManager(new GridLayoutManager(getContext(), 4));
        } else {
            setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        }
    }
}
