/*
 * Holds a component name, a long time and a float weight in final fields, with value equality over
 * all three. The string constructor parses a flattened component name and hands it to the main
 * constructor. equals and hashCode use the same fields in the same way, so two instances built
 * from equal values compare equal and hash alike. toString prints the weight through BigDecimal to
 * show its exact binary value.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight
{
    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(final ComponentName activity, final long time, final float weight)
    {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    public ActivityTimeWeight(final String activity, final long time, final float weight)
    {
        // ComponentName.unflattenFromString returns null for a string it cannot parse, so activity
        // may be null; equals, hashCode and toString all accept that case.
        this(ComponentName.unflattenFromString(activity), time, weight);
    }

    @Override
    public final boolean equals(final Object obj)
    {
        boolean result = true;
        if (this != obj)
        {
            if (obj == null)
            {
                result = false;
            }

            else if (getClass() != obj.getClass())
            {
                result = false;
            }

            else
            {
                final ActivityTimeWeight other = (ActivityTimeWeight) obj;
                if (activity == null)
                {
                    if (other.activity != null)
                    {
                        return false;
                    }
                }
                else if (!activity.equals(other.activity))
                {
                    return false;
                }

                if (time != other.time)
                {
                    result = false;
                }
                else if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
                {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((activity == null) ? 0 : activity.hashCode());
        // Folds the 64-bit time into 32 bits by XORing its high and low halves, the same mix
        // Long.hashCode uses.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public final String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        // The first field also gets the "; " prefix, so the output begins "[; activity:".
        builder.append("; activity:").append(activity);
        builder.append("; time:").append(time);
        // new BigDecimal(float) widens to double and keeps every binary digit, so 0.1f prints as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
