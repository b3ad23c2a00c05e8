/*
 * Maps drawable names to the int ids that other code passes where a drawable resource is expected.
 * Most fields hold int literals; the rest copy a field of core.R, or are blank finals filled in by
 * the static block at the end of the class. Every field is public, static and final, so after
 * class initialization each value is fixed for the life of the process. The class holds no other
 * state and has no methods, so reading a field is its only use.
 */
package android.drawable.ids;

import core.R;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so the only behaviour
 * it has is class initialization, which assigns the blank finals.
 */
public final class DrawableIds {
   /**
    * Fields set from an int literal are compile-time constants, so javac copies the number into
    * every class that reads them. If a value here changes, those classes must be recompiled or
    * they keep the old number. Across this block the values run from 2131230734 to 2131230819,
    * each one more than the line before: 86 fields for a span of 85.
    */
   public static final int abc_ab_share_pack_mtrl_alpha = 2131230734;
   public static final int abc_action_bar_item_background_material = 2131230735;
   public static final int abc_btn_borderless_material = 2131230736;
   public static final int abc_btn_check_material = 2131230737;
   public static final int abc_btn_check_material_anim = 2131230738;
   public static final int abc_btn_check_to_on_mtrl_000 = 2131230739;
   public static final int abc_btn_check_to_on_mtrl_015 = 2131230740;
   public static final int abc_btn_colored_material = 2131230741;
   public static final int abc_btn_default_mtrl_shape = 2131230742;
   public static final int abc_btn_radio_material = 2131230743;
   public static final int abc_btn_radio_material_anim = 2131230744;
   public static final int abc_btn_radio_to_on_mtrl_000 = 2131230745;
   public static final int abc_btn_radio_to_on_mtrl_015 = 2131230746;
   public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230747;
   public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230748;
   public static final int abc_cab_background_internal_bg = 2131230749;
   public static final int abc_cab_background_top_material = 2131230750;
   public static final int abc_cab_background_top_mtrl_alpha = 2131230751;
   public static final int abc_control_background_material = 2131230752;
   public static final int abc_dialog_material_background = 2131230753;
   public static final int abc_edit_text_material = 2131230754;
   public static final int abc_ic_ab_back_material = 2131230755;
   public static final int abc_ic_arrow_drop_right_black_24dp = 2131230756;
   public static final int abc_ic_clear_material = 2131230757;
   public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230758;
   public static final int abc_ic_go_search_api_material = 2131230759;
   public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230760;
   public static final int abc_ic_menu_cut_mtrl_alpha = 2131230761;
   public static final int abc_ic_menu_overflow_material = 2131230762;
   public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230763;
   public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230764;
   public static final int abc_ic_menu_share_mtrl_alpha = 2131230765;
   public static final int abc_ic_search_api_material = 2131230766;
   public static final int abc_ic_star_black_16dp = 2131230767;
   public static final int abc_ic_star_black_36dp = 2131230768;
   public static final int abc_ic_star_black_48dp = 2131230769;
   public static final int abc_ic_star_half_black_16dp = 2131230770;
   public static final int abc_ic_star_half_black_36dp = 2131230771;
   public static final int abc_ic_star_half_black_48dp = 2131230772;
   public static final int abc_ic_voice_search_api_material = 2131230773;
   public static final int abc_item_background_holo_dark = 2131230774;
   public static final int abc_item_background_holo_light = 2131230775;
   public static final int abc_list_divider_material = 2131230776;
   public static final int abc_list_divider_mtrl_alpha = 2131230777;
   public static final int abc_list_focused_holo = 2131230778;
   public static final int abc_list_longpressed_holo = 2131230779;
   public static final int abc_list_pressed_holo_dark = 2131230780;
   public static final int abc_list_pressed_holo_light = 2131230781;
   public static final int abc_list_selector_background_transition_holo_dark = 2131230782;
   public static final int abc_list_selector_background_transition_holo_light = 2131230783;
   public static final int abc_list_selector_disabled_holo_dark = 2131230784;
   public static final int abc_list_selector_disabled_holo_light = 2131230785;
   public static final int abc_list_selector_holo_dark = 2131230786;
   public static final int abc_list_selector_holo_light = 2131230787;
   public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230788;
   public static final int abc_popup_background_mtrl_mult = 2131230789;
   public static final int abc_ratingbar_indicator_material = 2131230790;
   public static final int abc_ratingbar_material = 2131230791;
   public static final int abc_ratingbar_small_material = 2131230792;
   public static final int abc_scrubber_control_off_mtrl_alpha = 2131230793;
   public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230794;
   public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230795;
   public static final int abc_scrubber_primary_mtrl_alpha = 2131230796;
   public static final int abc_scrubber_track_mtrl_alpha = 2131230797;
   public static final int abc_seekbar_thumb_material = 2131230798;
   public static final int abc_seekbar_tick_mark_material = 2131230799;
   public static final int abc_seekbar_track_material = 2131230800;
   public static final int abc_spinner_mtrl_am_alpha = 2131230801;
   public static final int abc_spinner_textfield_background_material = 2131230802;
   public static final int abc_switch_thumb_material = 2131230803;
   public static final int abc_switch_track_mtrl_alpha = 2131230804;
   public static final int abc_tab_indicator_material = 2131230805;
   public static final int abc_tab_indicator_mtrl_alpha = 2131230806;
   public static final int abc_text_cursor_material = 2131230807;
   public static final int abc_text_select_handle_left_mtrl_dark = 2131230808;
   public static final int abc_text_select_handle_left_mtrl_light = 2131230809;
   public static final int abc_text_select_handle_middle_mtrl_dark = 2131230810;
   public static final int abc_text_select_handle_middle_mtrl_light = 2131230811;
   public static final int abc_text_select_handle_right_mtrl_dark = 2131230812;
   public static final int abc_text_select_handle_right_mtrl_light = 2131230813;
   public static final int abc_textfield_activated_mtrl_alpha = 2131230814;
   public static final int abc_textfield_default_mtrl_alpha = 2131230815;
   public static final int abc_textfield_search_activated_mtrl_alpha = 2131230816;
   public static final int abc_textfield_search_default_mtrl_alpha = 2131230817;
   public static final int abc_textfield_search_material = 2131230818;
   public static final int abc_vector_test = 2131230819;
   /**
    * These fields take their value from core.R rather than a literal. Whether readers inline them
    * depends on whether the core.R field is itself a compile-time constant. If it is not, the
    * value is read when this class initializes.
    */
   public static final int album_ic_crop_icon = R.drawable.album_ic_crop_icon;
   public static final int album_ic_crop_video_icon = R.drawable.album_ic_crop_video_icon;
   public static final int album_menu_album = R.drawable.album_menu_album;
   public static final int album_menu_selected_list = R.drawable.album_menu_selected_list;
   /**
    * Values are not contiguous across groups. Here they resume at 2131230846 after 2131230819, so
    * an id cannot be worked out from its neighbour's id.
    */
   public static final int avd_hide_password = 2131230846;
   public static final int avd_show_password = 2131230847;
   public static final int btn_checkbox_checked_mtrl = 2131230913;
   public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230914;
   public static final int btn_checkbox_unchecked_mtrl = 2131230915;
   public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230916;
   public static final int btn_radio_off_mtrl = 2131230917;
   public static final int btn_radio_off_to_on_mtrl_animation = 2131230918;
   public static final int btn_radio_on_mtrl = 2131230919;
   public static final int btn_radio_on_to_off_mtrl_animation = 2131230920;
   public static final int design_bottom_navigation_item_background = 2131230987;
   public static final int design_fab_background = 2131230988;
   public static final int design_ic_visibility = 2131230989;
   public static final int design_ic_visibility_off = 2131230990;
   /**
    * Blank final: it has no initializer here, and the static block assigns it 2131230991. It is
    * therefore not a constant variable. Readers load it at run time rather than inlining it, and
    * it cannot serve as a switch case label.
    */
   public static final int design_password_eye;
   public static final int design_snackbar_background = 2131230992;
   /**
    * More core.R aliases, placed in alphabetical order among the literal fields. The same inlining
    * rule applies as for the group above.
    */
   public static final int ic_anniversary = R.drawable.ic_anniversary;
   public static final int ic_birthday_cake = R.drawable.ic_birthday_cake;
   /**
    * A literal constant again. It is inlined into callers like the first block, even though it
    * sits among fields that copy core.R.
    */
   public static final int ic_clock_black_24dp = 2131231126;
   public static final int ic_delete_icon = R.drawable.ic_delete_icon;
   public static final int ic_document_preview = R.drawable.ic_document_preview;
   public static final int ic_group = R.drawable.ic_group;
   public static final int ic_keyboard_black_24dp = 2131231235;
   public static final int ic_mtrl_checked_circle = 2131231268;
   public static final int ic_mtrl_chip_checked_black = 2131231269;
   public static final int ic_mtrl_chip_checked_circle = 2131231270;
   public static final int ic_mtrl_chip_close_circle = 2131231271;
   public static final int ic_nav_back = R.drawable.ic_nav_back;
   public static final int ic_tick_icon = R.drawable.ic_tick_icon;
   public static final int material_cursor_drawable = 2131231582;
   /**
    * Blank final like design_password_eye. It gets 2131231583 in the static block, which sits
    * between its neighbours 2131231582 and 2131231584.
    */
   public static final int material_ic_calendar_black_24dp;
   public static final int material_ic_clear_black_24dp = 2131231584;
   /**
    * Blank final, assigned 2131231585 in the static block, between 2131231584 above and 2131231586
    * below.
    */
   public static final int material_ic_edit_black_24dp;
   public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231586;
   public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231587;
   public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231588;
   public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231589;
   public static final int material_ic_menu_arrow_down_black_24dp = 2131231590;
   public static final int material_ic_menu_arrow_up_black_24dp = 2131231591;
   public static final int menu_chat_list = R.menu.menu_chat_list;
   public static final int menu_done = R.drawable.menu_done;
   public static final int menu_feed_search = R.drawable.menu_feed_search;
   public static final int menu_idea = R.drawable.menu_idea;
   public static final int menu_post_feed = R.drawable.menu_post_feed;
   public static final int menu_profile_edit = R.drawable.menu_profile_edit;
   public static final int mtrl_dialog_background = 2131231607;
   /**
    * Blank final, assigned 2131231608 in the static block.
    */
   public static final int mtrl_dropdown_arrow;
   /**
    * Blank final, assigned 2131231609 in the static block. Together with the field above, it fills
    * the run from 2131231607 to 2131231610.
    */
   public static final int mtrl_ic_arrow_drop_down;
   public static final int mtrl_ic_arrow_drop_up = 2131231610;
   /**
    * Blank final, assigned 2131231611 in the static block, between 2131231610 and 2131231612.
    */
   public static final int mtrl_ic_cancel;
   public static final int mtrl_ic_error = 2131231612;
   public static final int mtrl_popupmenu_background = 2131231613;
   public static final int mtrl_popupmenu_background_dark = 2131231614;
   public static final int mtrl_tabs_default_indicator = 2131231615;
   /**
    * Blank final, assigned 2131231616 in the static block. It is the last of the seven declared
    * without an initializer.
    */
   public static final int navigation_empty_icon;
   /**
    * From here the literals skip some numbers, such as 2131231618 between this field and
    * notification_bg. No field in the class holds those skipped values.
    */
   public static final int notification_action_background = 2131231617;
   public static final int notification_bg = 2131231619;
   public static final int notification_bg_low = 2131231620;
   public static final int notification_bg_low_normal = 2131231621;
   public static final int notification_bg_low_pressed = 2131231622;
   public static final int notification_bg_normal = 2131231623;
   public static final int notification_bg_normal_pressed = 2131231624;
   public static final int notification_icon_background = 2131231626;
   public static final int notification_template_icon_bg = 2131231628;
   public static final int notification_template_icon_low_bg = 2131231629;
   public static final int notification_tile_bg = 2131231630;
   public static final int notify_panel_notification_icon_bg = 2131231634;
   public static final int score_icon = R.menu.score_icon;
   /**
    * The remaining literal fields are inlined into callers like the earlier ones. They are not
    * touched by the static block below.
    */
   public static final int test_custom_background = 2131231723;
   public static final int tooltip_frame_dark = 2131231726;
   public static final int tooltip_frame_light = 2131231727;

   static {
      // The static initializer runs once, when the class is first initialized. It runs after the
      // field initializers above, in textual order. Java requires each blank final to be
      // definitely assigned exactly once here. Dropping one assignment, or adding a second, stops
      // the class from compiling. Each value here fills a gap between its alphabetical neighbours:
      // 2131230991 lies between design_ic_visibility_off at 2131230990 and
      // design_snackbar_background at 2131230992.
      design_password_eye = 2131230991;
      material_ic_calendar_black_24dp = 2131231583;
      material_ic_edit_black_24dp = 2131231585;
      // Assignments 2131231608 and 2131231609 go to two consecutive fields. They sit between
      // mtrl_dialog_background at 2131231607 and mtrl_ic_arrow_drop_up at 2131231610.
      mtrl_dropdown_arrow = 2131231608;
      mtrl_ic_arrow_drop_down = 2131231609;
      mtrl_ic_cancel = 2131231611;
      // This is the last step of initialization. Once it completes, all fields of the class hold
      // their final values and any reader sees the ids assigned here.
      navigation_empty_icon = 2131231616;
   }
}
