/*
 * Opens the app's SQLite database through ORMLite as a lazily created singleton. The first time
 * the database file is missing, the constructor copies a prebuilt database from the assets into
 * the app's files directory. Because the schema comes from that copied file, onCreate and
 * onUpgrade do nothing.
 */
package hu.sytalin.doculex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alvetor.basestarter.BaseApp;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class DataBaseConnector extends OrmLiteSqliteOpenHelper {

  public static final String TAG = DataBaseConnector.class.getName();

  /**
   * Evaluated when the class loads, so BaseApp's context must already be available by then.
   */
  private final static String DATABASE_PATH = BaseApp.getContext().getFilesDir().getPath();
  private final static String DB_NAME = "documents.db";
  private final static int DB_VERSION = 1;

  private static final String FULL_PATH = DATABASE_PATH + "/" + DB_NAME;


  private static DataBaseConnector mInstance = null;

  /**
   * Creates the helper on first use with the application context; every later call returns the
   * same instance.
   */
  public static DataBaseConnector getInstance() {
    if (mInstance == null) {
      mInstance = new DataBaseConnector(BaseApp.getContext());
    }
    return mInstance;
  }

  public DataBaseConnector(Context context) {
    super(context, FULL_PATH, null, DB_VERSION);
    // The copy happens only when the file is absent, so a database that is already on disk is
    // never overwritten.
    if (!isDatabaseExist()) {
      //If the database file doesn't exist, it is copied from the asset folder
      File dir = new File(DATABASE_PATH);
      dir.mkdirs(); //Creating parent directory, if it isn't exist
      try (InputStream inStream = BaseApp.getContext().getAssets().open(DB_NAME); OutputStream outStream = new FileOutputStream(FULL_PATH)) {
        //Copies the database file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which stops the loop, and each write passes on
        // only the bytes just read.
        while ((length = inStream.read(buffer)) > 0) {
          outStream.write(buffer, 0, length);
        }
        outStream.flush();
      } catch (IOException e) {
        // A failed copy leaves no partial file and no instance behind, so the next use copies again.
        Timber.e(e, "DataBaseConnector: ");
        new File(FULL_PATH).delete();
        throw new IllegalStateException("Failed to copy the database", e);
      }
    }
  }

  /**
   * Tables are not created here because they already exist in the copied asset database.
   */
  @Override
  public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
  }

  /**
   * With DB_VERSION fixed at 1 there is no migration. A schema change would require a new asset
   * database or code here.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
  }

  private boolean isDatabaseExist() {
    return new File(FULL_PATH).exists();
  }

}
