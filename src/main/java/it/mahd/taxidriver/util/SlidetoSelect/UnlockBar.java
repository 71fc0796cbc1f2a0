/*
 * Builds the bar from a SeekBar with a label laid over it. The label fades as the knob moves. On
 * release the bar checks whether the knob reached the end, springs back to 0, and only then calls
 * the listener. The listener runs only for a drag that reaches the end.
 */
package it.mahd.taxidriver.util.SlidetoSelect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A slide-to-confirm bar: the driver drags the knob to the end to confirm the action its label
 * names; letting go earlier springs it back. Each confirmation calls the listener once.
 */
public class UnlockBar extends RelativeLayout {
    private final SeekBar seekBar;
    private final TextView label;
    private OnUnlockListener listener;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        // A maximum of 100 makes progress a percentage, so the label's alpha below is simply 1
        // minus progress/100.
        seekBar.setMax(100);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        // The SeekBar is added first, so the label, added after it, is drawn on top of it.
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(CENTER_VERTICAL);
        addView(label, labelParams);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // For example at progress 40 the label's alpha is 0.6; the reset to 0 brings it
                // back to 1.
                label.setAlpha(1f - progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Read before the reset below, which would otherwise make every release look
                // unconfirmed; only a full drag to 100 counts.
                boolean unlocked = bar.getProgress() >= bar.getMax();
                // Reset on every release, confirmed or not, so the knob always springs back.
                bar.setProgress(0);
                // With no listener set, a full drag still resets the bar but nothing else happens.
                if (unlocked && listener != null) {
                    listener.onUnlock();
                }
            }
        });
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    public String getTextLabel() {
        return label.getText().toString();
    }

    public void setTextLabel(String text) {
        label.setText(text);
    }

    public interface OnUnlockListener {
        void onUnlock();
    }
}
