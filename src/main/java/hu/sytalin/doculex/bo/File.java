/*
 * Maps rows of the file table and keeps a process-wide cache of all of them, loaded on the first
 * getAll call. Document scans this cache by document_id to count pages and to list image paths.
 * addToDB loads the cache before inserting, so the new row is added exactly once. updateAll
 * reloads the cache and, unlike Document.updateAll, replaces it with an empty list on failure.
 */
package hu.sytalin.doculex.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hu.sytalin.doculex.db.BaseDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@DatabaseTable(tableName = "file")
public class File extends BaseDao {
    private static final String TAG = File.class.getName();
    private static List<File> data;
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public int document_id;
    @DatabaseField
    public String path;
    @DatabaseField
    public String title;
    @DatabaseField
    public int del;
    @DatabaseField
    public String status;

    public static List<File> getAll() {
        if (data == null) {
            try {
                // On failure an empty list is cached, and loading is not retried until updateAll
                // runs.
                data = getAll(File.class);
            } catch (SQLException e) {
                Timber.e(e, "Failed to get files");
                data = new ArrayList<>();
            }
        }

        return data;
    }

    /**
     * Loads the File list if needed, inserts File into database, then adds it to the list.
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
            data = getAll(File.class);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get files");
            data = new ArrayList<>();
        }
    }
}
