// Stand-in for Realm Java's storage (io.realm): the in-memory tables, JSON import and copying behind the Realm stand-in.
package io.realm;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One store: the stored objects of each model class in insertion order, and the Realm instance of
 * each thread that has it open. Fields of the models are reached by reflection (the declared,
 * non-static, non-transient fields of the class and its superclasses below RealmObject). All
 * changes go through here under the store's lock, and each is logged on the writing instance so
 * that cancelTransaction can undo it.
 */
final class RealmStore {

    /**
     * What a field holds, as far as links and the JSON import care.
     */
    enum Kind { OBJECT, LIST, OTHER }

    /**
     * The fields, primary key and no-argument constructor of a model class.
     */
    static final class ClassInfo {
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;
        Constructor<?> constructor;
    }

    /**
     * A chain of fields from a model class, as named by a query ("level.id").
     */
    static final class FieldPath {
        final Field[] chain;

        FieldPath(Field[] chain) {
            this.chain = chain;
        }

        /**
         * The value at the end of the chain; null when a link on the way is null.
         */
        Object read(Object object) {
            Object value = object;
            for (Field field : chain) {
                if (value == null) {
                    return null;
                }
                value = RealmStore.read(field, value);
            }
            return value;
        }
    }

    /**
     * How many links deep a change to a result's linked objects still counts as a change of the
     * result.
     */
    private static final int CHANGE_DEPTH = 4;

