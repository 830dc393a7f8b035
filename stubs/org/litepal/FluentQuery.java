package org.litepal;

import java.util.List;

/**
 * Stand-in for LitePal's query builder: a where clause with its values, or an order, then find.
 */
public class FluentQuery {
    private final String where;
    private final String[] args;
    private final String order;

    FluentQuery(String where, String[] args, String order) {
        this.where = where;
        this.args = args;
        this.order = order;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.find(modelClass, where, args, order, null);
    }
}
