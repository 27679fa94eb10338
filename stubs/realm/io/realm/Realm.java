// Stand-in for Realm Java that runs on the JVM under Robolectric: keeps objects in memory, saves them as JSON at each commit.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Realm {

    private static final Gson GSON = new Gson();
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static Realm defaultInstance;

    private final File file;
    private final Map<Class<?>, List<RealmObject>> store = new LinkedHashMap<>();
    final List<Runnable> listeners = new ArrayList<>();

    private Realm(RealmConfiguration configuration) {
        file = new File(context.getFilesDir(), configuration.name);
        if (file.exists()) {
            load();
        }
    }

    /** Starts afresh: what was kept is read again from the file by the next getDefaultInstance. */
    public static void init(Context context) {
        Realm.context = context.getApplicationContext();
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        defaultInstance = null;
    }

    /**
     * Returns one shared instance on every thread until init or setDefaultConfiguration runs
     * again, where Realm gives each thread its own; called before init, this throws
     * NullPointerException rather than Realm's IllegalStateException.
     */
    public static Realm getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new Realm(defaultConfiguration);
        }
        return defaultInstance;
    }

    /** Writes change the kept objects at once; commitTransaction saves them. */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        save();
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    /** Results read the kept objects on each access, so they are always current. */
    public void refresh() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** A kept object comes back as it is; a new one is kept as a copy; a taken primary key throws. */
    public <E extends RealmObject> E copyToRealm(E object) {
        // Nothing checks for an open transaction, so this works outside one, where Realm throws
        // IllegalStateException.
        return keep(object, false);
    }

    /** Like copyToRealm, but an object with a taken primary key replaces the kept one's values. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return keep(object, true);
    }

    /**
     * Copies any object, kept or not, where Realm throws IllegalArgumentException for an object it
     * does not manage.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        E copy = newInstance(object);
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                value = copyFromRealm((RealmObject) value);
            } else if (value instanceof RealmList) {
                RealmList<RealmObject> list = new RealmList<>();
                list.addAll(copyFromRealm((RealmList<RealmObject>) value));
                value = list;
            }
            write(field, copy, value);
        }
        return copy;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    void delete(RealmObject object) {
        kept(object.getClass()).remove(object);
        object.realm = null;
    }

    List<RealmObject> kept(Class<?> clazz) {
        List<RealmObject> objects = store.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    private <E extends RealmObject> E keep(E object, boolean update) {
        if (object.realm == this) {
            return object;
        }
        E kept = find(object);
        if (kept != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + key(object));
        }
        if (kept == null) {
            kept = newInstance(object);
            kept.realm = this;
            kept(object.getClass()).add(kept);
        }
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                value = keep((RealmObject) value, update);
            } else if (field.getType() == RealmList.class) {
                RealmList<RealmObject> list = (RealmList<RealmObject>) read(field, kept);
                List<RealmObject> elements = value == null ? new ArrayList<RealmObject>() : new ArrayList<>((List<RealmObject>) value);
                if (list == null) {
                    list = new RealmList<>();
                    list.realm = this;
                }
                list.clear();
                for (RealmObject element : elements) {
                    list.add(keep(element, update));
                }
                value = list;
            }
            write(field, kept, value);
        }
        return kept;
    }

    private <E extends RealmObject> E find(E object) {
        for (RealmObject candidate : kept(object.getClass())) {
            Object key = key(candidate);
            if (key != null && key.equals(key(object))) {
                return (E) candidate;
            }
        }
        return null;
    }

    private static Object key(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return read(field, object);
            }
        }
        return null;
    }

    /**
     * Every commit rewrites the whole file as Gson JSON, where Realm writes its own database
     * format; linked objects are saved nested inside their owners, and on load keep with update
     * merges copies that share a primary key.
     */
    private void save() {
        JsonObject json = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : store.entrySet()) {
            JsonArray objects = new JsonArray();
            for (RealmObject object : entry.getValue()) {
                objects.add(GSON.toJsonTree(object));
            }
            json.add(entry.getKey().getName(), objects);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            GSON.toJson(json, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + file, e);
        }
    }

    private void load() {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                Class<? extends RealmObject> clazz = Class.forName(entry.getKey()).asSubclass(RealmObject.class);
                for (JsonElement object : entry.getValue().getAsJsonArray()) {
                    keep(GSON.fromJson(object, clazz), true);
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    private static <E> E newInstance(E object) {
        try {
            return (E) object.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
