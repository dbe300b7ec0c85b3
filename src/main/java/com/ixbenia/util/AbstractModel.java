/*
 * Base for models that notify registered ModelDataChangedListener objects when their data changes.
 * Listeners are held only through weak references, so registering does not keep a listener
 * reachable, and references whose listener has been collected are pruned during the next fire.
 * Firing always calls the Hashtable overload of modelDataChanged, passing null from the
 * no-argument fire.
 */
package com.ixbenia.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class AbstractModel {
    /**
     * Raw WeakReferences to listeners; adding the same listener twice means it is called twice per
     * fire.
     */
    private List<WeakReference> modelDataChangedListeners = 
        new ArrayList<WeakReference>();
    
    public void addModelDataChangedListener(ModelDataChangedListener listener) {
        modelDataChangedListeners.add(new WeakReference(listener));
    }

    public void removeModelDataChangedListener(ModelDataChangedListener listener) {
        ArrayList<WeakReference> removeObject = new ArrayList<WeakReference>();
        for (WeakReference reference : modelDataChangedListeners) {
            // Matches by identity, so every registration of this listener is removed at once.
            if(reference.get() == listener) 
                removeObject.add(reference);
        }
        for (WeakReference reference : removeObject) {
            modelDataChangedListeners.remove(reference);
        }
    }
    
    public void fireModelDataChanged() {
        fireModelDataChanged(null);
    }
    
    public void fireModelDataChanged(Hashtable params) {
        // a copy, so listeners may add or remove listeners while they are called
        List<WeakReference> clearedReferences = new ArrayList<WeakReference>();
        for (WeakReference reference : new ArrayList<WeakReference>(modelDataChangedListeners)) {
            if(reference.get() != null) {
                ((ModelDataChangedListener)reference.get()).modelDataChanged(params);
            } else {
                System.out.println("removing listener reference from dispatch list");
                clearedReferences.add(reference);
            }
        }
        modelDataChangedListeners.removeAll(clearedReferences);
    }
}
