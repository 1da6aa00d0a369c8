/*
 * Edits an integer preference with a seek bar. The range min..max maps to bar positions
 * 0..(max-min): the progress field holds the offset, and min+progress is what gets persisted and
 * passed to change listeners. Attributes read at construction set the range, the discrete look and
 * an optional percent scale. On bind it finds or inflates the bar, registers itself as the bar's
 * listener and syncs the range, position and value label. User moves must pass callChangeListener
 * before they are accepted, and during a drag only the label follows the thumb until the touch
 * ends.
 */
package com.fb.splitscreencreator.creator.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fb.companion.util.DisplayUtils;
import com.fb.companion.app.AppUtils;
import com.fb.splitscreencreator.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private int max = 100;
    private int min = 0;
    /**
     * -1 means plain numbers are shown; any other value switches the label to a percentage of this
     * scale.
     */
    private int percentScale = -1;
    /**
     * Offset from min, kept within 0..max-min by setProgressValue.
     */
    private int progress;
    private boolean discrete;
    /**
     * True between touch start and touch stop, so onProgressChanged leaves committing to
     * onStopTrackingTouch.
     */
    private boolean isTracking;
    /**
     * XML default captured by onGetDefaultValue; when it is null, onSetInitialValue falls back to
     * min.
     */
    private Object currentValue;
    /**
     * Null until a bind finds the label, and null again if the bound layout lacks it;
     * updateValueText then sets no text.
     */
    private TextView valueText;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Clamps p into 0..max-min. For example, with min 10 and max 50, p 45 becomes 40 and is
     * persisted as 50. If the clamped value equals the current progress, nothing is persisted or
     * notified. User drags pass notifyChange false.
     */
    private void setProgressValue(int p, boolean notifyChange) {
        if (p > max - min) {
            p = max - min;
        }

        if (p < 0) {
            p = 0;
        }

        if (p != progress) {
            progress = p;
            persistInt(progress + min);

            if (notifyChange) {
                notifyChanged();
            }
        }
    }

    /**
     * Uses the setters so a changed range calls notifyChanged; setMax runs before setMin. The
     * widget layout with the value label is only set when attributes are given.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
            setMax(a.getInt(R.styleable.SeekBarPreference_max, max));
            setMin(a.getInt(R.styleable.SeekBarPreference_min, min));
            discrete = a.getBoolean(R.styleable.SeekBarPreference_discrete, false);
            percentScale = a.getInt(R.styleable.SeekBarPreference_max_percentage, -1);
            a.recycle();
            setWidgetLayoutResource(R.layout.preference_widget_seekbar_text);
        }
    }

    private void onSeekBarUserChange(SeekBar seekBar) {
        int val = seekBar.getProgress();

        // If callChangeListener(...) rejects the new value, the bar snaps back to the last accepted progress.
        if (val != progress) {
            // Listeners get the stored value, not the offset: with min 10 and the bar at 5, they
            // are offered 15.
            if (callChangeListener(Integer.valueOf(val + min))) {
                setProgressValue(val, false);
            } else {
                seekBar.setProgress(progress);
            }
        }
    }

    private void updateValueText(int progress) {
        // With a percent scale set, the value is shown as a percentage of that scale
        String text = percentScale != -1
                      ? String.valueOf((int) AppUtils.remap(min + progress, 0.0, percentScale, 0.0, 100.0)) + " %"
                      : String.valueOf(min + progress);

        if (valueText != null) {
            valueText.setText(text);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Missing integer falls back to min; the cached value is read later by onSetInitialValue.
        currentValue = a.getInteger(index, min);
        return currentValue;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state class, including the plain base state saved when the preference is
        // persistent, goes straight to the base class.
        if (!state.getClass().equals(SeekBarPreference.SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SeekBarPreference.SavedState myState = (SeekBarPreference.SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        progress = myState.progress;
        max = myState.max;
        // Triggers a rebind so the bar shows the restored position and range.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        valueText = (TextView) holder.findViewById(R.id.seek_bar_text);

        SeekBar seekBar;
        // Uses a bar with id seek_bar if the layout has one; otherwise it builds one.
        View view = holder.findViewById(R.id.seek_bar);

        if (view == null) {
            // The layout has no seek bar: inflate one and place it below the summary
            Context context = getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            seekBar = (SeekBar) inflater.inflate(discrete
                                                 ? R.layout.preference_widget_seekbar_discrete
                                                 : R.layout.preference_widget_seekbar, null);
            seekBar.setPadding(DisplayUtils.dpToPx(8.0F), 0, DisplayUtils.dpToPx(8.0F), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setClipToOutline exists only from API 21, hence the version check.
                seekBar.setClipToOutline(false);
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.addRule(RelativeLayout.BELOW, android.R.id.summary);
            lp.topMargin = DisplayUtils.dpToPx(8.0F);
            seekBar.setLayoutParams(lp);

            // The BELOW rule in lp only takes effect when the summary's parent is a
            // RelativeLayout.
            ViewGroup vg = (ViewGroup) holder.findViewById(android.R.id.summary).getParent();
            vg.addView(seekBar, lp);
        } else {
            seekBar = (SeekBar) view;
        }

        // The listener is set before setProgress, so this sync reaches onProgressChanged with
        // fromUser false and only refreshes the label.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(max - min);
        seekBar.setProgress(progress);
        seekBar.setEnabled(isEnabled());
        updateValueText(progress);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted stored value is read, then min is subtracted to get an
        // offset: persisted 25 with min 10 gives progress 15.
        int modifiedDefaultValue = currentValue == null ? min : (Integer) currentValue;
        setValue((restoreValue ? getPersistedInt(progress) : modifiedDefaultValue) - min);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // When isPersistent() is true, only the base state is saved and the fields below are not kept.
        if (isPersistent()) {
            return superState;
        } else {
            SeekBarPreference.SavedState myState = new SeekBarPreference.SavedState(superState);
            myState.progress = progress;
            myState.max = max;
            return myState;
        }
    }

    public void setMax(int max) {
        // Only the field changes and a rebind is requested; progress is not re-clamped here.
        if (max != this.max) {
            this.max = max;
            notifyChanged();
        }
    }

    public void setMin(int min) {
        if (min != this.min) {
            this.min = min;
            notifyChanged();
        }
    }

    /**
     * Takes an offset from min, not the stored value, and notifies so the row rebinds.
     */
    public void setValue(int value) {
        setProgressValue(value, true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // User changes outside a drag, such as key presses, are committed at once.
        if ((fromUser && !isTracking)) {
            onSeekBarUserChange(seekBar);
        }

        // Uses the bar's own position, so the label follows the thumb even before the value is
        // accepted.
        updateValueText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;

        // Commits the drag's final position. If a listener rejects it, the bar snaps back and the
        // label is reset from the accepted progress.
        if (seekBar.getProgress() != progress) {
            onSeekBarUserChange(seekBar);
        }

        updateValueText(progress);
    }

    /**
     * Parcel order is the base state, then progress, then max; the reading constructor must keep
     * that order.
     */
    private static class SavedState extends Preference.BaseSavedState {
        /**
         * A raw Creator whose overridden methods delegate to the typed helpers above them.
         */
        public static final Parcelable.Creator<SeekBarPreference.SavedState> CREATOR = new Parcelable.Creator() {
            public SeekBarPreference.SavedState createState(Parcel in) {
                return new SeekBarPreference.SavedState(in);
            }

            public SeekBarPreference.SavedState[] newStateArray(int size) {
                return new SeekBarPreference.SavedState[size];
            }

            @Override
            public Object createFromParcel(Parcel in) {
                return createState(in);
            }

            @Override
            public Object[] newArray(int size) {
                return newStateArray(size);
            }
        };
        int progress;
        int max;

        public SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
            max = in.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(progress);
            dest.writeInt(max);
        }
    }
}
