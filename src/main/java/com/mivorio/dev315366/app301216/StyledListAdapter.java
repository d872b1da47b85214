/*
 * List adapter that gives each row built by BaseListAdapter a background chosen by the row's
 * position, so the rows can look like one grouped panel. When styling is off, every row gets the
 * default selector. In stretched mode the first row gets a top piece and all the others a middle
 * piece. Otherwise rows get top, middle or bottom pieces, or a single-row piece when the list has
 * only one row.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class StyledListAdapter extends BaseListAdapter
{
	/**
	 * A styleMode or segments of 0 gives every row the default background.
	 */
	private int styleMode= 0;
	private int segments= 3;
    private int defaultBackground= R.drawable.dash_list_selector_holo_light_000;
    private int topStretchedBackground= R.drawable.selector_panel_list_top_when_stretched_000;
    private int middleStretchedBackground= R.drawable.selector_panel_list_middle_when_stretched_000;
    private int singleBackground= R.drawable.selector_panel_list_single_000;
    private int topBackground= R.drawable.selector_panel_list_top_000;
    private int middleBackground= R.drawable.selector_panel_list_middle_000;
    private int bottomBackground= R.drawable.selector_panel_list_bottom_000;
    /**
     * Stretched mode has no bottom piece, so the last row uses the middle drawable.
     */
    private boolean stretched;

    public StyledListAdapter(final Context context)
    {
        super(context);
    }

    @Override
    public final View getView(final int position, final View currentView, final ViewGroup parent)
    {
    	// position: Row position starting at 0.
    	View itemView= super.getView(position, currentView, parent);
        // A null view from the base adapter is returned as it is, with no styling.
        if (itemView != null)
        {
        	// Every branch sets a background, so a recycled row view never keeps the drawable from
        	// its previous position.
        	if (this.styleMode == 0 || this.segments == 0)
        	{
        		itemView.setBackgroundResource(this.defaultBackground);
        	}
        	else
        	{
        		if (this.stretched)
        		{
        			if (position == 0)
        			{
        				itemView.setBackgroundResource(this.topStretchedBackground);
                    }
        			else
        			{
                        itemView.setBackgroundResource(this.middleStretchedBackground);
                    }
        		}
        		else
        		{
        			if (position == 0)
        			{
        				// super.getCount() gives the number of rows; a list of one row gets the
        				// single drawable at position 0.
        				if (super.getCount() == 1)
        				{
            				itemView.setBackgroundResource(this.singleBackground);
                        }
        				else
        				{
            				itemView.setBackgroundResource(this.topBackground);
    	                }
            		}
        			else if (position == super.getCount() - 1)
        			{
        				itemView.setBackgroundResource(this.bottomBackground);
            		}
        			else
        			{
        				itemView.setBackgroundResource(this.middleBackground);
            		}
        		}
        	}
        }
        return itemView;
    }
}
