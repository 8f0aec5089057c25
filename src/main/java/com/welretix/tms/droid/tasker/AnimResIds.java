/*
 * Gives each animation resource name an int field, so code can refer to an anim or animator id
 * through this one class. Most fields read the generated R class, which keeps them equal to the
 * build's ids. Six fields hold fixed hex literals instead, and those keep their value whatever the
 * resource build assigns.
 */
package com.welretix.tms.droid.tasker;

/**
 * Each value must equal the id the resource table gives that name; a mismatch loads a different
 * animation or throws Resources.NotFoundException. These are compile-time constants, so callers
 * inline them, and changing one means recompiling every class that uses it.
 * aapt cannot pin anims, so each field reads R.anim (the fragment_* six are animators in this
 * fragment library); a project anim's field moves from its literal to R.anim with its resource.
 */
public final class AnimResIds {
  /**
   * The first twelve fields, abc_fade_in through abc_tooltip_exit, each copy the R.anim id of the
   * same name.
   */
  public static final int abc_fade_in = R.anim.abc_fade_in;
  public static final int abc_fade_out = R.anim.abc_fade_out;
  public static final int abc_grow_fade_in_from_bottom = R.anim.abc_grow_fade_in_from_bottom;
  public static final int abc_popup_enter = R.anim.abc_popup_enter;
  public static final int abc_popup_exit = R.anim.abc_popup_exit;
  public static final int abc_shrink_fade_out_from_bottom = R.anim.abc_shrink_fade_out_from_bottom;
  public static final int abc_slide_in_bottom = R.anim.abc_slide_in_bottom;
  public static final int abc_slide_in_top = R.anim.abc_slide_in_top;
  public static final int abc_slide_out_bottom = R.anim.abc_slide_out_bottom;
  public static final int abc_slide_out_top = R.anim.abc_slide_out_top;
  public static final int abc_tooltip_enter = R.anim.abc_tooltip_enter;
  public static final int abc_tooltip_exit = R.anim.abc_tooltip_exit;
  /**
   * The activity_anim_ and anim_ fields also read R.anim under unchanged names, so each field
   * matches its resource.
   */
  public static final int activity_anim_activity_in = R.anim.activity_anim_activity_in;
  public static final int activity_anim_activity_in_back = R.anim.activity_anim_activity_in_back;
  public static final int activity_anim_activity_out = R.anim.activity_anim_activity_out;
  public static final int activity_anim_activity_out_back = R.anim.activity_anim_activity_out_back;
  public static final int activity_anim_fade_in = R.anim.activity_anim_fade_in;
  public static final int activity_anim_fade_out = R.anim.activity_anim_fade_out;
  public static final int anim_fade_in = R.anim.anim_fade_in;
  public static final int anim_fade_out = R.anim.anim_fade_out;
  /**
   * The twelve btn_checkbox_ and btn_radio_ fields also read R.anim, each under the identical
   * name.
   */
  public static final int btn_checkbox_to_checked_box_inner_merged_animation = R.anim.btn_checkbox_to_checked_box_inner_merged_animation;
  public static final int btn_checkbox_to_checked_box_outer_merged_animation = R.anim.btn_checkbox_to_checked_box_outer_merged_animation;
  public static final int btn_checkbox_to_checked_icon_null_animation = R.anim.btn_checkbox_to_checked_icon_null_animation;
  public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = R.anim.btn_checkbox_to_unchecked_box_inner_merged_animation;
  public static final int btn_checkbox_to_unchecked_check_path_merged_animation = R.anim.btn_checkbox_to_unchecked_check_path_merged_animation;
  public static final int btn_checkbox_to_unchecked_icon_null_animation = R.anim.btn_checkbox_to_unchecked_icon_null_animation;
  public static final int btn_radio_to_off_mtrl_dot_group_animation = R.anim.btn_radio_to_off_mtrl_dot_group_animation;
  public static final int btn_radio_to_off_mtrl_ring_outer_animation = R.anim.btn_radio_to_off_mtrl_ring_outer_animation;
  public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = R.anim.btn_radio_to_off_mtrl_ring_outer_path_animation;
  public static final int btn_radio_to_on_mtrl_dot_group_animation = R.anim.btn_radio_to_on_mtrl_dot_group_animation;
  public static final int btn_radio_to_on_mtrl_ring_outer_animation = R.anim.btn_radio_to_on_mtrl_ring_outer_animation;
  public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = R.anim.btn_radio_to_on_mtrl_ring_outer_path_animation;
  /**
   * The design_ and fade_and_slide_ fields follow the same pattern, with one R.anim read per name.
   */
  public static final int design_bottom_sheet_slide_in = R.anim.design_bottom_sheet_slide_in;
  public static final int design_bottom_sheet_slide_out = R.anim.design_bottom_sheet_slide_out;
  public static final int design_snackbar_in = R.anim.design_snackbar_in;
  public static final int design_snackbar_out = R.anim.design_snackbar_out;
  public static final int fade_and_slide_in_from_top = R.anim.fade_and_slide_in_from_top;
  public static final int fade_and_slide_out_to_top = R.anim.fade_and_slide_out_to_top;
  /**
   * These read R.animator, not R.anim, so their ids name animator resources, which
   * AnimatorInflater loads. AnimationUtils.loadAnimation, as used by AnimationLoader, reads
   * view-animation XML instead.
   */
  public static final int fragment_close_enter = R.animator.fragment_close_enter;
  public static final int fragment_close_exit = R.animator.fragment_close_exit;
  public static final int fragment_fade_enter = R.animator.fragment_fade_enter;
  public static final int fragment_fade_exit = R.animator.fragment_fade_exit;
  /**
   * Although it sits among the fragment_ fields, this one reads R.anim, not R.animator.
   */
  public static final int fragment_fast_out_extra_slow_in = R.anim.fragment_fast_out_extra_slow_in;
  public static final int fragment_open_enter = R.animator.fragment_open_enter;
  public static final int fragment_open_exit = R.animator.fragment_open_exit;
  /**
   * From here six fields hold literals: rotate_180_down, rotate_180_up, slide_in_from_bottom,
   * slide_in_from_left, slide_out_to_bottom and slide_out_to_left. The literals rise by one in
   * name order, and 0x7f010031 is the one value skipped between 0x7f01002d and 0x7f010033.
   */
  public static final int rotate_180_down = 0x7f01002d;
  public static final int rotate_180_up = 0x7f01002e;
  public static final int slide_in_from_bottom = 0x7f01002f;
  public static final int slide_in_from_left = 0x7f010030;
  /**
   * slide_in_from_right and slide_out_to_right read R.anim while their neighbours are literals, so
   * only these two of the six slide_ fields follow the build's ids.
   */
  public static final int slide_in_from_right = R.anim.slide_in_from_right;
  public static final int slide_out_to_bottom = 0x7f010032;
  public static final int slide_out_to_left = 0x7f010033;
  public static final int slide_out_to_right = R.anim.slide_out_to_right;
}
