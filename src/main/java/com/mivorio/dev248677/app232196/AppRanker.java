package com.mivorio.dev248677.app232196;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders candidate apps by history weight, with recent entries counting most.
 */
final class AppRanker implements ListPairCallback {
    final ResolverContext owner;
    private final Map packageWeights;

    private AppRanker(ResolverContext resolverContext) {
        this.owner = resolverContext;
        this.packageWeights = new HashMap();
    }

    AppRanker(ResolverContext resolverContext, byte marker) {
        this(resolverContext);
    }

    @Override
    public final void onListsReady(List list, List list2) {
        Map map = this.packageWeights;
        // Weights reset on each call, so scores never carry over between calls.
        map.clear();
        int n = list.size();
        for (int i = 0; i < n; ++i) {
            AppScore appScore = (AppScore) list.get(i);
            appScore.weight = 0.0f;
            // Keyed by package name; when two candidates share a package, the later one replaces
            // the earlier and only it gets history weight.
            map.put(appScore.resolveInfo.activityInfo.packageName, appScore);
        }
        // Walk the history from the newest entry; each older entry counts 5% less
        float f = 1.0f;
        for (int i = list2.size() - 1; i >= 0; --i) {
            ComponentTimeWeightKey componentTimeWeightKey = (ComponentTimeWeightKey) list2.get(i);
            AppScore appScore = (AppScore) map.get(componentTimeWeightKey.component.getPackageName());
            // Entries for packages not in the list are skipped without using up a decay step.
            // Example: two newest entries of weight 1 for one package give 1 + 0.95 = 1.95.
            if (appScore == null) continue;
            float f2 = appScore.weight;
            appScore.weight = componentTimeWeightKey.weight * f + f2;
            f *= 0.95f;
        }
        // Final order comes from AppScore's compareTo.
        Collections.sort(list);
    }
}
