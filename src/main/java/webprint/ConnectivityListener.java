/*
 * Is told, through onConnected, that a network connection exists.
 */
package webprint;

public interface ConnectivityListener {

    void onConnected();
}
