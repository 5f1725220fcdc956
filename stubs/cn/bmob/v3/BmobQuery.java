/*
 * Unlike the Bmob SDK, which sends the query to the Bmob cloud service, findObjects here makes no
 * network request and answers only from the local JSON file.
 */
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the Bmob cloud SDK (not served). The table named by the listener's bean class is
 * read from the JSON array in {@code <bmob.dir>/<Table>.json}; the where-equal conditions and the
 * order ("-field" descending) are applied, the beans' fields filled, and done is called on the
 * main looper. No bmob.dir or no file gives done(null, BmobException).
 */
public class BmobQuery<T> {

    private final Map<String, Object> where = new HashMap<>();
    private String order;

    public void addWhereEqualTo(String key, Object value) {
        where.put(key, value);
    }

    public void order(String order) {
        this.order = order;
    }

    public void findObjects(final FindListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<T> list;
            try {
                list = find(listener);
            } catch (Exception e) {
                listener.done(null, new BmobException("query failed: " + e.getMessage(), e));
                return;
            }
            listener.done(list, null);
        });
    }

    @SuppressWarnings("unchecked")
    private List<T> find(FindListener<T> listener) throws Exception {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        String dir = Objects.requireNonNull(System.getProperty("bmob.dir"), "bmob.dir is not set");
        File file = new File(dir, type.getSimpleName() + ".json");
        JSONArray table = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, Object> e : where.entrySet()) {
                match &= String.valueOf(e.getValue()).equals(String.valueOf(row.opt(e.getKey())));
            }
            if (match) {
                rows.add(row);
            }
        }
        if (order != null) {
            final boolean desc = order.startsWith("-");
            final String key = desc ? order.substring(1) : order;
            rows.sort((a, b) -> {
                Object x = a.opt(key), y = b.opt(key);
                int c = x instanceof Number && y instanceof Number
                        ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : String.valueOf(x).compareTo(String.valueOf(y));
                return desc ? -c : c;
            });
        }

        List<T> list = new ArrayList<>();
        for (JSONObject row : rows) {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                    try {
                        Field field = c.getDeclaredField(key);
                        field.setAccessible(true);
                        field.set(bean, row.get(key));
                        break;
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            }
            list.add(bean);
        }
        return list;
    }
}
