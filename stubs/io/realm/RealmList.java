// Stand-in for Realm Java's RealmList (io.realm): the list type of to-many fields, here a plain ArrayList.
package io.realm;

import java.util.ArrayList;

/**
 * A to-many field of a model. Stored objects always hold a list here (possibly empty), never null,
 * as in Realm.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
