/*
 * Drives the media edit screen. It binds the pager of full-size previews, a horizontal thumbnail
 * strip, the caption input with its remaining-length label, and the toolbar menu, and passes page,
 * selection, menu and caption events to the presenter. applyLayout must run before showMediaPages,
 * because it creates the thumbAdapter that showMediaPages fills. Caption text moves between the
 * input and each AlbumFile through setCaptionFromFile and saveCaption. A mention query from the
 * caption editor calls getSuggestions, which schedules MentionQueryTask; UserListCallback then
 * writes the results into peopleStore and mentionedPeople through the static accessors.
 */
package album.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cybenex.chat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.widget.ColorProgressBar;
import com.cybenex.hemediapicker.album.widget.HeightWrappingViewPager;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorChatView;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import app.util.AlbumUiUtils;
import app.util.DrawableTint;
import albumutils.KeyboardUtils;
import app.util.WindowUtils;
import app.util.AppExecutors;
import app.listener.ItemClickListener;
import app.listener.ItemLongClickListener;
import mention.MentionListener;
import mvp.AlbumPresenter;
import mvp.AlbumViewBase;
import com.cybenex.socialfeed.mentions.SuggestionsResult;
import app.res.ColorIds;
import android.drawable.ids.DrawableIds;
import app.res.MenuIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import com.cybenex.socialfeed.mentions.DefaultSuggestionsListBuilder;
import suggestor.MentionSuggestor;
import app.album.ui.ThumbnailAdapter;

public class AlbumEditView<Data> extends AlbumViewBase<Data> implements View.OnClickListener, MentionListener, RichEditorChatView.MentionUserListener {

  public HeightWrappingViewPager viewPager;
  public TextView durationText;
  public RichEditorChatView captionEditor;
  public RichEditText captionInput;
  public TextView lengthText;
  public FrameLayout layerView;
  public LinearLayout loadingLayout;
  public Widget widget;
  public final RecyclerView thumbRecyclerView;
  public Activity activity;
  public Toolbar toolbar;
  /**
   * Text colours of lengthText, captured at construction so updateLengthText can restore them
   * after it has shown the over-limit count in red.
   */
  public ColorStateList defaultTextColors;
  public LinearLayoutManager thumbLayoutManager;
  public ThumbnailAdapter thumbAdapter;
  public AppCompatCheckBox selectCheckBox;
  /**
   * Set through setCropDisabled; when true the crop item stays hidden whatever cropAllowed says.
   */
  public boolean cropDisabled;
  /**
   * Chooses the crop icon and action. Type 2 gets the video crop icon and onCropVideo, and type 3
   * hides the crop item entirely.
   */
  public int mediaType;
  /**
   * Copied from applyLayout's displayCrop. prepareMenu shows the crop item only when this is true,
   * cropDisabled is false and mediaType is not 3.
   */
  public boolean cropAllowed;
  public MenuItem cropMenuItem;
  public MenuItem deleteMenuItem;
  public MenuItem doneMenuItem;
  public GroupDetails groupDetails;
  /**
   * The same object as captionEditor, held under this type so UserListCallback can push each new
   * suggestion result to it.
   */
  public MentionSuggestor mentionSuggestor;
  /**
   * Latest mention result set; it stays null until the first mention query has completed.
   */
  public SuggestionsResult peopleStore;
  /**
   * Candidates from the last mention query, cleared and refilled by UserListCallback; the users
   * actually tagged in a caption come from captionInput.getMentionedUsers instead.
   */
  public List<Person> mentionedPeople;

