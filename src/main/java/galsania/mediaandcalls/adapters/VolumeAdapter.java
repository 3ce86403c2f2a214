/*
 * Shows one expandable card per volume controller, each with a radio group for the state (none,
 * locked or range), a single seek bar for a locked level, and a range bar for a range.
 * ViewHolder.bind fills the widgets and wires their listeners. onBindViewHolder then attaches an
 * InternalCallbackImpl, which writes each user change into the row's entity before forwarding it
 * with its stream type to the outer Callback. When AppData turns on minimum volume, both bars are
 * held at or above 20% of the stream's maximum. Because the callback is attached only after bind,
 * the initial radio check made during bind reports no state change.
 */
package galsania.mediaandcalls.adapters;

import android.animation.LayoutTransition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alespero.expandablecardview.ExpandableCardView;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.List;

import galsania.mediaandcalls.R;
import galsania.mediaandcalls.db.AppData;
import galsania.mediaandcalls.db.dao.State;
import galsania.mediaandcalls.db.dao.VolumeControllerEntity;

public class VolumeAdapter extends RecyclerView.Adapter<VolumeAdapter.ViewHolder> {
    /**
     * Null until setData is called; getItemCount then reports 0.
     */
    private List<VolumeControllerEntity> dataSet;
    public VolumeAdapter.Callback callback;

    public VolumeAdapter(VolumeAdapter.Callback callback) { this.callback = callback;}

    /**
     * Keeps the caller's list reference and rebinds every row.
     */
    public void setData(List<VolumeControllerEntity> dataSet) {
        this.dataSet = dataSet;
        notifyDataSetChanged();
    }

    public List<VolumeControllerEntity> getData() { return dataSet; }

