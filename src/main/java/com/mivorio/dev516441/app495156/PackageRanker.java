/*
 * Ranks app entries by how often and how recently their packages appear in a usage history, each
 * time onListsUpdated delivers both lists. A package-name map is cleared and reused on every call.
 * It links history records back to the entries, so scores can build up before the list is sorted
 * in place.
 */
package com.mivorio.dev516441.app495156;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRanker implements ListsCallback {
    private final Map scores;
    final ActivityDataModel source;

    PackageRanker(ActivityDataModel source2, byte b) {
        this(source2);
    }

    private PackageRanker(ActivityDataModel source2) {
        this.source = source2;
        this.scores = new HashMap();
    }

    @Override
    public final void onListsUpdated(List topApps, List history) {
        Map scores2 = this.scores;
        scores2.clear();
        int size = topApps.size();
        for (int i = 0; i < size; i++) {
            AppRankEntry app = (AppRankEntry) topApps.get(i);
            app.score = 0.0f;
            // If two entries share a package name, the later one replaces the earlier in the map,
            // so the earlier one keeps its score of 0.
            scores2.put(app.resolveInfo.activityInfo.packageName, app);
        }
        float weight = 1.0f;
        // The walk runs from the last history element back. Each matched record adds its weight
        // times a factor that starts at 1.0 and shrinks by 0.95 only on a match. With weight 2 on
        // the last two matching records, the scores come out as 2.0 and 1.9.
        for (int i2 = history.size() - 1; i2 >= 0; i2--) {
            ActivityWeight aw = (ActivityWeight) history.get(i2);
            AppRankEntry app2 = (AppRankEntry) scores2.get(aw.activity.getPackageName());
            if (app2 != null) {
                app2.score = (aw.weight * weight) + app2.score;
                weight *= 0.95f;
            }
        }
        // The order comes from AppRankEntry's own comparison and changes the caller's list.
        Collections.sort(topApps);
    }
}