  public AlbumEditView(Activity activity, Widget widget, AlbumPresenter presenter) {
    super(activity, widget, presenter);

    this.widget = widget;
    this.activity = activity;
    this.toolbar = activity.findViewById(ViewIds.toolbar);
    viewPager = activity.findViewById(ViewIds.view_pager);

    LinearLayout bottomLayout = activity.findViewById(ViewIds.layout_bottom);
    durationText = activity.findViewById(ViewIds.tv_duration);
    captionEditor = activity.findViewById(ViewIds.editor);
    captionInput = activity.findViewById(ViewIds.etComment);
    lengthText = activity.findViewById(ViewIds.tvLength);
    layerView = activity.findViewById(ViewIds.layout_layer);
    loadingLayout = activity.findViewById(ViewIds.layout_loading);
    ColorProgressBar progressBar = activity.findViewById(ViewIds.progress_bar);

    this.defaultTextColors = lengthText.getTextColors();

    // Clicks on the overlay go to onClick, which acts only when the clicked view is
    // selectCheckBox.
    layerView.setOnClickListener(this);

    thumbRecyclerView = activity.findViewById(ViewIds.recycler_view);

    // Weight 8 with 3dp margins on every side; setLayoutParams replaces whatever params the layout
    // file gave the editor.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8);
    params.setMargins(Utilities.dpToPx(3, activity.getResources()), Utilities.dpToPx(3, activity.getResources()), Utilities.dpToPx(3, activity.getResources()), Utilities.dpToPx(3, activity.getResources()));
    captionEditor.setLayoutParams(params);
    captionEditor.setPadding(Utilities.dpToPx(10, activity.getResources()));
    captionEditor.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
    captionEditor.setTextColor(activity.getResources().getColor(ColorIds.white));
    captionEditor.setTextHintColor(activity.getResources().getColor(ColorIds.albumSemiWhite));
    captionEditor.setLines(1);
    // 250 is the same limit updateLengthText counts against.
    captionEditor.setMaxLength(250);
    captionEditor.setHorizontalScroll(true);
    captionEditor.setImeOption(6);
    captionEditor.setHint(activity.getResources().getString(StringResourceIds.add_caption));

    captionEditor.setQueryTokenReceiver(this);  // setup mention query listener to receive callback on String available after "@" char
    captionEditor.setMentionUserListener(this);  // setup listener to receive callback on particular user was select from suggestions of mentions
    captionEditor.setSuggestionsListBuilder(new DefaultSuggestionsListBuilder()); //call suggestions builder to modify suggestion list UI

    mentionSuggestor = captionEditor;

    mentionedPeople = new ArrayList<>();

    if(peopleStore != null){
      captionEditor.setPeopleStore(peopleStore,"people-database");
    }
  }

  /**
   * These static accessors let the package's helper classes (MentionQueryTask, UserListCallback,
   * CaptionTextWatcher, UiPostRunnable) read and write this view's state.
   */
  public static int getMediaType(AlbumEditView editView) {
    return editView.mediaType;
  }

  public static Activity getActivity(AlbumEditView editView) {
    return editView.activity;
  }

  public static HeightWrappingViewPager getViewPager(AlbumEditView editView) {
    return editView.viewPager;
  }

  /**
   * Called on the UI thread by UiPostRunnable once the 300 ms debounce in CaptionTextWatcher has
   * passed.
   */
  public static void applyCaptionText(AlbumEditView editView, String text) {
    editView.updateLengthText(text);
  }

  public static GroupDetails getGroupDetails(AlbumEditView editView) {
    return editView.groupDetails;
  }

  public static List<Person> getMentionedPeople(AlbumEditView editView) {
    return editView.mentionedPeople;
  }

  public static Context getHostContext(AlbumEditView editView) {
    return editView.getContext();
  }

  public static SuggestionsResult getPeopleStore(AlbumEditView editView) {
    return editView.peopleStore;
  }

  /**
   * Returns the store it was given, so the call can be used inline.
   */
  public static SuggestionsResult setPeopleStore(AlbumEditView editView, SuggestionsResult store) {
    editView.peopleStore = store;
    return store;
  }

  public static MentionSuggestor getMentionSuggestor(AlbumEditView editView) {
    return editView.mentionSuggestor;
  }