    private static final Map<Class<?>, ClassInfo> INFOS = new ConcurrentHashMap<>();

    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?(Z|[+-]\\d{2}(?::?\\d{2})?))?");

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final Map<Thread, Realm> instances = new HashMap<>();

    /**
     * Raised by every change, commit and rollback; results re-run their query when it moved.
     */
    private long version;

    // ---------------------------------------------------------------- instances

    synchronized Realm open() {
        Realm realm = instances.get(Thread.currentThread());
        if (realm == null) {
            realm = new Realm(this);
            instances.put(realm.thread, realm);
        }
        realm.opened();
        return realm;
    }

    synchronized void closed(Realm realm) {
        if (instances.get(realm.thread) == realm) {
            instances.remove(realm.thread);
        }
    }

    synchronized long version() {
        return version;
    }

    /**
     * After a commit: every open instance is told, so that its listeners see the change.
     */
    void committed(Set<Object> changed) {
        List<Realm> open;
        synchronized (this) {
            version++;
            open = new ArrayList<>(instances.values());
        }
        for (Realm realm : open) {
            realm.deliverCommit(changed);
        }
    }

    synchronized void rollback(List<Runnable> undo) {
        for (int i = undo.size() - 1; i >= 0; i--) {
            undo.get(i).run();
        }
        version++;
    }

    // ---------------------------------------------------------------- reading

    synchronized List<RealmObject> table(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized RealmObject find(Class<?> type, Object key) {
        Field primaryKey = info(type).primaryKey;
        List<RealmObject> table = tables.get(type);
        if (primaryKey == null || table == null) {
            return null;
        }
        Object wanted = keyOf(key);
        for (RealmObject object : table) {
            if (Objects.equals(keyOf(read(primaryKey, object)), wanted)) {
                return object;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- writing

    /**
     * Adds a new object (not stored before) to its table; to-many fields left null get an empty
     * list.
     */
    synchronized void insertNew(Realm tx, RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
        }
        final List<RealmObject> t = table;
        t.add(object);
        object.managedBy = this;
        tx.logWritten(object);
        tx.logUndo(() -> {
            t.remove(t.size() - 1);
            object.managedBy = null;
        });
        for (Field field : info(object.getClass()).fields) {
            if (kind(field.getType()) == Kind.LIST && read(field, object) == null) {
                set(tx, object, field, new RealmList<>());
            }
        }
        version++;
    }

    /**
     * Sets a field, logging the old value for a rollback. The object counts as written even when
     * the value is the same, as in Realm.
     */
    synchronized void set(Realm tx, Object target, Field field, Object value) {
        tx.logWritten(target);
        Object old = read(field, target);
        if (old == value) {
            return;
        }
        write(field, target, value);
        tx.logUndo(() -> write(field, target, old));
        version++;
    }

    void delete(RealmObject object) {
        Realm tx;
        synchronized (this) {
            tx = instances.get(Thread.currentThread());
        }
        if (tx == null || tx.isClosed()) {
            throw new IllegalStateException("This thread has no open Realm.");
        }
        tx.checkWrite();
        remove(tx, Collections.singletonList(object));
    }

    synchronized void deleteAll(Realm tx, Class<?> type) {
        List<RealmObject> table = tables.get(type);
        if (table != null) {
            remove(tx, new ArrayList<>(table));
        }
    }

    synchronized void deleteAll(Realm tx) {
        List<RealmObject> all = new ArrayList<>();
        for (List<RealmObject> table : tables.values()) {
            all.addAll(table);
        }
        remove(tx, all);
    }

    /**
     * Takes the objects out of their tables, then clears every link to them and drops them from
     * every stored list, as Realm does.
     */
    private synchronized void remove(Realm tx, List<RealmObject> gone) {
        Set<Object> removed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject object : gone) {
            List<RealmObject> table = tables.get(object.getClass());
            int index = table == null ? -1 : indexOf(table, object);
            if (index < 0) {
                continue;
            }
            table.remove(index);
            object.managedBy = null;
            removed.add(object);
            tx.logWritten(object);
            tx.logUndo(() -> {
                table.add(index, object);
                object.managedBy = this;
            });
        }
        if (removed.isEmpty()) {
            return;
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject holder : table) {
                for (Field field : info(holder.getClass()).fields) {
                    Kind kind = kind(field.getType());
                    if (kind == Kind.OBJECT && removed.contains(read(field, holder))) {
                        set(tx, holder, field, null);
                    } else if (kind == Kind.LIST) {
                        unlist(tx, read(field, holder), removed);
                    }
                }
            }
        }
        version++;
    }

    private void unlist(Realm tx, Object value, Set<Object> removed) {
        if (!(value instanceof List)) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) value;
        List<Object> before = new ArrayList<>(list);
        if (list.removeIf(removed::contains)) {
            tx.logUndo(() -> {
                list.clear();
                list.addAll(before);
            });
        }
    }

    /**
     * Stores an object and, recursively, what it links to. An object whose primary key is stored
     * already updates the stored object with all its fields instead; the stored object is
     * returned. Links of the result point at stored objects only.
     */
    synchronized RealmObject copy(Realm tx, RealmObject object, IdentityHashMap<Object, Object> done) {
        if (object.managedBy == this) {
            return object;
        }
        Object seen = done.get(object);
        if (seen != null) {
            return (RealmObject) seen;
        }
        ClassInfo info = info(object.getClass());
        RealmObject target = info.primaryKey == null ? null : find(object.getClass(), read(info.primaryKey, object));
        if (target == null) {
            target = object;
            insertNew(tx, object);
        }
        done.put(object, target);
        for (Field field : info.fields) {
            set(tx, target, field, storedValue(tx, field, read(field, object), done));
        }
        return target;
    }

    private Object storedValue(Realm tx, Field field, Object value, IdentityHashMap<Object, Object> done) {
        if (value instanceof RealmObject) {
            return copy(tx, (RealmObject) value, done);
        }
        if (kind(field.getType()) == Kind.LIST) {
            RealmList<Object> list = new RealmList<>();
            if (value != null) {
                for (Object element : (List<?>) value) {
                    list.add(element instanceof RealmObject ? copy(tx, (RealmObject) element, done) : element);
                }
            }
            return list;
        }
        return value;
    }

    /**
     * At commit: objects that a stored object was given through its setters (a link or a list
     * entry) but that are not stored are stored now, as Realm's managed setters would have done.
     */
    synchronized void adoptLinked(Realm tx) {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (List<RealmObject> table : new ArrayList<>(tables.values())) {
            for (RealmObject holder : new ArrayList<>(table)) {
                for (Field field : info(holder.getClass()).fields) {
                    Kind kind = kind(field.getType());
                    Object value = read(field, holder);
                    if (kind == Kind.OBJECT && value != null && ((RealmObject) value).managedBy != this) {
                        set(tx, holder, field, copy(tx, (RealmObject) value, done));
                    } else if (kind == Kind.LIST && value == null) {
                        set(tx, holder, field, new RealmList<>());
                    } else if (kind == Kind.LIST) {
                        adoptElements(tx, (List<?>) value, done);
                    }
                }
            }
        }
    }

    private void adoptElements(Realm tx, List<?> value, IdentityHashMap<Object, Object> done) {
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) value;
        for (int i = 0; i < list.size(); i++) {
            Object element = list.get(i);
            if (element instanceof RealmObject && ((RealmObject) element).managedBy != this) {
                final int index = i;
                list.set(index, copy(tx, (RealmObject) element, done));
                tx.logUndo(() -> list.set(index, element));
            }
        }
    }

    // ---------------------------------------------------------------- JSON

    /**
     * Stores the object a JSON object describes, or (when the class has a primary key that is
     * stored already) updates the stored one with the keys present. Keys name fields; unknown
     * keys are skipped. Nested objects are imported the same way and always update by primary
     * key; a nested array becomes the whole new list.
     *
     * @param update false for createAllFromJson: a top-level primary key stored already is an
     *               error
     */
    synchronized <E> E importObject(Realm tx, Class<E> type, JSONObject json, boolean update) {
        ClassInfo info = info(type);
        RealmObject target = null;
        if (info.primaryKey != null) {
            Field primaryKey = info.primaryKey;
            if (!json.has(primaryKey.getName())) {
                throw new IllegalArgumentException("The JSON of " + type.getSimpleName() + " lacks its primary key '" + primaryKey.getName() + "'.");
            }
            Object key = value(tx, primaryKey, json.opt(primaryKey.getName()));
            target = find(type, key);
            if (target != null && !update) {
                throw new IllegalArgumentException("A " + type.getSimpleName() + " with the primary key " + key + " is stored already.");
            }
            if (target == null) {
                target = (RealmObject) newInstance(type);
                write(primaryKey, target, key);
                insertNew(tx, target);
            }
        } else {
            target = (RealmObject) newInstance(type);
            insertNew(tx, target);
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field field = info.byName.get(key);
            if (field != null) {
                set(tx, target, field, value(tx, field, json.opt(key)));
            }
        }
        return type.cast(target);
    }

    private Object value(Realm tx, Field field, Object raw) {
        Class<?> type = field.getType();
        if (raw == null || raw == JSONObject.NULL) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("Field '" + field.getName() + "' can't hold null.");
            }
            return kind(type) == Kind.LIST ? new RealmList<>() : null;
        }
        if (kind(type) == Kind.OBJECT) {
            if (!(raw instanceof JSONObject)) {
                throw mismatch(field.getName(), raw);
            }
            return importObject(tx, type, (JSONObject) raw, true);
        }
        if (kind(type) == Kind.LIST) {
            if (!(raw instanceof JSONArray)) {
                throw mismatch(field.getName(), raw);
            }
            JSONArray array = (JSONArray) raw;
            Class<?> elementType = elementType(field);
            RealmList<Object> list = new RealmList<>();
            for (int i = 0; i < array.length(); i++) {
                Object element = array.opt(i);
                if (element == null || element == JSONObject.NULL) {
                    list.add(null);
                } else if (kind(elementType) == Kind.OBJECT) {
                    if (!(element instanceof JSONObject)) {
                        throw mismatch(field.getName(), element);
                    }
                    list.add(importObject(tx, elementType, (JSONObject) element, true));
                } else if (elementType == Object.class) {
                    list.add(element);
                } else {
                    list.add(scalar(element, elementType, field.getName()));
                }
            }
            return list;
        }
        return scalar(raw, type, field.getName());
    }

    private static Object scalar(Object raw, Class<?> type, String name) {
        if (type == String.class) {
            return raw instanceof String ? raw : raw.toString();
        }
        if (type == int.class || type == Integer.class) {
            return (int) toLong(raw, name);
        }
        if (type == long.class || type == Long.class) {
            return toLong(raw, name);
        }
        if (type == double.class || type == Double.class) {
            return toDouble(raw, name);
        }
        if (type == float.class || type == Float.class) {
            return (float) toDouble(raw, name);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (raw instanceof Boolean) {
                return raw;
            }
            if ("true".equalsIgnoreCase(raw.toString()) || "false".equalsIgnoreCase(raw.toString())) {
                return Boolean.valueOf(raw.toString());
            }
            throw mismatch(name, raw);
        }
        if (type == Date.class) {
            return parseDate(raw, name);
        }
        throw new IllegalArgumentException("Field '" + name + "' of type " + type.getSimpleName() + " can't be read from JSON.");
    }

    private static long toLong(Object raw, String name) {
        if (raw instanceof Number) {
            return ((Number) raw).longValue();
        }
        String text = raw.toString().trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                throw mismatch(name, raw);
            }
        }
    }

    private static double toDouble(Object raw, String name) {
        if (raw instanceof Number) {
            return ((Number) raw).doubleValue();
        }
        try {
            return Double.parseDouble(raw.toString().trim());
        } catch (NumberFormatException e) {
            throw mismatch(name, raw);
        }
    }

    /**
     * A JSON date: epoch milliseconds (number or numeric string), ISO-8601 with a
     * time and a zone (2024-05-03T18:00:00.000Z, ...+00:00), or a bare date yyyy-MM-dd taken as
     * midnight UTC.
     */
    static Date parseDate(Object raw, String name) {
        if (raw instanceof Number) {
            return new Date(((Number) raw).longValue());
        }
        String text = raw.toString().trim();
        if (text.matches("-?\\d+")) {
            return new Date(Long.parseLong(text));
        }
        Matcher iso = ISO_DATE.matcher(text);
        if (!iso.matches()) {
            throw new IllegalArgumentException("Field '" + name + "': bad date '" + text + "'.");
        }
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(Integer.parseInt(iso.group(1)), Integer.parseInt(iso.group(2)) - 1, Integer.parseInt(iso.group(3)));
        long offset = 0;
        if (iso.group(4) != null) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(iso.group(4)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(iso.group(5)));
            if (iso.group(6) != null) {
                calendar.set(Calendar.SECOND, Integer.parseInt(iso.group(6)));
            }
            if (iso.group(7) != null) {
                String fraction = (iso.group(7) + "00").substring(0, 3);
                calendar.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
            }
            String zone = iso.group(8);
            if (!zone.equals("Z")) {
                String digits = zone.substring(1).replace(":", "");
                int hours = Integer.parseInt(digits.substring(0, 2));
                int minutes = digits.length() > 2 ? Integer.parseInt(digits.substring(2)) : 0;
                offset = (hours * 60L + minutes) * 60000L * (zone.charAt(0) == '-' ? -1 : 1);
            }
        }
        try {
            return new Date(calendar.getTimeInMillis() - offset);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Field '" + name + "': bad date '" + text + "'.", e);
        }
    }

    private static IllegalArgumentException mismatch(String name, Object raw) {
        return new IllegalArgumentException("Field '" + name + "' can't be set from the JSON value " + raw + ".");
    }

    private static Class<?> elementType(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return Object.class;
    }

    // ---------------------------------------------------------------- change detection

    /**
     * A value that compares equal to a later one only when nothing in it changed: the objects
     * themselves (by identity), their fields, and those of the objects they link to, down to
     * CHANGE_DEPTH links. Every object it reaches is added to reached.
     */
    static Object signature(List<?> rows, Set<Object> reached) {
        List<Object> signature = new ArrayList<>();
        IdentityHashMap<Object, Boolean> path = new IdentityHashMap<>();
        for (Object row : rows) {
            signature.add(signature(row, CHANGE_DEPTH, path, reached));
        }
        return signature;
    }

    private static Object signature(Object value, int depth, IdentityHashMap<Object, Boolean> path, Set<Object> reached) {
        if (value instanceof RealmObject) {
            reached.add(value);
            Same same = new Same(value);
            if (depth < 0 || path.containsKey(value)) {
                return same;
            }
            path.put(value, Boolean.TRUE);
            List<Object> fields = new ArrayList<>();
            fields.add(same);
            for (Field field : info(value.getClass()).fields) {
                fields.add(signature(read(field, value), depth - 1, path, reached));
            }
            path.remove(value);
            return fields;
        }
        if (value instanceof List) {
            List<Object> elements = new ArrayList<>();
            for (Object element : (List<?>) value) {
                elements.add(signature(element, depth, path, reached));
            }
            return elements;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    /**
     * Equal to another only for the same object.
     */
    private static final class Same {
        final Object object;

        Same(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Same && ((Same) other).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }

    // ---------------------------------------------------------------- reflection

    static ClassInfo info(Class<?> type) {
        return INFOS.computeIfAbsent(type, RealmStore::inspect);
    }

    private static ClassInfo inspect(Class<?> type) {
        ClassInfo info = new ClassInfo();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || info.byName.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                info.fields.add(field);
                info.byName.put(field.getName(), field);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    info.primaryKey = field;
                }
            }
        }
        try {
            info.constructor = type.getDeclaredConstructor();
            info.constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            info.constructor = null;
        }
        return info;
    }

    static <E> E newInstance(Class<E> type) {
        Constructor<?> constructor = info(type).constructor;
        if (constructor == null) {
            throw new IllegalArgumentException(type.getName() + " needs a constructor without arguments.");
        }
        try {
            return type.cast(constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + type.getName(), e);
        }
    }

    /**
     * The fields named by a query path such as "activity.module"; every step but the last is a
     * link.
     */
    static FieldPath path(Class<?> type, String fieldName) {
        String[] names = fieldName.split("\\.", -1);
        Field[] chain = new Field[names.length];
        Class<?> owner = type;
        for (int i = 0; i < names.length; i++) {
            Field field = info(owner).byName.get(names[i]);
            if (field == null) {
                throw new IllegalArgumentException(owner.getSimpleName() + " has no field '" + names[i] + "'.");
            }
            chain[i] = field;
            owner = field.getType();
        }
        return new FieldPath(chain);
    }

    static Kind kind(Class<?> type) {
        if (RealmObject.class.isAssignableFrom(type)) {
            return Kind.OBJECT;
        }
        if (List.class.isAssignableFrom(type)) {
            return Kind.LIST;
        }
        return Kind.OTHER;
    }

    static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int indexOf(List<RealmObject> table, RealmObject object) {
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Primary keys compare by value; whole numbers of any width compare alike.
     */
    private static Object keyOf(Object key) {
        return key instanceof Integer || key instanceof Long ? ((Number) key).longValue() : key;
    }
}
