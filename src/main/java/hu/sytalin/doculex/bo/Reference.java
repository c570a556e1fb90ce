/*
 * Maps rows of the reference table and keeps a process-wide cache, loaded on the first getAll call
 * and used by every lookup here. getByDocumentID filters that cache by document_id, and
 * Document.getReferences and getRefCount rely on it. addToDB loads the cache before inserting, so
 * the new row is added exactly once. updateAll reloads the cache, leaving an empty list on
 * failure.
 */
package hu.sytalin.doculex.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hu.sytalin.doculex.db.BaseDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@DatabaseTable(tableName = "reference")
public class Reference extends BaseDao {
    private static final String TAG = Reference.class.getName();
    private static List<Reference> data;

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public int document_id;
    @DatabaseField
    public String lawid;
    @DatabaseField
    public String paragraph;
    @DatabaseField
    public String description;
    @DatabaseField
    public String title;
    @DatabaseField
    public int del;

    public static List<Reference> getAll() {
        if (data == null) {
            try {
                data = getAll(Reference.class);
            } catch (SQLException e) {
                // The empty list stays cached, so later calls do not query again until updateAll
                // runs.
                Timber.e(e, "Failed to get references");
                data = new ArrayList<>();
            }
        }

        return data;
    }

    public static List<Reference> getByDocumentID(int doc_id) {

        if (data == null) {
            getAll();
        }
        // A fresh list, so callers can change it without touching the cache; no matches yield an
        // empty list.
        List<Reference> res = new ArrayList<Reference>();
        for (Reference r : data) {
            if (r.document_id == doc_id) {
                res.add(r);
            }
        }
        return res;
    }

    /**
     * Loads the Reference list if needed, inserts Reference into database, then adds it to the list.
     */
    public void addToDB() throws SQLException {
        if (data == null) {
            getAll();
        }

        insert(this, false);
        data.add(this);
    }

    public static void updateAll() {
        try {
            data = getAll(Reference.class);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get references");
            data = new ArrayList<>();
        }
    }

    public boolean isOnline() {
        // Online unless lawid contains the netjogtar=false marker anywhere in the string.
        return !lawid.contains("netjogtar=false");
    }
}