  @Override
  public void applyLayout(boolean displayCaption, boolean displayCrop) {
    // Stored before invalidateMenu at the end of this method, so the rebuilt menu already sees the
    // new value.
    this.cropAllowed = displayCrop;

    WindowUtils.applyTheme(activity, widget.getThemeColor());

    int statusBarColor = widget.getStatusBarColor();
    // With UI style 1, the back icon is tinted dark here; the crop icon is also tinted dark by
    // prepareMenu on every menu rebuild.
    if (widget.getUiStyle() == 1) {
      // When setLightStatusBar reports success the widget's status bar colour is used; otherwise
      // the status bar falls back to the black primary colour.
      if (WindowUtils.setLightStatusBar(activity, true)) WindowUtils.setStatusBarColor(activity, statusBarColor);
      else WindowUtils.setStatusBarColor(activity, getColor(ColorIds.albumColorPrimaryBlack));
      Drawable navigationIcon = getDrawable(DrawableIds.ic_nav_back);
      int colorDarksec = ColorIds.albumIconDark;
      AlbumUiUtils.setDrawableTint(navigationIcon, getColor(colorDarksec));
      setNavigationIcon(navigationIcon);
      // cropMenuItem is null until prepareMenu has run once, so on the first layout this tint is
      // skipped.
      if (cropMenuItem != null) {
        Drawable cropIcon = cropMenuItem.getIcon();
        AlbumUiUtils.setDrawableTint(cropIcon, getColor(colorDarksec));
        cropMenuItem.setIcon(cropIcon);
      }
    } else {
      WindowUtils.setStatusBarColor(activity, statusBarColor);
      setNavigationIcon(DrawableIds.ic_nav_back);
    }
    toolbar.setBackgroundColor(widget.getToolBarColor());

    if (displayCaption) {
      captionInput.setVisibility(View.VISIBLE);
      // Lets a caption longer than the box scroll inside it.
      captionInput.setMovementMethod(new ScrollingMovementMethod());
      lengthText.setVisibility(View.VISIBLE);
    } else {
      captionInput.setVisibility(View.GONE);
      lengthText.setVisibility(View.GONE);
    }

    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

      }

