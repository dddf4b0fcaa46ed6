/*
 * Turns calls on an annotated interface into reads and writes of one named key-value store.
 * create() reads the store name and type from @EasyCache and returns a dynamic proxy. Every call
 * that is not an Object method goes to invoke(), which picks its action from the method's
 * annotation. @Cache writes each @Key argument, @LoadCache reads and parses one key, @RemoveKey
 * deletes one key and @Clear empties the store. Store sends each operation either to shared
 * preferences or to one file per key.
 */
package com.norravia.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norravia.haopifu.AppProxy;
import com.norravia.util.JSONUtil;
import com.norravia.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.annotation.Annotation;

/**
 * Turns an interface marked with the cache annotations into a working cache. Values are stored as
 * JSON, one per key, in the store that @EasyCache names (shared preferences "easycache" by
 * default). Proxies keep no state, so two proxies on one store see the same data.
 */
public class EasyCacheManager {

    private static final String DEFAULT_NAME = "easycache";
    private static final EasyCacheManager instance = new EasyCacheManager();

    public static EasyCacheManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> iface) {
        EasyCache easyCache = iface.getAnnotation(EasyCache.class);
        // A missing annotation or an empty name both fall back to the default, so @EasyCache(name
        // = "") still uses "easycache".
        String name = easyCache == null || TextUtils.isEmpty(easyCache.name()) ? DEFAULT_NAME : easyCache.name();
        Type type = easyCache == null ? Type.SHARED_PREFERENCE : easyCache.type();
        // The proxy implements only the one interface, using that interface's class loader.
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface},
                (proxy, method, args) -> {
                    // Object methods are answered here without touching the store: equals and
                    // hashCode use proxy identity, and the remaining case (toString) returns the
                    // interface's name.
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return iface.getName();
                        }
                    }
                    // A new Store is built on every call; it holds only the name and type, so
                    // nothing is cached between calls.
                    return invoke(new Store(name, type), method, args);
                });
    }

    private Object invoke(Store store, Method method, Object[] args) {
        if (method.isAnnotationPresent(Cache.class)) {
            Annotation[][] annotations = method.getParameterAnnotations();
            // Each parameter that carries @Key is written under that key, so one @Cache method can
            // store several values at once; parameters without @Key are ignored.
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Key) {
                        String key = ((Key) annotation).value();
                        // A null value removes the key.
                        if (args[i] == null) {
                            store.remove(key);
                        } else {
                            store.write(key, JSONUtil.gson.toJson(args[i]));
                        }
                    }
                }
            }
        } else if (method.isAnnotationPresent(LoadCache.class)) {
            LoadCache loadCache = method.getAnnotation(LoadCache.class);
            String json = store.read(loadCache.key());
            if (json == null) {
                return null;
            }
            try {
                // When collectionType equals Object.class, the JSON is parsed straight into
                // classType.
                if (loadCache.collectionType() == Object.class) {
                    return JSONUtil.gson.fromJson(json, loadCache.classType());
                }
                // Otherwise a parameterized type is built, for example collectionType List.class
                // with classType Doctor.class gives List<Doctor>.
                return JSONUtil.gson.fromJson(json,
                        TypeToken.getParameterized(loadCache.collectionType(), loadCache.classType()).getType());
            } catch (Exception e) {
                // An unreadable value counts as missing.
                LogUtil.e("easycache: " + e);
                return null;
            }
        } else if (method.isAnnotationPresent(RemoveKey.class)) {
            store.remove(method.getAnnotation(RemoveKey.class).key());
        } else if (method.isAnnotationPresent(Clear.class)) {
            store.clear();
        }
        return null;
    }

    /**
     * One named store: shared preferences, or one file per key under the app's or the external
     * files dir. The context is looked up on each use.
     */
    private static class Store {
        private final String name;
        private final Type type;

        Store(String name, Type type) {
            this.name = name;
            this.type = type;
        }

        private Context context() {
            return AppProxy.getAppProxy().getContext();
        }

        private SharedPreferences preferences() {
            return context().getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        private File dir() {
            // FILE_ON_DISK uses the app's external files dir; any other non-preference type uses
            // the internal files dir.
            File root = type == Type.FILE_ON_DISK ? context().getExternalFilesDir(null) : context().getFilesDir();
            // Each key becomes a file name under easycache/<name>, so keys must be valid file
            // names.
            File dir = new File(root, "easycache/" + name);
            // mkdirs runs on every access, so a deleted directory is recreated before the next
            // read or write.
            dir.mkdirs();
            return dir;
        }

        String read(String key) {
            if (type == Type.SHARED_PREFERENCE) {
                return preferences().getString(key, null);
            }
            File file = new File(dir(), key);
            if (!file.exists()) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                // The buffer is sized from the file length, and the loop keeps reading because one
                // read call may return fewer bytes than asked for.
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    read += in.read(bytes, read, bytes.length - read);
                }
                return new String(bytes, "UTF-8");
            } catch (Exception e) {
                LogUtil.e("easycache: " + e);
                return null;
            }
        }

        void write(String key, String value) {
            if (type == Type.SHARED_PREFERENCE) {
                // commit writes synchronously, so a read right after this sees the new value.
                preferences().edit().putString(key, value).commit();
                return;
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir(), key))) {
                out.write(value.getBytes("UTF-8"));
            } catch (Exception e) {
                LogUtil.e("easycache: " + e);
            }
        }

        void remove(String key) {
            if (type == Type.SHARED_PREFERENCE) {
                preferences().edit().remove(key).commit();
            } else {
                // Deleting a key that has no file just does nothing.
                new File(dir(), key).delete();
            }
        }

        void clear() {
            if (type == Type.SHARED_PREFERENCE) {
                preferences().edit().clear().commit();
                return;
            }
            // Only the files directly inside the store's directory are deleted, and listFiles
            // gives null when the directory cannot be listed.
            File[] files = dir().listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
}
