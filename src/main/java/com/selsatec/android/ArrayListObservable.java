package com.selsatec.android;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 一个可被观察的ArrayList数据容器：setDataList后通知所有观察者。
 */
public class ArrayListObservable extends Observable {
    private ArrayList dataList = new ArrayList();

    /**
     * The live list; never null.
     */
    public ArrayList getDataList() {
        return dataList;
    }

    /**
     * Stores the list (null becomes an empty list) and notifies the observers.
     */
    public void setDataList(ArrayList dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList();
        setChanged();
        notifyObservers();
    }
}
