/*
 * Settings page for the dial keys' placement, shape and size, drawn around a live DialKeysView
 * preview. Clicks on the placement and shape thumbnails go through selectPlacement and
 * selectShape, which move the highlight between thumbnails and push the choice into the key view.
 * The size seek bar, handled by DialSizeSeekBarListener, is enabled only for custom placement.
 * onRefresh derives the seek bar's range and position from the key view's widths, and the key
 * view's settings are saved when the page pauses.
 */
package com.evletec.dialer.log;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evletec.dialer.DialKeysView;
import com.evletec.dialer.MainActivity;
import com.evletec.dialer.ThemeColors;
import com.evletec.dialer.listener.IndexListener;
import com.evletec.dialer.listener.PageListener;
import com.evletec.dialer_lite.R;

public class EditDialFragment extends Fragment implements OnClickListener, PageListener, IndexListener {

    /**
     * Package-private so DialSizeSeekBarListener can read the placement and widths and resize the
     * keys.
     */
    DialKeysView dialKeysView;
    /**
     * Also written by DialSizeSeekBarListener when it clamps the progress.
     */
    SeekBar sizeSeekBar;

    private View bottomLayout;
    private View rootView;

    /**
     * Background color for thumbnails that are not chosen; onCreateView replaces it with the
     * edit_bg resource color.
     */
    int unselectedColor = -1;

    /**
     * Enables or disables the size label, the seek bar and its min and max labels together. Of the
     * placements, only custom (3) enables them.
     */
    private void setSizeControlsEnabled(boolean enabled) {
        View view = rootView.findViewById(R.id.tvSize);
        view.setEnabled(enabled);
        view.invalidate();

        view = rootView.findViewById(R.id.seekBarSize);
        view.setEnabled(enabled);
        view.invalidate();

        view = rootView.findViewById(R.id.textViewSizeMin);
        view.setEnabled(enabled);
        view.invalidate();

        view = rootView.findViewById(R.id.textViewSizeMax);
        view.setEnabled(enabled);
        view.invalidate();
    }

    private void bindClickListener(int resId) {
        ((ImageView)rootView.findViewById(resId)).setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // The bar spans max minus min minus 1, and its progress is the current width minus min.
        // For example, min 40, max 100 and width 70 give a range of 0 to 59 and a progress of 30,
        // so the top of the bar means width 99.
        sizeSeekBar.setMax(dialKeysView.getMaxw() - dialKeysView.getMinw() - 1);
        sizeSeekBar.setProgress(dialKeysView.getDialWidth()-dialKeysView.getMinw());
        sizeSeekBar.invalidate();
    }

    @Override
    public void onIndexChanged(int recentIndex) {
        // Index 0 reloads the speed-dial labels on the preview keys; other indexes are ignored.
        if(recentIndex == 0) {
            dialKeysView.loadSpeedDialLabels();
            dialKeysView.invalidate();
        }
    }

    // placement 0: center, 1: left, 2: right, 3: custom
    @Override
    public void selectPlacement(int dialPlacement) {
        // The highlight on the current placement's thumbnail is cleared first, then the new one is
        // marked. The key view's placement changes last, so the first switch still sees the old
        // value.
        ImageView iv = null;

        switch(dialKeysView.getPlacement()) {
            case 0:
                iv = rootView.findViewById(R.id.imageViewCenter);
                break;
            case 1:
                iv = rootView.findViewById(R.id.imageViewLeft);
                break;
            case 2:
                iv = rootView.findViewById(R.id.imageViewRight);
                break;
            case 3:
                iv = rootView.findViewById(R.id.imageViewCustom);
                break;
        }

        if(iv != null) {
            iv.setBackgroundColor(unselectedColor);
        }

        switch(dialPlacement) {
            case 0:
                iv = rootView.findViewById(R.id.imageViewCenter);
                setSizeControlsEnabled(false);
                break;
            case 1:
                iv = rootView.findViewById(R.id.imageViewLeft);
                setSizeControlsEnabled(false);
                break;
            case 2:
                iv = rootView.findViewById(R.id.imageViewRight);
                setSizeControlsEnabled(false);
                break;
            case 3:
                iv = rootView.findViewById(R.id.imageViewCustom);
                setSizeControlsEnabled(true);
                break;
        }

        if(iv != null) {
            iv.setBackgroundResource(R.drawable.placement_pg);
        }

        dialKeysView.setPlacement(dialPlacement);
    }

