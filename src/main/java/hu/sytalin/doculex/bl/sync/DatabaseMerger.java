/*
 * Merges a partner copy of the document database, read from temp.db in the app's files directory,
 * into the primary database. Each partner document is matched to a primary document by uid. On a
 * match, a partner deletion is copied to the primary document and its references and files, or
 * else a newer partner update_timestamp overwrites the editable columns. Unmatched partner rows
 * are remembered by cursor position and then inserted together with their files and references.
 * The temp file is deleted at the end.
 */
package hu.sytalin.doculex.bl.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvetor.basestarter.BaseApp;

import hu.sytalin.doculex.db.DataBaseConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseMerger {

    /**
     * Shared with CloudStorageSyncService, whose filter keeps this file out of the synced set.
     */
    public static final String TEMP_DATABASE_NAME = "temp.db";
    private final String appPath = BaseApp.getContext().getFilesDir().getPath();

    public void merge() {
        SQLiteDatabase partnerDb =
                SQLiteDatabase.openDatabase(appPath + "/" + TEMP_DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        SQLiteDatabase primaryDb = DataBaseConnector.getInstance().getWritableDatabase();

        // Both cursors select the same column order, so indexes 0 to 8 mean id, time_create,
        // status, title, note, uid, update_timestamp, del, rtffilename throughout this class.
        Cursor partnerDocuments = partnerDb.rawQuery(
                "SELECT id,time_create,status,title,note,uid,update_timestamp,del,rtffilename FROM document",
                null);
        Cursor primaryDocuments = primaryDb.rawQuery(
                "SELECT id,time_create,status,title,note,uid,update_timestamp,del,rtffilename FROM document",
                null);

        // Cursor positions of partner rows whose uid is missing from the primary database.
        List<Integer> listOfNewRows = new ArrayList<>();

        if (partnerDocuments.getCount() > 0) {
            partnerDocuments.moveToFirst();
            while (!partnerDocuments.isAfterLast()) {
                String partnerUid;
                String primaryUid;

                boolean isPartnerRowInPrimaryDb = false;

                // Every partner row rescans the primary cursor from its first row, so the match
                // costs one pass over all primary rows.
                primaryDocuments.moveToFirst();
                partnerUid = partnerDocuments.getString(5);
                while (!primaryDocuments.isAfterLast()) {
                    primaryUid = primaryDocuments.getString(5);
                    // Only the first primary row with this uid is considered, because each branch
                    // below ends with break.
                    if (primaryUid.equals(partnerUid)) {
                        isPartnerRowInPrimaryDb = true;

                        int partnerDel = partnerDocuments.getInt(7);
                        int primaryDel = primaryDocuments.getInt(7);

                        long partnerUpdateTimestamp = partnerDocuments.getLong(6);
                        long primaryUpdateTimestamp = primaryDocuments.getLong(6);

                        // A deletion moves only from 0 to 1. If both rows are already deleted, the
                        // timestamp branch still applies. If the primary row is deleted and the
                        // partner row is not, a newer partner row updates the text fields but del
                        // stays 1.
                        if (partnerDel == 1 && primaryDel == 0) {
                            long primaryDocumentId = primaryDocuments.getLong(0);
                            String primaryDocumentIdArg = String.valueOf(primaryDocumentId);

                            ContentValues contentValuesDocument = new ContentValues();
                            contentValuesDocument.put("del", 1);
                            primaryDb.update("document", contentValuesDocument, "uid = ?", new String[]{primaryUid});

                            ContentValues contentValuesReference = new ContentValues();
                            contentValuesReference.put("del", 1);
                            // References and files are linked by the primary document id, not by
                            // uid, so the id read above selects them.
                            primaryDb.update("reference", contentValuesReference, "document_id = ?", new String[]{
                                    primaryDocumentIdArg
                            });

                            ContentValues contentValuesFile = new ContentValues();
                            contentValuesFile.put("del", 1);
                            primaryDb.update("file", contentValuesFile, "document_id = ?", new String[]{
                                    primaryDocumentIdArg
                            });

                            break;

                        } else if (partnerUpdateTimestamp > primaryUpdateTimestamp) {
                            // For example, a partner timestamp of 200 against a primary timestamp
                            // of 100 replaces note, title, rtffilename and update_timestamp.
                            // time_create, status and del stay as they are in the primary row.
                            String partnerNote = partnerDocuments.getString(4);
                            String partnerTitle = partnerDocuments.getString(3);
                            String partnerRtfFileName = partnerDocuments.getString(8);
                            // The row keeps the partner's own edit time, so later merges compare
                            // edit times and a later local edit stays newer.
                            ContentValues newDocumentValues = new ContentValues();
                            newDocumentValues.put("note", partnerNote);
                            newDocumentValues.put("title", partnerTitle);
                            newDocumentValues.put("update_timestamp", String.valueOf(partnerUpdateTimestamp));
                            newDocumentValues.put("rtffilename", partnerRtfFileName);
                            primaryDb.update("document", newDocumentValues, "uid = ?", new String[]{primaryUid});
                            break;
                        }

                        // NOTE: partner and master rows where the partner updateTimestamp is smaller than the master
                        // updateTimestamp are simply skipped
                        break;
                    }
                    primaryDocuments.moveToNext();
                }
                if (!isPartnerRowInPrimaryDb) {
                    // The position is stored so that insertNewRows can return to this row after
                    // the scan, using the same cursor.
                    listOfNewRows.add(partnerDocuments.getPosition());
                }
                partnerDocuments.moveToNext();
            }
        }

        // Runs even when the list is empty; the loop inside then does nothing.
        insertNewRows(partnerDocuments, listOfNewRows, primaryDb, partnerDb);

        partnerDocuments.close();
        partnerDb.close();
        primaryDocuments.close();
        // Runs after the partner database handle has been closed.
        deleteTempFile();
    }

    private void deleteTempFile() {
        File tempFile = new File(appPath + "/" + TEMP_DATABASE_NAME);
        tempFile.delete();
    }

    /**
     * Expects the partner cursor still open and the positions taken from that same cursor.
     */
    private void insertNewRows(Cursor partnerDocuments, List<Integer> listOfNewRows, SQLiteDatabase primaryDb, SQLiteDatabase partnerDb) {
        for (Integer row : listOfNewRows) {
            partnerDocuments.moveToPosition(row);
            long partnerDocumentId = partnerDocuments.getLong(0);
            String partnerTimeCreate = partnerDocuments.getString(1);
            String partnerStatus = partnerDocuments.getString(2);
            String partnerTitle = partnerDocuments.getString(3);
            String partnerNote = partnerDocuments.getString(4);
            String partnerUid = partnerDocuments.getString(5);
            String partnerUpdateTimestamp = String.valueOf(partnerDocuments.getLong(6));
            int partnerDel = partnerDocuments.getInt(7);
            String partnerRtfFileName = partnerDocuments.getString(8);

            ContentValues contentValues = new ContentValues();
            contentValues.put("time_create", partnerTimeCreate);
            contentValues.put("status", partnerStatus);
            contentValues.put("title", partnerTitle);
            contentValues.put("note", partnerNote);
            contentValues.put("uid", partnerUid);
            contentValues.put("update_timestamp", partnerUpdateTimestamp);
            contentValues.put("del", partnerDel);
            contentValues.put("rtffilename", partnerRtfFileName);

            // The partner's local id is not copied, so the primary database assigns a new one.
            long id = primaryDb.insert("document", null, contentValues);

            // SQLiteDatabase.insert returns -1 on failure. Such a document is skipped together
            // with its files and references, without any error being raised.
            if (id != -1) { // The document created successfully in the primary db
                Cursor documentFromPrimary =
                        primaryDb.rawQuery("SELECT id FROM document WHERE uid = ?", new String[]{partnerUid});
                documentFromPrimary.moveToFirst();
                long primaryDocumentId = documentFromPrimary.getLong(0);

                // Child rows are looked up in the partner database by the partner id and attached
                // to the new primary id.
                copyPartnerFiles(primaryDb,
                        partnerDb,
                        partnerDocumentId,
                        primaryDocumentId,
                        partnerDel);

                copyPartnerReferences(primaryDb,
                        partnerDb,
                        partnerDocumentId,
                        primaryDocumentId,
                        partnerDel);
                documentFromPrimary.close();
            }
        }
    }

    /**
     * Copies every partner reference of one document, whatever its own del value. Each copy takes
     * the document's del flag and is linked to the primary document id.
     */
    private void copyPartnerReferences(SQLiteDatabase primaryDb,
                                       SQLiteDatabase partnerDb,
                                       long partnerDocumentId,
                                       long primaryDocumentId,
                                       int del) {
        Cursor partnerReferences = partnerDb.rawQuery(
                "SELECT title, description, lawid, paragraph FROM reference WHERE document_id = ?",
                new String[]{String.valueOf(partnerDocumentId)});

        partnerReferences.moveToFirst();
        while (!partnerReferences.isAfterLast()) {
            String partnerReferenceTitle = partnerReferences.getString(0);
            String partnerReferenceDesc = partnerReferences.getString(1);
            String partnerReferenceLawId = partnerReferences.getString(2);
            String partnerReferenceParagraph = partnerReferences.getString(3);
            ContentValues cv = new ContentValues();
            cv.put("title", partnerReferenceTitle);
            cv.put("description", partnerReferenceDesc);
            cv.put("lawid", partnerReferenceLawId);
            cv.put("paragraph", partnerReferenceParagraph);
            // The document's flag is used, not the reference's own del column, which is never
            // read.
            cv.put("del", del);
            cv.put("document_id", primaryDocumentId);
            primaryDb.insert("reference", null, cv);
            partnerReferences.moveToNext();
        }

        partnerReferences.close();
    }

    /**
     * Copies the title and path of every partner file row for one document and attaches it to the
     * primary document id.
     */
    private void copyPartnerFiles(SQLiteDatabase primaryDb,
                                  SQLiteDatabase partnerDb,
                                  long partnerDocumentId,
                                  long primaryDocumentId,
                                  int del) {
        Cursor partnerFiles = partnerDb.rawQuery("SELECT title, path FROM file WHERE document_id = ?",
                new String[]{String.valueOf(partnerDocumentId)});

        partnerFiles.moveToFirst();
        while (!partnerFiles.isAfterLast()) {
            String title = partnerFiles.getString(0);
            String path = partnerFiles.getString(1);
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            cv.put("path", path);
            cv.put("document_id", primaryDocumentId);
            cv.put("del", del);
            // Every copied file is marked "ready" regardless of its status in the partner
            // database; the path is stored unchanged.
            cv.put("status", "ready");
            primaryDb.insert("file", null, cv);
            partnerFiles.moveToNext();
        }
        partnerFiles.close();
    }

}
