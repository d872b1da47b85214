package com.mivorio.dev315366.app301216;

/**
 * Marks a style of list or panel items.
 */
public interface ItemStyle
{
}
