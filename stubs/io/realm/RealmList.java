// Stand-in for Realm's RealmList: a plain list held in a model field.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    // Deletes the stored objects among the elements and empties the list.
    public boolean deleteAllFromRealm() {
        // This works on unmanaged lists too, unlike Realm, which throws
        // UnsupportedOperationException there.
        if (isEmpty()) {
            return false;
        }
        for (E element : new ArrayList<>(this)) {
            if (element instanceof RealmObject && ((RealmObject) element).store != null) {
                ((RealmObject) element).store.delete((RealmObject) element);
            }
        }
        clear();
        return true;
    }
}
