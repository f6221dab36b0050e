/*
 * Wraps one list entry tied to a machine id, with an optional payload, a view type and a
 * last-of-block flag. An entry whose payload is null counts as a machine title.
 */
package com.quabezo.models;

public class MachineFilteredObject<T> {

    protected int mMachineId;
    protected T mObject;
    protected int mViewType;
    protected boolean mLastOfBlock;

    /**
     * Builds a title entry with a null payload, view type 0 and the last-of-block flag unset.
     */
    public MachineFilteredObject(int machineId) {
        this(machineId, null, 0, false);
    }

    public MachineFilteredObject(int machineId, T object, int viewType, boolean lastOfBlock) {
        this.mMachineId = machineId;
        this.mObject = object;
        this.mViewType = viewType;
        this.mLastOfBlock = lastOfBlock;
    }

    public int getMachineId() {
        return mMachineId;
    }

    public T getObject() {
        return mObject;
    }

    public int getViewType() {
        return mViewType;
    }

    public boolean isLastOfBlock() {
        return mLastOfBlock;
    }

    public boolean isMachineTitle() {
        return (mObject == null);
    }
}
