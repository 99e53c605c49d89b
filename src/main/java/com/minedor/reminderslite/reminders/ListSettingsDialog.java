/*
 * Shows a full-screen dialog for editing one card's title, color and icon. The color and icon
 * buttons are built in code, and each carries its value in its view tag. Clicking one updates only
 * the preview and the selectedColor or selectedIconId field. Done copies those choices and the
 * trimmed title into the card, then calls OnSaveListener.onSave; Cancel leaves the card untouched.
 * show() and dismiss() scale the current activity's content down and back up when that activity is
 * an ActivityInterceptor.
 */
package com.minedor.reminderslite.reminders;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.interceptors.ActivityInterceptor;
import ui.AdDialog;
import com.minedor.reminderslite.utils.Colors;
import com.minedor.reminderslite.utils.ImageUtils;
import com.minedor.reminderslite.utils.Utils;
import com.minedor.reminderslite.views.EditTextBackEvent;
import listeners.OutsideTouchListener;

import java.util.ArrayList;

public class ListSettingsDialog extends AdDialog {


    /**
     * The card is edited in place: Done writes into this same object before calling onSave.
     */
    private final Tables.T_CARD card;
    /**
     * Called only from DoneClickListener, after the card's fields have been updated.
     */
    private final OnSaveListener saveListener;
    /**
     * Assigned in onCreate, then read by dismiss() and by every click listener.
     */
    private EditTextBackEvent titleView;
    private ImageView iconView;
    /**
     * Stays zero until a swatch is clicked; while it is zero, Done leaves card.N_COLOR unchanged.
     */
    private int selectedColor;
    /**
     * Stays zero until an icon is clicked; while it is zero, Done leaves card.N_IMAGE_ID
     * unchanged.
     */
    private int selectedIconId;

    public ListSettingsDialog(Activity context, Tables.T_CARD card, OnSaveListener saveListener) {
        super(context, R.style.SlideDialogTopDown);
        this.card = card;
        this.saveListener = saveListener;
    }

