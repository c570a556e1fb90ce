/*
 * An immutable pair holding an Android Intent and a flag, isFinishNeeded, both set once in the
 * constructor.
 */
package hu.sytalin.doculex.bo;

import android.content.Intent;

public class LoginResult {
    public final Intent intent;
    public final boolean isFinishNeeded;

    public LoginResult(Intent intent, boolean isFinishNeeded) {
        this.intent = intent;
        this.isFinishNeeded = isFinishNeeded;
    }
}
