/*
 * Loads saved choice history into an ActivityChooserModel. run opens the history file and parses
 * every historical-record element into an ActivityTimeWeight. On any read or parse failure it logs
 * and leaves the in-memory list unchanged. Parsed records are merged under mInstanceLock, ahead of
 * those already held, and the model is flagged as changed. Pruning and sorting then run later on
 * the model's handler.
 */
package com.mivorio.dev315366.app301216;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file (historical-record elements with activity, time and weight
 * attributes, as PersistHistoryTask writes them) and puts its records before those added since,
 * then prunes and re-sorts on the model's handler.
 */
final class ReadHistoryTask implements Runnable {
    final ActivityChooserModel model;

    ReadHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = model.mContext.openFileInput(model.mHistoryFileName);
        } catch (FileNotFoundException e) {
            // No choice has been recorded yet.
            return;
        }
        List records = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    // A missing or non-numeric time or weight makes parseLong or parseFloat throw,
                    // and that RuntimeException ends the whole read through the catch below.
                    ActivityTimeWeight record = new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
                            Long.parseLong(parser.getAttributeValue(null, "time")),
                            Float.parseFloat(parser.getAttributeValue(null, "weight")));
                    // A record without a component could not be ranked.
                    if (record.activity != null) {
                        records.add(record);
                    }
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Log.e(ActivityChooserModel.TAG, "Error reading historical records: " + model.mHistoryFileName, e);
            // Returning here discards the records parsed before the error, so a damaged file adds
            // nothing.
            return;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (model.mInstanceLock) {
            // File records equal to one already in memory are dropped first, so an entry held in
            // both places appears once, at its in-memory position.
            records.removeAll(model.mHistoricalRecords);
            model.mHistoricalRecords.addAll(0, records);
            ActivityChooserModel.markHistoryChanged(model);
        }
        // Pruning takes the lock again on the handler thread, while sortActivities is called
        // outside it.
        model.mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (model.mInstanceLock) {
                    model.pruneHistory();
                }
                model.sortActivities();
            }
        });
    }
}
