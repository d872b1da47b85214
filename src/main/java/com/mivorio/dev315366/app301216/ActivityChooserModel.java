/*
 * Keeps one shared model per history file name that lists the activities able to handle an intent
 * and orders them by a history of past choices. getDataModel hands out the cached instance and
 * queues a ReadHistoryTask on a single background thread. setIntent fills the activity list from
 * the package manager. chooseActivity and setDefaultActivity add a timed, weighted record: the
 * history is pruned to its limit, a PersistHistoryTask is queued, and the list is re-sorted
 * through AppUsageRanker before observers are notified. mInstanceLock guards the state shared with
 * those tasks, and sRegistryLock guards the registry map.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
   static final String TAG = ActivityChooserModel.class.getSimpleName();
   private static final Object sRegistryLock = new Object();
   /**
    * Registry keyed by history file name. A null or empty name is also a valid key, and its model
    * never queues a read or persist task.
    */
   private static final Map sDataModels = new HashMap();
   /**
    * One background thread runs the read and persist tasks in submission order, so a persist
    * queued after a read cannot overtake it.
    */
   private static final Executor sExecutor = Executors.newSingleThreadExecutor();
   private Intent mIntent;
   private OnChooseActivityListener mListener;
   final Object mInstanceLock = new Object();
   /**
    * Holds WeightedResolveInfo entries in sorted order; index 0 is what getDefaultActivity
    * returns.
    */
   private final List mActivities = new ArrayList();
   /**
    * Choice records kept oldest first, since pruneHistory removes from the front.
    */
   final List mHistoricalRecords = new ArrayList();
   private ListPairListener mSorter;
   /**
    * Maximum number of records kept; the constructor sets it to 50.
    */
   private int mHistoryLimit;
   /**
    * mCanReadHistory and mHistoryChanged together decide whether getDataModel queues another read.
    * mHistoryRead must be true before any persist is queued.
    */
   private boolean mCanReadHistory;
   private boolean mHistoryRead;
   boolean mHistoryChanged;
   final Handler mHandler;
   final Context mContext;
   final String mHistoryFileName;

   private ActivityChooserModel(Context context, String historyFileName) {
      this.mSorter = new AppUsageRanker(this);
      this.mHistoryLimit = 50;
      this.mCanReadHistory = true;
      this.mHistoryRead = false;
      this.mHistoryChanged = true;
      this.mHandler = new Handler();
      this.mContext = context.getApplicationContext();
      // Appends the .xml suffix when it is missing, so "share_history" becomes
      // "share_history.xml". A name already ending in .xml, or a null or empty name, is kept as
      // is.
      if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
         this.mHistoryFileName = historyFileName + ".xml";
      } else {
         this.mHistoryFileName = historyFileName;
      }

   }

   public static ActivityChooserModel getDataModel(Context context, String historyFileName) {
      synchronized(sRegistryLock) {
         // Looking up and creating under sRegistryLock means two callers with the same name always
         // get the same instance.
         ActivityChooserModel dataModel = (ActivityChooserModel)sDataModels.get(historyFileName);
         if(dataModel == null) {
            dataModel = new ActivityChooserModel(context, historyFileName);
            sDataModels.put(historyFileName, dataModel);
         }

         synchronized(dataModel.mInstanceLock) {
            // New models start with both flags true, so the first lookup queues a read. No further
            // read is queued until a persist sets mCanReadHistory again. mHistoryRead is set even
            // for an empty name, so adding a record later will not throw.
            if(dataModel.mCanReadHistory && dataModel.mHistoryChanged) {
               dataModel.mCanReadHistory = false;
               dataModel.mHistoryRead = true;
               if(!TextUtils.isEmpty(dataModel.mHistoryFileName)) {
                  sExecutor.execute(new ReadHistoryTask(dataModel));
               }
            }
         }

         return dataModel;
      }
   }

   private boolean addHistoricalRecord(ActivityTimeWeight record) {
      boolean added = false;
      synchronized(this.mInstanceLock) {
         added = this.mHistoricalRecords.add(record);
         if(added) {
            this.mHistoryChanged = true;
            // Pruning before the persist is queued keeps the saved history within mHistoryLimit.
            this.pruneHistory();
            synchronized(this.mInstanceLock) {
               // Throws if no read was ever marked. getDataModel marks it on a model's first
               // lookup, so every model it returned passes this check.
               if(!this.mHistoryRead) {
                  throw new IllegalStateException("No preceding call to #readHistoricalData");
               }

               // After the persist is queued, mHistoryChanged is false, so getDataModel skips
               // re-reading until markHistoryChanged sets it again.
               if(this.mHistoryChanged) {
                  this.mHistoryChanged = false;
                  this.mCanReadHistory = true;
                  if(!TextUtils.isEmpty(this.mHistoryFileName)) {
                     sExecutor.execute(new PersistHistoryTask(this));
                  }
               }
            }

            // Re-sorts so the new record's weight is applied before observers are notified.
            this.sortActivities();
         } else {
            return added;
         }
      } return added;

   }

   final void sortActivities() {
      synchronized(this.mInstanceLock) {
         // With no sorter or an empty list, both sorting and notification are skipped, so
         // observers hear nothing.
         if(this.mSorter != null && !this.mActivities.isEmpty()) {
            // The sorter gets the live activity list and a read-only view of the history.
            this.mSorter.onListsChanged(this.mActivities, Collections.unmodifiableList(this.mHistoricalRecords));
            this.notifyChanged();
         }
      }
   }

   final void pruneHistory() {
      List records = this.mHistoricalRecords;
      // Example: with 53 records and a limit of 50, excess is 3 and the three oldest records are
      // removed from index 0. At or under the limit, nothing changes.
      int excess = records.size() - this.mHistoryLimit;
      if(excess > 0) {
         this.mHistoryChanged = true;

         for(int i = 0; i < excess; ++i) {
            records.remove(0);
         }
      }

   }

   // Flags the history as changed for callers outside this class; always returns true.
   static boolean markHistoryChanged(ActivityChooserModel model) {
      model.mHistoryChanged = true;
      return true;
   }

   public final int getActivityCount() {
      synchronized(this.mInstanceLock) {
         return this.mActivities.size();
      }
   }

   /**
    * Compares by reference, not equals, so only ResolveInfo objects handed out by getActivity or
    * getDefaultActivity are found; anything else gives -1.
    */
   public final int getActivityIndex(ResolveInfo info) {
      List activities = this.mActivities;
      int count = activities.size();

      for(int i = 0; i < count; ++i) {
         WeightedResolveInfo activity = (WeightedResolveInfo)activities.get(i);
         if(activity.resolveInfo == info) {
            return i;
         }
      }

      return -1;
   }

   public final ResolveInfo getActivity(int index) {
      synchronized(this.mInstanceLock) {
         // An index outside 0 to count-1 throws IndexOutOfBoundsException.
         return ((WeightedResolveInfo)this.mActivities.get(index)).resolveInfo;
      }
   }

   public final void setIntent(Intent intent) {
      synchronized(this.mInstanceLock) {
         // Passing the same Intent object again does nothing. A different one clears the list and
         // queries the package manager again.
         if(this.mIntent != intent) {
            this.mIntent = intent;
            this.mActivities.clear();
            // A null intent leaves the list empty and notifies observers directly, because
            // sortActivities skips notification when the list is empty.
            if(this.mIntent != null) {
               List resolveInfos = this.mContext.getPackageManager().queryIntentActivities(this.mIntent, 0);
               int count = resolveInfos.size();

               for(int i = 0; i < count; ++i) {
                  ResolveInfo info = (ResolveInfo)resolveInfos.get(i);
                  this.mActivities.add(new WeightedResolveInfo(this, info));
               }

               this.sortActivities();
            } else {
               this.notifyChanged();
            }

         }
      }
   }

   public final void setOnChooseActivityListener(OnChooseActivityListener listener) {
      this.mListener = listener;
   }

   public final Intent chooseActivity(int index) {
      WeightedResolveInfo activity = (WeightedResolveInfo)this.mActivities.get(index);
      ComponentName component = new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
      // Copies the current intent and makes it explicit for the chosen package and class.
      Intent choiceIntent = new Intent(this.mIntent);
      choiceIntent.setComponent(component);
      if(this.mListener != null) {
         new Intent(choiceIntent);
         // If the listener returns true, it takes over the choice: null is returned and no history
         // record is added.
         if(this.mListener.onChooseActivity()) {
            return null;
         }
      }

      // A normal choice is recorded at the current time with weight 1.0.
      ActivityTimeWeight record = new ActivityTimeWeight(component, System.currentTimeMillis(), 1.0F);
      this.addHistoricalRecord(record);
      return choiceIntent;
   }

   public final ResolveInfo getDefaultActivity() {
      synchronized(this.mInstanceLock) {
         return !this.mActivities.isEmpty()?((WeightedResolveInfo)this.mActivities.get(0)).resolveInfo:null;
      }
   }

   public final void setDefaultActivity(int index) {
      // Both lookups throw IndexOutOfBoundsException on an empty list or an out-of-range index.
      WeightedResolveInfo newDefault = (WeightedResolveInfo)this.mActivities.get(index);
      WeightedResolveInfo oldDefault = (WeightedResolveInfo)this.mActivities.get(0);
      // Give the chosen activity enough weight to move ahead of the current default.
      float weight = oldDefault != null?oldDefault.weight - newDefault.weight + 5.0F:1.0F;
      ComponentName component = new ComponentName(newDefault.resolveInfo.activityInfo.packageName, newDefault.resolveInfo.activityInfo.name);
      // Example: if the current default weighs 3.0 and the chosen entry weighs 1.0, the record
      // weighs 3.0 - 1.0 + 5.0 = 7.0. The 1.0 fallback applies only when index 0 holds null.
      ActivityTimeWeight record = new ActivityTimeWeight(component, System.currentTimeMillis(), weight);
      this.addHistoricalRecord(record);
   }
}
