/* Stand-in for the wiki server's API (not available here): the plug-in's entity store. Rows are kept in memory, one table per entity type;
 * an entity is a proxy over its row (getters read, setters stage a change that save() writes); find understands "COLUMN = ?" terms joined by AND. */
package com.atlassian.activeobjects.external;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

/**
 * Active Objects declares this as an interface backed by a database; here it is a class over
 * in-memory lists.
 */
public class ActiveObjects {
    private final Map<Class<?>, List<Map<String, Object>>> tables = new HashMap<>();
    /**
     * One counter serves every table, so IDs are unique across entity types, where a database
     * numbers each table on its own.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);

    public synchronized <T extends RawEntity<?>> T create(Class<T> type, DBParam... params) {
        Map<String, Object> row = new HashMap<>();
        row.put("ID", nextId.getAndIncrement());
        for (DBParam param : params) {
            row.put(param.getField().toUpperCase(), param.getValue());
        }
        table(type).add(row);
        return entity(type, row);
    }

    public synchronized <T extends RawEntity<?>> T[] find(Class<T> type, Query query) {
        String where = query.getWhereClause();
        String[] terms = where == null || where.isBlank() ? new String[0] : where.trim().split("(?i)\\s+AND\\s+");
        List<T> found = new ArrayList<>();
        for (Map<String, Object> row : table(type)) {
            boolean matches = true;
            for (int i = 0; i < terms.length; i++) {
                String[] term = terms[i].split("\\s*=\\s*");
                if (term.length != 2 || !"?".equals(term[1].trim())) {
                    throw new IllegalArgumentException("Unsupported where clause: " + where);
                }
                // Values are compared as strings, and any ordering or limit in the Query is
                // ignored, unlike Active Objects, which hands the query to the database.
                matches &= String.valueOf(query.getWhereParams()[i]).equals(String.valueOf(row.get(term[0].trim().toUpperCase())));
            }
            if (matches) {
                found.add(entity(type, row));
            }
        }
        @SuppressWarnings("unchecked")
        T[] result = (T[]) java.lang.reflect.Array.newInstance(type, found.size());
        return found.toArray(result);
    }

    public synchronized void delete(RawEntity<?>... entities) {
        for (RawEntity<?> entity : entities) {
            Row row = (Row) Proxy.getInvocationHandler(entity);
            table(row.type).remove(row.values);
        }
    }

    private List<Map<String, Object>> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private <T> T entity(Class<T> type, Map<String, Object> row) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new Row(type, row)));
    }

    private final class Row implements java.lang.reflect.InvocationHandler {
        private final Class<?> type;
        private final Map<String, Object> values;
        private final Map<String, Object> staged = new HashMap<>();

        Row(Class<?> type, Map<String, Object> values) {
            this.type = type;
            this.values = values;
        }

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
            String name = method.getName();
            switch (name) {
                case "save":
                    synchronized (ActiveObjects.this) {
                        values.putAll(staged);
                    }
                    staged.clear();
                    return null;
                case "getEntityType":
                    return type;
                case "equals":
                    return args[0] instanceof RawEntity && Proxy.isProxyClass(args[0].getClass())
                            && Proxy.getInvocationHandler(args[0]) instanceof Row
                            && ((Row) Proxy.getInvocationHandler(args[0])).values == values;
                case "hashCode":
                    return System.identityHashCode(values);
                case "toString":
                    return type.getSimpleName() + values;
                default:
                    break;
            }
            String column = name.replaceFirst("^(get|set|is)", "").replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
            if (name.startsWith("set") && args != null && args.length == 1) {
                staged.put(column, args[0]);
                return null;
            }
            if ((name.startsWith("get") || name.startsWith("is")) && (args == null || args.length == 0)) {
                return staged.containsKey(column) ? staged.get(column) : values.get(column);
            }
            throw new UnsupportedOperationException(name);
        }
    }
}
