/*
 * Parses a bundled JSON list of postal codes off the main thread with Gson and appends it to a
 * list the caller supplied. The caller keeps its own reference to that list and sees the entries
 * once onSuccess runs.
 */
package hu.sytalin.doculex.bl;

import android.content.res.Resources;

import com.alvetor.basestarter.BaseApp;
import com.alvetor.basestarter.async.SafeAsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bo.PostalCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

public class PostalCodeLoading extends SafeAsyncTask<Void, Void, List<PostalCode>> {

	private List<PostalCode> postalCodes;

	public PostalCodeLoading(List<PostalCode> postalCodes) {
		this.postalCodes = postalCodes;
	}

	@Override
	protected void onSuccess(List<PostalCode> postalCodes) {
		super.onSuccess(postalCodes);
		// Appends rather than replaces, so running the task twice on the same list adds the
		// entries twice.
		this.postalCodes.addAll(postalCodes);
	}

	@Override
	protected List<PostalCode> doWorkInBackground(Void... params) throws Resources.NotFoundException, JsonSyntaxException, JsonIOException, IOException {
		Resources resources = BaseApp.getContext().getResources();
		InputStream is = resources.openRawResource(R.raw.ir);
		// Try-with-resources closes the reader, and with it the raw resource stream, even when
		// parsing throws.
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(is, Charset.forName("UTF-8")))) {
			Gson gson = new Gson();
			return gson.fromJson(reader,
					new TypeToken<List<PostalCode>>() {
					}.getType());
		}
	}
}
