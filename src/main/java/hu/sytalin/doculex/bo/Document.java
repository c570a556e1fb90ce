/*
 * Maps rows of the document table to objects and keeps a process-wide, lazily loaded cache of
 * non-deleted documents that the static lookups read. Mutators write the row through the inherited
 * update and then post a DocumentModifiedEvent or DocumentDeletedEvent on the default EventBus so
 * listeners can react. Page counts, image paths and reference counts come from scanning the File
 * and Reference caches for rows whose document_id equals id. Deletion is soft: del becomes 1 and
 * the object leaves the cache. getUnfinished bypasses the cache and queries the database on every
 * call.
 */
package hu.sytalin.doculex.bo;

import com.alvetor.basestarter.BaseApp;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hu.sytalin.doculex.bo.event.DocumentDeletedEvent;
import hu.sytalin.doculex.bo.event.DocumentModifiedEvent;
import hu.sytalin.doculex.db.BaseDao;
import hu.sytalin.doculex.db.DataBaseConnector;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Documentum.
 */
@DatabaseTable(tableName = "document")
public class Document extends BaseDao {
    public static final String STATUS_READY = "ready";
    public static final String STATUS_PROCESSING = "processing";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_FINISHED = "finished";

    private static final String TAG = Document.class.getName();

    /**
     * Process-wide cache shared by all static methods. It stays null until the first load, which
     * the static methods and addToDB start when needed.
     */
    private static List<Document> data;
    /**
     * Not a table column; getRefCount fills it on demand, and zero means not counted yet.
     */
    private int refCount;
    /**
     * Not a table column; getPageCount fills it on demand, counting matching File rows.
     */
    private int pageCount;
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String uid;
    @DatabaseField
    public String status;
    @DatabaseField
    public String time_create;
    @DatabaseField
    public String title;
    @DatabaseField
    public String note;
    @DatabaseField
    public String rtffilename;
    @DatabaseField
    public String token;
    /**
     * Zero for live rows; deleteThis sets 1, and every query in this class keeps only del == 0.
     */
    @DatabaseField
    public int del;
    /**
     * Seconds since the epoch, written by setUpdateTimestamp.
     */
    @DatabaseField
    public long update_timestamp;

    public static List<Document> getAll() {
        if (data == null) {
            try {
                Dao<Document, Integer> dao = DataBaseConnector.getInstance().getDao(Document.class);
                // Newest time_create first, with the higher id first on ties. On failure an empty
                // list is cached, so later calls do not retry until updateAll runs.
                data = dao.queryBuilder().orderBy("time_create", false).orderBy("id", false).where().eq("del", 0).query();
            } catch (SQLException e) {
                Timber.e(e, "Failed to get documents");
                data = new ArrayList<>();
            }
        }
        return data;
    }

    /**
     * Retrieves the number of Documents that have note.
     */
    public static int getNumberOfDocsWithNotes() {
        int result = 0;

        for (Document doc : getAll()) {
            if (doc.hasNote()) {
                result++;
            }
        }

        return result;
    }

    public int getRefCount() {
        // A count of zero looks the same as not yet counted, so a document with no references
        // rescans Reference.getAll on every call. Once the count is nonzero, the stored value is
        // returned without rescanning.
        if (refCount == 0) {
            List<Reference> refs = Reference.getAll();
            for (Reference r : refs) {
                if (r.document_id == id) {
                    refCount++;
                }
            }
        }
        return refCount;
    }

    public int getPageCount() {
        if (pageCount == 0) {
            List<File> files = File.getAll();
            for (File file : files) {
                if (file.document_id == id) {
                    pageCount++;
                }
            }
        }
        return pageCount;
    }

    public static List<Document> queryFor(String s) {
        List<Document> res = new ArrayList<>();
        for (Document o : getAll()) {
            // Case-sensitive substring match on the title only; an empty s matches every cached
            // document.
            if (o.title.contains(s)) {
                res.add(o);
            }
        }
        return res;
    }

    public boolean hasNote() {
        return note != null && note.length() != 0;
    }

