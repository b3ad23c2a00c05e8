/*
 * Shows a pager preview of the documents chosen for sending and lets the user caption them with
 * mentions, delete items and confirm. readExtras styles a SelectedPreviewView from the intent's
 * Widget and options. Only after the storage permission is granted is the checked list read from
 * the intent and bound to a DocPreviewAdapter. Selection and confirmation also write into the
 * static DocActivity.checkedDocs, so its positions must line up with the local checkedDocs.
 * Results leave through the static docResultCallback or cancelCallback, and finish clears both.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;

import callback.ResultCallback;

import com.cybenex.chat.new_models.GroupDetails;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BasePermissionActivity;
import com.cybenex.hemediapicker.album.widget.HeightWrappingViewPager;
import com.cybenex.util.Utilities;

import contract.SelectedListPresenter;

import helper.ActivityUtils;

import java.util.ArrayList;

import preview.DocPreviewAdapter;
import preview.SelectedPreviewView;

import app.res.LayoutIds;
import app.res.ViewIds;

public class SelcetedDocListActivity extends BasePermissionActivity implements SelectedListPresenter {

    /**
     * Static result hooks; when one is null, the matching report does nothing.
     */
    public static ResultCallback<ArrayList<DocFile>> docResultCallback;
    public static ResultCallback<String> cancelCallback;

    public Widget widget;

    public int initialPosition;
    public int choiceMode;
    /**
     * Static, so all instances share it; parameters also named currentPosition shadow it, and
     * this.currentPosition still writes this static field.
     */
    public static int currentPosition;

    public SelectedPreviewView editor;
    public HeightWrappingViewPager viewPager;
    public DocPreviewAdapter pagerAdapter;
    /**
     * Starts empty and is replaced wholesale in onPermissionGranted, so callbacks that index it
     * before then find no items.
     */
    public ArrayList<DocFile> checkedDocs = new ArrayList<DocFile>();

    public boolean allowCaption;
    public boolean allowEdit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.init(this);

        setContentView(LayoutIds.album_activity_selceted_list);
        readExtras();
        requestPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                PERMISSION_STORAGE_API_30 : PERMISSION_STORAGE, 210);
    }

    public final void readExtras() {
        Bundle bundle = getIntent().getExtras();

        widget = bundle.getParcelable("KEY_INPUT_WIDGET");
        int function = bundle.getInt("KEY_INPUT_FUNCTION");

        choiceMode = bundle.getInt("KEY_INPUT_CHOICE_MODE");
        initialPosition = bundle.getInt("KEY_INPUT_CURRENT_POSITION");
        allowCaption = bundle.getBoolean("KEY_INPUT_ALLOW_CAPTION");
        allowEdit = bundle.getBoolean("KEY_INPUT_ALLOW_EDIT");
        boolean allowCompression = bundle.getBoolean("KEY_INPUT_ALLOW_COMPRESSION");
        boolean editMode = bundle.getBoolean("KEY_INPUT_EDIT_MODE");
        int limitCount = bundle.getInt("KEY_INPUT_LIMIT_COUNT");
        GroupDetails groupDetails = bundle.getParcelable("extra_group_info");

        // The editor receives this activity as its SelectedListPresenter, so its events come back
        // to the callbacks below.
        editor = new SelectedPreviewView<>(this, widget, this);

        editor.setEditOptions(allowCaption, allowEdit);
        editor.setToolbarColor(widget.getToolBarColor());
        editor.setStatusBarColor(widget.getToolBarColor());
        // The loading state stays on until onPermissionGranted binds the adapter.
        editor.setLoading(true);

        editor.setGroupDetails(groupDetails);

        viewPager = findViewById(ViewIds.view_pager);
        // With captions off, the input and its divider are removed from layout with GONE rather
        // than merely hidden.
        if (allowCaption) {
            editor.captionInput.setVisibility(View.VISIBLE);
            editor.captionInput.setMovementMethod(new ScrollingMovementMethod());
            editor.captionDivider.setVisibility(View.VISIBLE);
        } else {
            editor.captionInput.setVisibility(View.GONE);
            editor.captionDivider.setVisibility(View.GONE);
        }

    }

    @Override
    public void showCaption(int currentPosition) {
        // Tests getCaption for emptiness but fills the input from getRawCaption plus the mentioned
        // users, then places the cursor at getCaption's length.
        if (!TextUtils.isEmpty(checkedDocs.get(currentPosition).getCaption())) {
            editor.captionInput.setTextWithMentions(checkedDocs.get(currentPosition).getRawCaption(), checkedDocs.get(currentPosition).getMentionedUsers());
            editor.captionInput.setSelection(checkedDocs.get(currentPosition).getCaption().length());
        } else {
            editor.captionInput.setText("");
        }
    }

    @Override
    public void onMentionsChanged(int currentPosition, ArrayList<MentionedUser> users) {
        // The item's own mention list is cleared and refilled in place rather than replaced.
        checkedDocs.get(currentPosition).getMentionedUsers().clear();
        checkedDocs.get(currentPosition).getMentionedUsers().addAll(users);
    }

    @Override
    public void onItemSelected(int currentPosition) {
        // Flags the same position in DocActivity.checkedDocs, relying on both lists sharing
        // positions.
        DocActivity.checkedDocs.get(currentPosition).setSelected(true);
        checkedDocs.get(currentPosition).setSelected(true);
        this.currentPosition = currentPosition;
        refreshTitle();
        editor.setCurrentItem(currentPosition);

        // Runs after the static position is set, so the caption shown matches the page now
        // current.
        showCaption(this.currentPosition);
        ActivityUtils.update(this);
    }
    public final void refreshTitle(){
        // choice mode 1 shows the position counter, 2 shows no title
        switch (choiceMode) {
            case 1: {
                // Example: currentPosition 0 with three docs gives "1 / 3"; any choiceMode other
                // than 1 or 2 leaves the title unchanged.
                editor.setTitle(currentPosition + 1 + " / " + checkedDocs.size());
                break;
            }
            case 2: {
                editor.setTitle("");
                break;
            }
        }
    }
    @Override
    public void onCaptionUpdated(int currentPosition) {
        try {
            // The bound is checked against the local checkedDocs, which is the list indexed here.
            if (currentPosition < checkedDocs.size()) {
                // The editor saves the caption first, then the item takes the input's text, the
                // pager redraws, and onCaptionChanged stores the same text again; any exception is
                // printed and swallowed.
                editor.saveDocCaption(currentPosition, checkedDocs.get(currentPosition));
                checkedDocs.get(currentPosition).setCaption(editor.captionInput.getText().toString());
                viewPager.getAdapter().notifyDataSetChanged();
                onCaptionChanged(currentPosition,editor.captionInput.getText().toString());


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTitleUpdate() {
        refreshTitle();
    }

    @Override
    public void onCropClick() {}

    @Override
    public void onRawCaptionChanged(int position, String caption) {
        checkedDocs.get(position).setRawCaption(caption);
        if (!TextUtils.isEmpty(caption)) {
            Utilities.e("RawCaption", caption);
        }

    }

    @Override
    public void onCaptionChanged(int position, String caption) {
        checkedDocs.get(position).setCaption(caption);

    }

    @Override
    public void onTrimClick() {}



    @Override
    public void onComplete() {
        // The shared list is replaced by this list before the callback fires, and the callback
        // must run before finish clears it.
        DocActivity.checkedDocs = checkedDocs;
        if (docResultCallback != null) {
            docResultCallback.onResult(DocActivity.checkedDocs);
        }
        finish();
    }


    @Override
    public void onPreviewItemClick(int currentPosition) {
        editor.setCurrentItem(currentPosition);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 simply closes this screen.
        if (requestCode == 10) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        cancelSelection();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Reading the list only after permission means checkedDocs is the empty initial list until
        // this point.
        checkedDocs = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
        pagerAdapter = new DocPreviewAdapter(this, checkedDocs);
        viewPager.setAdapter(pagerAdapter);
        editor.setLoading(false);
        // The title counter starts from initialPosition.
        currentPosition = initialPosition;
        refreshTitle();
    }


    @Override
    public void onPermissionDenied(int requestCode) {
        finish();
    }

    public final void cancelSelection() {
        if (cancelCallback != null) {
            cancelCallback.onResult("User canceled.");
        }
        finish();
    }

    @Override
    public void delete() {
        // The removed doc's own index is kept so later ones can be shifted down; for example,
        // indices 0,1,2,3 with 1 removed become 0,2,3 and then 0,1,2.
        int index = checkedDocs.get(currentPosition).getIndex();

        checkedDocs.remove(currentPosition);

        // shift the index of every document that followed the removed one
        for (int i = 0; i < checkedDocs.size(); i++) {
            if (checkedDocs.get(i).getIndex() > index) {
                checkedDocs.get(i).setIndex(checkedDocs.get(i).getIndex() - 1);
            }
        }
        // Clamps to the new last item: removing position 3 of four leaves size 3, so
        // currentPosition becomes 2; position 0 is never decremented.
        if (currentPosition > 0 && currentPosition >= checkedDocs.size()) {
            currentPosition -= 1;
        }
        // An empty list is reported through the result callback, and the screen closes.
        if (checkedDocs.size() == 0) {
            if (docResultCallback != null) {
                docResultCallback.onResult(checkedDocs);
            }
            finish();
        } else {
            // A fresh adapter makes the pager drop the removed page, then onItemSelected reselects
            // the clamped position and refreshes the caption and title.
            pagerAdapter = new DocPreviewAdapter(this, checkedDocs);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            onItemSelected(currentPosition);
            refreshTitle();
        }
    }

    @Override
    public void finish() {
        // Because the static callbacks are cleared here, any result must be reported before finish
        // is called, and they stay null until set again.
        docResultCallback =null;
        cancelCallback = null;

        super.finish();
    }
}
