/*
 * Ranks candidate apps by how often and how recently their packages appear in a history list.
 * onListsReady zeroes each candidate's weight, indexes candidates by package name, adds decayed
 * weights from the history newest first, then sorts the candidates in place by their own ordering.
 */
package com.mivorio.dev248677.app232196;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRanker implements ListPairCallback {
    final ResolverContext owner;
    private final Map packageWeights;

    AppRanker(ResolverContext resolverContext) {
        this.owner = resolverContext;
        this.packageWeights = new HashMap();
    }

    @Override
    public final void onListsReady(List candidates, List history) {
        packageWeights.clear();
        int n = candidates.size();
        for (int i = 0; i < n; ++i) {
            AppScore appScore = (AppScore) candidates.get(i);
            appScore.weight = 0.0f;
            // A later candidate with the same package name replaces an earlier one, which then
            // keeps weight 0.
            packageWeights.put(appScore.resolveInfo.activityInfo.packageName, appScore);
        }
        // Walk the history from the newest entry; each older entry counts 5% less
        float decay = 1.0f;
        for (int i = history.size() - 1; i >= 0; --i) {
            ComponentTimeWeightKey componentTimeWeightKey = (ComponentTimeWeightKey) history.get(i);
            AppScore appScore = (AppScore) packageWeights.get(componentTimeWeightKey.component.getPackageName());
            if (appScore == null) continue;
            appScore.weight = componentTimeWeightKey.weight * decay + appScore.weight;
            // Decay shrinks only after a matched entry; e.g. two matches of weight 1 give 1.0 +
            // 0.95 = 1.95.
            decay *= 0.95f;
        }
        Collections.sort(candidates);
    }
}
