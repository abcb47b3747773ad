/*
 * Robolectric tests check the generated resource constants against the packaged resources. Every R
 * constant must resolve to a resource of the same type and name in the com.qn.csb package. The
 * layouts must inflate and, taken together, define exactly the declared ids, and the two
 * styleables must read their attributes. Each theme must be either a floating dialog or full
 * screen. JUnit builds a new instance for each test, so each test gets the shared application
 * Context and its Resources through these fields.
 */
package com.qn.csb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void everyConstantNamesItsResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                // Styleable fields hold attribute arrays or indexes into them, not resource ids,
                // so they are checked separately from every other nested R class.
                if (type == R.styleable.class) {
                    if (f.getType() == int.class) {
                        // An index field such as DottedLine_dotColor splits once at the first
                        // underscore into the array name DottedLine and the attribute name
                        // dotColor. The array entry at that index must then be the attr named
                        // dotColor.
                        String[] parts = f.getName().split("_", 2);
                        int attr = ((int[]) R.styleable.class.getField(parts[0]).get(null))[f.getInt(null)];
                        assertEquals("attr/" + parts[1], res.getResourceTypeName(attr) + "/" + res.getResourceEntryName(attr));
                    }
                    // The int[] array fields themselves are skipped once their index fields have
                    // been checked.
                    continue;
                }
                int id = f.getInt(null);
                assertEquals("com.qn.csb", res.getResourcePackageName(id));
                // R field names replace dots with underscores, so the entry name is mapped the
                // same way before comparing; for example, a style named QSGame.Dialog must match
                // the field style.QSGame_Dialog.
                assertEquals(type.getSimpleName() + "/" + f.getName(),
                        res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
            }
        }
        // Two spot checks on actual values: the app name string and an opaque gray with 0x66 in
        // each channel.
        assertEquals("Game Account", res.getString(R.string.app_name));
        assertEquals(0xFF666666, res.getColor(R.color.qs_gray_6, null));
    }

    @Test
    public void everyLayoutInflatesWithItsIds() throws Exception {
        int[][] layoutAndId = {
            {R.layout.qs_aas_view, R.id.qs_aas_bt_confirm},
            {R.layout.qs_account_info_adapter, R.id.qs_default_login_list_smrz},
            {R.layout.qs_age_tips_dialog, R.id.qs_age_tips_iv},
            {R.layout.qs_agreement_view, R.id.qs_agreement_content},
            {R.layout.qs_auto_login_view, R.id.qs_auto_login_iv_switchuser},
            {R.layout.qs_child_account_info_view, R.id.qs_child_know_bt},
            {R.layout.qs_child_adapter, R.id.qs_chlid_iv_info},
            {R.layout.qs_child_choice_view, R.id.qs_child_lv},
            {R.layout.qs_default_login_view, R.id.qs_defaultlogin_userlist},
            {R.layout.qs_dialog_add_child_account, R.id.qs_et_child_account_nickname},
            {R.layout.qs_dialog_addition, R.id.qs_additon_bt_noagree},
            {R.layout.qs_dialog_age, R.id.qs_age_wv},
            {R.layout.qs_dialog_agreement, R.id.qs_argeement_webview},
            {R.layout.qs_dialog_device_debug, R.id.qs_device_debug_copy},
            {R.layout.qs_dialog_notice, R.id.qs_notice_iv},
            {R.layout.qs_dialog_notice_land, R.id.qs_notice_close},
            {R.layout.qs_float_dialog, R.id.qs_floatButton},
            {R.layout.qs_forgot_pwd_view, R.id.qs_forgot_pwd_et_code},
            {R.layout.qs_function_view, R.id.huanyu_function_title},
            {R.layout.qs_normal_login_view, R.id.qs_account_login_tv_yinsi},
            {R.layout.qs_phone_login_view, R.id.qs_phone_login_by_code_bt_getCode},
            {R.layout.qs_progressbar, R.id.qs_progress_text},
            {R.layout.qs_register_view, R.id.qs_pwd_sec_iv_eye},
            {R.layout.qs_user_center_view, R.id.qs_top_view},
            {R.layout.qssdk_splashview, R.id.qs_logo},
        };
        // The table needs one row per layout constant, so a layout added without a row fails here.
        assertEquals(R.layout.class.getFields().length, layoutAndId.length);
        Set<Integer> found = new HashSet<>();
        for (int[] pair : layoutAndId) {
            // The throwaway parent lets the root's layout params be resolved, and passing false
            // keeps the root from being attached to it.
            View root = LayoutInflater.from(context).inflate(pair[0], new FrameLayout(context), false);
            // The id's entry name is the failure message, so an assertion failure names the view
            // that is missing.
            assertNotNull(res.getResourceEntryName(pair[1]), root.findViewById(pair[1]));
            collectIds(root, found);
        }
        Set<Integer> all = new HashSet<>();
        for (Field f : R.id.class.getFields()) {
            all.add(f.getInt(null));
        }
        // Set equality checks both directions: every declared id must appear in some layout, and
        // no inflated view may carry an id outside R.id.
        assertEquals(all, found);
    }

    /**
     * Depth-first walk that records every id other than NO_ID. Ids repeated across layouts
     * collapse in the set.
     */
    private static void collectIds(View view, Set<Integer> ids) {
        if (view.getId() != View.NO_ID) {
            ids.add(view.getId());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectIds(group.getChildAt(i), ids);
            }
        }
    }

    @Test
    public void styleablesReadTheirAttributes() {
        // Attributes are given as raw strings, so this checks that "#ff0000" is parsed into
        // Color.RED.
        AttributeSet dotted = Robolectric.buildAttributeSet().addAttribute(R.attr.dotColor, "#ff0000").build();
        TypedArray line = context.obtainStyledAttributes(dotted, R.styleable.DottedLine);
        assertEquals(Color.RED, line.getColor(R.styleable.DottedLine_dotColor, 0));
        // A reference string must resolve to the drawable's resource id, not to a color or a
        // string.
        AttributeSet withDelete = Robolectric.buildAttributeSet().addAttribute(R.attr.delSrc, "@drawable/qs_delete").build();
        TypedArray edit = context.obtainStyledAttributes(withDelete, R.styleable.ETWithDelete);
        assertEquals(R.drawable.qs_delete, edit.getResourceId(R.styleable.ETWithDelete_delSrc, 0));
    }

    @Test
    public void themesAreDialogsOrFullScreen() {
        // The second column is 1 for a dialog, which must be floating and not full screen, and 0
        // for a theme that must be full screen and not floating.
        int[][] styleAndDialog = {
            {R.style.QSGame_AgeTips_Dialog, 1},
            {R.style.QSGame_Dialog, 1},
            {R.style.QSGame_Theme_FullScreen, 0},
            {R.style.QSGame_Theme_Translucent_FullScreen, 0},
        };
        for (int[] pair : styleAndDialog) {
            // A fresh theme for each style keeps attributes set by an earlier style from leaking
            // into the next check.
            Resources.Theme theme = res.newTheme();
            theme.applyStyle(pair[0], true);
            TypedArray window = theme.obtainStyledAttributes(
                    new int[] {android.R.attr.windowIsFloating, android.R.attr.windowFullscreen});
            // The default of false means that an attribute the style never sets counts as false.
            assertEquals(pair[1] == 1, window.getBoolean(0, false));
            assertEquals(pair[1] == 0, window.getBoolean(1, false));
        }
    }
}
