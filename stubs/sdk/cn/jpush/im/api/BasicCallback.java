// Stand-in for the JMessage SDK (no registry serves it): result callback of its calls.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
