/*
 * Marker interface for list item styles, adding nothing to ItemStyle.
 */
package com.mivorio.dev315366.app301216;

public interface ListItemStyle extends ItemStyle
{
}
