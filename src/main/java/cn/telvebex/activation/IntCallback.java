/*
 * Callback that receives a single integer status code.
 */
package cn.telvebex.activation;

public interface IntCallback {

    public void onStatus(int status);

}
