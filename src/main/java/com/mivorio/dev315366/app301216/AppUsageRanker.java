/*
 * Ranks activities by how often their packages appear in a usage history. onListsChanged zeroes
 * every activity's weight, adds the decayed record weights for each package, then sorts the
 * activity list in place by the items' own ordering.
 */
package com.mivorio.dev315366.app301216;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppUsageRanker implements ListPairListener {
    final ActivityChooserModel source;
    private final Map scores;

    AppUsageRanker(ActivityChooserModel source) {
        this.source = source;
        this.scores = new HashMap();
    }

    @Override
    public final void onListsChanged(List activities, List records) {
        // Keyed by package name, so when two activities share a package the later one replaces the
        // earlier in the map and the earlier keeps weight 0.
        Map scores = this.scores;
        scores.clear();
        int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            WeightedResolveInfo activity = (WeightedResolveInfo) activities.get(i);
            activity.weight = 0.0f;
            scores.put(activity.resolveInfo.activityInfo.packageName, activity);
        }
        // newest records count fully, each older one 5% less than the next
        float nextRecordWeight = 1.0f;
        for (int i2 = records.size() - 1; i2 >= 0; i2--) {
            ActivityTimeWeight record = (ActivityTimeWeight) records.get(i2);
            WeightedResolveInfo activity2 = (WeightedResolveInfo) scores.get(record.activity.getPackageName());
            if (activity2 != null) {
                activity2.weight += record.weight * nextRecordWeight;
                // The decay advances only on records that match an activity. For example, three
                // matching records of weight 1 add 1.0, 0.95 and 0.9025.
                nextRecordWeight *= 0.95f;
            }
        }
        Collections.sort(activities);
    }
}
