package hu.sytalin.doculex.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.AppTest;
import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.DocumentManager;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.Reference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Documents, references and a signed-up user for the document tests.
 */
public class DocumentFixtures {

    /**
     * A document made by the app from freshly written JPEG pages, with the given title and status.
     */
    public static Document seed(String title, String status, int pages) throws Exception {
        List<String> images = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            String name = "page" + System.nanoTime() + ".jpg";
            writePage(name);
            images.add(name);
        }
        Document d = Document.getById(new DocumentManager(RuntimeEnvironment.getApplication()).createDocument(images));
        d.title = title;
        d.status = status;
        d.updateInDb();
        return d;
    }

    public static void writePage(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name))) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    public static void addReference(Document d, String lawid, String title) throws Exception {
        Reference r = new Reference();
        r.document_id = d.id;
        r.lawid = lawid;
        r.title = title;
        r.description = title + " leírás";
        r.paragraph = title + " bekezdés";
        r.addToDB();
    }

    /**
     * Registers a new user on the stand-in server and stores the credentials as registration does.
     */
    public static void signUp() throws Exception {
        String user = AppTest.newAccount("jelszo");
        PrefManager.getInstance().addToPreferences("USERNAME", user);
        PrefManager.getInstance().addToPreferences("PASSWORD", "jelszo");
    }

    /**
     * The row at the position, once the list has laid it out.
     */
    public static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The status icon of a document row.
     */
    public static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.document_item_image)).getDrawable()).getCreatedFromResId();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
