/*
 * Edits an ARGB colour with four 0 to 255 sliders, alpha first, above which a swatch shows the
 * result. The colour starts from the newInstance argument and is kept in saved state across
 * recreation. Each slider change rewrites one byte and repaints the swatch, and getColor() reads
 * the current value.
 */
package org.brivelor.colorpicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private int color;
    private View swatch;

    public static ColorPickerFragment newInstance(int initialColor) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putInt("color", initialColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so the user's edits survive rotation.
        color = (savedInstanceState != null ? savedInstanceState : getArguments()).getInt("color");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(context);
        swatch.setBackgroundColor(color);
        // 96 dp in pixels; at density 3 this is 288.
        int height = (int) (96 * context.getResources().getDisplayMetrics().density);
        layout.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Shifts 24, 16, 8 and 0 pick the alpha, red, green and blue bytes; each bar keeps its
        // shift as its tag.
        for (int shift = 24; shift >= 0; shift -= 8) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress((color >>> shift) & 0xFF);
            bar.setTag(shift);
            bar.setOnSeekBarChangeListener(this);
            layout.addView(bar);
        }
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("color", color);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int shift = (Integer) bar.getTag();
        // Clears the byte and ors in the new value: shift 16 with progress 0x80 turns 0xFF336699
        // into 0xFF806699.
        color = (color & ~(0xFF << shift)) | (progress << shift);
        swatch.setBackgroundColor(color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    public int getColor() {
        return color;
    }
}
