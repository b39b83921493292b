/*
 * Holds the settings and progress of one batch resize: a status from ProcessStatus, a list of
 * image URI strings, a list of Boolean flags, and two strings for the resize profile and its
 * value. Each field has a plain getter and setter. The lists are stored and returned by reference,
 * so changes made through a getter's result show up in this object.
 */
package com.BrireNo.photoresizer.Riseactivity;

import java.util.ArrayList;

public class BatchProcess {
    /**
     * Stages a batch can be in. Nothing in this class moves between them; callers set the stage
     * with setProcessStatus.
     */
    public enum ProcessStatus{
        START,
        RUNNING,
        COMPLETED,
        VIEW
    }
    private ProcessStatus processStatus;
    ArrayList<String> mUriArr;
    ArrayList<Boolean> mboolean;
    private String resizeProfile;
    private String valueResize;


    public BatchProcess(){}
    public BatchProcess(ProcessStatus processStatus, ArrayList<String> mUriArr, ArrayList<Boolean> mboolean, String resizeProfile, String valueResize) {
        this.processStatus = processStatus;
        this.mUriArr = mUriArr;
        this.mboolean = mboolean;
        this.resizeProfile = resizeProfile;
        this.valueResize = valueResize;
    }

    public ArrayList<String> getmUriArr() {
        return mUriArr;
    }

    public void setmUriArr(ArrayList<String> mUriArr) {
        this.mUriArr = mUriArr;
    }

    public ArrayList<Boolean> getMboolean() {
        return mboolean;
    }

    public void setMboolean(ArrayList<Boolean> mboolean) {
        this.mboolean = mboolean;
    }

    public String getResizeProfile() {
        return resizeProfile;
    }

    public void setResizeProfile(String resizeProfile) {
        this.resizeProfile = resizeProfile;
    }

    public String getValueResize() {
        return valueResize;
    }

    public void setValueResize(String valueResize) {
        this.valueResize = valueResize;
    }

    public ProcessStatus getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(ProcessStatus processStatus) {
        this.processStatus = processStatus;
    }
}
