/*
 * Callback signalled once a map has finished loading.
 */
package gr.brivetia.evia.utils;

public interface MapCallBack {

     void mapLoadCompleted();
}
