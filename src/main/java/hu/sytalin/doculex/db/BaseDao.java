/*
 * Static helpers run ORMLite create, update, query and delete calls against the single
 * DataBaseConnector, looking up each entity's DAO by its class with a Long id type. Inserts run
 * inside a transaction on the connector's connection source, while updates and deletes are sent
 * one call at a time. SelectBuilder gathers ordering columns and Condition records through chained
 * calls, and only build() turns them into an ORMLite query: it applies the orderings first, then
 * the conditions in the order they were added, each joined to the next by its own AND or OR.
 */
package hu.sytalin.doculex.db;

import android.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BaseDao {

    private static final String TAG = BaseDao.class.getName();

    public interface IBaseDao {
        <TObj> TObj getById(long id);

        <TObj> List<TObj> getAll();

    }

    /**
     * Stores one object in its own transaction. With updateEnabled, a row with the same id is
     * overwritten; otherwise an existing row is left untouched and the object is skipped.
     */
    public static <TObj> void insert(final TObj object, final boolean updateEnabled) throws SQLException {
        TransactionManager.callInTransaction(DataBaseConnector.getInstance().getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws SQLException {
                        // The DAO is picked from the object's runtime class, so the object must be
                        // a type the connector can build a DAO for.
                        Dao<TObj, Long> tDao = (Dao<TObj, Long>) DataBaseConnector.getInstance().getDao(object.getClass());
                        if (updateEnabled) {
                            tDao.createOrUpdate(object);
                        } else {
                            tDao.createIfNotExists(object);
                        }
                        return null;
                    }
                });
    }

    /**
     * Writes the whole list in one transaction, so any SQLException rolls back every insert. An
     * empty list does nothing: no DAO is fetched and no table is cleared.
     */
    public static <TObj> void insertList(final List<TObj> objectList, final boolean updateEnabled) throws SQLException {
        TransactionManager.callInTransaction(DataBaseConnector.getInstance().getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws SQLException {
                        Dao<TObj, Long> tDao = null;
                        for (TObj object : objectList) {
                            // The DAO comes from the first element's class and is reused for every
                            // element, so the list is expected to hold a single entity type.
                            if (tDao == null) {
                                tDao = (Dao<TObj, Long>) DataBaseConnector.getInstance().getDao(object.getClass());
                                if (!updateEnabled) {
                                    // Without update, the table is cleared before the list is inserted
                                    // The delete shares the transaction with the inserts, so a
                                    // failed insert also rolls back the clearing.
                                    tDao.deleteBuilder().delete();
                                }
                            }
                            // Once the table has been cleared, createIfNotExists inserts each
                            // element; a later element whose id repeats an earlier one is skipped.
                            if (updateEnabled) {
                                tDao.createOrUpdate(object);
                            } else {
                                tDao.createIfNotExists(object);
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Updates the row matching the object's id, with no transaction around it.
     */
    public static <TObj> void update(final TObj object) throws SQLException {
        Dao<TObj, Long> tDao = (Dao<TObj, Long>) DataBaseConnector.getInstance().getDao(object.getClass());
        tDao.update(object);
    }

    /**
     * Each object is updated in a separate call, so if one update throws, the earlier ones stay
     * applied and the later ones are not attempted.
     */
    public static <TObj> void updateList(List<TObj> objectList) throws SQLException {
        for (TObj object : objectList) {
            update(object);
        }
    }

    /**
     * Filters on a column literally named "id" and returns the first match, or null when no row
     * has that id.
     */
    public static <TObj> TObj getById(long id, Class<TObj> clazz) throws SQLException {
        Dao<TObj, Long> tDao = DataBaseConnector.getInstance().getDao(clazz);
        return tDao.queryBuilder().where().eq("id", id).queryForFirst();
    }

    /**
     * Returns every row of the class's table in the database's own order.
     */
    public static <TObj> List<TObj> getAll(Class<TObj> clazz) throws SQLException {
        Dao<TObj, Long> tDao = DataBaseConnector.getInstance().getDao(clazz);
        return tDao.queryBuilder().query();
    }

    public static <TObj> void delete(TObj object) throws SQLException {
        Dao<TObj, Long> tDao = (Dao<TObj, Long>) DataBaseConnector.getInstance().getDao(object.getClass());
        tDao.delete(object);
    }

    /**
     * Fluent query builder. The with methods only record choices and return this, and nothing
     * reaches the database until build() is called.
     */
    public static class SelectBuilder<TObj> {

        /**
         * Markers for how a condition links to the one that follows. A null marker means no link.
         */
        private final static String OR = "||";
        private final static String AND = "&&";

        /**
         * Operator tags that build() matches in its switch to choose the Where method for each
         * condition.
         */
        private final static String LIKE = "like";
        private final static String EQUALS = "==";
        private final static String NOT_EQUALS = "!=";
        private final static String GREATER_EQUALS = ">=";
        private final static String LESS_EQUALS = "<=";
        private final static String LESS = "<";
        private final static String GREATER = ">";


        private Class<TObj> mClazz;
        private DataBaseConnector conn;
        /**
         * Column name paired with true for ascending, kept in the order of the withOrderBy calls.
         */
        private List<Pair<String, Boolean>> orderPairs;
        /**
         * Conditions in the order they were added, which is the order they are written into the
         * WHERE clause.
         */
        private List<Condition> conditions;

        public SelectBuilder(Class<TObj> clazz) {
            mClazz = clazz;
            conn = DataBaseConnector.getInstance();
            orderPairs = new ArrayList<>();
            conditions = new ArrayList<>();
        }

        public SelectBuilder withOrderBy(String columnName, boolean asc) {
            orderPairs.add(new Pair<>(columnName, asc));
            return this;
        }

        /**
         * The variants without AND or OR store a null link and add no joining operator after this
         * condition.
         */
        public SelectBuilder withConditionEquals(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, EQUALS, null));
            return this;
        }

        public SelectBuilder withConditionEqualsAND(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, EQUALS, AND));
            return this;
        }

        public SelectBuilder withConditionEqualsOR(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, EQUALS, OR));
            return this;
        }


        public SelectBuilder withConditionNotEquals(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, NOT_EQUALS, null));
            return this;
        }

        public SelectBuilder withConditionNotEqualsAND(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, NOT_EQUALS, AND));
            return this;
        }

        public SelectBuilder withConditionNotEqualsOR(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, NOT_EQUALS, OR));
            return this;
        }

        public SelectBuilder withConditionGreaterEquals(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, GREATER_EQUALS, null));
            return this;
        }

        public SelectBuilder withConditionGreaterEqualsAND(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, GREATER_EQUALS, AND));
            return this;
        }

        public SelectBuilder withConditionGreaterEqualsOR(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, GREATER_EQUALS, OR));
            return this;
        }

        public SelectBuilder withConditionLessEquals(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, LESS_EQUALS, null));
            return this;
        }

        public SelectBuilder withConditionLessEqualsAND(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, LESS_EQUALS, AND));
            return this;
        }

        public SelectBuilder withConditionLessEqualsOR(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, LESS_EQUALS, OR));
            return this;
        }

        public SelectBuilder withConditionLessThan(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, LESS, null));
            return this;
        }

        public SelectBuilder withConditionLessThanAND(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, LESS, AND));
            return this;
        }

        public SelectBuilder withConditionLessThanOR(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, LESS, OR));
            return this;

        }

        public SelectBuilder withConditionGreaterThan(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, GREATER, null));
            return this;
        }

        public SelectBuilder withConditionGreaterThanAND(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, GREATER, AND));
            return this;
        }

        public SelectBuilder withConditionGreaterThanOR(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, GREATER, OR));
            return this;
        }

        public SelectBuilder withConditionLikeAND(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, LIKE, AND));
            return this;
        }

        public SelectBuilder withConditionLikeOR(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, LIKE, OR));
            return this;
        }


        public SelectBuilder withConditionLike(String columnName, Object value) {
            conditions.add(new Condition(columnName, value, LIKE, null));
            return this;
        }

        /**
         * Creates a fresh QueryBuilder on each call, so calling build again runs the same recorded
         * query again.
         */
        public <TObj> List<TObj> build() throws SQLException {
            Dao<TObj, Long> tDao = (Dao<TObj, Long>) conn.getDao(mClazz);
            QueryBuilder queryBuilder = tDao.queryBuilder();

            // Each orderBy call adds a sort key after the previous ones, so the first column
            // passed to withOrderBy is the primary sort.
            if (orderPairs.size() > 0) {
                for (Pair<String, Boolean> pair : orderPairs) {
                    queryBuilder.orderBy(pair.first, pair.second);
                }
            }

            Where where = null;
            if (conditions.size() > 0) {
                where = queryBuilder.where();

                for (Condition condition : conditions) {
                    // Each operand constant has its own case, so every Condition created by the
                    // with methods maps to exactly one Where comparison.
                    switch (condition.mOperand) {
                        case EQUALS:
                            where.eq(condition.mColumnName, condition.mValue);
                            break;
                        case NOT_EQUALS:
                            where.ne(condition.mColumnName, condition.mValue);
                            break;
                        case GREATER_EQUALS:
                            where.ge(condition.mColumnName, condition.mValue);
                            break;
                        case LESS_EQUALS:
                            where.le(condition.mColumnName, condition.mValue);
                            break;
                        case LESS:
                            where.lt(condition.mColumnName, condition.mValue);
                            break;
                        case GREATER:
                            where.gt(condition.mColumnName, condition.mValue);
                            break;
                        case LIKE:
                            where.like(condition.mColumnName, condition.mValue);
                            break;
                    }

                    // The operator goes into the query right after its condition, so it joins that
                    // condition with the next one. For example, withConditionEqualsAND("a", 1)
                    // followed by withConditionLike("b", "x%") gives a = 1 AND b LIKE 'x%'.
                    if (condition.mLogicalOperator != null && condition.mLogicalOperator.equals(AND)) {
                        where.and();
                    } else if (condition.mLogicalOperator != null && condition.mLogicalOperator.equals(OR)) {
                        where.or();
                    }
                }
            }

            // When no conditions were added, where stays null and the ordered but unfiltered query
            // runs instead.
            return (where != null) ? where.query() : queryBuilder.query();
        }
    }

    /**
     * Plain record of one comparison. It is filled only through the constructor and read only by
     * build().
     */
    private static class Condition {
        public String mColumnName;
        public String mOperand;
        /**
         * Holds AND, OR or null and decides what build() appends after this comparison.
         */
        public String mLogicalOperator;
        public Object mValue;

        public Condition(String columnName, Object value, String operand, String logicalOperator) {
            this.mColumnName = columnName;
            this.mValue = value;
            this.mOperand = operand;
            this.mLogicalOperator = logicalOperator;
        }
    }
}
