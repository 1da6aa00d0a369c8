/*
 * A preference showing a seek bar and a value text, with its range, discrete style and percentage
 * display read from XML attributes. progress is stored relative to min (0..max-min), while the
 * persisted value and the value sent to listeners are absolute (progress + min). While the user
 * drags, only the text changes. The value is checked and committed when tracking stops, or at once
 * for non-drag input. When the preference is not persistent, SavedState carries progress and max
 * across instance-state saves.
 */
package com.fb.companion.preference.views;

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

import com.fb.companion.R;
import com.fb.companion.app.AppUtils;
import com.fb.companion.util.DisplayUtils;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private Object defaultValue;
    private boolean discrete;
    private int max = 100;
    private int min = 0;
    /**
     * A value of -1 turns off percentage display.
     */
    private int maxPercentage = -1;
    private int progress;
    private TextView textView;
    /**
     * True between start and stop of a touch drag, so intermediate values are not committed.
     */
    private boolean trackingTouch;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void setProgressInternal(int progress, boolean updateTitle) {
        // Clamps to 0..max-min. For example, with min 10 and max 50, 60 becomes 40 and 50 is
        // persisted.
        if (progress > max - min) {
            progress = max - min;
        }

        if (progress < 0) {
            progress = 0;
        }

        if (progress != this.progress) {
            this.progress = progress;
            persistInt(progress + min);

            // User drags pass false because the seek bar already shows the value, so a rebind is
            // not needed.
            if (updateTitle) {
                notifyChanged();
            }
        }
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
            setMax(array.getInt(R.styleable.SeekBarPreference_max, max));
            setMin(array.getInt(R.styleable.SeekBarPreference_min, min));
            discrete = array.getBoolean(R.styleable.SeekBarPreference_discrete, false);
            maxPercentage = array.getInt(R.styleable.SeekBarPreference_max_percentage, -1);
            array.recycle();

            // The widget layout is only set when attributes were supplied.
            setWidgetLayoutResource(R.layout.preference_widget_seekbar_text);
        }
    }

    private void handleUserProgress(SeekBar seekBar) {
        final int newValue = seekBar.getProgress();

        if (newValue == progress) {
            return;
        }

        // The listener sees the absolute value. If it rejects the value, the seek bar snaps back
        // to the stored progress.
        if (callChangeListener(Integer.valueOf(newValue + min))) {
            setProgressInternal(newValue, false);
        } else {
            seekBar.setProgress(progress);
        }
    }

    private void updateValueText(int val) {
        String value;

        // For example, with maxPercentage 200 and min 0, a progress of 50 shows "25 %". The cast
        // truncates fractions.
        if (maxPercentage != -1) {
            double percent = AppUtils.remap(val + min, 0, maxPercentage, 0, 100);
            value = String.valueOf((int) percent) + " %";
        } else {
            value = String.valueOf(val + min);
        }

        if (textView != null) {
            textView.setText(value);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index) {
        // The default is cached in a field because onSetInitialValue uses this field rather than
        // its own argument.
        defaultValue = array.getInteger(index, min);
        return defaultValue;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState, produced when the preference is not persistent, restores
        // progress and max; min is not restored.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            progress = savedState.savedProgress;
            max = savedState.savedMax;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        textView = (TextView) holder.findViewById(R.id.seek_bar_text);

        SeekBar seekbar;
        View seekarea = holder.findViewById(R.id.seek_bar);

        // If the layout has no seek_bar, one is inflated and added under the summary. The
        // summary's parent is assumed to be a RelativeLayout, given the params used.
        if (seekarea == null) {
            seekbar = (SeekBar) LayoutInflater.from(getContext()).inflate(discrete ? R.layout.preference_widget_seekbar_discrete : R.layout.preference_widget_seekbar, null);
            seekbar.setPadding(DisplayUtils.dpToPx(8), 0, DisplayUtils.dpToPx(8), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                seekbar.setClipToOutline(false);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.BELOW, android.R.id.summary);
            params.topMargin = DisplayUtils.dpToPx(8);
            seekbar.setLayoutParams(params);

            ViewGroup container = (ViewGroup) holder.findViewById(android.R.id.summary).getParent();
            container.addView(seekbar, params);
        } else {
            seekbar = (SeekBar) seekarea;
        }

        seekbar.setOnSeekBarChangeListener(this);
        // The seek bar works in relative units, from 0 to max-min.
        seekbar.setMax(max - min);
        seekbar.setProgress(progress);
        seekbar.setEnabled(isEnabled());

        updateValueText(progress);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        int value;

        if (this.defaultValue == null) {
            value = min;
        } else {
            value = (int) this.defaultValue;
        }

        // The persisted or default value is absolute, so subtracting min converts it to relative
        // progress before clamping.
        setProgress((restoreValue ? getPersistedInt(progress) : value) - min);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable parcelable = super.onSaveInstanceState();

        // A persistent preference keeps its value in SharedPreferences, so only the superclass
        // state is saved.
        if (isPersistent()) {
            return parcelable;
        } else {
            SavedState savedState = new SavedState(parcelable);
            savedState.savedProgress = progress;
            savedState.savedMax = max;
            return savedState;
        }
    }

    public void setMax(int max) {
        // Changing max or min notifies the view but does not re-clamp progress.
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

    public void setProgress(int progress) {
        setProgressInternal(progress, true);
    }

    // SeekBar.OnSeekBarChangeListener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Dragging only updates the text here. Programmatic changes are not committed through this
        // path.
        if (fromUser && !trackingTouch) {
            handleUserProgress(seekBar);
        }

        updateValueText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        trackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        trackingTouch = false;

        // Commits the drag's final position. The text then shows progress, which is the old value
        // if the listener rejected the change.
        if (seekBar.getProgress() != progress) {
            handleUserProgress(seekBar);
        }

        updateValueText(progress);
    }

    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int savedMax;
        int savedProgress;

        public SavedState(Parcel source) {
            super(source);
            // The read order, progress then max, must match the write order in writeToParcel.
            savedProgress = source.readInt();
            savedMax = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedProgress);
            dest.writeInt(savedMax);
        }
    }
}