      @Override
      public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);

        // State 2 is ViewPager's settling state and 1 its dragging state; both report the current
        // item, and the idle state 0 is not forwarded.
        if(state == 2){
          AlbumEditView.this.getPresenter().onPageSettled(AlbumEditView
              .getViewPager(AlbumEditView.this).getCurrentItem());
        }else if(state == 1){
          AlbumEditView.this.getPresenter().onPageDragging(AlbumEditView
              .getViewPager(AlbumEditView.this).getCurrentItem());
        }
      }

      @Override public void onPageSelected(int position) {
        AlbumEditView.this.getPresenter().onPageSelected(position);
      }
    });

    // Each caption edit is debounced into a length-label update and is also reported through the
    // presenter; see CaptionTextWatcher.
    captionInput.addTextChangedListener(new CaptionTextWatcher(AlbumEditView.this));


    thumbLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
    thumbRecyclerView.setLayoutManager(thumbLayoutManager);
    thumbRecyclerView.setHasFixedSize(true);
    // Removing the item animator turns off change animations on the strip.
    thumbRecyclerView.setItemAnimator(null);

    thumbAdapter = new ThumbnailAdapter(getContext(), widget);

    thumbAdapter.setClickListener(new ItemClickListener() {

      @Override public void onItemClick(View view, int position) {

      }
    });

    thumbAdapter.setLongClickListener(new ItemLongClickListener() {
      @Override public void onItemLongClick(int position, int viewType) {

      }
    });
    // Of the three thumbnail listeners, only the select listener reaches the presenter, passing
    // the tapped thumbnail's position.
    thumbAdapter.setSelectListener(new ItemClickListener() {
      @Override public void onItemClick(View view, int position) {

        AlbumEditView.this.getPresenter().onItemSelected(position);
      }
    });
    thumbRecyclerView.setAdapter(thumbAdapter);
    // Rebuilds the menu now that cropAllowed has been set.
    invalidateMenu();
  }

  @Override
  public void showMediaPages(int displayStyle, GalleryPagerAdapter<Data> adapter, ArrayList<AlbumFile> albumFiles) {

    invalidateMenu();
    viewPager.setAdapter(adapter);
    thumbAdapter.setData(albumFiles);
    thumbAdapter.refresh();
    // Display style 1 shows the thumbnail strip; any other style hides it.
    if (displayStyle == 1) thumbRecyclerView.setVisibility(View.VISIBLE);
    else thumbRecyclerView.setVisibility(View.GONE);
  }

  @Override
  public void setCaptionFromFile(AlbumFile albumFile) {

    // Emptiness is judged on the display caption, but the input is filled from the raw caption
    // plus its mention list, and the cursor goes to the display caption's length. An empty caption
    // clears the input so the previous page's text does not carry over.
    if (!TextUtils.isEmpty(albumFile.getCaption())) {

      captionInput.setTextWithMentions(albumFile.getRawCaption(), albumFile.getMentionedUsers());
      captionInput.setSelection(albumFile.getCaption().length());
    } else captionInput.setText("");
  }

  @Override
  public void saveCaption(int page, AlbumFile albumFile) {

    // The input's three forms (post text, raw text and mentioned users) are stored both on the
    // file and, by page index, in the presenter.
    albumFile.setCaption(captionInput.getPostText());
    albumFile.setRawCaption(captionInput.getRawText());
    albumFile.setMentionedUsers(captionInput.getMentionedUsers());
    viewPager.getAdapter().notifyDataSetChanged();
    getPresenter().setCaptionText(page, captionInput.getPostText());
    getPresenter().setRawCaption(page, captionInput.getRawText());
    getPresenter().setMentionedPeople(page, captionInput.getMentionedUsers());
  }

  @Override
  public void selectPage(int currentPage) {

    // Keeps the pager, the thumbnail highlight and the strip's scroll position on the same index.
    viewPager.setCurrentItem(currentPage);
    thumbAdapter.setSelectedPosition(currentPage);
    thumbAdapter.refresh();
    thumbRecyclerView.scrollToPosition(currentPage);
  }

  @Override
  public void showDuration(AlbumFile albumFile) {

    // A positive edited duration wins over the original. For example, an edited duration of 0
    // falls back to getDuration().
    if (albumFile.getEditedDuration() > 0) {
      durationText.setText(AlbumUiUtils.formatDuration(albumFile.getEditedDuration()));
    } else {
      durationText.setText(AlbumUiUtils.formatDuration(albumFile.getDuration()));
    }
  }

  @Override
  public void setDurationVisible(boolean displayDuration) {

    durationText.setVisibility(displayDuration ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setGroupDetails(GroupDetails groupDetails) {

    // MentionQueryTask reads these participants, so a null group or an empty participant list
    // means no mention suggestions are produced.
    this.groupDetails = groupDetails;


    if(groupDetails != null && groupDetails.getParticipants() != null &&
        !groupDetails.getParticipants().isEmpty()){

      Utilities.e("Number of participant for caption", String.valueOf(groupDetails
          .getParticipants().size()));
    }
  }

  @Override
  public void setLayerVisible(boolean visible) {

    layerView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setLoadingVisible(boolean visible) {

    loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setMediaType(int mediaType) {

    // Rebuilds the menu so the crop icon and its visibility follow the new type.
    this.mediaType = mediaType;
    invalidateMenu();
  }

  @Override
  public void setCropDisabled(boolean cropDisabled) {

    this.cropDisabled = cropDisabled;
    // Rebuilds the menu so the crop item's visibility follows the new flag.
    invalidateMenu();
  }

  @Override
  public void saveAllCaptions() {

    // Writes the live input only to the current page's entries in the presenter; other pages keep
    // whatever saveCaption last stored for them.
    viewPager.getAdapter().notifyDataSetChanged();
    getPresenter().setCaptionText(viewPager.getCurrentItem(), captionInput.getPostText());
    getPresenter().setRawCaption(viewPager.getCurrentItem(),captionInput.getRawText());
    getPresenter().setMentionedPeople(viewPager.getCurrentItem(),captionInput.getMentionedUsers());
  }

  public void saveCaptionFor(int position, DocFile albumFile) {

    // Like saveAllCaptions but for an explicit position; the caption always comes from the live
    // input, not from the given file.
    viewPager.getAdapter().notifyDataSetChanged();
    getPresenter().setCaptionText(position,captionInput.getPostText());
    getPresenter().setRawCaption(position,captionInput.getRawText());
    getPresenter().setMentionedPeople(position,captionInput.getMentionedUsers());
  }


  /**
   * Shows how many of the 250 characters are left, or how many are over, and hides the label for
   * empty text. For example, 248 characters give 2 with the plural word and the remaining suffix
   * in the default colours, while 251 give 1 with the extra word and the singular, in red. A null
   * text throws on length(), and the exception is caught and printed, leaving the label as it was.
   */
  public final void updateLengthText(String text) {
    try {
      int remaining = 0;
      int textLength = text.length();

      if (textLength >= 1){
        lengthText.setVisibility(View.VISIBLE);
      }
      else{
        lengthText.setVisibility(View.GONE);
      }

      // Exactly 250 characters gives 0 remaining, which takes the singular word just as 1 does.
      if (textLength <= 250) {
        remaining = 250 - textLength;
        String finalText = String.valueOf(remaining)
            + (remaining==1 || remaining == 0 ? getString(StringResourceIds.character) :
            getString(StringResourceIds.characters)) + getString(StringResourceIds.remaining);

        lengthText.setText(finalText);
        lengthText.setTextColor(defaultTextColors);
      } else if (textLength > 250) {
        remaining = textLength - 250;
        String finalText = String.valueOf(remaining) + (getString(StringResourceIds.extra))
            + (remaining==1 || remaining == 0 ? getString(StringResourceIds.character) :
            getString(StringResourceIds.characters));
        lengthText.setText(finalText);
        lengthText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onClick(View v) {
    if (v == selectCheckBox) {
      getPresenter().onSelectChanged();
    }
  }

  @Override
  public void prepareMenu(Menu menu) {
    // Clearing first lets each invalidateMenu call rebuild the menu without duplicating items.
    menu.clear();
    getMenuInflater().inflate(MenuIds.album_menu_crop, menu);
    cropMenuItem = menu.findItem(ViewIds.album_menu_crop);
    deleteMenuItem = menu.findItem(ViewIds.album_menu_delete);
    doneMenuItem = menu.findItem(ViewIds.album_menu_done);


    // With a widget, the icons are tinted with its menu icon colour; without one, the plain
    // drawables are used.
    if(widget != null){
      deleteMenuItem.setIcon(DrawableTint.getTintedDrawable(activity, DrawableIds.ic_delete_icon, widget.getMenuIconColor()));
      doneMenuItem.setIcon(DrawableTint.getTintedDrawable(activity, DrawableIds.ic_tick_icon, widget.getMenuIconColor()));
    }else{
      deleteMenuItem.setIcon(DrawableIds.ic_delete_icon);
      doneMenuItem.setIcon(DrawableIds.ic_tick_icon);
    }

    // Type 2 gets the video crop icon and every other type gets the image crop icon.
    if (mediaType == 2) {

      if (widget != null) {
        cropMenuItem.setIcon(DrawableTint.getTintedDrawable(activity, DrawableIds.album_ic_crop_video_icon, widget.getMenuIconColor()));
      } else {
        cropMenuItem.setIcon(DrawableIds.album_ic_crop_video_icon);
      }

    } else {

      if (widget != null) {
        cropMenuItem.setIcon(DrawableTint.getTintedDrawable(activity, DrawableIds.album_ic_crop_icon, widget.getMenuIconColor()));
      } else {
        cropMenuItem.setIcon(DrawableIds.album_ic_crop_icon);
      }

    }

    // This dark tint replaces the widget tint set just above.
    if (widget != null && widget.getUiStyle() == 1) {
      Drawable cropIcon = cropMenuItem.getIcon();
      AlbumUiUtils.setDrawableTint(cropIcon, getColor(ColorIds.albumIconDark));
      cropMenuItem.setIcon(cropIcon);
    }

    // Checked in order: type 3 or cropDisabled hides crop, and otherwise cropAllowed decides.
    if (mediaType == 3 || cropDisabled) {
      cropMenuItem.setVisible(false);
    } else if (cropAllowed) {
      cropMenuItem.setVisible(true);
    } else {
      cropMenuItem.setVisible(false);
    }
  }

  @Override
  public void onMenuItemSelected(final MenuItem item) {
    // The dispatch runs inside an AppExecutors task rather than directly in the menu callback.
    AppExecutors.getInstance().execute(new AppExecutors.TaskCallback() {
      @Override
      public void run() {
        int itemId = item.getItemId();
        if (itemId == ViewIds.album_menu_done) {
          getPresenter().onDone();
        } else if (itemId == ViewIds.album_menu_delete) {
          getPresenter().delete();
        } else if (itemId == ViewIds.album_menu_crop) {
          // For crop on any type but 2, the keyboard is hidden first; itemId is already known to
          // be the crop item, so the inner checks end in onCrop.
          if (mediaType == 2) {
            getPresenter().onCropVideo();
          } else {
            KeyboardUtils.hide(activity);
            if (itemId == ViewIds.album_menu_done) {
              getPresenter().onDone();
            } else if (itemId == ViewIds.album_menu_delete) {
              getPresenter().delete();
            } else if (itemId == ViewIds.album_menu_crop) {
              if (mediaType == 2) {
                getPresenter().onCropVideo();
              } else {
                getPresenter().onCrop();
              }
            }
          }
        }
      }
    });
  }

  @Override
  public List<String> getSuggestions(final QueryToken queryToken) {
    List<String> lists = new ArrayList<>();

    Handler handler = new Handler(Looper.getMainLooper());

    lists.add("people-database");


    handler.postDelayed(new MentionQueryTask(this, queryToken),2);

    return lists;
  }



}