    public static Document getById(int doc_id) {
        if (data == null) {
            getAll();
        }
        // Linear scan of the cache, so deleted or unknown ids yield null.
        for (Document r : data) {
            if (r.id == doc_id) {
                return r;
            }
        }
        return null;
    }

    public List<String> getImages() {
        List<File> files = File.getAll();
        List<String> imgs = new ArrayList<>();
        for (File file : files) {
            if (file.document_id == id) {
                imgs.add(file.path);
            }
        }
        return imgs;
    }

    public List<Reference> getReferences() {
        return Reference.getByDocumentID(id);
    }

    public void setTitle(String title) {
        try {
            this.title = title;
            setUpdateTimestamp();
            update(this);
            // Posted only after the update succeeds. On SQLException the in-memory title keeps the
            // new value, but no event is sent.
            EventBus.getDefault().post(new DocumentModifiedEvent(DocumentModifiedEvent.TITLE, this));
        } catch (SQLException e) {
            Timber.e("Can't change the documentum title");
        }

    }

    public void deleteThis() {
        try {
            del = 1;
            setUpdateTimestamp();
            update(this);
            // Drops the document from the cache so getAll, getById and queryFor stop returning it.
            data.remove(this);
            EventBus.getDefault().post(new DocumentDeletedEvent(this));
        } catch (SQLException e) {
            Timber.e("Can't delete the documentum");
        }
    }

    public static List<Document> updateAll() {
        try {
            Dao<Document, Integer> dao = DataBaseConnector.getInstance().getDao(Document.class);
            data = dao.queryBuilder().orderBy("time_create", false).orderBy("id", false).where().eq("del", 0).query();
        } catch (SQLException e) {
            Timber.e(e, "Failed to update Documents from database");
            // Unlike getAll, a failed refresh keeps the list already cached and falls back to an
            // empty list only when nothing was loaded yet.
            if (data == null) {
                data = new ArrayList<>();
            }
        }
        return data;
    }

    public long getUpdateTimeStamp() {
        // Converts stored seconds back to milliseconds, so a stored 12 returns 12000; the
        // sub-second part is not recovered.
        return update_timestamp * 1000;
    }

    public void setUpdateTimestamp() {
        // Integer division truncates, so 12345 ms is stored as 12.
        update_timestamp = System.currentTimeMillis() / 1000;
    }

    public void saveNote(String note) {
        try {
            this.note = note;
            setUpdateTimestamp();
            update(this);
            EventBus.getDefault().post(new DocumentModifiedEvent(DocumentModifiedEvent.NOTE, this));
        } catch (SQLException e) {
            Timber.e(e, "Could not save note");
        }
    }

    public java.io.File getFirstImage() {
        List<File> files = File.getAll();
        for (File file : files) {
            if (file.document_id == id) {
                // Resolves the stored relative path against the app's private files directory.
                // Returns the first match in File cache order, or null when the document has no
                // file.
                return new java.io.File(BaseApp.getContext().getFilesDir(), file.path);
            }
        }
        return null;
    }

    /**
     * Loads the Documents list if needed, inserts Document into database, then adds it to the list.
     */
    public void addToDB() throws SQLException {
        // Loading first matters: if the cache were loaded after the insert, it would already hold
        // the new row and the add below would duplicate it.
        if (data == null) {
            getAll();
        }

        insert(this, false);
        data.add(this);
    }

    public void updateInDb() {
        try {
            update(this);
        } catch (SQLException e) {
            Timber.e(e, "Failed to update document");
        }

    }

    public static List<Document> getUnfinished() {
        List<Document> list = new ArrayList<>();
        try {
            Dao<Document, Integer> dao = DataBaseConnector.getInstance().getDao(Document.class);
            // Keeps rows that are not deleted and whose status differs from STATUS_FINISHED. On
            // failure the empty list created above is returned.
            list = dao.queryBuilder().orderBy("time_create", false).orderBy("id", false)
                    .where().eq("del", 0).and().ne("status", STATUS_FINISHED).query();
        } catch (SQLException e) {
            Timber.e(e, "Failed to get unfinished documents");
        }
        return list;
    }

}