    /**
     * Builds one centered row of six circular color swatches inside R.id.color_holder. Each view's
     * tag holds its color int, which ColorClickListener reads.
     */
    private void addColorButtons() {
        ViewGroup colorHolder = findViewById(R.id.color_holder);
        ArrayList<Integer> mColors = new ArrayList<>();
        mColors.add(Colors.ICON_RED);
        mColors.add(0xFFEE892B);
        mColors.add(Colors.ICON_YELLOW);
        mColors.add(Colors.ICON_GREEN);
        mColors.add(Colors.ICON_BLUE_LIGHT);
        mColors.add(Colors.ICON_BLUE);
        // Each swatch is 43dp with 5dp margins on every side, so it takes 53dp across, and the six
        // take 318dp.
        int btSize = Utils.dpToPx(43);
        int btSpace = Utils.dpToPx(5);
        LinearLayout colorRow = new LinearLayout(getContext());
        colorRow.setOrientation(LinearLayout.HORIZONTAL);
        colorRow.setGravity(Gravity.CENTER);
        colorRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        for (Integer colorInt : mColors) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btSize, btSize);
            params.leftMargin = btSpace;
            params.rightMargin = btSpace;
            params.topMargin = btSpace;
            params.bottomMargin = btSpace;
            View buttonView = new View(getContext());
            buttonView.setTag(colorInt);
            buttonView.setLayoutParams(params);
            buttonView.setBackgroundResource(R.drawable.shape_circle);
            ImageUtils.setStateDrawableColor(buttonView, colorInt);
            buttonView.setOnClickListener(new ColorClickListener());
            colorRow.addView(buttonView);
        }
        colorHolder.addView(colorRow);
    }

    /**
     * Lays out 18 icons as three centered rows of six. Each tag holds the ImageUtils id rather
     * than the drawable resource, and that id is what IconClickListener stores.
     */
    private void addIconButtons() {
        ViewGroup iconHolder = findViewById(R.id.icon_holder);
        LinearLayout iconRow = new LinearLayout(getContext());
        iconRow.setOrientation(LinearLayout.HORIZONTAL);
        iconRow.setGravity(Gravity.CENTER);
        iconRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        iconRow.addView(createIconView(R.drawable.ic_image1, ImageUtils.IMAGE_1));
        iconRow.addView(createIconView(R.drawable.ic_image2, ImageUtils.IMAGE_2));
        iconRow.addView(createIconView(R.drawable.ic_image3, ImageUtils.IMAGE_3));
        iconRow.addView(createIconView(R.drawable.ic_image4, ImageUtils.IMAGE_4));
        iconRow.addView(createIconView(R.drawable.ic_image5, ImageUtils.IMAGE_5));
        iconRow.addView(createIconView(R.drawable.ic_image6, ImageUtils.IMAGE_6));
        iconHolder.addView(iconRow);
        LinearLayout iconRow2 = new LinearLayout(getContext());
        iconRow2.setOrientation(LinearLayout.HORIZONTAL);
        iconRow2.setGravity(Gravity.CENTER);
        iconRow2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        iconRow2.addView(createIconView(R.drawable.ic_image7, ImageUtils.IMAGE_7));
        iconRow2.addView(createIconView(R.drawable.ic_image8, ImageUtils.IMAGE_8));
        iconRow2.addView(createIconView(R.drawable.ic_image9, ImageUtils.IMAGE_9));
        iconRow2.addView(createIconView(R.drawable.ic_image10, ImageUtils.IMAGE_10));
        iconRow2.addView(createIconView(R.drawable.ic_image11, ImageUtils.IMAGE_11));
        iconRow2.addView(createIconView(R.drawable.ic_image12, ImageUtils.IMAGE_12));
        iconHolder.addView(iconRow2);
        LinearLayout iconRow3 = new LinearLayout(getContext());
        iconRow3.setOrientation(LinearLayout.HORIZONTAL);
        iconRow3.setGravity(Gravity.CENTER);
        iconRow3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        iconRow3.addView(createIconView(R.drawable.ic_image13, ImageUtils.IMAGE_13));
        iconRow3.addView(createIconView(R.drawable.ic_image14, ImageUtils.IMAGE_14));
        iconRow3.addView(createIconView(R.drawable.ic_image15, ImageUtils.IMAGE_15));
        iconRow3.addView(createIconView(R.drawable.ic_image16, ImageUtils.IMAGE_16));
        iconRow3.addView(createIconView(R.drawable.ic_image17, ImageUtils.IMAGE_17));
        iconRow3.addView(createIconView(R.drawable.ic_image18, ImageUtils.IMAGE_18));
        iconHolder.addView(iconRow3);
    }

    /**
     * Returns a 43dp circular button sized and spaced like the color swatches, showing imgId and
     * tagged with iconId.
     */
    private ImageView createIconView(int imgId, int iconId) {
        int btSize = Utils.dpToPx(43);
        int btSpace = Utils.dpToPx(5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btSize, btSize);
        params.leftMargin = btSpace;
        params.rightMargin = btSpace;
        params.topMargin = btSpace;
        params.bottomMargin = btSpace;
        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(params);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setImageResource(imgId);
        icon.setTag(iconId);
        icon.setBackgroundResource(R.drawable.shape_circle);
        // Padding of twice btSpace on each side leaves about 43 - 20 = 23dp for the drawable,
        // scaled with CENTER_INSIDE.
        icon.setPadding(btSpace << 1, btSpace << 1, btSpace << 1, btSpace << 1);
        icon.setOnClickListener(new IconClickListener());
        // Every icon button gets the same fixed color; the chosen color tints only the preview
        // iconView.
        ImageUtils.setStateDrawableColor(icon, Color.parseColor("#515151"));
        return icon;
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, while titleView is still in the dialog's window.
        Utils.hideSoftInput(titleView);
        super.dismiss();
        // Mirrors the scaleContentDown() call made in show().
        if (MainApplication.getCurrentActivity() != null && MainApplication.getCurrentActivity() instanceof ActivityInterceptor)
            ((ActivityInterceptor) MainApplication.getCurrentActivity()).scaleContentUp();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setDimAmount(0.7f);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setNavigationBarColor(Colors.colorPrimaryVariant);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.dialog_list_settings);
        // setLayout after setContentView stretches the dialog window over the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.onCreate(savedInstanceState);
        titleView = findViewById(R.id.title_view);
        // The previews start from the card's stored title, color and icon.
        titleView.setText(card.N_TITLE);
        titleView.setTextColor(card.N_COLOR);
        iconView = findViewById(R.id.list_icon);
        iconView.setImageResource(ImageUtils.getImageForId(card.N_IMAGE_ID));
        ImageUtils.setStateDrawableColor(iconView, card.N_COLOR);
        addColorButtons();
        addIconButtons();
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View.OnClickListener doneListener = new DoneClickListener();
        findViewById(R.id.button_done).setOnClickListener(doneListener);
        // Touches on R.id.dialog_holder go to an OutsideTouchListener that is given this dialog.
        findViewById(R.id.dialog_holder).setOnTouchListener(new OutsideTouchListener(this));
        // A card with an empty title opens with the keyboard up on the title field.
        if (TextUtils.isEmpty(card.N_TITLE))
            Utils.showSoftInput(titleView);
    }

    @Override
    public void show() {
        // scaleContentDown() runs before the dialog appears; scaleContentUp() runs after it is dismissed.
        if (MainApplication.getCurrentActivity() != null && MainApplication.getCurrentActivity() instanceof ActivityInterceptor)
            ((ActivityInterceptor) MainApplication.getCurrentActivity()).scaleContentDown();
        super.show();
    }

    /**
     * Called only when Done is pressed with a non-empty title; by then the card already holds the
     * new values.
     */
    public interface OnSaveListener {
        void onSave();
    }

    private class DoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Utils.hideSoftInput(titleView);
            // An empty title leaves the card as it is, like Cancel.
            if (TextUtils.isEmpty(titleView.getText().toString().trim())) {
                dismiss();
                return;
            }
            // Zero means no swatch was picked while the dialog was open, so the stored color is
            // kept.
            if (selectedColor != 0)
                card.N_COLOR = selectedColor;
            // The same rule applies to the icon: zero keeps the stored image id.
            if (selectedIconId != 0)
                card.N_IMAGE_ID = selectedIconId;
            // The title is replaced with the trimmed text, and onSave stores the card.
            card.N_TITLE = titleView.getText().toString().trim();
            if (!TextUtils.isEmpty(card.N_TITLE)) {
                saveListener.onSave();
            }
            // dismiss() also hides the keyboard and scales the activity content back up.
            dismiss();
        }
    }

    /**
     * Records the tapped icon's id and shows its image in the preview; the card changes only on
     * Done.
     */
    private class IconClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Utils.hideSoftInput(titleView);
            // The tag was set to an ImageUtils id in createIconView and is unboxed from Integer
            // here.
            selectedIconId = (int) v.getTag();
            iconView.setImageResource(ImageUtils.getImageForId(selectedIconId));
        }
    }

    /**
     * Recolors both the title text and the preview icon; the card keeps its color unless Done is
     * pressed.
     */
    private class ColorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Utils.hideSoftInput(titleView);
            selectedColor = (Integer) v.getTag();
            titleView.setTextColor(selectedColor);
            ImageUtils.setStateDrawableColor(iconView, selectedColor);
        }
    }
}
