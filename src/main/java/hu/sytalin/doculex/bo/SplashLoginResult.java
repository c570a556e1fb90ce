package hu.sytalin.doculex.bo;

/**
 * Like LoginResult but holds the Class of the activity to start.
 */
public class SplashLoginResult {
    public final Class clazz;
    public final boolean isFinishNeeded;

    public SplashLoginResult(Class activityClass, boolean isFinishNeeded) {
        this.clazz = activityClass;
        this.isFinishNeeded = isFinishNeeded;
    }
}
