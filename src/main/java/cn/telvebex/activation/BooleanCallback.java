/*
 * Callback that receives a single boolean result.
 */
package cn.telvebex.activation;

public interface BooleanCallback {

    public void onResult(boolean value);

}
