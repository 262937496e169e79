package com.mivorio.dev516441.app495156;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for backing the internal activity view
 */

final class ActivityChooserAdapter extends BaseAdapter {

    /**
     * Value indicating how many items should be shown.
     */
    private int maxActivities = 4;

    /**
     * Indicates whether the default activity is in the list.
     */
    private boolean includeDefault = true;

    /**
     * The data model.
     */
    private ActivityDataModel dataModel;

    /**
     * Footer flag.
     */
    private boolean showFooter;

    /**
     * Highlight flag.
     */
    private boolean highlightEnabled;

    /**
     * Reference to the parent chooser view.
     */
    final ActivityChooserView chooserView;

    /**
     * Create a new adapter.
     * @param cview The parent chooser view.
     */
    private ActivityChooserAdapter(ActivityChooserView cview) {
        chooserView = cview;
    }

    /**
     * Delegates to the private constructor. The byte argument is ignored.
     */
    ActivityChooserAdapter(ActivityChooserView cview, byte unused) {
        this(cview);
    }

    /**
     * Measures the content width if all items would be shown.
     *
     * @return The measured content width.
     */
    public int measureContentWidth() {
        // Save the current max activity count.
        final int oldMax = maxActivities;

        // Max the list to measure the width of everything.
        maxActivities = Integer.MAX_VALUE;

        // maxActivities is raised only for this loop and restored afterwards. No change
        // notification is sent either way.
        int measuredWidth = 0;

        // Create an unspecified measure spec.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Both specs are UNSPECIFIED, so each row reports its natural width.
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        final int count = getCount();
        View itemView = null;
        for (int i = 0; i < count; i++) {
            // The view is passed back for reuse. getView inflates a new one only when its id no
            // longer matches the row type, such as on reaching the footer row.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            // Measure.
            measuredWidth = Math.max(measuredWidth, itemView.getMeasuredWidth());
        }

        // Set the old max activity count.
        maxActivities = oldMax;

        return measuredWidth;
    }

    /**
     * Attaches a maximum number of activities that should be shown.
     * @param maxActivities The maximum number of activities that should
     *        be shown.
     */
    public void setMaxActivities(int maxActivities) {
        // Notifies observers only on an actual change, so repeating the same value does nothing.
        if (this.maxActivities != maxActivities) {
            this.maxActivities = maxActivities;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the provider data model.
     * @param dataModel The provider data model.
     */
    public void setDataModel(ActivityDataModel dataModel) {
        // The old model is read through chooserView.adapter, not this.dataModel. The two are the
        // same only when this adapter is chooserView.adapter.
        final ActivityDataModel oldDataModel = chooserView.adapter.dataModel;
        if (oldDataModel != null && chooserView.isShown()) {
            // Observers are moved only while the chooser is shown. An IllegalStateException from
            // unregistering an observer that was not registered is ignored.
            try {
                oldDataModel.unregisterObserver(chooserView.dataSetObserver);
            } catch (IllegalStateException e) {
                // The data set was unregistered to liberally.
            }
        }
        
        this.dataModel = dataModel;
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.dataSetObserver);
        }

        notifyDataSetChanged();
    }

    /**
     * Makes sure that the extra list activity item is shown.
     * @param showFooter {@code true} to show the extra item, {@code false} otherwise.
     */
    public void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    /**
     * Set the default settings.
     *
     * @param includeDefault Whether to include the default activity in the list.
     * @param highlightEnabled Whether to enable the highlight.
     */
    public void setDefaultState(boolean includeDefault, boolean highlightEnabled) {
        // Both flags are written together, and one notification covers a change in either.
        if (this.includeDefault != includeDefault || this.highlightEnabled != highlightEnabled) {
            this.includeDefault = includeDefault;
            this.highlightEnabled = highlightEnabled;
            notifyDataSetChanged();
        }
    }

    /**
     * Throws NullPointerException until a data model is set. getActivityCount, getCount and
     * getItem behave the same way.
     */
    public ResolveInfo getDefaultActivity() {
        return dataModel.getDefaultActivity();
    }

    public int getActivityCount() {
        return dataModel.getActivityCount();
    }

    public int getMaxActivities() {
        return maxActivities;
    }

    public ActivityDataModel getDataModel() {
        return dataModel;
    }

    public boolean isIncludeDefault() {
        return includeDefault;
    }

    @Override
    public int getCount() {
        // Example: 6 activities with a default, includeDefault false, maxActivities 4 and the
        // footer on. 6 - 1 = 5, min(5, 4) = 4, and the footer makes 5.
        int activityCount = dataModel.getActivityCount();
        if (!includeDefault && dataModel.getDefaultActivity() != null) {
            activityCount--;
        }
        int count = Math.min(activityCount, maxActivities);
        if (showFooter) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        switch (getItemViewType(position)) {
            case 0:
                // With the default hidden, adapter row 0 maps to model index 1, and every later
                // row shifts by one.
                if (!includeDefault && dataModel.getDefaultActivity() != null) {
                    position++;
                }
                return dataModel.getActivity(position);

            case 1:
                // The footer row has no data item.
                return null;

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the footer only while showFooter is true. With a count of 5, row 4 is
        // the footer.
        return (showFooter && position == getCount() - 1) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType only ever yields 0 or 1, so this count must stay at least 2.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0: {
                // A recycled footer view carries id 1, so it is re-inflated instead of being
                // reused as an activity row.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = chooserView.context.getPackageManager();
                // Set the icon
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                // getItem already applies the default-skip offset, so position here is the adapter
                // row.
                ResolveInfo activity = (ResolveInfo) getItem(position);
                Drawable icon = activity.loadIcon(packageManager);
                iconView.setImageDrawable(icon);
                // Set the title.
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                CharSequence title = activity.loadLabel(packageManager);
                titleView.setText(title);
                // Highlight the default.
                if (ActivityChooserView.supportsActivated) {
                    // Only row 0 is highlighted, and only when the default is included and
                    // highlighting is enabled. Other rows are explicitly cleared because views are
                    // reused.
                    if (includeDefault && position == 0 && highlightEnabled) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                break;
            }

            case 1:
                // The footer view gets id 1 and its text once, at inflation. A reused footer keeps
                // that text.
                if (convertView == null || convertView.getId() != 1) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(1);
                    TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                    titleView.setText(
                            chooserView.context.getString(R.string.activity_chooser_view_see_all));
                }
                break;

            default:
                // Not reached while getItemViewType returns only 0 or 1.
                throw new IllegalArgumentException();
        }
        return convertView;
    }
}
