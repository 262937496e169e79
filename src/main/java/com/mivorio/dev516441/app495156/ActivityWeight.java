/*
 * Immutable record of an Android component, a long time and a float weight, with value equality, a
 * matching hash and a readable string form.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight {

  public ActivityWeight(ComponentName componentname, long l, float f)
  {
    this.activity = componentname;
    this.time = l;
    this.weight = f;
  }

  public ActivityWeight(String s, long l, float f)
  {
    // unflattenFromString returns null for a malformed string, so activity can be null, which
    // equals and hashCode both handle.
    this(ComponentName.unflattenFromString(s), l, f);
  }

  
  public final boolean equals(Object obj)
  {
    boolean flag = true;
    if(this == obj) {
    } else if(obj == null)
      flag = false;
    else if(getClass() != obj.getClass())
      flag = false;
    else
    {
      ActivityWeight activityweight = (ActivityWeight)obj;
      if(activity == null) {
        if(activityweight.activity != null)
        	flag = false;
      } else
      if(!activity.equals(activityweight.activity))
        flag = false;
      if(time != activityweight.time)
        flag = false;
      else
      if(Float.floatToIntBits(weight) != Float.floatToIntBits(activityweight.weight))
        flag = false;
    }
    return flag;
  }

  
  public final int hashCode()
  {
  	int i = 0;
    if(activity != null)
      i = activity.hashCode();
    // A null activity counts as 0: with time 1 and weight 0.0f the hash is 31 * (31 * 31 + 1) + 0
    // = 29822.
    return 31 * (31 * (i + 31) + (int)(time ^ time >>> 32)) + Float.floatToIntBits(weight);
  }

  public final String toString()
  {
    StringBuilder stringbuilder = new StringBuilder();
    stringbuilder.append("[");
    stringbuilder.append("; activity:").append(activity);
    stringbuilder.append("; time:").append(time);
    // BigDecimal prints the float's exact binary value, so 0.1f appears as
    // 0.100000001490116119384765625.
    stringbuilder.append("; weight:").append(new BigDecimal(weight));
    stringbuilder.append("]");
    return stringbuilder.toString();
  }

  public final ComponentName activity;
  public final long time;
  public final float weight;
  
}
