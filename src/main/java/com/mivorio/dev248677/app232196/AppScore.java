package com.mivorio.dev248677.app232196;

import android.content.pm.ResolveInfo;

/**
 * A candidate app and its history weight; sorts with the highest weight first.
 */
final class AppScore implements Comparable<AppScore> {
    final ResolveInfo resolveInfo;
    float weight;

    AppScore(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(AppScore other) {
        return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
    }
}
