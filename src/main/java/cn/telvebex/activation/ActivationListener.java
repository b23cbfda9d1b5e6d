/*
 * Callback interface with one hook for success and one for failure.
 */
package cn.telvebex.activation;

public interface ActivationListener {

    public void onSuccess();

    public void onFailure();

}
