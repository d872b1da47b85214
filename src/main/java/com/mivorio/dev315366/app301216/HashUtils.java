/*
 * Folds an object into a running hash with multiplier 37, walking arrays element by element,
 * nested arrays included.
 */
package com.mivorio.dev315366.app301216;

import java.lang.reflect.Array;

public final class HashUtils
{
    public static int combineHash(int h,final Object o)
    {
        if (o == null)
        {
            h*= 37;
            return h;
        }
        // Arrays add their elements, not their identity, so arrays with equal contents hash the
        // same; an empty array leaves h unchanged.
        if (o.getClass().isArray())
        {
            int len= Array.getLength(o);
            for (int idx= 0; idx < len; ++idx)
            {
                Object element= Array.get(o, idx);
                h= HashUtils.combineHash(h, element);
            }
            return h;
        }
        h*= 37;
        h+= o.hashCode();
        return h;
    }
}
