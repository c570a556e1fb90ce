package hu.sytalin.doculex.bo;

/**
 * Like LoginResult but holds a Class; the constructor parameter named intent is that Class.
 */
public class LoginResult2 {
    public final Class clazz;
    public final boolean isFinishNeeded;

    public LoginResult2(Class intent, boolean isFinishNeeded) {
        this.clazz = intent;
        this.isFinishNeeded = isFinishNeeded;
    }
}
