/*
 * Pairs a ResolveInfo with a weight that can change and orders instances by that weight, heaviest
 * first; equals and hashCode look only at the weight.
 */
package com.mivorio.dev315366.app301216;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo
    implements Comparable
{

    public final ResolveInfo resolveInfo;
    public float weight;
    final ActivityChooserModel owner;

    public WeightedResolveInfo(ActivityChooserModel choosermodel, ResolveInfo resolveinfo)
    {
        owner = choosermodel;
        resolveInfo = resolveinfo;
    }

    @Override
    public final int compareTo(Object obj)
    {
        // Compares the raw float bits in reverse order; for non-negative weights the bit pattern
        // grows with the value, so a weight of 2.0 sorts before 1.0.
        return Float.floatToIntBits(((WeightedResolveInfo)obj).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Two instances with equal weights are equal even when they wrap different ResolveInfo
        // objects; because bits are compared, NaN equals NaN while 0.0 differs from -0.0.
        boolean equal = true;
        if(this != obj)
            if(obj == null)
                equal = false;
            else
            if(getClass() != obj.getClass())
                equal = false;
            else
                if(Float.floatToIntBits(weight) != Float.floatToIntBits(((WeightedResolveInfo)obj).weight))
                    return false;
        return equal;
    }

    @Override
    public final int hashCode()
    {
        // Only the weight bits feed the hash, which keeps it consistent with equals.
        return Float.floatToIntBits(weight) + 31;
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the exact binary value of the float, so a weight of 0.1f appears as
        // 0.100000001490116119384765625.
        stringbuilder.append("; weight:").append(new BigDecimal(weight));
        stringbuilder.append("]");
        return stringbuilder.toString();
    }
}
