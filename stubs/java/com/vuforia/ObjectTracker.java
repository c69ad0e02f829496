/*
 * Plain stand-in for the Vuforia Engine's image-target tracker (com.vuforia.ObjectTracker): it keeps
 * the data sets made, loaded and activated on it. With no camera here it recognises nothing.
 */
package com.vuforia;

import java.util.ArrayList;
import java.util.List;

public class ObjectTracker extends Tracker {

    private static final int CLASS_TYPE = 1;

    private final List<DataSet> dataSets = new ArrayList<>();
    private final List<DataSet> activeDataSets = new ArrayList<>();

    public static int getClassType() {
        return CLASS_TYPE;
    }

    public synchronized DataSet createDataSet() {
        DataSet dataSet = new DataSet();
        dataSets.add(dataSet);
        return dataSet;
    }

    /** Only a loaded data set of this tracker, not yet active, can be activated. */
    public synchronized boolean activateDataSet(DataSet dataSet) {
        if (!dataSets.contains(dataSet) || !dataSet.isLoaded() || activeDataSets.contains(dataSet)) {
            return false;
        }
        return activeDataSets.add(dataSet);
    }

    public synchronized boolean deactivateDataSet(DataSet dataSet) {
        return activeDataSets.remove(dataSet);
    }

    /** An active data set must be deactivated first. */
    public synchronized boolean destroyDataSet(DataSet dataSet) {
        if (activeDataSets.contains(dataSet)) {
            return false;
        }
        return dataSets.remove(dataSet);
    }

    public synchronized DataSet getActiveDataSet(int index) {
        return index >= 0 && index < activeDataSets.size() ? activeDataSets.get(index) : null;
    }
}
