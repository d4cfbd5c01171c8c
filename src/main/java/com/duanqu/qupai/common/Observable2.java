/*
 * Holds a list of Observer callbacks and, in notifyObservers, calls each one in insertion order
 * with itself and the argument.
 */
package com.duanqu.qupai.common;

import java.util.ArrayList;

import javax.annotation.Nonnull;

@Deprecated
public class Observable2 {

    private final ArrayList<Observer> _ObserverList = new ArrayList<Observer>();

    public void addObserver(@Nonnull Observer observer) {
        if (observer == null) {
            throw new NullPointerException();
        }

        // Duplicates are kept, so an observer added twice is notified twice.
        _ObserverList.add(observer);
    }

    /**
     * A null argument clears every observer instead of removing one.
     */
    public void removeObserver(Observer observer) {
        if (observer == null) {
            _ObserverList.clear();
        } else {
            _ObserverList.remove(observer);
        }
    }

    public void notifyObservers(Object arg) {
        for (Observer observer: _ObserverList) {
            observer.update(this, arg);
        }
    }
}
