/*
 * Shows a list of titles, each beside an icon loaded in the background. Titles are added one at a
 * time, and each add redraws the list. getView fills in or reuses a row, blanks its icon and tags
 * it with its position. It then queues an IconRequest on the shared IconLoader and starts a loader
 * thread on the loader's task.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List of titles, each row showing its title beside the icon of the same index in
 * R.array.activity_000_icons. Icons are loaded off the main thread by an IconLoader and delivered
 * to the row's image only while the row still shows that index.
 */
public class BaseListAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * Raw list of the CharSequence titles from add; a title's index is its row position, its item
     * id and its icon index.
     */
    private final ArrayList titles = new ArrayList();
    private final IconLoader iconLoader;

    public BaseListAdapter(final Context context)
    {
        this.context = context;
        // One loader and its LRU icon cache per adapter, so every row's requests go to the same
        // pending queue.
        this.iconLoader = new IconLoader(new LruIconCache(context), context);
    }

    public final void add(final CharSequence title)
    {
        titles.add(title);
        // Tells the attached list to redraw straight away, so each add takes effect at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return titles.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return titles.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // Ids are positions, so an id is only stable while no title is inserted before it.
        return position;
    }

    @Override
    public View getView(final int position, final View currentView, final ViewGroup parent)
    {
        // A recycled row keeps the views of the same layout, so only a null row needs inflating.
        View row = currentView;
        if (row == null)
        {
            row = LayoutInflater.from(context).inflate(android.R.layout.activity_list_item, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText((CharSequence) titles.get(position));
        ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
        // Clears the icon of the title this recycled row last showed, so it never sits beside the
        // new title while the load runs.
        icon.setImageDrawable(null);
        // The tag records the position the image now belongs to, so a late result for an older
        // position can be told apart.
        icon.setTag(Integer.valueOf(position));
        IconRequest request = new IconRequest(iconLoader);
        request.iconId = position;
        request.callback = new ImageViewTarget(icon, position);
        // Adds the request while holding the monitor of loaderTask, so the add cannot interleave
        // with other code that locks the same object.
        synchronized (iconLoader.loaderTask)
        {
            iconLoader.pendingRequests.add(request);
        }
        if (iconLoader.loaderThread.getState() != Thread.State.NEW)
        {
            // A thread runs once, so each later request gets a fresh one on the same task.
            iconLoader.loaderThread = new Thread(iconLoader.loaderTask);
        }
        // Runs for every row bound, so scrolling starts a thread per getView call.
        iconLoader.loaderThread.start();
        return row;
    }
}
