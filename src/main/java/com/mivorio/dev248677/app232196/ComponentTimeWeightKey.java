/*
 * Immutable key that combines a component, a time and a weight. equals and hashCode both use all
 * three fields, so instances can serve as hash keys.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeightKey
{

  public ComponentTimeWeightKey(ComponentName component, long time, float weight)
  {
    this.component = component;
    this.time = time;
    this.weight = weight;
  }

  public ComponentTimeWeightKey(String flattenedComponent, long time, float weight)
  {
    // unflattenFromString returns null for a string without a slash, which yields a key with a
    // null component.
    this(ComponentName.unflattenFromString(flattenedComponent), time, weight);
  }

  public final boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    ComponentTimeWeightKey other = (ComponentTimeWeightKey)obj;
    // A null component equals only another null component.
    if (component == null)
    {
      if (other.component != null)
        return false;
    }
    else if (!component.equals(other.component))
      return false;
    boolean same = true;
    if (time != other.time)
      same = false;
    else
    if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
      same = false;
    return same;
  }

  public final int hashCode()
  {
    int componentHash;
    if (component == null)
        componentHash = 0;
    else
        componentHash = component.hashCode();
    // The long time is folded into an int. Example: null component, time 1 and weight 0f give
    // 31*(31*(0+31)+1)+0 = 31*962 = 29822.
    return 31 * (31 * (componentHash + 31) + (int)(time ^ time >>> 32)) + Float.floatToIntBits(weight);
  }

  public final String toString()
  {
    StringBuilder stringbuilder = new StringBuilder();
    stringbuilder.append("[");
    stringbuilder.append("; activity:").append(component);
    stringbuilder.append("; time:").append(time);
    // BigDecimal prints the float's exact binary value, so 0.1f appears as
    // 0.100000001490116119384765625.
    BigDecimal bigdecimal = new BigDecimal(weight);
    stringbuilder.append("; weight:").append(bigdecimal);
    stringbuilder.append("]");
    return stringbuilder.toString();
  }

  public final ComponentName component;
  public final long time;
  public final float weight;
}
