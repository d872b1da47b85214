/*
 * Runnable that writes the chooser model's history to a private XML file. It is meant to run off
 * the UI thread, and it snapshots the records under the model's lock. Each record's activity, time
 * and weight become attributes of one historical-record element.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's history to its file in the form ReadHistoryTask reads.
 */
final class PersistHistoryTask implements Runnable {
    final ActivityChooserModel model;

    PersistHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.mInstanceLock) {
            // Copies the records while holding the model's lock, so the slow file writing works on
            // a snapshot without holding the lock.
            records = new ArrayList(model.mHistoricalRecords);
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file, so the file always holds a full snapshot and
            // never an appended one.
            out = model.mContext.openFileOutput(model.mHistoryFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            // Writes an XML declaration of UTF-8 encoding marked standalone, matching the stream
            // encoding set just above.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (Object item : records) {
                ActivityTimeWeight record = (ActivityTimeWeight) item;
                serializer.startTag(null, "historical-record");
                // The component is stored as its flattened package/class string.
                serializer.attribute(null, "activity", record.activity.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ActivityChooserModel.TAG, "Error writing historical records: " + model.mHistoryFileName, e);
        } finally {
            // The stream is closed even after a failed write, and an error while closing is
            // ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