    // shape 0: rect, 1: circle
    @Override
    public void selectShape(int dialShape) {
        // Any value other than 0 counts as circle. Both thumbnails are repainted each time, so
        // only one looks selected.
        ImageView rectView = rootView.findViewById(R.id.imageViewRect);
        ImageView circleView = rootView.findViewById(R.id.imageViewCircle);
        if(dialShape == 0) {
            rectView.setBackgroundResource(R.drawable.placement_pg);
            circleView.setBackgroundColor(unselectedColor);
        } else {
            rectView.setBackgroundColor(unselectedColor);
            circleView.setBackgroundResource(R.drawable.placement_pg);
        }
        dialKeysView.setShape(dialShape);
    }

    @Override
    public void onClick(View v) {
        // Each thumbnail calls its selector only when its value differs from the current one, so
        // tapping the chosen option again does nothing.
        int id = v.getId();
        if(id == R.id.imageViewCenter) {
            if(dialKeysView.getPlacement() != 0) {
                selectPlacement(0);
            }
        } else if(id == R.id.imageViewLeft) {
            if(dialKeysView.getPlacement() != 1) {
                selectPlacement(1);
            }
        } else if(id == R.id.imageViewRight) {
            if(dialKeysView.getPlacement() != 2) {
                selectPlacement(2);
            }
        } else if(id == R.id.imageViewCustom) {
            if(dialKeysView.getPlacement() != 3) {
                selectPlacement(3);
            }
        } else if(id == R.id.imageViewRect) {
            if(dialKeysView.getShape() != 0) {
                selectShape(0);
            }
        } else if(id == R.id.imageViewCircle) {
            if(dialKeysView.getShape() != 1) {
                selectShape(1);
            }
        }
    }


    /**
     * Inflates the editor, themes the bottom bar, binds the six thumbnails and links the seek bar
     * to the key view, which reports back through this fragment as its options handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fm_edit_dial, container, false);

        ThemeColors themeColors = new ThemeColors(rootView.getContext());
        bottomLayout = rootView.findViewById(R.id.layoutBottom);
        themeColors.applyViewBackground(bottomLayout);

        bindClickListener(R.id.imageViewCenter);
        bindClickListener(R.id.imageViewLeft);
        bindClickListener(R.id.imageViewRight);
        bindClickListener(R.id.imageViewCustom);
        bindClickListener(R.id.imageViewRect);
        bindClickListener(R.id.imageViewCircle);

        sizeSeekBar = rootView.findViewById(R.id.seekBarSize);
        // Steps of one, since each progress unit adds one to the key width in
        // DialSizeSeekBarListener.
        sizeSeekBar.incrementProgressBy(1);

        dialKeysView = rootView.findViewById(R.id.dial_keys_view);
        dialKeysView.setDensity(MainActivity.displayDensity);
        dialKeysView.setOptionsHandler(this);

        dialKeysView.setLayoutRoot(rootView);

        // Attached only after dialKeysView is assigned, because the listener reads that field on
        // every drag.
        sizeSeekBar.setOnSeekBarChangeListener(new DialSizeSeekBarListener(this));

        unselectedColor = rootView.getResources().getColor(R.color.edit_bg);

        return rootView;
    }

    @Override
    public void onPause() {
        // The key view's settings are saved each time the page leaves the foreground, before the
        // framework's own pause handling.
        dialKeysView.savePreferences();
        super.onPause();
    }
}
