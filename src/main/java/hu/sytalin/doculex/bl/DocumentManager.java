/*
 * Creates local document records from captured images, uploads their images for processing and
 * later fetches the processed result. createDocument inserts a Document row with STATUS_READY and
 * one File row per image. upload sends the images and, on success, stores the server token and
 * sets STATUS_PROCESSING. download polls with that token and, once the server is done, writes the
 * decoded result file, marks the row STATUS_FINISHED and stores its law references. Insert errors
 * are only logged, but a result that cannot be saved aborts with IllegalStateException.
 */
package hu.sytalin.doculex.bl;

import android.content.Context;
import android.util.Base64;

import com.alvetor.basestarter.BaseApp;
import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.FailedLoginException;
import hu.sytalin.doculex.bo.Reference;
import hu.sytalin.doculex.bo.TokenException;
import hu.sytalin.doculex.bo.response.docu.LawRef;
import hu.sytalin.doculex.bo.response.docu.Upload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * Handles Document creation, upload, and download
 */
public class DocumentManager {

    /**
     * Only createDocument uses it, to read the date format resource. The static methods use the
     * application context instead.
     */
    private Context context;

    public DocumentManager(Context context) {
        this.context = context;
    }


    public int createDocument(List<String> images) {
        // insert document in database
        Document doc = new Document();
        Date date = new Date();
        // The timestamp string uses the pattern from the database_date_format resource. The
        // default title reuses it as "Document " followed by that string.
        doc.time_create = new SimpleDateFormat(context.getString(R.string.database_date_format)).format(date);
        doc.title = "Document " + doc.time_create;
        doc.status = Document.STATUS_READY;
        doc.setUpdateTimestamp();
        doc.note = "";
        doc.del = 0;
        // The random uid later names the saved result file.
        doc.uid = StringGenerator.generateRandomName();
        saveDocumentToDB(doc);

        for (String image : images) {
            saveImageFileData(doc, image);
        }
        // If the insert failed, saveImageFileData skipped every image because it needs a positive
        // id, and the id is returned as it stands.
        return doc.id;
    }

    /**
     * Returns true once the result is saved and false while the server is still processing. An
     * expired token gets one relogin and one retry. A token the server does not know clears the
     * local token and throws TokenException. Any other state throws UnknownError. A result that
     * cannot be written to disk or the database throws IllegalStateException.
     */
    public static boolean download(String documentToken, Document toUpdate) throws RetrofitError, UnknownError, FailedLoginException, TokenException {
        ApiService apiService = ApiService.getInstance();
        hu.sytalin.doculex.bo.response.docu.Document document = apiService.download(documentToken);
        if (document.isTokenExpired()) {
            apiService.relogin();
            document = apiService.download(documentToken);
        }
        if (document.isSuccessful()) {
            documentProcessingFinished(document, toUpdate);
            return true;
        } else if (document.isTokenNotFound()) {
            toUpdate.token = "";
            toUpdate.updateInDb();
            throw new TokenException();
        } else if (!document.isWaiting()) {
            throw new UnknownError("state: " + document.state + ", message: " + document.message);
        } else {
            return false;
        }
    }

    /**
     * Upload document to server
     *
     * @param toBeUploaded document whose images are uploaded
     * @return true if successful
     * @throws RetrofitError
     * @throws FailedLoginException
     * @throws UnknownHostException
     */
    public static boolean upload(Document toBeUploaded) throws RetrofitError, FailedLoginException, UnknownHostException {
        ApiService apiService = ApiService.getInstance();
        // The token is checked, and renewed if needed, before any file is read, so the upload
        // carries a usable token.
        apiService.checkTokenWithRelogin(false);
        File path = BaseApp.getContext().getFilesDir();
        List<String> images = toBeUploaded.getImages();
        List<File> files = new ArrayList<>(images.size());
        for (String image : images) {
            // Image names are stored relative to the app's files directory, so each name is
            // resolved against it.
            files.add(new File(path.getPath() + "/" + image));
        }
        Upload upload = apiService.upload(files, PrefManager.getInstance().getDocumentFormat());
        if (upload.isSuccessful()) {
            // download later needs this server token, and STATUS_PROCESSING marks the row as
            // waiting for the result.
            toBeUploaded.token = upload.token;
            toBeUploaded.status = Document.STATUS_PROCESSING;
            toBeUploaded.updateInDb();
            return true;
        }
        return false;
    }

    private static void documentProcessingFinished(hu.sytalin.doculex.bo.response.docu.Document document, Document dbDocument) {
        dbDocument.status = Document.STATUS_FINISHED;
        // If saveFile throws, updateInDb and saveReferences never run, so no references are stored
        // for that document.
        saveFile(document.base64Rtf, dbDocument, document.format);
        dbDocument.updateInDb();
        saveReferences(dbDocument, document.lawRefs);
    }


    private static void saveDocumentToDB(Document doc) {
        try {
            doc.addToDB();
        } catch (SQLException e) {
            Timber.e(e, "Failed to save document to db.");
        }
    }


    private static void saveImageFileData(Document doc, String image) {
        if (doc != null && doc.id > 0) {
            hu.sytalin.doculex.bo.File f = new hu.sytalin.doculex.bo.File();
            f.document_id = doc.id;
            f.title = image;
            f.path = image;

            // insert into database
            try {
                f.addToDB();
            } catch (SQLException e) {
                Timber.e(e, "Failed to add document to db.");
            }
        }
    }


    private static void saveReferences(Document doc, List<LawRef> refs) {
        // Law ids already handled in this call are skipped, so only the first reference for each
        // law id is stored.
        List<String> ids = new ArrayList<>();
        for (LawRef ref : refs) {
            if (!ids.contains(ref.getLawID())) {
                ids.add(ref.getLawID());
                // add to database
                Reference r = new Reference();
                r.del = 0;
                r.document_id = doc.id;
                r.lawid = ref.getLawID();
                r.title = ref.getMainTitle();
                r.description = ref.getSubTitle();
                r.paragraph = ref.getText();
                try {
                    r.addToDB();
                } catch (SQLException e) {
                    Timber.e(e, "Failed to add reference to db.");
                }

            }
        }
    }


    private static String getRTFFilePath(Document doc) {
        File root = new File(BaseApp.getContext().getFilesDir(), "RTF Dokumentumok");
        // The folder under the files directory is created on first use.
        if (!root.exists()) {
            root.mkdirs();
        }
        // The path depends on rtffilename, so saveFile sets the name before calling this method.
        return root.getAbsolutePath() + "/" + doc.rtffilename;
    }

    private static void saveFile(String base64Rtf, Document doc, String format) {
        // Decoding happens outside the try, so malformed base64 escapes as
        // IllegalArgumentException rather than IllegalStateException.
        byte[] bytes = Base64.decode(base64Rtf, Base64.DEFAULT);
        FileOutputStream fos = null;
        try {
            // Example: uid "k3x9" and format "rtf" give the name "k3x9.rtf", which Document.update
            // persists before any bytes are written.
            doc.rtffilename = doc.uid + "." + format;
            Document.update(doc);

            fos = new FileOutputStream(getRTFFilePath(doc));
            fos.write(bytes);
        } catch (IOException | SQLException e) {
            // A result that could not be saved fails the processing of the document.
            Timber.e(e, "Failed to save document.");
            throw new IllegalStateException("Failed to save document.", e);
        } finally {
            // Closing in finally releases the stream whether the write succeeded or threw, and a
            // close error is only logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Timber.e(e, "Failed to close outputstream.");
                }
            }
        }
    }


}