    @Override
    public VolumeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.volume_item, parent, false);
        return new VolumeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VolumeAdapter.ViewHolder holder, int position) {
        // bind must run before setCallBack. bind clears the holder's callback, so attaching the
        // callback first would lose it.
        VolumeControllerEntity data = dataSet.get(position);
        holder.bind(data);
        // The anonymous callback captures this row's entity and updates it in place, so the outer
        // callback receives the entity with the new values already set.
        holder.setCallBack(new InternalCallbackImpl(data) {
            @Override
            public void onStateChanged(State state) {
                volumeController.setState(state);
                callback.onStateChanged(volumeController, volumeController.getStreamType(), state);
            }

            @Override
            public void onSeekBarValueChanged(int volumeLevel) {
                volumeController.setCurrentVolume(volumeLevel);
                callback.onSeekBarValueChanged(volumeController, volumeController.getStreamType());
            }

            @Override
            public void onRangeBarValueChanged(int minVolume, int maxVolume) {
                volumeController.setRangeMin(minVolume);
                volumeController.setRangeMax(maxVolume);
                callback.onRangeBarValueChanged(volumeController, volumeController.getStreamType());
            }
        });
    }


    @Override
    public int getItemCount() {
        return dataSet == null ? 0 : dataSet.size();
    }

    /**
     * Holder-level events carry only widget values. InternalCallbackImpl supplies the entity they
     * belong to.
     */
    private interface InternalCallback {
        void onStateChanged(State state);

        void onSeekBarValueChanged(int seekBarValue);

        void onRangeBarValueChanged(int rangeMin, int rangeMax);
    }

    private static abstract class InternalCallbackImpl implements InternalCallback {
        VolumeControllerEntity volumeController;

        public InternalCallbackImpl(VolumeControllerEntity volumeController) {
            this.volumeController = volumeController;
        }
    }

    /**
     * seekBarValue carries the level last dragged to from touch start to touch release, when it is
     * reported.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public final ExpandableCardView card;
        public RadioGroup radioGroup;
        public RangeSeekBar rangeSeekBar;
        public SeekBar seekBar;
        public TextView textViewName;
        private int seekBarValue;
        private VolumeAdapter.InternalCallback callBack;

        public ViewHolder(View root) {
            super(root);
            card = findViewById(R.id.profile);
            radioGroup = findViewById(R.id.radioGroup);
            rangeSeekBar = findViewById(R.id.rangeSeekBar);
            seekBar = findViewById(R.id.seekBar);
            textViewName = findViewById(R.id.textViewItemName);
        }

        public void bind(VolumeControllerEntity data) {
            // Each bind installs a fresh transition that animates children appearing in the row's
            // root layout.
            LayoutTransition lt = new LayoutTransition();
            lt.enableTransitionType(LayoutTransition.APPEARING);
            ((ViewGroup) itemView).setLayoutTransition(lt);

            textViewName.setText(data.getNameResId());
            card.setTitle(data.getNameResId());
            card.setIcon(data.getIconResId());
            // The previous entity's listener would clamp this row to that entity's floor.
            seekBar.setOnSeekBarChangeListener(null);
            // The max is set before the progress because SeekBar clamps progress to the current
            // max. For example, with an old max of 7, a new max of 15 and a level of 12, setting
            // the progress first would give 7.
            seekBar.setMax(data.getMaxLevel());
            seekBar.setProgress(data.getCurrentVolume());

            rangeSeekBar.setSeekBarMode(RangeSeekBar.SEEKBAR_MODE_RANGE);
            // Example: with max 15, a stored rangeMin of 1 and minimum volume on, the left thumb
            // is placed at the floor, 3.
            rangeSeekBar.setRange(0f, data.getMaxLevel());
            rangeSeekBar.setValue(AppData.getInstance(itemView.getContext()).isMinimumVolumeActivated() ? Math.max(data.getRangeMin(), minimumLevel(data)) : data.getRangeMin(), data.getRangeMax());

            // The listener is attached before the initial setChecked below, so the initial state
            // also sets which bar is visible. INVISIBLE keeps the layout space of the hidden bar.
            // The previous entity's callback is dropped first, so that setChecked reports nothing.
            callBack = null;
            // NONE shows the level bar disabled, LOCKED shows it enabled, and RANGE shows only the
            // range bar.
            radioGroup.setOnCheckedChangeListener((g, id) -> {
                switch (id) {
                    case R.id.rbNone:
                        if (callBack != null)
                            callBack.onStateChanged(State.NONE);
                        seekBar.setVisibility(View.VISIBLE);
                        seekBar.setEnabled(false);
                        rangeSeekBar.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.rbLocked:
                        if (callBack != null)
                            callBack.onStateChanged(State.LOCKED);
                        seekBar.setVisibility(View.VISIBLE);
                        seekBar.setEnabled(true);
                        rangeSeekBar.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.rbRange:
                        if (callBack != null)
                            callBack.onStateChanged(State.RANGE);
                        seekBar.setVisibility(View.INVISIBLE);
                        seekBar.setEnabled(true);
                        rangeSeekBar.setVisibility(View.VISIBLE);
                        break;
                }
            });
            ((RadioButton) radioGroup.getChildAt(data.getState().getValue())).setChecked(true);

            // Attached after setProgress. A stored level below the floor is therefore shown as is
            // until the seek bar next changes.
            seekBar.setOnSeekBarChangeListener(onSeekBarChangedListener(data));

            // Attached after setValue. Changes made from code arrive with isFromUser false and are
            // ignored by the listener.
            rangeSeekBar.setOnRangeChangedListener(onRangeChangedListener(data));
        }


        private SeekBar.OnSeekBarChangeListener onSeekBarChangedListener(VolumeControllerEntity data) {
            return new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Keep the volume at or above 20% of the maximum when the minimum is enforced
                    if (AppData.getInstance(seekBar.getContext()).isMinimumVolumeActivated()) {
                        // Example: with max 15 the floor is 3.0, so a drag to 2 is pushed back to
                        // 3. setProgress then calls this method again with fromUser false.
                        float minValue = minimumLevel(data);
                        if (progress < minValue) {
                            seekBar.setProgress(Math.round(minValue));
                            return;
                        }
                    }
                    // Only user drags update seekBarValue; progress set from code does not.
                    if (fromUser)
                        seekBarValue = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // A touch that does not move the thumb reports the level it shows.
                    seekBarValue = seekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The level is reported once, on release, instead of at every step of the
                    // drag.
                    if (callBack != null)
                        callBack.onSeekBarValueChanged(seekBarValue);
                }
            };
        }

        private OnRangeChangedListener onRangeChangedListener(VolumeControllerEntity data) {
            return new OnRangeChangedListener() {
                @Override
                public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                    if (isFromUser) {
                        if (AppData.getInstance(seekBar.getContext()).isMinimumVolumeActivated()) {
                            float minValue = minimumLevel(data);
                            if (leftValue < minValue) {
                                view.setValue(minValue, rightValue);
                                return;
                            }
                        }
                        // Float positions are truncated, so 3.7 is reported as 3. When the left
                        // thumb is clamped, this branch returns before reporting anything.
                        if (callBack != null && isFromUser)
                            callBack.onRangeBarValueChanged((int) leftValue, (int) rightValue);
                    }
                }

                // Both touch hooks do nothing; range changes are reported from onRangeChanged as
                // they happen.
                @Override
                public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                }

                @Override
                public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                }
            };
        }

        /** The floor while minimum volume is on: 20% of the stream's maximum. */
        private static float minimumLevel(VolumeControllerEntity data) {
            return data.getMaxLevel() * 20.0F / 100.0F;
        }

        /**
         * Set by onBindViewHolder after bind. Until then, every listener checks for null and
         * reports nothing.
         */
        public void setCallBack(VolumeAdapter.InternalCallback callBack) { this.callBack = callBack; }

        private <T extends View> T findViewById(int id) {  return itemView.findViewById(id);}
    }

    /**
     * Receives the entity already updated with the new state, level or range, together with its
     * stream type.
     */
    public interface Callback {
        void onRangeBarValueChanged(VolumeControllerEntity data, int streamType);

        void onStateChanged(VolumeControllerEntity data, int streamType, State state);

        void onSeekBarValueChanged(VolumeControllerEntity data, int streamType);
    }
}
