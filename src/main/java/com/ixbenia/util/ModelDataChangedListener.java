/*
 * Receives change notifications from AbstractModel, which calls only the Hashtable variant.
 */
package com.ixbenia.util;

import java.util.Hashtable;

public interface ModelDataChangedListener {
    public void modelDataChanged(Hashtable params);
    public void modelDataChanged();
}
